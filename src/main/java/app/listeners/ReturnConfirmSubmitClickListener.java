/*
 * Search button handler for the return-confirm screen. With an empty search field it shows a
 * missing-field snackbar in white text; otherwise it resets the list and searches through
 * ReturnConfirmActivity.resetAndSearch.
 */
package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixdera.R;
import com.ixdera.ReturnConfirmActivity;

import app.common.AppUtils;

public class ReturnConfirmSubmitClickListener implements View.OnClickListener
{
	private final ReturnConfirmActivity activity;

	public ReturnConfirmSubmitClickListener(ReturnConfirmActivity act)
	{
		this.activity = act;
	}

	@Override
	public void onClick(View v)
	{
		// This is the same check the keyboard search action makes, so both ways of searching
		// behave alike.
		if (AppUtils.textLength(activity.searchEdit) == 0) {
			Snackbar snackbar = Snackbar.make(activity.mainView, activity.getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
			View view = snackbar.getView();
			TextView tv = view.findViewById(R.id.snackbar_text);
			tv.setTextColor(Color.WHITE);
			snackbar.show();
		} else {
			ReturnConfirmActivity.resetAndSearch(activity);
		}

	}
}
