/*
 * Confirms the selected returns. When the stored merchant status is "0", it shows a warning dialog
 * and sends nothing. Otherwise it collects the package number of every item whose selected field
 * is "1" and starts a ConfirmTask with them.
 */
package app.listeners;

import android.view.View;

import app.util.DialogHelper;
import com.ixdera.R;
import com.ixdera.ReturnConfirmActivity;

import org.json.JSONArray;

public class ReturnConfirmMerchantClickListener implements View.OnClickListener
{
    private final ReturnConfirmActivity activity;

    public ReturnConfirmMerchantClickListener(ReturnConfirmActivity act) {
        this.activity = act;
    }

    public void onClick(View v) {
        JSONArray packageNumbers = new JSONArray();

        // A missing MERCHANT_STATUS reads as the empty string, which does not equal "0", so it
        // takes the confirm path.
        if (activity.preferences.prefs.getString("MERCHANT_STATUS",
                "").equalsIgnoreCase("0")) {
            DialogHelper helper = new DialogHelper();
            helper.showOneButtonAlert(activity,
                    activity.getResources().getString(R.string.warning),
                    activity.getResources().getString(R.string.merchant_invalid_message),
                    activity.getResources().getString(R.string.ok),
                    new DialogHelper.OnOkListener() {
                        public void onOk() {
                        }
                    });
        } else {
            // If no items are selected, the array stays empty and the task still runs.
            for (int i = 0; i < activity.items.size(); i++) {
                if (activity.items.get(i).selected.equalsIgnoreCase("1")) {
                    packageNumbers.put(activity.items.get(i).packageNumber);
                }
            }
            activity.new ConfirmTask(packageNumbers).execute(new String[0]);
        }
    }
}
