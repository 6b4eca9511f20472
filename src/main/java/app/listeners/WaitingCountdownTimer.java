package app.listeners;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.ixdera.R;
import com.ixdera.ShippingWaitingDetailsPage;

import java.util.concurrent.TimeUnit;

/**
 * Countdown for the waiting page that shows minutes and seconds, green while running and red once
 * it ends.
 */
public class WaitingCountdownTimer extends CountDownTimer {
    public final ShippingWaitingDetailsPage.LoadTrackTask page;

    public WaitingCountdownTimer(ShippingWaitingDetailsPage.LoadTrackTask owner, long millis, long interval) {
        super(millis, interval);
        this.page = owner;
    }

    @Override
    public void onFinish() {
        page.owner.timerView.setText("00:00");
        page.owner.timerView.setBackgroundResource(R.drawable.borderbox1);
        // Clearing the owner's reference marks that no timer is running any more.
        page.owner.countDownTimer = null;
        page.owner.timerView.setTextColor(Color.parseColor("#ff0000"));
        page.owner.contentView.setText(page.owner.getResources().getString(R.string.RedText));
        page.owner.contentView.setTextColor(Color.parseColor("#ff0000"));
    }

    @Override
    public void onTick(long remaining) {
        page.owner.timerView.setBackgroundResource(R.drawable.border_box);
        // Minutes wrap at the hour, so only mm:ss shows. For example, 3,725,000 ms (1 h 2 min 5 s)
        // displays as "02:05".
        String text = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(remaining) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)),
                TimeUnit.MILLISECONDS.toSeconds(remaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remaining)));
        page.owner.timerView.setText(text);
        page.owner.timerView.setTextColor(Color.parseColor("#25c972"));
        page.owner.contentView.setText(page.owner.getResources().getString(R.string.greentext));
        page.owner.contentView.setTextColor(Color.parseColor("#25c972"));
    }
}
