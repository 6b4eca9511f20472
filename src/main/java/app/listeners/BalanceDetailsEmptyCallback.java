/*
 * No-op OK handler for a dialog: the constructor ignores its task argument and onOk does nothing.
 */
package app.listeners;

import app.util.DialogHelper;
import com.ixdera.BalanceDetailsUpdatedActivity;

public class BalanceDetailsEmptyCallback implements DialogHelper.OnOkListener
{
    public BalanceDetailsEmptyCallback(BalanceDetailsUpdatedActivity.BalanceFetchTask taskInstance) {
    }

    public void onOk() {
    }
}
