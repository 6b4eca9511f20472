package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contracts.CitySelectionListener;
import app.models.CityEntry;

import com.ixdera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists CityEntry rows by name and marks at most one as selected. The selected row is
 * tracked only by selectedPosition, and each tap is reported to selectionListener.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder>
{
    public List<CityEntry> cities;
    public boolean isArabic;
    /**
     * -1 means no row is selected. It never equals a real adapter position.
     */
    public int selectedPosition = -1;

    /**
     * A reference to the {@link CitySelectionListener } object that will be notified
     * when a user selects an item from the list.
     */
    public CitySelectionListener selectionListener;

    /**
     * CityAdapter Constructor
     *
     * @param context The context.
     * @param cities the cities to list.
     */
    public CityAdapter(Context context, boolean isArabic, ArrayList<CityEntry> cities, CitySelectionListener selectionListener)
    {
        super();

        this.cities = cities;
        this.isArabic = isArabic;
        this.selectionListener = selectionListener;

    }

    public class CityViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameText;
        public ImageView selectedIcon;

        public CityViewHolder(View itemView)
        {
            super(itemView);

            this.nameText = itemView.findViewById(R.id.tv_cityName);
            this.selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }


    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.city_row, parent, false);

        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CityViewHolder vh, final int position)
    {
        // isArabic chooses the Arabic name over the English one. The same choice is repeated in onClick, so
        // the name shown matches the name reported.
        if (isArabic)
            vh.nameText.setText(cities.get(position).arabicName);
        else
            vh.nameText.setText(cities.get(position).englishName);

        // Every non-selected row must hide the icon explicitly, because a recycled holder may
        // still show it from an earlier bind.
        if (selectedPosition == -1 || selectedPosition != position)
        {
            vh.selectedIcon.setVisibility(View.GONE);
        }
        else
        {
            vh.selectedIcon.setVisibility(View.VISIBLE);
            vh.selectedIcon.setBackgroundResource(R.drawable.ic_select_color_blue);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tapped row shows its icon at once, without waiting for a rebind.
                vh.selectedIcon.setVisibility(View.VISIBLE);
                vh.selectedIcon.setBackgroundResource(R.drawable.ic_select_color_blue);

                // Runs only when the selection moves. notifyItemChanged receives the old position, which is -1 on
                // the first tap, before selectedPosition is overwritten.
                if (selectedPosition != position)
                {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                }

                // position is the value captured at bind time.
                if (isArabic)
                    selectionListener.onResult(cities.get(position).id, cities.get(position).arabicName);
                else
                    selectionListener.onResult(cities.get(position).id, cities.get(position).englishName);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return cities.size();
    }
}
