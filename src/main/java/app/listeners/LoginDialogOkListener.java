/*
 * OK button handler for a login dialog: it dismisses the dialog, then calls
 * LoginActivity.hideKeyboard on the activity.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.ixdera.LoginActivity;

public class LoginDialogOkListener implements View.OnClickListener
{
	private final LoginActivity activity;
	private final Dialog dialog;

	public LoginDialogOkListener(LoginActivity act, Dialog dialog)
	{
		this.activity = act;
		this.dialog = dialog;
	}

	public void onClick(View v)
	{
		dialog.dismiss();
		LoginActivity.hideKeyboard(activity);
	}
}
