/*
 * Drives one row's countdown for ShippingWaitingAdapter. Every tick writes the remaining time as
 * "mm:ss" in green into the row's timer view, and also stores it and the raw milliseconds in the
 * adapter's shared fields, where DetailsClickListener later reads remainingMillis. When time runs
 * out, it switches the row to a red "00:00" with the RedText caption and clears the holder's timer
 * reference.
 */
package app.adapters;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.ixdera.R;

import java.util.concurrent.TimeUnit;

public class TrackCountDownTimer extends CountDownTimer {
    /**
     * The timer writes into this holder until the adapter cancels it, even after the holder is
     * bound to another item.
     */
    public final ShippingWaitingAdapter adapter;
    public final ShippingWaitingAdapter.ShippingWaitingViewHolder viewHolder;

    public TrackCountDownTimer(ShippingWaitingAdapter adapter,
                               long millisInFuture,
                               long countDownInterval,
                               ShippingWaitingAdapter.ShippingWaitingViewHolder viewHolder) {
        super(millisInFuture, countDownInterval);
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The background, colours and caption are reset on every tick, so a holder last shown as
        // finished turns green again.
        viewHolder.timerText.setBackgroundResource(R.drawable.border_box);

        adapter.remainingMillis = millisUntilFinished;

        // Hours are dropped: 3725000 ms gives 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so
        // "02:05".
        adapter.timerText = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(adapter.remainingMillis)),
                TimeUnit.MILLISECONDS.toSeconds(adapter.remainingMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(adapter.remainingMillis)));

        viewHolder.timerText.setText(adapter.timerText);
        viewHolder.contentText.setTextColor(Color.parseColor("#25c972"));
        viewHolder.contentText.setText(adapter.context.getResources().getString(R.string.greentext));
        viewHolder.timerText.setTextColor(Color.parseColor("#25c972"));
    }

    @Override
    public void onFinish() {
        viewHolder.contentText.setTextColor(Color.parseColor("#ff0000"));
        viewHolder.contentText.setText(adapter.context.getResources().getString(R.string.RedText));
        viewHolder.timerText.setText("00:00");
        // Clearing this lets the adapter's next bind or recycle skip cancelling a timer that has
        // already finished.
        viewHolder.timer = null;
        viewHolder.timerText.setBackgroundResource(R.drawable.borderbox1);
        viewHolder.timerText.setTextColor(Color.parseColor("#ff0000"));
    }
}
