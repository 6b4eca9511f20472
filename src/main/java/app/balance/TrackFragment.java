/*
 * Shows a merchant's tracked packages in a paged list, with seven status tabs, a date range, a
 * search box and a city list loaded from the server. Tab clicks, searches, date picks and the
 * server-time refresh all create a TrackListTask. That task posts the offset, state filter, dates
 * and credentials, then in onPostExecute rebuilds or extends the static trackItems and items_new
 * lists the adapter draws from. Preferences carry state between the steps: SERVERTIME feeds the
 * default range, while TRACK_FROM_DATE and TRACK_TO_DATE hold the range in use. Opening a row
 * copies its fields into static ApiConstants fields and starts TrackDetailsActivity.
 */
package app.balance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.adapters.TrackListAdapter;
import app.common.AppUtils;
import app.adapters.TrackSelectionListener;
import app.models.PendingItem;
import app.models.TrackItem;
import app.models.CityEntry;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
import app.util.Formats;
import app.util.NetworkUtil;
import app.util.Prefs;
import app.util.SnackbarHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.ixdera.LandingPageActivity;
import com.ixdera.R;
import com.ixdera.TrackDetailsActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the tabs, date boxes, search icon and floating buttons wired in
 * onCreateView, and as the adapter's selection listener. Most state sits in public fields, and
 * onCreateView hands this fragment to several listener objects and AppUtils helpers.
 */
public class TrackFragment extends Fragment implements View.OnClickListener, TrackSelectionListener {

    /**
     * Built in onCreateView over trackItems; each change to that list in this class is followed by
     * notifyDataSetChanged on this adapter.
     */
    public TrackListAdapter mAdapter;
    public RecyclerView mRecyclerView;
    public View rootView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so the list outlives any one fragment instance. A recreated view gets an adapter
     * over this same list and shows the old rows until a load clears it. openTrackDetails indexes
     * into it by adapter position.
     */
    public static ArrayList<TrackItem> trackItems = new ArrayList<>();
    /**
     * Kept in step with trackItems: every clear and every add in this class touches both lists
     * together.
     */
    public static ArrayList<TrackItem> items_new = new ArrayList<>();

    /**
     * Fragment-level start index, reset to 0 before each fresh load. TrackListTask declares its
     * own String field with the same name, so inside the task offSet refers to the task's copy,
     * not this one.
     */
    public int offSet = 0;
    public boolean isSearch = false;
    public ConstraintLayout rl_all, rl_pending, rl_shipped, rl_received, rl_notreceived, rl_notreceivedConfirmed, rl_equipped;

    public TextView tv_all, tv_pending, tv_shipped, tv_received, tv_notreceived, tv_notreceivedConfirmed, tv_equipped;

    public View viewAll, viewPending, viewShipped, viewReceived, viewNotReceived, viewNotReceivedConfirmed, viewEquipped;
    /**
     * Set to false by a TrackListTask's onPreExecute, then back to true by its onPostExecute or
     * when doInBackground catches a failed call.
     */
    public boolean isLoading = true;
    public TextView shipping_tracks, confirm_not_received_tracks;
    public Dialog dialog;
    public LinearLayout ll_fromDate, ll_toDate, ll_calender, ll_cityList;
    public TextView tv_fromDate, tv_toDate,tv_CityName;
    public ImageView iv_search;
    public NavigationView navigationView;
    public EditText et_search;
    public RelativeLayout rl_search;
    public CoordinatorLayout coordinatorLayout;
    public Prefs prefs;
    public FloatingActionButton fab, fabMessage, fabAr, fabMessageAr;
    public HorizontalScrollView ll_horizontalScrollview;

    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    public boolean userVisible;
    public Animation fade_in, fade_out;
    public ActivityLoader activityLoader;

    /**
     * Written only by TrackListTask.onPostExecute: false for an empty or missing data array or a
     * failed response, true when a page brought rows.
     */
    public boolean hasMoreData = false;
    public boolean wasCleared = true;

    /**
     * Set once in onCreateView from ApiHelper.isArabicLocale. It chooses between the two FAB sets,
     * sets the tab strip's layout direction and picks the Arabic or English fields copied in
     * openTrackDetails.
     */
    public boolean isRtl = false;

    /**
     * Each constant's apiValue is posted as the state field, and ALL posts an empty string.
     * openTrackDetails stores name() instead, so the details screen receives, for example,
     * NOT_RECEIVED_CONFIRM rather than not_received_confirm.
     */
    public enum TrackFilter {
        ALL(""),
        PENDING("pending"),
        EQUIPPED("equipped"),
        RECEIVED("received"),
        NOT_RECEIVED("not_received"),
        SHIPPED("shipped"),
        NOT_RECEIVED_CONFIRM("not_received_confirm");

        public String apiValue;

        TrackFilter(String value) {
            this.apiValue = value;
        }
    }

    /**
     * Overwritten by every TrackListTask constructor, so creating a task for a tab changes the
     * filter even before it runs. Searches, date picks and the server-time refresh pass this value
     * back in to stay on the same tab.
     */
    public TrackFilter currentFilter = TrackFilter.ALL;

    /**
     * Posted as city_id with every list request; starts as "0".
     */
    public String selectedCityId = "0";
    /**
     * Replaced by the response handler in loadCityList.
     */
    public ArrayList<CityEntry> cityItems = new ArrayList<>();
    public int lastSearchLength = 0;

    /**
     * Finds the action view of the nav_shipping_waiting item in the drawer's NavigationView and
     * casts it to TextView, so that menu item needs a TextView action view and navigationView must
     * already be set. The styling is reapplied on each call and the text replaced; TrackListTask
     * passes the data_wait_count value.
     */
    public static void setShippingWaitingBadge(TrackFragment fragment, String message) {
        fragment.shipping_tracks = (TextView) fragment.navigationView.getMenu().findItem(R.id.nav_shipping_waiting).getActionView();
        fragment.shipping_tracks.setGravity(Gravity.CENTER_VERTICAL);
        fragment.shipping_tracks.setTypeface(null, Typeface.BOLD);
        fragment.shipping_tracks.setBackground(fragment.getResources().getDrawable(R.drawable.item_count));
        fragment.shipping_tracks.setTextSize(12.0f);
        // From API 23 the getColor overload that takes a theme is used, with null for no theme;
        // older versions use the single-argument form.
        fragment.shipping_tracks.setTextColor(Build.VERSION.SDK_INT >= 23
                ? fragment.getResources().getColor(R.color.colorWhite, null)
                : fragment.getResources().getColor(R.color.colorWhite));
        fragment.shipping_tracks.setText(message);
    }

    /**
     * Same steps as setShippingWaitingBadge but for nav_confirm_return, whose text TrackListTask
     * takes from total_not_received_confirm_driver_allocate_track.
     */
    public static void setConfirmReturnBadge(TrackFragment fragment, String message) {
        fragment.confirm_not_received_tracks = (TextView) fragment.navigationView.getMenu().findItem(R.id.nav_confirm_return).getActionView();
        fragment.confirm_not_received_tracks.setGravity(Gravity.CENTER_VERTICAL);
        fragment.confirm_not_received_tracks.setTypeface(null, Typeface.BOLD);
        fragment.confirm_not_received_tracks.setBackground(fragment.getResources().getDrawable(R.drawable.item_count));
        fragment.confirm_not_received_tracks.setTextSize(12.0f);
        fragment.confirm_not_received_tracks.setTextColor(Build.VERSION.SDK_INT >= 23
                ? fragment.getResources().getColor(R.color.colorWhite, null)
                : fragment.getResources().getColor(R.color.colorWhite));
        fragment.confirm_not_received_tracks.setText(message);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests the merchant's package cities and replaces cityItems with them; offline, it shows a
     * snackbar whose action opens system settings instead. The JSONException in the signature can
     * come from the put calls on the logging object, since the request itself sends its fields
     * through getParams.
     */
    public void loadCityList() throws JSONException {
        boolean isConnected = NetworkUtil.isNetworkAvailable(getActivity());
        if (isConnected) {
            Context context = getActivity();
            // A new Volley queue is built on each call, and the HurlStack passes every request URL
            // through ApiHelper.apiUrl before connecting.
            RequestQueue requestQueue = Volley.newRequestQueue(context, new HurlStack(ApiHelper::apiUrl));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id", prefs.prefs.getString("DEVICE_ID", ""));
            jsonObject.put("accesstoken", prefs.prefs.getString("ACCESSTOKEN", ""));
            jsonObject.put("marchantid", prefs.prefs.getString("USERID", ""));
            // This object serves only this log line, which prints its key names, not their values.
            System.out.println("Sam : requestSideMenu : param : " + jsonObject.names());

            StringRequest request = new StringRequest(Method.POST, "https://www.api.example/apitrackmarchantv7/get_package_city",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A null or empty body leaves cityItems as it was. If the body is not
                            // a JSON object, the constructor below throws before clear runs, so
                            // the old list also survives. A body without a data array clears the
                            // list and adds nothing.
                            boolean isResponseEmpty = (response == null || response.isEmpty());
                            if (!isResponseEmpty) {
                                try {
                                    JSONArray cityArray = new JSONObject(response).optJSONArray("data");
                                    cityItems.clear();
                                    // Each element supplies id plus English and Arabic names;
                                    // optString gives an empty string for a missing key.
                                    for (int i = 0; cityArray != null && i < cityArray.length(); i++) {
                                        CityEntry city = new CityEntry();
                                        city.id = cityArray.optJSONObject(i).optString("id");
                                        city.englishName = cityArray.optJSONObject(i).optString("city_name_english");
                                        city.arabicName = cityArray.optJSONObject(i).optString("city_name_arabic");
                                        cityItems.add(city);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are ignored.
                        }
                    }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("device_id", prefs.getString("DEVICE_ID"));
                    params.put("accesstoken", prefs.getString("ACCESSTOKEN"));
                    params.put("marchantid", prefs.getString("USERID"));
                    return params;
                }
            };
            // Each attempt may take 50000 milliseconds. retry rethrows the error it receives, so
            // Volley makes no further attempt and a timeout or failure goes straight to the error
            // listener above, which does nothing.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }

            });
            requestQueue.add(request);

        } else {
            SnackbarHelper snackbarHelper = new SnackbarHelper();

            // The snackbar uses the net_connection text with a settings action, anchored to
            // coordinatorLayout, which onCreateView sets before it calls this method.
            snackbarHelper.showSnackbar(coordinatorLayout, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new SnackbarHelper.ActionListener() {
                @Override
                public void onAction() {
                    // Opens the system settings screen with request code 0.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.ll_toDate:
                // The picker starts from the stored TRACK_TO_DATE when non-empty, otherwise from
                // the default end date Formats derives from SERVERTIME; showToDatePicker parses
                // either one as day-month-year.
                if (AppUtils.prefEquals(TrackFragment.this, prefs, "USERAPPROVAL", "0"))
                {
                    String toDatePrefs;
                    if (!AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_TO_DATE", ""))
                        toDatePrefs = prefs.getString("TRACK_TO_DATE");
                    else {
                        toDatePrefs = Formats.defaultToDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss");
                    }
                    showToDatePicker(toDatePrefs);
                }
                break;
            case R.id.ll_fromDate:
                // Here the value passed on is the stored TRACK_FROM_DATE, or the default start
                // date from SERVERTIME when that key is empty.
                if (AppUtils.prefEquals(TrackFragment.this, prefs, "USERAPPROVAL", "0"))
                {
                    String toDatePrefs;
                    if (!AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_FROM_DATE", ""))
                        toDatePrefs = prefs.getString("TRACK_FROM_DATE");
                    else {
                        toDatePrefs = Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss");
                    }
                    showFromDatePicker(toDatePrefs);
                }
                break;
            // Runs the same SEARCH load as the keyboard path, gated by the approval check inside
            // searchTracks.
            case R.id.iv_search:
                searchTracks();
                break;
            //Click on all tracks
            case R.id.rl_all:
            {
                // Every tab case follows the same order: enable refresh, empty both shared lists and
                // tell the adapter, reset the offset, start a load for that tab, then restyle all
                // seven tabs. Adding a tab means updating every case.
                swipeRefreshLayout.setEnabled(true);
                wasCleared = true;
                items_new.clear();
                trackItems.clear();
                mAdapter.notifyDataSetChanged();
                offSet = 0;
                // The action is "" when the search box is empty and "SEARCH" otherwise. Both lists
                // were just cleared, so the empty action's append simply fills them. With text
                // typed, SEARCH sends that text and onPostExecute clears again before filling.
                // Building the task also sets currentFilter to ALL.
                new TrackListTask(String.valueOf(offSet), et_search.getText().length() == 0 ? "" : "SEARCH", TrackFilter.ALL).execute();

                tv_all.setTypeface(null, Typeface.BOLD);
                tv_pending.setTypeface(null, Typeface.NORMAL);
                tv_equipped.setTypeface(null, Typeface.NORMAL);
                tv_shipped.setTypeface(null, Typeface.NORMAL);
                tv_received.setTypeface(null, Typeface.NORMAL);
                tv_notreceived.setTypeface(null, Typeface.NORMAL);
                tv_notreceivedConfirmed.setTypeface(null, Typeface.NORMAL);

                AppUtils.setTextColor(this,R.color.colorDeepBlue, tv_all);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_pending);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_equipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_shipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_received);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceived);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceivedConfirmed);

                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator, null, viewAll);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewPending);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewEquipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewShipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewReceived);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewNotReceived);
                // Unlike the six calls above, this indicator is set through getResources directly,
                // with the same null theme argument.
                viewNotReceivedConfirmed.setBackground(getResources().getDrawable(R.drawable.fragment_track_tab_indicator_unselected, null));
            }
                break;
            //Click on pending tracks
            case R.id.rl_pending:
            {
                swipeRefreshLayout.setEnabled(true);
                wasCleared = true;
                items_new.clear();
                trackItems.clear();
                mAdapter.notifyDataSetChanged();
                offSet = 0;
                // As in every tab case, the TrackListTask constructor switches currentFilter, here
                // to PENDING, which later searches and date picks reuse.
                new TrackListTask(String.valueOf(offSet), et_search.getText().length() == 0 ? "" : "SEARCH", TrackFilter.PENDING).execute();

                tv_all.setTypeface(null, Typeface.NORMAL);
                tv_pending.setTypeface(null, Typeface.BOLD);
                tv_equipped.setTypeface(null, Typeface.NORMAL);
                tv_shipped.setTypeface(null, Typeface.NORMAL);
                tv_received.setTypeface(null, Typeface.NORMAL);
                tv_notreceived.setTypeface(null, Typeface.NORMAL);
                tv_notreceivedConfirmed.setTypeface(null, Typeface.NORMAL);

                AppUtils.setTextColor(this,R.color.colorBlue, tv_all);
                AppUtils.setTextColor(this,R.color.colorDeepBlue, tv_pending);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_equipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_shipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_received);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceived);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceivedConfirmed);

                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewAll);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator, null, viewPending);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewEquipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewShipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewReceived);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewNotReceived);
                viewNotReceivedConfirmed.setBackground(getResources().getDrawable(R.drawable.fragment_track_tab_indicator_unselected, null));
            }
                break;
            //Click on equipped tracks
            case R.id.rl_equipped:
            {
                swipeRefreshLayout.setEnabled(true);
                wasCleared = true;
                items_new.clear();
                trackItems.clear();
                mAdapter.notifyDataSetChanged();
                offSet = 0;
                new TrackListTask(String.valueOf(offSet), et_search.getText().length() == 0 ? "" : "SEARCH", TrackFilter.EQUIPPED).execute();

                tv_all.setTypeface(null, Typeface.NORMAL);
                tv_pending.setTypeface(null, Typeface.NORMAL);
                tv_equipped.setTypeface(null, Typeface.BOLD);
                tv_shipped.setTypeface(null, Typeface.NORMAL);
                tv_received.setTypeface(null, Typeface.NORMAL);
                tv_notreceived.setTypeface(null, Typeface.NORMAL);
                tv_notreceivedConfirmed.setTypeface(null, Typeface.NORMAL);

                AppUtils.setTextColor(this,R.color.colorBlue, tv_all);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_pending);
                AppUtils.setTextColor(this,R.color.colorDeepBlue, tv_equipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_shipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_received);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceived);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceivedConfirmed);

                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewAll);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewPending);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator, null, viewEquipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewShipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewReceived);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewNotReceived);
                viewNotReceivedConfirmed.setBackground(getResources().getDrawable(R.drawable.fragment_track_tab_indicator_unselected, null));
            }
                break;
            //Click on shipped tracks
            case R.id.rl_shipped:
            {
                swipeRefreshLayout.setEnabled(true);
                wasCleared = true;
                items_new.clear();
                trackItems.clear();
                mAdapter.notifyDataSetChanged();
                offSet = 0;
                new TrackListTask(String.valueOf(offSet), et_search.getText().length() == 0 ? "" : "SEARCH", TrackFilter.SHIPPED).execute();

                tv_all.setTypeface(null, Typeface.NORMAL);
                tv_pending.setTypeface(null, Typeface.NORMAL);
                tv_equipped.setTypeface(null, Typeface.NORMAL);
                tv_shipped.setTypeface(null, Typeface.BOLD);
                tv_received.setTypeface(null, Typeface.NORMAL);
                tv_notreceived.setTypeface(null, Typeface.NORMAL);
                tv_notreceivedConfirmed.setTypeface(null, Typeface.NORMAL);

                AppUtils.setTextColor(this,R.color.colorBlue, tv_all);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_pending);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_equipped);
                AppUtils.setTextColor(this,R.color.colorDeepBlue, tv_shipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_received);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceived);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceivedConfirmed);

                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewAll);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewPending);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewEquipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator, null, viewShipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewReceived);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewNotReceived);
                viewNotReceivedConfirmed.setBackground(getResources().getDrawable(R.drawable.fragment_track_tab_indicator_unselected, null));
            }
                break;
            //Click on received tracks
            case R.id.rl_received:
            {
                swipeRefreshLayout.setEnabled(true);
                wasCleared = true;
                items_new.clear();
                trackItems.clear();
                mAdapter.notifyDataSetChanged();
                offSet = 0;
                new TrackListTask(String.valueOf(offSet), et_search.getText().length() == 0 ? "" : "SEARCH", TrackFilter.RECEIVED).execute();

                tv_all.setTypeface(null, Typeface.NORMAL);
                tv_pending.setTypeface(null, Typeface.NORMAL);
                tv_equipped.setTypeface(null, Typeface.NORMAL);
                tv_shipped.setTypeface(null, Typeface.NORMAL);
                tv_received.setTypeface(null, Typeface.BOLD);
                tv_notreceived.setTypeface(null, Typeface.NORMAL);
                tv_notreceivedConfirmed.setTypeface(null, Typeface.NORMAL);

                AppUtils.setTextColor(this,R.color.colorBlue, tv_all);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_pending);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_equipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_shipped);
                AppUtils.setTextColor(this,R.color.colorDeepBlue, tv_received);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceived);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceivedConfirmed);

                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewAll);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewPending);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewEquipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewShipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator, null, viewReceived);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewNotReceived);
                viewNotReceivedConfirmed.setBackground(getResources().getDrawable(R.drawable.fragment_track_tab_indicator_unselected, null));
            }
                break;
            //Click on not received tracks
            case R.id.rl_notreceived:
            {
                swipeRefreshLayout.setEnabled(true);
                wasCleared = true;
                items_new.clear();
                trackItems.clear();
                mAdapter.notifyDataSetChanged();
                offSet = 0;
                new TrackListTask(String.valueOf(offSet), et_search.getText().length() == 0 ? "" : "SEARCH", TrackFilter.NOT_RECEIVED).execute();

                tv_all.setTypeface(null, Typeface.NORMAL);
                tv_pending.setTypeface(null, Typeface.NORMAL);
                tv_equipped.setTypeface(null, Typeface.NORMAL);
                tv_shipped.setTypeface(null, Typeface.NORMAL);
                tv_received.setTypeface(null, Typeface.NORMAL);
                tv_notreceived.setTypeface(null, Typeface.BOLD);
                tv_notreceivedConfirmed.setTypeface(null, Typeface.NORMAL);

                AppUtils.setTextColor(this,R.color.colorBlue, tv_all);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_pending);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_equipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_shipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_received);
                AppUtils.setTextColor(this,R.color.colorDeepBlue, tv_notreceived);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceivedConfirmed);

                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewAll);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewPending);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewEquipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewShipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewReceived);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator, null, viewNotReceived);
                viewNotReceivedConfirmed.setBackground(getResources().getDrawable(R.drawable.fragment_track_tab_indicator_unselected, null));
            }
                break;
            //Click on not received confirmed tracks
            case R.id.rl_notreceivedconfirmed:
            {
                swipeRefreshLayout.setEnabled(true);
                wasCleared = true;
                items_new.clear();
                trackItems.clear();
                mAdapter.notifyDataSetChanged();
                offSet = 0;
                new TrackListTask(String.valueOf(offSet), et_search.getText().length() == 0 ? "" : "SEARCH", TrackFilter.NOT_RECEIVED_CONFIRM).execute();

                tv_all.setTypeface(null, Typeface.NORMAL);
                tv_pending.setTypeface(null, Typeface.NORMAL);
                tv_equipped.setTypeface(null, Typeface.NORMAL);
                tv_shipped.setTypeface(null, Typeface.NORMAL);
                tv_received.setTypeface(null, Typeface.NORMAL);
                tv_notreceived.setTypeface(null, Typeface.NORMAL);
                tv_notreceivedConfirmed.setTypeface(null, Typeface.BOLD);

                AppUtils.setTextColor(this,R.color.colorBlue, tv_all);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_pending);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_equipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_shipped);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_received);
                AppUtils.setTextColor(this,R.color.colorBlue, tv_notreceived);
                AppUtils.setTextColor(this,R.color.colorDeepBlue, tv_notreceivedConfirmed);

                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewAll);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewPending);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewEquipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewShipped);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewReceived);
                AppUtils.setBackground(this,R.drawable.fragment_track_tab_indicator_unselected, null, viewNotReceived);
                viewNotReceivedConfirmed.setBackground(getResources().getDrawable(R.drawable.fragment_track_tab_indicator, null));
            }
                break;
            // Swaps the date bar and the search bar with fade animations. While search shows, the
            // icon is the calendar, and while dates show it is the search glyph, which is the bar
            // a tap would switch to. If neither bar is visible, the tap does nothing.
            case R.id.fab:
                if (ll_calender.getVisibility() == View.VISIBLE) {
                    fab.setImageResource(R.drawable.calender);
                    ll_calender.startAnimation(fade_out);
                    ll_calender.setVisibility(View.GONE);
                    rl_search.startAnimation(fade_in);
                    rl_search.setVisibility(View.VISIBLE);
                } else if (rl_search.getVisibility() == View.VISIBLE) {
                    fab.setImageResource(R.drawable.search_small);
                    rl_search.startAnimation(fade_out);
                    rl_search.setVisibility(View.GONE);
                    ll_calender.startAnimation(fade_in);
                    ll_calender.setVisibility(View.VISIBLE);
                }
                break;
            // Same swap for the right-to-left button, which onCreateView shows in place of fab.
            case R.id.fab_ar:
                if (ll_calender.getVisibility() == View.VISIBLE) {
                    fabAr.setImageResource(R.drawable.calender);
                    ll_calender.startAnimation(fade_out);
                    ll_calender.setVisibility(View.GONE);
                    rl_search.startAnimation(fade_in);
                    rl_search.setVisibility(View.VISIBLE);
                } else if (rl_search.getVisibility() == View.VISIBLE) {
                    fabAr.setImageResource(R.drawable.search_small);
                    rl_search.startAnimation(fade_out);
                    rl_search.setVisibility(View.GONE);
                    ll_calender.startAnimation(fade_in);
                    ll_calender.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fab_message_ar:
                // When no installed app handles this ACTION_VIEW link, startActivity throws
                // ActivityNotFoundException and a long toast in Arabic is shown instead.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/000000000000000"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Context context = getActivity();
                    String msg = "الرجاء تثبيت Facebook Messenger";
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fab_message:
                // English-layout counterpart of the case above, with an English toast when no app
                // can open the link.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/000000000000000"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Any dialog still held in dialog is dismissed before the fragment is destroyed; the null
        // check covers the case where none was assigned.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Dismissing here as well means a dialog does not stay on screen while the fragment is
        // paused.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Copies the chosen row into static ApiConstants fields for the details screen. startActivity
     * only queues the launch, so the new activity is created after this method returns, with these
     * fields already set. position must index into trackItems; any other value throws
     * IndexOutOfBoundsException.
     */
    public void openTrackDetails(int position) {
        startActivity(new Intent(getActivity(), TrackDetailsActivity.class));
        ApiConstants.packageNumber = trackItems.get(position).packageNumber;

        // The right-to-left layout takes the Arabic city, address and province (cityAr, shippedAddressFormAr, provinceAr),
        // filled from the "_ar" JSON fields; otherwise city, shippedAddressForm and province are used.
        if (isRtl) {
            ApiConstants.city = trackItems.get(position).cityAr;
            ApiConstants.addressFromCustomer = trackItems.get(position).shippedAddressFormAr;
            ApiConstants.province = trackItems.get(position).provinceAr;
        } else {
            ApiConstants.city = trackItems.get(position).city;
            ApiConstants.addressFromCustomer = trackItems.get(position).shippedAddressForm;
            ApiConstants.province = trackItems.get(position).province;
        }

        ApiConstants.trackStatus = trackItems.get(position).status;
        ApiConstants.createdDate = trackItems.get(position).createdAt;
        ApiConstants.shippedDate = trackItems.get(position).dateShipped;
        ApiConstants.receivedDate = trackItems.get(position).receivedAt;
        ApiConstants.notificationEnabled = trackItems.get(position).notificationStatus;
        ApiConstants.notReceivedDate = trackItems.get(position).notReceivedAt;
        ApiConstants.trackId = trackItems.get(position).id;
        ApiConstants.messageCount = trackItems.get(position).noteCount;
        // name() gives the constant's Java name, for example PENDING, not the apiValue pending
        // that the server receives.
        ApiConstants.listStatus = currentFilter.name();


        // These fields are the same in both layouts; only city, address and province have Arabic
        // variants.
        ApiConstants.grossAmount= trackItems.get(position).grossAmount;
        ApiConstants.numberOfPackage= trackItems.get(position).numberOfPackage;
        ApiConstants.quantity= trackItems.get(position).quantity;
        ApiConstants.shippedName= trackItems.get(position).shippedName;
        ApiConstants.shippedPhone= trackItems.get(position).shippedPhone;
        ApiConstants.customerAddressDetails= trackItems.get(position).shippedAddress;
        ApiConstants.note= trackItems.get(position).note;
        ApiConstants.shippingAmount= trackItems.get(position).shippingAmount;

        // The adapter position matches the trackItems index, since the adapter was built over that
        // list.
        ApiConstants.selectedIndex = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views, picks LTR or RTL controls, attaches the adapter to the static list and
        // registers listeners. It always requests the city list. When the approval check passes
        // and ApiConstants.reloadRequired is set, it also starts a ServerTimeTask that ends in a
        // PULL of the first page. When reloadRequired is false, no track load starts here, and the
        // adapter shows whatever trackItems already holds.
        rootView = inflater.inflate(R.layout.fragment_track, container, false);

        // isRtl has to be known before the FAB visibility and tab-strip direction below are
        // chosen.
        isRtl = ApiHelper.isArabicLocale(getActivity());

        tv_all = rootView.findViewById(R.id.tv_all);
        tv_pending = rootView.findViewById(R.id.tv_pending);
        tv_equipped = rootView.findViewById(R.id.tv_equipped);
        tv_shipped = rootView.findViewById(R.id.tv_shipped);
        tv_received = rootView.findViewById(R.id.tv_received);
        tv_notreceived = rootView.findViewById(R.id.tv_notreceived);
        tv_notreceivedConfirmed = rootView.findViewById(R.id.tv_notreceivedconfirmed);
        // The drawer's NavigationView belongs to the host activity, not to this layout; both badge
        // methods read it.
        navigationView = getActivity().findViewById(R.id.nav_view);

        fab = rootView.findViewById(R.id.fab);
        fabMessage = rootView.findViewById(R.id.fab_message);
        fab.setOnClickListener(this);
        fabMessage.setOnClickListener(this);

        fabAr = rootView.findViewById(R.id.fab_ar);
        fabMessageAr = rootView.findViewById(R.id.fab_message_ar);
        fabAr.setOnClickListener(this);
        fabMessageAr.setOnClickListener(this);
        // Only one pair of floating buttons is visible at a time; both pairs share this fragment
        // as click listener.
        if (isRtl) {
            // Show Ar buttons, hide English ones
            fabAr.setVisibility(View.VISIBLE);
            fabMessageAr.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
            fabMessage.setVisibility(View.GONE);
        } else {
            // Show English buttons, hide Ar ones
            fabAr.setVisibility(View.GONE);
            fabMessageAr.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            fabMessage.setVisibility(View.VISIBLE);
        }

        rl_search = rootView.findViewById(R.id.rl_search);
        ll_calender = rootView.findViewById(R.id.ll_calender);
        ll_cityList = rootView.findViewById(R.id.ll_cityList);
        ll_fromDate = rootView.findViewById(R.id.ll_fromDate);
        ll_fromDate.setOnClickListener(this);
        ll_toDate = rootView.findViewById(R.id.ll_toDate);
        ll_toDate.setOnClickListener(this);
        tv_fromDate = rootView.findViewById(R.id.tv_fromDate);
        tv_CityName = rootView.findViewById(R.id.tv_cityName);
        tv_toDate = rootView.findViewById(R.id.tv_toDate);
        fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        activityLoader = new ActivityLoader(getActivity());

        // prefs must exist before the approval check, the server-time task and loadCityList below,
        // which all read it.
        prefs = new Prefs(getActivity());
        prefs.getString("ACCESSTOKEN");
        prefs.getString("SERVERTIME");

        coordinatorLayout = rootView.findViewById(R.id.mainView);
        ll_horizontalScrollview = rootView.findViewById(R.id.ll_horizontalScrollview);

        // The tab strip's direction follows the locale, so the tab order reverses in the Arabic
        // layout.
        if (isRtl) {
            ll_horizontalScrollview.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            ll_horizontalScrollview.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        et_search = rootView.findViewById(R.id.et_search);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);

        rl_all = rootView.findViewById(R.id.rl_all);
        rl_all.setOnClickListener(this);

        rl_pending = rootView.findViewById(R.id.rl_pending);
        rl_pending.setOnClickListener(this);

        rl_equipped = rootView.findViewById(R.id.rl_equipped);
        rl_equipped.setOnClickListener(this);

        rl_shipped = rootView.findViewById(R.id.rl_shipped);
        rl_shipped.setOnClickListener(this);

        rl_received = rootView.findViewById(R.id.rl_received);
        rl_received.setOnClickListener(this);

        rl_notreceived = rootView.findViewById(R.id.rl_notreceived);
        rl_notreceived.setOnClickListener(this);

        rl_notreceivedConfirmed = rootView.findViewById(R.id.rl_notreceivedconfirmed);
        rl_notreceivedConfirmed.setOnClickListener(this);

        viewAll = rootView.findViewById(R.id.viewAll);
        viewPending = rootView.findViewById(R.id.viewPending);
        viewEquipped = rootView.findViewById(R.id.viewequipped);
        viewShipped = rootView.findViewById(R.id.viewShipped);
        viewReceived = rootView.findViewById(R.id.viewReceived);
        viewNotReceived = rootView.findViewById(R.id.viewNotReceived);
        viewNotReceivedConfirmed = rootView.findViewById(R.id.viewNotReceivedConfirmed);

        DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        iv_search = rootView.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter receives the same static list object that TrackListTask clears and fills, so
        // calling notifyDataSetChanged after those changes redraws it.
        mAdapter = new TrackListAdapter(getActivity(), trackItems, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // Row selection comes back to this fragment through the TrackSelectionListener it
        // implements.
        mAdapter.listener = this;

        //approved

        boolean isApproved = AppUtils.prefEquals(TrackFragment.this, prefs, "USERAPPROVAL", "0");
        // When the check fails, a single-button warning is shown with a callback holding this
        // fragment, and no track load is started.
        if (!isApproved) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showOneButtonAlert(getActivity(), getResources().getString(R.string.warning),
                    getResources().getString(R.string.approve_message),
                    getResources().getString(R.string.ok),
                    new NoOpCallback(this));
        } else {
            // reloadRequired is cleared after a successful list response and set after a failed
            // one, so a view created after a failure refetches the server time.
            if (ApiConstants.reloadRequired)
                new ServerTimeTask().execute();
        }

        try {
            // A JSONException from loadCityList is logged, and view setup continues.
            loadCityList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);

        // Each helper object gets this fragment and is attached to, in order, paging, search
        // editor actions, search text changes, the city box and pull-to-refresh.
        mAdapter.loadMoreListener = new OwnerListener(this);
        et_search.setOnEditorActionListener(new EditorActionHandler(this));
        et_search.addTextChangedListener(new SearchTextWatcher(this));
        ll_cityList.setOnClickListener(new CityFilterClickListener(this));
        swipeRefreshLayout.setOnRefreshListener(new TrackRefreshListener(this));
        return rootView;
    }

    /**
     * When the approval check passes, starts a SEARCH load of the first page for the current tab,
     * so the response replaces the list. isSearch is reset to false here.
     */
    public final void searchTracks() {
        boolean isApproved = AppUtils.prefEquals(TrackFragment.this, prefs, "USERAPPROVAL", "0");
        if (isApproved) {
            isSearch = false;
            offSet = 0;
            new TrackListTask(String.valueOf(offSet), "SEARCH", currentFilter).execute();
        }
    }

    /**
     * For each end of the range, shows the stored value if non-empty. Otherwise it computes the
     * default from SERVERTIME, shows it and saves it, so later loads find both keys set. Nothing
     * changes when the check fails. TrackListTask.onPostExecute calls this on every response, and
     * ServerTimeTask calls it after resetting both keys.
     */
    public void updateDateLabels() {
        boolean isApproved = AppUtils.prefEquals(TrackFragment.this, prefs, "USERAPPROVAL", "0");
        if (isApproved) {
            if (!AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_FROM_DATE", ""))
                tv_fromDate.setText(prefs.getString("TRACK_FROM_DATE"));
            else {
                tv_fromDate.setText(Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
                prefs.putString("TRACK_FROM_DATE", Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
            }
        }

        // The same check is repeated for the end date, with the same outcome as the first.
        isApproved = AppUtils.prefEquals(TrackFragment.this, prefs, "USERAPPROVAL", "0");
        if (isApproved) {
            if (!AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_TO_DATE", ""))
                tv_toDate.setText(prefs.getString("TRACK_TO_DATE"));
            else {
                tv_toDate.setText(Formats.defaultToDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
                prefs.putString("TRACK_TO_DATE", Formats.defaultToDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
            }
        }
    }

    /**
     * strDate must be day, month and year joined by dashes: index 0 is the day, 1 the month and 2
     * the year. Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric
     * part throws NumberFormatException.
     */
    public final void showFromDatePicker(String strDate) {
        String[] date = strDate.split("-");
        Calendar mcurrentDate = Calendar.getInstance();
        // A month part of 04 becomes 4 here and is passed as 3 to the dialog below, because
        // DatePickerDialog counts months from 0.
        int mYear = Integer.valueOf(date[2]);
        int mMonth = Integer.valueOf(date[1]);
        int mDay = Integer.valueOf(date[0]);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // The calendar is loaded with the current end of the range, either the stored one or the
        // SERVERTIME default, so the start cannot be picked after it.
        if (!AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_TO_DATE", "")) {
            try {
                // On a parse failure the exception is logged and mcurrentDate keeps the time it
                // was created with, which then becomes the upper bound.
                mcurrentDate.setTimeInMillis(simpleDateFormat.parse(prefs.getString("TRACK_TO_DATE")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mcurrentDate.setTimeInMillis(simpleDateFormat.parse(Formats.defaultToDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The listener captures mcurrentDate and reuses it for the picked date, after the bounds
        // below have been read from it.
        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                // Calendar.set takes the zero-based month the dialog reports. Formatting with
                // dd-MM-yyyy stores the value in the same day-month-year form the split above
                // expects.
                mcurrentDate.set(selectedYear, selectedMonth, selectedDay);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                String selectedDate = sdf.format(mcurrentDate.getTime());
                prefs.putString("TRACK_FROM_DATE", selectedDate);
                tv_fromDate.setText(selectedDate);
                // Any pick reloads from offset 0 with FILTER, so on success the list is replaced
                // for the current tab.
                new TrackListTask("0", "FILTER", currentFilter).execute();
            }
        }, mYear, mMonth - 1, mDay);
        // Two maximums are set, and the later call wins, so the limit is the end date held in
        // mcurrentDate, not the current time.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mcurrentDate.getTime().getTime();
        mDatePicker.getDatePicker().setMaxDate(mcurrentDate.getTime().getTime());
        mDatePicker.show();
    }

    /**
     * Mirror of showFromDatePicker for the end of the range. The calendar is loaded with the start
     * date, the picker's maximum is now and its minimum is the start date, and a pick is saved as
     * TRACK_TO_DATE before a FILTER reload.
     */
    public final void showToDatePicker(String strDate) {
        final String[] date = strDate.split("-");

        Calendar mcurrentDate = Calendar.getInstance();
        final int mYear = Integer.valueOf(date[2]);
        final int mMonth = Integer.valueOf(date[1]);
        final int mDay = Integer.valueOf(date[0]);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // The stored start date is used when present, otherwise the SERVERTIME default start; a
        // parse failure leaves the calendar's creation time in place.
        if (!AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_FROM_DATE", "")) {
            try {
                mcurrentDate.setTimeInMillis(simpleDateFormat.parse(prefs.getString("TRACK_FROM_DATE")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mcurrentDate.setTimeInMillis(simpleDateFormat.parse(Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                mcurrentDate.set(selectedYear, selectedMonth, selectedDay);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                String selectedDate = sdf.format(mcurrentDate.getTime());
                prefs.putString("TRACK_TO_DATE", selectedDate);
                tv_toDate.setText(selectedDate);
                new TrackListTask("0", "FILTER", currentFilter).execute();
            }
        }, mYear, mMonth - 1, mDay);
        // The end date cannot be later than the device's current time.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mcurrentDate.getTime().getTime();

        // The end date cannot precede the start date loaded into mcurrentDate above.
        mDatePicker.getDatePicker().setMinDate(mcurrentDate.getTime().getTime());
        mDatePicker.show();
    }

    @Override
    public void setUserVisibleHint(boolean userVisible) {
        super.setUserVisibleHint(userVisible);
        this.userVisible = userVisible;
    }

    /**
     * Fetches the server clock and merchant status, resets the stored range to defaults derived
     * from that clock, then starts a PULL load. The loader shown in onPreExecute is dismissed in
     * onPostExecute just before TrackListTask shows it again.
     */
    public class ServerTimeTask extends AsyncTask<String, Void, String> {

        /**
         * Returned when the call fails. Each task instance runs once and sets this only on
         * success, so a failure returns "" and onPostExecute's parse throws before any pref is
         * written.
         */
        public String lastResponse = "";
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the loader is visible
            // for the whole request.
            activityLoader.show(getActivity());
        }

        public String doInBackground(String... aurl) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, builder);

            FormBody.Builder reqBody = new FormBody.Builder();
            reqBody.add("device_id", prefs.getString("DEVICE_ID"));
            reqBody.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            reqBody.add("marchantid", prefs.getString("USERID"));

            Request req = AppUtils.buildRequest("https://www.api.example/apitrackmarchantv7/servertime", "POST", reqBody.build());

            // responseString starts as lastResponse, so the catch below returns that value.
            String responseString = lastResponse;
            try {
                // A failed connection, an HTTP body that cannot be read or a null body ends in the
                // catch, which only logs.
                responseString = client.newCall(req).execute().body().string();
                lastResponse = responseString;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        public void onPostExecute(String response) {
            super.onPostExecute(response);
            // The loader is dismissed before parsing, so it closes even when the body is not JSON.
            activityLoader.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);

                // optString stores an empty string when server_time is missing, which the check
                // below catches.
                prefs.putString("SERVERTIME", jsonObject.optString("server_time"));
                prefs.putString("MERCHANT_STATUS", ApiHelper.getStringOrEmpty(jsonObject, "status"));
                // With no server time, the current device time, formatted in the same pattern,
                // takes its place so the date defaults below have input.
                if(prefs.getString("SERVERTIME").equalsIgnoreCase("")){
                    prefs.putString("SERVERTIME", Formats.now("yyyy-MM-dd hh:mm:ss"));
                }
                // These writes overwrite any range the user picked, returning both ends to the
                // defaults derived from SERVERTIME.
                prefs.putString("TRACK_FROM_DATE", Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
                prefs.putString("TRACK_TO_DATE", Formats.defaultToDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
                updateDateLabels();
                // PULL replaces what the shared lists still hold with the first page.
                offSet = 0;
                new TrackListTask(String.valueOf(offSet), "PULL", currentFilter).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one page of ten tracks for a filter and merges it into the shared lists; action
     * decides whether the page replaces or extends them. The start index is kept as text for the
     * form body. Every call shown in this class passes 0, either literally or through offSet just
     * after resetting it.
     */
    public class TrackListTask extends AsyncTask<String, Void, String> {

        /**
         * Returned by doInBackground when the call fails; it stays "" because an instance runs
         * only once.
         */
        public String lastResponse = "";
        public String offSet = "", action = "";
        public String filterKey;

        /**
         * filterKey is fixed here, while the fragment's currentFilter is overwritten. A later task
         * therefore changes currentFilter for openTrackDetails even while this one is still
         * running.
         */
        public TrackListTask(String startOffset, String action, TrackFilter filter) {
            offSet = startOffset;
            this.action = action;
            this.filterKey = filter.apiValue;
            currentFilter = filter;
        }

        /**
         * Builds the form body in one of four shapes: with or without the search text, and with
         * the stored range when both TRACK_FROM_DATE and TRACK_TO_DATE are non-empty, or the
         * SERVERTIME defaults otherwise. Every shape has start, length, from, to, the merchant and
         * device ids, payment_type_select 2, the access token and search.
         */
        public String doInBackground(String... aurl) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, builder);

            // FROM_DATE and TO_DATE are rewritten with the defaults on every run; the request
            // itself reads the TRACK_ keys.
            prefs.putString("FROM_DATE", Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
            prefs.putString("TO_DATE", Formats.defaultToDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));

            FormBody.Builder reqBody;

            // This local shadows the fragment's isSearch field. Only the action SEARCH, in any
            // letter case, sends the search box text.
            boolean isSearch = action.equalsIgnoreCase("SEARCH");
            if (isSearch) {
                if (!AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_FROM_DATE", "") &&
                        !AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_TO_DATE", "")) {
                    reqBody = new FormBody.Builder();
                    reqBody.add("start", offSet);
                    // length is the page size: each request asks for ten rows beginning at start.
                    reqBody.add("length", "10");
                    reqBody.add("from", prefs.getString("TRACK_FROM_DATE"));
                    reqBody.add("to", prefs.getString("TRACK_TO_DATE"));
                    reqBody.add("marchantid", prefs.getString("USERID"));
                    reqBody.add("device_id", prefs.getString("DEVICE_ID"));
                    reqBody.add("payment_type_select", "2");
                    reqBody.add("accesstoken", prefs.getString("ACCESSTOKEN"));
                    // AppUtils.addTextField reads et_search to fill the search field; the
                    // non-search branches send an empty search instead.
                    AppUtils.addTextField(et_search, reqBody, "search");
                } else {
                    reqBody = new FormBody.Builder();
                    reqBody.add("start", offSet);
                    reqBody.add("length", "10");
                    reqBody.add("from", Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
                    reqBody.add("to", Formats.defaultToDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
                    reqBody.add("marchantid", prefs.getString("USERID"));
                    reqBody.add("device_id", prefs.getString("DEVICE_ID"));
                    reqBody.add("payment_type_select", "2");
                    reqBody.add("accesstoken", prefs.getString("ACCESSTOKEN"));
                    AppUtils.addTextField(et_search, reqBody, "search");
                }
            } else {
                if (!AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_FROM_DATE", "") &&
                        !AppUtils.prefEquals(TrackFragment.this, prefs, "TRACK_TO_DATE", "")) {
                    reqBody = new FormBody.Builder();
                    reqBody.add("start", offSet);
                    reqBody.add("length", "10");
                    reqBody.add("from", prefs.getString("TRACK_FROM_DATE"));
                    reqBody.add("to", prefs.getString("TRACK_TO_DATE"));
                    reqBody.add("marchantid", prefs.getString("USERID"));
                    reqBody.add("device_id", prefs.getString("DEVICE_ID"));
                    reqBody.add("payment_type_select", "2");
                    reqBody.add("accesstoken", prefs.getString("ACCESSTOKEN"));
                    reqBody.add("search", "");
                } else {
                    reqBody = new FormBody.Builder();
                    reqBody.add("start", offSet);
                    reqBody.add("length", "10");
                    reqBody.add("from", Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
                    reqBody.add("to", Formats.defaultToDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss"));
                    reqBody.add("marchantid", prefs.getString("USERID"));
                    reqBody.add("device_id", prefs.getString("DEVICE_ID"));
                    reqBody.add("payment_type_select", "2");
                    reqBody.add("accesstoken", prefs.getString("ACCESSTOKEN"));
                    reqBody.add("search", "");
                }
            }
            // ALL sends an empty state value. city_id is selectedCityId, which stays "0" unless
            // something else changes it.
            reqBody.add("state", filterKey);
            // Together with state, this narrows the list to one status and city; both travel with
            // every shape of the body.
            reqBody.add("city_id", selectedCityId);
            // The merchant user id and type come straight from prefs and are sent in every shape
            // of the body.
            reqBody.add("marchent_user_id", prefs.getString("marchent_user_id"));
            reqBody.add("marchent_type", prefs.getString("marchent_type"));

            String URL = "https://www.api.example/apitrackmarchantv7/get_trackaccount_list_new";
            Request req = AppUtils.buildRequest(URL, "POST", reqBody.build());
            // On failure the empty lastResponse is returned. onPostExecute then dismisses the
            // loader and refreshes the date labels before its parse throws, leaving the lists
            // untouched.
            String responseString = lastResponse;
            try {
                ApiHelper.bodyToString(req.body());
                ApiHelper.bodyToString(req.body());
                // execute() runs the call synchronously, which is allowed here because
                // doInBackground runs off the main thread.
                okhttp3.Response response = client.newCall(req).execute();
                responseString = response.body().string();
                lastResponse = responseString;
            } catch (Exception e) {
                // isLoading is set back to true on a failed call, not only in onPostExecute.
                isLoading = true;
                e.printStackTrace();
            }
            return responseString;
        }

        /**
         * Runs on the main thread with the body, or "" after a failure. Summary counts and badges
         * are stored from any parsed JSON. Rows, paging and the pending list change only when
         * success is "1".
         */
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            activityLoader.dismiss();
            // isLoading becomes true before parsing, so it is true even when the body is not JSON.
            isLoading = true;

            // Runs before parsing, so the labels are refreshed even for a failed or unparsable
            // response.
            updateDateLabels();
            try {
                // A body that is not a JSON object throws here, and the catch at the end only logs
                // it.
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.toString(1);

                // These counts are copied to static fields on every parsed response, whatever
                // success says; optString gives "" for a missing key.
                ApiConstants.driverTrackCount = jsonObject.optString("packagedrivertrackcount");
                ApiConstants.keyPriceCount = jsonObject.optString("packagedrivertrackcountkey_price");
                ApiConstants.cityPriceCount = jsonObject.optString("packagedrivertrackcountcity_price");
                ApiConstants.sellerPrice = jsonObject.optString("seller_price");
                ApiConstants.stateCount = jsonObject.optString("packagedrivertrackstatecount");

                // data may be absent; optJSONArray then returns null, which the loop guard and the
                // hasMoreData check below both handle.
                JSONArray jsonArray = jsonObject.optJSONArray("data");

                // Both drawer badges are updated before the success check, so they change even on
                // an error response.
                String shippingWaiting = ApiHelper.getStringOrZero(jsonObject, "data_wait_count");
                setShippingWaitingBadge(TrackFragment.this, shippingWaiting);

                String confirmReturn = ApiHelper.getStringOrZero(jsonObject, "total_not_received_confirm_driver_allocate_track");
                setConfirmReturnBadge(TrackFragment.this, confirmReturn);

                JSONArray pendingArray = jsonObject.optJSONArray("pending");
                // success is compared as text: "1" rebuilds the data, "5" logs out, and anything
                // else, including a missing field, shows the server's msg.
                boolean success = jsonObject.optString("success").equalsIgnoreCase("1");
                if (success) {
                    // The cast below requires the host returned by getActivity() to be a
                    // LandingPageActivity; any other host throws ClassCastException here.
                    ApiConstants.staffNoteCount = ApiHelper.getStringOrEmpty(jsonObject, "total_merchant_replay");
                    ((LandingPageActivity) getActivity()).updateStaffBadge();
                    // Only SEARCH, PULL and FILTER replace the current list. Any other action,
                    // including the empty action used for paging, appends the page to what is already
                    // there.
                    if (action.equalsIgnoreCase("SEARCH")) {
                        // Clearing happens inside the success branch, so a failed response leaves
                        // the rows already on screen.
                        trackItems.clear();
                        items_new.clear();
                    }
                    if (action.equalsIgnoreCase("PULL")) {
                        trackItems.clear();
                        items_new.clear();
                    }
                    if (action.equalsIgnoreCase("FILTER")) {
                        trackItems.clear();
                        items_new.clear();
                    }

                    // Clearing reloadRequired means the next onCreateView skips the server-time
                    // refresh; the failure branch sets it again so a later view creation retries.
                    ApiConstants.reloadRequired = false;
                    // A missing data array adds no rows, but a replacing action has already
                    // emptied the lists.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each field is copied as text, and optString yields "" for a missing
                            // key.
                            JSONObject jsonObj = jsonArray.optJSONObject(i);
                            TrackItem item = new TrackItem();
                            item.packageNumber = jsonObj.optString("package_number");
                            item.id = jsonObj.optString("id");
                            item.noteCount = jsonObj.optString("note_count");
                            item.status = jsonObj.optString("track_state");
                            item.notificationStatus = jsonObj.optString("get_notification");
                            item.city = jsonObj.optString("package_city");
                            item.cityAr = jsonObj.optString("package_city_ar");
                            item.shippedAddressForm = jsonObj.optString("package_shipped_address_form_customer");
                            item.shippedAddressFormAr = jsonObj.optString("package_shipped_address_form_customer_ar");
                            item.createdAt = jsonObj.optString("date_add");
                            item.receivedAt = jsonObj.optString("date_received_add");
                            item.dateShipped = jsonObj.optString("date_shipped");
                            item.notReceivedAt = jsonObj.optString("date_notreceived");
                            item.grossAmount = jsonObj.optString("gross_ammount");
                            // optString turns a JSON null into the text null; for these two fields
                            // that text is stored as an empty string instead.
                            item.numberOfPackage = jsonObj.optString("number_of_package").equalsIgnoreCase("null") ? "" : jsonObj.optString("number_of_package");
                            item.quantity = jsonObj.optString("quantity_of_piece").equalsIgnoreCase("null") ? "" : jsonObj.optString("quantity_of_piece");
                            item.shippedName = jsonObj.optString("package_shipped_name");
                            item.shippedPhone = jsonObj.optString("package_shipped_phone_number");
                            item.shippedAddress = jsonObj.optString("package_shipped_address");
                            item.note = jsonObj.optString("note");
                            item.shippingAmount = jsonObj.optString("shipping_ammount");
                            item.province = jsonObj.optString("province");
                            item.provinceAr = jsonObj.optString("province_ar");
                            // ApiHelper.getStringOrZero reads collected_track into driverFlag.
                            item.driverFlag = ApiHelper.getStringOrZero(jsonObj, "collected_track");

                            // Each item goes into both lists, keeping items_new in step with
                            // trackItems.
                            trackItems.add(item);
                            items_new.add(item);
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                    // A page of 4 rows gives true, since trackItems then holds at least 4, and an
                    // empty or missing array gives false. A full page of ten is not required, so a
                    // short last page still reports true until a following request returns no
                    // rows.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        hasMoreData = false;
                    } else {
                        // If we have items, assume potentially more exist.
                        hasMoreData = trackItems.size() > 0;
                    }
                    // Cleared on every successful response, so a response without a pending array
                    // leaves the list empty.
                    ApiConstants.pendingItems.clear();
                    if (pendingArray != null) {
                        for (int i = 0; i < pendingArray.length(); i++) {
                            JSONObject jsonObj = pendingArray.optJSONObject(i);
                            PendingItem item = new PendingItem();
                            item.packageNumber = jsonObj.optString("package_number");
                            jsonObj.optString("track_state");
                            item.packagePrice = jsonObj.optString("gross_ammount");
                            item.createdAt = jsonObj.optString("date_add");
                            item.customerName = jsonObj.optString("customer_name");
                            item.customerPhone = jsonObj.optString("customer_phone_number");
                            item.additionalNumber = jsonObj.optString("additional_number");
                            item.addressReceived = jsonObj.optString("customer_address");
                            item.cityEng = jsonObj.optString("package_city");
                            item.cityAr = jsonObj.optString("package_city_ar");
                            item.provinceEng = jsonObj.optString("province");
                            item.provinceAr = jsonObj.optString("province_ar");
                            item.packageDetails = jsonObj.optString("package_details");
                            item.addressSendFromEng = jsonObj.optString("address_from");
                            item.addressSendFromAr = jsonObj.optString("addresss_from_ar");
                            item.trackId = jsonObj.optString("track_id");

                            ApiConstants.pendingItems.add(item);
                        }
                        // Reversed after filling, so the last pending entry in the response comes
                        // first.
                        Collections.reverse(ApiConstants.pendingItems);
                    }
                } else if (jsonObject.optString("success").equalsIgnoreCase("5")) {
                    // Success code 5 hands the host activity to ApiHelper.logout; the lists and
                    // flags are left as they were.
                    ApiHelper apiHelper = new ApiHelper();
                    apiHelper.logout(getActivity());
                }else{
                    // On any other code the next view creation refetches the server time, and
                    // hasMoreData becomes false.
                    ApiConstants.reloadRequired = true;
                    hasMoreData = false;

                    // The snackbar shows the server's msg text, or an empty message when msg is
                    // missing.
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, jsonObject.optString("msg"), Snackbar.LENGTH_LONG);

                    View snackbarView = snackbar.getView();
                    // snackbar_text is the Material snackbar's own message view; its text is
                    // forced to white.
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground: the loader is shown and isLoading
            // cleared.
            super.onPreExecute();
            activityLoader.show(getActivity());
            // isLoading stays false until onPostExecute or a caught network failure sets it back
            // to true.
            isLoading = false;
        }
    }
}
