/*
 * Rewrites ApplyTrackActivity's additional phone field on every text change with the result of
 * ApiHelper.toEnglishDigits, then moves the cursor to the end. The updating flag stops the rewrite
 * from triggering itself again.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.ApiHelper;
import com.ixdera.ApplyTrackActivity;

public class TrackFieldFormatWatcher implements TextWatcher {
    /**
     * True only while this watcher is writing to the field.
     */
    public boolean updating;
    public final ApplyTrackActivity activity;

    public TrackFieldFormatWatcher(ApplyTrackActivity activity) {
        this.activity = activity;
        updating = false;
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!updating) {
            // setText calls the watchers again before it returns, and with updating already true
            // that nested call does nothing.
            updating = true;
            activity.additionalPhone.setText(ApiHelper.toEnglishDigits(String.valueOf(s)));
            // setText leaves the cursor at the start, so it is moved back to the end of the new
            // text.
            activity.additionalPhone.setSelection(activity.additionalPhone.getText().length());
            updating = false;
        }
    }
}
