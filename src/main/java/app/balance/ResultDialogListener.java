package app.balance;

import app.contracts.CitySelectionListener;

/**
 * Handles a city pick by storing it and starting a fresh search.
 */
public class ResultDialogListener implements CitySelectionListener {
    public final TrackFragment owner;

    public ResultDialogListener(TrackFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String id, String name) {
        owner.dialog.dismiss();
        owner.tv_CityName.setText(name);
        // selectedCityId is set before the search starts so the new TrackListTask runs after the selection is
        // stored.
        owner.selectedCityId = id;
        owner.new TrackListTask("0", "SEARCH", owner.currentFilter).execute();
    }
}
