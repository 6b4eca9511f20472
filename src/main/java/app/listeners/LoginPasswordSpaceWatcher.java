/*
 * Strips spaces from the login password field after each edit, then clears the error on the
 * password layout.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixdera.LoginActivity;

public class LoginPasswordSpaceWatcher implements TextWatcher
{
	private final LoginActivity activity;

    public LoginPasswordSpaceWatcher(LoginActivity act) {
        this.activity = act;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        String inputStr = s.toString();
        // Only the space character is removed; tabs and other whitespace stay. Example: "ab c"
        // becomes "abc".
        String resultStr = inputStr.replaceAll(" ", "");
        // The text is rewritten only when a space was removed. If this watcher is on
        // passwordField, the call back from setText finds nothing to change and stops.
        if (!s.toString().equals(resultStr)) {
            this.activity.passwordField.setText(resultStr);
            this.activity.passwordField.setSelection(resultStr.length());
        }

        this.activity.passwordLayout.setError(null);
    }
}
