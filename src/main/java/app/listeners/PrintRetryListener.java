package app.listeners;

import android.view.View;

import com.ixdera.PrintActivity;

/**
 * Retry click handler that delegates entirely to the activity.
 */
public class PrintRetryListener implements View.OnClickListener {
    public final PrintActivity activity;

    public PrintRetryListener(PrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

}
