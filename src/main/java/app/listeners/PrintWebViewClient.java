/*
 * WebView client for print jobs that keeps every navigation inside the WebView and passes the
 * finished page to PrintActivity.printDocument.
 */
package app.listeners;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdera.PrintActivity;

public class PrintWebViewClient extends WebViewClient {
    public final PrintActivity activity;

    public PrintWebViewClient(PrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the WebView load the URL itself instead of handing it to another
        // app.
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        PrintActivity.printDocument(activity,webView);
    }
}
