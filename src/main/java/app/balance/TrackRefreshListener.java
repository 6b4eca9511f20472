/*
 * Handles pull-to-refresh on the track list. When the stored USERAPPROVAL preference equals "0",
 * it restarts paging at offset 0 and runs a TrackListTask tagged "PULL" with the current filter;
 * otherwise it shows a one-button warning with the approval message. Both branches stop the
 * spinner at once rather than waiting for the task to finish.
 */
package app.balance;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.DialogHelper;

import app.common.AppUtils;

import com.ixdera.R;

public class TrackRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final TrackFragment listing;

    public TrackRefreshListener(TrackFragment trackFragment) {
        this.listing = trackFragment;
    }

    @Override
    public void onRefresh() {
        if (AppUtils.prefEquals(listing, listing.prefs, "USERAPPROVAL", "0")) {
            listing.offSet = 0;
            listing.new TrackListTask(String.valueOf(listing.offSet), "PULL", listing.currentFilter).execute(new String[0]);
            if (listing.swipeRefreshLayout.isRefreshing()) {
                listing.swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            new DialogHelper().showOneButtonAlert(listing.getActivity(),
                    listing.getResources().getString(R.string.warning),
                    listing.getResources().getString(R.string.approve_message),
                    listing.getResources().getString(R.string.ok),
                    new DialogHelper.OnOkListener() {
                        // Tapping OK only closes the alert; nothing else happens.
                        @Override
                        public void onOk() {
                        }
                    });

            if (listing.swipeRefreshLayout.isRefreshing()) {
                listing.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
