/*
 * Closes the owning TrackFragment's dialog when the view this listener is attached to is clicked.
 */
package app.balance;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final TrackFragment owner;

    public DismissClickListener(TrackFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dialog.dismiss();
    }
}
