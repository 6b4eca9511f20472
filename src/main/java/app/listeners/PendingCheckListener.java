/*
 * Starts an UpdateNotificationPermissionTask for PENDING with "1" when the switch becomes checked
 * and "0" when it becomes unchecked.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.ixdera.ControlNotificationActivity;

public class PendingCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ControlNotificationActivity activity;

    public PendingCheckListener(ControlNotificationActivity act) {
        this.activity = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While pendingLoaded is false, changes start no task, so setting the switch from code
        // before then sends nothing.
        if (activity.pendingLoaded) {
            if (isChecked) {
                activity.new UpdateNotificationPermissionTask("PENDING", "1").execute(new String[0]);
            } else {
                activity.new UpdateNotificationPermissionTask("PENDING", "0").execute(new String[0]);
            }
        }
    }
}
