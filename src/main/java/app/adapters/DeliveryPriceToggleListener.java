/*
 * Toggles one delivery price row between collapsed and expanded when its header is tapped.
 * Expanding makes priceContainer visible, switches the arrow to up and asks the adapter to rebuild
 * the subitem rows. Collapsing hides the container and switches the arrow back to down. Only GONE
 * and VISIBLE are handled, so a container that is INVISIBLE is left as it is.
 */
package app.adapters;

import android.view.View;
import android.widget.LinearLayout;

import com.ixdera.R;

public class DeliveryPriceToggleListener implements View.OnClickListener
{
    public final DeliveryPriceAdapter.DeliveryPriceViewHolder holder;
    public final DeliveryPriceAdapter adapter;

    public DeliveryPriceToggleListener(DeliveryPriceAdapter adapter, DeliveryPriceAdapter.DeliveryPriceViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // toggle the price list and its arrow icon

            if (holder.priceContainer.getVisibility()==LinearLayout.GONE)
            {
                holder.priceContainer.setVisibility(LinearLayout.VISIBLE);
                holder.expandArrow.setImageResource(R.drawable.arrow_up);

                // Refills the container on each expand through the adapter's shared inflater and
                // isArabic flag.
                adapter.show(holder.priceContainer);
            }
            else if (holder.priceContainer.getVisibility()==LinearLayout.VISIBLE)
            {
                holder.priceContainer.setVisibility(LinearLayout.GONE);
                holder.expandArrow.setImageResource(R.drawable.arrow_down);
            }
        }

        catch (Exception e)
        {
            // Any failure while toggling is printed, and the row stays in whatever state it
            // reached.
            e.printStackTrace();
        }
    }
}
