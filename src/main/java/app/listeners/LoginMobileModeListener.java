package app.listeners;

import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdera.LoginActivity;
import com.ixdera.R;

public class LoginMobileModeListener implements CompoundButton.OnCheckedChangeListener
{
    private final LoginActivity activity;
    private final EditText input;
    private final TextView label;

    public LoginMobileModeListener(LoginActivity act, EditText input, TextView label) {
        this.activity = act;
        this.input = input;
        this.label = label;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only when checked: clears the field, switches to number input with the country-code
        // hint, and sets isEmailMode false (email mode sets it true).
        if (isChecked) {
            input.setHint(activity.getResources().getString(R.string.mobile_with_country_code));
            input.setText("");
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            label.setVisibility(View.GONE);
            activity.isEmailMode = false;
        }
    }
}
