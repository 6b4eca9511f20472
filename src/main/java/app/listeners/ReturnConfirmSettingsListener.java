package app.listeners;

import android.content.Intent;

import app.util.SnackbarHelper;
import com.ixdera.ReturnConfirmActivity;

/**
 * Snackbar action that opens the system Settings screen from the return-confirm activity through
 * startActivityForResult with request code 0.
 */
public class ReturnConfirmSettingsListener implements SnackbarHelper.ActionListener
{
    private final ReturnConfirmActivity activity;

    public ReturnConfirmSettingsListener(ReturnConfirmActivity act) {
        this.activity = act;
    }

    public void onAction() {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }
}
