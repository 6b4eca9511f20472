/*
 * Reloads the unfiltered list when the search field is cleared, but only while the stored
 * USERAPPROVAL is "0". It records the field length after every edit.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.common.AppUtils;
import com.ixdera.ReturnConfirmActivity;

public class ReturnConfirmTextWatcher implements TextWatcher
{
	private final ReturnConfirmActivity activity;

	public ReturnConfirmTextWatcher(ReturnConfirmActivity act)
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
		if (activity.preferences.getString("USERAPPROVAL").equalsIgnoreCase("0")) {
			// Comparing with lastSearchLength keeps an already empty field from reloading again.
			// For example, a length of 5 followed by 0 reloads, but 0 followed by 0 does not.
			if (AppUtils.textLength(activity.searchEdit) == 0)
				if (activity.searchEdit.getText().length() == activity.lastSearchLength){

				}else {
					// The offset is reset to 0 and the confirm button hidden, so the reload starts
					// from the first page.
					activity.offset = 0;
					activity.isLoading = true;
					ReturnConfirmActivity.confirmButton.setVisibility(View.GONE);
					activity.new LoadListTask(String.valueOf(activity.offset), "").execute(new String[0]);
				}
		}
		// This runs for every user and every edit, so the next change compares against the current
		// length.
		activity.lastSearchLength = activity.searchEdit.getText().length();
	}
}
