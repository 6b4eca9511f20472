/*
 * Shows a merchant's account statement for one month: the totals for credit, debit, paid amounts
 * and balance, then one expandable row per entry. onCreate fills the month list, preselects the
 * current month and starts a BalanceFetchTask against the confirmed-details endpoint. The task
 * posts the month and the stored credentials to apiUrl off the main thread. It then fills the
 * totals and hands the parsed entries to populateBalanceItems, which inflates the rows. Listener
 * objects for the tabs, the month sheet and the rows are given this activity, so its fields are
 * public. A task reads apiUrl only when it runs, so apiUrl must be set before execute.
 */
package com.ixdera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.BalanceConfirmedTabListener;
import app.listeners.BalanceDetailsEmptyCallback;
import app.listeners.BalanceDetailsItemSelectListener;
import app.listeners.BalanceExpandToggleListener;
import app.listeners.BalanceUnconfirmedTabListener;
import app.listeners.DialogDismissClickListener;
import app.adapters.MonthAdapter;
import app.models.AccountStatement;
import app.models.MonthEntry;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
import app.util.Prefs;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 BalanceDetailsUpdatedActivity lists the balance entries of a selected month
 and implements View.OnClickListener.
 The overridden method of View.OnClickListener interface is:
 1. onClick() which opens the month picker when the month selector is clicked.

 */

public class BalanceDetailsUpdatedActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shown in BalanceFetchTask.onPreExecute and dismissed on the empty-data, error-message and
     * parse-error paths, or by populateBalanceItems after the rows are built.
     */
    public ActivityLoader loadingHelper;
    public Prefs prefsHelper;
    /**
     * Set once at the start of onCreate and then read everywhere. It picks Arabic or English
     * labels and the toolbar arrow icon, and it right-aligns row values.
     */
    public boolean isArabic = false;
    public TextView titleView, selectMonthView, totalCreditView, totalDebitView, totalCreditPaidView, totalDebitPaidView, balanceView;
    public TextView confirmedTab, unconfirmedTab;
    public LinearLayout mainView;
    public LinearLayout selectMonthLayout;
    /**
     * Picker order: index 0 is "All" with an empty id, then months 1 to 12 with ids "1" to "12".
     * The same list object is passed to MonthAdapter and to the item select listener.
     */
    public ArrayList<MonthEntry> months = new ArrayList<>();
    public ArrayList<AccountStatement> balanceItems = new ArrayList<>();
    /**
     * selectedMonth holds the id of the chosen entry, so "" means All. fromWhere stays "" unless
     * the FROM_WHERE extra is present, and "1" sends the Up button to LandingPageActivity.
     */
    public String selectedMonth = "", fromWhere = "";
    /**
     * Read by doInBackground when the task runs, not when it is built. A task started while this
     * is still "" would post to an empty URL.
     */
    public String apiUrl = "";
    /**
     * Receives one inflated balance_item row per statement. onPostExecute empties it before each
     * new result is shown.
     */
    public LinearLayout itemsContainer;
    public LayoutInflater inflater;
    public Animation halfRotationAnim, fullRotationAnim;

    @Override
    public void onClick(View view) {
        // Only the month selector registers this activity as its listener, so other ids fall
        // through and do nothing.
        if (view.getId() == R.id.ll_selectMonth) {
            Dialog sheetDialog = new Dialog(BalanceDetailsUpdatedActivity.this, R.style.MaterialDialogSheet);
            View sheetView = LayoutInflater.from(BalanceDetailsUpdatedActivity.this).inflate(R.layout.month_list, null);
            sheetDialog.setContentView(sheetView);
            sheetDialog.setCanceledOnTouchOutside(true);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            BalanceDetailsUpdatedActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The sheet takes half the screen height. On a display 2000 px tall, 50 * 2000 /
            // 100.0f = 1000 px, which is cast to int.
            int height = (int) ((50 * displayMetrics.heightPixels) / 100.0f);
            sheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // With MATCH_PARENT width and bottom gravity, the dialog sits as a sheet along the
            // bottom edge.
            sheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            RecyclerView recyclerView = sheetView.findViewById(R.id.rcv_month);
            recyclerView.setHasFixedSize(true);
            MonthAdapter monthAdapter = new MonthAdapter(BalanceDetailsUpdatedActivity.this, isArabic, months, 0);
            recyclerView.setAdapter(monthAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(BalanceDetailsUpdatedActivity.this, RecyclerView.VERTICAL, false));
            // The view back_me_plz inside the sheet closes the dialog through
            // DialogDismissClickListener.
            sheetDialog.findViewById(R.id.back_me_plz).setOnClickListener(new DialogDismissClickListener(BalanceDetailsUpdatedActivity.this, sheetDialog));
            // The listener is attached before show and gets this activity, the same months list
            // the adapter draws and the dialog, so a tapped position refers to the same
            // MonthEntry.
            monthAdapter.listener = new BalanceDetailsItemSelectListener(BalanceDetailsUpdatedActivity.this, months, sheetDialog);
            sheetDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before any view is set up, because the icon choice below and the month label
        // both depend on it.
        isArabic = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_balance_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isArabic) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        // The built-in title is blanked, and the visible title is titleView inside the layout.
        getSupportActionBar().setTitle("");
        inflater = getLayoutInflater();
        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.balance_details));
        mainView = findViewById(R.id.mainView);
        loadingHelper = new ActivityLoader(BalanceDetailsUpdatedActivity.this);
        prefsHelper = new Prefs(BalanceDetailsUpdatedActivity.this);
        selectMonthLayout = findViewById(R.id.ll_selectMonth);
        selectMonthLayout.setOnClickListener(this);
        ImageView monthArrow = findViewById(R.id.iv_month_arrow);
        ScrollView scrollView = findViewById(R.id.scrollView);
        itemsContainer = findViewById(R.id.ll_container);
        itemsContainer.setVisibility(View.VISIBLE);

        selectMonthView = findViewById(R.id.tv_select_month);
        totalCreditView = findViewById(R.id.tv_totalCreditValue);
        totalDebitView = findViewById(R.id.tv_totalDebitValue);
        totalCreditPaidView = findViewById(R.id.tv_totalCreditPaidValue);
        totalDebitPaidView = findViewById(R.id.tv_totalDebitPaidValue);
        balanceView = findViewById(R.id.tv_balanceValue);

        confirmedTab = findViewById(R.id.confirmedTab);
        unconfirmedTab = findViewById(R.id.unconfirmedTab);
        halfRotationAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clock_rotation_half);
        fullRotationAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clock_rotation_full);

        // The list is cleared first so repeated onCreate calls do not duplicate entries. Index 0
        // is "All", with an empty key. id is the key sent to the server, englishName the English
        // label, and arabicName the label shown when isArabic is set.
        months.clear();
        months.add(new MonthEntry("", "All", "الكل"));
        months.add(new MonthEntry("1", "January", "كانون الثاني"));
        months.add(new MonthEntry("2", "February", "شهر فبراير"));
        months.add(new MonthEntry("3", "March", "مارس"));
        months.add(new MonthEntry("4", "April", "أبريل"));
        months.add(new MonthEntry("5", "May", "أيار"));
        months.add(new MonthEntry("6", "June", "يونيو"));
        months.add(new MonthEntry("7", "July", "يوليو"));
        months.add(new MonthEntry("8", "August", "أغسطس"));
        months.add(new MonthEntry("9", "September", "سبتمبر"));
        months.add(new MonthEntry("10", "October", "شهر اكتوبر"));
        months.add(new MonthEntry("11", "November", "شهر نوفمبر"));
        months.add(new MonthEntry("12", "December", "ديسمبر"));

        // Preselect the current month and load its confirmed entries
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, and the +1 aligns it with the ids. In March, get returns
        // 2, so currentMonth is 3 and it matches "3" at index 3.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        // currentMonth is always in 1 to 12, so the "All" entry never matches. Exactly one entry
        // matches, and the loop breaks after starting one fetch.
        for (int i = 0; i < months.size(); i++) {
            if (months.get(i).id.equalsIgnoreCase(String.valueOf(currentMonth))) {
                selectedMonth = months.get(i).id;
                if (isArabic)
                    selectMonthView.setText(months.get(i).arabicName);
                else
                    selectMonthView.setText(months.get(i).englishName);
                apiUrl = "https://www.store.example/apitrackmarchantv7/payingmerchant_confirmed_details_list";
                // Clearing the unconfirmed tab's background and greying its text leaves the
                // confirmed tab looking active. This matches the confirmed endpoint set just
                // above.
                unconfirmedTab.setBackgroundResource(0);
                unconfirmedTab.setTextColor(getResources().getColor(R.color.colorGray));
                // An AsyncTask instance can be executed only once, so each fetch needs a new task.
                // The empty argument array is not read by doInBackground.
                new BalanceFetchTask(selectedMonth).execute(new String[0]);

                break;
            }
        }

        if (getIntent().hasExtra("FROM_WHERE")) {
            fromWhere = getIntent().getStringExtra("FROM_WHERE");
        }

        // Both tab listeners hold this activity, so they can change its public fields and views.
        confirmedTab.setOnClickListener(new BalanceConfirmedTabListener(BalanceDetailsUpdatedActivity.this));
        unconfirmedTab.setOnClickListener(new BalanceUnconfirmedTabListener(BalanceDetailsUpdatedActivity.this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar Up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            if (fromWhere.equalsIgnoreCase("1")) {
                Intent landingPage = new Intent(BalanceDetailsUpdatedActivity.this, LandingPageActivity.class);
                startActivity(landingPage);
                // finish removes this screen, so Back from the landing page does not return here.
                finish();
            } else {
                // Any other fromWhere value, including the default "", behaves like the system
                // Back button.
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows are appended to itemsContainer, and nothing is cleared here. Calling this twice without
     * onPostExecute's removeAllViews would show every row twice.
     */
    public static void populateBalanceItems(BalanceDetailsUpdatedActivity theActivity, ArrayList<AccountStatement> balanceItems) {
        for (int i = 0; i < balanceItems.size(); i++) {
            View theView = theActivity.inflater.inflate(R.layout.balance_item, null);
            LinearLayout ll_received = theView.findViewById(R.id.ll_receivedAmount);
            TextView tv_text = theView.findViewById(R.id.tv_text);
            ImageView iv_arrow = theView.findViewById(R.id.iv_arrow);
            LinearLayout ll_details = theView.findViewById(R.id.ll_details);
            // Each row starts collapsed. Its header ll_received is wired to
            // BalanceExpandToggleListener at the end of the loop.
            ll_details.setVisibility(View.GONE);
            LinearLayout ll_addedBy = theView.findViewById(R.id.ll_addedBy);
            TextView tv_addedBy = theView.findViewById(R.id.tv_addedBy);
            TextView tv_addedBy_value = theView.findViewById(R.id.tv_addedBy_value);
            View view1 = theView.findViewById(R.id.view1);
            LinearLayout ll_note = theView.findViewById(R.id.ll_note);
            TextView tv_note = theView.findViewById(R.id.tv_note);
            TextView tv_note_value = theView.findViewById(R.id.tv_note_value);
            View view2 = theView.findViewById(R.id.view2);
            LinearLayout ll_balance = theView.findViewById(R.id.ll_balance);
            TextView tv_balance = theView.findViewById(R.id.tv_balance);
            TextView tv_balance_value = theView.findViewById(R.id.tv_balance_value);
            View view3 = theView.findViewById(R.id.view3);
            LinearLayout ll_dateTime = theView.findViewById(R.id.ll_dateTime);
            TextView tv_datetime = theView.findViewById(R.id.tv_datetime);
            TextView tv_datetime_value = theView.findViewById(R.id.tv_datetime_value);
            View view4 = theView.findViewById(R.id.view4);
            LinearLayout ll_creditDebit = theView.findViewById(R.id.ll_creditDebit);
            TextView tv_creditDebit = theView.findViewById(R.id.tv_creditDebit);
            TextView tv_creditDebit_value = theView.findViewById(R.id.tv_creditDebit_value);
            View view5 = theView.findViewById(R.id.view5);
            LinearLayout ll_description = theView.findViewById(R.id.ll_description);
            TextView tv_description = theView.findViewById(R.id.tv_description);
            TextView tv_description_value = theView.findViewById(R.id.tv_description_value);

            if (theActivity.isArabic) {
                tv_text.setText(balanceItems.get(i).statementArabic);
            } else {
                tv_text.setText(balanceItems.get(i).statementEnglish);
            }

            // Type "1" shows added-by, balance, date and amount. Note, description and the view1
            // to view3 dividers are hidden, and the value texts are black.
            if (balanceItems.get(i).type.equalsIgnoreCase("1")) {
                tv_text.setTextColor(theActivity.getResources().getColor(R.color.colorBlack));

                ll_addedBy.setVisibility(View.VISIBLE);
                view1.setVisibility(View.GONE);
                ll_note.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                ll_description.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                tv_balance_value.setTextColor(theActivity.getResources().getColor(R.color.colorBlack));
                tv_datetime_value.setTextColor(theActivity.getResources().getColor(R.color.colorBlack));
                tv_creditDebit_value.setTextColor(theActivity.getResources().getColor(R.color.colorBlack));
                // CURRENCY_ID "1" appends IQD, and any other value puts $ in front. The sign comes
                // from amountType: "credit" gives "+" and anything else gives "-". For a
                // creditOrDebit of "250", credit shows "+250IQD" or "+$250", and debit shows
                // "-250IQD" or "-$250".
                if (theActivity.prefsHelper.getString("CURRENCY_ID").equals("1")) {
                    tv_balance_value.setText(balanceItems.get(i).balanceAmount + "IQD");
                    if (balanceItems.get(i).amountType.equalsIgnoreCase("credit"))
                        tv_creditDebit_value.setText(new StringBuilder("+").append(balanceItems.get(i).creditOrDebit).append("IQD").toString());
                    else
                        tv_creditDebit_value.setText(new StringBuilder("-").append(balanceItems.get(i).creditOrDebit).append("IQD").toString());
                } else {
                    tv_balance_value.setText(new StringBuilder("$").append(balanceItems.get(i).balanceAmount).toString());
                    if (balanceItems.get(i).amountType.equalsIgnoreCase("credit"))
                        tv_creditDebit_value.setText(new StringBuilder("+$").append(balanceItems.get(i).creditOrDebit).toString());
                    else
                        tv_creditDebit_value.setText(new StringBuilder("-$").append(balanceItems.get(i).creditOrDebit).toString());
                }
                tv_datetime_value.setText(balanceItems.get(i).date);
                tv_addedBy_value.setText(balanceItems.get(i).customerName);
                // For Arabic, the value texts are right-aligned to follow right-to-left reading.
                if (theActivity.isArabic) {
                    tv_datetime_value.setGravity(Gravity.RIGHT);
                    tv_balance_value.setGravity(Gravity.RIGHT);
                    tv_creditDebit_value.setGravity(Gravity.RIGHT);
                }
            } else if (balanceItems.get(i).type.equalsIgnoreCase("2")) {
                tv_text.setTextColor(theActivity.getResources().getColor(R.color.colorBlue));
                ll_description.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                if (theActivity.prefsHelper.getString("CURRENCY_ID").equals("1")) {
                    tv_balance_value.setText(balanceItems.get(i).balanceAmount + "IQD");
                    if (balanceItems.get(i).amountType.equalsIgnoreCase("credit"))
                        tv_creditDebit_value.setText(new StringBuilder("+").append(balanceItems.get(i).creditOrDebit).append("IQD").toString());
                    else
                        tv_creditDebit_value.setText(new StringBuilder("-").append(balanceItems.get(i).creditOrDebit).append("IQD").toString());
                } else {
                    tv_balance_value.setText(new StringBuilder("$").append(balanceItems.get(i).balanceAmount).toString());
                    if (balanceItems.get(i).amountType.equalsIgnoreCase("credit"))
                        tv_creditDebit_value.setText(new StringBuilder("+$").append(balanceItems.get(i).creditOrDebit).toString());
                    else
                        tv_creditDebit_value.setText(new StringBuilder("-$").append(balanceItems.get(i).creditOrDebit).toString());
                }
                tv_addedBy_value.setText(balanceItems.get(i).customerName);
                tv_note_value.setText(balanceItems.get(i).note);
                tv_datetime_value.setText(balanceItems.get(i).date);

                if (theActivity.isArabic) {
                    tv_balance_value.setGravity(Gravity.RIGHT);
                    tv_creditDebit_value.setGravity(Gravity.RIGHT);
                    tv_addedBy_value.setGravity(Gravity.RIGHT);
                    tv_note_value.setGravity(Gravity.RIGHT);
                    tv_datetime_value.setGravity(Gravity.RIGHT);
                }
            } else if (balanceItems.get(i).type.equalsIgnoreCase("3")) {
                tv_text.setTextColor(theActivity.getResources().getColor(R.color.colorBlue));

                if (theActivity.prefsHelper.getString("CURRENCY_ID").equals("1")) {
                    tv_balance_value.setText(balanceItems.get(i).balanceAmount + "IQD");
                    if (balanceItems.get(i).amountType.equalsIgnoreCase("credit"))
                        tv_creditDebit_value.setText(new StringBuilder("+").append(balanceItems.get(i).creditOrDebit).append("IQD").toString());
                    else
                        tv_creditDebit_value.setText(new StringBuilder("-").append(balanceItems.get(i).creditOrDebit).append("IQD").toString());
                } else {
                    tv_balance_value.setText(new StringBuilder("$").append(balanceItems.get(i).balanceAmount).toString());
                    if (balanceItems.get(i).amountType.equalsIgnoreCase("credit"))
                        tv_creditDebit_value.setText(new StringBuilder("+$").append(balanceItems.get(i).creditOrDebit).toString());
                    else
                        tv_creditDebit_value.setText(new StringBuilder("-$").append(balanceItems.get(i).creditOrDebit).toString());
                }
                tv_addedBy_value.setText(balanceItems.get(i).customerName);
                tv_note.setText(theActivity.getResources().getString(R.string.title));
                tv_note_value.setText(balanceItems.get(i).title);
                tv_description_value.setText(balanceItems.get(i).description);
                tv_datetime_value.setText(balanceItems.get(i).date);
                if (theActivity.isArabic) {
                    tv_balance_value.setGravity(Gravity.RIGHT);
                    tv_creditDebit_value.setGravity(Gravity.RIGHT);
                    tv_addedBy_value.setGravity(Gravity.RIGHT);
                    tv_note_value.setGravity(Gravity.RIGHT);
                    tv_datetime_value.setGravity(Gravity.RIGHT);
                    tv_description_value.setGravity(Gravity.RIGHT);
                }
            }

            // A row whose type is not "1", "2" or "3" still gets added with the layout's default
            // texts. onPostExecute only builds items for those three types.
            ll_received.setOnClickListener(new BalanceExpandToggleListener(theActivity, ll_details, iv_arrow));
            theActivity.itemsContainer.addView(theView);
        }
        // The loader shown in onPreExecute is dismissed only after every row is inflated and
        // added, so it stays up during inflation. With an empty data array this method is not called,
        // and the caller dismisses it instead.
        theActivity.loadingHelper.dismiss();
    }

    /**
     * Inner class, so it reads the activity's apiUrl, prefsHelper and views directly. It is
     * declared as a raw AsyncTask, so its result arrives as Object and is cast back to String.
     */
    public class BalanceFetchTask extends AsyncTask {

        /**
         * Stays "" when the request throws. onPostExecute then fails to parse "" as JSON and shows
         * the timeout alert.
         */
        public String lastResponse = "";
        public String month = "";

        public BalanceFetchTask(String month) {
            this.month = month;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loader goes up on the main thread before the network call. This is why every
            // completion path must end with a dismiss.
            loadingHelper.show(BalanceDetailsUpdatedActivity.this);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
            // A new client is built on each run with the timeouts from ApiConstants and the
            // ApiHelper.API_BASE interceptor.
            OkHttpClient client = builder.addInterceptor(ApiHelper.API_BASE).build();

            FormBody.Builder formBuilder = new FormBody.Builder();
            // show_month carries the MonthEntry id, which is "" for All. Device id, access token
            // and user id are read from Prefs at run time.
            formBuilder.add("show_month", month);
            formBuilder.add("device_id", prefsHelper.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", prefsHelper.getString("ACCESSTOKEN"));
            formBuilder.add("marchantid", prefsHelper.getString("USERID"));
            FormBody formBody = formBuilder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(apiUrl);
            requestBuilder.method("POST", formBody);
            Request request = requestBuilder.build();

            try {
                Call call = client.newCall(request);
                // Any exception, including a failed connection or a null body, is caught here and
                // leaves lastResponse unchanged.
                lastResponse = call.execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lastResponse;
        }

        @Override
        public void onPostExecute(Object response) {
            super.onPostExecute(response);
            // Old rows and items are removed before parsing, so a failed or empty response leaves
            // the list empty rather than stale.
            itemsContainer.removeAllViews();
            balanceItems.clear();
            try {
                JSONObject jsonObject = new JSONObject((String) response);
                jsonObject.toString(1);

                // data is read before the success check, but it is used only when success is "1".
                JSONArray data = ApiHelper.getJsonArrayOrEmpty(jsonObject, "data");
                // success "1" shows results, "5" logs out through ApiHelper, and any other value
                // shows the server message.
                if (ApiHelper.getStringOrEmpty(jsonObject, "success").equalsIgnoreCase("1")) {
                    // Totals follow the same rule as the rows: an IQD suffix when CURRENCY_ID is
                    // "1", otherwise a $ prefix.
                    if (prefsHelper.getString("CURRENCY_ID").equals("1")) {
                        totalCreditView.setText(ApiHelper.getStringOrZero(jsonObject, "total_credit") + "IQD");
                        totalDebitView.setText(ApiHelper.getStringOrZero(jsonObject, "total_debit") + "IQD");
                        totalCreditPaidView.setText(ApiHelper.getStringOrZero(jsonObject, "total_credit_paid") + "IQD");
                        totalDebitPaidView.setText(ApiHelper.getStringOrZero(jsonObject, "total_debit_paid") + "IQD");
                        balanceView.setText(ApiHelper.getStringOrZero(jsonObject, "balance_amount") + "IQD");
                    } else {
                        totalCreditView.setText("$" + ApiHelper.getStringOrZero(jsonObject, "total_credit"));
                        totalDebitView.setText("$" + ApiHelper.getStringOrZero(jsonObject, "total_debit"));
                        totalCreditPaidView.setText("$" + ApiHelper.getStringOrZero(jsonObject, "total_credit_paid"));
                        totalDebitPaidView.setText("$" + ApiHelper.getStringOrZero(jsonObject, "total_debit_paid"));
                        balanceView.setText("$" + ApiHelper.getStringOrZero(jsonObject, "balance_amount"));
                    }

                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            AccountStatement accountStatement = null;
                            // The type field picks one of three AccountStatement parsers, one for
                            // each layout case in populateBalanceItems.
                            if (ApiHelper.getStringOrEmpty(data.optJSONObject(i), "type").equalsIgnoreCase("1")) {
                                accountStatement = AccountStatement.parseSummary(data.getJSONObject(i));

                            } else if (ApiHelper.getStringOrEmpty(data.optJSONObject(i), "type").equalsIgnoreCase("2")) {
                                accountStatement = AccountStatement.parseWithNote(data.getJSONObject(i));
                            } else if (ApiHelper.getStringOrEmpty(data.optJSONObject(i), "type").equalsIgnoreCase("3")) {
                                accountStatement = AccountStatement.parseDetailed(data.getJSONObject(i));
                            }
                            // A type other than "1", "2" or "3" has no parser and no row.
                            if (accountStatement != null)
                                balanceItems.add(accountStatement);
                        }
                        // This runs even when no element had a known type. The loop then adds
                        // nothing, but it still dismisses the loader.
                        populateBalanceItems(BalanceDetailsUpdatedActivity.this, balanceItems);
                    } else {
                        // An empty data array skips populateBalanceItems, so the loader is
                        // dismissed here.
                        loadingHelper.dismiss();
                    }

                } else if (ApiHelper.getStringOrEmpty(jsonObject, "success").equalsIgnoreCase("5")) {

                    new ApiHelper().logout(BalanceDetailsUpdatedActivity.this);

                } else {
                    loadingHelper.dismiss();
                    // Shows msg_ar or msg to match the locale, with the Snackbar text set to
                    // white.
                    if (isArabic) {
                        Snackbar snackbar = Snackbar.make(mainView, ApiHelper.getStringOrEmpty(jsonObject, "msg_ar"), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(mainView, ApiHelper.getStringOrEmpty(jsonObject, "msg"), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadingHelper.dismiss();
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showOneButtonAlert(BalanceDetailsUpdatedActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.connection_timeout), getResources().getString(R.string.ok), new BalanceDetailsEmptyCallback(BalanceFetchTask.this));
            }

        }
    }

}
