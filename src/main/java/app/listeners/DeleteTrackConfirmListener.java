/*
 * Handles the delete confirmation on the pending-details screen by checking connectivity first and
 * starting the delete task only when a network is available, so nothing is deleted while offline.
 */
package app.listeners;

import android.content.Intent;
import android.provider.Settings;

import app.util.DialogHelper;
import app.util.NetworkUtil;
import app.util.SnackbarHelper;
import com.ixdera.PendingDetailsActivity;
import com.ixdera.R;

/**
 * Confirm-dialog handler that starts DeleteTrackTask on the positive button; the negative button
 * does nothing.
 */
public class DeleteTrackConfirmListener implements DialogHelper.OnConfirmListener {
    /**
     * Gives the snackbar its root view and texts, and is the outer instance that creates
     * DeleteTrackTask.
     */
    public final PendingDetailsActivity activity;

    @Override
    public void onPositive() {
        // Offline, a snackbar offers to open system settings instead of starting the load.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            new SnackbarHelper().showSnackbar(
                    activity.mainView,
                    activity.getResources().getString(R.string.net_connection),
                    activity.getResources().getString(R.string.settings),
                    new SnackbarHelper.ActionListener() {
                @Override
                public void onAction() {
                    // Settings open with request code 0, and the delete is not retried here
                    // afterwards.
                    activity.startActivityForResult(
                            new Intent(Settings.ACTION_SETTINGS), 0
                    );
                }
            });
        } else {
            // The task is an inner class, so it is built through the activity and runs with no
            // arguments.
            activity.new DeleteTrackTask().execute(new String[0]);
        }
    }

    @Override
    public void onNegative() {}

    public DeleteTrackConfirmListener(PendingDetailsActivity activity) {
        this.activity = activity;
    }
}
