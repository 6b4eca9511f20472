/*
 * Shows a merchant's balance summary and statement rows for one month, fetched from the server.
 * onCreate builds the month list, preselects the current calendar month and starts
 * FetchBalanceTask. Tapping the month selector opens a bottom-sheet list whose selection goes to
 * BalanceMonthSelector. FetchBalanceTask shows the loader and posts the month with the stored
 * device id, token and user id. On the main thread it then fills the five summary totals and
 * parses each data entry by its type into balanceItems. populateBalanceList turns those items into
 * collapsible rows in containerLayout and dismisses the loader that onPreExecute showed.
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

import app.listeners.BalanceMonthSelector;
import app.listeners.DialogDismissListener;
import app.listeners.EmptyBalanceCallback;
import app.listeners.ExpandToggleListener;
import app.adapters.MonthAdapter;
import app.models.AccountStatement;
import app.models.MonthEntry;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.DialogHelper;
import app.util.Prefs;

import app.common.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself so the month selector can be wired with setOnClickListener(this); the only
 * view id it reacts to is ll_selectMonth.
 */
public class BalanceDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds one inflated balance_item row per statement; it is emptied at the start of each
     * onPostExecute so rows from an earlier month never stay next to new ones.
     */
    public LinearLayout containerLayout;
    public LinearLayout selectMonthLayout;
    public TextView selectMonthView;
    public LinearLayout mainView;

    /**
     * Summary views for the whole response, filled in onPostExecute from the top-level total_* and
     * balance_amount fields, not from the rows.
     */
    public TextView totalCreditView;
    public TextView totalDebitView;
    public TextView totalCreditPaidView;
    public TextView totalDebitPaidView;
    /**
     * Top-level balance total; populateBalanceList declares a local of the same name for each
     * row's balance, which hides this field inside that method.
     */
    public TextView balanceValueView;
    public LayoutInflater inflater;
    public ActivityLoader progressHelper;
    public Prefs session;

    /**
     * Read once in onCreate; picks Arabic or English text for months, statements and server
     * messages, and right-aligned values in rows.
     */
    public boolean isArabic = false;
    public TextView titleView;

    public Animation halfRotationAnim;
    public Animation fullRotationAnim;

    /**
     * Thirteen entries built in onCreate: index 0 is the All entry with the empty id, then ids "1"
     * to "12".
     */
    public ArrayList<MonthEntry> months = new ArrayList<>();

    /**
     * Id of the month whose data is requested; set to the current month in onCreate.
     */
    public String selectedMonth = "";

    /**
     * Parsed statements of the latest response, cleared and refilled in each onPostExecute before
     * being passed to populateBalanceList.
     */
    public ArrayList<AccountStatement> balanceItems = new ArrayList<>();

    /**
     * Copied from the FROM_WHERE extra; stays empty when the extra is absent, which makes the home
     * button act as back.
     */
    public String fromWhere = "";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // FROM_WHERE "1" opens LandingPageActivity and finishes this screen. Any other
                // value goes back, as in BalanceDetailsUpdatedActivity. Returning true
                // keeps super from also handling home.
                if (fromWhere.equalsIgnoreCase("1")) {
                    startActivity(new Intent(BalanceDetailsActivity.this, LandingPageActivity.class));
                    finish();
                } else {
                    onBackPressed();
                }
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved before any view is set up because it decides the toolbar arrow just below and
        // every localized text later.
        isArabic = ApiHelper.isArabicLocale(BalanceDetailsActivity.this);
        setContentView(R.layout.activity_balance_details);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // In Arabic the up indicator is the forward-pointing arrow, matching right-to-left
        // reading; otherwise the white back arrow is used.
        if (isArabic)
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        // The action bar title is blanked; the screen title is shown in titleView instead.
        getSupportActionBar().setTitle("");

        inflater = getLayoutInflater();
        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.balance_details));
        mainView = findViewById(R.id.mainView);
        // Shown in onPreExecute and dismissed by populateBalanceList, by the empty-data and error
        // branches of onPostExecute, and by its JSONException handler.
        progressHelper = new ActivityLoader(BalanceDetailsActivity.this);
        // Prefs store read for CURRENCY_ID, DEVICE_ID, ACCESSTOKEN and USERID; a CURRENCY_ID of
        // "1" switches all amounts to an IQD suffix, any other value to a leading $.
        session = new Prefs(BalanceDetailsActivity.this);

        selectMonthLayout = findViewById(R.id.ll_selectMonth);
        selectMonthLayout.setOnClickListener(BalanceDetailsActivity.this);
        final ImageView monthArrow = findViewById(R.id.iv_month_arrow);
        ScrollView scrollView = findViewById(R.id.scrollView);
        containerLayout = findViewById(R.id.ll_container);
        containerLayout.setVisibility(View.VISIBLE);
        selectMonthView = findViewById(R.id.tv_select_month);
        totalCreditView = findViewById(R.id.tv_totalCreditValue);
        totalDebitView = findViewById(R.id.tv_totalDebitValue);
        totalCreditPaidView = findViewById(R.id.tv_totalCreditPaidValue);
        totalDebitPaidView = findViewById(R.id.tv_totalDebitPaidValue);
        balanceValueView = findViewById(R.id.tv_balanceValue);

        halfRotationAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.clock_rotation_half);
        fullRotationAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.clock_rotation_full);

        // Month filter entries: id, English name, Arabic name
        months.clear();
        // The All entry goes first with an empty id, so choosing it sends an empty string as
        // show_month.
        AppUtils.addMonth("","All","الكل",months);
        AppUtils.addMonth("1","January","كانون الثاني",months);
        AppUtils.addMonth("2","February","شهر فبراير",months);
        AppUtils.addMonth("3","March","مارس",months);
        AppUtils.addMonth("4","April","أبريل",months);
        AppUtils.addMonth("5","May","أيار",months);
        AppUtils.addMonth("6","June","يونيو",months);
        AppUtils.addMonth("7","July","يوليو",months);
        AppUtils.addMonth("8","August","أغسطس",months);
        AppUtils.addMonth("9","September","سبتمبر",months);
        AppUtils.addMonth("10","October","شهر اكتوبر",months);
        AppUtils.addMonth("11","November","شهر نوفمبر",months);
        // December is appended by constructing the MonthEntry directly rather than through
        // AppUtils.addMonth; its id "12" still matches the id lookup below.
        months.add(new MonthEntry("12","December","ديسمبر"));

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 lines it up with the string ids: in March, get
        // returns 2 and month becomes 3, matching entry "3".
        int month = calendar.get(Calendar.MONTH)+1;

        // Preselect the current month and load its balance
        for(int i = 0;i<months.size();i++){
            if(months.get(i).id.equalsIgnoreCase(String.valueOf(month))){
                selectedMonth = months.get(i).id;
                if(isArabic)
                    selectMonthView.setText(months.get(i).arabicName);
                else
                    selectMonthView.setText(months.get(i).englishName);

                // The task carries the month in its constructor; execute is called with no
                // arguments and doInBackground does not read its varargs.
                new FetchBalanceTask(selectedMonth).execute();
                break;
            }
        }

        // Read after the fetch starts; the order does not matter because fromWhere is only
        // consulted when the home button is pressed.
        if(getIntent().hasExtra("FROM_WHERE")){
            fromWhere = getIntent().getStringExtra("FROM_WHERE");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_selectMonth:
                // A fresh dialog and adapter are built on every tap, both working over the shared
                // months list.
                final Dialog sheetDialog = new Dialog(BalanceDetailsActivity.this, R.style.MaterialDialogSheet);
                View sheetView = LayoutInflater.from(BalanceDetailsActivity.this).inflate(R.layout.month_list, null);
                sheetDialog.setContentView(sheetView);
                sheetDialog.setCanceledOnTouchOutside(true);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The sheet takes half the screen height: on a 2000-pixel display, 2000 * 0.5
                // gives a 1000-pixel tall dialog anchored to the bottom.
                int height = (int) (displayMetrics.heightPixels * (50F / 100));
                sheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, height);
                sheetDialog.getWindow().setGravity(Gravity.BOTTOM);

                RecyclerView recyclerView = sheetView.findViewById(R.id.rcv_month);
                recyclerView.setHasFixedSize(true);
                // The adapter gets the language flag and the shared months list, so the sheet
                // lists the same thirteen entries in the current language.
                MonthAdapter monthAdapter = new MonthAdapter(BalanceDetailsActivity.this, isArabic, months, 0);
                recyclerView.setAdapter(monthAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(BalanceDetailsActivity.this, LinearLayoutManager.VERTICAL, false));
                // The back_me_plz view closes the sheet through DialogDismissListener; tapping
                // outside also cancels it.
                sheetDialog.findViewById(R.id.back_me_plz).setOnClickListener(new DialogDismissListener(BalanceDetailsActivity.this,sheetDialog));
                // Selection is handled by BalanceMonthSelector, which receives the activity, the
                // months list and the dialog; the listener is attached before show.
                monthAdapter.listener = new BalanceMonthSelector(BalanceDetailsActivity.this, months, sheetDialog);
                sheetDialog.show();
                break;
        }
    }

    // Inflates one expandable row per statement; which detail rows are shown depends on the statement type
    public static void populateBalanceList(BalanceDetailsActivity accountStatementActivity, ArrayList<AccountStatement> accountStatements) {
        // Rows are appended, not replaced, so callers clear containerLayout first, as
        // onPostExecute does; an empty list adds nothing but still dismisses the loader at the
        // end.
        for (int i = 0; i < accountStatements.size(); i++) {
            // Each row is inflated with a null parent and attached to containerLayout only at the
            // end of the loop body.
            View view = accountStatementActivity.inflater.inflate(R.layout.balance_item, null);
            LinearLayout receivedAmountLayout = view.findViewById(R.id.ll_receivedAmount);
            TextView statementTextView = view.findViewById(R.id.tv_text);
            ImageView arrowIcon = view.findViewById(R.id.iv_arrow);
            LinearLayout detailsLayout = view.findViewById(R.id.ll_details);
            // Details start collapsed; the ExpandToggleListener set below toggles this layout and
            // the arrow when the header row is tapped.
            detailsLayout.setVisibility(View.GONE);

            LinearLayout addedByLayout = view.findViewById(R.id.ll_addedBy);
            TextView addedByView = view.findViewById(R.id.tv_addedBy);
            TextView addedByValueView = view.findViewById(R.id.tv_addedBy_value);
            View view1 = view.findViewById(R.id.view1);

            LinearLayout noteLayout = view.findViewById(R.id.ll_note);
            TextView noteView = view.findViewById(R.id.tv_note);
            TextView noteValueView = view.findViewById(R.id.tv_note_value);
            View view2 = view.findViewById(R.id.view2);

            LinearLayout balanceLayout = view.findViewById(R.id.ll_balance);
            TextView balanceView = view.findViewById(R.id.tv_balance);
            TextView balanceValueView = view.findViewById(R.id.tv_balance_value);
            View view3 = view.findViewById(R.id.view3);

            LinearLayout dateTimeLayout = view.findViewById(R.id.ll_dateTime);
            TextView dateTimeView = view.findViewById(R.id.tv_datetime);
            TextView dateTimeValueView = view.findViewById(R.id.tv_datetime_value);
            View view4 = view.findViewById(R.id.view4);

            LinearLayout creditDebitLayout = view.findViewById(R.id.ll_creditDebit);
            TextView creditDebitView = view.findViewById(R.id.tv_creditDebit);
            TextView creditDebitValueView = view.findViewById(R.id.tv_creditDebit_value);
            View view5 = view.findViewById(R.id.view5);

            LinearLayout descriptionLayout = view.findViewById(R.id.ll_description);
            TextView descriptionView = view.findViewById(R.id.tv_description);
            TextView descriptionValueView = view.findViewById(R.id.tv_description_value);

            if (accountStatementActivity.isArabic)
                statementTextView.setText(accountStatements.get(i).statementArabic);
            else
                statementTextView.setText(accountStatements.get(i).statementEnglish);

            // Type "1" shows only balance, date and credit/debit: the added-by, note and
            // description rows and the separators view1, view2 and view3 are hidden, and values
            // are drawn in black.
            if (accountStatements.get(i).type.equalsIgnoreCase("1")) {
                statementTextView.setTextColor(accountStatementActivity.getResources().getColor(R.color.colorBlack));
                addedByLayout.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                noteLayout.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                balanceValueView.setTextColor(accountStatementActivity.getResources().getColor(R.color.colorBlack));
                dateTimeValueView.setTextColor(accountStatementActivity.getResources().getColor(R.color.colorBlack));
                creditDebitValueView.setTextColor(accountStatementActivity.getResources().getColor(R.color.colorBlack));

                // The "+" default is always replaced below, since amountType either equals
                // "credit" ignoring case or falls to the minus branch.
                String balanceString = "+";
                // With CURRENCY_ID "1", balanceAmount "250", creditOrDebit "40" and amountType
                // "credit" give "250IQD" and "+40IQD"; with any other currency and amountType
                // "debit" the same values give "$250" and "-$40".
                if (accountStatementActivity.session.getString("CURRENCY_ID").equals("1")) {
                    balanceValueView.setText(accountStatements.get(i).balanceAmount + "IQD");

                    if (accountStatements.get(i).amountType.equalsIgnoreCase("credit"))
                        balanceString = AppUtils.newBuilder("+").append(accountStatements.get(i).creditOrDebit).append("IQD").toString();
                    else
                        balanceString = AppUtils.newBuilder("-").append(accountStatements.get(i).creditOrDebit).append("IQD").toString();
                } else {
                    balanceValueView.setText(AppUtils.newBuilder("$").append(accountStatements.get(i).balanceAmount).toString());
                    if (accountStatements.get(i).amountType.equalsIgnoreCase("credit"))
                        balanceString = "+$" + accountStatements.get(i).creditOrDebit;
                    else
                        balanceString = "-$" + accountStatements.get(i).creditOrDebit;
                }
                creditDebitValueView.setText(balanceString);
                dateTimeValueView.setText(accountStatements.get(i).date);

                // Right gravity aligns values to the reading side in Arabic; English keeps the
                // layout's own gravity.
                if(accountStatementActivity.isArabic) {
                    dateTimeValueView.setGravity(Gravity.RIGHT);
                    balanceValueView.setGravity(Gravity.RIGHT);
                    creditDebitValueView.setGravity(Gravity.RIGHT);
                }
            } else if (accountStatements.get(i).type.equalsIgnoreCase("2")) {
                statementTextView.setTextColor(accountStatementActivity.getResources().getColor(R.color.colorBlue));
                descriptionLayout.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                String balanceString = "+";

                if (accountStatementActivity.session.getString("CURRENCY_ID").equals("1")) {
                    balanceValueView.setText(accountStatements.get(i).balanceAmount + "IQD");
                    if (accountStatements.get(i).amountType.equalsIgnoreCase("credit"))
                        balanceString = AppUtils.newBuilder("+").append(accountStatements.get(i).creditOrDebit).append("IQD").toString();
                    else
                        balanceString = AppUtils.newBuilder("-").append(accountStatements.get(i).creditOrDebit).append("IQD").toString();
                } else {
                    balanceValueView.setText(AppUtils.newBuilder("$").append(accountStatements.get(i).balanceAmount).toString());
                    if (accountStatements.get(i).amountType.equalsIgnoreCase("credit"))
                        balanceString = AppUtils.newBuilder("+$").append(accountStatements.get(i).creditOrDebit).toString();
                    else
                        balanceString = AppUtils.newBuilder("-$").append(accountStatements.get(i).creditOrDebit).toString();
                }
                creditDebitValueView.setText(balanceString);
                // customerName fills the added-by row and note fills the note row.
                addedByValueView.setText(accountStatements.get(i).customerName);
                noteValueView.setText(accountStatements.get(i).note);
                dateTimeValueView.setText(accountStatements.get(i).date);

                if(accountStatementActivity.isArabic) {
                    balanceValueView.setGravity(Gravity.RIGHT);
                    creditDebitValueView.setGravity(Gravity.RIGHT);
                    addedByValueView.setGravity(Gravity.RIGHT);
                    noteValueView.setGravity(Gravity.RIGHT);
                    dateTimeValueView.setGravity(Gravity.RIGHT);
                }
            } else if (accountStatements.get(i).type.equalsIgnoreCase("3")) {
                statementTextView.setTextColor(accountStatementActivity.getResources().getColor(R.color.colorBlue));
                String balanceString = "+";

                if (accountStatementActivity.session.getString("CURRENCY_ID").equals("1")) {
                    balanceValueView.setText(accountStatements.get(i).balanceAmount + "IQD");
                    if (accountStatements.get(i).amountType.equalsIgnoreCase("credit"))
                        balanceString = AppUtils.newBuilder("+").append(accountStatements.get(i).creditOrDebit).append("IQD").toString();
                    else
                        balanceString = AppUtils.newBuilder("-").append(accountStatements.get(i).creditOrDebit).append("IQD").toString();
                } else {
                    balanceValueView.setText(AppUtils.newBuilder("$").append(accountStatements.get(i).balanceAmount).toString());
                    if (accountStatements.get(i).amountType.equalsIgnoreCase("credit"))
                        balanceString = AppUtils.newBuilder("+$").append(accountStatements.get(i).creditOrDebit).toString();
                    else
                        balanceString = AppUtils.newBuilder("-$").append(accountStatements.get(i).creditOrDebit).toString();
                }
                creditDebitValueView.setText(balanceString);
                addedByValueView.setText(accountStatements.get(i).customerName);
                noteView.setText(accountStatementActivity.getResources().getString(R.string.title));
                noteValueView.setText(accountStatements.get(i).title);
                descriptionValueView.setText(accountStatements.get(i).description);
                dateTimeValueView.setText(accountStatements.get(i).date);

                if(accountStatementActivity.isArabic) {
                    balanceValueView.setGravity(Gravity.RIGHT);
                    creditDebitValueView.setGravity(Gravity.RIGHT);
                    addedByValueView.setGravity(Gravity.RIGHT);
                    noteValueView.setGravity(Gravity.RIGHT);
                    dateTimeValueView.setGravity(Gravity.RIGHT);
                    descriptionValueView.setGravity(Gravity.RIGHT);
                }
            }

            // Every row, whatever its type, gets a tap handler on its header that expands or
            // collapses its own detailsLayout and turns its own arrow.
            receivedAmountLayout.setOnClickListener(new ExpandToggleListener(
                    accountStatementActivity, detailsLayout, arrowIcon));
            accountStatementActivity.containerLayout.addView(view);
        }
        // Dismisses the loader shown by onPreExecute; onPostExecute relies on this call on its
        // non-empty success path instead of dismissing itself.
        accountStatementActivity.progressHelper.dismiss();
    }


    /**
     * Runs the month request off the main thread and renders the result on it; a new task is
     * created for each fetch because an AsyncTask can be executed only once.
     */
    public class FetchBalanceTask extends AsyncTask<String, Void,String> {
        /**
         * Starts empty and stays empty when the call throws; onPostExecute then fails to parse it
         * as JSON.
         */
        public String response = "";
        public String month = "";
        @Override
        public String doInBackground(String... strings) {
            // Connect and read timeouts come from ApiConstants; the write timeout is passed to
            // AppUtils.buildClient together with the builder.
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = AppUtils.buildClient(okHttpClientBuilder,ApiConstants.WRITE_TIMEOUT,TimeUnit.SECONDS,okHttpClientBuilder);

            // The form carries the selected month as show_month, the stored DEVICE_ID and
            // ACCESSTOKEN, and, through buildFormWithPref, the stored USERID under the field
            // marchantid.
            FormBody.Builder formBuilder =
                    AppUtils.newFormBuilder(session,"ACCESSTOKEN");
            formBuilder.add("show_month", month);
            formBuilder.add("device_id", session.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", session.getString("ACCESSTOKEN"));
            Request request = AppUtils.buildRequest("https://www.portal.example/apitrackmarchantv7/payingmerchant_details_list","POST",
                    AppUtils.buildFormWithPref(session,"USERID",formBuilder,"marchantid"));

            // Any failure in the call, including a network error or timeout, is caught here and
            // leaves response as the empty string.
            try {
                // execute blocks until the reply arrives, which is allowed here because
                // doInBackground runs on a worker thread.
                this.response = okHttpClient.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.response;
        }

        @Override
        public void onPostExecute(String string) {
            super.onPostExecute(string);
            // Old rows and items are cleared before parsing, so a failed or empty response leaves
            // the list blank rather than showing the previous month.
            containerLayout.removeAllViews();
            balanceItems.clear();
            try {
                // An empty string from a failed call makes this constructor throw JSONException,
                // which routes to the connection_timeout alert below.
                JSONObject jsonObject = new JSONObject(string);
                jsonObject.toString(1);
                JSONArray dataArray = ApiHelper.getJsonArrayOrEmpty(jsonObject,"data");
                // success "1" fills the summary, "5" logs the user out, and any other value shows
                // the server's msg or msg_ar in a snackbar.
                if (ApiHelper.getStringOrEmpty(jsonObject,"success").equalsIgnoreCase("1")) {
                    // Totals follow the same currency rule as the rows: a total_credit of 1200
                    // shows as "1200IQD" when CURRENCY_ID is "1", else as "$1200".
                    if (session.getString("CURRENCY_ID").equals("1")) {
                        totalCreditView.setText(ApiHelper.getStringOrZero(jsonObject,"total_credit") + "IQD");
                        totalDebitView.setText(ApiHelper.getStringOrZero(jsonObject,"total_debit") + "IQD");
                        totalCreditPaidView.setText(ApiHelper.getStringOrZero(jsonObject,"total_credit_paid") + "IQD");
                        totalDebitPaidView.setText(ApiHelper.getStringOrZero(jsonObject,"total_debit_paid") + "IQD");
                        balanceValueView.setText(ApiHelper.getStringOrZero(jsonObject,"balance_amount") + "IQD");
                    } else {
                        totalCreditView.setText("$"+ApiHelper.getStringOrZero(jsonObject,"total_credit"));
                        totalDebitView.setText("$"+ApiHelper.getStringOrZero(jsonObject,"total_debit"));
                        totalCreditPaidView.setText("$"+ApiHelper.getStringOrZero(jsonObject,"total_credit_paid"));
                        totalDebitPaidView.setText("$"+ApiHelper.getStringOrZero(jsonObject,"total_debit_paid"));
                        balanceValueView.setText("$"+ApiHelper.getStringOrZero(jsonObject,"balance_amount"));
                    }

                    // With entries, populateBalanceList dismisses the loader; without, it is
                    // dismissed directly here.
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            AccountStatement accountStatement = null;
                            // Each entry's type picks its parser; getJSONObject throws
                            // JSONException for a non-object element, ending the whole parse in
                            // the catch below.
                            if (ApiHelper.getStringOrEmpty(dataArray.optJSONObject(i), "type").equalsIgnoreCase("1")) {
                                accountStatement = AccountStatement.parseSummary(dataArray.getJSONObject(i));
                            } else if (ApiHelper.getStringOrEmpty(dataArray.optJSONObject(i), "type").equalsIgnoreCase("2")) {
                                accountStatement = AccountStatement.parseWithNote(dataArray.getJSONObject(i));
                            } else if (ApiHelper.getStringOrEmpty(dataArray.optJSONObject(i), "type").equalsIgnoreCase("3")) {
                                accountStatement = AccountStatement.parseDetailed(dataArray.getJSONObject(i));
                            }
                            // A type other than "1", "2" or "3" has no parser and no row.
                            if (accountStatement != null)
                                balanceItems.add(accountStatement);
                        }
                        // Called even if no entry had a known type; it then adds no rows but still
                        // dismisses the loader.
                        populateBalanceList(BalanceDetailsActivity.this, balanceItems);
                    } else {
                        progressHelper.dismiss();
                    }
                } else if (ApiHelper.getStringOrEmpty(jsonObject,"success").equalsIgnoreCase("5")) {
                    new ApiHelper().logout(BalanceDetailsActivity.this);
                } else {
                    progressHelper.dismiss();
                    if (isArabic) {
                        // The snackbar text is set to white on both language branches, which
                        // differ only in reading msg_ar versus msg.
                        Snackbar snackbar = Snackbar.make(mainView, ApiHelper.getStringOrEmpty(jsonObject,"msg_ar"), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(mainView, ApiHelper.getStringOrEmpty(jsonObject,"msg"), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }
            } catch (JSONException e) {
                // Malformed or empty JSON ends here: the loader is closed and a one-button warning
                // with connection_timeout text is shown, with EmptyBalanceCallback given this
                // task.
                e.printStackTrace();
                progressHelper.dismiss();
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showOneButtonAlert(BalanceDetailsActivity.this, getResources().getString(R.string.warning),
                        getResources().getString(R.string.connection_timeout),
                        getResources().getString(R.string.ok), new EmptyBalanceCallback(FetchBalanceTask.this));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the loader is visible while the
            // request is in flight.
            progressHelper.show(BalanceDetailsActivity.this);
        }

        /**
         * The month travels with the task; an empty string requests the All entry.
         */
        public FetchBalanceTask(String month) {
            this.month = month;
        }
    }

}
