/*
 * Switches BalanceDetailsUpdatedActivity to its confirmed tab: it highlights that tab, greys the
 * other, points apiUrl at the confirmed details list and starts a BalanceFetchTask for the
 * selected month.
 */
package app.listeners;

import android.view.View;

import com.ixdera.BalanceDetailsUpdatedActivity;
import com.ixdera.R;

public class BalanceConfirmedTabListener implements View.OnClickListener {
    public final BalanceDetailsUpdatedActivity activity;

    public BalanceConfirmedTabListener(BalanceDetailsUpdatedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmedTab.setBackgroundResource(R.drawable.balance_drawable);
        // Resource id 0 removes the background from the unconfirmed tab.
        activity.unconfirmedTab.setBackgroundResource(0);
        activity.confirmedTab.setTextColor(activity.getResources().getColor(R.color.colorWhite));
        activity.unconfirmedTab.setTextColor(activity.getResources().getColor(R.color.colorGray));
        // apiUrl is assigned before the task is created, so the fetch below starts after it names
        // the confirmed list.
        activity.apiUrl = "https://api.example/apitrackmarchantv7/payingmerchant_confirmed_details_list";
        activity.new BalanceFetchTask(activity.selectedMonth).execute(new String[0]);
    }
}
