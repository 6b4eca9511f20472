/*
 * Click handler that only dismisses the dialog it was built with; the activity argument is not
 * stored.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.ixdera.BalanceDetailsUpdatedActivity;

public class DialogDismissClickListener implements View.OnClickListener
{
	private final Dialog dialog;

	public DialogDismissClickListener(BalanceDetailsUpdatedActivity act, Dialog dialog)
	{
		this.dialog = dialog;
	}

	public void onClick(View v)
	{
		dialog.dismiss();
	}
}
