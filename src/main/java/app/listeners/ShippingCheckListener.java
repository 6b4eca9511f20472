/*
 * Starts an UpdateNotificationPermissionTask for the SHIPPING setting whenever its box on
 * ControlNotificationActivity changes, passing "1" when checked and "0" when unchecked.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.ixdera.ControlNotificationActivity;

public class ShippingCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ControlNotificationActivity activity;

    public ShippingCheckListener(ControlNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While shippingLoaded is false no task starts, so box changes made before then are not
        // sent.
        if (activity.shippingLoaded) {
            if (isChecked) {
                activity.new UpdateNotificationPermissionTask("SHIPPING", "1").execute(new String[0]);
            } else {
                activity.new UpdateNotificationPermissionTask("SHIPPING", "0").execute(new String[0]);
            }
        }
    }
}
