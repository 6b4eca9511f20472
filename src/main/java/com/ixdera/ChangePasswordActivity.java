/*
 * Changes the signed-in user's password. A click on save validates the old password, the new
 * password and its retype. ChangePasswordTask then posts both passwords Base64-encoded, with the
 * device id, access token, merchant id, merchant user id and merchant type read from preferences.
 * A reply with success 1 toasts the localized message and logs the user out through ApiHelper
 * rather than just closing the screen. Any other reply shows msg or msg_ar in a snackbar, and an
 * unparsable one shows something_wrong.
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

import app.common.AppUtils;

import app.listeners.ChangePasswordSettingsListener;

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
 * Only the save button is registered with this listener, so onClick handles a single id.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView titleView;
    public LinearLayout mainView;
    public EditText oldPasswordField, newPasswordField, retypePasswordField;
    public Button saveButton;
    /**
     * Set in onCreate. It decides the Up arrow and whether reply text is read from msg_ar or msg.
     */
    public boolean isArabic = false;
    public ActivityLoader progressDialog;
    public Prefs sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isArabic = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An Arabic locale gets a forward-pointing Up arrow; other locales get a back-pointing
        // one.
        if (isArabic)
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        // The action bar title is blanked because titleView shows the screen title.
        getSupportActionBar().setTitle("");

        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.change_pass));

        // The loader, preferences and mainView are created before the button listener, since
        // onClick and the task rely on all three.
        progressDialog = new ActivityLoader(this);
        sessionManager = new Prefs(this);
        mainView = findViewById(R.id.mainView);

        oldPasswordField = findViewById(R.id.et_oldpas);
        newPasswordField = findViewById(R.id.et_newpass);
        retypePasswordField = findViewById(R.id.et_retypenewpass);
        saveButton = findViewById(R.id.btn_savechanges);
        saveButton.setOnClickListener(this);
    }

    /**
     * Up goes back through onBackPressed and reports the item as handled; other items go to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_savechanges:
                // Checks stop at the first failure: old password empty, new empty, new shorter
                // than 6, retype empty, then equality. Each failure after the first also moves
                // focus to the field at fault. Equality compares AppUtils.getText of the new field
                // with the trimmed retype.
                if (AppUtils.isEmpty(oldPasswordField, "")) {
                    Snackbar snackbar = Snackbar.make(mainView,
                            getResources().getString(R.string.old_pass),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (AppUtils.isEmpty(newPasswordField, "")) {
                    Snackbar snackbar = Snackbar.make(mainView,
                            getResources().getString(R.string.new_pass),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    newPasswordField.requestFocus();
                } else if (AppUtils.textLength(newPasswordField) < 6)
                {
                    Snackbar snackbar = Snackbar.make(mainView,
                            getResources().getString(R.string.pass_length),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    newPasswordField.requestFocus();
                }
                else if (AppUtils.isEmpty(retypePasswordField, "")) {
                    Snackbar snackbar = Snackbar.make(mainView,
                            getResources().getString(R.string.renew_pass),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    retypePasswordField.requestFocus();
                } else if (AppUtils.getText(newPasswordField).equals(retypePasswordField.getText().toString().trim())) {
                    // The network is checked only after the passwords agree. When offline, a
                    // settings action is offered and no task starts.
                    if (!NetworkUtil.isNetworkAvailable(this)) {
                        new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.net_connection),
                                getResources().getString(R.string.settings), new ChangePasswordSettingsListener(this));
                        return;
                    }
                    // Both passwords are trimmed, then encoded with Base64.DEFAULT, which ends the
                    // text with a line break. For example, " abc123 " becomes YWJjMTIz plus a
                    // newline.
                    new ChangePasswordTask(new String(android.util.Base64.encode(oldPasswordField.getText().toString().trim().getBytes(), android.util.Base64.DEFAULT)),
                            new String(android.util.Base64.encode(newPasswordField.getText().toString().trim().getBytes(), android.util.Base64.DEFAULT)))
                            .execute();
                } else {
                    Snackbar snackbar = Snackbar.make(mainView,
                            getResources().getString(R.string.incorrect_pass),
                            Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    retypePasswordField.requestFocus();
                }

                break;
        }
    }

    /**
     * Inner task holding both encoded passwords. Its String params are unused, and response stays
     * empty unless a body arrives.
     */
    public class ChangePasswordTask extends AsyncTask<String, Void, String> {

        public String response = "";
        public String oldPassword = "";
        public String newPassword = "";

        public ChangePasswordTask(String oldPassword, String newPassword) {

            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts, and dismissed in onPostExecute.
            progressDialog.show(ChangePasswordActivity.this);

        }

        @Override
        public String doInBackground(String... params) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            // Timeouts are in seconds. AppUtils.buildClient takes the write timeout and returns
            // the client used below.
            OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

            String path = "https://api.store.example/apitrackmarchantv7/changepassword";
            // The builder comes from AppUtils.newFormBuilder, given the preferences and the
            // DEVICE_ID key.
            FormBody.Builder requestBodyBuilder = AppUtils.newFormBuilder(sessionManager, "DEVICE_ID");

            // old_password and password carry the Base64 text made in onClick. The remaining
            // fields come from preferences under the keys shown.
            requestBodyBuilder.add("old_password", oldPassword);
            requestBodyBuilder.add("password", newPassword);
            requestBodyBuilder.add("device_id", sessionManager.getString("DEVICE_ID"));
            requestBodyBuilder.add("accesstoken", sessionManager.getString("ACCESSTOKEN"));
            requestBodyBuilder.add("marchantid", sessionManager.getString("USERID"));
            requestBodyBuilder.add("marchent_user_id", sessionManager.getString("marchent_user_id"));

            // buildFormWithPref receives the builder plus a preference key and form field both
            // named marchent_type, and its result is the POST body.
            Request request = AppUtils.buildRequest(path, "POST",
                    AppUtils.buildFormWithPref(sessionManager, "marchent_type", requestBodyBuilder, "marchent_type"));

            try {
                ApiHelper.bodyToString(request.body());
                // Blocking call off the UI thread. A body that arrives is returned at once; any
                // failure leaves response empty, and that is returned below.
                String responseBody = client.newCall(request).execute().body().string();
                response = responseBody;
                return responseBody;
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
                // Only "1", ignoring case, is success. Any other value, or a missing key, goes to
                // the snackbar branch.
                if (jsonObject.optString("success").equalsIgnoreCase("1")) {
                    String msg = "";
                    if (isArabic)
                        msg = jsonObject.optString("msg_ar");
                    else
                        msg = jsonObject.optString("msg");

                    Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_LONG).show();
                    ApiHelper apiHelper = new ApiHelper();
                    // After a successful change, the session is ended through ApiHelper.logout
                    // instead of only finishing this screen.
                    apiHelper.logout(ChangePasswordActivity.this);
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
                // Reached when the reply is empty, as after a network failure, or is not JSON.
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }
}
