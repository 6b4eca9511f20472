/*
 * Snackbar action that opens the system Settings screen from the login activity through
 * startActivityForResult with request code 0.
 */
package app.listeners;

import android.content.Intent;

import app.util.SnackbarHelper;
import com.ixdera.LoginActivity;

public class LoginSettingsListener implements SnackbarHelper.ActionListener
{
    private final LoginActivity activity;

    public LoginSettingsListener(LoginActivity act) {
        this.activity = act;
    }

    public void onAction() {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }
}
