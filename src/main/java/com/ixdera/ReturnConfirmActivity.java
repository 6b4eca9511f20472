/*
 * Shows a server-backed, paged list of return items and lets the user search it, refresh it, and
 * confirm packages by barcode scan. onCreate finds the views, builds a RecyclerView adapter over
 * the shared items list, wires listener objects, and loads the first page if the network is up.
 * LoadListTask posts start, length and keyword to the list endpoint and fills items, which the
 * adapter shows after notifyDataSetChanged. ConfirmTask posts a JSON array of package numbers to
 * the confirm endpoint and reloads from the start on success. The paging and loading state sits in
 * public fields that both tasks update, and the static confirmButton must be set by onCreate
 * before resetAndSearch or loadFromStart runs.
 */
package com.ixdera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ReturnConfirmEditorActionListener;
import app.listeners.ReturnConfirmLoadCallback;
import app.listeners.ReturnConfirmMerchantClickListener;
import app.listeners.ReturnConfirmRefreshListener;
import app.listeners.ReturnConfirmScanClickListener;
import app.listeners.ReturnConfirmSettingsListener;
import app.listeners.ReturnConfirmSubmitClickListener;
import app.listeners.ReturnConfirmSubmitListener;
import app.listeners.ReturnConfirmTextWatcher;
import app.adapters.ReturnConfirmAdapter;
import app.models.ReturnItem;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
import app.util.NetworkUtil;
import app.util.Prefs;
import app.util.SnackbarHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.common.AppUtils;
import com.ixdera.utils.AnyOrientationCaptureActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the paging state, the item list and the views that the listener objects and the two inner
 * AsyncTasks work on.
 */
public class ReturnConfirmActivity extends AppCompatActivity {

    /**
     * Request code of the camera permission request; the permission callback starts the scanner
     * only for it.
     */
    public static final Integer scanRequestCode = 5;
    /**
     * Static, so it refers to the button of the most recently created instance. onCreate assigns
     * it, and resetAndSearch and loadFromStart hide it before every reload.
     */
    public static Button confirmButton;
    public RelativeLayout mainView;
    public Prefs preferences;
    public List<ReturnItem> items;
    public RecyclerView recyclerView;
    public TextView titleView;
    public ImageView searchButton;
    public ReturnConfirmAdapter adapter;
    public SwipeRefreshLayout swipeContainer;
    public TextView sendBarCodeView;
    public EditText barcodeEdit;
    public ImageView barcodeButton;
    /**
     * Set once in onCreate. It picks the up-arrow icon and whether server messages are read from
     * "msg_ar" or "msg".
     */
    public boolean isArabic = false;
    /**
     * Start index of the page being loaded. loadFromStart and resetAndSearch reset it to 0, and
     * LoadListTask takes 10 off it when a later page fails. Ten matches the page length sent to
     * the server.
     */
    public int offset = 0;
    public boolean isLoading;
    public ActivityLoader progressHelper;
    public int lastSearchLength = 0;
    public boolean isRequesting = false;
    /**
     * True when the last successful page had at least one entry. It becomes false for an empty
     * page or for a reply whose success is neither "1" nor "5".
     */
    public boolean hasData = false;
    /**
     * False only while a LoadListTask is running. onPreExecute clears it, and both a failed
     * request and onPostExecute set it back to true.
     */
    public boolean loadFinished = true;
    public EditText searchEdit;
    /**
     * Holds the last ReturnItem built by LoadListTask's parse loop. The same object is also added
     * to items.
     */
    public ReturnItem currentItem;

    /**
     * Static entry point for a keyword search. It throws a NullPointerException for a null
     * activity, then restarts paging at offset 0 with action "SEARCH", so the keyword is read from
     * searchEdit.
     */
    public static void resetAndSearch(ReturnConfirmActivity activity) {
        if (activity == null) {
            throw null;
        }
        // The button is hidden whether or not the search runs.
        confirmButton.setVisibility(View.GONE);
        // The search runs only when the stored USERAPPROVAL value is "0", compared ignoring case.
        // For any other value the list stays as it was, but the button is still hidden.
        if (activity.preferences.getString("USERAPPROVAL").equalsIgnoreCase("0")) {
            activity.isRequesting = false;
            activity.offset = 0;
            activity.new LoadListTask(String.valueOf(activity.offset), "SEARCH").execute(new String[0]);
        }
    }

    /**
     * Handles the result of the barcode scanner. parseActivityResult returns null for results that
     * did not come from the scanner, and those go to super. A cancelled scan has null contents and
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        String contents = scanResult.getContents();
        if (contents != null) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                // With no connection, nothing is sent. The snackbar action opens the system
                // settings screen.
                new SnackbarHelper().showSnackbar(this.mainView, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new SnackbarHelper.ActionListener() {
                    @Override
                    public void onAction() {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    }
                });
            } else if (this.preferences.prefs.getString("MERCHANT_STATUS", "").equalsIgnoreCase("0")) {
                new DialogHelper().showOneButtonAlert(this, getResources().getString(R.string.warning), getResources().getString(R.string.merchant_invalid_message), getResources().getString(R.string.ok), new DialogHelper.OnOkListener() {
                    @Override
                    public void onOk() {
                    }
                });
            } else {
                // The scanned text is wrapped in a one-element array. For example, a scan of
                // ABC123 is sent as package_numbers ["ABC123"].
                JSONArray packageNumbers = new JSONArray();
                packageNumbers.put(scanResult.getContents());
                new ConfirmTask(packageNumbers).execute(new String[0]);
            }
        }
    }

    /**
     * Order matters here. items must exist before the adapter gets it, and confirmButton and
     * preferences must be set before loadFromStart hides the button and starts a task that reads
     * preferences.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.isArabic = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_return_confirm);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow points the other way for right-to-left layouts
        if (this.isArabic) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        getSupportActionBar().setTitle("");
        // The adapter is given this same list object, so what LoadListTask adds or clears becomes
        // visible after notifyDataSetChanged.
        this.items = new ArrayList<>();
        this.mainView = findViewById(R.id.mainView);
        this.progressHelper = new ActivityLoader(this);
        this.titleView = findViewById(R.id.textview_activity_title);
        this.recyclerView = findViewById(R.id.recyclerview_confirmreturn);
        this.searchButton = findViewById(R.id.iv_search);
        this.searchEdit = findViewById(R.id.et_search);
        this.swipeContainer = findViewById(R.id.swipe_container);
        this.preferences = new Prefs(this);
        this.titleView = findViewById(R.id.textview_activity_title);
        this.titleView.setText(getResources().getString(R.string.confirm_return));
        confirmButton = findViewById(R.id.btn_confirmbutton);
        this.sendBarCodeView = findViewById(R.id.tv_send_bar_code);
        this.barcodeEdit = findViewById(R.id.edit_bar_code);
        this.barcodeButton = findViewById(R.id.iv_open_barcode_scanner);
        this.searchButton.setOnClickListener(new ReturnConfirmSubmitClickListener(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new ReturnConfirmAdapter(this, this.items, this.recyclerView);
        this.recyclerView.setAdapter(this.adapter);
        // The first page loads only when the network is available. Otherwise a snackbar offers
        // settings, and the list stays empty until a refresh or search.
        if (NetworkUtil.isNetworkAvailable(this)) {
            loadFromStart();
        } else {
            new SnackbarHelper().showSnackbar(this.mainView, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new ReturnConfirmSettingsListener(this));
        }
        this.searchEdit.setOnEditorActionListener(new ReturnConfirmEditorActionListener(this));
        // The adapter's loadMoreListener is set after the first load has been started, but the
        // load itself runs asynchronously.
        this.adapter.loadMoreListener = new ReturnConfirmLoadCallback(this);
        this.searchEdit.addTextChangedListener(new ReturnConfirmTextWatcher(this));
        this.swipeContainer.setOnRefreshListener(new ReturnConfirmRefreshListener(this));
        // The confirm button, the send-barcode text and the scanner icon each get their own
        // listener object holding this activity.
        confirmButton.setOnClickListener(new ReturnConfirmMerchantClickListener(this));
        this.sendBarCodeView.setOnClickListener(new ReturnConfirmSubmitListener(this));
        this.barcodeButton.setOnClickListener(new ReturnConfirmScanClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up navigation is handled as a back press. The super call still runs and its result is
        // returned.
        if (menuItem.getItemId() == android.R.id.home) {
            // The up button leaves the screen, as on the sibling screens.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Starts the barcode scanner once camera access is granted, or offers the app settings screen
     * when it is refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays
        if (permissions.length == 0) {
            return;
        }
        // The grant is judged by asking checkSelfPermission for the first requested permission,
        // not by reading grantResults.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            // The scanner starts only for scanRequestCode when a camera capture activity exists.
            // The toast below is shown even when the scanner does not start.
            if (requestCode == scanRequestCode && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager()) != null) {
                // The scanner uses AnyOrientationCaptureActivity and accepts all barcode formats.
                // Its result comes back through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                // The prompt is set only when the string resource is non-null.
                String string = getResources().getString(R.string.Scan_something);
                if (string != null) {
                    integrator.setPrompt(string);
                }
                // Orientation is left unlocked to match the any-orientation capture activity, and
                // the scan beep is turned off.
                integrator.setOrientationLocked(false);
                integrator.setBeepEnabled(false);
                integrator.initiateScan();
            }
            Toast.makeText(this, getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            return;
        }
        // On refusal, the positive button opens this app's details page in system settings, where
        // the permission can be granted. The negative button does nothing.
        new DialogHelper().showTwoButtonAlert(this, getResources().getString(R.string.excuse_me), getResources().getString(R.string.barcode_message), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogHelper.OnConfirmListener() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive() {
                // The data URI is built from the "package" scheme and this app's package name,
                // which selects this app's details page.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
    }

    /**
     * Static wrapper that reloads the list from its first page.
     */
    public static void refresh(ReturnConfirmActivity returnConfirmActivity) {
        returnConfirmActivity.loadFromStart();
    }

    /**
     * Hides the button, resets offset and loads page "0" with action "". Since action is not
     * "SEARCH", the empty action is sent as the keyword, giving the unfiltered list. A successful
     * reply then clears items before adding rows.
     */
    public final void loadFromStart() {
        confirmButton.setVisibility(View.GONE);
        this.offset = 0;
        new LoadListTask("0", "").execute(new String[0]);
    }

    /**
     * Sends package numbers to the confirm endpoint. onPreExecute shows the loader, doInBackground
     * performs the POST on a worker thread, and onPostExecute hides the loader and reports the
     * outcome in a snackbar.
     */
    public class ConfirmTask extends AsyncTask {
        /**
         * Keeps the last 200 body this task received. doInBackground falls back to it when a call
         * fails.
         */
        public String response = "";
        public JSONArray packageNumbers = null;

        public ConfirmTask(JSONArray numbers) {
            this.packageNumbers = numbers;
            new StringBuilder().append("Bar  - https://www.merchant-api.example/apitrackmarchantv7/confirmnotreceivedtrack - ACCESSTOKEN : ").append(ReturnConfirmActivity.this.preferences.getString("ACCESSTOKEN")).append(" - CONFIRM ARRAY : ").append(this.packageNumbers);
        }

        @Override // android.os.AsyncTask
        public Object doInBackground(Object[] params) {
            // Connect and read timeouts come from ApiConstants. The builder and the write timeout
            // are passed to AppUtils.buildClient, which returns the client.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, builder);
            FormBody.Builder form = new FormBody.Builder();
            // The merchant id, device id and access token are read from Prefs for each request.
            form.add("marchantid", ReturnConfirmActivity.this.preferences.getString("USERID"));
            form.add("device_id", ReturnConfirmActivity.this.preferences.getString("DEVICE_ID"));
            form.add("accesstoken", ReturnConfirmActivity.this.preferences.getString("ACCESSTOKEN"));
            // The array is sent as its JSON text, for example ["ABC123"].
            form.add("package_numbers", this.packageNumbers.toString());
            Request request = AppUtils.buildRequest("https://www.merchant-api.example/apitrackmarchantv7/confirmnotreceivedtrack", "POST", form.build());
            String result;
            try {
                Response httpResponse = client.newCall(request).execute();
                System.out.println("Res CODE - " + httpResponse.code() + " - " + httpResponse.message());
                // Only a 200 returns the new body. Any other status or exception returns the
                // previous response, which is "" for a new task, so parsing fails and the failure
                // snackbar is shown.
                if (httpResponse.code() == 200) {
                    result = httpResponse.body().string();
                    this.response = result;
                    return result;
                }
                if (httpResponse.code() == 500) {
                    System.out.println("Res CODE 500 - " + httpResponse.code() + " - " + httpResponse.message());
                }
                // A non-200 body is closed unread before falling through to the previous response.
                httpResponse.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = this.response;
            return result;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Object result) {
            String body = (String) result;
            super.onPostExecute(body);
            // The loader is dismissed before parsing, so it closes whatever the reply holds.
            ReturnConfirmActivity.this.progressHelper.dismiss();
            System.out.println("IN POST - " + body);
            try {
                JSONObject reply = new JSONObject(body);
                Snackbar snackbar;
                TextView textView;
                if (ApiHelper.getStringOrEmpty(reply, "success").equalsIgnoreCase("1")) {
                    ReturnConfirmActivity.this.barcodeEdit.setText("");
                    ReturnConfirmActivity.this.loadFromStart();
                    if (ReturnConfirmActivity.this.isArabic) {
                        // optString gives "" for a missing key, so a reply without msg_ar shows an
                        // empty snackbar.
                        snackbar = Snackbar.make(ReturnConfirmActivity.this.mainView, reply.optString("msg_ar"), Snackbar.LENGTH_LONG);
                        textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    } else {
                        snackbar = Snackbar.make(ReturnConfirmActivity.this.mainView, reply.optString("msg"), Snackbar.LENGTH_LONG);
                        textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    }
                } else if (ApiHelper.getStringOrEmpty(reply, "success").equalsIgnoreCase("0")) {
                    if (ReturnConfirmActivity.this.isArabic) {
                        snackbar = Snackbar.make(ReturnConfirmActivity.this.mainView, reply.optString("msg_ar"), Snackbar.LENGTH_LONG);
                    } else {
                        snackbar = Snackbar.make(ReturnConfirmActivity.this.mainView, reply.optString("msg"), Snackbar.LENGTH_LONG);
                    }
                    textView = snackbar.getView().findViewById(R.id.snackbar_text);
                } else {
                    snackbar = Snackbar.make(ReturnConfirmActivity.this.mainView, ReturnConfirmActivity.this.getResources().getString(R.string.something_wrong), Snackbar.LENGTH_LONG);
                    textView = snackbar.getView().findViewById(R.id.snackbar_text);
                }
                // Each branch that reaches here has set both snackbar and textView, so the text is
                // always white.
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            } catch (Exception e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(ReturnConfirmActivity.this.mainView, ReturnConfirmActivity.this.getResources().getString(R.string.something_wrong), null, null);
            }
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            super.onPreExecute();
            ReturnConfirmActivity.this.progressHelper.show(ReturnConfirmActivity.this);
        }
    }

    /**
     * Loads one page of up to 10 return items. start is the page offset as a string, and action
     * either selects "SEARCH" or is itself sent as the keyword.
     */
    public class LoadListTask extends AsyncTask {
        public String start = "";
        public String action = "";
        /**
         * Holds the last body this task read. It is returned when a call fails.
         */
        public String lastResponse = "";

        public LoadListTask(String start, String action) {
            this.start = start;
            this.action = action;
        }

        @Override // android.os.AsyncTask
        public Object doInBackground(Object[] params) {
            FormBody body;
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, builder);
            // A "SEARCH" action compared ignoring case reads the keyword from searchEdit. Any
            // other action is sent as the keyword unchanged.
            if (this.action.equalsIgnoreCase("SEARCH")) {
                FormBody.Builder form = new FormBody.Builder();
                form.add("start", this.start);
                form.add("length", "10");
                form.add("marchantid", ReturnConfirmActivity.this.preferences.getString("USERID"));
                form.add("device_id", ReturnConfirmActivity.this.preferences.getString("DEVICE_ID"));
                form.add("accesstoken", ReturnConfirmActivity.this.preferences.getString("ACCESSTOKEN"));
                form.add("keyword", AppUtils.getText(ReturnConfirmActivity.this.searchEdit));
                body = form.build();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                form.add("start", this.start);
                form.add("length", "10");
                form.add("marchantid", ReturnConfirmActivity.this.preferences.getString("USERID"));
                form.add("device_id", ReturnConfirmActivity.this.preferences.getString("DEVICE_ID"));
                form.add("accesstoken", ReturnConfirmActivity.this.preferences.getString("ACCESSTOKEN"));
                form.add("keyword", this.action);
                body = form.build();
            }
            Request request = AppUtils.buildRequest("https://www.merchant-api.example/apitrackmarchantv7/notreceivedconfirmlist", "POST", body);
            // A fresh task's lastResponse is "", so a failed call returns "". new JSONObject("")
            // then throws JSONException in onPostExecute: the list is left as it was and the
            // failure snackbar is shown.
            String result = this.lastResponse;
            try {
                // The body is read whatever the HTTP status, so a non-200 reply that holds JSON is
                // still parsed in onPostExecute.
                Response httpResponse = client.newCall(request).execute();
                result = httpResponse.body().string();
                this.lastResponse = result;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed later page is asked for again on the next scroll.
                if (!this.start.equals("0")) {
                    ReturnConfirmActivity.this.offset -= 10;
                }
                // This marks the load finished even before onPostExecute runs. onPostExecute sets
                // it again as well.
                ReturnConfirmActivity.this.loadFinished = true;
            }
            return result;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Object result) {
            String body = (String) result;
            super.onPostExecute(body);
            ReturnConfirmActivity.this.loadFinished = true;
            ReturnConfirmActivity.this.progressHelper.dismiss();
            try {
                JSONObject reply = new JSONObject(body);
                if (ApiHelper.getStringOrEmpty(reply, "success").equalsIgnoreCase("1")) {
                    JSONArray data = ApiHelper.getJsonArrayOrEmpty(reply, "data");
                    // Only the first page replaces the list. For example, start "10" returning 3
                    // entries adds 3 rows after the existing ones and sets hasData to true.
                    if (this.start.equalsIgnoreCase("0")) {
                        ReturnConfirmActivity.this.items.clear();
                    }
                    // An empty data array (ApiHelper gives an empty one for a missing key, as its
                    // name says) marks the end of the data, and no rows are added.
                    if (data.length() == 0) {
                        ReturnConfirmActivity.this.hasData = false;
                    } else {
                        ReturnConfirmActivity.this.hasData = true;
                    }
                    reply.toString(1);
                    for (int index = 0; index < data.length(); index++) {
                        JSONObject entry = data.getJSONObject(index);
                        // Each entry becomes a new ReturnItem holding cities, recipient, dates and
                        // package number. Missing string keys become "" through getStringOrEmpty.
                        ReturnConfirmActivity.this.currentItem = new ReturnItem();
                        ReturnConfirmActivity.this.currentItem.shippedCity = ApiHelper.getStringOrEmpty(entry, "package_shipped_city");
                        ReturnConfirmActivity.this.currentItem.shippedCityAr = ApiHelper.getStringOrEmpty(entry, "package_shipped_city_ar");
                        ReturnConfirmActivity.this.currentItem.shippedToAr = ApiHelper.getStringOrEmpty(entry, "package_shipped_to_ar");
                        ReturnConfirmActivity.this.currentItem.shippedTo = ApiHelper.getStringOrEmpty(entry, "package_shipped_to");
                        ReturnConfirmActivity.this.currentItem.createdAt = ApiHelper.getStringOrEmpty(entry, "date_add");
                        // The remaining keys are read but not kept on the item
                        ApiHelper.getStringOrEmpty(entry, "name");
                        ApiHelper.getStringOrEmpty(entry, "date_returned");
                        ReturnConfirmActivity.this.currentItem.notReceivedAt = ApiHelper.getStringOrEmpty(entry, "date_notreceived");
                        ApiHelper.getStringOrEmpty(entry, "date_shipped");
                        ReturnConfirmActivity.this.currentItem.packageNumber = ApiHelper.getStringOrEmpty(entry, "package_number");
                        ApiHelper.getStringOrEmpty(entry, "track_state");
                        ApiHelper.getStringOrEmpty(entry, "package_shipped_name");
                        ApiHelper.getStringOrEmpty(entry, "package_shipped_address");
                        ApiHelper.getStringOrEmpty(entry, "package_shipped_phone_number");
                        ApiHelper.getStringOrEmpty(entry, "notes");
                        ApiHelper.getStringOrEmpty(entry, "package_shipped_address_form");
                        ApiHelper.getStringOrZero(entry, "driver_track_id");
                        ApiHelper.getStringOrZero(entry, "confirm");
                        ApiHelper.getStringOrEmpty(entry, "confirm_date");
                        // Every listed item starts with selected "0",
                        // whatever the server sent under "confirm".
                        ReturnConfirmActivity.this.currentItem.selected = "0";
                        ReturnConfirmActivity.this.items.add(ReturnConfirmActivity.this.currentItem);
                    }
                    // The whole list is redrawn once after all entries of the page have been
                    // added.
                    ReturnConfirmActivity.this.adapter.notifyDataSetChanged();
                } else if (ApiHelper.getStringOrEmpty(reply, "success").equalsIgnoreCase("5")) {
                    new ApiHelper().logout(ReturnConfirmActivity.this);
                } else {
                    ReturnConfirmActivity.this.hasData = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(ReturnConfirmActivity.this.mainView, ReturnConfirmActivity.this.getResources().getString(R.string.something_wrong), null, null);
            }
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            super.onPreExecute();
            ReturnConfirmActivity.this.progressHelper.show(ReturnConfirmActivity.this);
            ReturnConfirmActivity.this.loadFinished = false;
        }
    }
}
