/*
 * Shows five notification switches (pending, shipping, received, not received and payback) and
 * keeps them in step with a per-merchant setting on the server. onCreate binds the views, starts
 * LoadNotificationPermissionTask, and then attaches touch and check listeners, each given this
 * activity. When the load succeeds, every switch is set from the response and the five loaded
 * flags are raised together. UpdateNotificationPermissionTask posts one switch's new value, picked
 * by a type string. Both tasks show the shared loadingHelper while they run, send the device id,
 * access token and merchant id from prefsStore, log out on success code "5", and show the server's
 * msg or msg_ar for any other code except "1".
 */
package com.ixdera;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.core.ApprovalDialogRunnable;
import app.listeners.PendingCheckListener;
import app.listeners.ControlNotificationEmptyCallback;
import app.listeners.PaybackCheckListener;
import app.listeners.PaybackTouchListener;
import app.listeners.ShippingTouchListener;
import app.listeners.PendingTouchListener;
import app.listeners.NotReceivedCheckListener;
import app.listeners.NotReceivedTouchListener;
import app.listeners.ReceivedCheckListener;
import app.listeners.ReceivedTouchListener;
import app.listeners.ShippingCheckListener;

import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
import app.util.Prefs;
import app.util.SnackbarHelper;

import app.common.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public so that the listener objects, which each receive this activity, can read and
 * change them through that reference.
 */
public class ControlNotificationActivity extends AppCompatActivity {

    public TextView titleView;
    public LinearLayout mainView;
    /**
     * Bound in onCreate before any listener or task touches them; the load task's onPostExecute
     * writes them on the main thread.
     */
    public SwitchCompat pendingSwitch, shippingSwitch, receivedSwitch, notReceivedSwitch, paybackSwitch;

    public ActivityLoader loadingHelper;
    public Prefs prefsStore;

    /**
     * Set once at the start of onCreate; it chooses the up-arrow icon and whether server messages
     * come from msg_ar or msg.
     */
    public boolean isArabic = false;
    /**
     * Gate for showApprovalDialog: it starts true, and that method turns it off and never turns it
     * back on itself.
     */
    public boolean approvalDialogEnabled = true;

    /**
     * All five stay false until a load response with success "1" has been applied; a failed or
     * rejected load leaves them false.
     */
    public boolean pendingLoaded = false;
    public boolean shippingLoaded = false;
    public boolean receivedLoaded = false;
    public boolean notReceivedLoaded = false;
    public boolean paybackLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArabic = ApiHelper.isArabicLocale(ControlNotificationActivity.this);

        setContentView(R.layout.activity_control_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Arabic lays out right to left, so the up arrow points forward instead of back.
        if (isArabic) getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        else getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        // The action bar title is blanked because titleView inside the toolbar layout shows the
        // screen name.
        getSupportActionBar().setTitle("");

        // Set Activity Title
        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.control_notification));


        // Loading Helper
        loadingHelper = new ActivityLoader(this);

        // Preferences Store
        prefsStore = new Prefs(this);

        // Controls
        mainView = findViewById(R.id.mainView);
        pendingSwitch = findViewById(R.id.swtch_pending);
        shippingSwitch = findViewById(R.id.swtch_shipping);
        receivedSwitch = findViewById(R.id.swtch_received);
        notReceivedSwitch = findViewById(R.id.swtch_notreceived);
        paybackSwitch = findViewById(R.id.swtch_payback);

        // Set Saved Values
        new LoadNotificationPermissionTask().execute();

        // Handle Touch Listeners
        if (!prefsStore.getString("USERAPPROVAL").equalsIgnoreCase("0")) {
            pendingSwitch.setOnTouchListener(new PendingTouchListener(this));
            shippingSwitch.setOnTouchListener(new ShippingTouchListener(this));
            receivedSwitch.setOnTouchListener(new ReceivedTouchListener(this));
            notReceivedSwitch.setOnTouchListener(new NotReceivedTouchListener(this));
            paybackSwitch.setOnTouchListener(new PaybackTouchListener(this));
        }

        // Handle Change Listeners
        pendingSwitch.setOnCheckedChangeListener(new PendingCheckListener(this));
        shippingSwitch.setOnCheckedChangeListener(new ShippingCheckListener(this));
        receivedSwitch.setOnCheckedChangeListener(new ReceivedCheckListener(this));
        notReceivedSwitch.setOnCheckedChangeListener(new NotReceivedCheckListener(this));
        paybackSwitch.setOnCheckedChangeListener(new PaybackCheckListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so a listener holding the activity can call it; all state it touches is on the
     * activity passed in.
     */
    public static void showApprovalDialog(ControlNotificationActivity activity) {
        if (activity.approvalDialogEnabled) {
            // The flag is cleared before the thread starts and before the alert shows, so a second
            // call while it is false returns at once without a second alert or thread.
            activity.approvalDialogEnabled = false;

            // The runnable runs on its own thread alongside the alert and is handed the same
            // activity.
            final Thread timerThread = new Thread(new ApprovalDialogRunnable(activity));
            timerThread.start();

            DialogHelper dialogHelper = new DialogHelper();
            // One-button warning alert; the OK callback object also receives the activity.
            dialogHelper.showOneButtonAlert(activity, activity.getResources().getString(R.string.warning), activity.getResources().getString(R.string.approve_message), activity.getResources().getString(R.string.ok), new ControlNotificationEmptyCallback(activity));
        }
    }

    /**
     * Reads the five saved notification settings and applies them to the switches; it is started
     * once from onCreate.
     */
    public class LoadNotificationPermissionTask extends AsyncTask<String, String, String> {

        /**
         * Stays "" when the request throws, which is the value onPostExecute then tries to parse.
         */
        public String lastResponse = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show(ControlNotificationActivity.this);
        }

        @Override
        public String doInBackground(String... params) {
            // OkHttp Preparation
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS, builder);

            String apiCommand = "get_notification_permission";

            // Form Parameters Content
            FormBody.Builder formBuilder = new FormBody.Builder();
            // The server identifies the caller by device_id and accesstoken, plus marchantid,
            // which buildFormWithPref adds from the USERID preference.
            formBuilder.add("device_id", prefsStore.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", prefsStore.getString("ACCESSTOKEN"));
            FormBody formBody = AppUtils.buildFormWithPref(prefsStore, "USERID", formBuilder, "marchantid");

            // Initial Request Preparation
            Request request = AppUtils.buildRequest("https://www.merchant-portal.example/apitrackmarchantv7/" + apiCommand, "POST", formBody);

            // Request Execution
            try {
                // Any failure here is caught and leaves lastResponse at "". The JSONObject
                // constructor in onPostExecute then throws JSONException, which is caught: the
                // switches keep their layout state and a failure message shows.
                lastResponse = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lastResponse;
        }

        @Override
        public void onPostExecute(String apiResponse) {
            super.onPostExecute(apiResponse);
            // The loader is dismissed before parsing, so it closes on every path, including the
            // JSONException catch.
            loadingHelper.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(apiResponse);
                // Handle Data
                if (jsonObject.optString("success").equalsIgnoreCase("1")) {
                    String pendingNotificationPermission = ApiHelper.getStringOrEmpty(jsonObject, "track_pending_notification");
                    if (pendingNotificationPermission.equalsIgnoreCase("1")) {
                        // A CompoundButton calls its check listener only when setChecked actually
                        // changes the state, so only switches whose server value differs from the
                        // layout default fire a listener here.
                        pendingSwitch.setChecked(true);
                    } else {
                        pendingSwitch.setChecked(false);
                    }

                    String shippingNotificationPermission = ApiHelper.getStringOrEmpty(jsonObject, "track_shipped_notification");
                    if (shippingNotificationPermission.equalsIgnoreCase("1")) {
                        shippingSwitch.setChecked(true);
                    } else {
                        shippingSwitch.setChecked(false);
                    }

                    String receivedNotificationPermission = ApiHelper.getStringOrEmpty(jsonObject, "track_received_notification");
                    if (receivedNotificationPermission.equalsIgnoreCase("1")) {
                        receivedSwitch.setChecked(true);
                    } else {
                        receivedSwitch.setChecked(false);
                    }

                    String notReceivedNotificationPermission = ApiHelper.getStringOrEmpty(jsonObject, "track_not_received_notification");
                    if (notReceivedNotificationPermission.equalsIgnoreCase("1")) {
                        notReceivedSwitch.setChecked(true);
                    } else {
                        notReceivedSwitch.setChecked(false);
                    }

                    String paybackNotificationPermission = ApiHelper.getStringOrEmpty(jsonObject, "track_payback_notification");
                    if (paybackNotificationPermission.equalsIgnoreCase("1")) {
                        paybackSwitch.setChecked(true);
                    } else {
                        paybackSwitch.setChecked(false);
                    }

                    // These are set only after all five setChecked calls, so any check listener
                    // fired during those calls still sees them as false.
                    pendingLoaded = true;
                    shippingLoaded = true;
                    receivedLoaded = true;
                    notReceivedLoaded = true;
                    paybackLoaded = true;
                } else if (ApiHelper.getStringOrEmpty(jsonObject, "success").equalsIgnoreCase("5")) {
                    new ApiHelper().logout(ControlNotificationActivity.this);
                } else {
                    // Any other code shows the server's own message: msg_ar in Arabic, msg
                    // otherwise. optString gives "" when the key is missing. The snackbar text is
                    // forced to white.
                    Snackbar snackbar;
                    TextView textView;
                    if (isArabic) {
                        snackbar = Snackbar.make(mainView, jsonObject.optString("msg_ar"), Snackbar.LENGTH_LONG);
                        textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    } else {
                        snackbar = Snackbar.make(mainView, jsonObject.optString("msg"), Snackbar.LENGTH_LONG);
                        textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    }
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed request leaves "" here: the saved values were not read, so the user is told.
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    /**
     * Saves a single switch's value on the server. The type string picks which form key carries
     * the value.
     */
    public class UpdateNotificationPermissionTask extends AsyncTask<String, String, String> {

        /**
         * Both are set by the constructor before execute(), and doInBackground reads them on the
         * worker thread.
         */
        public String notificationType = "";
        public String notificationValue = "";

        public String lastResponse = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show(ControlNotificationActivity.this);
        }

        @Override
        public String doInBackground(String... params) {
            // Remains null unless notificationType matches one of the five names below.
            FormBody formBody = null;

            // OkHttp Preparation
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS, builder);

            String apiCommand = "update_notification_permission";

            // Form Parameters Content
            FormBody.Builder formBuilder;

            // Matching ignores case. Every branch sends the same three identity fields plus one
            // setting key, for example type "SHIPPING" with value "1" sends
            // track_shipped_notification=1. The keys match the ones the load task reads.
            if (notificationType.equalsIgnoreCase("PENDING")) {
                formBuilder = new FormBody.Builder();
                formBuilder.add("device_id", prefsStore.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", prefsStore.getString("ACCESSTOKEN"));
                formBuilder.add("marchantid", prefsStore.getString("USERID"));
                formBuilder.add("track_pending_notification", notificationValue);
                formBody = formBuilder.build();
            } else if (notificationType.equalsIgnoreCase("SHIPPING")) {
                formBuilder = new FormBody.Builder();
                formBuilder.add("device_id", prefsStore.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", prefsStore.getString("ACCESSTOKEN"));
                formBuilder.add("marchantid", prefsStore.getString("USERID"));
                formBuilder.add("track_shipped_notification", notificationValue);
                formBody = formBuilder.build();
            } else if (notificationType.equalsIgnoreCase("RECEIVED")) {
                formBuilder = new FormBody.Builder();
                formBuilder.add("device_id", prefsStore.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", prefsStore.getString("ACCESSTOKEN"));
                formBuilder.add("marchantid", prefsStore.getString("USERID"));
                formBuilder.add("track_received_notification", notificationValue);
                formBody = formBuilder.build();
            } else if (notificationType.equalsIgnoreCase("NOTRECEIVED")) {
                formBuilder = new FormBody.Builder();
                formBuilder.add("device_id", prefsStore.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", prefsStore.getString("ACCESSTOKEN"));
                formBuilder.add("marchantid", prefsStore.getString("USERID"));
                formBuilder.add("track_not_received_notification", notificationValue);
                formBody = formBuilder.build();
            } else if (notificationType.equalsIgnoreCase("PAYBACK")) {
                formBuilder = new FormBody.Builder();
                formBuilder.add("device_id", prefsStore.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", prefsStore.getString("ACCESSTOKEN"));
                formBuilder.add("marchantid", prefsStore.getString("USERID"));
                formBuilder.add("track_payback_notification", notificationValue);
                formBody = formBuilder.build();
            }

            // Initial Request Preparation
            Request request = AppUtils.buildRequest("https://www.merchant-portal.example/apitrackmarchantv7/" + apiCommand, "POST", formBody);

            // Request Execution
            try {
                // A failure here leaves lastResponse "", which makes onPostExecute's parse throw
                // and show the generic error.
                lastResponse = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lastResponse;
        }

        @Override
        public void onPostExecute(String apiResponse) {
            super.onPostExecute(apiResponse);
            // Dismissed before parsing so the loader closes whatever the response is.
            loadingHelper.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(apiResponse);
                // Handle Data
                if (jsonObject.optString("success").equalsIgnoreCase("1")) {

                } else if (jsonObject.optString("success").equalsIgnoreCase("5")) {
                    // Code "5" logs out, as in the load task.
                    new ApiHelper().logout(ControlNotificationActivity.this);
                } else {
                    // Any other code shows the server message in the current language, with the
                    // text forced to white.
                    Snackbar snackbar;
                    TextView textView;
                    if (isArabic) {
                        snackbar = Snackbar.make(mainView, jsonObject.optString("msg_ar"), Snackbar.LENGTH_LONG);
                        textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    } else {
                        snackbar = Snackbar.make(mainView, jsonObject.optString("msg"), Snackbar.LENGTH_LONG);
                        textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    }
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed request leaves "" here: the change was not saved, so the user is told.
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }

        /**
         * Declared after the methods, but it is the only constructor, so every update task needs
         * both a type and a value.
         */
        public UpdateNotificationPermissionTask(String notificationType, String notificationValue) {
            this.notificationType = notificationType;
            this.notificationValue = notificationValue;
        }
    }
}
