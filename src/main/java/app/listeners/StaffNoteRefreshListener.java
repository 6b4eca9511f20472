package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdera.StaffNoteListActivity;

/**
 * A pull to refresh reloads nothing here; it only stops the refresh indicator.
 */
public class StaffNoteRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final StaffNoteListActivity activity;

    public StaffNoteRefreshListener(StaffNoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (activity.swipeRefresh.isRefreshing()) {
            activity.swipeRefresh.setRefreshing(false);
        }
    }
}
