package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.ixdera.R;
import com.ixdera.TrackDetailsActivity;

/**
 * Touch handler that acts only on the first touch after shouldReload is set.
 */
public class TrackDetailsTouchListener implements View.OnTouchListener {
    public final TrackDetailsActivity activity;

    public TrackDetailsTouchListener(TrackDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The flag is cleared first, so later touches do nothing until it is set again.
        if (activity.shouldReload) {
            activity.shouldReload = false;
            new Thread(new TrackDetailsBackgroundTask(activity)).start();
            b.b.k.g.a_2 dialog = new b.b.k.g.a_2(activity);
            dialog.a.m = false;
            dialog.a.f = activity.getResources().getString(R.string.alert);
            dialog.a.h = activity.getResources().getString(R.string.need_login_first);
            dialog.a(activity.getResources().getString(R.string.ok), new TrackDetailsDismissListener(activity));
            b.b.k.g dialog2 = dialog.a();
            dialog2.show();
        }
        // Always returns true, consuming every touch, so the view's own touch handling never runs.
        return true;
    }
}
