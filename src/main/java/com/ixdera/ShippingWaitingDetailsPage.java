/*
 * Shows one package that is waiting to ship, with its customer details, a list of messages about
 * it and a countdown, and lets the user post a new message. The FROM_WHERE extra picks one of two
 * modes. With "1" only a package number arrives, and LoadTrackTask fills the details and starts
 * the countdown from the server reply; with any other value the details and countdown come from
 * intent extras at once. In both modes LoadTrackTask refills the shared comments list from the
 * server, and SendCommentTask appends to that same list after a successful send. Both tasks read
 * trackId or packageNumber plus credentials stored in Prefs, and both back paths route by the same
 * mode.
 */
package com.ixdera;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ShippingWaitingChatAdapter;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.Prefs;
import app.util.SnackbarHelper;
import app.models.ChatMessage;
import app.listeners.WaitingCountdownTimer;
import app.common.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingWaitingDetailsPage extends AppCompatActivity {
    public RecyclerView recyclerView;
    public ShippingWaitingChatAdapter adapter;
    public TextView titleView;
    public TextView shippedAtView;
    public TextView waitingAtView;
    public TextView customerNameView;
    public TextView customerPhoneView;
    public TextView customerAddressView;
    public TextView cityView;
    public TextView noteView;
    public TextView trackNoView;
    /**
     * Shared by both tasks: LoadTrackTask clears and refills it, SendCommentTask appends to it,
     * and each change is shown by passing the whole list to populateList.
     */
    public List<ChatMessage> comments;
    public Prefs prefs;
    public ActivityLoader loader;
    public LinearLayout parentLayout;
    public EditText commentInput;
    public FloatingActionButton sendButton;
    /**
     * trackId is sent to viewnotification as track_id and packageNumber to notifydriver as
     * package_number; every branch that sets one sets the other to the same value.
     */
    public String trackId, packageNumber,applyFlag,fromWhere = "",timeLimit,startTime,endTime;
    /**
     * Whole minutes between server_time and server_time_preinterval, set only in push mode.
     */
    public long remainingMinutes;
    public boolean arabic=false;
    public TextView createdAtView;
    public String timerText ;
    public TextView contentView;
    public TextView timerView;
    /**
     * Becomes null once the countdown finishes, because onFinish clears it, so every cancel site
     * checks for null first.
     */
    public CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds, taken from the timer extra or from the gap between two
     * server times.
     */
    public int timerMillis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are set up because the toolbar icon and the city field both choose
        // a locale variant from it.
        arabic = ApiHelper.isArabicLocale(this);
        setContentView(R.layout.activity_shipping_waiting_details_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The Arabic locale gets a forward-pointing up icon and other locales a back-pointing one.
        if (arabic) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        }
        else
        {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        getSupportActionBar().setTitle("");
        titleView = findViewById(R.id.textview_activity_title);
        titleView.setText(getResources().getString(R.string.shipping_waiting_details));
        shippedAtView = findViewById(R.id.txt_shipped_at);
        waitingAtView = findViewById(R.id.txt_waiting_at);

        customerNameView= findViewById(R.id.text_customer_name);
        customerPhoneView= findViewById(R.id.text_customer_phone);
        customerAddressView= findViewById(R.id.text_customer_address);
        cityView= findViewById(R.id.text_customer_city);
        noteView= findViewById(R.id.text_note);
        trackNoView= findViewById(R.id.txt_track_no);
        contentView= findViewById(R.id.content1);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        parentLayout = findViewById(R.id.parent_view);
        commentInput = findViewById(R.id.comment);
        createdAtView= findViewById(R.id.txt_created_at);
        titleView.setTextColor(getResources().getColor(R.color.colorBlack));
        prefs = new Prefs(this);
        loader = new ActivityLoader(this);
        comments = new ArrayList<>();
        sendButton = findViewById(R.id.btn_send);
        contentView= findViewById(R.id.content1);
        timerView = findViewById(R.id.timer);
        // In push mode only FROM_PUSH is read, so the detail views stay empty until LoadTrackTask
        // fills them.
        fromWhere = getIntent().getStringExtra("FROM_WHERE");
        if (fromWhere.equalsIgnoreCase("1"))
        {
            trackId= getIntent().getStringExtra("FROM_PUSH");
            packageNumber = getIntent().getStringExtra("FROM_PUSH");
        }
        else {
            // Dates arrive as raw extras and pass through TrackDetailsActivity.formatDateTime
            // before display.
            createdAtView.setText(getResources().getString(R.string.created_at) + ":" + TrackDetailsActivity.formatDateTime(getIntent().getStringExtra("created")));
            shippedAtView.setText(getResources().getString(R.string.shipped) + " : " + TrackDetailsActivity.formatDateTime(getIntent().getStringExtra("ship_date")));
            waitingAtView.setText(getResources().getString(R.string.waiting_at) + " : " + TrackDetailsActivity.formatDateTime(getIntent().getStringExtra("waiting_date")));
            customerNameView.setText(getIntent().getStringExtra("customer_name"));
            customerPhoneView.setText(getIntent().getStringExtra("customer_phone_no"));
            customerAddressView.setText(getIntent().getStringExtra("customer_address"));
            noteView.setText(getIntent().getStringExtra("note"));
            applyFlag = getIntent().getStringExtra("apply");
            timeLimit = getIntent().getStringExtra("time");
            startTime = getIntent().getStringExtra("start");
            endTime = getIntent().getStringExtra("end");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try
            {
                Date startDate = dateFormat.parse(startTime);
                Date endDate = dateFormat.parse(endTime);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            // timeLimit must hold an integer string, since parseInt throws on anything else.
            int duration = Integer.parseInt(timeLimit);
            // An apply value of "1" shows the countdown and its caption; any other value hides
            // them, but the countdown below is started either way.
            if (applyFlag.equals("1")){
                timerView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
            }
            else{
                timerView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
            }
            // The timer extra must be "minutes:seconds"; for example "04:30" gives 4*60*1000 +
            // 30*1000 = 270000 ms.
            timerText = getIntent().getStringExtra("timer");
            String[] units = timerText.split(":");
            int minutes = Integer.parseInt(units[0]);
            int secondMillis = Integer.parseInt(units[1])*1000;
             timerMillis = secondMillis + minutes*60*1000;
            // Ticks once a second: onTick paints the remaining time in green, and onFinish shows
            // 00:00 in red and clears the field.
            countDownTimer = new CountDownTimer(timerMillis, 1000) {
                public void onTick(long millis) {
                    timerView.setBackgroundResource(R.drawable.border_box);
                    // Minutes and seconds are each taken modulo 60, so 269000 ms shows "04:29",
                    // and 3660000 ms shows "01:00" because the hour is dropped.
                    String text = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                    timerView.setText(text);
                    timerView.setTextColor(Color.parseColor("#25c972"));
                    contentView.setText(getResources().getString(R.string.greentext));
                    contentView.setTextColor(Color.parseColor("#25c972"));
                }
                public void onFinish() {
                    timerView.setText("00:00");
                    timerView.setBackgroundResource(R.drawable.borderbox1);
                    countDownTimer = null;
                    timerView.setTextColor(Color.parseColor("#ff0000"));
                    contentView.setText(getResources().getString(R.string.RedText));
                    contentView.setTextColor(Color.parseColor("#ff0000"));
                }
            };
            countDownTimer.start();
            trackNoView.setText(getResources().getString(R.string.track_num1)+":"+ getIntent().getStringExtra("package_no"));
            if (arabic)
               cityView.setText(getIntent().getStringExtra("city_ar"));
            else
                cityView.setText(getIntent().getStringExtra("city"));
            trackId = getIntent().getStringExtra("package_no");
            packageNumber = getIntent().getStringExtra("package_no");

        }

        // Runs in both modes after the views are filled; the comments always come from the server,
        // while the detail views are replaced only in push mode.
        new LoadTrackTask().execute();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused; text made only of spaces passes and is sent,
                // though the copy shown after success is trimmed.
                if (commentInput.getText().toString().isEmpty()) {
                    Snackbar snackbar = Snackbar.make(parentLayout, getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    // perform the API call here
                    new SendCommentTask().execute();
                }
            }
        });

    }

    /**
     * Builds a new layout manager and adapter on every call instead of updating one, then scrolls
     * to the last item so the newest message is in view. Every caller adds a row first, so the
     * scroll target is at least 0.
     */
    public void populateList (List<ChatMessage> list) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ShippingWaitingChatAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        adapter.notifyDataSetChanged();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Push mode returns to the landing screen and the other mode to the waiting list;
                // finish then removes this screen, the same routing as onBackPressed.
                if(fromWhere.equalsIgnoreCase("1"))
                {
                    Intent in=new Intent(ShippingWaitingDetailsPage.this, LandingPageActivity.class);
                    startActivity(in);
                }
                else {
                    Intent in = new Intent(ShippingWaitingDetailsPage.this, ShippingWaitingList.class);
                    startActivity(in);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Posts the typed message to notifydriver: onPreExecute shows the loader, doInBackground does
     * the network call, and onPostExecute updates the views on the main thread.
     */
    public class SendCommentTask extends AsyncTask {
        public String response = "";

        @Override public void onPreExecute() {
            super.onPreExecute();
            loader.show(ShippingWaitingDetailsPage.this);
        }

        /**
         * Builds a client with the shared connect, read and write timeouts, sends the form, and
         * returns the body as text, or "" when the call throws.
         */
        @Override public Object doInBackground(Object[] params) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, builder);
            FormBody.Builder requestBody = new FormBody.Builder();
            AppUtils.addTextField(commentInput, requestBody, "msg");
            requestBody.add("package_number",packageNumber);
            requestBody.add("device_id", prefs.getString("DEVICE_ID"));
            requestBody.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            requestBody.add("marchantid", prefs.getString("USERID"));
            requestBody.add("marchent_user_id", prefs.getString("marchent_user_id"));
            // Unlike LoadTrackTask, this form is finished through AppUtils.buildFormWithPref with
            // the marchent_type key before the POST.
            Request request = AppUtils.buildRequest("https://www.merchant-api.example/apitrackmarchantv7/notifydriver", "POST",AppUtils.buildFormWithPref(prefs, "marchent_type", requestBody, "marchent_type"));
            //call
            Response httpResponse = null;
            try {
                httpResponse = client.newCall(request).execute();
                // Reads the whole body on the worker thread, so onPostExecute receives a plain
                // string.
                response = httpResponse.body().string();
            }

            catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override public void onPostExecute(Object result){
            final String body = (String) result;
            super.onPostExecute(body);
            loader.dismiss();
            // When the request failed, the response is still "", the JSONObject constructor
            // throws, and the catch shows the failure snackbar.
            try {
                JSONObject resultObject = new JSONObject(body);
                // Success means the success field equals "1", ignoring case; a missing field gives
                // "" from optString and takes the error branch.
                String resultStatus = resultObject.optString("success");
                if (resultStatus.equalsIgnoreCase("1")) {
                    // The sent text is added to the list locally with senderType "A" and the
                    // current time, rather than by reloading from the server.
                    ChatMessage message = new ChatMessage();
                    message.senderType="A";
                    message.text=commentInput.getText().toString().trim();
                    // Locale.ENGLISH keeps the stamp in the same yyyy-MM-dd HH:mm:ss form as the
                    // server rows when the device locale is Arabic.
                    android.icu.text.SimpleDateFormat dateFormat = new android.icu.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    message.date = dateFormat.format(new Date());
                    comments.add(message);
                    populateList(comments);
                    // The field is cleared only after its text has been copied into the message
                    // above.
                    commentInput.setText("");
                    // the timer clears itself once it has finished
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // After a successful send, the countdown and its caption stay hidden.
                    timerView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                } else {
                    Snackbar snackbar;
                    TextView textView;
                    // Arabic shows msg_ar and other locales show message; optString gives "" when
                    // the field is missing.
                    if (arabic)
                    {
                        snackbar = Snackbar.make(parentLayout, resultObject.optString("msg_ar"), Snackbar.LENGTH_LONG);
                        textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    }
                    else {
                        snackbar = Snackbar.make(parentLayout, resultObject.optString("message"), Snackbar.LENGTH_LONG);
                        textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    }
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached for an empty or non-JSON body, including the "" left by a failed call.
                new SnackbarHelper().showSnackbar(parentLayout, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }
    /**
     * The countdown writes into this screen's views, so it stops with the screen.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The back key follows the same routing as the Up button.
     */
    public void onBackPressed() {
        if(fromWhere.equalsIgnoreCase("1"))
        {
            Intent in=new Intent(ShippingWaitingDetailsPage.this, LandingPageActivity.class);
            startActivity(in);
        }
        else {
            Intent in = new Intent(ShippingWaitingDetailsPage.this, ShippingWaitingList.class);
            startActivity(in);
        }
        finish();
    }

    /**
     * Fetches the comments from viewnotification and, in push mode, the package details and
     * countdown as well.
     */
    public class LoadTrackTask extends AsyncTask {
        public String response = "";
        /**
         * Holds the activity; the task itself is what gets passed to WaitingCountdownTimer below.
         */
        public final ShippingWaitingDetailsPage owner = ShippingWaitingDetailsPage.this;

        @Override public void onPreExecute() {
            super.onPreExecute();
            loader.show(ShippingWaitingDetailsPage.this);
        }

        @Override public Object doInBackground(Object[] params) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(builder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, builder);
            FormBody.Builder requestBody = new FormBody.Builder();
            requestBody.add("device_id", prefs.getString("DEVICE_ID"));
            requestBody.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            requestBody.add("marchantid", prefs.getString("USERID"));
            // In push mode this is the FROM_PUSH extra; in the other mode it is package_no.
            requestBody.add("track_id", trackId);

            Request request = AppUtils.buildRequest("https://www.merchant-api.example/apitrackmarchantv7/viewnotification", "POST", requestBody.build());
            //call
            Response httpResponse = null;
            try {
                httpResponse = client.newCall(request).execute();
                response = httpResponse.body().string();

            }

            catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override public void onPostExecute(Object result){
            final String body = (String) result;
            super.onPostExecute(body);
            loader.dismiss();
            // Cleared before parsing so a reload does not duplicate rows; if the reply is not
            // JSON, the list stays empty.
            comments.clear();
            try {
                JSONObject resultObject = new JSONObject(body);
                resultObject.toString(0);
                JSONArray comments_objects = ApiHelper.getJsonArrayOrEmpty(resultObject, "data");
                JSONArray details = ApiHelper.getJsonArrayOrEmpty(resultObject, "data_shipwait");
                // Server rows map date to date, reason to text and user_type to senderType, the same
                // fields a locally added comment fills.
                for (int j = 0; j < comments_objects.length(); j++) {
                    // getString throws JSONException when date, reason or user_type is missing;
                    // that ends the loop and shows the error snackbar, and the rows added so far
                    // are kept.
                    JSONObject comment_object = comments_objects.getJSONObject(j);
                    ChatMessage info = new ChatMessage();
                    info.date =comment_object.getString("date");
                    info.text =comment_object.getString("reason");
                    info.senderType =comment_object.getString("user_type");
                    comments.add(info);
                    populateList(comments);
                }
                // Only push mode replaces the detail views, since the other mode filled them from
                // extras in onCreate.
                if(fromWhere.equalsIgnoreCase("1"))
                {
                    // getJSONObject(0) throws JSONException when data_shipwait has no rows, which
                    // leads to the error snackbar.
                    JSONObject detail_object = details.getJSONObject(0);
                    createdAtView.setText(getResources().getString(R.string.created_at) + " : " + TrackDetailsActivity.formatDateTime(detail_object.optString("date_add")));
                    shippedAtView.setText(getResources().getString(R.string.shipped) + " : " + TrackDetailsActivity.formatDateTime(detail_object.optString("date_shipped")));
                    waitingAtView.setText(getResources().getString(R.string.shipping_waiting) + " : " + TrackDetailsActivity.formatDateTime(detail_object.optString("waiting_date")));
                    customerNameView.setText(detail_object.optString("customer_name"));
                    customerPhoneView.setText(detail_object.optString("customer_phone_number"));
                    customerAddressView.setText(detail_object.optString("customer_address"));
                    noteView.setText(detail_object.optString("notes"));
                    trackNoView.setText(getResources().getString(R.string.track_num1) + ":" + detail_object.optString("package_number"));
                    // The countdown length is the gap between these two server times.
                    startTime = detail_object.optString("server_time");
                    endTime = detail_object.optString("server_time_preinterval");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date startDate = dateFormat.parse(startTime);
                        Date endDate = dateFormat.parse(endTime);

                         // For example, 10:00:00 to 10:05:00 gives diff 300000 ms, so
                         // remainingMinutes is 5 and timerMillis is 300000. If either parse fails,
                         // both keep their earlier values, which are 0 on a first load.
                         long diff = (endDate.getTime()-startDate.getTime());
                         remainingMinutes = diff / 1000 / 60;
                         // The diff goes through a string into an int, so it must fit the int
                         // range of milliseconds, just under 25 days.
                         timerMillis = Integer.parseInt(String.valueOf(diff));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A driver_reply value of "1" shows the countdown; as in onCreate, the
                    // countdown below starts whatever its visibility.
                    if (detail_object.optString("driver_reply").equals("1")){
                        timerView.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.VISIBLE);
                    }
                    else{
                        timerView.setVisibility(View.GONE);
                        contentView.setVisibility(View.GONE);
                    }
                    // Stores the started WaitingCountdownTimer, built with this task and
                    // timerMillis and ticking every second, in the field that onDestroy and
                    // SendCommentTask cancel.
                    countDownTimer    =   new WaitingCountdownTimer(this,timerMillis,1000).start();
                    if (arabic)
                        cityView.setText(detail_object.optString("package_shipped_city_ar"));
                    else
                        cityView.setText(detail_object.optString("package_shipped_city"));
                    // The server's package number replaces the FROM_PUSH value, so later sends use
                    // it.
                    trackId = detail_object.optString("package_number");
                    packageNumber = detail_object.optString("package_number");
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSONException, whether from the body, the arrays or a row, shows the same
                // generic message.
                new SnackbarHelper().showSnackbar(parentLayout, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

}
