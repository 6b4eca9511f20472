/*
 * Click listener that ignores taps. The adapter argument is not kept.
 */
package app.adapters;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        // this does nothing
    }

    public NoOpClickListener(ReturnConfirmAdapter adapter)
    {
    }
}
