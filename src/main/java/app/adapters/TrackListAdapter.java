/*
 * Binds a list of TrackItem records to track rows in a RecyclerView and asks for further pages
 * while the list scrolls. The constructor reads the layout direction once and attaches a scroll
 * listener. Near the end of the list, that listener works the owning TrackFragment's paging flags
 * and may start its TrackListTask. Each bind fills one TrackViewHolder from one item and wires its
 * copy-link and row-tap handlers; a row tap goes through TrackItemClickListener back to this
 * adapter's listener field. The adapter's isLoading flag and the fragment's flags together decide
 * whether a scroll event fetches a page.
 */
package app.adapters;

import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdera.R;
import com.ixdera.TrackDetailsActivity;

import app.balance.OwnerListener;
import app.balance.TrackFragment;
import app.models.TrackItem;
import app.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The list, listener and paging fields are public because the holder, the click listener and the
 * owning fragment read or write them directly.
 */
public class TrackListAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The constructor replaces this empty list with the caller's list object itself, so binding
     * and getItemCount follow whatever that list holds.
     */
    public List<TrackItem> trackList = new ArrayList<>();
    /**
     * Stays null until set from outside; while it is null, row taps do nothing.
     */
    public TrackSelectionListener listener = null;
    /**
     * True once a page attempt was made for the current end of the list; it is cleared again when
     * the very last item becomes visible.
     */
    public boolean isLoading;
    public int loadThreshold = 3;
    public TrackLoadMoreListener loadMoreListener;
    public int lastItemPosition;
    public int lastVisiblePosition;
    public boolean isRightToLeft = false;

    public TrackListAdapter(Context context, List<TrackItem> trackList, RecyclerView recyclerView) {
        this.trackList = trackList;
        this.context = context;
        PreferenceManager.getDefaultSharedPreferences(context);
        isRightToLeft = ApiHelper.isArabicLocale(context);
        // The RecyclerView must already have a LinearLayoutManager, because the cast runs here and
        // the scroll listener captures that instance.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Requests the next page when the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastItemPosition = layoutManager.getItemCount() - 1;
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Reaching the last item clears the flag, so the threshold check below can fire on
                // this same scroll event.
                if ((isLoading) && (lastItemPosition == lastVisiblePosition)) {
                    isLoading = false;
                }
                // A further load is requested when the last item position is within
                // loadThreshold (3) of the last visible one.
                if ((!isLoading) && (lastItemPosition <= lastVisiblePosition + loadThreshold)) {
                    // Example: with 20 items (last position 19) and last visible position 16, 19
                    // <= 16 + 3 holds, so an attempt is made.
                    if (loadMoreListener != null) {
                        // The load-more listener must be an OwnerListener, because its owner
                        // fragment holds the paging state used below.
                        TrackFragment fragment = ((OwnerListener) loadMoreListener).owner;
                        // A page is fetched only when all four fragment flags are true; otherwise
                        // isSearch is switched on and the adapter flag cleared, leaving the fetch
                        // to a later scroll event.
                        if (fragment.isSearch && fragment.hasMoreData && fragment.isLoading && fragment.wasCleared) {
                            fragment.isLoading = false;
                            // fragment.isLoading is cleared first, so this branch does not repeat
                            // until it is set again. Offsets then step by 10, for example 0, 10,
                            // 20.
                            fragment.offSet += 10;
                            fragment.new TrackListTask(String.valueOf(fragment.offSet), "", fragment.currentFilter).execute(new String[0]);
                        } else {
                            fragment.isSearch = true;
                            fragment.mAdapter.isLoading = false;
                            System.out.println("Loading False");
                        }
                    }
                    // Set after either branch, so no further attempt is made until the last item
                    // is visible and the check above clears it.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrackViewHolder holderItem = (TrackViewHolder) holder;
        TrackItem trackItem = trackList.get(position);
        // In a right-to-left locale the row is mirrored.
        if (isRightToLeft) {
            holderItem.rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holderItem.trackNumberText.setGravity(Gravity.RIGHT);
        } else {
            holderItem.rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holderItem.trackNumberText.setGravity(Gravity.LEFT);
        }
        holderItem.trackNumberText.setText(context.getString(R.string.track_num) + " " + trackItem.packageNumber);
        // Status names are compared case-insensitively. An unmatched status sets no background, so
        // a recycled view keeps its previous one.
        if (trackItem.status.equalsIgnoreCase("Pending")) {
            holderItem.statusText.setBackgroundResource(R.drawable.pending_bg);
        } else if (trackItem.status.equalsIgnoreCase("Shipped")) {
            holderItem.statusText.setBackgroundResource(R.drawable.shipped_bg);
        } else if (trackItem.status.equalsIgnoreCase("Received")) {
            holderItem.statusText.setBackgroundResource(R.drawable.received_bg);
        } else if (trackItem.status.equalsIgnoreCase("Not received")) {
            holderItem.statusText.setBackgroundResource(R.drawable.notreceived_bg);
        } else if (trackItem.status.equalsIgnoreCase("Equipped")) {
            holderItem.statusText.setBackgroundResource(R.drawable.equipped_bg);
        } else if (trackItem.status.equalsIgnoreCase("Return")) {
            holderItem.statusText.setBackgroundResource(R.drawable.return_bg);
        } else if (trackItem.status.equalsIgnoreCase("Not received confirm")) {
            holderItem.statusText.setBackgroundResource(R.drawable.notreceived_bg);
        }
        // The bell is hidden only for "No", and any other value shows it.
        if (trackItem.notificationStatus.equalsIgnoreCase("No")) {
            holderItem.bellIcon.setVisibility(View.GONE);
        } else {
            holderItem.bellIcon.setVisibility(View.VISIBLE);
        }
        // Only the string "1" shows the driver icon; any other value hides it.
        if (trackItem.driverFlag.equalsIgnoreCase("1")) {
            holderItem.driverIcon.setVisibility(View.VISIBLE);
        } else {
            holderItem.driverIcon.setVisibility(View.GONE);
        }
        // The literal text "null" and the empty string both mean no date. These fields must not be
        // Java null, or equalsIgnoreCase throws.
        if (trackItem.createdAt.equalsIgnoreCase("null") || trackItem.createdAt.equalsIgnoreCase("")) {
            holderItem.dateOneText.setVisibility(View.GONE);
        } else {
            holderItem.dateOneText.setVisibility(View.VISIBLE);
            holderItem.dateOneText.setText(context.getString(R.string.created_at) + " : " + TrackDetailsActivity.formatDateTime(trackItem.createdAt));
        }
        // The received date appears only for items in Received status that also carry a date.
        if (trackItem.status.equalsIgnoreCase("Received") && !trackItem.receivedAt.equalsIgnoreCase("null") && !trackItem.receivedAt.equalsIgnoreCase("")) {
            holderItem.dateTwoText.setVisibility(View.VISIBLE);
            holderItem.dateTwoText.setText(context.getString(R.string.received) + " : " + TrackDetailsActivity.formatDateTime(trackItem.receivedAt));
        } else {
            holderItem.dateTwoText.setVisibility(View.GONE);
        }
        holderItem.dateThreeText.setVisibility(View.GONE);
        if (trackItem.notReceivedAt.equalsIgnoreCase("null") || trackItem.notReceivedAt.equalsIgnoreCase("")) {
            holderItem.dateThreeText.setVisibility(View.GONE);
        } else {
            holderItem.dateThreeText.setVisibility(View.VISIBLE);
            holderItem.dateThreeText.setText(context.getString(R.string.notreceived) + " : " + TrackDetailsActivity.formatDateTime(trackItem.notReceivedAt));
        }
        // Right-to-left rows take the Ar address and city fields and a localized status label;
        // left-to-right rows show the raw status text instead.
        if (isRightToLeft) {
            holderItem.fromText.setText(trackItem.shippedAddressFormAr);
            holderItem.toText.setText(trackItem.cityAr);
            if (trackItem.status.equalsIgnoreCase("Pending")) {
                holderItem.statusText.setText(context.getResources().getString(R.string.pending));
            } else if (trackItem.status.equalsIgnoreCase("Shipped")) {
                holderItem.statusText.setText(context.getResources().getString(R.string.shipped_tab));
            } else if (trackItem.status.equalsIgnoreCase("Received")) {
                holderItem.statusText.setText(context.getResources().getString(R.string.received_tab));
            } else if (trackItem.status.equalsIgnoreCase("Not received")) {
                holderItem.statusText.setText(context.getResources().getString(R.string.notreceived));
            } else if (trackItem.status.equalsIgnoreCase("equipped")) {
                holderItem.statusText.setText(context.getResources().getString(R.string.equipped_tab));
            } else if (trackItem.status.equalsIgnoreCase("Return")) {
                holderItem.statusText.setText(context.getResources().getString(R.string.returntype));
            } else if (trackItem.status.equalsIgnoreCase("Not received confirm")) {
                holderItem.statusText.setText(context.getResources().getString(R.string.not_received_confirm_tab));
            }
        } else {
            holderItem.statusText.setText(trackItem.status);
            holderItem.fromText.setText(trackItem.shippedAddressForm);
            holderItem.toText.setText(trackItem.city);
        }
        // Every bind sets the link text and replaces both click handlers, so a recycled view never
        // keeps handlers tied to its previous item.
        holderItem.linkText.setText("https://tracking.example/");
        holderItem.linkText.setOnClickListener(v -> holderItem.copyLink(v));
        // A new listener is made for each bind; it reads the row position only when tapped.
        holderItem.container.setOnClickListener(new TrackItemClickListener(holderItem));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_fragment_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return trackList.size();
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder {

        /**
         * Gives TrackItemClickListener a path from the holder to the adapter's listener.
         */
        public final TrackListAdapter adapter = TrackListAdapter.this;
        public ConstraintLayout container;
        public AppCompatImageView bellIcon;
        public AppCompatImageView driverIcon;
        public TextView trackNumberText;
        public TextView dateOneText;
        public TextView dateTwoText;
        public TextView dateThreeText;
        public TextView statusText;
        public TextView fromText;
        public TextView toText;
        public TextView linkText;
        public ConstraintLayout rootLayout;

        public TrackViewHolder(View v) {
            super(v);
            // container and rootLayout refer to the same view, so the tap target and the mirrored
            // layout are one layout.
            this.container = v.findViewById(R.id.constraintlayout_container);
            bellIcon = v.findViewById(R.id.appcompatimageview_bell);
            driverIcon = v.findViewById(R.id.img_driver);
            trackNumberText = v.findViewById(R.id.textview_track_number);
            dateOneText = v.findViewById(R.id.textview_track_date_one);
            dateTwoText = v.findViewById(R.id.textview_track_date_two);
            dateThreeText = v.findViewById(R.id.textview_track_date_three);
            statusText = v.findViewById(R.id.textview_status);
            fromText = v.findViewById(R.id.textview_from_value);
            toText = v.findViewById(R.id.textview_to_value);
            linkText = v.findViewById(R.id.textview_trackingLink);
            rootLayout = v.findViewById(R.id.constraintlayout_container);
        }

        /**
         * Copies whatever linkText currently shows to the clipboard and confirms with a short
         * toast; the view argument is not read.
         */
        public void copyLink(View v) {
            ((ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE)).setText(linkText.getText());
            Toast.makeText(context, context.getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
        }
    }
}
