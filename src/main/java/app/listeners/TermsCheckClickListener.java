/*
 * Click handler for the terms checkbox on RegistrationActivity. It flips the box, then shows a
 * two-button dialog with policyText, and the button chosen sets the box's final state.
 */
package app.listeners;

import android.view.View;

import app.util.DialogHelper;
import com.ixdera.R;
import com.ixdera.RegistrationActivity;

public class TermsCheckClickListener implements View.OnClickListener {
    public final RegistrationActivity activity;

    public TermsCheckClickListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Either button overwrites this flip. For example, an unchecked box turns checked here,
        // then Cancel makes it unchecked again while Agree keeps it checked.
        activity.termsCheckBox.setChecked(!activity.termsCheckBox.isChecked());
        new DialogHelper().showTwoButtonAlert(activity,
                activity.getResources().getString(R.string.terms_policy),
                activity.policyText,
                activity.getResources().getString(R.string.agree),
                activity.getResources().getString(R.string.cancel),
                new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onPositive() {
                        activity.termsCheckBox.setChecked(true);
                    }

                    @Override
                    public void onNegative() {
                        activity.termsCheckBox.setChecked(false);
                    }
                }
        );
    }
}
