package app.listeners;

import android.widget.CompoundButton;

import app.util.ApiConstants;
import com.ixdera.TrackDetailsActivity;

public class TrackDetailsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final TrackDetailsActivity activity;

    public TrackDetailsSwitchListener(TrackDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The flags are inverted: checked sends "0" with "ON", and unchecked sends "1" with "OFF",
        // both for the shown track (ApiConstants.packageNumber).
        if (isChecked) {
            activity.new NotificationTask(ApiConstants.packageNumber, "0", "ON").execute(new String[0]);
        } else {
            activity.new NotificationTask(ApiConstants.packageNumber, "1", "OFF").execute(new String[0]);
        }
    }
}
