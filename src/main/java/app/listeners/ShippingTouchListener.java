/*
 * Opens the approval dialog on every touch event of the shipping control and consumes each event,
 * so the control itself never reacts to touches.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.ixdera.ControlNotificationActivity;

public class ShippingTouchListener implements View.OnTouchListener
{
    private final ControlNotificationActivity activity;

    public ShippingTouchListener(ControlNotificationActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ControlNotificationActivity.showApprovalDialog(activity);
        return true;
    }
}
