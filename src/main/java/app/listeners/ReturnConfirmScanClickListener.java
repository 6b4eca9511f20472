/*
 * Starts a barcode scan for the return-confirm screen. Without camera permission, it requests the
 * permission with the activity's scanRequestCode. With permission, it launches a ZXing scan in
 * AnyOrientationCaptureActivity that accepts all code types.
 */
package app.listeners;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.ixdera.R;
import com.ixdera.ReturnConfirmActivity;
import com.ixdera.utils.AnyOrientationCaptureActivity;

public class ReturnConfirmScanClickListener implements View.OnClickListener
{
    private final ReturnConfirmActivity activity;

    public ReturnConfirmScanClickListener(ReturnConfirmActivity act) {
        this.activity = act;
    }

    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Camera permission missing: ask for it
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
            String[] permissions = {Manifest.permission.CAMERA};
            // Both branches make the same request, so the rationale flag does not change what
            // happens.
            if (showRationale) {
                // The answer arrives in the activity's permission callback under scanRequestCode;
                // this click does not start a scan after a grant.
                ActivityCompat.requestPermissions(activity, permissions, ReturnConfirmActivity.scanRequestCode);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, ReturnConfirmActivity.scanRequestCode);
            }
        } else {
            IntentIntegrator integrator = new IntentIntegrator(activity);
            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            String prompt = activity.getResources().getString(R.string.Scan_something);
            if (prompt != null) {
                integrator.setPrompt(prompt);
            }
            // With orientation unlocked and the beep off, the scanner follows device rotation
            // without sound.
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(false);
            // The scan result is delivered to the activity's onActivityResult, where
            // IntentIntegrator can parse it.
            integrator.initiateScan();
        }
    }
}
