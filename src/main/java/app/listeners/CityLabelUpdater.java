/*
 * Runs on the delivery-price activity's UI thread after a city is tapped. It writes the chosen
 * city's English or Arabic name, following the activity's isArabic flag. The name goes into the
 * from-city text when the handler's type is "FROM" and the to-city text when it is "TO", with case
 * ignored. Then it dismisses the handler's dialog.
 */
package app.listeners;

import android.widget.TextView;

import com.ixdera.DeliveryPriceActivity;
import com.ixdera.DeliveryPriceActivity.CitySelectionHandler;

public class CityLabelUpdater implements Runnable {
    public final CitySelectionHandler owner;
    public final int position;

    public CityLabelUpdater(CitySelectionHandler owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        // The id is only a starting value: both branches overwrite it, and any other type leaves
        // it unused.
        String cityName = owner.cities.get(position).id;
        if (owner.type.equalsIgnoreCase("FROM")) {
            DeliveryPriceActivity activity = owner.activity;
            TextView cityText = null;
            if (!activity.isArabic) {
                cityText = activity.fromCityText;
                cityName = owner.cities.get(position).englishName;
            } else {
                cityText = activity.fromCityText;
                cityName = owner.cities.get(position).arabicName;
            }
            cityText.setText(cityName);
        } else if (owner.type.equalsIgnoreCase("TO")) {
            DeliveryPriceActivity activity = owner.activity;
            TextView cityText = null;
            if (!activity.isArabic) {
                cityText = activity.toCityText;
                cityName = owner.cities.get(position).englishName;
            } else {
                cityText = activity.toCityText;
                cityName = owner.cities.get(position).arabicName;
            }
            cityText.setText(cityName);
        }
        // This runs for every type, so an unknown type still closes the dialog.
        owner.dialog.dismiss();
    }
}
