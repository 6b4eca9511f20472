/*
 * On the first touch while loginAlertReady is true, it starts TrackDetailsBackgroundTask on a new
 * thread and shows a login-required alert that closes only through its OK button.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ixdera.R;
import com.ixdera.TrackDetailsActivity;

/**
 * Touch handler that acts only on the first touch after loginAlertReady is set.
 */
public class TrackDetailsTouchListener implements View.OnTouchListener {
    public final TrackDetailsActivity activity;

    public TrackDetailsTouchListener(TrackDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.loginAlertReady) {
            // The flag is cleared first, so later touches, including the rest of this gesture,
            // skip the block until the activity sets it again.
            activity.loginAlertReady = false;
            new Thread(new TrackDetailsBackgroundTask(activity)).start();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The alert is not cancelable, so Back or an outside tap leaves it open, and only OK,
            // through TrackDetailsDismissListener, closes it.
            builder.setCancelable(false);
            builder.setTitle(activity.getResources().getString(R.string.alert));
            builder.setMessage(activity.getResources().getString(R.string.need_login_first));
            builder.setPositiveButton(activity.getResources().getString(R.string.ok), new TrackDetailsDismissListener(activity));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // Every touch returns true, so the view consumes all touch events even when no alert is
        // shown.
        return true;
    }
}
