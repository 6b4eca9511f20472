/*
 * Submit handler for the settings email dialog. It validates the trimmed address and shows an
 * error while keeping the dialog open if validation fails. Otherwise it starts UpdateEmailTask and
 * dismisses the dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.AppUtils;
import com.ixdera.R;
import com.ixdera.SettingsActivity;

public class SettingsEmailDialogListener implements View.OnClickListener {

    private final SettingsActivity activity;
    private final EditText emailInput;
    private final TextView errorView;
    private final Dialog dialog;

    public SettingsEmailDialogListener(SettingsActivity act, EditText emailInput, TextView errorView, Dialog dialog) {
        this.activity = act;
        this.emailInput = emailInput;
        this.errorView = errorView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // There is no mode check here, unlike the login dialog, so every submit must pass email
        // validation.
        if (!SettingsActivity.isValidEmail(emailInput.getText().toString().trim())) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(activity.getResources().getString(R.string.please_enter_valid_email));
            return;
        }
        // The task receives AppUtils.getText(emailInput) rather than the string validated above.
        activity.new UpdateEmailTask(AppUtils.getText(emailInput)).execute(new String[0]);
        dialog.dismiss();
    }
}
