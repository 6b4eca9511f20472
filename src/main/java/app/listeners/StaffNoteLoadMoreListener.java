package app.listeners;

import app.adapters.ShippingWaitingAdapter;
import app.common.AppUtils;
import com.ixdera.StaffNoteListActivity;

/**
 * Pages the staff-reply list (or its search): when the scroll reaches the end, the next 10 rows are
 * requested, unless a request is still running or the last page came back empty.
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
            // While the box holds a search, its next page is asked (SEARCH reads the box).
            String mode = AppUtils.textLength(activity.searchInput) == 0 ? "" : "SEARCH";
            activity.new LoadNotesTask(String.valueOf(activity.startIndex), mode).execute();
        } else {
            // Lets the next scroll ask again.
            activity.adapter.loading = false;
        }
    }
}
