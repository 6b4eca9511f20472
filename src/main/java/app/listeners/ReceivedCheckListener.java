/*
 * Starts an UpdateNotificationPermissionTask for the RECEIVED setting whenever its box on
 * ControlNotificationActivity changes, passing "1" when checked and "0" when unchecked.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.ixdera.ControlNotificationActivity;

public class ReceivedCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ControlNotificationActivity activity;

    public ReceivedCheckListener(ControlNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While receivedLoaded is false no task starts, so box changes made before then are not
        // sent.
        if (activity.receivedLoaded) {
            if (isChecked) {
                activity.new UpdateNotificationPermissionTask("RECEIVED", "1").execute(new String[0]);
            } else {
                activity.new UpdateNotificationPermissionTask("RECEIVED", "0").execute(new String[0]);
            }
        }
    }
}
