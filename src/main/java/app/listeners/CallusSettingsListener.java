/*
 * Snackbar action that opens the system Settings screen from the activity, started for a result
 * with request code 0.
 */
package app.listeners;

import android.content.Intent;

import app.util.SnackbarHelper;
import com.ixdera.CallusActivity;

public class CallusSettingsListener implements SnackbarHelper.ActionListener
{
    private final CallusActivity activity;

    public CallusSettingsListener(CallusActivity act) {
        this.activity = act;
    }

    public void onAction() {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }
}
