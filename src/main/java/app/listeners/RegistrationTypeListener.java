/*
 * Maps the checked registration type button to the userType code on RegistrationActivity: merchant
 * gives "3", public gives "1" and shop gives "2".
 */
package app.listeners;

import android.widget.RadioGroup;

import com.ixdera.R;
import com.ixdera.RegistrationActivity;

public class RegistrationTypeListener implements RadioGroup.OnCheckedChangeListener {
    public final RegistrationActivity activity;

    public RegistrationTypeListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, such as -1 when the group is cleared, leaves userType unchanged.
        switch (checkedId) {
            case R.id.rbMerchant:
                activity.userType = "3";
                break;
            case R.id.rbPublic:
                activity.userType = "1";
                break;
            case R.id.rbShop:
                activity.userType = "2";
                break;
        }
    }
}
