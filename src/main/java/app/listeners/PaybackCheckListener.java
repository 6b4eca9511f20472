/*
 * Reports the payback notification switch: when checked it starts an
 * UpdateNotificationPermissionTask for PAYBACK with "1", and with "0" when unchecked.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.ixdera.ControlNotificationActivity;

public class PaybackCheckListener implements CompoundButton.OnCheckedChangeListener
{
    private final ControlNotificationActivity activity;

    public PaybackCheckListener(ControlNotificationActivity act) {
        this.activity = act;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made while paybackLoaded is false start no task and are not sent.
        if (activity.paybackLoaded) {
            if (isChecked)
                activity.new UpdateNotificationPermissionTask("PAYBACK", "1").execute(new String[0]);
            else
                activity.new UpdateNotificationPermissionTask("PAYBACK", "0").execute(new String[0]);
        }
    }
}
