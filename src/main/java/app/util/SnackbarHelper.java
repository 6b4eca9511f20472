/*
 * Shows a long-duration snackbar on the given view with one action; tapping the action calls the
 * listener, which must be non-null by then. Before show, it colors the action text red and the
 * message yellow by finding the snackbar's own text views by id.
 */
package app.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.ixdera.R;

public class SnackbarHelper {

    public void showSnackbar(View view, String message, String actionText, final ActionListener listener) {
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);

        View.OnClickListener actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction();
            }
        };

        snackbar.setAction(actionText, actionClickListener);

        TextView actionTv = snackbar.getView().findViewById(R.id.snackbar_action);
        actionTv.setTextColor(Color.RED);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    public interface ActionListener {
        void onAction();
    }
}
