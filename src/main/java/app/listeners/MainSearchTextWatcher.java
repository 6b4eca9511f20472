/*
 * Rewrites the search box text as it is typed, passing it through ApiHelper.toEnglishDigits and
 * putting the cursor at the end.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixdera.MainActivity;

import app.util.ApiHelper;

public class MainSearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public boolean updating;

    public MainSearchTextWatcher(MainActivity act) {
        this.activity = act;
        this.updating = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setText fires this watcher again; the updating flag makes that nested call return at
        // once, so the rewrite does not recurse without end.
        if (!updating) {
            updating = true;
            activity.searchEditText.setText(ApiHelper.toEnglishDigits(String.valueOf(s)));
            // setText resets the selection, so the cursor is moved back to the end for further
            // typing.
            activity.searchEditText.setSelection(activity.searchEditText.getText().length());
            updating = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
