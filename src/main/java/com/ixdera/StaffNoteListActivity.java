/*
 * Shows staff reply notes as a paged, searchable list fetched from the server, ten rows per
 * request. onCreate wires the toolbar, views, adapter and listener objects, then starts the first
 * load with LoadNotesTask if a network is available. The task shows the loader, posts the session
 * credentials with an offset and keyword in the background, then turns the JSON reply into
 * ShippingWaitingData rows in noteList. noteList is the same list the adapter holds, so rows
 * change in place and the adapter is then notified. The public fields let the listener objects,
 * which are built with this activity, reach the shared list and paging state.
 */
package com.ixdera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.SearchEditorActionListener;
import app.listeners.StaffNoteSearchWatcher;
import app.listeners.StaffNoteRefreshListener;
import app.adapters.StaffNoteListAdapter;
import app.util.ApiHelper;
import app.util.NetworkUtil;
import app.util.SnackbarHelper;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.Prefs;
import app.listeners.StaffNoteListClickListener;
import app.listeners.StaffNoteListSettingsCallback;
import app.listeners.StaffNoteLoadMoreListener;

import app.common.AppUtils;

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

/**
 * Staff Reply Notes List View
 * Displays all staff reply notes
 */

public class StaffNoteListActivity extends AppCompatActivity {

    public CoordinatorLayout coordinatorLayout;
    public ActivityLoader loadingDialog;
    /**
     * Set from ApiHelper.isArabicLocale in onCreate; it only picks which up-arrow drawable the
     * toolbar gets.
     */
    public boolean isRtl = false;

    /**
     * The adapter is built with this instance, so the task clears and fills it in place; assigning
     * a new list after onCreate would leave the adapter showing the old one.
     */
    public List<ShippingWaitingData> noteList;
    public StaffNoteListAdapter adapter;
    public Prefs session;
    /**
     * Offset for paging, sent as the "start" field; both the first load and reloadList set it back
     * to 0.
     */
    public int startIndex = 0;
    /**
     * Reused for each row built in the parse loop; after a load it still points at the last row
     * added.
     */
    public ShippingWaitingData currentItem;
    /**
     * False from onPreExecute until the request fails or onPostExecute runs, so it is false only
     * while a load is in flight.
     */
    public boolean loaded;
    /**
     * hasMoreData is true after a successful page with at least one row, and false after an empty
     * page or a reply whose success code is neither "1" nor "5".
     */
    public boolean hasMoreData, enabled;
    public int lastSearchLength = 0;

    public TextView titleText;
    public RecyclerView recyclerView;
    public ImageView searchIcon;
    public EditText searchInput;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRtl = ApiHelper.isArabicLocale(this);

        setContentView(R.layout.activity_staff_note_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isRtl) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        // The toolbar's own title is blanked; the visible title is set on titleText below.
        getSupportActionBar().setTitle("");
        noteList = new ArrayList<ShippingWaitingData>();

        coordinatorLayout = findViewById(R.id.mainView);
        loadingDialog = new ActivityLoader(this);

        titleText = findViewById(R.id.textview_activity_title);
        recyclerView = findViewById(R.id.recyclerview_shipping_waiting_list);
        searchIcon = findViewById(R.id.iv_search);
        searchInput = findViewById(R.id.et_search);
        swipeRefresh = findViewById(R.id.swipe_container);

        session = new Prefs(this);
        titleText.setText(getResources().getString(R.string.staff_reply));
        searchIcon.setOnClickListener(new StaffNoteListClickListener(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(StaffNoteListActivity.this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // Declares that item changes never resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        adapter = new StaffNoteListAdapter(this, noteList, recyclerView);
        recyclerView.setAdapter(adapter);
        // Set after the adapter exists, since the listener is attached to the adapter's field.
        adapter.loadMoreListener = new StaffNoteLoadMoreListener(this);

        // Offline, no request is made and the list stays empty; the snackbar's settings action
        // goes to the callback.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            new SnackbarHelper().showSnackbar(coordinatorLayout, getResources().getString(R.string.net_connection),
                    getResources().getString(R.string.settings), new StaffNoteListSettingsCallback(this));
        } else {
            startIndex = 0;
            // Start "0" makes onPostExecute clear the list before adding rows, and the empty
            // keyword is sent as it is.
            new LoadNotesTask("0", "").execute();
        }
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchInput.addTextChangedListener(new StaffNoteSearchWatcher(this));
        swipeRefresh.setOnRefreshListener(new StaffNoteRefreshListener(this));
    }

    // Load staff reply notes list from server
    public class LoadNotesTask extends AsyncTask<String, Void, String> {

        /**
         * Offset string sent to the server; "0" marks a first page, which replaces the list
         * instead of appending to it.
         */
        public String start = "";
        /**
         * "SEARCH" in any case means the search box text is sent as the keyword; any other value
         * is sent unchanged.
         */
        public String keyword = "";
        // Holds the last successful response for error handling
        public String lastResponse = "";

        public LoadNotesTask(String start, String keyword) {
            this.start = start;
            this.keyword = keyword;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts and dismissed at the top of onPostExecute, whatever
            // the reply holds.
            loadingDialog.show(StaffNoteListActivity.this);
            loaded = false;
        }

        @Override
        public String doInBackground(String... params) {
            OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
            okBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            okBuilder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(okBuilder, ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS, okBuilder);
            FormBody.Builder formBuilder;
            String searchKeyword;
            // Both branches add the same fields and differ only in the keyword source. Example:
            // keyword "search" with "abc" in the box sends keyword=abc, while keyword "" sends an
            // empty keyword.
            if (keyword.equalsIgnoreCase("SEARCH")) {
                formBuilder = new FormBody.Builder();
                formBuilder.add("start", start);
                // Each request asks for at most 10 rows beginning at start.
                formBuilder.add("length", "10");
                formBuilder.add("marchantid", session.getString("USERID"));
                formBuilder.add("device_id", session.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", session.getString("ACCESSTOKEN"));
                // The box text is read when the request is built, not when the task was created.
                searchKeyword = AppUtils.getText(searchInput);
            } else {
                formBuilder = new FormBody.Builder();
                formBuilder.add("start", start);
                formBuilder.add("length", "10");
                formBuilder.add("marchantid", session.getString("USERID"));
                formBuilder.add("device_id", session.getString("DEVICE_ID"));
                formBuilder.add("accesstoken", session.getString("ACCESSTOKEN"));
                searchKeyword = keyword;
            }
            formBuilder.add("keyword", searchKeyword);
            Request request = AppUtils.buildRequest("https://www.delivery-app.example/apitrackmarchantv7/staffreplaygetdata", "POST", formBuilder.build());
            String responseBody;
            try {
                Response response = client.newCall(request).execute();
                responseBody = response.body().string();
                // Updated only after a body is read, so a later failure falls back to the last
                // body received.
                lastResponse = responseBody;
            } catch (Exception e) {
                e.printStackTrace();
                loaded = true;
                // A failed request returns lastResponse instead of throwing. If that text does not
                // parse as JSON, the JSONException below is caught, the list is left unchanged and
                // the failure is shown.
                responseBody = lastResponse;
            }
            return responseBody;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag is reset and the loader dismissed before parsing, so neither stays stuck if
            // the JSON is bad.
            loaded = true;
            loadingDialog.dismiss();
            try {
                JSONObject jsonObj = new JSONObject(result);
                // "1" carries rows, "5" ends the session, and any other code stops paging and
                // leaves the list as it is.
                if (ApiHelper.getStringOrEmpty(jsonObj,"success").equalsIgnoreCase("1")) {
                    JSONArray dataArray = ApiHelper.getJsonArrayOrEmpty(jsonObj, "data");
                    // Example: start "10" keeps the rows already shown and appends up to 10 more
                    // after them.
                    if (start.equalsIgnoreCase("0")) {
                        noteList.clear();
                    }
                    // Only an empty page stops paging: a page of 3 rows still sets true, and the
                    // next request, returning 0 rows, sets false.
                    if (dataArray.length() == 0) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }

                    jsonObj.toString(1);
                    // Stored in a static field on ApiConstants, so it stays after this screen
                    // closes.
                    ApiConstants.totalCount = ApiHelper.getStringOrEmpty(jsonObj,"count");

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject noteObject = dataArray.getJSONObject(i);
                        currentItem = new ShippingWaitingData();

                        currentItem.setServer_time(ApiHelper.getStringOrEmpty(noteObject,"server_time"));
                        currentItem.setServer_time_preinterval(ApiHelper.getStringOrEmpty(noteObject,"server_time_preinterval"));
                        currentItem.setDriverReply(ApiHelper.getStringOrEmpty(noteObject,"driver_reply"));
                        currentItem.setCustomerName(ApiHelper.getStringOrEmpty(noteObject,"package_shipped_name"));
                        currentItem.setCustomerAddress(ApiHelper.getStringOrEmpty(noteObject,"package_shipped_address"));
                        currentItem.setCustomerPhone(ApiHelper.getStringOrEmpty(noteObject,"package_shipped_phone_number"));
                        currentItem.setNotes(ApiHelper.getStringOrEmpty(noteObject,"notes"));
                        currentItem.setUnread_count(ApiHelper.getStringOrEmpty(noteObject,"unread_count"));
                        currentItem.setDateAdd(ApiHelper.getStringOrEmpty(noteObject,"date_add"));
                        currentItem.setDateShipped(ApiHelper.getStringOrEmpty(noteObject,"first_shipped_date"));

                        currentItem.setWaitingDate(ApiHelper.getStringOrEmpty(noteObject,"waiting_date"));
                        currentItem.setPackageNumber(ApiHelper.getStringOrEmpty(noteObject,"package_number"));
                        currentItem.setPackageShippedCity(ApiHelper.getStringOrEmpty(noteObject,"package_shipped_city"));
                        currentItem.setPackageShippedCityAR(ApiHelper.getStringOrEmpty(noteObject,"package_shipped_city_ar"));
                        currentItem.setPackageShippedToAR(ApiHelper.getStringOrEmpty(noteObject,"package_shipped_to_ar"));
                        currentItem.setPackageShippedTo(ApiHelper.getStringOrEmpty(noteObject,"package_shipped_to"));
                        currentItem.setTrackid(ApiHelper.getStringOrEmpty(noteObject,"trackid"));

                        // Rows are added in the order the server's data array lists them.
                        noteList.add(currentItem);
                    }
                    // The whole adapter is refreshed once after the loop rather than once per row.
                    adapter.notifyDataSetChanged();
                } else if (ApiHelper.getStringOrEmpty(jsonObj,"success").equalsIgnoreCase("5")) {
                    ApiHelper apiHelper = new ApiHelper();
                    // The server's "5" code logs the user out through ApiHelper; the list and
                    // paging flags stay unchanged.
                    apiHelper.logout(StaffNoteListActivity.this);
                } else {
                    hasMoreData = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the list and hasMoreData keep their previous values.
                new SnackbarHelper().showSnackbar(coordinatorLayout, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes the screen as the back key does; the default handling then runs too.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles every row, which stops the rows' countdowns with the screen.
        recyclerView.setAdapter(null);
    }

    /**
     * Restarts loading from offset 0 in search mode, so the box text is sent and the list is
     * replaced. Nothing happens unless the stored USERAPPROVAL value is "0". No network check or
     * in-flight check is made, so a new task can start while another is loading.
     */
    public static void reloadList(final StaffNoteListActivity activity) {
        if (activity.session.getString("USERAPPROVAL").equalsIgnoreCase("0")) {
            activity.startIndex = 0;
            activity.new LoadNotesTask(String.valueOf(activity.startIndex), "SEARCH").execute();
        }
    }
}
