/*
 * No-op OK handler for a dialog; the activity argument is ignored and onOk does nothing.
 */
package app.listeners;

import app.util.DialogHelper;
import com.ixdera.ControlNotificationActivity;

public class ControlNotificationEmptyCallback implements DialogHelper.OnOkListener
{
    public ControlNotificationEmptyCallback(ControlNotificationActivity act) {
    }

    public void onOk() {
    }
}
