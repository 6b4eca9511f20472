package app.listeners;

import android.widget.TextView;

import app.models.TransactionRecord;
import com.ixdera.DeliveryPriceActivity;
import com.ixdera.DeliveryPriceActivity.MonthSelectionHandler;

/**
 * Puts the city picked at position into the from or to field, then closes the picker dialog.
 */
public class DeliveryPriceUpdater implements Runnable {
    public final MonthSelectionHandler owner;
    public final int position;

    public DeliveryPriceUpdater(MonthSelectionHandler owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        // This first value is replaced before display in both branches. A type other than FROM or
        // TO only dismisses the dialog.
        String str = ((TransactionRecord) owner.cities.get(position)).first;
        if (owner.type.equalsIgnoreCase("FROM")) {
            DeliveryPriceActivity activity = owner.activity;
            TextView toColor = null;
            // Arabic shows the third field of the record; otherwise the second field is shown.
            if (!activity.isArabic) {
                toColor = activity.fromCityText;
                str = ((TransactionRecord) owner.cities.get(position)).second;
            } else {
                toColor = activity.fromCityText;
                str = ((TransactionRecord) owner.cities.get(position)).third;
            }
            toColor.setText(str);
        } else if (owner.type.equalsIgnoreCase("TO")) {
            DeliveryPriceActivity activity2 = owner.activity;
            TextView toColor = null;
            if (!activity2.isArabic) {
                toColor = activity2.toCityText;
                str = ((TransactionRecord) owner.cities.get(position)).second;
            } else {
                toColor = activity2.toCityText;
                str = ((TransactionRecord) owner.cities.get(position)).third;
            }
            toColor.setText(str);
        }
        owner.dialog.dismiss();
    }
}
