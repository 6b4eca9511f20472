/*
 * Confirms one return from the code in barcodeEdit. If the field has text and the stored merchant
 * status is not "0", it starts a ConfirmTask with that single trimmed code; a "0" status shows a
 * warning dialog instead.
 */
package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.util.DialogHelper;
import com.google.android.material.snackbar.Snackbar;
import com.ixdera.R;
import com.ixdera.ReturnConfirmActivity;

import app.common.AppUtils;

import org.json.JSONArray;

public class ReturnConfirmSubmitListener implements View.OnClickListener
{
    private final ReturnConfirmActivity activity;

    public ReturnConfirmSubmitListener(ReturnConfirmActivity act) {
        this.activity = act;
    }

    public void onClick(View v) {
        // An empty field shows the missing-field snackbar, with white text.
        if (AppUtils.textLength(activity.barcodeEdit) > 0) {
            // Status "0" blocks the confirm, and the warning's single OK button has a handler that
            // does nothing.
            if (activity.preferences.getString("MERCHANT_STATUS").equalsIgnoreCase("0")) {
                DialogHelper helper = new DialogHelper();
                helper.showOneButtonAlert(activity,
                        activity.getResources().getString(R.string.warning),
                        activity.getResources().getString(R.string.merchant_invalid_message),
                        activity.getResources().getString(R.string.ok),
                        new DialogHelper.OnOkListener() {
                            public void onOk() {
                            }
                        });
            } else {
                // ConfirmTask takes a JSONArray even for one code, the same type the multi-select
                // path sends. Example: " AB12 " is sent as ["AB12"].
                JSONArray packageNumbers = new JSONArray();
                packageNumbers.put(activity.barcodeEdit.getText().toString().trim());
                activity.new ConfirmTask(packageNumbers).execute(new String[0]);
            }
        } else {
            Snackbar snackbar = Snackbar.make(this.activity.mainView, this.activity.getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
            View view = snackbar.getView();
            TextView tv = view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }
}
