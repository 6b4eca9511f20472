/*
 * Snackbar action that starts the device Settings screen from the activity through
 * startActivityForResult with request code 0.
 */
package app.listeners;

import android.content.Intent;

import app.util.SnackbarHelper;
import com.ixdera.CallusActivity;

public class CallusSettingsOpener implements SnackbarHelper.ActionListener
{
	private final CallusActivity activity;

	public CallusSettingsOpener(CallusActivity act)
	{
		this.activity = act;
	}

	public void onAction()
	{
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		activity.startActivityForResult(intent, 0);
	}
}
