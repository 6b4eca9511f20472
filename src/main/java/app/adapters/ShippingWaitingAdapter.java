/*
 * Shows shipping-waiting items in a RecyclerView. Each row has a track number, three dates,
 * from/to cities in Arabic or default form and an unread-message icon, plus a one-second countdown
 * run by TrackCountDownTimer when the row has a pre-interval server time. A scroll listener set up
 * in the constructor calls loadMoreListener once the last visible row nears the end, and the
 * loading flag holds back repeat calls. Binding a row parses its two server times, stores their
 * gap in timeDiffMillis and hands that to a new timer; rebinding cancels a holder's old timer, and
 * so does recycling. Tapping a row opens details through DetailsClickListener, which reads the
 * adapter's shared timer fields.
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
import com.ixdera.ShippingWaitingList;
import com.ixdera.TrackDetailsActivity;
import com.ixdera.model.ShippingWaitingData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShippingWaitingAdapter extends RecyclerView.Adapter {

    /**
     * Distance in positions between the last visible row and the last item that triggers a load-more
     * request.
     */
    public int visibleThreshold = 3;
    /**
     * Both are refreshed on every scroll callback; with no items, both are -1, so any scroll event
     * passes the threshold test.
     */
    public int lastVisiblePosition, lastItemPosition;
    public Context context;
    public List<ShippingWaitingData> items;

    /**
     * Set after a load-more request so further scrolling does not repeat it. Cleared only when the
     * lastItemPosition and lastVisiblePosition are equal.
     */
    public boolean loading;
    /**
     * Assigned from outside after construction; while it is null, crossing the threshold still
     * sets loading to true.
     */
    public LoadMoreListener loadMoreListener;
    /**
     * The absolute gap in ms between a row's two server times, overwritten by each bind that
     * parses both; DetailsClickListener sends it as the "time" extra.
     */
    public int timeDiffMillis = 0;

    /**
     * Copies of the row currently being bound, overwritten on every bind.
     */
    public String serverTime, serverTimePreInterval;
    public boolean isArabic = false;
    /**
     * The latest "mm:ss" string written by any TrackCountDownTimer tick.
     */
    public String timerText;
    /**
     * Milliseconds left at the most recent tick of any row's timer; DetailsClickListener sends it
     * as the "m" extra.
     */
    public long remainingMillis;

    /**
     * The RecyclerView must already have a LinearLayoutManager, because the cast below and the
     * scroll listener depend on it.
     */
    public ShippingWaitingAdapter(final ShippingWaitingList context, List<ShippingWaitingData> items, RecyclerView recyclerview) {
        this.context = context;
        this.items = items;
        PreferenceManager.getDefaultSharedPreferences(context);
        isArabic = ApiHelper.isArabicLocale(this.context);
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerview.getLayoutManager();
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                // Example: with 20 items and row 16 visible last, 19 <= 16 + 3, so a load is
                // requested; with row 15 visible last, 19 <= 18 fails.
                lastItemPosition = layoutManager.getItemCount() - 1;
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                recyclerView.computeVerticalScrollOffset();
                recyclerView.computeVerticalScrollExtent();
                recyclerView.computeVerticalScrollRange();
                // Once the very last row is visible, the flag clears and the test below passes in
                // the same callback, so each scroll event at the bottom requests another load.
                if(loading)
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
        final ShippingWaitingViewHolder viewHolder = (ShippingWaitingViewHolder) holder;

        // The item is read straight from the shared list at the bind-time position.
        final ShippingWaitingData shippingWaitingData = items.get(position);
        viewHolder.trackNumberText.setText(context.getResources().getString(R.string.track_num) + " " + shippingWaitingData.getPackageNumber());
        viewHolder.dateOneText.setText(context.getResources().getString(R.string.created_at) + ":" + TrackDetailsActivity.formatDateTime(shippingWaitingData.getDateAdd()));
        viewHolder.dateTwoText.setText(context.getResources().getString(R.string.shipped) + ":" + TrackDetailsActivity.formatDateTime(shippingWaitingData.getDateShipped()));
        viewHolder.dateThreeText.setText(context.getResources().getString(R.string.waiting_at) + ":" + TrackDetailsActivity.formatDateTime(shippingWaitingData.getWaitingDate()));

        if (isArabic) {
            viewHolder.fromText.setText(shippingWaitingData.getPackageShippedCityAR());
            viewHolder.toText.setText(shippingWaitingData.getPackageShippedToAR());
        } else {
            viewHolder.fromText.setText(shippingWaitingData.getPackageShippedCity());
            viewHolder.toText.setText(shippingWaitingData.getPackageShippedTo());
        }
        // An unread count of "0" shows the open-message drawable; any other string shows the
        // closed envelope.
        if (shippingWaitingData.getUnread_count().equals("0"))
            viewHolder.messageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_openmessage, null));
        else
            viewHolder.messageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.closed_envelope, null));

        serverTime = shippingWaitingData.getServer_time();
        serverTimePreInterval = shippingWaitingData.getServer_time_preinterval();

        // A driver reply of "1" shows the countdown and its caption; otherwise both are hidden,
        // though a timer started below still updates them.
        if (shippingWaitingData.getDriverReply().equals("1")) {
            viewHolder.timerText.setVisibility(View.VISIBLE);
            viewHolder.contentText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timerText.setVisibility(View.GONE);
            viewHolder.contentText.setVisibility(View.GONE);
        }
        // An empty pre-interval time means no countdown is started for this row.
        if (!serverTimePreInterval.equalsIgnoreCase("")) {
            // Both server times are parsed with this pattern; for example, times five minutes
            // apart give 300000 whichever comes first, because of Math.abs.
            final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
            Date serverDate = null;
            Date preIntervalDate = null;
            try {
                serverDate = sdf.parse(serverTime);
                preIntervalDate = sdf.parse(serverTimePreInterval);
                long diff = preIntervalDate.getTime() - serverDate.getTime();
                timeDiffMillis = (int) Math.abs(diff);
            } catch (ParseException e) {
                // If either parse fails, timeDiffMillis keeps the value from an earlier bind, and
                // the timer below still starts with it.
                e.printStackTrace();
            }

            // Cancelling first means a rebound holder never has two timers writing to the same
            // views.
            if (viewHolder.timer != null) {
                viewHolder.timer.cancel();
            }
            // Ticks every 1000 ms; TrackCountDownTimer writes the row text and the shared adapter
            // fields, and clears viewHolder.timer when it finishes.
            viewHolder.timer = new TrackCountDownTimer(this, timeDiffMillis, 1000, viewHolder).start();

        } else if (viewHolder.timer != null) {
            // A reused holder's countdown belongs to its previous item, so it stops here.
            viewHolder.timer.cancel();
            viewHolder.timer = null;
        }
        // A new listener on each bind captures this position and holder for the details page.
        viewHolder.itemView.setOnClickListener(new DetailsClickListener(this, position, viewHolder));

    }

    /**
     * A row going back to the pool stops its countdown; the row's next bind starts its new item's.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The reference is left set; the next bind cancels it again before replacing or clearing
        // it.
        if (((ShippingWaitingViewHolder) holder).timer != null) ((ShippingWaitingViewHolder) holder).timer.cancel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout is inflated for every view type.
        View itemDesign = LayoutInflater.from(parent.getContext()).inflate(R.layout.shipping_waiting_list_item, parent, false);
        return new ShippingWaitingViewHolder(itemDesign);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called with no arguments; StaffNoteListAdapter reuses this interface as well.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    public class ShippingWaitingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows RecyclerView.ViewHolder.itemView, but the constructor sets it to the same view.
         */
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
         * The running countdown for the item currently bound, or null.
         */
        public CountDownTimer timer;

        /**
         * Each view is looked up once per holder, so later binds reuse the references.
         */
        public ShippingWaitingViewHolder(View itemView) {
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
