/*
 * Binds a list of CityEntry records to rows inflated from the month_item layout, choosing each
 * row's text by the useSecondaryLabel flag set in the constructor. Each bind attaches a
 * CityPickerClickListener that holds the row's position. On a tap, that listener records
 * selectedPosition, redraws the list and, when selectionListener is set, passes the choice on.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdera.R;

import app.models.CityEntry;

import java.util.ArrayList;

/**
 * Lists cities as tappable rows. Each label comes from the record's third or second field,
 * depending on useSecondaryLabel.
 */
public class CityPickerAdapter extends RecyclerView.Adapter {
    public ArrayList<CityEntry> cities;
    /**
     * Set by CityPickerClickListener to the position of the tapped row.
     */
    public int selectedPosition;
    public LayoutInflater inflater = null;
    public boolean useSecondaryLabel;
    /**
     * Stays null unless set from outside. CityPickerClickListener casts a non-null value to
     * DeliveryPriceActivity.CitySelectionHandler.
     */
    public CitySelectionListener selectionListener = null;

    public interface CitySelectionListener {
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {
        public View itemView = null;
        public TextView cityNameText = null;

        public CityViewHolder(View v) {
            super(v);
            this.itemView = v;
            // The city name goes into the month row's text view.
            this.cityNameText = v.findViewById(R.id.tv_month_name);
        }
    }

    public CityPickerAdapter(Context context, boolean useSecondaryLabel, ArrayList<CityEntry> cities, int selected) {
        this.cities = cities;
        this.useSecondaryLabel = useSecondaryLabel;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityViewHolder holderItem = (CityViewHolder) holder;
        System.out.println("ADAPTER POS - " + position + " - " + cities.size());
        if (useSecondaryLabel) {
            // When the flag is true the row shows arabicName, otherwise englishName.
            holderItem.cityNameText.setText(cities.get(position).arabicName);
        } else {
            holderItem.cityNameText.setText(cities.get(position).englishName);
        }
        // A fresh listener is attached on each bind, so a recycled row reports its current
        // position rather than an earlier one.
        holderItem.itemView.setOnClickListener(new CityPickerClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(this.inflater.inflate(R.layout.month_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }
}
