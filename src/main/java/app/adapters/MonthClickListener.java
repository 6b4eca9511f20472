package app.adapters;

import android.app.Activity;
import android.view.View;

import app.listeners.DeliveryPriceUpdater;

import com.ixdera.DeliveryPriceActivity;

/**
 * Selects a month row, redraws the list and notifies the delivery-price screen on its UI thread.
 */
public class MonthClickListener implements View.OnClickListener {
    public final MonthListAdapter adapter;
    public final int position;

    public MonthClickListener(MonthListAdapter adapter, int position) {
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
                final int pos = position;
                // The listener must be a DeliveryPriceActivity.MonthSelectionHandler. Any other
                // type throws, and the exception is only logged.
                DeliveryPriceActivity.MonthSelectionHandler listener = (DeliveryPriceActivity.MonthSelectionHandler) adapter.selectionListener;
                Activity activity = listener.activity;
                activity.runOnUiThread(new DeliveryPriceUpdater(listener, pos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
