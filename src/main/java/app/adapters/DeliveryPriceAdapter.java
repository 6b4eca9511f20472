/*
 * Shows delivery price rows whose content comes from fixed icons, not from StatementStub data. The
 * items list only decides how many rows there are. Each bound row gets arrow and car icons chosen
 * by isArabic, and a DeliveryPriceToggleListener on its province header. Tapping the header
 * expands or collapses priceContainer, and on expanding the listener calls show to refill the
 * container with five subitem rows.
 */
package app.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.models.StatementStub;
import app.util.ApiHelper;

import com.ixdera.R;

import java.util.ArrayList;
import java.util.List;

public class DeliveryPriceAdapter extends RecyclerView.Adapter<DeliveryPriceAdapter.DeliveryPriceViewHolder>
{
    public List<StatementStub> items = new ArrayList<>();
    public LayoutInflater inflater = null;

    public boolean isArabic = false;

    public Context context;

    public DeliveryPriceAdapter(Context context, List<StatementStub> items)
    {
        this.context = context;
        this.items = items;

        // Built from the construction context and reused both for row inflation and for the
        // subitem rows in show.
        this.inflater = LayoutInflater.from(context);
        // The locale is read only once, so a later locale change does not reach this adapter.
        this.isArabic = ApiHelper.isArabicLocale(this.context);
    }

    public static class DeliveryPriceViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout provinceDetails;
        public ImageView expandArrow;
        public LinearLayout priceContainer;
        public ImageView arrowIcon1;
        public ImageView arrowIcon2;
        public ImageView carIcon;

        public DeliveryPriceViewHolder(View itemView)
        {
            super(itemView);

            TextView fromPlaceText = itemView.findViewById(R.id.tv_fromPlace);
            TextView toPlaceText = itemView.findViewById(R.id.tv_toPlace);
            arrowIcon1 = itemView.findViewById(R.id.img_arrow1);
            arrowIcon2 = itemView.findViewById(R.id.img_arrow2);
            carIcon = itemView.findViewById(R.id.img_car);

            expandArrow = itemView.findViewById(R.id.iv_arrow);

            LinearLayout mainLayout = itemView.findViewById(R.id.ll_mainLayout);
            provinceDetails = itemView.findViewById(R.id.ll_provinceDetails);
            priceContainer = itemView.findViewById(R.id.ll_container);
        }
    }


    @Override
    public DeliveryPriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.delivery_price_item, parent, false);

        return new DeliveryPriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeliveryPriceViewHolder holder, int position)
    {
        // Any exception during binding is printed, and the row keeps whatever icons and listener
        // it already had.
        try
        {
            if(isArabic)
            {
                holder.arrowIcon1.setImageResource(R.drawable.arrow_ar);
                holder.arrowIcon2.setImageResource(R.drawable.arrow_ar);
                holder.carIcon.setImageResource(R.drawable.car_ar);
            }
            else
            {
                holder.arrowIcon1.setImageResource(R.drawable.arrow_en);
                holder.arrowIcon2.setImageResource(R.drawable.arrow_en);
                holder.carIcon.setImageResource(R.drawable.car_en);
            }

            // A new listener is attached on every bind, replacing the old one on a reused holder.
            // It keeps the holder so that it toggles only this row's views.
            holder.provinceDetails.setOnClickListener(new DeliveryPriceToggleListener(this, holder));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returning the position gives every row a distinct view type, so a holder is reused only
        // for its own position. An expanded or collapsed state therefore stays with its row.
        return position;
    }


    // put subitems into sub-container

    public void show(LinearLayout container)
    {
        // The container is cleared first, so expanding a row again does not stack a second set of
        // rows under the first.
        container.removeAllViews();

        // Always five rows, whatever the items list holds.
        for (int n=0;n<5;n++)
        {
            View rowView = inflater.inflate(R.layout.delivery_price_subitem, null);

            TextView provinceText = rowView.findViewById(R.id.tv_province);
            TextView priceText = rowView.findViewById(R.id.tv_price);

            if(isArabic)
            {
                // Arabic rows align the province and price text to the right.
                provinceText.setGravity(Gravity.RIGHT);
                priceText.setGravity(Gravity.RIGHT);
            }

            container.addView(rowView);
        }
    }


}
