/*
 * Switches the login contact field to email entry when its radio button becomes checked. It sets
 * the email hint, clears the text, selects an email keyboard, caps the length, hides the label and
 * records the mode in the activity.
 */
package app.listeners;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdera.LoginActivity;
import com.ixdera.R;

public class LoginEmailModeListener implements CompoundButton.OnCheckedChangeListener
{
    private final LoginActivity activity;
    private final EditText input;
    private final TextView label;

    public LoginEmailModeListener(LoginActivity act, EditText input, TextView label) {
        this.activity = act;
        this.input = input;
        this.label = label;
    }

    /**
     * Unchecking does nothing here; only the change to checked reconfigures the field.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            input.setHint(activity.getResources().getString(R.string.email));
            // Clearing drops text typed in the other mode. Email input is capped at 50 characters,
            // and isEmailMode is true here, false in mobile mode.
            input.setText("");
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
            // setFilters replaces any filters already on the field, so after this the length cap
            // is the only filter.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            label.setVisibility(View.GONE);
            activity.isEmailMode = true;
        }
    }
}
