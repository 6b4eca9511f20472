/*
 * Lets a user set a new password after a forgotten-password flow, for the user id passed in the
 * launching intent under USER_ID. A click on the done image checks the two password fields in
 * order and, when they match and the network is up, starts UpdatePasswordTask. The task sends the
 * password Base64-encoded, with the stored device id and access token, as a form POST. On a reply
 * with success 1 it toasts and closes the screen; otherwise it shows the server's data or data_ar
 * text in a snackbar.
 */
package com.ixdera;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import app.common.AppUtils;

import app.listeners.ForgottenPasswordSettingsListener;

import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.LoaderDialog;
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

public class ChangeForgottenPassword extends AppCompatActivity {

    public AppCompatImageView doneImage;
    public EditText newPasswordField, retypePasswordField;
    /**
     * Read once in onCreate. It picks the Up arrow there and later chooses data_ar over data in
     * the failure snackbar.
     */
    public boolean isArabic = false;
    public TextView titleView;
    public Prefs sessionManager;
    public LoaderDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArabic = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_change_forgotten_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An Arabic locale gets a forward-pointing Up arrow; other locales get a back-pointing
        // one.
        if (isArabic)
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        // The action bar title is blanked because titleView carries the screen title.
        getSupportActionBar().setTitle("");

        sessionManager = new Prefs(this);
        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.change_pass));
        newPasswordField = findViewById(R.id.edittext_new_password);
        retypePasswordField = findViewById(R.id.edittext_re_type_new_password);
        doneImage = findViewById(R.id.appcompatimageview_done_change_password);

        // Snackbars on this screen are anchored to whichever view has focus, via getCurrentFocus,
        // rather than to a fixed root view.
        doneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checks run in order and stop at the first failure: new password empty, shorter
                // than 6 characters, retype empty, then equality. A 5-character entry such as
                // abc12 gets pass_length. Equality compares the raw, untrimmed texts, so abc123
                // and "abc123 " differ and show incorrect_pass.
                if (newPasswordField.getText().length() == 0) {
                    Snackbar snackbar = Snackbar.make(getCurrentFocus(),
                            getResources().getString(R.string.new_pass),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();

                } else if (newPasswordField.getText().length() < 6) {
                    Snackbar snackbar = Snackbar.make(getCurrentFocus(),
                            getResources().getString(R.string.pass_length),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (retypePasswordField.getText().length() == 0) {
                    Snackbar snackbar = Snackbar.make(getCurrentFocus(),
                            getResources().getString(R.string.renew_pass),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();

                } else if (newPasswordField.getText().toString().equals(retypePasswordField.getText().toString())) {

                    // The network is checked only after both passwords agree. When offline, a
                    // snackbar offers a settings action and no request is made.
                    if (!NetworkUtil.isNetworkAvailable(ChangeForgottenPassword.this)) {
                        new SnackbarHelper().showSnackbar(getCurrentFocus(), getResources().getString(R.string.net_connection),
                                getResources().getString(R.string.settings), new ForgottenPasswordSettingsListener(ChangeForgottenPassword.this));
                        return;
                    }
                    String newPassword = AppUtils.getText(newPasswordField);

                    // The user id comes from the launching intent rather than from preferences,
                    // and is handed with the password to the task constructor.
                    new UpdatePasswordTask(newPassword, getIntent().getStringExtra("USER_ID")).execute();

                } else {
                    Snackbar snackbar = Snackbar.make(getCurrentFocus(),
                            getResources().getString(R.string.incorrect_pass),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }

            }
        });

        // Created within onCreate, so it exists before any click can start the task and later
        // dismiss it.
        progressDialog = new LoaderDialog(this);

    }


    /**
     * finish() closes the screen for the Up button, and the break lets the super call supply the
     * return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Inner task holding the password and merchant id given at construction. Its String params are
     * unused.
     */
    public class UpdatePasswordTask extends AsyncTask<String, Void, String> {

        public String password;
        public String marchantId;

        public UpdatePasswordTask(String password, String marchantId) {

            this.password = password;
            this.marchantId = marchantId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loader is shown through the static LoaderDialog.dialog field on the UI thread,
            // before the request starts.
            LoaderDialog.dialog.show();
        }

        @Override
        public String doInBackground(String... params) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);
            String response = "";
            String path = "https://api.store.example/apitrackmarchantv7/updatepassword1";

            Request request = null;
            FormBody.Builder builder = new FormBody.Builder();

            // Base64.DEFAULT ends the text with a line break, so abc123 is sent as YWJjMTIz
            // followed by a newline.
            builder.add("password", new String(android.util.Base64.encode(password.getBytes(), android.util.Base64.DEFAULT)));
            builder.add("device_id", sessionManager.getString("DEVICE_ID"));
            builder.add("accesstoken", sessionManager.getString("ACCESSTOKEN"));
            builder.add("marchant_id", marchantId);

            // The POST body is built directly from this builder, holding just these four fields.
            request = AppUtils.buildRequest(path, "POST", builder.build());

            try {
                // Blocking call off the UI thread. On any failure response stays empty, which
                // later fails JSON parsing.
                response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the loader closes on every outcome.
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);

                // Only a success value of "1", ignoring case, counts as accepted. The success text
                // comes from local resources, not from the reply.
                if (jsonObject.optString("success").equalsIgnoreCase("1")) {
                    Toast.makeText(ChangeForgottenPassword.this, getResources().getString(R.string.password_changed_successfully), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Snackbar snackbar;
                    // The failure text comes from data or data_ar, chosen by the locale flag.
                    if (isArabic)
                        snackbar = Snackbar.make(getCurrentFocus(),
                                jsonObject.optString("data_ar"),
                                Snackbar.LENGTH_LONG);
                    else
                        snackbar = Snackbar.make(getCurrentFocus(),
                                jsonObject.optString("data"),
                                Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                // Reached when the body is empty, as after a network failure, or is not JSON.
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(getCurrentFocus(), getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }
}
