/*
 * Any touch event on the view opens the activity's approval dialog through showApprovalDialog, and
 * returning true keeps the view from handling it.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.ixdera.ControlNotificationActivity;

public class ReceivedTouchListener implements View.OnTouchListener {
    public final ControlNotificationActivity activity;

    public ReceivedTouchListener(ControlNotificationActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ControlNotificationActivity.showApprovalDialog(activity);
        return true;
    }
}
