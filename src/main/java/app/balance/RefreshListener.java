/*
 * Handles pull-to-refresh on PaymentFragment. If the stored USERAPPROVAL equals "0", ignoring
 * case, it starts the owner's BalanceTask. Any other value shows a one-button warning with the
 * approval message. Either way the refresh spinner is stopped right away.
 */
package app.balance;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.DialogHelper;

import com.ixdera.R;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

  public final PaymentFragment owner;

  public RefreshListener(PaymentFragment owner) {

    this.owner = owner;
  }

  @Override public void onRefresh() {

    if (owner.prefs.getString("USERAPPROVAL").equalsIgnoreCase("0")) {
      /*< Approved user >*/
      owner.new BalanceTask().execute();
      // execute returns immediately, so the spinner stops before the balance task finishes rather
      // than when it does.
      if (owner.swipeRefresh.isRefreshing()) {
        owner.swipeRefresh.setRefreshing(false);
      }
    } else {
      /*< UnApproved User >*/
      new DialogHelper().showOneButtonAlert(owner.getActivity(), owner.getResources().getString(R.string.warning), owner.getResources().getString(R.string.approve_message), owner.getResources().getString(R.string.ok), new DialogHelper.OnOkListener() {
        @Override public void onOk() {

        }
      });
      if (owner.swipeRefresh.isRefreshing()) {
        owner.swipeRefresh.setRefreshing(false);
      }
    }
  }

}
