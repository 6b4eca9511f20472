/*
 * Runs a registration screen that collects user details, checks them on send, and posts them to a
 * registration endpoint. As soon as the screen is created, PolicyTask fetches the policy text and
 * shows it in the terms view. Its language follows isRtl. A successful RegistrationTask saves the
 * returned account values in Prefs and then starts PermissionTask. PermissionTask reads those
 * saved values back, stores permission flags and opens LandingPageActivity. So the order
 * registration, then saved prefs, then permissions matters. All three tasks share the activity's
 * prefs, loadingDialog and mainView, and report failures as snackbars on mainView.
 */
package com.ixdera;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.Formats;

import app.listeners.RegistrationTypeListener;
import app.listeners.TermsCheckClickListener;
import app.listeners.RegistrationSettingsOpener;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.LoaderDialog;
import app.util.NetworkUtil;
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

/**
 * Implements View.OnClickListener so that onCreate can hand this activity to sendButton. All send
 * clicks then reach onClick.
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * These public view fields are all bound in onCreate and read later by onClick and the tasks.
     * They stay null until setContentView has run.
     */
    public EditText nameField = null, phoneField = null, emailField = null, passwordField = null, confirmPasswordField = null, shippingTypeField = null, shippingDetailsField = null;
    public LinearLayout mainView = null;
    public RadioGroup userTypeGroup = null;
    public CheckBox termsCheckBox = null;
    public Button sendButton = null;
    /**
     * Starts as "2". onClick reads its value at click time and passes it to RegistrationTask,
     * which sends it as user_type.
     */
    public String userType = "2";
    public LoaderDialog loadingDialog = null;
    public Prefs prefs = null;
    /**
     * Filled once from the DEVICE_TOKEN pref in onCreate. RegistrationTask sends it as
     * device_token.
     */
    public String deviceToken = "";
    /**
     * Holds the same policy text that PolicyTask puts into termsText. In the code shown, only a
     * successful PolicyTask writes it.
     */
    public String policyText = "";
    public TextView termsText = null;
    /**
     * Chooses the up-arrow drawable. It also chooses which JSON keys the tasks display:
     * policy_ar/msg_ar when true, policy_eng/msg otherwise.
     */
    public boolean isRtl = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set first because the toolbar indicator below depends on it, and so does PolicyTask,
        // which starts at the end of onCreate.
        isRtl = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_registration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only usable after setSupportActionBar has installed the toolbar
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isRtl)
        {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        } else
        {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.registration));
        // Created before any task runs, because every task's onPostExecute calls
        // loadingDialog.dismiss().
        loadingDialog = new LoaderDialog(this);
        prefs = new Prefs(this);
        mainView = findViewById(R.id.mainView);
        nameField = findViewById(R.id.et_name);
        phoneField = findViewById(R.id.et_phonenumber);
        emailField = findViewById(R.id.et_email);
        passwordField = findViewById(R.id.et_password);
        confirmPasswordField = findViewById(R.id.et_confirmpassword);
        shippingTypeField = findViewById(R.id.et_shippingtype);
        shippingDetailsField = findViewById(R.id.et_shippingdetails);
        termsText = findViewById(R.id.tv_terms);
        userTypeGroup = findViewById(R.id.rgLang);
        termsCheckBox = findViewById(R.id.cb_terms);
        sendButton = findViewById(R.id.btn_send);
        // Clicks go to onClick, which only reacts when the view id is btn_send.
        sendButton.setOnClickListener(this);
        // Read a single time here. A token saved to prefs later is not seen by this screen until
        // it is created again.
        deviceToken = prefs.getString("DEVICE_TOKEN");
        // Started only after prefs, mainView and termsText are bound, since the task's callbacks
        // use them. The empty array is the task's params; doInBackground ignores it.
        new PolicyTask().execute(new String[0]);

        userTypeGroup.setOnCheckedChangeListener(new RegistrationTypeListener(this));
        termsCheckBox.setOnClickListener(new TermsCheckClickListener(this));
    }

    /**
     * Loads the policy text in the background. onPostExecute then fills termsText and policyText,
     * or shows the server's message.
     */
    public class PolicyTask extends AsyncTask
    {

        public String result = "";


        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Shows the static LoaderDialog.dialog. onPostExecute closes the dialog through the
            // activity's loadingDialog instance.
            LoaderDialog.dialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects)
        {
            // Connect and read timeouts are set in seconds from ApiConstants. AppUtils.buildClient
            // then receives the builder together with ApiConstants.READ_TIMEOUT.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(clientBuilder,ApiConstants.READ_TIMEOUT,TimeUnit.SECONDS,clientBuilder);
            FormBody.Builder formBuilder = new FormBody.Builder();
            // device_id and accesstoken come from prefs. AppUtils.buildFormWithPref then gets the
            // USERID pref key and the marchantid field name and returns the request body.
            formBuilder.add("device_id",prefs.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            Request request = AppUtils.buildRequest("https://www.tracking-api.example/apitrackmarchantv7/get_merchant_policy", "POST",
                    AppUtils.buildFormWithPref(prefs,"USERID", formBuilder, "marchantid"));
            try
            {
                ApiHelper.bodyToString(request.body());
                // execute() blocks this background thread until the response arrives, and
                // body().string() reads the whole body. Any exception is caught, so result keeps
                // its "" default.
                result = client.newCall(request).execute().body().string();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Any network or read failure leaves result as "". The JSONObject constructor then
            // throws JSONException in onPostExecute, which is caught and shows the failure message.
            return result;
        }

        @Override
        public void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // The dialog is closed before parsing, so it goes away on every outcome, including a
            // JSON failure.
            loadingDialog.dismiss();
            try
            {
                // The cast holds because doInBackground always returns the String field result.
                JSONObject mainJson = new JSONObject((String) result);
                // success is compared as text, ignoring case. A missing key gives "" from
                // optString, so it falls into the message branch just like "0" does.
                if(mainJson.optString("success").equalsIgnoreCase("1")){
                // The same language-specific value goes into both termsText and policyText, so the
                // two always match.
                if(isRtl) {
                    termsText.setText(mainJson.optString("policy_ar"));
                    policyText = mainJson.optString("policy_ar");
                } else {
                    termsText.setText(mainJson.optString("policy_eng"));
                    policyText = mainJson.optString("policy_eng");
                }}else{
                    if (isRtl)
                    {
                        // optString returns "" for a missing msg_ar or msg key, so the snackbar
                        // can appear with no text.
                        Snackbar snackbar = Snackbar.make(mainView, mainJson.optString("msg_ar"), Snackbar.LENGTH_LONG);
                        // The text is recoloured by finding R.id.snackbar_text inside the
                        // snackbar's view. This same pattern repeats for every snackbar in this
                        // activity.
                        TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackBarTextView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else
                    {
                        Snackbar snackbar = Snackbar.make(mainView, mainJson.optString("msg"), Snackbar.LENGTH_LONG);
                        TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackBarTextView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                // Reached when the body is not a JSON object, including the "" left behind by a
                // failed request.
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    /**
     * Copies the form values when it is created, so edits made while the request is running do not
     * change what gets sent.
     */
    public class RegistrationTask extends AsyncTask
    {

        public String result = "";
        public String name = "", phone = "", email = "", password = "", shippingType = "", shippingDetails = "", userType = "";

        /**
         * The parameter order must match the argument order in onClick's call. All the parameters
         * are Strings, so a swapped pair would still compile.
         */
        public RegistrationTask(String name, String phone, String email, String password, String shippingType, String shippingDetails, String userType)
        {
            this.name = name;
            this.phone = phone;
            this.email = email;
            this.password = password;
            this.shippingType = shippingType;
            this.shippingDetails = shippingDetails;
            this.userType = userType;
        }


        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Shows the same static loader as PolicyTask. The activity's loadingDialog closes it
            // in onPostExecute.
            LoaderDialog.dialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects)
        {
            OkHttpClient client = null;
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            client = AppUtils.buildClient(clientBuilder,ApiConstants.READ_TIMEOUT,TimeUnit.SECONDS,clientBuilder);
            prefs.getString("DEVICE_ID");
            prefs.getString("ACCESSTOKEN");

            // AppUtils.newFormBuilder, given prefs and the USERID key, returns the builder. The
            // registration fields are then added to it.
            FormBody.Builder formBuilder = AppUtils.newFormBuilder(prefs,"USERID");
            formBuilder.add("name",name);
            formBuilder.add("phone_number",phone);
            formBuilder.add("email",email);
            formBuilder.add("password",password);
            formBuilder.add("shipping_type",shippingType);
            formBuilder.add("shipping_details",shippingDetails);
            formBuilder.add("user_type",userType);
            // deviceToken is the activity field loaded in onCreate. device_type is always the
            // literal "android".
            formBuilder.add("device_token",deviceToken);
            formBuilder.add("device_type","android");
            formBuilder.add("device_id", prefs.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            Request request = AppUtils.buildRequest("https://www.tracking-api.example/apitrackmarchantv7/registration", "POST",
                    AppUtils.buildFormWithPref(prefs,"USERID", formBuilder, "marchantid"));

            try
            {
                ApiHelper.bodyToString(request.body());
                // A network or read failure is caught here and returns "". The JSONException in
                // onPostExecute then turns that into the something_wrong message.
                result = client.newCall(request).execute().body().string();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            try
            {
                JSONObject mainJson = new JSONObject((String) result);
                // The data object is fetched through ApiHelper.getJsonObjectOrEmpty. Every account
                // value below is read from it, or from its nested all object, through the same
                // helpers.
                JSONObject data = ApiHelper.getJsonObjectOrEmpty(mainJson, "data");
                if (ApiHelper.getStringOrEmpty(mainJson, "success").equalsIgnoreCase("1"))
                {
                    // These pref writes must happen before PermissionTask starts. That task sends
                    // ACCESSTOKEN, USERID, marchent_user_id and marchent_type. Each write replaces
                    // whatever value was stored before.
                    prefs.putString("ACCESSTOKEN", ApiHelper.getStringOrEmpty(mainJson, "accesstoken"));
                    prefs.putString("USERID", ApiHelper.getStringOrEmpty(data, "id"));
                    prefs.putString("USERTYPE", ApiHelper.getStringOrEmpty(data, "user_type"));
                    // USERNAME, USEREXPIRYDATE and USERAPPROVAL come from the name, enddate and
                    // pending fields of the nested all object.
                    prefs.putString("USERNAME", ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(data, "all"), "name"));
                    prefs.putString("USEREXPIRYDATE", ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(data, "all"), "enddate"));
                    prefs.putString("USERAPPROVAL", ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(data, "all"), "pending"));
                    // Read with optString, so a missing key is stored as "".
                    prefs.putString("marchent_user_id", data.optString("marchent_user_id"));
                    prefs.putString("marchent_type", data.optString("marchent_type"));
                    // Passes the DEVICE_ID pref as device_id. The activity stays open until
                    // PermissionTask succeeds and navigates away.
                    new PermissionTask(prefs.getString("DEVICE_ID")).execute(new String[0]);

                } else
                {
                    // The server's failure message is shown in the language isRtl selects. The
                    // entered form values are left untouched so the user can correct them and send
                    // again.
                    if (isRtl)
                    {
                        Snackbar snackbar = Snackbar.make(mainView, ApiHelper.getStringOrEmpty(mainJson, "msg_ar"), Snackbar.LENGTH_LONG);
                        TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackBarTextView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else
                    {
                        Snackbar snackbar = Snackbar.make(mainView, ApiHelper.getStringOrEmpty(mainJson, "msg"), Snackbar.LENGTH_LONG);
                        TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackBarTextView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                // Parse failures are reported with a generic message, and no prefs are written.
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }


    /**
     * Runs the checks in a fixed order and stops at the first one that fails. That check's message
     * is shown and, for most fields, its field gets focus. RegistrationTask only starts once every
     * check passes and a network connection is available.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_send)
        {
            // Each required field goes through AppUtils.isEmpty with "" as the second argument.
            if (!AppUtils.isEmpty(nameField, ""))
            {
                if (!AppUtils.isEmpty(phoneField, ""))
                {
                    // The phone number must be exactly 11 characters long
                    if (AppUtils.textLength(phoneField) >= 11 && AppUtils.textLength(phoneField) <= 11)
                    {
                        // An empty email is accepted. A non-empty one must pass Formats.isValidEmail on its trimmed
                        // text.
                        if (!(AppUtils.textLength(emailField) > 0) || Formats.isValidEmail(emailField.getText().toString().trim()))
                        {
                            if (!AppUtils.isEmpty(passwordField, ""))
                            {
                                // AppUtils.textLength must be at least 6. For example, "abc12" has
                                // 5 characters, shows pass_length and focuses passwordField.
                                if (AppUtils.textLength(passwordField) >= 6)
                                {
                                    if (!AppUtils.isEmpty(confirmPasswordField, ""))
                                    {
                                        // The confirmation text is trimmed before comparing. A
                                        // mismatch shows incorrect_pass and moves focus to the
                                        // confirmation field.
                                        if (AppUtils.getText(passwordField).equals(confirmPasswordField.getText().toString().trim()))
                                        {
                                            if (!AppUtils.isEmpty(shippingTypeField, ""))
                                            {
                                                if (!AppUtils.isEmpty(shippingDetailsField, ""))
                                                {
                                                    // The terms box must be checked. Leaving it
                                                    // unchecked shows check_policy, with no focus
                                                    // change.
                                                    if (termsCheckBox.isChecked())
                                                    {

                                                        // The network is checked last, so incomplete input
                                                        // never leads to a request.
                                                        if (NetworkUtil.isNetworkAvailable(this))
                                                        {
                                                            // Values are read through AppUtils.getText at this
                                                            // moment. userType is whatever the activity field
                                                            // holds now.
                                                            new RegistrationTask(AppUtils.getText(nameField), AppUtils.getText(phoneField), AppUtils.getText(emailField), AppUtils.getText(passwordField), AppUtils.getText(shippingTypeField), AppUtils.getText(shippingDetailsField), userType).execute(new String[0]);
                                                        } else
                                                        {
                                                            SnackbarHelper snackbarHelper = new SnackbarHelper();
                                                            // The snackbar gets a settings action whose handler
                                                            // is a RegistrationSettingsOpener built from this
                                                            // activity.
                                                            snackbarHelper.showSnackbar(mainView, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new RegistrationSettingsOpener(this));
                                                        }

                                                    } else
                                                    {
                                                        Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.check_policy), Snackbar.LENGTH_LONG);
                                                        TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                                                        snackBarTextView.setTextColor(Color.WHITE);
                                                        snackbar.show();
                                                    }
                                                } else
                                                {
                                                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.shipping_details), Snackbar.LENGTH_LONG);
                                                    TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                                                    snackBarTextView.setTextColor(Color.WHITE);
                                                    snackbar.show();
                                                    shippingDetailsField.requestFocus();
                                                }
                                            } else
                                            {
                                                Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.shipping_type), Snackbar.LENGTH_LONG);
                                                TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                                                snackBarTextView.setTextColor(Color.WHITE);
                                                snackbar.show();
                                                shippingTypeField.requestFocus();
                                            }
                                        } else
                                        {
                                            Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.incorrect_pass), Snackbar.LENGTH_LONG);
                                            TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                                            snackBarTextView.setTextColor(Color.WHITE);
                                            snackbar.show();
                                            confirmPasswordField.requestFocus();
                                        }
                                    } else
                                    {
                                        Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.confirm_pass), Snackbar.LENGTH_LONG);
                                        TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                                        snackBarTextView.setTextColor(Color.WHITE);
                                        snackbar.show();
                                        confirmPasswordField.requestFocus();
                                    }
                                } else
                                {
                                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.pass_length), Snackbar.LENGTH_LONG);
                                    TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                                    snackBarTextView.setTextColor(Color.WHITE);
                                    snackbar.show();
                                    passwordField.requestFocus();
                                }
                            } else
                            {
                                Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.type_password), Snackbar.LENGTH_LONG);
                                TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                                snackBarTextView.setTextColor(Color.WHITE);
                                snackbar.show();
                                passwordField.requestFocus();
                            }
                        } else
                        {
                            Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.valid_email), Snackbar.LENGTH_LONG);
                            TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                            snackBarTextView.setTextColor(Color.WHITE);
                            snackbar.show();
                            emailField.requestFocus();
                        }
                    } else
                    {
                        // Any length other than 11 ends up here. For example, a 10-character
                        // number shows phoneValid and focuses phoneField.
                        Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.phoneValid), Snackbar.LENGTH_LONG);
                        TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackBarTextView.setTextColor(Color.WHITE);
                        snackbar.show();
                        phoneField.requestFocus();
                    }
                } else
                {
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.type_phone), Snackbar.LENGTH_LONG);
                    TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackBarTextView.setTextColor(Color.WHITE);
                    snackbar.show();
                    phoneField.requestFocus();
                }
            } else
            {
                // Unlike the other field checks, a missing name shows type_name without moving
                // focus.
                Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.type_name), Snackbar.LENGTH_LONG);
                TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                snackBarTextView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }

    /**
     * Runs after a successful registration. It fetches permission flags, stores them in prefs and
     * opens the landing page.
     */
    public class PermissionTask extends AsyncTask
    {

        public String result = "";
        public String deviceId = "";

        /**
         * deviceId is passed in by RegistrationTask from the DEVICE_ID pref.
         */
        public PermissionTask(String deviceId)
        {
            this.deviceId = deviceId;
        }

        @Override
        public void onPreExecute()
        {
            // No loader is shown here. The dismiss call in onPostExecute still runs.
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects)
        {
            // This client only adds the ApiHelper.API_BASE interceptor. It keeps OkHttp's default
            // timeouts rather than the ApiConstants values used by the other tasks.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ApiHelper.API_BASE).build();
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Every field here comes from prefs that RegistrationTask's success branch has just
            // written.
            formBuilder.add("device_id", deviceId);
            formBuilder.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            formBuilder.add("marchantid", prefs.getString("USERID"));
            formBuilder.add("marchent_user_id", prefs.getString("marchent_user_id"));
            Request request = AppUtils.buildRequest("https://www.tracking-api.example/apitrackmarchantv7/merchant_permission", "POST",
                    AppUtils.buildFormWithPref(prefs,"marchent_type", formBuilder, "marchent_type"));

            try
            {
                Response response = client.newCall(request).execute();
                result = response.body().string();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            try
            {
                JSONObject mainJson = new JSONObject((String) result);
                mainJson.toString(1);
                // success is read with optInt. A numeric string such as "1" converts to 1, while a
                // missing or non-numeric value gives 0 and goes to the message branch.
                if (mainJson.optInt("success") == 1)
                {
                    // Six flags are stored as ints. Any missing key is stored as 0.
                    prefs.putInt("add_track", mainJson.optInt("add_track"));
                    prefs.putInt("show_trackmangment", mainJson.optInt("show_trackmangment"));
                    prefs.putInt("seller_price", mainJson.optInt("seller_price"));
                    prefs.putInt("show_track_list", mainJson.optInt("show_track_list"));
                    prefs.putInt("show_dashboard", mainJson.optInt("show_dashboard"));
                    prefs.putInt("show_balance", mainJson.optInt("show_balance"));
                    // finishAffinity closes this activity and the ones below it in the same task.
                    // Going back from the landing page therefore does not return to registration.
                    startActivity(new Intent(RegistrationActivity.this, LandingPageActivity.class));
                    finishAffinity();
                } else
                {
                    // Always shows msg. Unlike the other tasks, there is no msg_ar branch for
                    // isRtl here.
                    Snackbar snackbar = Snackbar.make(mainView, mainJson.optString("msg"), Snackbar.LENGTH_LONG);
                    TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackBarTextView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    /**
     * The toolbar's home arrow is treated as back. Every other menu item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

}
