/*
 * Handles the keyboard search action in the return-confirm search field. An empty field shows a
 * missing-field snackbar; otherwise the activity resets its list and runs a search through
 * resetAndSearch.
 */
package app.listeners;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixdera.R;
import com.ixdera.ReturnConfirmActivity;

import app.common.AppUtils;

public class ReturnConfirmEditorActionListener implements TextView.OnEditorActionListener
{
    private final ReturnConfirmActivity activity;

    public ReturnConfirmEditorActionListener(ReturnConfirmActivity act) {
        this.activity = act;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEARCH is handled; any other action falls through to the final return.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            if (AppUtils.textLength(activity.searchEdit) == 0) {
                Snackbar snackbar = Snackbar.make(activity.mainView, activity.getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
                View view = snackbar.getView();
                // The snackbar's text view is looked up by the Material id snackbar_text so its
                // color can be set to white.
                TextView tv = view.findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                snackbar.show();
            } else {
                ReturnConfirmActivity.resetAndSearch(activity);
            }
            // Search is always consumed, even when the field was empty and no search ran.
            return true;
        } else {
            // Returning false lets the system apply its default handling for other actions.
            return false;
        }
    }
}
