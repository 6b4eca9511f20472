/*
 * Checks a staff-note reply before sending it and starts the submit task only when every check
 * passes. The checks run in order. Empty comment text shows a missing-field snackbar. No network
 * shows a snackbar whose Settings action opens system settings. A session MERCHANT_STATUS of "0"
 * shows a one-button warning dialog. Only when none of these apply is a ReplySubmitTask started on
 * the activity.
 */
package app.listeners;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixdera.R;
import com.ixdera.StaffNoteDetailsActivity;

import app.util.DialogHelper;
import app.util.NetworkUtil;
import app.util.SnackbarHelper;

public class StaffNoteSendClickListener implements View.OnClickListener {
    public final StaffNoteDetailsActivity activity;

    public StaffNoteSendClickListener(StaffNoteDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Whitespace counts as text here; only a completely empty field is rejected.
        if (activity.commentEdit.getText().toString().isEmpty()) {
            Snackbar snackbar = Snackbar.make(activity.parentView, activity.getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        } else if (!NetworkUtil.isNetworkAvailable(activity)) {
            new SnackbarHelper().showSnackbar(activity.parentView,
                    activity.getResources().getString(R.string.net_connection),
                    activity.getResources().getString(R.string.settings),
                    new SnackbarHelper.ActionListener() {
                        @Override
                        public void onAction() {
                            activity.startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
                        }
                    });
        } else if (activity.session.getString("MERCHANT_STATUS").equalsIgnoreCase("0")) {
            // The OK handler is empty, so closing the warning leaves the reply unsent and the
            // screen unchanged.
            new DialogHelper().showOneButtonAlert(activity,
                    activity.getResources().getString(R.string.warning),
                    activity.getResources().getString(R.string.merchant_invalid_message),
                    activity.getResources().getString(R.string.ok),
                    new DialogHelper.OnOkListener() {
                        @Override
                        public void onOk() {
                        }
                    });
        } else {
            activity.new ReplySubmitTask().execute(new String[0]);
        }
    }
}
