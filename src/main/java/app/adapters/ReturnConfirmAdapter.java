/*
 * Lists ReturnItem rows, each with a track number, created and not-received dates, origin and
 * destination cities, and a confirm check box tied to the item's selected flag. The constructor
 * adds a scroll listener to the given RecyclerView. On each scroll it recomputes the last item and
 * last visible positions, and when no request is pending and the end is within loadThreshold rows,
 * it calls loadMoreListener and sets loadingMore. Check box taps go to ReturnCheckListener, which
 * writes the item's selected field and updates the activity's confirm button.
 */
package app.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.models.ReturnItem;
import app.util.ApiHelper;

import com.ixdera.R;
import com.ixdera.ReturnConfirmActivity;
import com.ixdera.TrackDetailsActivity;


import java.util.List;

/**
 * Lists ReturnItem rows with a confirm check box. A scroll listener asks loadMoreListener for more
 * rows when few rows remain below the last visible one.
 */
public class ReturnConfirmAdapter extends RecyclerView.Adapter<ReturnConfirmAdapter.ReturnViewHolder>
{
    public List<ReturnItem> items;
    public boolean isArabic = false;

    public Context context;

    public int lastVisiblePosition;
    public int lastItemPosition;
    public boolean loadingMore;
    /**
     * Example: with lastVisiblePosition 10, a load is requested once lastItemPosition is 13 or less.
     */
    public int loadThreshold = 3;

    /**
     * Null until a caller assigns it. While it is null, the scroll logic still sets loadingMore as
     * if a request had been made.
     */
    public ShippingWaitingAdapter.LoadMoreListener loadMoreListener;

    public ReturnConfirmAdapter(ReturnConfirmActivity context, List<ReturnItem> items, RecyclerView recyclerView)
    {
        this.context = context;
        this.items = items;

        // The RecyclerView must already have a LinearLayoutManager, or this cast throws. The
        // manager is captured for use by the scroll listener.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        PreferenceManager.getDefaultSharedPreferences(context);
        isArabic = ApiHelper.isArabicLocale(this.context);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Recomputed on every scroll from the manager's current count. An empty list gives
                // -1.
                lastItemPosition = layoutManager.getItemCount() - 1;
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();


                // loadingMore blocks repeated requests while one is pending. It is cleared only
                // when lastItemPosition and lastVisiblePosition are equal.
                if (loadingMore)
                {
                    // Example: with 20 rows loaded, requests stay blocked until row 19 is the last
                    // visible row.
                    if (lastItemPosition == lastVisiblePosition)
                    {
                        loadingMore = false;
                    }
                }

                if (!loadingMore)
                {
                // With an empty list, both values are -1 (findLastVisibleItemPosition returns
                // NO_POSITION), so -1 <= 2 and a load is requested.
                if (lastItemPosition <= (lastVisiblePosition + loadThreshold))
                {
                        if (loadMoreListener != null) loadMoreListener.onLoadMore();

                        // Set after the call, whether or not a listener was present.
                        loadingMore = true;
                    }
                }
            }
        });
    }



    public class ReturnViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Keeps the row's root view so that bind can replace its click listener.
         */
        public View rootView = null;
        public TextView trackNumberText;
        public TextView dateOneText;
        public TextView dateTwoText;
        public AppCompatImageView messageIcon;
        public TextView fromText;
        public TextView toText;
        public CheckBox confirmBox;

        public ReturnViewHolder(View itemView)
        {
            super(itemView);
            this.rootView = itemView;

            trackNumberText = itemView.findViewById(R.id.textview_track_number);
            dateOneText = itemView.findViewById(R.id.textview_track_date_one);
            dateTwoText = itemView.findViewById(R.id.textview_track_date_two);

            TextView dateThreeText = itemView.findViewById(R.id.textview_track_date_three);
            TextView timerText = itemView.findViewById(R.id.tv_timer);

            messageIcon = itemView.findViewById(R.id.appcompatimageview_message);
            fromText = itemView.findViewById(R.id.textview_from_value);
            toText = itemView.findViewById(R.id.textview_to_value);
            TextView contentText = itemView.findViewById(R.id.content);
            confirmBox = itemView.findViewById(R.id.cb_confirm);
        }
    }

    @Override
    public ReturnConfirmAdapter.ReturnViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.confirm_return_listitem, parent, false);

        return new ReturnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReturnViewHolder holder, final int position)
    {
        // Shows the track number label followed by a space and packageNumber.
        holder.trackNumberText.setText(context.getResources().getString(R.string.track_num) + " " + items.get(position).packageNumber);

        // createdAt must be non-null. A non-empty value is shown after the label and a colon, and
        // an empty one hides the view. A reused holder may come hidden, so the view is shown first.
        holder.dateOneText.setVisibility(View.VISIBLE);
        if (! items.get(position).createdAt.equalsIgnoreCase("")) holder.dateOneText.setText(context.getResources().getString(R.string.created_at) + ":" + TrackDetailsActivity.formatDateTime(items.get(position).createdAt));
        else holder.dateOneText.setVisibility(View.GONE);

        // notReceivedAt follows the same rule as createdAt: it must be non-null, and an empty
        // value hides the view.
        holder.dateTwoText.setVisibility(View.VISIBLE);
        if (! items.get(position).notReceivedAt.equalsIgnoreCase("")) holder.dateTwoText.setText(context.getResources().getString(R.string.notreceivedat) + ":" + TrackDetailsActivity.formatDateTime(items.get(position).notReceivedAt));
        else holder.dateTwoText.setVisibility(View.GONE);

        // The Arabic or English city fields are chosen by the locale read once in the constructor.
        if (isArabic)
        {
            holder.fromText.setText(items.get(position).shippedCityAr);
            holder.toText.setText(items.get(position).shippedToAr);
        }
        else
        {
            holder.fromText.setText(items.get(position).shippedCity);
            holder.toText.setText(items.get(position).shippedTo);
        }

        // The message icon is hidden on every row.
        holder.messageIcon.setVisibility(View.GONE);

        // Replaces any earlier root listener with one that ignores taps.
        holder.rootView.setOnClickListener(new NoOpClickListener(this));

        // selected must be non-null. The box is checked only when the value is exactly "1".
        holder.confirmBox.setChecked(items.get(position).selected.equals("1"));
        // The listener gets the holder so that it reads the box's state at tap time, and the
        // position as captured at this bind.
        holder.confirmBox.setOnClickListener(new ReturnCheckListener(this, holder, position));

    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
