package app.adapters;

import android.view.View;

/**
 * Stores the tapped position as selected, calls notifyDataSetChanged() on the adapter, then notifies
 * the adapter's listener.
 */
public class MonthAdapterClickListener implements View.OnClickListener
{
    public final int position;
    public final MonthAdapter adapter;

    public MonthAdapterClickListener(MonthAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        // Any exception is printed and swallowed.
        try
        {
            // This is set before notifyDataSetChanged() and the listener run, so both see the new value.
            adapter.selectedPosition = position;

            adapter.notifyDataSetChanged();

            if (adapter.listener != null)
            {
                adapter.listener.onItemSelected(position);
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
