/*
 * Handles a tap on a staff note row by opening StaffNoteDetailsActivity and finishing the current
 * screen. The fields of the item at the captured position are copied into intent extras, along
 * with the row's current timer text. The adapter-wide values timeDiffMillis and remainingMillis
 * are added as strings, and neither is tied to this item. The position is fixed at construction,
 * so if the adapter's list changes afterwards, the click reads whatever item then sits at that
 * index.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixdera.StaffNoteDetailsActivity;

public class StaffNoteDetailsClickListener implements View.OnClickListener {
  public StaffNoteDetailsClickListener(StaffNoteListAdapter adapter, int position, StaffNoteListAdapter.StaffNoteViewHolder holder) {
    this.adapter = adapter;
    this.position = position;
    this.holder = holder;
  }

  public final int position;

  public final StaffNoteListAdapter adapter;


  public final StaffNoteListAdapter.StaffNoteViewHolder holder;

  @Override
  public void onClick(View v) {

    Intent i = new Intent(adapter.context, StaffNoteDetailsActivity.class);
    i.putExtra("ship_date", adapter.items.get(position).getDateShipped());
    i.putExtra("created", adapter.items.get(position).getDateAdd());
    i.putExtra("waiting_date", adapter.items.get(position).getWaitingDate());
    i.putExtra("trackid", adapter.items.get(position).getTrackid());
    i.putExtra("package_no", adapter.items.get(position).getPackageNumber());
    i.putExtra("customer_name", adapter.items.get(position).getCustomerName());
    i.putExtra("customer_phone_no", adapter.items.get(position).getCustomerPhone());
    i.putExtra("customer_address", adapter.items.get(position).getCustomerAddress());
    i.putExtra("city", adapter.items.get(position).getPackageShippedTo());
    i.putExtra("city_ar", adapter.items.get(position).getPackageShippedToAR());
    i.putExtra("note", adapter.items.get(position).getNotes());
    i.putExtra("time", String.valueOf(adapter.timeDiffMillis));
    i.putExtra("apply", adapter.items.get(position).getDriverReply());
    i.putExtra("pos", String.valueOf(position));
    i.putExtra("m", String.valueOf(adapter.remainingMillis));
    i.putExtra("start", adapter.items.get(position).getServer_time());
    i.putExtra("end", adapter.items.get(position).getServer_time_preinterval());
    i.putExtra("timer", holder.timerText.getText().toString());
    i.putExtra("FROM_WHERE", "2");
    // After starting the details screen the context is cast to Activity and finished, so the
    // adapter's context must be an Activity, otherwise the cast throws ClassCastException.
    adapter.context.startActivity(i);
    ((Activity) adapter.context).finish();
  }
}
