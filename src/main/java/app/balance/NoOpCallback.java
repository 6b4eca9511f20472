/*
 * Receives the OK event of a DialogHelper dialog and does nothing with it.
 */
package app.balance;

import app.util.DialogHelper;

public class NoOpCallback implements DialogHelper.OnOkListener {

    public NoOpCallback(TrackFragment owner) {
    }

    @Override
    public void onOk() {
    }
}
