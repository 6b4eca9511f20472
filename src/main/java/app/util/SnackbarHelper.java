package app.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import c.c.a.b.i0.o;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.ixdera.R;

public class SnackbarHelper {

    /**
     * An empty or null actionText hides the action and removes its click handler. Otherwise the
     * listener is called on tap and must not be null.
     */
    public void showSnackbar(View view, String message, String actionText, final ActionListener listener) {
        final Snackbar snackbar = Snackbar.a(view, message, Snackbar.LENGTH_LONG);

        View.OnClickListener actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction();
            }
        };

        TextView actionView = ((SnackbarContentLayout) snackbar.c_4.getChildAt(0)).getActionView();
        if (!TextUtils.isEmpty(actionText)) {
            snackbar.r = true;
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(actionText);
            actionView.setOnClickListener(new o(snackbar, actionClickListener));
        } else {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
            snackbar.r = false;
        }

        // The same action view as above, now coloured red. The message text is coloured yellow.
        TextView actionTv = ((SnackbarContentLayout) snackbar.c_4.getChildAt(0)).getActionView();
        actionTv.setTextColor(Color.RED);
        TextView textView = snackbar.c_4.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.f();
    }

    public interface ActionListener {
        void onAction();
    }
}
