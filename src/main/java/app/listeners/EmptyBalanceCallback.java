/*
 * OK handler for a dialog shown from FetchBalanceTask. Pressing OK runs no action.
 */
package app.listeners;

import app.util.DialogHelper;
import com.ixdera.BalanceDetailsActivity;

public class EmptyBalanceCallback implements DialogHelper.OnOkListener {

    public EmptyBalanceCallback(BalanceDetailsActivity.FetchBalanceTask task) {}

    @Override
    public void onOk() {}

}
