/*
 * OK button handler for a settings dialog: it dismisses the dialog, then calls
 * SettingsActivity.hideKeyboard on the activity.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.ixdera.SettingsActivity;

public class SettingsDialogOkListener implements View.OnClickListener
{
    private final SettingsActivity activity;
    private final Dialog dialog;

    public SettingsDialogOkListener(SettingsActivity act, Dialog dialog) {
        this.activity = act;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        SettingsActivity.hideKeyboard(this.activity);
    }
}
