/*
 * Handles a pick in the month dialog on BalanceDetailsActivity. It records the chosen month on the
 * activity, shows its label, starts a FetchBalanceTask for that month and then closes the dialog.
 */
package app.listeners;

import android.app.Dialog;

import app.adapters.MonthAdapter;
import app.models.MonthEntry;
import com.ixdera.BalanceDetailsActivity;

import java.util.ArrayList;

public class BalanceMonthSelector implements MonthAdapter.OnMonthSelectedListener {
    public final BalanceDetailsActivity activity;
    /**
     * The same entries the adapter lists, so the position from onItemSelected indexes into it
     * directly.
     */
    public final ArrayList<MonthEntry> items;
    public final Dialog dialog;

    public BalanceMonthSelector(BalanceDetailsActivity activity, ArrayList<MonthEntry> items, Dialog dialog) {
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(int position) {
        // The view updates and the task start are posted with runOnUiThread, so they run on the UI
        // thread whichever thread delivers the callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // selectedMonth is stored before the task is built, so the task below receives the
                // same id.
                activity.selectedMonth = items.get(position).id;
                // The id field is the month key passed to the task. The label shown is the
                // arabicName field for Arabic and the englishName otherwise.
                if (activity.isArabic) {
                    activity.selectMonthView.setText(items.get(position).arabicName);
                } else {
                    activity.selectMonthView.setText(items.get(position).englishName);
                }
                activity.new FetchBalanceTask(activity.selectedMonth).execute(new String[0]);
                // The dialog is closed only after the task has been started.
                dialog.dismiss();
            }
        });
    }
}
