package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixdera.R;
import com.ixdera.StaffNoteListActivity;

import app.common.AppUtils;

/**
 * Handles the search button on the staff note list. An empty search input shows a long snackbar
 * with the missing-field message in white text. Otherwise the list is reloaded through
 * StaffNoteListActivity.reloadList.
 */
public class StaffNoteListClickListener implements View.OnClickListener {
    public final StaffNoteListActivity activity;

    public StaffNoteListClickListener(StaffNoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.textLength(activity.searchInput) == 0) {
            Snackbar snackbar = Snackbar.make(activity.coordinatorLayout, activity.getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        } else {
            StaffNoteListActivity.reloadList(activity);
        }
    }
}
