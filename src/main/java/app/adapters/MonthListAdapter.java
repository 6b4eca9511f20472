package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdera.R;

import app.models.TransactionRecord;

import java.util.ArrayList;

/**
 * Lists months as tappable rows. Each label comes from the record's third or second field,
 * depending on useSecondaryLabel.
 */
public class MonthListAdapter extends RecyclerView.Adapter {
    public ArrayList<TransactionRecord> months;
    public int selectedPosition;
    public LayoutInflater inflater = null;
    public boolean useSecondaryLabel;
    public MonthSelectionListener selectionListener = null;

    /**
     * Marker type with no methods, and clicks cast it to a concrete handler.
     */
    public interface MonthSelectionListener {
    }

    public static class MonthViewHolder extends RecyclerView.ViewHolder {
        public View itemView = null;
        public TextView monthNameText = null;

        public MonthViewHolder(View v) {
            super(v);
            this.itemView = v;
            this.monthNameText = (TextView) v.findViewById(R.id.tv_month_name);
        }
    }

    public MonthListAdapter(Context context, boolean useNameList, ArrayList<TransactionRecord> months, int selected) {
        this.months = months;
        this.useSecondaryLabel = useNameList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MonthViewHolder holderItem = (MonthViewHolder) holder;
        System.out.println("ADAPTER POS - " + position + " - " + months.size());
        if (useSecondaryLabel) {
            holderItem.monthNameText.setText(months.get(position).third);
        } else {
            holderItem.monthNameText.setText(months.get(position).second);
        }
        // A new listener is made on every bind so it carries that row's current position.
        holderItem.itemView.setOnClickListener(new MonthClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MonthViewHolder(this.inflater.inflate(R.layout.month_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return months.size();
    }
}
