/*
 * Handles a pick in the month list. On the UI thread it stores the chosen month's id in the
 * activity, shows that month's name in the month view, starts a balance fetch for that month and
 * closes the picker dialog. The activity's selectedMonth, isArabic and selectMonthView fields are
 * shared with the activity.
 */
package app.listeners;

import android.app.Dialog;

import app.adapters.MonthAdapter;
import app.models.MonthEntry;
import com.ixdera.BalanceDetailsUpdatedActivity;

import java.util.ArrayList;

public class BalanceDetailsItemSelectListener implements MonthAdapter.OnMonthSelectedListener
{
    private final BalanceDetailsUpdatedActivity activity;
    private final ArrayList<MonthEntry> items;
    private final Dialog dialog;

    public BalanceDetailsItemSelectListener(BalanceDetailsUpdatedActivity act, ArrayList<MonthEntry> items, Dialog dialog) {
        this.activity = act;
        this.items = items;
        this.dialog = dialog;
    }

    /**
     * pos must be a valid index into items, or get throws when the posted Runnable runs.
     */
    public void onItemSelected(final int pos) {
        // The work is posted to the UI thread because it writes a view and dismisses a dialog.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.selectedMonth = items.get(pos).id;
                // arabicName is shown in Arabic, englishName otherwise; id is the value stored and
                // fetched.
                if(activity.isArabic){
                    activity.selectMonthView.setText(items.get(pos).arabicName);
                }else {
                    activity.selectMonthView.setText(items.get(pos).englishName);
                }
                // The fetch receives the id stored just above, so the label, the saved month and
                // the request all match.
                activity.new BalanceFetchTask(activity.selectedMonth).execute(new String[0]);

                dialog.dismiss();
            }
        });
    }
}
