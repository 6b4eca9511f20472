/*
 * Starts an UpdateNotificationPermissionTask for the NOTRECEIVED setting whenever its box on
 * ControlNotificationActivity changes, passing "1" when checked and "0" when unchecked.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.ixdera.ControlNotificationActivity;

public class NotReceivedCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ControlNotificationActivity activity;

    public NotReceivedCheckListener(ControlNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While notReceivedLoaded is false no task starts, so box changes made before then are not
        // sent.
        if (activity.notReceivedLoaded) {
            if (isChecked) {
                activity.new UpdateNotificationPermissionTask("NOTRECEIVED", "1").execute(new String[0]);
            } else {
                activity.new UpdateNotificationPermissionTask("NOTRECEIVED", "0").execute(new String[0]);
            }
        }
    }
}
