package app.balance;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.ApiHelper;

import app.common.AppUtils;

/**
 * Converts digits in the fragment's search field as they are typed, and reloads the list when the
 * field becomes empty.
 */
public class SearchTextWatcher implements TextWatcher {

    public final TrackFragment listing;
    public boolean updating;


    public SearchTextWatcher(TrackFragment trackFragment) {
        this.listing = trackFragment;
        updating = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // guard against re-entry caused by setText below
        if (!updating) {
            updating = true;
            int caret = listing.et_search.getSelectionStart();
            listing.et_search.setText(ApiHelper.toEnglishDigits(String.valueOf(s)));
            // setText puts the caret at the start, so it is moved back to where it was for further
            // typing.
            listing.et_search.setSelection(Math.min(Math.max(caret, 0), listing.et_search.getText().length()));
            updating = false;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (AppUtils.prefEquals(listing, listing.prefs, "USERAPPROVAL", "0") && AppUtils.textLength(listing.et_search) == 0 && listing.userVisible) {
            // lastSearchLength holds the previous text length, so the search fires only when the
            // text turns empty (for example 3 → 0), not on repeated empty events.
            if (listing.et_search.getText().length() != listing.lastSearchLength) {
                listing.offSet = 0;
                listing.wasCleared = true;
                listing.swipeRefreshLayout.setEnabled(true);
                listing.new TrackListTask(String.valueOf(listing.offSet), "SEARCH", listing.currentFilter).execute(new String[0]);
            }
        }
        listing.lastSearchLength = listing.et_search.getText().length();
    }
}
