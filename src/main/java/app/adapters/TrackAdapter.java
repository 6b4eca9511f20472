/*
 * Lists PendingItem rows, each with a labelled track number and a formatted creation date, laid
 * out right to left when the locale is Arabic. Each bind attaches a TrackClickListener that
 * carries the row position and forwards taps to the adapter's listener field when one is assigned.
 * getItemViewType returns the position, so every row has its own view type and holders are not
 * shared between positions.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.models.PendingItem;
import app.util.ApiHelper;

import com.ixdera.R;
import com.ixdera.TrackDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder>
{
    /**
     * The constructor overwrites this empty list with the caller's list.
     */
    public List<PendingItem> items = new ArrayList<>();
    public LayoutInflater inflater = null;
    /**
     * Stays null unless a caller assigns it. Taps are then ignored.
     */
    public OnTrackClickListener listener = null;

    public boolean isArabic = false;

    public Context context;

    public TrackAdapter(Context context, List<PendingItem> items)
    {
        this.context = context;
        this.items = items;

        this.inflater = LayoutInflater.from(context);
        // The locale is read once and sets the layout direction of every row.
        this.isArabic = ApiHelper.isArabicLocale(context);
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder
    {
        public View itemView = null;

        public TextView trackNumberText = null;
        public TextView createdAtText = null;

        public LinearLayout container;

        public TrackViewHolder(View itemView)
        {
            super(itemView);

            this.itemView = itemView;
            this.trackNumberText = itemView.findViewById(R.id.tv_tracknumber);
            this.createdAtText = itemView.findViewById(R.id.tv_trackdate);
            this.container = itemView.findViewById(R.id.ll_mainLayout);
        }
    }


    @Override
    public TrackAdapter.TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.pending_item_new, parent, false);

        return new TrackViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position)
    {
        // Any exception, for example while formatting createdAt, is printed, and the row is left
        // partly bound.
        try
        {
            holder.trackNumberText.setText(context.getResources().getString(R.string.track_num) + " " + this.items.get(position).packageNumber);
            holder.createdAtText.setText(context.getResources().getString(R.string.created_at) + " : " + TrackDetailsActivity.formatDateTime(items.get(position).createdAt));

            // The direction is set only on the inner container, and it is set again on every bind
            // because holders are reused.
            if(isArabic)
                holder.container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            else
                holder.container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            // A new listener captures this bind's position.
            holder.itemView.setOnClickListener(new TrackClickListener(this, position));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The position doubles as the view type, so each position is created and reused only with
        // its own holder.
        return position;
    }

    /**
     * Called with the tapped row's position.
     */
    public interface OnTrackClickListener
    {
        void onItemClick(int position);
    }
}
