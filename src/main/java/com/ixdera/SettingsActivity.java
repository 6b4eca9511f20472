/*
 * Shows the signed-in merchant's account details and lets the user open the password or
 * notification screens, or add an email when the account has none. onCreate binds the views and
 * creates the shared loader and preferences, then starts LoadAccountTask to fill the detail views.
 * LoadAccountTask and UpdateEmailTask both post a form built from stored device, token and id
 * values. Each shows the loader first and dismisses it once the reply arrives. Each then branches
 * on the reply's "success" value, reading the activity's rtl, mainView and text-view fields. The
 * email dialog hands the activity to listener classes that handle cancel, update and input
 * formatting.
 */
package com.ixdera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
import app.util.Prefs;
import app.util.SnackbarHelper;
import app.listeners.SettingsDialogOkListener;
import app.listeners.SettingsEmailDialogListener;
import app.listeners.SettingsInputFormatWatcher;

import app.common.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate from ApiHelper.isArabicLocale. It picks the forward or back arrow for the
     * toolbar and makes every server-message snackbar use "msg_ar" instead of "msg".
     */
    public boolean rtl = false;
    public TextView activityTitle;

    public LinearLayout mainView;
    public LinearLayout changePasswordLayout;
    public LinearLayout updateEmailLayout;
    public LinearLayout notificationLayout;

    public TextView nameView;
    public TextView addressView;
    public TextView phoneView;
    public TextView emailView;
    public TextView shippingTypeView;
    public TextView accountTypeView;

    /**
     * Both fields stay null until onCreate assigns them, so neither task may be started before
     * onCreate has run.
     */
    public Prefs preferences;
    public ActivityLoader progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before any view or task work, so the toolbar icon choice below and both tasks'
        // message choice read the final value.
        rtl = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, which is why getSupportActionBar can
        // be used here without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (rtl){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        }
        else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        // The action bar's own title is blanked; the screen title is shown in
        // textview_activity_title instead.
        getSupportActionBar().setTitle("");
        activityTitle = findViewById(R.id.textview_activity_title);
        activityTitle.setText(getResources().getString(R.string.settings));

        // Must exist before LoadAccountTask starts, because its onPreExecute calls show on this
        // loader.
        progressDialog = new ActivityLoader(this);
        preferences = new Prefs(this);
        mainView = findViewById(R.id.mainView);
        changePasswordLayout = findViewById(R.id.ll_changePassword);
        changePasswordLayout.setOnClickListener(this);
        updateEmailLayout = findViewById(R.id.ll_update_email);
        updateEmailLayout.setOnClickListener(this);
        notificationLayout = findViewById(R.id.ll_notification);
        notificationLayout.setOnClickListener(this);

        nameView = findViewById(R.id.tv_name);
        addressView = findViewById(R.id.tv_address);
        phoneView = findViewById(R.id.tv_phoneNumber);
        emailView = findViewById(R.id.tv_email);
        shippingTypeView = findViewById(R.id.tv_shippingType);
        accountTypeView = findViewById(R.id.tv_accountType);
        // Started last because its onPostExecute writes into the text views found just above, and
        // doInBackground reads preferences.
        new LoadAccountTask().execute();
    }

    /**
     * Hides the soft keyboard only when the input method is active and some view holds focus; with
     * no focused view it does nothing.
     */
    public static void hideKeyboard(SettingsActivity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            View focusView = activity.getCurrentFocus();
            if (focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow arrives as android.R.id.home and is routed to the back dispatcher; any
        // other item goes to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                // toolbar back arrow
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
    /**
     * Sends a new email address to the server. The address comes through the constructor, so any
     * strings passed to execute are ignored.
     */
    public class UpdateEmailTask extends AsyncTask<String, Void, String>{
        public String response = "";
        public String email = "";
        public UpdateEmailTask(String email){
            this.email = email;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the loader is visible for the whole
            // network call.
            progressDialog.show(SettingsActivity.this);
        }

        @Override
        public String doInBackground(String... strings) {
            // The same connect and read timeouts are set on the builder as in LoadAccountTask
            // before AppUtils.buildClient produces the client.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS, builder);

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("email",email);
            // The stored device id, access token and user ids go with the email so the server can
            // identify the account being changed.
            formBuilder.add("device_id", preferences.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", preferences.getString("ACCESSTOKEN"));
            formBuilder.add("marchantid", preferences.getString("USERID"));
            formBuilder.add("marchent_user_id", preferences.getString("marchent_user_id"));
            FormBody formBody = AppUtils.buildFormWithPref(preferences,"marchent_type",formBuilder,"marchent_type");
            Request request = AppUtils.buildRequest("https://api.merchant-tracking.example/apitrackmarchantv7/updateaccount", "POST", formBody);
            try {
                ApiHelper.bodyToString(request.body());
                // execute blocks, which is allowed only because this runs off the main thread. If
                // anything throws, response keeps its initial empty value and that is returned.
                return this.response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.response;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the loader is gone on every outcome, including a reply
            // that fails to parse.
            progressDialog.dismiss();
            try {
                // An empty response from a failed request throws here, so a failed update ends in
                // the catch below with the failure message.
                JSONObject jsonObject = new JSONObject(s);
                // Success code "1" puts the submitted email into emailView and shows the server
                // message. For example, {"success":"1","msg":"Saved"} in a non-Arabic locale shows
                // "Saved". Code "5" logs out; any other code shows the message without touching
                // emailView.
                if (ApiHelper.getStringOrEmpty(jsonObject,"success").equalsIgnoreCase("1")){
                    emailView.setText(email);
                    Snackbar snackbar = null;
                    TextView tv = null;
                    // optString yields an empty string when the key is absent, so a reply without
                    // the locale's message key shows an empty snackbar.
                    if(rtl) {
                        snackbar = Snackbar.make(mainView,jsonObject.optString("msg_ar"), Snackbar.LENGTH_LONG);
                        tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    }else{
                        snackbar = Snackbar.make(mainView,jsonObject.optString("msg"), Snackbar.LENGTH_LONG);
                        tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    }

                    // The snackbar's own text view is looked up by snackbar_text so its colour can
                    // be forced to white before showing.
                    tv.setTextColor(Color.WHITE);

                    snackbar.show();

                }
                else if(ApiHelper.getStringOrEmpty(jsonObject,"success").equalsIgnoreCase("5")){

                    // Code "5" hands the activity to ApiHelper.logout instead of showing any
                    // message.
                    new ApiHelper().logout(SettingsActivity.this);

                }else{
                    Snackbar snackbar = null;
                    TextView tv = null;
                    if(rtl) {
                        snackbar = Snackbar.make(mainView,jsonObject.optString("msg_ar"), Snackbar.LENGTH_LONG);
                        tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    }else{
                        snackbar = Snackbar.make(mainView,jsonObject.optString("msg"), Snackbar.LENGTH_LONG);
                        tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    }

                    tv.setTextColor(Color.WHITE);

                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    /**
     * Fetches the merchant's account record and fills the detail views. It takes no parameters and
     * reads credentials from preferences.
     */
    public class LoadAccountTask extends AsyncTask<String, Void, String>{
        public String response = "";
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show(SettingsActivity.this);
        }

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS, builder);

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("device_id", preferences.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", preferences.getString("ACCESSTOKEN"));
            formBuilder.add("marchantid", preferences.getString("USERID"));
            formBuilder.add("marchent_user_id", preferences.getString("marchent_user_id"));
            FormBody formBody = AppUtils.buildFormWithPref(preferences,"marchent_type",formBuilder,"marchent_type");
            Request request = AppUtils.buildRequest("https://api.merchant-tracking.example/apitrackmarchantv7/getmarchantaccount", "POST", formBody);
            try {
                ApiHelper.bodyToString(request.body());
                // On any exception the empty initial response is returned, which onPostExecute
                // treats as a parse failure.
                return this.response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.response;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                // doInBackground returns an empty string after any failed request. That makes this
                // constructor throw, so a failed load ends in the catch below with the loader
                // dismissed and the failure message shown.
                JSONObject jsonObject = new JSONObject(s);
                // On code "1" every field is read from the "data" object, which is fetched again
                // for each lookup. Key names such as "adress" must match the server exactly.
                if (ApiHelper.getStringOrEmpty(jsonObject,"success").equalsIgnoreCase("1")){
                    nameView.setText(ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(jsonObject,"data"),"name"));
                    addressView.setText(ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(jsonObject,"data"),"adress"));
                    phoneView.setText(ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(jsonObject,"data"),"phone_number"));
                    emailView.setText(ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(jsonObject,"data"),"email"));
                    shippingTypeView.setText(ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(jsonObject,"data"),"shipping_type"));
                    // user_type maps "1" to public_cus, "2" to shop and "3" to merchant; for
                    // example "2" shows the shop string. Any other value leaves accountTypeView
                    // with its layout text.
                    if (ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(jsonObject,"data"),"user_type").equalsIgnoreCase("1")){
                        accountTypeView.setText(getResources().getString(R.string.public_cus));
                    }
                    else if (ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(jsonObject,"data"),"user_type").equalsIgnoreCase("2")){
                        accountTypeView.setText(getResources().getString(R.string.shop));
                    }
                    else if (ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(jsonObject,"data"),"user_type").equalsIgnoreCase("3")){
                        accountTypeView.setText(getResources().getString(R.string.merchant));
                    }
                }
                else if(ApiHelper.getStringOrEmpty(jsonObject,"success").equalsIgnoreCase("5")){

                    // Same session-ending branch as in UpdateEmailTask.
                    new ApiHelper().logout(SettingsActivity.this);

                }else{
                    Snackbar snackbar = null;
                    TextView tv = null;
                    if(rtl) {
                        snackbar = Snackbar.make(mainView,jsonObject.optString("msg_ar"), Snackbar.LENGTH_LONG);
                        tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    }else{
                        snackbar = Snackbar.make(mainView,jsonObject.optString("msg"), Snackbar.LENGTH_LONG);
                        tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    }

                    tv.setTextColor(Color.WHITE);

                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three setting rows registered in onCreate; clicks from any other view fall
        // through with no action.
        switch (v.getId()){
            case R.id.ll_changePassword:
                // A stored MERCHANT_STATUS of "0" blocks the password screen and shows a warning
                // alert instead; the alert's OK callback has no action of its own.
                if (preferences.getString("MERCHANT_STATUS").equalsIgnoreCase("0")) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showOneButtonAlert(SettingsActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.merchant_invalid_message), getResources().getString(R.string.ok), new DialogHelper.OnOkListener() {
                        @Override
                        public void onOk() {

                        }
                    });
                }
                else {
                    startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
                }
                break;

            case R.id.ll_update_email:
                // email can only be set when none is on the account yet
                if (emailView.getText().toString().trim().length() == 0 ) {
                    final Dialog dialog = new Dialog(SettingsActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.update_profile_email_dialog);
                    // Applied after setContentView so the dialog spans the screen width and wraps
                    // its content height.
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.show();

                    // The views are looked up after show, from the dialog's own layout, because
                    // they belong to the dialog and not to the activity.
                    final EditText emailET = dialog.findViewById(R.id.et_update_email);
                    final TextView errorTextView = dialog.findViewById(R.id.textview_error);
                    final TextView cancelTextView = dialog.findViewById(R.id.textview_cancel);
                    final TextView updateTextView = dialog.findViewById(R.id.textview_update);
                    // Cancel gets a listener holding the dialog. Update gets the input field,
                    // error view and dialog so its listener can validate and report errors.
                    cancelTextView.setOnClickListener(new SettingsDialogOkListener(this,dialog));
                    updateTextView.setOnClickListener(new SettingsEmailDialogListener(this,emailET,errorTextView,dialog));
                    // The watcher receives the activity and the input field and reacts to each
                    // text change while the dialog is open.
                    emailET.addTextChangedListener(new SettingsInputFormatWatcher(this,emailET));
                }
                break;

            case R.id.ll_notification:
                // Same MERCHANT_STATUS gate as the password row, but on success it opens
                // ControlNotificationActivity.
                if (preferences.getString("MERCHANT_STATUS").equalsIgnoreCase("0")) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showOneButtonAlert(SettingsActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.merchant_invalid_message), getResources().getString(R.string.ok), new DialogHelper.OnOkListener() {
                        @Override
                        public void onOk() {

                        }
                    });
                }
                else {
                    startActivity(new Intent(SettingsActivity.this, ControlNotificationActivity.class));
                }
                break;
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
