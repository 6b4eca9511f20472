/*
 * Shows MonthEntry names in a RecyclerView, using Arabic or English as set by the isArabic flag at
 * construction. Each bind attaches a MonthAdapterClickListener that carries the row position. On a
 * tap, that listener writes selectedPosition, calls notifyDataSetChanged and passes the position
 * to listener. listener stays null unless a caller assigns it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.models.MonthEntry;

import com.ixdera.R;

import java.util.ArrayList;

/**
 * Lists MonthEntry month names, with a tap listener attached to each row.
 */
public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder>
{
    public LayoutInflater inflater = null;
    public ArrayList<MonthEntry> months;
    /**
     * While null, taps still update selectedPosition and refresh the list, but nobody is told.
     */
    public OnMonthSelectedListener listener = null;

    public boolean isArabic;
    /**
     * Starts at 0. Only MonthAdapterClickListener writes it.
     */
    public int selectedPosition;

    public MonthAdapter(Context context, boolean isArabic, ArrayList<MonthEntry> months, int defaultPosition)
    {
        super();

        this.months = months;
        this.isArabic = isArabic;

        // The inflater comes from the construction context and is reused for every row.
        this.inflater = LayoutInflater.from(context);
    }

    public static class MonthViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Hides RecyclerView.ViewHolder.itemView. The constructor sets it to the same view.
         */
        public View itemView = null;

        public TextView monthNameText = null;

        public MonthViewHolder(View itemView)
        {
            super(itemView);

            this.itemView = itemView;
            this.monthNameText = itemView.findViewById(R.id.tv_month_name);
        }
    }


    @Override
    public MonthAdapter.MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.month_item, parent, false);

        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MonthViewHolder holder, final int position)
    {
        // Logs each bind together with the list size.
        System.out.println("ADAPTER POS - " + position + " - " + months.size());

        // arabicName is used when isArabic is set, otherwise englishName.
        if (isArabic) holder.monthNameText.setText(months.get(position).arabicName);
        else            holder.monthNameText.setText(months.get(position).englishName);

        // A new listener is made on every bind and captures the position as of this bind.
        holder.itemView.setOnClickListener(new MonthAdapterClickListener(this, position));
    }


    @Override
    public int getItemCount()
    {
        return months.size();
    }

    /**
     * Receives the tapped row's position after the list has been refreshed.
     */
    public interface OnMonthSelectedListener
    {
        void onItemSelected(int position);
    }

}
