/*
 * Snackbar action that opens the system Settings screen with the android.settings.SETTINGS intent.
 * It is started for a result with request code 0, so the list activity is called back when the
 * user returns.
 */
package app.listeners;

import android.content.Intent;

import com.ixdera.StaffNoteListActivity;

import app.util.SnackbarHelper;

public class StaffNoteListSettingsCallback implements SnackbarHelper.ActionListener {
    public final StaffNoteListActivity activity;

    public StaffNoteListSettingsCallback(StaffNoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
    }
}
