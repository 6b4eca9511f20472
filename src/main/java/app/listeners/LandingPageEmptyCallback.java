/*
 * No-op OK handler for a landing-page dialog; its argument is ignored.
 */
package app.listeners;

import app.util.DialogHelper;
import com.ixdera.LandingPageActivity;

public class LandingPageEmptyCallback implements DialogHelper.OnOkListener
{
    public LandingPageEmptyCallback(LandingPageActivity act) {
    }

    public void onOk() {
    }
}
