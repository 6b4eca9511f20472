/*
 * Shows a delivery price list and lets the user pick a from city and a to city from a bottom
 * sheet. onCreate binds the views, fills packages with ten default rows for DeliveryPriceAdapter,
 * and starts LoadCitiesTask. That task posts the stored credentials and appends each entry of the
 * response's data array to cities. Tapping either city row calls showCityDialog with that same
 * list and "FROM" or "TO", and it attaches a CitySelectionHandler that holds the list, the type
 * and the open sheet as the picker's selection listener. Server replies use "1" for data and "5"
 * to log out, and any other code shows the server message.
 */
package com.ixdera;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DeliveryPriceAdapter;
import app.adapters.CityPickerAdapter;
import app.models.StatementStub;
import app.models.CityEntry;
import app.util.ActivityLoader;
import app.util.ApiHelper;
import app.util.Prefs;
import app.util.ApiConstants;
import app.util.SnackbarHelper;

import app.common.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two city rows, which both route to onClick.
 */
public class DeliveryPriceActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView titleView;
    public LinearLayout mainView, fromCityLayout, toCityLayout;

    public RecyclerView priceRecyclerView;
    public DeliveryPriceAdapter priceAdapter;

    public ActivityLoader loadingHelper;
    public Prefs prefsStore;

    public boolean isArabic = false;
    /**
     * Starts empty and is only ever appended to by LoadCitiesTask. Each picker sheet gets this
     * same list, so a tap before the load finishes opens an empty sheet.
     */
    public ArrayList<CityEntry> cities = new ArrayList<>();
    /**
     * The same list object is handed to DeliveryPriceAdapter, so the adapter shows exactly these
     * rows.
     */
    public ArrayList<StatementStub> packages = new ArrayList<>();

    /**
     * Labels for the chosen cities; only they are bound here, and nothing in this class writes to
     * them.
     */
    public TextView fromCityText, toCityText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArabic = ApiHelper.isArabicLocale(DeliveryPriceActivity.this);

        setContentView(R.layout.activity_delivery_price);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isArabic) getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        else getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        getSupportActionBar().setTitle("");

        // Set Activity Title
        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.delivery_price));


        // Loading Helper
        loadingHelper = new ActivityLoader(this);

        // Preferences Store
        prefsStore = new Prefs(this);

        // Controls
        mainView = findViewById(R.id.mainView);

        fromCityLayout = findViewById(R.id.ll_fromCity);
        // Both city rows use this activity's onClick, which tells them apart by view id.
        fromCityLayout.setOnClickListener(this);

        toCityLayout = findViewById(R.id.ll_toCity);
        toCityLayout.setOnClickListener(this);

        fromCityText = findViewById(R.id.tv_fromCity);
        toCityText = findViewById(R.id.tv_toCity);

        // Adds ten default-constructed rows before the adapter is created, so the list shows ten
        // items from the start.
        for (int i = 0; i < 10; i++) {
            StatementStub row = new StatementStub();
            packages.add(row);
        }

        priceRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(DeliveryPriceActivity.this, RecyclerView.VERTICAL, false);
        priceRecyclerView.setLayoutManager(layoutManager);
        priceAdapter = new DeliveryPriceAdapter(DeliveryPriceActivity.this, packages);
        priceRecyclerView.setAdapter(priceAdapter);

        // Load Data
        new LoadCitiesTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new bottom sheet each time it is called. selectedIndex goes to the picker adapter,
     * and type ("FROM" or "TO") goes to the selection handler.
     */
    public final void showCityDialog(final ArrayList<CityEntry> cities, int selectedIndex, String type) {
        Dialog dialog = new Dialog(DeliveryPriceActivity.this, R.style.MaterialDialogSheet);
        // Reuses the month_list layout; its tv_title and rcv_month views are filled with city data
        // below.
        View view = LayoutInflater.from(DeliveryPriceActivity.this).inflate(R.layout.month_list, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = new DisplayMetrics();
        DeliveryPriceActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The sheet is half the screen height. For example, a 1921-pixel display gives 50 * 1921 /
        // 100.0f = 960.5, which the cast truncates to 960.
        int height = (int) (50 * dm.heightPixels / 100.0f);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Full width and pinned to the bottom, so it opens as a sheet from the bottom edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.select_cit));
        RecyclerView rcv_month = view.findViewById(R.id.rcv_month);
        rcv_month.setHasFixedSize(true);
        // The adapter gets the locale flag so it can show the Arabic or English city name.
        CityPickerAdapter cityPickerAdapter = new CityPickerAdapter(DeliveryPriceActivity.this, isArabic, cities, selectedIndex);
        rcv_month.setAdapter(cityPickerAdapter);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(DeliveryPriceActivity.this,
                        LinearLayoutManager.VERTICAL, false);
        rcv_month.setLayoutManager(linearLayoutManager);

        // The back control only closes the sheet, and no selection is made.
        dialog.findViewById(R.id.back_me_plz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // The handler keeps the dialog so the selection path can close the sheet it came from.
        cityPickerAdapter.selectionListener = new CitySelectionHandler(cities, type, dialog);
        dialog.show();
    }

    /**
     * The city sheet's selection listener. A row click (CityPickerClickListener) hands it to
     * CityLabelUpdater, which fills the from or to label and closes the sheet.
     */
    public class CitySelectionHandler implements CityPickerAdapter.CitySelectionListener {
        /**
         * Captures the enclosing activity, which exists for the whole time the handler is alive.
         */
        public final DeliveryPriceActivity activity = DeliveryPriceActivity.this;
        public final ArrayList<CityEntry> cities;
        public final String type;
        public final Dialog dialog;

        public CitySelectionHandler(ArrayList<CityEntry> cities, String type, Dialog dialog) {
            this.cities = cities;
            this.type = type;
            this.dialog = dialog;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fromCity:
                // Both rows always open the picker with index 0 selected; only the type string
                // differs.
                showCityDialog(cities, 0, "FROM");
                break;
            case R.id.ll_toCity:
                showCityDialog(cities, 0, "TO");
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the city list once at start-up and appends it to cities.
     */
    public class LoadCitiesTask extends AsyncTask<String, String, String> {

        public String lastResponse = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show(DeliveryPriceActivity.this);
        }

        @Override
        public String doInBackground(String... params) {
            // OkHttp Preparation
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS, builder);

            String apiCommand = "get_package_city";

            // Form Parameters Content
            prefsStore.getString("USERID");
            // Starts from AppUtils.newFormBuilder with the ACCESSTOKEN preference, then adds
            // device_id, accesstoken and, through buildFormWithPref, marchantid from USERID.
            FormBody.Builder formBuilder = AppUtils.newFormBuilder(prefsStore, "ACCESSTOKEN");
            formBuilder.add("device_id", prefsStore.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", prefsStore.getString("ACCESSTOKEN"));
            FormBody formBody = AppUtils.buildFormWithPref(prefsStore, "USERID", formBuilder, "marchantid");

            // Initial Request Preparation
            Request request = AppUtils.buildRequest("https://www.merchant-portal.example/apitrackmarchantv7/" + apiCommand, "POST", formBody);

            // Request Execution
            try {
                lastResponse = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lastResponse;
        }

        @Override
        public void onPostExecute(String apiResponse) {
            super.onPostExecute(apiResponse);
            loadingHelper.dismiss();
            try {
                // An empty response (the result of any request failure) makes this throw
                // JSONException. That exception is caught: cities stays as it was, and the
                // failure is shown.
                JSONObject jsonObject = new JSONObject(apiResponse);
                jsonObject.toString(1);
                // The data array is read before the success code is checked; it is used only on
                // the "1" branch.
                JSONArray citiesArray = ApiHelper.getJsonArrayOrEmpty(jsonObject, "data");

                // Handle Data
                if (ApiHelper.getStringOrEmpty(jsonObject, "success").equalsIgnoreCase("1")) {
                    if (citiesArray.length() > 0) {
                        for (int i = 0; i < citiesArray.length(); i++) {
                            JSONObject cityObject = citiesArray.optJSONObject(i);
                            CityEntry city = new CityEntry();
                            // If one of these reads throws, the exception is printed and the city
                            // is still added with whatever fields were already set.
                            try {
                                city.id = ApiHelper.getStringOrEmpty(cityObject, "id");
                                city.englishName = ApiHelper.getStringOrEmpty(cityObject, "city_name_english");
                                city.arabicName = ApiHelper.getStringOrEmpty(cityObject, "city_name_arabic");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Entries are appended, so running the task again would add each city
                            // a second time.
                            cities.add(city);
                        }
                    }
                } else if (ApiHelper.getStringOrEmpty(jsonObject, "success").equalsIgnoreCase("5")) {
                    // Code "5" logs the user out through ApiHelper.
                    ApiHelper apiHelper = new ApiHelper();
                    apiHelper.logout(DeliveryPriceActivity.this);
                } else {
                    // Any other code shows the server message in the current language (msg_ar or
                    // msg), with the text in white.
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
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }
}
