/*
 * Records a row's check box state on its ReturnItem, then shows the activity's shared confirm
 * button if any item is selected and hides it otherwise. Selection is stored as the strings "1"
 * and "0".
 */
package app.adapters;

import android.view.View;

import com.ixdera.ReturnConfirmActivity;

public class ReturnCheckListener implements View.OnClickListener
{
    public final ReturnConfirmAdapter.ReturnViewHolder holder;
    public final int position;
    public final ReturnConfirmAdapter adapter;

    public ReturnCheckListener(ReturnConfirmAdapter adapter, ReturnConfirmAdapter.ReturnViewHolder holder, int position)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        if(holder.confirmBox.isChecked())
        {
            // The position was captured when the row was bound, and the box state is read at tap
            // time.
            adapter.items.get(position).selected = "1";
        }
        else
        {
            adapter.items.get(position).selected = "0";
        }
        for(int i=0; i< adapter.items.size(); i++)
        {
            // The loop stops at the first item whose selected contains "1". If no item does, the
            // last pass leaves the button GONE.
            if(adapter.items.get(i).selected.contains("1"))
            {
                ReturnConfirmActivity.confirmButton.setVisibility(View.VISIBLE);
                break;
            }
            else
            {
                ReturnConfirmActivity.confirmButton.setVisibility(View.GONE);
            }
        }

    }
}
