/*
 * Each touch event of any kind calls the activity's showApprovalDialog and is consumed, so the
 * view under it never reacts to touch itself.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.ixdera.ControlNotificationActivity;

public class PaybackTouchListener implements View.OnTouchListener {
    public final ControlNotificationActivity activity;

    public PaybackTouchListener(ControlNotificationActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ControlNotificationActivity.showApprovalDialog(activity);
        return true;
    }
}
