/*
 * Handles a tap on one row of ShippingWaitingAdapter's list by copying that row's item fields into
 * an Intent and opening ShippingWaitingDetailsPage. It reads the adapter's items list and context,
 * two adapter-wide timer fields, and the text shown in the tapped holder's timer view at tap time.
 * Before leaving, it marks the item's unread count as "0", then starts the new activity and
 * finishes the current one.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixdera.ShippingWaitingDetailsPage;

public class DetailsClickListener implements View.OnClickListener {
    /**
     * The position is fixed when the row is bound; the adapter makes a new listener on every bind.
     */
    public final ShippingWaitingAdapter adapter;
    public final int position;
    public final ShippingWaitingAdapter.ShippingWaitingViewHolder holder;

    public DetailsClickListener(ShippingWaitingAdapter adapter,
                                int position,
                                ShippingWaitingAdapter.ShippingWaitingViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Each extra below reads the item at the bound position from the adapter's live list, so
        // it reflects the list as it is at tap time.
        Intent i = new Intent(adapter.context, ShippingWaitingDetailsPage.class);
        i.putExtra("ship_date", adapter.items.get(position).getDateShipped());
        i.putExtra("created", adapter.items.get(position).getDateAdd());
        i.putExtra("waiting_date", adapter.items.get(position).getWaitingDate());
        i.putExtra("package_no", adapter.items.get(position).getPackageNumber());
        i.putExtra("customer_name", adapter.items.get(position).getCustomerName());
        i.putExtra("customer_phone_no", adapter.items.get(position).getCustomerPhone());
        i.putExtra("customer_address", adapter.items.get(position).getCustomerAddress());
        i.putExtra("city", adapter.items.get(position).getPackageShippedTo());
        i.putExtra("city_ar", adapter.items.get(position).getPackageShippedToAR());
        i.putExtra("note", adapter.items.get(position).getNotes());
        // These are adapter-wide values, not tied to this position: timeDiffMillis holds the last
        // row bound, and remainingMillis holds the last tick of any row's timer.
        i.putExtra("time", String.valueOf(adapter.timeDiffMillis));
        i.putExtra("apply", adapter.items.get(position).getDriverReply());
        i.putExtra("pos", String.valueOf(position));
        i.putExtra("m", String.valueOf(adapter.remainingMillis));
        i.putExtra("start", adapter.items.get(position).getServer_time());
        i.putExtra("end", adapter.items.get(position).getServer_time_preinterval());
        // Captures the countdown text exactly as displayed when tapped, for example "02:05".
        i.putExtra("timer", holder.timerText.getText().toString());

        // Changes the shared list item itself, so a later bind of this row shows the open-message
        // icon.
        adapter.items.get(position).setUnread_count("0");
        i.putExtra("FROM_WHERE", "2");
        // The cast on the next line requires the adapter's context to be an Activity; finishing it
        // ends the list screen once the details page is launched.
        adapter.context.startActivity(i);
        ((Activity) adapter.context).finish();
    }
}
