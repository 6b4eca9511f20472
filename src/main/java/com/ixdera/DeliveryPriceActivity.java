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
import app.adapters.MonthListAdapter;
import app.models.StatementStub;
import app.models.TransactionRecord;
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

public class DeliveryPriceActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView titleView;
    public LinearLayout mainView, fromCityLayout, toCityLayout;

    public RecyclerView cityRecyclerView;
    public DeliveryPriceAdapter cityAdapter;

    public ActivityLoader loadingHelper;
    public Prefs prefsStore;

    public boolean isArabic = false;
    /**
     * Filled only by LoadCitiesTask, and appended to without being cleared. Until that task
     * succeeds, the city dialog receives an empty list.
     */
    public ArrayList<TransactionRecord> cities = new ArrayList<>();
    public ArrayList<StatementStub> packages = new ArrayList<>();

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
        fromCityLayout.setOnClickListener(this);

        toCityLayout = findViewById(R.id.ll_toCity);
        toCityLayout.setOnClickListener(this);

        fromCityText = findViewById(R.id.tv_fromCity);
        toCityText = findViewById(R.id.tv_toCity);

        // The price list always starts with ten default StatementStub rows. Nothing in this class
        // adds to, removes or replaces them.
        for (int i = 0; i < 10; i++) {
            StatementStub earning = new StatementStub();
            packages.add(earning);
        }

        cityRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager cii = new LinearLayoutManager(DeliveryPriceActivity.this, RecyclerView.VERTICAL, false);
        cityRecyclerView.setLayoutManager(cii);
        cityAdapter = new DeliveryPriceAdapter(DeliveryPriceActivity.this, packages);
        cityRecyclerView.setAdapter(cityAdapter);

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
     * Shows a bottom sheet of cities. type "FROM" (case-insensitive) fills the origin label, and
     * any other value fills the destination label.
     */
    public final void showDialogs(final ArrayList<TransactionRecord> cities, int selId, String type) {
        Dialog dialog = new Dialog(DeliveryPriceActivity.this, R.style.MaterialDialogSheet);
        View view = LayoutInflater.from(DeliveryPriceActivity.this).inflate(R.layout.month_list, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = new DisplayMetrics();
        DeliveryPriceActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The sheet takes half the screen height. For example, 1920 px tall gives (int)(50 * 1920
        // / 100.0f) = 960 px.
        int height = (int) (50 * dm.heightPixels / 100.0f);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.select_cit));
        RecyclerView rcv_month = view.findViewById(R.id.rcv_month);
        rcv_month.setHasFixedSize(true);
        MonthListAdapter monthListAdapter = new MonthListAdapter(DeliveryPriceActivity.this, isArabic, cities, selId);
        rcv_month.setAdapter(monthListAdapter);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(DeliveryPriceActivity.this,
                        LinearLayoutManager.VERTICAL, false);
        rcv_month.setLayoutManager(linearLayoutManager);

        dialog.findViewById(R.id.back_me_plz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        monthListAdapter.selectionListener = new MonthSelectionHandler(cities, type, dialog);
        dialog.show();
    }

    /**
     * The city sheet's selection listener. A row click (MonthClickListener) hands it to
     * DeliveryPriceUpdater, which fills the from or to label and closes the sheet.
     */
    public class MonthSelectionHandler implements MonthListAdapter.MonthSelectionListener {
        public final DeliveryPriceActivity activity = DeliveryPriceActivity.this;
        public final ArrayList<TransactionRecord> cities;
        public final String type;
        public final Dialog dialog;

        public MonthSelectionHandler(ArrayList<TransactionRecord> cities, String type, Dialog dialog) {
            this.cities = cities;
            this.type = type;
            this.dialog = dialog;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fromCity:
                // Both dialogs always open with index 0 as the selection, whatever was picked
                // before.
                showDialogs(cities, 0, "FROM");
                break;
            case R.id.ll_toCity:
                showDialogs(cities, 0, "TO");
                break;
            default:
                break;
        }
    }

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
                // The array is read before the success check. When success is not "1", it is
                // ignored.
                JSONArray earningsDataArray = ApiHelper.getJsonArrayOrEmpty(jsonObject, "data");

                // Handle Data
                if (ApiHelper.getStringOrEmpty(jsonObject, "success").equalsIgnoreCase("1")) {
                    if (earningsDataArray.length() > 0) {
                        for (int i = 0; i < earningsDataArray.length(); i++) {
                            JSONObject earningDataObject = earningsDataArray.optJSONObject(i);
                            TransactionRecord earning = new TransactionRecord();
                            // A record whose parsing throws is still added, with whichever fields
                            // were set before the failure.
                            try {
                                earning.first = ApiHelper.getStringOrEmpty(earningDataObject, "id");
                                earning.second = ApiHelper.getStringOrEmpty(earningDataObject, "city_name_english");
                                earning.third = ApiHelper.getStringOrEmpty(earningDataObject, "city_name_arabic");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The list is added to in server order. Calling the task again would
                            // append a second copy of the cities.
                            cities.add(earning);
                        }
                    }
                } else if (ApiHelper.getStringOrEmpty(jsonObject, "success").equalsIgnoreCase("5")) {
                    ApiHelper ApiHelper = new ApiHelper();
                    ApiHelper.logout(DeliveryPriceActivity.this);
                } else {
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
