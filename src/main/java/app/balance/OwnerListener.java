/*
 * Holds a TrackFragment as owner for the TrackLoadMoreListener interface and defines no callbacks
 * itself.
 */
package app.balance;

import app.adapters.TrackLoadMoreListener;

public class OwnerListener implements TrackLoadMoreListener {
    public final TrackFragment owner;

    public OwnerListener(TrackFragment owner) {
        this.owner = owner;
    }
}
