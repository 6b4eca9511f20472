/*
 * Shows a merchant's balance summary for a date range and lets the user change that range.
 * onCreateView binds the views and starts ServerTimeTask, which stores the server time and
 * merchant status in Prefs, redraws the date labels and then starts BalanceTask. BalanceTask posts
 * the stored FROM_DATE and TO_DATE and fills the count, price, shipping and balance views. Each
 * date picker writes FROM_DATE or TO_DATE and reruns the same chain, bounding its range by the
 * other stored date. Prefs holds the state these parts share, and the date labels and pickers only
 * act when USERAPPROVAL is "0".
 */
package app.balance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.Formats;

import app.adapters.TrackAdapter;

import app.common.AppUtils;

import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.NetworkUtil;
import app.util.Prefs;
import app.util.ActivityLoader;
import app.util.SnackbarHelper;

import com.google.android.material.snackbar.Snackbar;
import com.ixdera.BalanceDetailsUpdatedActivity;
import com.ixdera.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView registers the fragment as the click listener of the balance container and both date
 * labels, so onClick tells them apart by view id.
 */
public class PaymentFragment extends Fragment implements View.OnClickListener, TrackAdapter.OnTrackClickListener
{

    /**
     * ServerTimeTask.onPreExecute shows this loader, and it is dismissed either by BalanceTask or
     * by ServerTimeTask on a parse failure, so one loader spans the whole two-request chain.
     */
    public ActivityLoader loadingDialog;
    private ArrayList<String> list = new ArrayList();
    public TextView balanceValueView;
    public ConstraintLayout balanceContainer;
    public TextView totalNumberView,totalExecutionView,totalPriceView,shippingCostView;
    public LinearLayout dateLayout;
    /**
     * Set in onCreateView from ApiHelper.isArabicLocale and used only to pick the layout direction
     * of the date row.
     */
    public boolean isRtl=false;
    public TextView fromDateView, toDateView;
    /**
     * Created in onCreateView before the first task starts, because both tasks read it in
     * doInBackground and write it in onPostExecute.
     */
    public Prefs prefs;
    public ScrollView mainScrollView;
    public SwipeRefreshLayout swipeRefresh;
    @Override
    public void onItemClick(int position) {

    }

    public void onClick(View view)
    {
        // The three ids handled here are exactly the views that register this listener in
        // onCreateView.
        switch (view.getId())
        {
            case R.id.constraintlayout_balance_container:

                // Without a connection, a snackbar with a settings action is shown and the method
                // returns, so the details screen is never opened offline.
                if(!NetworkUtil.isNetworkAvailable(getActivity()))
                {
                    SnackbarHelper snackbarHelper = new SnackbarHelper();
                    snackbarHelper.showSnackbar(mainScrollView, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new SnackbarHelper.ActionListener() {
                        @Override
                        public void onAction() {
                            // Opens the system settings screen so the user can turn on a
                            // connection.
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        }
                    });
                    return;
                }
                startActivity(new Intent(getActivity(), BalanceDetailsUpdatedActivity.class));
                break;
            case R.id.tv_fromdate:
                // Date picking is offered only when USERAPPROVAL is "0"; with any other value the
                // click does nothing.
                if(prefs.getString("USERAPPROVAL").equalsIgnoreCase("0"))

                {

                    String date = "";

                    // A stored FROM_DATE wins. Otherwise the picker is seeded from SERVERTIME
                    // through Formats.defaultFromDate.
                    if(!prefs.getString("FROM_DATE").equalsIgnoreCase(""))
                    {
                        date =prefs.getString("FROM_DATE");
                    }
                    else
                    {
                        date = Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss");
                    }
                    // showFromDatePicker splits the seed on dashes and reads the parts as day,
                    // month and year, so the seed has to follow that order.
                    showFromDatePicker(date);
                }
                break;
            case R.id.tv_todate:
                if(prefs.getString("USERAPPROVAL").equalsIgnoreCase("0"))

                {
                    String date = "";

                    // A stored TO_DATE wins. Otherwise the picker is seeded from SERVERTIME
                    // through Formats.defaultToDate.
                    if(!prefs.getString("TO_DATE").equalsIgnoreCase(""))
                    {
                        date =prefs.getString("TO_DATE");
                    }
                    else
                    {
                        date = Formats.defaultToDate(prefs.getString("SERVERTIME"),"yyyy-MM-dd hh:mm:ss");
                    }
                    // The same day-month-year order is required here, because showToDatePicker
                    // splits the seed the same way.
                    showToDatePicker(date);
                }
                break;
        }
    }
    /**
     * Opens the loader and stores the server time, then starts BalanceTask. The loader is
     * dismissed in BalanceTask.onPostExecute, or here when the reply is no JSON (with a snackbar).
     */
    public class ServerTimeTask extends AsyncTask<String, Void, String>
    {
        public String response="";
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the loader stays visible across this
            // call and the BalanceTask that follows it.
            loadingDialog.show(getActivity());
        }

        @Override
        public String doInBackground(String... params) {
            // This client is built with the ApiHelper.API_BASE interceptor and OkHttp's default
            // timeouts, unlike the client in BalanceTask, which sets its own.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ApiHelper.API_BASE).build();
            FormBody.Builder formBuilder = new FormBody.Builder();
            // The device id, access token and user id from Prefs are sent as the same three fields
            // that BalanceTask sends.
            formBuilder.add("device_id", prefs.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            formBuilder.add("marchantid", prefs.getString("USERID"));
            Request request = AppUtils.buildRequest("https://api.merchant.example/apitrackmarchantv7/servertime", "POST", formBuilder.build());
            try {
                // On any network failure the response stays "". Parsing it in onPostExecute then
                // throws JSONException, so prefs, labels and balance are left as they were and a
                // snackbar says something went wrong.
                this.response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // A fragment left or recreated (rotation) before the reply has no views or resources
            // to update; its new instance runs its own chain.
            if (!isAdded()) return;

            try
            {
                JSONObject object=new JSONObject(s);
                // optString yields "" when server_time is absent, and that empty value is what the
                // fallback below checks for.
                prefs.putString("SERVERTIME",object.optString("server_time"));
                prefs.putString("MERCHANT_STATUS", ApiHelper.getStringOrEmpty(object,"status"));

                // Fall back to the device time when the server sent none
                if(prefs.getString("SERVERTIME").equalsIgnoreCase(""))
                {
                    prefs.putString("SERVERTIME", Formats.now("yyyy-MM-dd hh:mm:ss"));
                }
                // Labels are redrawn only after SERVERTIME is stored, because refreshDateLabels
                // derives the default dates from it when FROM_DATE or TO_DATE is empty.
                refreshDateLabels();

                // BalanceTask is started only after a parsable reply, so a failed server-time call
                // never fetches the balance.
                new BalanceTask().execute();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // The chain stops in this branch, so the branch has to close the loader itself.
                loadingDialog.dismiss();
                new SnackbarHelper().showSnackbar(mainScrollView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {


        View v=inflater.inflate(R.layout.fragment_payment, container, false);
        isRtl= ApiHelper.isArabicLocale(getActivity());
        loadingDialog = new ActivityLoader(getActivity());
        prefs=new Prefs(getActivity());
        mainScrollView=v.findViewById(R.id.mainView);

        balanceValueView = v.findViewById(R.id.textview_balance_value);
        totalNumberView=v.findViewById(R.id.textview_total_number_value);
        totalExecutionView=v.findViewById(R.id.textview_total_execution_value);
        totalPriceView=v.findViewById(R.id.textview_total_price_value);
        shippingCostView=v.findViewById(R.id.textview_shipping_cost_value);
        dateLayout=v.findViewById(R.id.ll_date);
        fromDateView = v.findViewById(R.id.tv_fromdate);
        fromDateView.setOnClickListener(this);
        toDateView = v.findViewById(R.id.tv_todate);
        toDateView.setOnClickListener(this);
        balanceContainer = v.findViewById(R.id.constraintlayout_balance_container);
        balanceContainer.setOnClickListener(this);
        swipeRefresh = v.findViewById(R.id.swipe_container);
        if (isRtl)
        {
            // The from/to pair swaps sides for Arabic.
            dateLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            dateLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        swipeRefresh.setOnRefreshListener(new RefreshListener(this));


        // Started last, once every view the chain writes to is bound.
        new ServerTimeTask().execute();

        return v;
    }
    /**
     * Each label is written as the localized from or to word, a newline, then a date. That date is
     * the stored one when set, otherwise a default derived from SERVERTIME. When USERAPPROVAL is
     * not "0", both labels keep their current text.
     */
    public void refreshDateLabels()
    {
        if (prefs.getString("USERAPPROVAL").equalsIgnoreCase("0"))

        {

            String date = "";

            if (!prefs.getString("FROM_DATE").equalsIgnoreCase(""))
            {
                date = prefs.getString("FROM_DATE");
                fromDateView.setText(getResources().getString(R.string.from) + "\n" + date);


            } else
                {
                date = Formats.defaultFromDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss");
                fromDateView.setText(getResources().getString(R.string.from) + "\n" + date);
            }


        }
        if (prefs.getString("USERAPPROVAL").equalsIgnoreCase("0"))

        {
            String date = "";

            if (!prefs.getString("TO_DATE").equalsIgnoreCase("")) {
                date = prefs.getString("TO_DATE");
                toDateView.setText(getResources().getString(R.string.to) + "\n" + date);
            } else {
                date = Formats.defaultToDate(prefs.getString("SERVERTIME"), "yyyy-MM-dd hh:mm:ss");
                toDateView.setText(getResources().getString(R.string.to) + "\n" + date);
            }


        }



    }
    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
    }

    /**
     * Fetches the balance totals for the stored date range. ServerTimeTask starts it after a
     * parsable reply, and its onPostExecute closes the shared loader.
     */
    public class BalanceTask extends AsyncTask<String, Void, String>
    {
        public String response="";
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params)
        {
            // Unlike ServerTimeTask's client, this one takes its connect and read timeouts from
            // ApiConstants, and AppUtils.buildClient builds it with the write timeout.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.READ_TIMEOUT,TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder ,ApiConstants.WRITE_TIMEOUT,TimeUnit.SECONDS,builder);
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Paging starts at 0 with length 50, payment_type_select is fixed to "2" and the
            // search is empty. Only the totals in the reply are read.
            formBuilder.add("start","0");
            formBuilder.add("length","50");
            // FROM_DATE and TO_DATE are sent as stored, in dd-MM-yyyy when set by the pickers, or
            // as "" when never picked. refreshDateLabels only displays its defaults and never
            // stores them.
            formBuilder.add("from", prefs.getString("FROM_DATE"));
            formBuilder.add("to", prefs.getString("TO_DATE"));
            formBuilder.add("device_id", prefs.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            formBuilder.add("marchantid", prefs.getString("USERID"));
            formBuilder.add("payment_type_select","2");
            formBuilder.add("search","");

            Request request = AppUtils.buildRequest("https://api.merchant.example/apitrackmarchantv7/get_trackaccount_list_count", "POST", formBuilder.build());
            try {
                this.response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // The loader is dismissed before the isAdded check, so it closes even when the
            // fragment has already left.
            loadingDialog.dismiss();
            // A fragment left before the reply has no views or resources to update.
            if (!isAdded()) return;
            try
            {
                JSONObject jsonObject=new JSONObject(s);
                // Only success "1" fills the views; any other value shows the server's msg and
                // leaves the previous figures in place.
                if(jsonObject.optString("success").equalsIgnoreCase("1"))
                {
                    totalNumberView.setText(ApiHelper.getStringOrZero(jsonObject,"packagedrivertrackcount"));
                    // Amounts here and in the two similar lines below are formatted by
                    // CURRENCY_ID: "1" appends " IQD", "2" prefixes "$ ", and any other id shows
                    // the bare value. For example, seller_price 2500 becomes "2500 IQD" with id
                    // "1" and "$ 2500" with id "2".
                    totalPriceView.setText(prefs.getString("CURRENCY_ID").equals("1")? ApiHelper.getStringOrZero(jsonObject,"packagedrivertrackcountkey_price")+" IQD" : prefs.getString("CURRENCY_ID").equals("2")?"$ "+ApiHelper.getStringOrZero(jsonObject,"packagedrivertrackcountkey_price") : ApiHelper.getStringOrZero(jsonObject,"packagedrivertrackcountkey_price"));
                    shippingCostView.setText(prefs.getString("CURRENCY_ID").equals("1")? ApiHelper.getStringOrZero(jsonObject,"packagedrivertrackcountcity_price")+" IQD" : prefs.getString("CURRENCY_ID").equals("2")?"$ "+ApiHelper.getStringOrZero(jsonObject,"packagedrivertrackcountcity_price") : ApiHelper.getStringOrZero(jsonObject,"packagedrivertrackcountcity_price"));
                    totalExecutionView.setText(ApiHelper.getStringOrZero(jsonObject,"packagedrivertrackstatecount"));
                    balanceValueView.setText(prefs.getString("CURRENCY_ID").equals("1")? ApiHelper.getStringOrZero(jsonObject,"seller_price")+" IQD" : prefs.getString("CURRENCY_ID").equals("2")?"$ "+ApiHelper.getStringOrZero(jsonObject,"seller_price") : ApiHelper.getStringOrZero(jsonObject,"seller_price"));
                }
                else
                    {
                    Snackbar mSnackBar =
                            Snackbar.make(mainScrollView, jsonObject.optString("msg"), Snackbar.LENGTH_LONG);
                    // The snackbar's own text view is looked up by its id so the message can be
                    // forced to white.
                    TextView tv = mSnackBar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    mSnackBar.show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the reply is empty or not JSON, for example after a network failure
                // left the response as "".
                new SnackbarHelper().showSnackbar(mainScrollView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }
    public PaymentFragment()
    {

    }


    /**
     * Opens a picker seeded from date. On a pick, it stores FROM_DATE as dd-MM-yyyy, updates the
     * label and reruns ServerTimeTask, so the totals follow the new range.
     */
    public final void showFromDatePicker(String date)
    {

        // The date must hold at least three dash-separated numbers, read as day, month and year;
        // fewer parts or a non-number throws.
        String[] dateParts = date.split("-");
        String day = dateParts[0];
        String month = dateParts[1];
        String year = dateParts[2];
        final int initialDay = Integer.valueOf(day);
        // The picker counts months from 0, so this 1-based month is passed minus one; a month part
        // of 03 becomes index 2.
        final int initialMonth = Integer.valueOf(month);
        final int initialYear = Integer.valueOf(year);
        final Calendar myCalendar = Calendar.getInstance();

        String myFormat = "dd-MM-yyyy";
        final SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        // The from-date may not be later than the stored to-date
        try
        {
            // When TO_DATE is empty or unparsable, parse throws and the calendar stays at the
            // current time, so the limit falls back to now.
            myCalendar.setTimeInMillis(sdf.parse(prefs.getString("TO_DATE")).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                // The same calendar that supplied the limit is overwritten with the chosen day
                // before it is formatted.
                myCalendar.set(year, monthOfYear, dayOfMonth);
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                prefs.putString("FROM_DATE", sdf.format(myCalendar.getTime()));
                fromDateView.setText(getResources().getString(R.string.from) + "\n" + sdf.format(myCalendar.getTime()));

                // Rerunning the full chain refreshes the server time, the labels and the totals
                // with the new FROM_DATE.
                new ServerTimeTask().execute();
            }

        }, initialYear, initialMonth - 1, initialDay);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        myCalendar.getTime().getTime();
        // This limit replaces the current-time maximum set above, so the latest selectable day is
        // TO_DATE or, when TO_DATE is missing, today.
        datePickerDialog.getDatePicker().setMaxDate(myCalendar.getTime().getTime());
        datePickerDialog.show();
    }

    /**
     * Mirrors showFromDatePicker for TO_DATE, but uses FROM_DATE as the earliest selectable day
     * instead of a latest one.
     */
    public final void showToDatePicker(String date)
    {

        String[] dateParts = date.split("-");
        String day = dateParts[0];
        String month = dateParts[1];
        String year = dateParts[2];
        final int initialDay = Integer.valueOf(day);
        final int initialMonth = Integer.valueOf(month);
        final int initialYear = Integer.valueOf(year);
        final Calendar myCalendar = Calendar.getInstance();

        String myFormat = "dd-MM-yyyy";
        final SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        // The to-date may not be earlier than the stored from-date
        try
        {
            // An empty or unparsable FROM_DATE leaves the calendar at the current time; together
            // with the maximum of now, only today can then be picked.
            myCalendar.setTimeInMillis(sdf.parse(prefs.getString("FROM_DATE")).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                myCalendar.set(year, monthOfYear, dayOfMonth);
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                prefs.putString("TO_DATE", sdf.format(myCalendar.getTime()));
                toDateView.setText(getResources().getString(R.string.to) + "\n" + sdf.format(myCalendar.getTime()));

                // Rerunning the chain reloads the totals with the new TO_DATE.
                new ServerTimeTask().execute();
            }

        }, initialYear, initialMonth - 1, initialDay);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        myCalendar.getTime().getTime();
        // With the maximum of now set above, the selectable range runs from FROM_DATE to today.
        datePickerDialog.getDatePicker().setMinDate(myCalendar.getTime().getTime());
        datePickerDialog.show();
    }
}
