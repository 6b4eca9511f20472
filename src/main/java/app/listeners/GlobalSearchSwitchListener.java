/*
 * Reacts to a switch on GlobalSearchActivity only by printing its new state to standard output.
 * The activity argument is ignored and no app state changes.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.ixdera.GlobalSearchActivity;

public class GlobalSearchSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public GlobalSearchSwitchListener(GlobalSearchActivity activity) {}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        System.out.println("VAL:" + isChecked);
        if (isChecked) {
            System.out.println("ON");
        } else {
            System.out.println("OFF");
        }
    }
}
