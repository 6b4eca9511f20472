/*
 * Click handler that closes the given dialog. The activity argument is accepted but not kept.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.ixdera.BalanceDetailsActivity;

public class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissListener(BalanceDetailsActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
