/*
 * Counts down a staff note's deadline for one list row. Each tick writes the remaining time as
 * zero-padded hours:minutes:seconds into the row's timer text and places it between two string
 * resources in the row's content text, both in green. On finish the row shows 00:00:00 in red, the
 * content text is emptied, and the holder's timer reference is cleared. Each tick also copies the
 * remaining milliseconds into the adapter's single remainingMillis field, so with several running
 * timers it holds whichever ticked last.
 */
package app.adapters;

import android.graphics.Color;
import android.os.CountDownTimer;

import app.util.ApiHelper;

import com.ixdera.R;

import java.util.concurrent.TimeUnit;

public class OrderCountdownTimer extends CountDownTimer {
  public OrderCountdownTimer(StaffNoteListAdapter adapter, long startTime, long interval, final StaffNoteListAdapter.StaffNoteViewHolder holder) {
    super(startTime, interval);
    this.adapter = adapter;
    this.holder = holder;
  }

  public final StaffNoteListAdapter.StaffNoteViewHolder holder;
  public final StaffNoteListAdapter adapter;

  @Override
  public void onTick(long millisUntilFinished) {

    holder.timerText.setBackgroundResource(R.drawable.border_box);

    adapter.remainingMillis = millisUntilFinished;
    // Minutes and seconds are taken modulo 60 but hours are not wrapped: 3,725,000 ms gives 1
    // hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05".
    String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));


    if (adapter.isArabic) {

      holder.timerText.setText(ApiHelper.toEnglishDigits(hms));
      holder.contentText.setText(adapter.context.getResources().getString(R.string.staff_note_reply1) + " " + ApiHelper.toEnglishDigits(hms) + " " + adapter.context.getResources().getString(R.string.staff_note_reply2));
    } else {
      holder.timerText.setText(hms);
      holder.contentText.setText(adapter.context.getResources().getString(R.string.staff_note_reply1) + " " + hms + " " + adapter.context.getResources().getString(R.string.staff_note_reply2));
    }

    // Whichever branch ran above, the timer text ends up holding the value passed through
    // ApiHelper.toEnglishDigits.
    holder.timerText.setText(ApiHelper.toEnglishDigits(hms));
    holder.contentText.setTextColor(Color.parseColor("#25c972"));
    holder.timerText.setTextColor(Color.parseColor("#25c972"));


  }
  @Override
  public void onFinish() {

    holder.contentText.setTextColor(Color.parseColor("#ff0000"));
    holder.contentText.setText("");
    holder.timerText.setText("00:00:00");
    // Drops the holder's reference to this finished timer.
    holder.timer = null;
    holder.timerText.setBackgroundResource(R.drawable.borderbox1);
    holder.timerText.setTextColor(Color.parseColor("#ff0000"));

  }



}
