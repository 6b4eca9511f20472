/*
 * Shows a paged list of shipping records fetched from a server endpoint, ten rows per request, in
 * a RecyclerView. onCreate wires the views and loads the first page at start 0. Search by icon or
 * keyboard action, swipe-to-refresh, emptying the search field and the adapter's load-more
 * callback each launch a PageLoadTask. The task posts the paging window, session values from Prefs
 * and a keyword, then on the main thread replaces or extends items and notifies the adapter. The
 * fields offset, loadPending, hasMoreData and canLoadMore are shared by these callbacks and the
 * task, and together they decide whether a scroll fetches another page.
 */
package com.ixdera;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.AppUtils;
import app.adapters.ShippingWaitingAdapter;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.ActivityLoader;
import app.util.Prefs;
import app.util.SnackbarHelper;

import com.google.android.material.snackbar.Snackbar;
import com.ixdera.model.ShippingWaitingData;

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

public class ShippingWaitingList extends AppCompatActivity {
    public ShippingWaitingAdapter adapter;
    public RecyclerView recyclerView;
    public ActivityLoader progressDialog;
    public boolean isRtl = false;
    public List<ShippingWaitingData> items;
    public Prefs preferences;
    /**
     * Start index of the last page asked for. It moves in steps of 10, matching the length sent,
     * and returns to 0 on search, refresh or an emptied field.
     */
    public int offset = 0;
    public EditText searchField;
    public TextView titleView;
    /**
     * Scratch slot for the row being parsed; a new object is created for each row, so every entry
     * in items is distinct.
     */
    public ShippingWaitingData currentItem;
    public ImageView searchIcon;
    public boolean searchPending;
    /**
     * Raw length of the search text after the previous edit, so an empty field triggers a reload
     * only on the edit that empties it.
     */
    public int lastSearchLength = 0;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Arms paging. The first load-more callback after a search only sets it, and only a later
     * callback that finds it set fetches a page; it starts false and reloadList clears it.
     */
    public boolean loadPending = false;
    /**
     * True after a page with at least one row; an empty page or a non-success reply other than 5
     * sets it false, which stops further paging.
     */
    public boolean hasMoreData = false;
    /**
     * Keeps page requests from overlapping: cleared when a task starts or a page is requested, and
     * set again when the task finishes or its request fails.
     */
    public boolean canLoadMore = true;
    public CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_waiting_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        isRtl = ApiHelper.isArabicLocale(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // In an Arabic locale the up indicator is a forward arrow, otherwise a back arrow.
        if(isRtl){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        }else{
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        getSupportActionBar().setTitle("");

        items = new ArrayList<>();
        coordinatorLayout = findViewById(R.id.mainView);
        progressDialog = new ActivityLoader(ShippingWaitingList.this);
        titleView = findViewById(R.id.textview_activity_title);
        recyclerView = findViewById(R.id.recyclerview_shipping_waiting_list);
        searchIcon = findViewById(R.id.iv_search);
        searchField = findViewById(R.id.et_search);
        swipeRefresh = findViewById(R.id.swipe_container);

        titleView.setText(getResources().getString(R.string.shipping_waiting));
        preferences = new Prefs(this);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows the white-text snackbar and sends no request.
                if (AppUtils.textLength(searchField) == 0) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    TextView textView =
                            snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    reloadList(ShippingWaitingList.this);
                }
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ShippingWaitingAdapter(ShippingWaitingList.this, items, recyclerView);
        recyclerView.setAdapter(adapter);

        offset = 0;
        // First page at start 0 with no keyword; unlike reloadList, this load runs whatever the
        // USERAPPROVAL preference holds.
        new PageLoadTask("0", "").execute();

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; for any other action false is
                // returned so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (AppUtils.textLength(searchField) == 0) {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        TextView textView =
                                snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else {
                        reloadList(ShippingWaitingList.this);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        adapter.loadMoreListener = new ShippingWaitingAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with offset 0, the first callback after a search only sets loadPending.
                // The next one, if the first page came back non-empty and no task is running,
                // moves offset to 10 and asks for rows from 10 with the current field text.
                if(loadPending && hasMoreData && canLoadMore) {
                    canLoadMore = false;
                    offset += 10;
                    new PageLoadTask(String.valueOf(offset), AppUtils.getText(searchField)).execute();
                }else{
                    loadPending = true;
                    // No page is fetched on this path, so the adapter's loading flag is cleared
                    // here.
                    adapter.loading = false;
                    System.out.println("Loading False");

                }
            }
        };

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reloading on an emptied field happens only when USERAPPROVAL is "0", the same
                // gate that reloadList uses.
                if (preferences.getString("USERAPPROVAL").equalsIgnoreCase("0")) {
                    // An emptied search field reloads the unfiltered list
                    if (AppUtils.textLength(searchField) == 0 && searchField.getText().length() != lastSearchLength) {
                        offset = 0;
                        searchPending = true;
                        new PageLoadTask(String.valueOf(offset), "").execute();
                    }

                }
                // Recorded on every edit, whatever the preference, so the next comparison uses
                // this edit's length.
                lastSearchLength = searchField.getText().length();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                // Refresh always reloads the unfiltered first page. The spinner is stopped at
                // once, and the task's loader dialog shows progress instead.
                new PageLoadTask("0", "").execute();
                if(swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Static, but it reads and writes the given activity's fields. It does nothing unless
     * USERAPPROVAL is "0"; otherwise it disarms paging and reloads from start 0 in search mode, so
     * the field text becomes the keyword.
     */
    public static void reloadList(ShippingWaitingList activity) {
        if (activity.preferences.getString("USERAPPROVAL").equalsIgnoreCase("0")) {
            activity.loadPending = false;
            activity.offset = 0;
            activity.new PageLoadTask(String.valueOf(activity.offset), "SEARCH").execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Makes the toolbar arrow act like the back button; super still receives the item
            // afterwards.
            getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One request per instance. start is the row offset as text, and keyword is either the literal
     * SEARCH mode flag or the term to send. It writes the activity's paging fields from both the
     * background thread and the main thread.
     */
    public class PageLoadTask extends AsyncTask<String, String, String> {
        public String responseBody = "";
        public String start = "";
        public String keyword = "";

        public PageLoadTask(String start, String keyword) {
            this.start = start;
            this.keyword = keyword;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show(ShippingWaitingList.this);
            canLoadMore = false;
        }

        @Override
        public String doInBackground(String... args) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);

            OkHttpClient client = AppUtils.buildClient(
                    clientBuilder,
                    ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

            FormBody.Builder formBuilder = new FormBody.Builder();
            // "SEARCH" is a mode flag, not a search term. This branch sends the search field text
            // as keyword and leaves out marchent_user_id and marchent_type. The other branch sends
            // the keyword argument itself: empty, or the field text when paging.
            if (keyword.equalsIgnoreCase("SEARCH")) {
                formBuilder.add("start", start);
                // The page size of 10 matches the step that onLoadMore and the failure path apply
                // to offset.
                formBuilder.add("length", "10");
                formBuilder.add("marchantid", preferences.getString("USERID"));
                formBuilder.add("device_id", preferences.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", preferences.getString("ACCESSTOKEN"));
                AppUtils.addTextField(searchField, formBuilder, "keyword");
            } else {
                formBuilder.add("start", start);
                formBuilder.add("length", "10");
                formBuilder.add("marchantid", preferences.getString("USERID"));
                formBuilder.add("device_id", preferences.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", preferences.getString("ACCESSTOKEN"));
                formBuilder.add("keyword", keyword);
                formBuilder.add("marchent_user_id", preferences.getString("marchent_user_id"));
                formBuilder.add("marchent_type", preferences.getString("marchent_type"));
            }
            Request request = AppUtils.buildRequest(
                    "https://www.merchant-track.example/apitrackmarchantv7/shippedwaitordersgetdata", "POST", formBuilder.build());
            try {
                ApiHelper.bodyToString(request.body());
                Response response =
                        client.newCall(request).execute();
                responseBody = response.body().string();

            } catch (Exception e) {
                // On any failure responseBody stays "". The JSONObject constructor in
                // onPostExecute then throws, its catch shows the failure snackbar, and the list is
                // left as it was. A failed later page is asked for again on the next scroll.
                e.printStackTrace();
                // Example: a request at start 20 fails, offset drops back to 10, and the next
                // scroll adds 10 and asks for 20 again. A failed first page leaves offset at 0.
                if (!start.equals("0")) {
                    offset -= 10;
                }
                canLoadMore = true;
            }
            return responseBody;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Set again before parsing, so a failed or malformed reply does not block paging.
            canLoadMore = true;
            progressDialog.dismiss();
            try {
                JSONObject mainObject = new JSONObject(result);
                if (ApiHelper.getStringOrEmpty(mainObject, "success").equalsIgnoreCase("1")) {
                    JSONArray trackArray = ApiHelper.getJsonArrayOrEmpty(mainObject, "data");
                    // A start of 0 (first load, refresh, search or emptied field) replaces the
                    // list; any other start appends to it.
                    if (start.equalsIgnoreCase("0")) {
                        items.clear();
                    }

                    if (trackArray.length() == 0) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }

                    mainObject.toString(1);
                    for (int i = 0; i < trackArray.length(); i++) {
                        JSONObject dataObject = trackArray.getJSONObject(i);
                        currentItem = new ShippingWaitingData();
                        currentItem.setServer_time(dataObject.optString("server_time"));
                        currentItem.setServer_time_preinterval(dataObject.optString("server_time_preinterval"));
                        currentItem.setDriverReply(dataObject.optString("driver_reply"));
                        currentItem.setCustomerName(dataObject.optString("customer_name"));
                        // Fields read with optString become an empty string when absent.
                        // customer_address, customer_phone_number, notes and unread_count use
                        // getString, so a row without one of them throws, and the catch below
                        // reports the failure.
                        currentItem.setCustomerAddress(dataObject.getString("customer_address"));
                        currentItem.setCustomerPhone(dataObject.getString("customer_phone_number"));
                        currentItem.setNotes(dataObject.getString("notes"));
                        currentItem.setUnread_count(dataObject.getString("unread_count"));
                        currentItem.setDateAdd(dataObject.optString("date_add"));
                        currentItem.setDateShipped(dataObject.optString("date_shipped"));
                        currentItem.setWaitingDate(dataObject.optString("waiting_date"));
                        currentItem.setPackageNumber(dataObject.optString("package_number"));
                        currentItem.setPackageShippedCity(dataObject.optString("package_shipped_city"));
                        currentItem.setPackageShippedCityAR(dataObject.optString("package_shipped_city_ar"));
                        currentItem.setPackageShippedToAR(dataObject.optString("package_shipped_to_ar"));
                        currentItem.setPackageShippedTo(dataObject.optString("package_shipped_to"));

                        items.add(currentItem);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A success value of 5 logs the user out through ApiHelper; any other value
                    // ends paging and leaves the list unchanged.
                    if (ApiHelper.getStringOrEmpty(mainObject, "success").equalsIgnoreCase("5")) {
                        new ApiHelper().logout(ShippingWaitingList.this);
                    } else {
                        hasMoreData = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(coordinatorLayout, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Taking the adapter off recycles every row, which stops the rows' countdowns.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }


}
