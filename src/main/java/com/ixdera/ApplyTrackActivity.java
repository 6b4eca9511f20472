/*
 * Collects a parcel's price, details, send-from city, customer name, destination city and
 * province, address and phone numbers, then validates them and posts them to the parcel service.
 * The post is either a new track or, when the screen is started with the intent extra mode "edit",
 * an edit of the pending item at ApiConstants.selectedIndex. On creation CityLoadTask fetches the
 * merchant's cities, which fill both the destination and send-from spinners, and picking a
 * destination city starts ProvinceLoadTask for that city's provinces. Each spinner is driven by a
 * pair of index-aligned lists, one of ids and one of display names, whose adapters are refreshed
 * after each load. In edit mode the loaded names are matched against the stored pending item to
 * preselect the spinners, and its values prefill the text fields. A successful edit writes the
 * server's copy back into ApiConstants.pendingItems before the screen closes.
 */
package com.ixdera;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.ApplyFieldFormatWatcher;
import app.listeners.ApplyTrackSettingsOpener;
import app.listeners.TrackFieldFormatWatcher;

import app.models.PendingItem;
import app.models.TextHolder;
import app.models.ValueHolder;

import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.NetworkUtil;
import app.util.Prefs;
import app.util.SnackbarHelper;

import app.common.AppUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the send button and as the item-selected listener for all three
 * spinners, telling them apart by view id.
 */
public class ApplyTrackActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Preference store for the session values that the requests and the price hint read: device
     * id, access token, user id, currency, language and the merchant fields.
     */
    public Prefs session;
    /**
     * Progress indicator that each task shows in onPreExecute and dismisses in onPostExecute.
     */
    public ActivityLoader loader;
    public Spinner provinceSpinner, citySpinner, addressSendSpinner;
    public TextView trackNumberView, titleView;
    public TextInputLayout priceInputLayout;
    public EditText packagePrice, packageDetails, customerName, receivedAddress, customerPhone, additionalPhone;
    public Button sendButton;
    /**
     * Each adapter wraps the matching string list below by reference, so the tasks change that
     * list and then call notifyDataSetChanged instead of building a new adapter.
     */
    public ArrayAdapter<String> citiesAdapter = null, provinceAdapter = null, addressSendAdapter = null;
    public LinearLayout mainView;

    /**
     * Index-aligned with citiesStringList. Position 0 is an empty placeholder, and position i
     * holds the id of the city named at position i, so a spinner position maps straight to an id.
     */
    public ArrayList<ValueHolder> citiesList = new ArrayList<>();
    /**
     * Province ids are kept in the text field of each TextHolder, index-aligned with
     * provinceStringList, with a placeholder at 0 whose id is "".
     */
    public ArrayList<TextHolder> provinceList = new ArrayList<>();
    /**
     * Index-aligned with addressSendStringList but with no placeholder: position 0 is the
     * merchant's own city from data_city_marchant, followed by the same city objects that fill
     * citiesList.
     */
    public ArrayList<ValueHolder> addressSendFromList = new ArrayList<>();

    /**
     * Display names that the adapters render; a name at index i belongs to the holder at index i
     * in the matching holder list.
     */
    public ArrayList<String> citiesStringList = new ArrayList<>();
    public ArrayList<String> provinceStringList = new ArrayList<>();
    public ArrayList<String> addressSendStringList = new ArrayList<>();

    /**
     * Ids sent with the form. An empty string means nothing has been chosen, and onClick stops
     * with a prompt for that field.
     */
    public String selectedProvinceId = "", selectedCityId = "", selctedAddressSendId = "";
    /**
     * Read once at creation. It picks the message language and the up arrow, while the spinner
     * names follow the LANGUAGE_ID preference instead.
     */
    public boolean isArabic = false;
    /**
     * Becomes "edit" only when the launching intent asks for it. Otherwise it stays empty, which
     * means add mode.
     */
    public String mode = "";
    /**
     * Stays true until the first province load in edit mode has preselected the stored province,
     * so later city changes made by the user are not overridden.
     */
    public boolean isEditLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArabic = ApiHelper.isArabicLocale(ApplyTrackActivity.this);
        setContentView(R.layout.activity_apply_track);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Arabic uses the forward-pointing arrow as its up indicator, and other locales use the
        // back arrow.
        if (isArabic) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        // The action bar title is blanked because titleView shows the screen title.
        getSupportActionBar().setTitle("");
        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.apply_track));

        loader = new ActivityLoader(ApplyTrackActivity.this);
        session = new Prefs(ApplyTrackActivity.this);
        mainView = findViewById(R.id.mainView);
        trackNumberView = findViewById(R.id.tv_tracknumber);
        packagePrice = findViewById(R.id.et_pricepackage);
        priceInputLayout = findViewById(R.id.textinput_layout_package_price);
        packageDetails = findViewById(R.id.et_packagedetails);
        customerName = findViewById(R.id.et_cusname);
        receivedAddress = findViewById(R.id.et_addressreceived);
        customerPhone = findViewById(R.id.et_cusphone);
        additionalPhone = findViewById(R.id.et_aditionalphone);
        citySpinner = findViewById(R.id.spinnerCity);
        provinceSpinner = findViewById(R.id.spinnerProvince);
        addressSendSpinner = findViewById(R.id.spinnerAddressSend);
        citySpinner.setOnItemSelectedListener(ApplyTrackActivity.this);
        provinceSpinner.setOnItemSelectedListener(ApplyTrackActivity.this);
        addressSendSpinner.setOnItemSelectedListener(ApplyTrackActivity.this);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        // Seeds the province spinner with only its prompt, so it has something to show before any
        // city is chosen.
        provinceList.add(0, new TextHolder("", ""));
        provinceStringList.add(0, getResources().getString(R.string.select_customer_pro));
        // The city and send-from lists start empty and are filled by CityLoadTask.
        citiesAdapter = new ArrayAdapter<>(ApplyTrackActivity.this, android.R.layout.simple_spinner_item, citiesStringList);
        provinceAdapter = new ArrayAdapter<>(ApplyTrackActivity.this, android.R.layout.simple_spinner_item, provinceStringList);
        addressSendAdapter = new ArrayAdapter<>(ApplyTrackActivity.this, android.R.layout.simple_spinner_item, addressSendStringList);
        citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addressSendAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(citiesAdapter);
        provinceSpinner.setAdapter(provinceAdapter);
        addressSendSpinner.setAdapter(addressSendAdapter);

        try {
            // A missing extra, an empty one or any value other than "edit" leaves the screen in
            // add mode. An exception while reading it is only logged.
            if (getIntent().getStringExtra("mode") != null && !getIntent().getStringExtra("mode").equalsIgnoreCase("")) {
                if (getIntent().getStringExtra("mode").equalsIgnoreCase("edit")) {
                    mode = "edit";
                    isEditLoad = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fills the city and send-from spinners. In edit mode, once the response arrives, it also
        // preselects the stored city and prefills the form.
        new CityLoadTask().execute();
        try {
            // Currency id "1" gives the IQD hint and "2" gives the USD hint. Any other value, or
            // an exception while reading it, leaves the hint from the layout.
            if (session.getString("CURRENCY_ID").equals("1")) {
                priceInputLayout.setHint(getResources().getString(R.string.package_price_iqd));
            } else if (session.getString("CURRENCY_ID").equals("2")) {
                priceInputLayout.setHint(getResources().getString(R.string.package_price_usd));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // The customer phone and the additional phone get different watcher classes, each built
        // with this activity as context.
        customerPhone.addTextChangedListener(new ApplyFieldFormatWatcher(ApplyTrackActivity.this));
        additionalPhone.addTextChangedListener(new TrackFieldFormatWatcher(ApplyTrackActivity.this));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves all three spinners, so the view id picks the branch.
        Spinner spinner = (Spinner) parent;
        if(spinner.getId() == R.id.spinnerCity) {
            // Position 0 is the placeholder. Both the city and province ids are cleared and the
            // province spinner goes back to only its prompt, so onClick will ask for a city.
            if (position == 0) {
                selectedCityId = "";
                selectedProvinceId = "";
                provinceStringList.clear();
                provinceList.clear();
                provinceList.add(0, new TextHolder("", ""));
                provinceStringList.add(0, getResources().getString(R.string.select_customer_pro));
                provinceAdapter.notifyDataSetChanged();
            } else {
                // The request runs in the background and its onPostExecute runs later on the UI
                // thread, so the clears below always happen before the new provinces are added.
                // For example, choosing the city at position 3 sends citiesList.get(3).value,
                // empties the province lists now and refills them when the reply arrives.
                new ProvinceLoadTask(citiesList.get(position).value).execute();
                provinceStringList.clear();
                provinceList.clear();
                selectedProvinceId = "";
                // Setting the adapter again redraws the province spinner from the now empty list
                // until the response arrives.
                provinceSpinner.setAdapter(provinceAdapter);
                selectedCityId = citiesList.get(position).value;
            }
        }else if(spinner.getId() == R.id.spinnerProvince){
            // The province id lives in the holder's text field. The placeholder at position 0
            // yields "", which onClick rejects.
            selectedProvinceId = provinceList.get(position).text;
        }else if(spinner.getId() == R.id.spinnerAddressSend){
            // This list has no placeholder, so any position gives a real send-from city id.
            selctedAddressSendId = addressSendFromList.get(position).value;
        }
    }

    /**
     * Leaves the previously stored ids as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button, and every other item goes to the
        // default handling.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Checks run in a fixed order and stop at the first failure. Each failure shows its
        // message, and for text fields it also focuses that field. The form is sent only when
        // every check passes and the network is available.
        if (view.getId() == R.id.btn_send) {
            if (AppUtils.isEmpty(packagePrice, "")) {
                Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.enter_package_price), Snackbar.LENGTH_LONG);
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.show();
            } else if (AppUtils.textLength(packagePrice) >= 4) {
                if (AppUtils.isEmpty(packageDetails, "")) {
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.enter_package_details), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    packageDetails.requestFocus();
                } else if (selctedAddressSendId.equalsIgnoreCase("")) {
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.select_send_address), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (AppUtils.isEmpty(customerName, "")) {
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.enter_cus_name), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    customerName.requestFocus();
                } else if (selectedCityId.equalsIgnoreCase("")) {
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.select_customer_city), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (selectedProvinceId.equalsIgnoreCase("")) {
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.select_province), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (AppUtils.isEmpty(receivedAddress, "")) {
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.enter_received_address), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    receivedAddress.requestFocus();
                } else if (AppUtils.isEmpty(customerPhone, "")) {
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.enter_phone), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    customerPhone.requestFocus();
                } else if (AppUtils.textLength(customerPhone) >= 11 && AppUtils.textLength(customerPhone) <= 11) {
                    // The additional phone is not validated and is sent as entered, even when
                    // empty.
                    if (NetworkUtil.isNetworkAvailable(ApplyTrackActivity.this)) {
                        new SubmitTrackTask().execute();
                    } else {
                        // When offline nothing is sent. The snackbar offers a settings action
                        // handled by ApplyTrackSettingsOpener.
                        new SnackbarHelper().showSnackbar(mainView,
                                getResources().getString(R.string.net_connection),
                                getResources().getString(R.string.settings), new ApplyTrackSettingsOpener(ApplyTrackActivity.this));
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.phoneValid), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    customerPhone.requestFocus();
                }
            } else {
                Snackbar snackbar = Snackbar.make(mainView, getResources().getString(R.string.package_price_minimum), Snackbar.LENGTH_LONG);
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }

    /**
     * Untyped AsyncTask: doInBackground returns the response body as an Object, and onPostExecute
     * casts it back to String.
     */
    public class SubmitTrackTask extends AsyncTask {

        /**
         * Starts empty and changes only when the call returns a body.
         */
        public String response = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show(ApplyTrackActivity.this);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Connect and read timeouts come from ApiConstants in seconds. AppUtils.buildClient
            // applies the write timeout and returns the client.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

            getIntent().getStringExtra("mode");
            FormBody formBody;
            Request.Builder requestBuilder;
            String apiURL;
            // Three branches. Mode "edit" builds the edit request, while any other non-empty mode
            // and a missing mode both build the same add request.
            if (getIntent().getStringExtra("mode") != null && !getIntent().getStringExtra("mode").equalsIgnoreCase("")) {
                if (getIntent().getStringExtra("mode").equalsIgnoreCase("edit")) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    AppUtils.addTextField(packagePrice,formBuilder,"package_price");
                    AppUtils.addTextField(packageDetails,formBuilder,"package_details");
                    formBuilder.add("address_send", selctedAddressSendId);
                    AppUtils.addTextField(customerName,formBuilder,"customer_name");
                    AppUtils.addTextField(receivedAddress,formBuilder,"address_received");
                    formBuilder.add("province_id", selectedProvinceId);
                    formBuilder.add("city_id", selectedCityId);
                    AppUtils.addTextField(customerPhone,formBuilder,"customer_phone");
                    AppUtils.addTextField(additionalPhone,formBuilder,"additional_number");
                    formBuilder.add("device_id", session.getString("DEVICE_ID"));
                    formBuilder.add("accesstoken", session.getString("ACCESSTOKEN"));
                    formBuilder.add("marchantid", session.getString("USERID"));
                    // Identifies the edited track by the pending item at
                    // ApiConstants.selectedIndex, so that index has to still point to the item
                    // this screen was opened for.
                    formBuilder.add("track_id",ApiConstants.pendingItems.get(ApiConstants.selectedIndex).trackId);
                    formBody = formBuilder.build();
                    requestBuilder = new Request.Builder();
                    // The edit request carries no device_type, marchent_user_id or marchent_type,
                    // which both add requests send.
                    apiURL = "https://www.parcel-service.example/apitrackmarchantv7/pending_track_edit";
                }else{
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    AppUtils.addTextField(packagePrice,formBuilder,"package_price");
                    AppUtils.addTextField(packageDetails,formBuilder,"package_details");
                    formBuilder.add("address_send", selctedAddressSendId);
                    AppUtils.addTextField(customerName,formBuilder,"customer_name");
                    AppUtils.addTextField(receivedAddress,formBuilder,"address_received");
                    formBuilder.add("province_id", selectedProvinceId);
                    formBuilder.add("city_id", selectedCityId);
                    AppUtils.addTextField(customerPhone,formBuilder,"customer_phone");
                    AppUtils.addTextField(additionalPhone,formBuilder,"additional_number");
                    formBuilder.add("device_id", session.getString("DEVICE_ID"));
                    formBuilder.add("accesstoken", session.getString("ACCESSTOKEN"));
                    formBuilder.add("marchantid", session.getString("USERID"));
                    formBuilder.add("device_type", "android");
                    formBuilder.add("marchent_user_id", session.getString("marchent_user_id"));
                    // AppUtils.buildFormWithPref adds the marchent_type preference under the same
                    // key and returns the built form.
                    formBody = AppUtils.buildFormWithPref(session,"marchent_type",formBuilder,"marchent_type");
                    requestBuilder = new Request.Builder();
                    apiURL = "https://www.parcel-service.example/apitrackmarchantv7/add_merchant_track";
                }
            } else {
                // Builds the same fields and endpoint as the non-edit branch above.
                FormBody.Builder formBuilder = new FormBody.Builder();
                AppUtils.addTextField(packagePrice,formBuilder,"package_price");
                AppUtils.addTextField(packageDetails,formBuilder,"package_details");
                formBuilder.add("address_send", selctedAddressSendId);
                AppUtils.addTextField(customerName,formBuilder,"customer_name");
                AppUtils.addTextField(receivedAddress,formBuilder,"address_received");
                formBuilder.add("province_id", selectedProvinceId);
                formBuilder.add("city_id", selectedCityId);
                AppUtils.addTextField(customerPhone,formBuilder,"customer_phone");
                AppUtils.addTextField(additionalPhone,formBuilder,"additional_number");
                formBuilder.add("device_id", session.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", session.getString("ACCESSTOKEN"));
                formBuilder.add("marchantid", session.getString("USERID"));
                formBuilder.add("device_type", "android");
                formBuilder.add("marchent_user_id", session.getString("marchent_user_id"));
                formBody = AppUtils.buildFormWithPref(session,"marchent_type",formBuilder,"marchent_type");
                requestBuilder = new Request.Builder();
                apiURL = "https://www.parcel-service.example/apitrackmarchantv7/add_merchant_track";
            }
            // Every branch ends with a form-encoded POST to the URL it chose.
            requestBuilder.url(apiURL);
            requestBuilder.method("POST", formBody);
            Request request = requestBuilder.build();
            try {
                ApiHelper.bodyToString(request.body());
                // If the call throws, response stays "". new JSONObject("") then throws
                // JSONException in onPostExecute, which is caught, so the loader closes and the
                // screen stays open with the something-went-wrong message.
                response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(Object resultObj) {
            String result = (String) resultObj;
            super.onPostExecute(result);
            // The loader is dismissed before parsing, so it closes on every outcome, including a
            // parse failure.
            loader.dismiss();

            try {
                JSONObject mainObj = new JSONObject(result);
                JSONObject dataObj = mainObj.optJSONObject("data");
                // optString turns a numeric 1 into "1", so the flag matches whether the server
                // sends it as a number or as text.
                if (mainObj.optString("success").equalsIgnoreCase("1")) {
                    // The toast and track number are shown only when "data" is an object, but any
                    // success closes the screen.
                    if (dataObj != null) {
                        if (isArabic) {
                            Toast.makeText(ApplyTrackActivity.this, mainObj.optString("msg_ar"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ApplyTrackActivity.this, mainObj.optString("msg"), Toast.LENGTH_LONG).show();
                        }
                        trackNumberView.setText(dataObj.optString("package_number"));
                        // In edit mode the server's saved values are copied into the shared
                        // pending item, so anything that reads ApiConstants.pendingItems
                        // afterwards sees the edited fields.
                        if (mode.equalsIgnoreCase("edit")) {
                            PendingItem pendingItem = ApiConstants.pendingItems.get(ApiConstants.selectedIndex);
                            pendingItem.packageNumber = dataObj.optString("package_number");
                            pendingItem.packagePrice = dataObj.optString("package_price");
                            pendingItem.createdAt = dataObj.optString("date_added");
                            pendingItem.customerName = dataObj.optString("customer_name");
                            pendingItem.customerPhone = dataObj.optString("customer_phone");
                            pendingItem.additionalNumber = dataObj.optString("additional_number");
                            pendingItem.addressReceived = dataObj.optString("address_received");
                            pendingItem.cityEng = dataObj.optString("city_eng");
                            pendingItem.cityAr = dataObj.optString("city_ar");
                            pendingItem.provinceEng = dataObj.optString("province_eng");
                            pendingItem.provinceAr = dataObj.optString("province_ar");
                            pendingItem.packageDetails = dataObj.optString("package_details");
                            pendingItem.addressSendFromEng = dataObj.optString("address_send_from_eng");
                            pendingItem.addressSendFromAr = dataObj.optString("address_send_from_ar");
                            pendingItem.trackId = dataObj.optString("track_id");
                            // The item was changed in place, so this stores the same object back
                            // at its index.
                            ApiConstants.pendingItems.set(ApiConstants.selectedIndex, pendingItem);
                        }
                    }
                    // Closes the screen after any success, whether or not "data" was present.
                    finish();
                } else if (mainObj.optString("success").equalsIgnoreCase("5")) {
                    // Code "5" logs the user out through ApiHelper instead of showing a message.
                    new ApiHelper().logout(ApplyTrackActivity.this);
                } else {
                    // Any other code shows the server's message in the current language and keeps
                    // the form open for another try.
                    Snackbar snackbar;
                    if (isArabic) {
                        snackbar = Snackbar.make(mainView, mainObj.optString("msg_ar"), Snackbar.LENGTH_LONG);
                    } else {
                        snackbar = Snackbar.make(mainView, mainObj.optString("msg"), Snackbar.LENGTH_LONG);
                    }
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Bodies that do not parse as a JSON object end here with a generic message.
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    /**
     * Loads the merchant's destination cities and its own send-from city. In edit mode it then
     * restores the stored selections and field values.
     */
    public class CityLoadTask extends AsyncTask {

        public String response = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show(ApplyTrackActivity.this);
        }

        @Override
        public Object doInBackground(Object[] params) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

            session.getString("USERID");
            // AppUtils.newFormBuilder starts the form from the access token preference, then the
            // device id and token are added, and buildFormWithPref adds the user id preference
            // under marchantid.
            FormBody.Builder formBuilder = AppUtils.newFormBuilder(session, "ACCESSTOKEN");
            formBuilder.add("device_id", session.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", session.getString("ACCESSTOKEN"));
            FormBody formBody = AppUtils.buildFormWithPref(session,"USERID",formBuilder,"marchantid");
            Request request = AppUtils.buildRequest("https://www.parcel-service.example/apitrackmarchantv7/get_package_city","POST",formBody);
            try {
                response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(Object resultObj) {
            String result = (String) resultObj;
            super.onPostExecute(result);
            loader.dismiss();
            try {
                JSONObject mainObj = new JSONObject(result);
                mainObj.toString(1);
                JSONArray cityArray = mainObj.optJSONArray("data");
                JSONObject sendFromCityObj = mainObj.optJSONObject("data_city_marchant");
                // Taken from data_city_marchant before the success check, so the send button has a
                // send-from id even if the user never touches that spinner.
                selctedAddressSendId = ApiHelper.getStringOrEmpty(sendFromCityObj,"id");

                if (mainObj.optString("success").equalsIgnoreCase("1")) {
                    // The prompt and names are added only when "data" is an array. Otherwise a
                    // "City not available" message shows and the city lists stay empty.
                    if (cityArray != null) {
                        citiesList.add(new ValueHolder("",""));
                        citiesStringList.add(getResources().getString(R.string.select_customer_city));

                        // Names follow the LANGUAGE_ID preference: "en" gives English and anything
                        // else gives Arabic, regardless of isArabic.
                        if (session.prefs.getString("LANGUAGE_ID","").equalsIgnoreCase("en")) {

                            // The merchant's city goes first in the send-from lists, so it is that
                            // spinner's initial choice and matches the id stored above.
                            addressSendStringList.add(sendFromCityObj.optString("city_name_english"));
                            addressSendFromList.add(new ValueHolder(sendFromCityObj.optString("id"),sendFromCityObj.optString("city_name_english")));

                            for (int i = 0; i < cityArray.length(); i++) {
                                JSONObject cityData = cityArray.optJSONObject(i);
                                // Only the id goes into the holder, and the name goes to the
                                // string lists at the same index. For example, with cities A (id
                                // "3") and B (id "8"), citiesList holds placeholder, "3", "8"
                                // against names prompt, A, B. The send-from lists hold the
                                // merchant city, "3", "8" against its name, A, B.
                                ValueHolder city = new ValueHolder();
                                city.value = cityData.optString("id");
                                cityData.optString("city_name_english");
                                citiesList.add(city);
                                // The same ValueHolder object is placed in both lists.
                                addressSendFromList.add(city);
                                citiesStringList.add(cityData.optString("city_name_english"));
                                addressSendStringList.add(cityData.optString("city_name_english"));
                            }
                        } else {

                            addressSendStringList.add(sendFromCityObj.optString("city_name_arabic"));
                            addressSendFromList.add(new ValueHolder(sendFromCityObj.optString("id"),sendFromCityObj.optString("city_name_arabic")));

                            for (int i = 0; i < cityArray.length(); i++) {
                                JSONObject cityData = cityArray.optJSONObject(i);
                                ValueHolder city = new ValueHolder();
                                city.value = cityData.optString("id");
                                cityData.optString("city_name_arabic");
                                citiesList.add(city);
                                addressSendFromList.add(city);
                                citiesStringList.add(cityData.optString("city_name_arabic"));
                                addressSendStringList.add(cityData.optString("city_name_arabic"));
                            }
                        }

                        try {
                            // Edit mode preselects the destination city by comparing each name,
                            // ignoring case, with the stored English and Arabic city names.
                            if (getIntent().getStringExtra("mode") != null && !getIntent().getStringExtra("mode").equalsIgnoreCase("")) {
                                if (getIntent().getStringExtra("mode").equalsIgnoreCase("edit")) {
                                    int selectIndex = -1;
                                    // Checking both names finds the stored item whichever language
                                    // filled the list. The first match wins, and indexOf returns
                                    // that same position.
                                    for (String cityName : citiesStringList) {
                                        if (cityName.equalsIgnoreCase(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).cityEng) || cityName.equalsIgnoreCase(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).cityAr)) {
                                            selectIndex = citiesStringList.indexOf(cityName);
                                            break;
                                        }
                                    }
                                    if (selectIndex != -1) {
                                        // Changing the selection calls onItemSelected, which sets
                                        // selectedCityId and starts ProvinceLoadTask for this
                                        // city.
                                        citySpinner.setSelection(selectIndex);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(mainView, "City not available", Snackbar.LENGTH_LONG);
                        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                    // The adapters are refreshed after any success, including the case where no
                    // array came back.
                    citiesAdapter.notifyDataSetChanged();
                    addressSendAdapter.notifyDataSetChanged();
                } else {
                    // When the request reports failure, the server's message is shown in the
                    // current language and the lists stay empty.
                    Snackbar snackbar;
                    if (isArabic) {
                        snackbar = Snackbar.make(mainView, mainObj.optString("msg_ar"), Snackbar.LENGTH_LONG);
                    } else {
                        snackbar = Snackbar.make(mainView, mainObj.optString("msg"), Snackbar.LENGTH_LONG);
                    }
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Bodies that do not parse as a JSON object show a generic message.
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
            try {
                // Runs after the parse block whatever its outcome. In edit mode the text fields
                // are therefore filled even when the city request failed, though the spinners then
                // have nothing to preselect.
                if (getIntent().getStringExtra("mode") != null && !getIntent().getStringExtra("mode").equalsIgnoreCase("")) {
                    if (getIntent().getStringExtra("mode").equalsIgnoreCase("edit")) {
                        // The track number label is made visible only here, together with the edit
                        // title.
                        trackNumberView.setVisibility(View.VISIBLE);
                        trackNumberView.setText(getResources().getString(R.string.track_num) + " : " + ApiConstants.pendingItems.get(ApiConstants.selectedIndex).packageNumber);
                        titleView.setText(getResources().getString(R.string.edit_track));

                        // The stored price is trimmed before it is shown.
                        packagePrice.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).packagePrice.trim());
                        packageDetails.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).packageDetails);

                        int selectIndex = -1;
                        // Preselects the send-from spinner by matching either stored name. If none
                        // matches, it keeps the merchant's city at position 0.
                        for (String sendFromCityName : addressSendStringList) {
                            if (sendFromCityName.equalsIgnoreCase(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).addressSendFromEng) || sendFromCityName.equalsIgnoreCase(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).addressSendFromAr)) {
                                selectIndex = addressSendStringList.indexOf(sendFromCityName);
                                break;
                            }
                        }
                        if (selectIndex != -1) {
                            addressSendSpinner.setSelection(selectIndex);
                        }

                        customerName.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).customerName);

                        if(isArabic) {
                            receivedAddress.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).addressReceived);
                        }else {
                            receivedAddress.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).addressReceived);
                        }

                        customerPhone.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).customerPhone);
                        // An empty stored additional number leaves that field as it is.
                        if (!ApiConstants.pendingItems.get(ApiConstants.selectedIndex).additionalNumber.equalsIgnoreCase("")) {
                            additionalPhone.setText(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).additionalNumber);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the provinces of one city and refills the province spinner. It is started only from
     * onItemSelected when a real city is chosen.
     */
    public class ProvinceLoadTask extends AsyncTask {

        public String response = "";
        /**
         * The city id passed at construction and sent as city_id.
         */
        public String cityID = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show(ApplyTrackActivity.this);
        }

        /**
         * Stores the city id that doInBackground sends.
         */
        public ProvinceLoadTask(String cityId) {
            this.cityID = cityId;
        }

        @Override
        public Object doInBackground(Object[] params) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

            // Sends the same session fields as the city request, plus the chosen city id.
            FormBody.Builder formBuilder = AppUtils.newFormBuilder(session, "ACCESSTOKEN");
            formBuilder.add("device_id", session.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", session.getString("ACCESSTOKEN"));
            formBuilder.add("marchantid", session.getString("USERID"));
            formBuilder.add("city_id", cityID);

            Request request = AppUtils.buildRequest("https://www.parcel-service.example/apitrackmarchantv7/get_package_province","POST",formBuilder.build());
            try {
                response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(Object resultObj) {
            String result = (String) resultObj;
            super.onPostExecute(result);
            loader.dismiss();
            try {
                JSONObject mainObj = new JSONObject(result);
                mainObj.toString(1);
                JSONArray provinceArray = mainObj.optJSONArray("data");
                if (mainObj.optString("success").equalsIgnoreCase("1")) {
                    // Clearing again here means that when two replies arrive after quick city
                    // changes, the later one replaces the earlier list instead of appending to it.
                    provinceList.clear();
                    provinceStringList.clear();
                    // If "data" is not an array, the lists stay empty and selectedProvinceId stays
                    // "", so onClick stops at the province prompt.
                    if (provinceArray != null) {
                        provinceList.add(0, new TextHolder("", ""));
                        provinceStringList.add(0, getResources().getString(R.string.select_customer_pro));

                        if (session.prefs.getString("LANGUAGE_ID","").equalsIgnoreCase("en")) {
                            for (int i = 0; i < provinceArray.length(); i++) {
                                JSONObject provinceObj = provinceArray.optJSONObject(i);
                                TextHolder province = new TextHolder();
                                // The id goes into the text field, which onItemSelected reads back
                                // as selectedProvinceId.
                                province.text = provinceObj.optString("id");
                                provinceObj.optString("province");
                                provinceList.add(province);
                                provinceStringList.add(provinceObj.optString("province"));
                            }
                        } else {
                            for (int i = 0; i < provinceArray.length(); i++) {
                                JSONObject provinceObj = provinceArray.optJSONObject(i);
                                TextHolder province = new TextHolder();
                                province.text = provinceObj.optString("id");
                                provinceObj.optString("province_ar");
                                provinceList.add(province);
                                provinceStringList.add(provinceObj.optString("province_ar"));
                            }
                        }
                        try {
                            if (getIntent().getStringExtra("mode") != null && !getIntent().getStringExtra("mode").equalsIgnoreCase("")) {
                                // Only the first load after an edit-mode start preselects the
                                // stored province. Clearing isEditLoad here means loads triggered
                                // by the user's own city changes leave the province on its prompt.
                                if (getIntent().getStringExtra("mode").equalsIgnoreCase("edit") && isEditLoad) {
                                    isEditLoad = false;
                                    int selectIndex = -1;
                                    for (String provinceName : provinceStringList) {
                                        if (provinceName.equalsIgnoreCase(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).provinceEng) || provinceName.equalsIgnoreCase(ApiConstants.pendingItems.get(ApiConstants.selectedIndex).provinceAr)) {
                                            selectIndex = provinceStringList.indexOf(provinceName);
                                            break;
                                        }
                                    }
                                    if (selectIndex != -1) {
                                        // Changing the selection fires onItemSelected, which sets
                                        // selectedProvinceId from the matching holder.
                                        provinceSpinner.setSelection(selectIndex);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // keep the current selection
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(mainView, "Province not available", Snackbar.LENGTH_LONG);
                        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                    // Redraws the spinner from the refilled lists, or from the empty lists when no
                    // array arrived.
                    provinceAdapter.notifyDataSetChanged();
                } else {
                    // On failure the province lists stay empty from onItemSelected, so no province
                    // can be chosen until another city is picked.
                    Snackbar snackbar;
                    if (isArabic) {
                        snackbar = Snackbar.make(mainView, mainObj.optString("msg_ar"), Snackbar.LENGTH_LONG);
                    } else {
                        snackbar = Snackbar.make(mainView, mainObj.optString("msg"), Snackbar.LENGTH_LONG);
                    }
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }
}
