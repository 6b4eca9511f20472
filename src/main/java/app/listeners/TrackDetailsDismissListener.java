/*
 * Dialog button handler that closes the dialog it belongs to. The activity argument is not kept.
 */
package app.listeners;

import android.content.DialogInterface;

import com.ixdera.TrackDetailsActivity;

public class TrackDetailsDismissListener implements DialogInterface.OnClickListener {

    public TrackDetailsDismissListener(TrackDetailsActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
