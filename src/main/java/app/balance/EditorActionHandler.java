/*
 * Starts a track search on the owning TrackFragment when the keyboard's search action fires, and
 * returns true to consume that action. Every other editor action returns false and is left to the
 * default handling.
 */
package app.balance;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EditorActionHandler implements TextView.OnEditorActionListener {
    public final TrackFragment owner;

    public EditorActionHandler(TrackFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            owner.searchTracks();
            return true;
        }
        return false;
    }
}
