/*
 * Handles the keyboard search action on StaffNoteListActivity's search field. An empty field shows
 * a missing_field snackbar with white text. Otherwise the list is reloaded through
 * StaffNoteListActivity.reloadList.
 */
package app.listeners;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixdera.R;
import com.ixdera.StaffNoteListActivity;

import app.common.AppUtils;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final StaffNoteListActivity activity;

    public SearchEditorActionListener(StaffNoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other editor actions return false, so the system's default handling still applies to
        // them.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (AppUtils.textLength(activity.searchInput) == 0) {
                Snackbar snackbar = Snackbar.make(activity.coordinatorLayout, activity.getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setTextColor(Color.WHITE);
                snackbar.show();
            } else {
                StaffNoteListActivity.reloadList(activity);
            }
            // The search action counts as handled in both branches, including the empty-field
            // warning.
            return true;
        }
        return false;
    }
}
