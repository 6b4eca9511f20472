/*
 * Downloads a track's print layout as HTML into a WebView and passes that WebView to the Android
 * print framework. onCreate fixes the language and starts LoadPrintHtmlTask. It then wires the
 * print and cancel buttons to listener objects bound to this activity. The task posts the track id
 * and credentials, and when success is "1" it loads the returned HTML. printDocument takes the
 * activity and a WebView and prints whatever that WebView holds at that moment on A4 paper.
 */
package com.ixdera;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppUtils;
import app.listeners.PrintClickListener;
import app.listeners.PrintCancelListener;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.Prefs;
import app.util.SnackbarHelper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches printable HTML for track ApiConstants.trackId, shows it in the WebView, and prints it
 * on A4.
 */
public class PrintActivity extends AppCompatActivity {

    public WebView webView;
    public TextView printButton, cancelButton;
    public ActivityLoader loader;
    public Prefs preferences;
    public boolean isArabic = false;
    /**
     * language is "arabic" or "english" and is sent as the lang field. html keeps the last HTML
     * received and is empty until a successful response.
     */
    public String language = "", html = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isArabic = ApiHelper.isArabicLocale(this);

        setContentView(R.layout.activity_print);

        // Sets the default locale and the base context's configuration to Arabic. This runs after
        // setContentView, so the already inflated layout is not re-read with it.
        if (isArabic) {
            Locale locale = new Locale("ar");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        if (isArabic) {

            language = "arabic";

            // The root view's layout direction is set explicitly in both branches rather than left
            // to the locale.
            findViewById(R.id.mainView).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        } else {

            language = "english";

            findViewById(R.id.mainView).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        loader = new ActivityLoader(this);

        preferences = new Prefs(this);

        webView = findViewById(R.id.webview);

        // Built-in zoom controls let the user zoom the fetched page.
        webView.getSettings().setBuiltInZoomControls(true);

        printButton = findViewById(R.id.tv_print);

        printButton.setText(getResources().getString(R.string.print));

        cancelButton = findViewById(R.id.tv_cancel);

        cancelButton.setText(getResources().getString(R.string.cancel));

        // The download starts once per onCreate, before the button listeners are attached.
        new LoadPrintHtmlTask().execute();

        printButton.setOnClickListener(new PrintClickListener(this));

        cancelButton.setOnClickListener(new PrintCancelListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.

        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:

                getOnBackPressedDispatcher().onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class LoadPrintHtmlTask extends AsyncTask<String, Integer, String> {

        public String result = "";

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            loader.show(PrintActivity.this);
        }

        @Override
        public String doInBackground(String... params) {

            // The client adds the ApiHelper.API_BASE interceptor and otherwise keeps OkHttp's
            // defaults, including its timeouts.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(ApiHelper.API_BASE).build();

            String url = "https://www.merchant-portal.example/apitrackmarchantv7/viewpackagetrackmarchant";

            preferences.getString("USERID");

            // AppUtils.newFormBuilder starts the form from the ACCESSTOKEN preference. The
            // device_id, accesstoken, marchantid, track_id and lang fields are then added.
            FormBody.Builder formBuilder = AppUtils.newFormBuilder(preferences, "ACCESSTOKEN");

            formBuilder.add("device_id", preferences.getString("DEVICE_ID"));

            formBuilder.add("accesstoken", preferences.getString("ACCESSTOKEN"));

            formBuilder.add("marchantid", preferences.getString("USERID"));

            formBuilder.add("track_id", ApiConstants.trackId);

            formBuilder.add("lang", language);

            FormBody formBody = formBuilder.build();

            Request request = AppUtils.buildRequest(url, "POST", formBody);

            try {

                // On any exception, result stays "". The JSONObject constructor in onPostExecute
                // then throws, and the generic snackbar is shown.
                result = okHttpClient.newCall(request).execute().body().string();

                return result;

            } catch (Exception e) {

                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {

            super.onPostExecute(result);

            loader.dismiss();

            try {

                JSONObject jsonObject = new JSONObject(result);

                // Any success value other than "1" returns quietly, with no message, and the
                // WebView keeps its current content.
                if (!jsonObject.optString("success").equalsIgnoreCase("1")) {

                    return;
                }

                // ApiHelper.getStringOrEmpty supplies the HTML stored under the track_print_html
                // key.
                html = ApiHelper.getStringOrEmpty(jsonObject, "track_print_html");

                try {

                    // The HTML bytes are Base64-encoded without padding and loaded with the
                    // "base64" encoding. If that throws, the raw HTML is loaded as UTF-8 text
                    // instead.
                    String encodedHtml = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
                    webView.loadData(encodedHtml.trim(), "text/html", "base64");

                } catch (Exception e) {

                    webView.loadData(html.trim(), "text/html", "UTF-8");

                    e.printStackTrace();
                }

            } catch (JSONException e) {

                e.printStackTrace();

                new SnackbarHelper().showSnackbar(findViewById(R.id.mainView), getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    /**
     * Print Document
     *
     * @param activity
     * @param currentWebView
     */

    public static void printDocument(PrintActivity activity, WebView currentWebView) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // The adapter renders what the WebView holds now, so printing before the HTML arrives
        // prints that earlier content.
        PrintDocumentAdapter printAdapter = currentWebView.createPrintDocumentAdapter();
        // The job name is the app name followed by " Document".
        String jobName = activity.getString(R.string.app_name) + " Document";
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        // Only the media size is fixed, to ISO A4; the print dialog supplies the other attributes.
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        printManager.print(jobName, printAdapter, builder.build());
    }
}
