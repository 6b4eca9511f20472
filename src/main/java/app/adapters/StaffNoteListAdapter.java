/*
 * Lists staff-note items as rows of the shipping-waiting layout, showing a track number, up to
 * three dates, from/to cities in Arabic or default form and a countdown. The constructor attaches
 * a scroll listener that calls a ShippingWaitingAdapter.LoadMoreListener when the last visible row
 * comes within visibleThreshold of the end, with the loading flag holding back repeats. Each bind
 * parses the item's server time and pre-interval time, cancels the holder's earlier timer and
 * starts an OrderCountdownTimer for their signed difference; recycling a row also cancels its
 * timer. A tap on a row goes to StaffNoteDetailsClickListener with the bound position and holder.
 */
package app.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ApiHelper;

import com.ixdera.R;
import com.ixdera.StaffNoteListActivity;
import com.ixdera.TrackDetailsActivity;
import com.ixdera.model.ShippingWaitingData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StaffNoteListAdapter extends RecyclerView.Adapter {

    /**
     * Distance in positions between the last visible row and the last item that triggers a
     * load-more request.
     */
    public int visibleThreshold = 3;
    /**
     * Both are recomputed on each onScrolled call; with no items, both are -1, so the threshold
     * test passes at once.
     */
    public int lastVisiblePosition, lastItemPosition;
    public Context context;
    public List<ShippingWaitingData> items;

    /**
     * Blocks repeat requests until the last visible row is the last item.
     */
    public boolean loading;
    /**
     * Set from outside; if it is null, crossing the threshold still sets loading to true.
     */
    public ShippingWaitingAdapter.LoadMoreListener loadMoreListener;
    public int timeDiffMillis = 0;

    public String serverTime, serverTimePreInterval;
    public boolean isArabic = false;
    public long remainingMillis;

    /**
     * The RecyclerView needs a LinearLayoutManager already in place, as the cast below assumes.
     */
    public StaffNoteListAdapter(final StaffNoteListActivity context, List<ShippingWaitingData> items, RecyclerView recyclerview) {
        this.context = context;
        this.items = items;
        PreferenceManager.getDefaultSharedPreferences(context);
        isArabic = ApiHelper.isArabicLocale(this.context);
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerview.getLayoutManager();
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                // Example: with 30 items and last visible row 27, 29 <= 30, so more items are
                // requested; with row 25, 29 <= 28 fails.
                lastItemPosition = layoutManager.getItemCount() - 1;
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // At the very last row the flag clears and the test below passes in the same call,
                // so each scroll event there asks again.
                if(loading==true)
                    if(lastItemPosition == lastVisiblePosition)
                        loading = false;

                // Ask for more items once the positions come within the threshold
                if (!loading && lastItemPosition <= (lastVisiblePosition + visibleThreshold)) {
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                    loading = true;
                }
            }
        });


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final StaffNoteViewHolder noteHolder = (StaffNoteViewHolder) holder;

        final ShippingWaitingData item = items.get(position);
        noteHolder.trackNumberText.setText(context.getResources().getString(R.string.track_num) + " " + item.getPackageNumber());

        // An empty date string hides its line, and a non-empty one shows as label, colon and
        // formatted value; the two dates below follow the same rule.
        if(!item.getDateAdd().equalsIgnoreCase("")) {
            noteHolder.dateOneText.setVisibility(View.VISIBLE);
            noteHolder.dateOneText.setText(context.getResources().getString(R.string.created_at) + ":" + TrackDetailsActivity.formatDateTime(item.getDateAdd()));
        } else
            noteHolder.dateOneText.setVisibility(View.GONE);

        if(!item.getDateShipped().equalsIgnoreCase("")) {
            noteHolder.dateTwoText.setVisibility(View.VISIBLE);
            noteHolder.dateTwoText.setText(context.getResources().getString(R.string.shipped) + ":" + TrackDetailsActivity.formatDateTime(item.getDateShipped()));
        } else
            noteHolder.dateTwoText.setVisibility(View.GONE);


        if(!item.getWaitingDate().equalsIgnoreCase("")) {
            noteHolder.dateThreeText.setVisibility(View.VISIBLE);
            noteHolder.dateThreeText.setText(context.getResources().getString(R.string.waiting_at) + ":" + TrackDetailsActivity.formatDateTime(item.getWaitingDate()));
        } else
            noteHolder.dateThreeText.setVisibility(View.GONE);

        // isArabic is fixed at construction from the locale, so a later locale change is not
        // picked up by this adapter.
        if (isArabic) {
            noteHolder.fromText.setText(item.getPackageShippedCityAR());
            noteHolder.toText.setText(item.getPackageShippedToAR());
        } else {
            noteHolder.fromText.setText(item.getPackageShippedCity());
            noteHolder.toText.setText(item.getPackageShippedTo());
        }
        // The icon stays hidden, yet its drawable is still switched by unread count below.
        noteHolder.messageIcon.setVisibility(View.GONE);

        if (item.getUnread_count().equals("0"))
            noteHolder.messageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_openmessage, null));
        else
            noteHolder.messageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.closed_envelope, null));

        serverTime = item.getServer_time();
        serverTimePreInterval = item.getServer_time_preinterval();

        // Both server times must match this pattern, or parse throws and the catch path runs.
        final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        Date serverDate = null;
        Date preIntervalDate = null;
        try {
            serverDate = sdf.parse(serverTime);
            preIntervalDate = sdf.parse(serverTimePreInterval);
            // Cancelling here happens only after both times parse. On failure, the catch below
            // ends any earlier timer on this holder.
            if (noteHolder.timer != null) {
                noteHolder.timer.cancel();
            }
            // The difference is passed signed, unlike ShippingWaitingAdapter's absolute value: a
            // pre-interval five minutes ahead gives 300000, and five minutes behind gives -300000.
            noteHolder.timer = new OrderCountdownTimer(this, preIntervalDate.getTime() - serverDate.getTime(), 1000, noteHolder).start();
        } catch (ParseException e) {
            e.printStackTrace();
            // On failure no new timer is made; the earlier one is stopped and its onFinish is
            // called at once, rather than waiting for its time to run out.
            if (noteHolder.timer != null) {
                noteHolder.timer.cancel();
                noteHolder.timer.onFinish();
            }
        }

        // The listener captures this bind's position and holder.
        noteHolder.itemView.setOnClickListener(new StaffNoteDetailsClickListener(this, position, noteHolder));
    }

    /** A recycled row's countdown stops; the next bind starts its own. */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The timer reference stays set; the next bind that parses both times cancels it again and
        // replaces it.
        if (((StaffNoteViewHolder) holder).timer != null) {
            ((StaffNoteViewHolder) holder).timer.cancel();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the same row layout as ShippingWaitingAdapter, so the holder finds the same
        // view ids.
        View itemDesign = LayoutInflater.from(parent.getContext()).inflate(R.layout.shipping_waiting_list_item, parent, false);
        return new StaffNoteViewHolder(itemDesign);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Instances are passed to OrderCountdownTimer and StaffNoteDetailsClickListener.
     */
    public class StaffNoteViewHolder extends RecyclerView.ViewHolder {
        public View itemView = null;

        public TextView trackNumberText;
        public TextView dateOneText;
        public TextView dateTwoText;
        public TextView dateThreeText;
        public TextView timerText;
        public TextView contentText;
        public AppCompatImageView messageIcon;
        public TextView fromText;
        public TextView toText;
        /**
         * The countdown of the bound item; it stays null until a bind parses both times.
         */
        public CountDownTimer timer;

        public StaffNoteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            trackNumberText = itemView.findViewById(R.id.textview_track_number);
            dateOneText = itemView.findViewById(R.id.textview_track_date_one);
            dateTwoText = itemView.findViewById(R.id.textview_track_date_two);
            dateThreeText = itemView.findViewById(R.id.textview_track_date_three);
            timerText = itemView.findViewById(R.id.tv_timer);
            messageIcon = itemView.findViewById(R.id.appcompatimageview_message);
            fromText = itemView.findViewById(R.id.textview_from_value);
            toText = itemView.findViewById(R.id.textview_to_value);
            contentText = itemView.findViewById(R.id.content);

        }
    }

}
