/*
 * Handles a tap on a track row. It reads the adapter's selection listener and the row's current
 * position through the holder, then asks that listener, cast to a TrackFragment, to open the
 * details for that position. With no listener set the tap does nothing, and any exception is
 * printed instead of thrown.
 */
package app.adapters;

import android.view.View;

import app.balance.TrackFragment;

public class TrackItemClickListener implements View.OnClickListener {
    public final TrackListAdapter.TrackViewHolder holder;

    public TrackItemClickListener(TrackListAdapter.TrackViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        TrackSelectionListener listener;
        int trackIndex;
        try {
            if (holder.adapter.listener == null) {
                return;
            }
            listener = holder.adapter.listener;
            // The position is read at tap time, so a row that was rebound since binding reports
            // the item it shows now.
            trackIndex = holder.getAdapterPosition();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The cast fails for any TrackSelectionListener that is not a TrackFragment. Failures while opening
        // details are only logged.
        TrackFragment fragment = (TrackFragment) listener;
        try {
            fragment.openTrackDetails(trackIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
