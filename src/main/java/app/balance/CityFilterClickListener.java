/*
 * Builds and shows a city filter dialog on each click, storing it in the fragment's dialog field
 * so other listeners can reach it. The fragment's activity, RTL flag and city list feed a
 * CityAdapter whose item choices go to a ResultDialogListener, and the close button gets a
 * DismissClickListener; both receive the same fragment.
 */
package app.balance;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CityAdapter;

import com.ixdera.R;

public class CityFilterClickListener implements View.OnClickListener {

    public final TrackFragment listing;

    public CityFilterClickListener(TrackFragment trackFragment) {
        this.listing = trackFragment;
    }

    @Override
    public void onClick(View view) {
        // Every click assigns a new Dialog here, so the field always points at the latest one.
        listing.dialog = new Dialog(listing.getActivity());
        View inflate = listing.getLayoutInflater().inflate(R.layout.dialog_city_filter, null);
        listing.dialog.setContentView(inflate);
        RecyclerView  recyclerView = listing.dialog.findViewById(R.id.rl_cityList);
        ImageView closeBtn = listing.dialog.findViewById(R.id.close_btn);
        recyclerView.setLayoutManager(new LinearLayoutManager(listing.getActivity()));
        CityAdapter cityAdapter = new CityAdapter(listing.getActivity(), listing.isRtl, listing.cityItems, new ResultDialogListener(listing));
        recyclerView.setAdapter(cityAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        try {
            if (!listing.dialog.isShowing()) {
                listing.dialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        closeBtn.setOnClickListener(new DismissClickListener(listing));

        listing.dialog.show();
    }
}
