/*
 * OK handler for a dialog on LandingPageActivity that takes no action. The activity argument is
 * not kept.
 */
package app.listeners;

import app.util.DialogHelper;
import com.ixdera.LandingPageActivity;

public class MerchantInvalidDialogListener implements DialogHelper.OnOkListener {

    public MerchantInvalidDialogListener(LandingPageActivity activity) {}

    @Override
    public void onOk() {
        // nothing to do here
    }

}
