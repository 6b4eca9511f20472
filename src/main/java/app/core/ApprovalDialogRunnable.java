package app.core;

import com.ixdera.ControlNotificationActivity;

/**
 * Timer thread started with the approval alert: after the touch gesture that opened the alert is
 * over, it re-enables the alert so a later touch can show it again.
 */
public class ApprovalDialogRunnable implements Runnable {
    public final ControlNotificationActivity activity;

    public ApprovalDialogRunnable(ControlNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.approvalDialogEnabled = true;
    }
}
