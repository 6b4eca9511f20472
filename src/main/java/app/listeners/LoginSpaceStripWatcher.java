/*
 * Removes every space from the login email field after each edit, keeps the cursor at the end, and
 * clears the error on the email layout.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixdera.LoginActivity;

public class LoginSpaceStripWatcher implements TextWatcher
{

	private final LoginActivity activity;

	public LoginSpaceStripWatcher(LoginActivity act)
	{
		this.activity = act;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		String inputStr = s.toString();
		String resultStr = inputStr.replaceAll(" ", "");
		// The text is rewritten only when it changed, because setText re-enters this watcher and
		// an unchanged string must end that loop. Example: "a b" becomes "ab".
		if (!s.toString().equals(resultStr)) {
			activity.emailField.setText(resultStr);
			activity.emailField.setSelection(resultStr.length());
		}
		activity.emailLayout.setError(null);
	}
}
