/*
 * Counts down a staff-note reply window on the details screen, reached through the owning
 * LoadNotesTask. Each tick shows the remaining time as HH:MM:SS in green, both in timerText and
 * inside a reply sentence in contentText. On finish both turn red, the timer reads 00:00:00,
 * contentText is emptied and the activity's countDownTimer reference is cleared.
 */
package app.listeners;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.ixdera.R;
import com.ixdera.StaffNoteDetailsActivity;

import app.util.ApiHelper;

import java.util.concurrent.TimeUnit;

public class StaffNoteCountdownTimer extends CountDownTimer {

    public final StaffNoteDetailsActivity.LoadNotesTask owner;

    public StaffNoteCountdownTimer(StaffNoteDetailsActivity.LoadNotesTask owner, long millis, long interval) {
        super(millis, interval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        owner.activity.contentText.setTextColor(Color.parseColor("#ff0000"));
        owner.activity.contentText.setText("");
        owner.activity.timerText.setText("00:00:00");
        // Drops the activity's reference to this finished timer.
        owner.activity.countDownTimer = null;
        owner.activity.timerText.setBackgroundResource(R.drawable.borderbox1);
        owner.activity.timerText.setTextColor(Color.parseColor("#ff0000"));
    }

    @Override
    public void onTick(long remaining) {
        owner.activity.timerText.setBackgroundResource(R.drawable.border_box);
        // Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, shown
        // as 01:02:05. Hours are not wrapped, so 100 hours prints as 100.
        String text = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(remaining),
                TimeUnit.MILLISECONDS.toMinutes(remaining) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(remaining) % TimeUnit.MINUTES.toSeconds(1));
        // Both branches join reply1, the time and reply2 with spaces; the isArabic branch passes
        // the time through toEnglishDigits first.
        if (owner.activity.isArabic) {
            owner.activity.timerText.setText(ApiHelper.toEnglishDigits(text));
            StringBuilder sb = new StringBuilder();
            sb.append(owner.activity.getResources().getString(R.string.staff_note_reply1));
            sb.append(" ");
            sb.append(ApiHelper.toEnglishDigits(text));
            owner.activity.contentText.setText(sb.append(" ").append(owner.activity.getResources().getString(R.string.staff_note_reply2)).toString());
        } else {
            owner.activity.timerText.setText(text);
            StringBuilder sb = new StringBuilder();
            sb.append(owner.activity.getResources().getString(R.string.staff_note_reply1));
            sb.append(" ");
            sb.append(text);
            owner.activity.contentText.setText(sb.append(" ").append(owner.activity.getResources().getString(R.string.staff_note_reply2)).toString());
        }
        // Overwrites the timer text set in either branch, so the timer always shows the
        // toEnglishDigits form.
        owner.activity.timerText.setText(ApiHelper.toEnglishDigits(text));
        owner.activity.contentText.setTextColor(Color.parseColor("#25c972"));
        owner.activity.timerText.setTextColor(Color.parseColor("#25c972"));
    }
}
