/*
 * Forwards a row tap to the TrackAdapter's OnTrackClickListener, passing the position captured at
 * bind time. If the listener is null the tap does nothing, and any exception the listener throws
 * is printed.
 */
package app.adapters;

import android.view.View;

/**
 * Passes a row tap to the adapter's listener.
 */
public class TrackClickListener implements View.OnClickListener
{
    public final int position;
    public final TrackAdapter adapter;

    public TrackClickListener(TrackAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if (adapter.listener != null)
            {
                adapter.listener.onItemClick(position);
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
