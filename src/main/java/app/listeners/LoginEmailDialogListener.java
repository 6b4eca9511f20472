/*
 * Submit handler for the forgot-password dialog. In email mode it validates the trimmed address
 * and shows an error in the dialog if validation fails. Otherwise it starts a ForgotPasswordTask
 * with the entered text and the contact type chosen by the radio button, then closes the dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.common.AppUtils;
import com.ixdera.LoginActivity;
import com.ixdera.R;

public class LoginEmailDialogListener implements View.OnClickListener {

    private final LoginActivity activity;
    private final RadioButton emailRadio;
    private final EditText emailInput;
    private final TextView errorView;
    private final Dialog dialog;

    public LoginEmailDialogListener(LoginActivity act, RadioButton emailRadio, EditText emailInput,
                                    TextView errorView, Dialog dialog) {
        this.activity = act;
        this.emailRadio = emailRadio;
        this.emailInput = emailInput;
        this.errorView = errorView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Mobile mode skips validation, so any text, even empty, is sent as a MOBILE contact.
        if (emailRadio.isChecked()) {
            if (!LoginActivity.isValidEmail(emailInput.getText().toString().trim())) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(activity.getResources().getString(R.string.please_enter_valid_email));
                // Returning here keeps the dialog open so the address can be corrected.
                return;
            }
        }
        activity.new ForgotPasswordTask(AppUtils.getText(emailInput), emailRadio.isChecked() ? LoginActivity.ContactType.EMAIL : LoginActivity.ContactType.MOBILE).execute(new String[0]);
        dialog.dismiss();
    }
}
