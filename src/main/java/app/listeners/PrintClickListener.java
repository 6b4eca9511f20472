/*
 * Print button handler for PrintActivity with three outcomes. Offline, it shows a snackbar with a
 * settings shortcut. With content in html, it loads that HTML into a new WebView whose
 * PrintWebViewClient prints it once loading finishes. With empty html, it shows a print_doc
 * snackbar.
 */
package app.listeners;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.util.NetworkUtil;
import app.util.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.ixdera.PrintActivity;
import com.ixdera.R;

public class PrintClickListener implements View.OnClickListener {
    public final PrintActivity activity;

    public PrintClickListener(PrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The network check comes first, so nothing is printed while offline even when html is
        // filled.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            new SnackbarHelper().showSnackbar(
                    activity.findViewById(R.id.mainView),
                    activity.getResources().getString(R.string.net_connection),
                    activity.getResources().getString(R.string.settings),
                    new SnackbarHelper.ActionListener() {
                @Override
                public void onAction() {
                    // Opens the system settings with request code 0, like the other settings
                    // openers.
                    activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
        } else if (!(activity.html.equalsIgnoreCase(""))) {
            // the page is printed by the client once it has finished loading
            WebView webView = new WebView(activity);
            webView.setWebViewClient(new PrintWebViewClient(activity));
            // The WebView is created in code and not added to any layout. The HTML is loaded with
            // a null base URL.
            webView.loadDataWithBaseURL(null, activity.html, "text/HTML", "UTF-8", null);
        } else {
            // Reached when html equals the empty string, ignoring case.
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.mainView), activity.getResources().getString(R.string.print_doc), Snackbar.LENGTH_LONG);
            // snackbar_text is the message TextView inside a Material snackbar, recoloured white
            // below.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
}
