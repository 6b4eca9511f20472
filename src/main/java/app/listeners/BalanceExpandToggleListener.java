/*
 * Shows or hides one expandable section on BalanceDetailsUpdatedActivity on each click, and
 * rotates its arrow icon with one of the activity's two shared animations.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdera.BalanceDetailsUpdatedActivity;

public class BalanceExpandToggleListener implements View.OnClickListener {
    public final BalanceDetailsUpdatedActivity activity;
    public final LinearLayout layout;
    public final ImageView icon;

    public BalanceExpandToggleListener(BalanceDetailsUpdatedActivity activity, LinearLayout layout, ImageView icon) {
        this.activity = activity;
        this.layout = layout;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        // Only GONE and VISIBLE are handled. A layout left INVISIBLE stays as it is, and no
        // animation plays.
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
            // Expanding uses halfRotationAnim and collapsing uses fullRotationAnim.
            icon.startAnimation(activity.halfRotationAnim);
        } else if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
            icon.startAnimation(activity.fullRotationAnim);
        }
    }
}
