package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdera.StaffNoteListActivity;

/**
 * A pull to refresh reloads the first page of the full list and stops the indicator at once.
 */
public class StaffNoteRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final StaffNoteListActivity activity;

    public StaffNoteRefreshListener(StaffNoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.startIndex = 0;
        activity.new LoadNotesTask("0", "").execute();
        if (activity.swipeRefresh.isRefreshing()) {
            activity.swipeRefresh.setRefreshing(false);
        }
    }
}
