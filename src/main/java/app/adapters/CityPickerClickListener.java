package app.adapters;

import android.view.View;

import app.listeners.CityLabelUpdater;

import com.ixdera.DeliveryPriceActivity;

/**
 * Selects a city row, redraws the list and notifies the delivery-price screen on its UI thread.
 */
public class CityPickerClickListener implements View.OnClickListener {
    public final CityPickerAdapter adapter;
    public final int position;

    public CityPickerClickListener(CityPickerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            // Uses the position captured when the row was bound.
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
            if (adapter.selectionListener != null) {
                // The listener must be a DeliveryPriceActivity.CitySelectionHandler. Any other
                // type throws, and the exception is only logged.
                DeliveryPriceActivity.CitySelectionHandler listener = (DeliveryPriceActivity.CitySelectionHandler) adapter.selectionListener;
                listener.activity.runOnUiThread(new CityLabelUpdater(listener, position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
