/*
 * Switches BalanceDetailsUpdatedActivity to its unconfirmed tab: it highlights that tab, greys the
 * confirmed one, points apiUrl at the unconfirmed details list and starts a BalanceFetchTask for
 * the selected month.
 */
package app.listeners;

import android.view.View;

import com.ixdera.BalanceDetailsUpdatedActivity;
import com.ixdera.R;

public class BalanceUnconfirmedTabListener implements View.OnClickListener {
    public final BalanceDetailsUpdatedActivity activity;

    public BalanceUnconfirmedTabListener(BalanceDetailsUpdatedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.unconfirmedTab.setBackgroundResource(R.drawable.balance_drawable);
        // Resource id 0 removes the background from the confirmed tab.
        activity.confirmedTab.setBackgroundResource(0);
        activity.confirmedTab.setTextColor(activity.getResources().getColor(R.color.colorGray));
        activity.unconfirmedTab.setTextColor(activity.getResources().getColor(R.color.colorWhite));
        // apiUrl is assigned before the task is created, so the fetch below starts after it names
        // the unconfirmed list.
        activity.apiUrl = "https://api.example/apitrackmarchantv7/payingmerchant_unconfirmed_details_list";
        activity.new BalanceFetchTask(activity.selectedMonth).execute(new String[0]);
    }
}
