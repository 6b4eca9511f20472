/*
 * Swipe-to-refresh handler for the return-confirm screen.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdera.ReturnConfirmActivity;

/**
 * Refreshes the list, then clears the refreshing state when swipeContainer.isRefreshing().
 */
public class ReturnConfirmRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    private final ReturnConfirmActivity activity;

    public ReturnConfirmRefreshListener(ReturnConfirmActivity act) {
        this.activity = act;
    }

    @Override
    public void onRefresh() {
        ReturnConfirmActivity.refresh(activity);
        // The spinner is stopped as soon as refresh returns.
        if (activity.swipeContainer.isRefreshing())
            activity.swipeContainer.setRefreshing(false);
    }
}
