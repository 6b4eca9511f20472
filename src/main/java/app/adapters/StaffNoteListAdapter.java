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

/**
 * Staff-note list reusing the shipping-waiting row layout and data model. Empty date lines are
 * hidden, and a countdown starts for every row whose two server times parse.
 */
public class StaffNoteListAdapter extends RecyclerView.Adapter {

    /**
     * Distance in positions between the first and last visible values that triggers a load-more
     * request.
     */
    public int visibleThreshold = 3;
    public int firstVisiblePosition, lastVisiblePosition;
    public Context context;
    public List<ShippingWaitingData> items;

    /**
     * Blocks repeat requests until the first and last visible positions are equal.
     */
    public boolean loading;
    /**
     * Shares the listener type with ShippingWaitingAdapter.
     */
    public ShippingWaitingAdapter.LoadMoreListener loadMoreListener;
    public int timeDiffMillis = 0;

    public String serverTime, serverTimePreInterval;
    public boolean isArabic = false;
    public long remainingMillis;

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
                lastVisiblePosition = layoutManager.getItemCount() - 1;
                firstVisiblePosition = layoutManager.findLastVisibleItemPosition();

                if(loading==true)
                    if(lastVisiblePosition == firstVisiblePosition)
                        loading = false;

                // Ask for more items once the positions come within the threshold
                if (!loading && lastVisiblePosition <= (firstVisiblePosition + visibleThreshold)) {
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                    loading = true;
                }
            }
        });


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binds one row and replaces any countdown a recycled holder still carries.
        final StaffNoteViewHolder tripsListViewHolder = (StaffNoteViewHolder) holder;

        final ShippingWaitingData shippingWaitingData = items.get(position);
        tripsListViewHolder.trackNumberText.setText(context.getResources().getString(R.string.track_num) + " " + shippingWaitingData.getPackageNumber());

        // An empty date hides its line. VISIBLE is set explicitly because a recycled holder may
        // have been hidden for an earlier item. The same rule applies to the two dates below.
        if(!shippingWaitingData.getDateAdd().equalsIgnoreCase("")) {
            tripsListViewHolder.dateOneText.setVisibility(View.VISIBLE);
            tripsListViewHolder.dateOneText.setText(context.getResources().getString(R.string.created_at) + ":" + TrackDetailsActivity.formatDateTime(shippingWaitingData.getDateAdd()));
        } else
            tripsListViewHolder.dateOneText.setVisibility(View.GONE);

        if(!shippingWaitingData.getDateShipped().equalsIgnoreCase("")) {
            tripsListViewHolder.dateTwoText.setVisibility(View.VISIBLE);
            tripsListViewHolder.dateTwoText.setText(context.getResources().getString(R.string.shipped) + ":" + TrackDetailsActivity.formatDateTime(shippingWaitingData.getDateShipped()));
        } else
            tripsListViewHolder.dateTwoText.setVisibility(View.GONE);


        if(!shippingWaitingData.getWaitingDate().equalsIgnoreCase("")) {
            tripsListViewHolder.dateThreeText.setVisibility(View.VISIBLE);
            tripsListViewHolder.dateThreeText.setText(context.getResources().getString(R.string.waiting_at) + ":" + TrackDetailsActivity.formatDateTime(shippingWaitingData.getWaitingDate()));
        } else
            tripsListViewHolder.dateThreeText.setVisibility(View.GONE);

        if (isArabic) {
            tripsListViewHolder.fromText.setText(shippingWaitingData.getPackageShippedCityAR());
            tripsListViewHolder.toText.setText(shippingWaitingData.getPackageShippedToAR());
        } else {
            tripsListViewHolder.fromText.setText(shippingWaitingData.getPackageShippedCity());
            tripsListViewHolder.toText.setText(shippingWaitingData.getPackageShippedTo());
        }
        // The message icon is always hidden in this list, although its drawable is still chosen
        // below.
        tripsListViewHolder.messageIcon.setVisibility(View.GONE);

        // Only the exact string "0" counts as read.
        if (shippingWaitingData.getUnread_count().equals("0"))
            tripsListViewHolder.messageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_openmessage, null));
        else
            tripsListViewHolder.messageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.closed_envelope, null));

        serverTime = shippingWaitingData.getServer_time();
        serverTimePreInterval = shippingWaitingData.getServer_time_preinterval();

        // Both times must match this pattern, or the parse fails and no new timer starts.
        final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(serverTime);
            d2 = sdf.parse(serverTimePreInterval);
            // Cancelling here happens only after both times parse. On failure, the catch below
            // ends any earlier timer on this holder.
            if (tripsListViewHolder.timer != null) {
                tripsListViewHolder.timer.cancel();
            }
            // No Math.abs here, so the length is pre-interval minus server time. A pre-interval
            // time of 10:00:00 with a server time of 10:05:00 gives -300000 ms.
            tripsListViewHolder.timer = new OrderCountdownTimer(this, d2.getTime() - d1.getTime(), 1000, tripsListViewHolder).start();
        } catch (ParseException e) {
            e.printStackTrace();
            if (tripsListViewHolder.timer != null) {
                tripsListViewHolder.timer.cancel();
                tripsListViewHolder.timer.onFinish();
            }
        }

        // Receives this bind's position and holder.
        tripsListViewHolder.itemView.setOnClickListener(new DetailsClickListener2(this, position, tripsListViewHolder));
    }

    /** A recycled row's countdown stops; the next bind starts its own. */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (((StaffNoteViewHolder) holder).timer != null) {
            ((StaffNoteViewHolder) holder).timer.cancel();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemDesign = LayoutInflater.from(parent.getContext()).inflate(R.layout.shipping_waiting_list_item, parent, false);
        return new StaffNoteViewHolder(itemDesign);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Same view lookup as ShippingWaitingViewHolder. It also keeps the running countdown so a
     * rebind can cancel it.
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
        public CountDownTimer timer;

        public StaffNoteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            trackNumberText = (TextView) itemView.findViewById(R.id.textview_track_number);
            dateOneText = (TextView) itemView.findViewById(R.id.textview_track_date_one);
            dateTwoText = (TextView) itemView.findViewById(R.id.textview_track_date_two);
            dateThreeText = (TextView) itemView.findViewById(R.id.textview_track_date_three);
            timerText = (TextView) itemView.findViewById(R.id.tv_timer);
            messageIcon = (AppCompatImageView) itemView.findViewById(R.id.appcompatimageview_message);
            fromText = (TextView) itemView.findViewById(R.id.textview_from_value);
            toText = (TextView) itemView.findViewById(R.id.textview_to_value);
            contentText = (TextView) itemView.findViewById(R.id.content);

        }
    }

}
