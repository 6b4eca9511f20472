/*
 * Handles the answer to a confirmation dialog on the landing page. The negative answer does
 * nothing, and the positive one starts the logout task only when a network is available.
 */
package app.listeners;

import android.content.Intent;
import android.provider.Settings;

import app.util.DialogHelper;
import app.util.NetworkUtil;
import app.util.SnackbarHelper;
import com.ixdera.LandingPageActivity;
import com.ixdera.R;

public class LandingPageConnectionCallback implements DialogHelper.OnConfirmListener
{
	private final LandingPageActivity activity;

	public LandingPageConnectionCallback(LandingPageActivity activity)
	{
		this.activity = activity;
	}

	public void onNegative()
	{
	}

	public void onPositive()
	{
		// Without a network, a snackbar on the drawer layout offers a Settings action instead of
		// logging out, so the user must confirm again after reconnecting.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			SnackbarHelper snackbarHelper = new SnackbarHelper();
			snackbarHelper.showSnackbar(activity.drawerLayout, activity.getResources().getString(R.string.net_connection), activity.getResources().getString(R.string.settings), new SnackbarHelper.ActionListener()
			{
				public void onAction()
				{
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					activity.startActivityForResult(intent, 0);
				}
			});
		} else {
			activity.new LogoutTask().execute(new String[0]);
		}
	}
}
