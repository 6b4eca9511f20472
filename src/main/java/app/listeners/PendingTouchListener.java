/*
 * Touch handler that opens the activity's approval dialog through showApprovalDialog on a touch
 * event.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.ixdera.ControlNotificationActivity;

public class PendingTouchListener implements View.OnTouchListener
{
    private final ControlNotificationActivity activity;

    public PendingTouchListener(ControlNotificationActivity act) {
        this.activity = act;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        ControlNotificationActivity.showApprovalDialog(activity);
        // Returning true consumes each event, so the view's own click and focus handling does not
        // run.
        return true;
    }
}
