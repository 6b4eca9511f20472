/*
 * Snackbar action for the forgotten-password screen. It launches the system Settings screen
 * through startActivityForResult with request code 0, so any result returns to that activity.
 */
package app.listeners;

import android.content.Intent;

import app.util.SnackbarHelper;
import com.ixdera.ChangeForgottenPassword;

public class ForgottenPasswordSettingsListener implements SnackbarHelper.ActionListener
{
    private final ChangeForgottenPassword activity;

    public ForgottenPasswordSettingsListener(ChangeForgottenPassword activity) {
        this.activity = activity;
    }

    public void onAction() {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }
}
