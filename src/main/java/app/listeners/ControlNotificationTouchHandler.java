package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.ixdera.ControlNotificationActivity;

public class ControlNotificationTouchHandler implements View.OnTouchListener
{
    private final ControlNotificationActivity activity;

    public ControlNotificationTouchHandler(ControlNotificationActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ControlNotificationActivity.showApprovalDialog(activity);
        return true;
    }
}
