/*
 * Snackbar action for ForgotPassActivity that opens the device's system settings screen.
 */
package app.listeners;

import android.content.Intent;
import android.provider.Settings;

import app.util.SnackbarHelper;
import com.ixdera.ForgotPassActivity;

public class ForgotPassSettingsOpener implements SnackbarHelper.ActionListener {
    public final ForgotPassActivity activity;

    public ForgotPassSettingsOpener(ForgotPassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        // Request code 0 identifies this launch in any result the activity receives.
        activity.startActivityForResult(
                new Intent(Settings.ACTION_SETTINGS), 0
        );
    }
}
