package app.listeners;

import com.ixdera.TrackDetailsActivity;

/**
 * Timer thread started with the login alert of the read-only details screen: after the touch
 * gesture that opened the alert is over, it re-arms the alert so a later touch can show it again.
 */
public class TrackDetailsBackgroundTask implements Runnable {
    public final TrackDetailsActivity activity;

    public TrackDetailsBackgroundTask(TrackDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.loginAlertReady = true;
    }
}
