package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixdera.StaffNoteListActivity;

import app.common.AppUtils;

/**
 * Watches the staff note search field and reloads the full list once it is cleared.
 */
public class StaffNoteSearchWatcher implements TextWatcher {
    public final StaffNoteListActivity activity;

    public StaffNoteSearchWatcher(StaffNoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The reload only happens when USERAPPROVAL is "0".
        if (activity.session.getString("USERAPPROVAL").equalsIgnoreCase("0")) {
            if (AppUtils.textLength(activity.searchInput) == 0) {
                // lastSearchLength holds the length after the previous edit. For example, deleting the
                // last character goes from 1 to 0 and reloads, but a later edit that leaves it at
                // 0 does not.
                if (activity.searchInput.getText().length() != activity.lastSearchLength) {
                    activity.startIndex = 0;
                    activity.enabled = true;
                    activity.new LoadNotesTask(String.valueOf(activity.startIndex), "").execute(new String[0]);
                }
            }
        }
        // Recorded after every edit, whatever the approval value.
        activity.lastSearchLength = activity.searchInput.getText().length();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
