/*
 * Loads the about-us text from the server and shows it on a screen with a locale-dependent
 * toolbar. onCreate sets the toolbar, title, loader, prefs and views, then starts FetchAboutTask.
 * The task shows the loader, posts a form built from stored prefs on a background thread, and
 * returns the raw body. onPostExecute dismisses the loader and parses the JSON. A success code of
 * "1" fills the text in Arabic or English, "5" logs out, any other code shows the server message,
 * and a parse failure shows a generic error.
 */
package com.ixdera;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.ApiConstants;
import app.util.ActivityLoader;
import app.util.ApiHelper;
import app.util.Prefs;
import app.util.SnackbarHelper;

import app.common.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutusActivity extends AppCompatActivity {

    public Prefs sessionStore;

    public TextView titleView, aboutView;


    public ActivityLoader progressHelper;
    public LinearLayout mainLayout;

    /**
     * Set once in onCreate before the layout is inflated. It picks the up arrow icon, the
     * aboutus_ar or aboutus_eng field and the msg_ar or msg field.
     */
    public boolean isArabic = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArabic = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_aboutus);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isArabic) {
            // The Arabic locale gets the forward-pointing arrow; every other locale gets the back
            // arrow.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        // The bar title is blanked because the screen title is shown in titleView instead.
        getSupportActionBar().setTitle("");

        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.about_us));


        progressHelper = new ActivityLoader(this);

        sessionStore = new Prefs(this);
        mainLayout = findViewById(R.id.mainView);
        aboutView = findViewById(R.id.tv_aboutus);
        // Must come after the assignments above, because the task's callbacks use progressHelper,
        // sessionStore, mainLayout and aboutView.
        new FetchAboutTask().execute();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button goes through the back dispatcher, so it behaves the same as the
                // system back action.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }






    /**
     * Executed with no arguments, so params is never read. The String result is the raw response
     * body.
     */
    public class FetchAboutTask extends AsyncTask<String, Void, String> {
       /**
        * Starts empty and only becomes the body after a successful read, which is what the catch
        * path falls back to.
        */
       public String response = "";
        @Override

        public String doInBackground(String... params) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS, builder);

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("device_id", sessionStore.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", sessionStore.getString("ACCESSTOKEN"));



            // The form carries device_id and accesstoken, and the call is given the USERID pref
            // key and the field name marchantid.
            Request request = AppUtils.buildRequest("https://www.store.example/apitrackmarchantv7/get_merchant_aboutus", "POST", AppUtils.buildFormWithPref(sessionStore,"USERID",formBuilder,"marchantid"));

            // On any exception this returns the field, which is still "" unless a body was already
            // stored, so parsing in onPostExecute throws and the failure message appears.
            try {
                Response response = client.newCall(request).execute();
                String body = response.body().string();
                this.response = body;
                return body;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the loader closes on every outcome, including a JSON
            // failure.
            progressHelper.dismiss();
            try {
                JSONObject responseJSON = new JSONObject(result);

                if (ApiHelper.getStringOrEmpty(responseJSON, "success").equalsIgnoreCase("1")) {

                    if(isArabic)
                    {
                        aboutView.setText(responseJSON.optString("aboutus_ar"));
                    }
                    else
                    {
                        aboutView.setText(responseJSON.optString("aboutus_eng"));
                    }

                }
                else if (ApiHelper.getStringOrEmpty(responseJSON, "success").equalsIgnoreCase("5")) {
                    new ApiHelper().logout(AboutusActivity.this);
                } else {
                    // The message text is forced to white before the snackbar is shown.
                    Snackbar snackbar = isArabic ? Snackbar.make(mainLayout, responseJSON.optString("msg_ar"), Snackbar.LENGTH_LONG) : Snackbar.make(mainLayout, responseJSON.optString("msg"), Snackbar.LENGTH_LONG);
                    View view = snackbar.getView();
                    TextView tv = view.findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(mainLayout, getResources().getString(R.string.something_wrong), null, null);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressHelper.show(AboutusActivity.this);
        }
    }
}
