/*
 * Drives a minutes-and-seconds countdown on a shipping waiting details page, reached through the
 * LoadTrackTask's owner. Each tick writes the time as MM:SS and the greentext string, both in
 * green. On finish the timer reads 00:00 in red, the RedText string is shown in red and the page's
 * countDownTimer reference is cleared.
 */
package app.listeners;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.ixdera.R;
import com.ixdera.ShippingWaitingDetailsPage;

import java.util.concurrent.TimeUnit;

public class WaitingCountdownTimer extends CountDownTimer {
    public final ShippingWaitingDetailsPage.LoadTrackTask task;

    public WaitingCountdownTimer(ShippingWaitingDetailsPage.LoadTrackTask task, long millis, long interval) {
        super(millis, interval);
        this.task = task;
    }

    @Override
    public void onFinish() {
        task.owner.timerView.setText("00:00");
        task.owner.timerView.setBackgroundResource(R.drawable.borderbox1);
        task.owner.countDownTimer = null;
        task.owner.timerView.setTextColor(Color.parseColor("#ff0000"));
        task.owner.contentView.setText(task.owner.getResources().getString(R.string.RedText));
        task.owner.contentView.setTextColor(Color.parseColor("#ff0000"));
    }

    @Override
    public void onTick(long remaining) {
        task.owner.timerView.setBackgroundResource(R.drawable.border_box);
        // Minutes are taken within the hour and seconds within the minute. For example, 3,725,000
        // ms gives 62 - 60 = 02 and 3725 - 3720 = 05, shown as 02:05; whole hours are dropped from
        // the display.
        String text = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(remaining) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)),
                TimeUnit.MILLISECONDS.toSeconds(remaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remaining)));
        task.owner.timerView.setText(text);
        task.owner.timerView.setTextColor(Color.parseColor("#25c972"));
        task.owner.contentView.setText(task.owner.getResources().getString(R.string.greentext));
        task.owner.contentView.setTextColor(Color.parseColor("#25c972"));
    }
}
