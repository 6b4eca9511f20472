/*
 * Collects a name, an 11-character phone number, an optional email and a message, and posts them
 * as a form to the merchant call endpoint. onCreate binds the fields and the submit button.
 * onClick validates them in a fixed order and, once all pass and the network is up, starts
 * SubmitCallTask. The task shows the loader and sends the form with the stored device id, access
 * token and user id on a worker thread, then parses the JSON reply on the UI thread. A success
 * code of 1 toasts the localized message and closes the screen, 5 logs the user out, and any other
 * value shows the server message in a snackbar.
 */
package com.ixdera;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.Formats;

import app.common.AppUtils;

import app.listeners.CallusSettingsOpener;
import app.listeners.CallusSettingsListener;

import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.NetworkUtil;
import app.util.Prefs;
import app.util.SnackbarHelper;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, but only the submit button is registered with it, so
 * onClick handles a single view id.
 */
public class CallusActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView titleView;
    public LinearLayout mainView;
    public ActivityLoader progressDialog;
    public Prefs sessionManager;
    public EditText nameField, phoneField, emailField, messageField;
    public Button submitButton;
    
    /**
     * Set once in onCreate. It is read there to pick the Up arrow, and again after the reply to
     * choose between msg and msg_ar.
     */
    public boolean isArabic = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The locale must be read before the toolbar is set up, because it decides which Up
        // indicator is drawn below.
        isArabic = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_callus);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An Arabic locale gets a forward-pointing arrow as the Up icon; any other locale gets a
        // back-pointing one.
        if (isArabic)
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        // The action bar title is blanked because the screen title is shown in titleView instead.
        getSupportActionBar().setTitle("");

        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.call_us));

        // The loader, preferences and mainView must exist before any click, since the task and
        // every snackbar use them.
        progressDialog = new ActivityLoader(this);
        sessionManager = new Prefs(this);
        mainView = findViewById(R.id.mainView);

        nameField = findViewById(R.id.et_name);
        phoneField = findViewById(R.id.et_phonenumber);
        emailField = findViewById(R.id.et_email);
        messageField = findViewById(R.id.et_message);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks stop at the first failure, each with its own snackbar: name, phone present, phone
        // length, email format if any email was typed, message, then network. Every failure except
        // the name also moves focus to the field at fault.
        switch (v.getId()) {
            case R.id.btn_submit:
                if (AppUtils.isEmpty(nameField, "")) {
                    // Every validation snackbar is anchored to mainView, and its built-in text
                    // view is recoloured white before it is shown.
                    Snackbar snackbar = Snackbar.make(mainView,
                            getResources().getString(R.string.type_name),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (AppUtils.isEmpty(phoneField, "")) {
                    Snackbar snackbar = Snackbar.make(mainView,
                            getResources().getString(R.string.type_phone),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    phoneField.requestFocus();
                } else if (AppUtils.textLength(phoneField) >= 11 && AppUtils.textLength(phoneField) <= 11) {
                    // An empty email field is allowed and goes straight to the message check in
                    // the else-if below. Only non-empty input is format-checked, after trimming.
                    if (AppUtils.textLength(emailField) > 0) {
                        if (!Formats.isValidEmail(emailField.getText().toString().trim())) {
                            Snackbar snackbar = Snackbar.make(mainView,
                                    getResources().getString(R.string.valid_email),
                                    Snackbar.LENGTH_LONG);
                            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                            snackbar.show();
                            emailField.requestFocus();
                        } else {
                            if (AppUtils.isEmpty(messageField, "")) {
                                Snackbar snackbar = Snackbar.make(mainView,
                                        getResources().getString(R.string.type_message),
                                        Snackbar.LENGTH_LONG);
                                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                                snackbar.show();
                                messageField.requestFocus();
                            } else {
                                // Network is checked only after every field passes, so an offline
                                // user sees field errors first. When offline, the snackbar offers
                                // a settings action and no task starts.
                                if (!NetworkUtil.isNetworkAvailable(this)) {
                                    new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.net_connection),
                                            getResources().getString(R.string.settings), new CallusSettingsListener(this));
                                    return;
                                }
                                // A new task instance is needed each time, since an AsyncTask can
                                // be executed only once.
                                new SubmitCallTask().execute();
                            }
                        }
                    } else if (AppUtils.isEmpty(messageField, "")) {
                        Snackbar snackbar = Snackbar.make(mainView,
                                getResources().getString(R.string.type_message),
                                Snackbar.LENGTH_LONG);
                        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                        snackbar.show();
                        messageField.requestFocus();
                    } else {
                        if (!NetworkUtil.isNetworkAvailable(this)) {
                            new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.net_connection),
                                    getResources().getString(R.string.settings), new CallusSettingsOpener(this));
                            return;
                        }
                        new SubmitCallTask().execute();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(mainView,
                            getResources().getString(R.string.phoneValid),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    phoneField.requestFocus();
                }
                break;
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Inner, non-static task, so it reads the form fields, sessionManager and progressDialog of
     * the enclosing activity directly. Its String params are not used.
     */
    public class SubmitCallTask extends AsyncTask<String, Void, String> {

        /**
         * Holds the last body received. It starts empty, so a failed first request returns an
         * empty string.
         */
        public String response = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loader is visible for the whole
            // request.
            progressDialog.show(CallusActivity.this);

        }

        @Override
        public String doInBackground(String... params) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            // Connect and read timeouts are set here in seconds. The write timeout and the builder
            // go to AppUtils.buildClient, which returns the client used for the call.
            OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);
            String path = "https://api.store.example/apitrackmarchantv7/merchant_call";
            FormBody.Builder requestBodyBuilder = new FormBody.Builder();

            // Field values are read from the EditTexts on the worker thread, each added under the
            // form key named beside it.
            AppUtils.addTextField(nameField, requestBodyBuilder, "name");
            AppUtils.addTextField(phoneField, requestBodyBuilder, "phone");
            AppUtils.addTextField(emailField, requestBodyBuilder, "email");
            AppUtils.addTextField(messageField, requestBodyBuilder, "message");

            requestBodyBuilder.add("device_id", sessionManager.getString("DEVICE_ID"));
            requestBodyBuilder.add("accesstoken", sessionManager.getString("ACCESSTOKEN"));

            // The USERID preference key, the builder and the form name marchantid go to
            // buildFormWithPref, and its result becomes the POST body.
            Request request = AppUtils.buildRequest(path, "POST",
                    AppUtils.buildFormWithPref(sessionManager, "USERID", requestBodyBuilder, "marchantid"));
            String result;
            try {
                // This is a blocking call, allowed because doInBackground runs off the UI thread.
                // Any failure, including a missing body, is caught below.
                result = client.newCall(request).execute().body().string();
                response = result;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the task falls back to response, which is still an empty string.
                // onPostExecute then cannot parse it and shows something_wrong.
                result = response;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loader is dismissed before parsing, so it closes on every outcome, including the
            // parse-error path.
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                // success is compared as a string ignoring case. "1" means accepted and "5" logs
                // the user out; any other value, including a missing key, shows the server
                // message.
                if (ApiHelper.getStringOrEmpty(jsonObject, "success").equalsIgnoreCase("1")) {
                    String msg = "";
                    if (isArabic)
                        msg = jsonObject.optString("msg_ar");
                    else
                        msg = jsonObject.optString("msg");

                    Toast.makeText(CallusActivity.this, msg, Toast.LENGTH_LONG).show();
                    // The screen closes only on success, so entered data stays on screen when the
                    // server rejects it.
                    finish();
                } else if (ApiHelper.getStringOrEmpty(jsonObject, "success").equalsIgnoreCase("5")) {
                    new ApiHelper().logout(CallusActivity.this);
                } else {
                    Snackbar snackbar;
                    if (isArabic)
                        snackbar = Snackbar.make(mainView,
                                jsonObject.optString("msg_ar"),
                                Snackbar.LENGTH_LONG);
                    else
                        snackbar = Snackbar.make(mainView,
                                jsonObject.optString("msg"),
                                Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                // Reached when the reply is empty or not JSON, for example the empty string
                // returned after a network failure.
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }
}
