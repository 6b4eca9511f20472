package app.adapters;

import android.view.View;

/**
 * Passes a row tap to the adapter's listener. The field named holder holds the TrackAdapter.
 */
public class TrackClickListener implements View.OnClickListener
{
    public final int position;
    public final TrackAdapter holder;

    public TrackClickListener(TrackAdapter holder, int position)
    {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // The listener is read at tap time, so it can be attached after rows are bound.
            if (holder.listener != null)
            {
                holder.listener.onItemClick(position);
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
