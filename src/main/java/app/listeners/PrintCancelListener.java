package app.listeners;

import android.view.View;

import com.ixdera.PrintActivity;

/**
 * Cancel click handler that delegates entirely to the activity.
 */
public class PrintCancelListener implements View.OnClickListener {
    public final PrintActivity activity;

    public PrintCancelListener(PrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

}
