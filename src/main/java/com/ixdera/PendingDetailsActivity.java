/*
 * Shows one pending track from the shared ApiConstants list and lets a valid merchant edit it or
 * delete it. Deletion is a POST request run on a background task. onCreate sets up the toolbar and
 * fixes the language once. onResume fills every view from the entry at selectedIndex each time the
 * screen becomes visible, so on every return the views show whatever the list then holds. The
 * options menu hides edit and delete for some entries, and both actions first check the stored
 * merchant status. A delete reply with code "1" removes the entry from the shared list and closes
 * the screen.
 */
package com.ixdera;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.AppUtils;
import app.listeners.DeleteTrackConfirmListener;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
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
 * Shows the pending track at index ApiConstants.selectedIndex of the shared list ApiConstants.pendingItems, and offers
 * edit and delete. Every field here is read from that list through the index, not from the Intent.
 */
public class PendingDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Root layout, used as the anchor for the delete task's snackbars.
     */
    public LinearLayout mainView;
    public TextView dateView, trackNumberView, priceView, detailsView, nameView, addressView, phoneView, customerAddressView, cityView, provinceView, additionalPhoneView, titleView;
    /**
     * Recreated in each onResume; the delete task shows it before the request and dismisses it
     * after.
     */
    public ActivityLoader loader;
    /**
     * Also recreated in onResume. The menu handlers and the delete task read MERCHANT_STATUS,
     * CURRENCY_ID and the credentials from it, so they rely on onResume having run first.
     */
    public Prefs preferences;
    /**
     * Fixed once in onCreate from the device locale. It selects the Arabic or English fields, the
     * snackbar message key, the up-arrow icon and END gravity.
     */
    public boolean isArabic = false;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pending_details_options, menu);

        MenuItem editItem = menu.findItem(R.id.action_edit);

        MenuItem deleteItem = menu.findItem(R.id.action_delete);

        // The menu items are hidden for entries whose editable is "1". The handlers below do not recheck
        // editable, but they do check merchant status.
        if (ApiConstants.pendingItems.get(ApiConstants.selectedIndex).editable.equalsIgnoreCase("1")) {

            editItem.setVisible(false);

            deleteItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.

        int id = item.getItemId();

        switch (id) {

            case R.id.action_delete:

                // A status of "0" shows a one-button warning whose OK handler does nothing, so no
                // delete is offered. Any other status goes on to the confirmation dialog.
                if (preferences.getString("MERCHANT_STATUS").equalsIgnoreCase("0")) {

                    // Invalid Merchant

                    new DialogHelper().showOneButtonAlert(this, getResources().getString(R.string.warning), getResources().getString(R.string.merchant_invalid_message), getResources().getString(R.string.ok), new DialogHelper.OnOkListener() {

                        @Override
                        public void onOk() {

                        }

                    });

                } else {

                    // DeleteTrackConfirmListener, bound to this activity, receives the user's answer to
                    // the confirmation.
                    new DialogHelper().showTwoButtonAlert(this, getResources().getString(R.string.warning), getResources().getString(R.string.delete_message), getResources().getString(R.string.yes), getResources().getString(R.string.cancel), new DeleteTrackConfirmListener(this));

                }

                return true;

            case R.id.action_edit:

                // Same merchant check as for delete, guarding the edit screen.
                if (preferences.getString("MERCHANT_STATUS").equalsIgnoreCase("0")) {

                    // Invalid Merchant

                    new DialogHelper().showOneButtonAlert(this, getResources().getString(R.string.warning), getResources().getString(R.string.merchant_invalid_message), getResources().getString(R.string.ok), new DialogHelper.OnOkListener() {

                        @Override
                        public void onOk() {

                        }

                    });

                } else {

                    // Valid Merchant

                    Intent i = new Intent(this, ApplyTrackActivity.class);

                    // The Intent carries only the mode; no track data is put into it.
                    i.putExtra("mode", "edit");

                    startActivity(i);
                }

                return true;

            case android.R.id.home:

                // Up navigation goes through the back dispatcher, so it acts like the system back
                // action.
                getOnBackPressedDispatcher().onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each resume builds a new loader and Prefs object and looks the views up again before
        // filling them.
        loader = new ActivityLoader(this);

        preferences = new Prefs(this);

        mainView = findViewById(R.id.mainView);

        dateView = findViewById(R.id.tv_trackdate);

        trackNumberView = findViewById(R.id.tv_tracknumber);

        priceView = findViewById(R.id.tv_packageprice);

        detailsView = findViewById(R.id.tv_packagedetails);

        nameView = findViewById(R.id.tv_cusname);

        addressView = findViewById(R.id.tv_address);

        phoneView = findViewById(R.id.tv_cusphone);

        customerAddressView = findViewById(R.id.tv_cusaddress);

        cityView = findViewById(R.id.tv_cuscity);

        provinceView = findViewById(R.id.tv_cusprovience);

        additionalPhoneView = findViewById(R.id.tv_additionalnumber);

        TextView pendingView = findViewById(R.id.tv_pending);

        // The date line is the created_at label, a spaced colon, then createdAt as formatted by
        // TrackDetailsActivity.formatDateTime.
        dateView.setText(getResources().getString(R.string.created_at) + "   :   " + TrackDetailsActivity.formatDateTime(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).createdAt));

        AppUtils.appendAndSetText(new StringBuilder().append(getResources().getString(R.string.track_num)).append("   :   "), ApiConstants.pendingItems.get(ApiConstants.selectedIndex).packageNumber, trackNumberView);

        // The currency id picks the format of the trimmed price. For a price of " 2500 ", "1"
        // gives "2500 IQD", "2" gives "$ 2500", and any other id gives "2500" alone.
        priceView.setText(preferences.getString("CURRENCY_ID").equals("1") ? ApiConstants.pendingItems.get(ApiConstants.selectedIndex).packagePrice.trim() + " IQD" : preferences.getString("CURRENCY_ID").equals("2") ? "$ " + ApiConstants.pendingItems.get(ApiConstants.selectedIndex).packagePrice.trim() : ApiConstants.pendingItems.get(ApiConstants.selectedIndex).packagePrice.trim());

        detailsView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).packageDetails);

        // The Arabic and English branches read different fields for address, city and province.
        // The customer address comes from addressReceived in both.
        if (isArabic) {

            addressView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).addressSendFromAr);

            customerAddressView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).addressReceived);

            cityView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).cityAr);

            provinceView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).provinceAr);

        } else {

            addressView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).addressSendFromEng);

            customerAddressView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).addressReceived);

            cityView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).cityEng);

            provinceView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).provinceEng);

        }

        nameView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).customerName);

        phoneView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).customerPhone);

        // An empty additional number hides the view with GONE, so it takes no space; otherwise the
        // view is shown with the number.
        if (!ApiConstants.pendingItems.get(ApiConstants.selectedIndex).additionalNumber.equalsIgnoreCase("")) {

            additionalPhoneView.setVisibility(View.VISIBLE);

            additionalPhoneView.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).additionalNumber);

        } else {

            additionalPhoneView.setVisibility(View.GONE);
        }

        // In Arabic, each listed detail view gets END gravity unless either AppUtils check returns
        // true for it. The date and track number views are not part of this step.
        if(isArabic){

            if (!AppUtils.keepsStartGravity(priceView) && !AppUtils.keepsOwnGravity(priceView)) {

                priceView.setGravity(Gravity.END);
            }

            if (!AppUtils.keepsStartGravity(detailsView) && !AppUtils.keepsOwnGravity(detailsView)) {

                detailsView.setGravity(Gravity.END);
            }

            if (!AppUtils.keepsStartGravity(addressView) && !AppUtils.keepsOwnGravity(addressView)) {

                addressView.setGravity(Gravity.END);
            }

            if (!AppUtils.keepsStartGravity(nameView) && !AppUtils.keepsOwnGravity(nameView)) {

                nameView.setGravity(Gravity.END);
            }

            if (!AppUtils.keepsStartGravity(phoneView) && !AppUtils.keepsOwnGravity(phoneView)) {

                phoneView.setGravity(Gravity.END);
            }

            if (!AppUtils.keepsStartGravity(additionalPhoneView) && !AppUtils.keepsOwnGravity(additionalPhoneView)) {

                additionalPhoneView.setGravity(Gravity.END);
            }

            if (!AppUtils.keepsStartGravity(customerAddressView) && !AppUtils.keepsOwnGravity(customerAddressView)) {

                customerAddressView.setGravity(Gravity.END);
            }

            if (!AppUtils.keepsStartGravity(cityView) && !AppUtils.keepsOwnGravity(cityView)) {

                cityView.setGravity(Gravity.END);
            }

            if (!AppUtils.keepsStartGravity(provinceView) && !AppUtils.keepsOwnGravity(provinceView)) {

                provinceView.setGravity(Gravity.END);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Read before setContentView and kept for the life of the activity; onResume and the
        // delete task use it without checking again.
        isArabic = ApiHelper.isArabicLocale(this);

        setContentView(R.layout.activity_pending_details);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Arabic uses the forward-arrow drawable as the up icon; other locales use the back arrow.
        if (isArabic) {

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);

        } else {

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }

        // The toolbar's own title is blanked, and the screen title goes into the layout's title
        // TextView instead.
        getSupportActionBar().setTitle("");

        titleView = findViewById(R.id.textview_activity_title);

        titleView.setText(getResources().getString(R.string.pending_details));
    }

    public class DeleteTrackTask extends AsyncTask<String, Integer, String> {

        /**
         * Holds the raw response body; it starts as "" and stays so when the request fails.
         */
        public String result = "";

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            loader.show(PendingDetailsActivity.this);
        }

        @Override
        public String doInBackground(String... params) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            // Timeouts come from ApiConstants CONNECT_TIMEOUT, READ_TIMEOUT and WRITE_TIMEOUT, all in seconds.
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);

            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);

            // AppUtils.buildClient receives the builder with the write timeout and returns the
            // client used for the call.
            OkHttpClient okHttpClient = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

            String URL = "https://www.merchant-portal.example/apitrackmarchantv7/merchant_track_list_delete";

            FormBody.Builder formBuilder = new FormBody.Builder();

            // The track id is read from the shared list when the request is built, so
            // selectedIndex must still point at the shown entry.
            formBuilder.add("track_id", ApiConstants.pendingItems.get(ApiConstants.selectedIndex).trackId);

            formBuilder.add("accesstoken", preferences.getString("ACCESSTOKEN"));

            formBuilder.add("device_id", preferences.getString("DEVICE_ID"));

            // AppUtils.buildFormWithPref gets the form builder, the USERID preference key and the
            // marchantid field name, and returns the finished body.
            FormBody formBody = AppUtils.buildFormWithPref(preferences, "USERID", formBuilder, "marchantid");

            Request request = AppUtils.buildRequest(URL, "POST", formBody);

            try {

                // On any failure, result stays "". new JSONObject("") then throws JSONException,
                // which onPostExecute catches and reports in a snackbar.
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

                // "1" removes the entry at index selectedIndex from the shared list, then goes back. "5"
                // logs out. Any other code shows the server's msg_ar or msg.
                if (jsonObject.optString("success").equalsIgnoreCase("1")) {

                    // Entries after the removed one move down one position in the shared list.
                    ApiConstants.pendingItems.remove(ApiConstants.selectedIndex);

                    getOnBackPressedDispatcher().onBackPressed();

                } else if (jsonObject.optString("success").equalsIgnoreCase("5")) {

                    // Code "5" hands control to ApiHelper.logout with this activity.
                    new ApiHelper().logout(PendingDetailsActivity.this);

                } else {

                    if (isArabic) {

                        // Arabic users see msg_ar and others see msg; optString gives "" when the
                        // key is absent, which yields an empty snackbar.
                        Snackbar snackbar = Snackbar.make(mainView, jsonObject.optString("msg_ar"), Snackbar.LENGTH_LONG);

                        View sbView = snackbar.getView();

                        TextView textView = sbView.findViewById(R.id.snackbar_text);

                        // The snackbar text is turned white through its snackbar_text view.
                        textView.setTextColor(Color.WHITE);

                        snackbar.show();

                    } else {

                        Snackbar snackbar = Snackbar.make(mainView, jsonObject.optString("msg"), Snackbar.LENGTH_LONG);

                        View sbView = snackbar.getView();

                        TextView textView = sbView.findViewById(R.id.snackbar_text);

                        textView.setTextColor(Color.WHITE);

                        snackbar.show();
                    }
                }

            } catch (JSONException e) {

                e.printStackTrace();

                // Reached for an empty or non-JSON body; it shows a generic message instead of the
                // server's.
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }
}
