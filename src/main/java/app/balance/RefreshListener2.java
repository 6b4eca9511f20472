package app.balance;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.DialogHelper;

import common.AppUtils;

import com.ixdera.R;

public class RefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {

    public final TrackFragment listing;

    public RefreshListener2(TrackFragment trackFragment) {
        this.listing = trackFragment;
    }

    /**
     * Reloads from the first page only when the approval preference equals "0". Otherwise it shows
     * a warning instead.
     */
    @Override
    public void onRefresh() {
        if (AppUtils.prefEquals(listing, listing.prefs, "USERAPPROVAL", "0")) {
            listing.pageOffset = 0;
            listing.new OwnerListener(String.valueOf(listing.pageOffset), "PULL", listing.currentFilter).execute(new String[0]);
            // In both branches the spinner is stopped as soon as the load starts, not when it
            // finishes.
            if (listing.swipeRefresh.d) {
                listing.swipeRefresh.setRefreshing(false);
            }
        } else {
            new DialogHelper().showOneButtonAlert(listing.g(),
                    listing.q().getString(R.string.warning),
                    listing.q().getString(R.string.approve_message),
                    listing.q().getString(R.string.ok),
                    new DialogHelper.OnOkListener() {
                        @Override
                        public void onOk() {
                        }
                    });

            if (listing.swipeRefresh.d) {
                listing.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
