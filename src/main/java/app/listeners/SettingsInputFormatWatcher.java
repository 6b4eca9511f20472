/*
 * Rewrites the text of one settings input field through ApiHelper.toEnglishDigits on every change,
 * then moves the cursor to the end.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.util.ApiHelper;
import com.ixdera.SettingsActivity;

public class SettingsInputFormatWatcher implements TextWatcher
{
    /**
     * Re-entry guard: setText inside onTextChanged fires this watcher again, and without the flag
     * the rewrite would loop.
     */
    private boolean updating;
    private final EditText input;

    public SettingsInputFormatWatcher(SettingsActivity act, EditText input) {
        this.input = input;
        updating = false;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!updating) {
            updating = true;
            input.setText(ApiHelper.toEnglishDigits(String.valueOf(s)));
            // The cursor always goes to the end, so an edit in the middle of the text leaves the
            // cursor at the end rather than at the edit.
            input.setSelection(input.getText().length());
            updating = false;
        }
    }

    public void afterTextChanged(Editable s) {
    }
}
