/*
 * Fetches the next page of the return-confirm list when the adapter asks for more. If the activity
 * is ready, it requests the next offset with the current trimmed search text; otherwise it resets
 * the request and loading flags.
 */
package app.listeners;

import app.adapters.ShippingWaitingAdapter;
import com.ixdera.ReturnConfirmActivity;

public class ReturnConfirmLoadCallback implements ShippingWaitingAdapter.LoadMoreListener
{
	private final ReturnConfirmActivity activity;

	public ReturnConfirmLoadCallback(ReturnConfirmActivity act)
	{
		this.activity = act;
	}

	@Override
	public void onLoadMore()
	{
		if (activity.isRequesting && activity.hasData && activity.loadFinished) {
			// loadFinished is cleared before the task starts, so a second call before it becomes
			// true again takes the else branch. The offset moves by 10 per page, e.g. 0, then 10,
			// then 20.
			activity.loadFinished = false;
			activity.offset = activity.offset + 10;
			activity.new LoadListTask(String.valueOf(activity.offset), activity.searchEdit.getText().toString().trim()).execute(new String[0]);
		} else {
			activity.isRequesting = true;
			activity.adapter.loadingMore = false;
			System.out.println("Loading False");
		}
	}
}
