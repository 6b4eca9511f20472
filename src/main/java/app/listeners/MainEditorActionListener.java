package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.ixdera.MainActivity;

public class MainEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public MainEditorActionListener(MainActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 3 is EditorInfo.IME_ACTION_SEARCH. Other actions return false so the default handling
        // still runs.
        if (actionId != 3) {
            return false;
        }
        MainActivity.startSearch(activity);
        return true;
    }
}
