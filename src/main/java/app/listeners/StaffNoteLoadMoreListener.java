package app.listeners;

import app.adapters.ShippingWaitingAdapter;
import com.ixdera.StaffNoteListActivity;

/**
 * Pages the staff-reply list: when the scroll reaches the end, the next 10 rows are requested,
 * unless a request is still running or the last page came back empty.
 */
public class StaffNoteLoadMoreListener implements ShippingWaitingAdapter.LoadMoreListener {
    private final StaffNoteListActivity activity;

    public StaffNoteLoadMoreListener(StaffNoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.hasMoreData && activity.loaded) {
            activity.loaded = false;
            activity.startIndex = activity.startIndex + 10;
            activity.new LoadNotesTask(String.valueOf(activity.startIndex), "").execute();
        } else {
            // Lets the next scroll ask again.
            activity.adapter.loading = false;
        }
    }
}
