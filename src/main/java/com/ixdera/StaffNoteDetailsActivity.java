/*
 * Shows one tracked package's staff notes as a chat list and lets the merchant post a reply.
 * onCreate takes the track id from the launching intent, either from a push extra or from a list
 * entry whose package details it fills in at once, then starts LoadNotesTask. That task posts to
 * the viewstaffreplay endpoint, refills the shared notes list, overwrites the package details from
 * the response and starts a countdown built from two server times. ReplySubmitTask posts the
 * comment box text, appends it locally as a merchant message on success, and stops and hides the
 * countdown. Back and up both go to the landing page when the screen was opened from a push, and
 * to the note list otherwise.
 */
package com.ixdera;

import android.content.Intent;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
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

import app.adapters.StaffNoteAdapter;
import app.util.ApiHelper;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.Prefs;
import app.util.SnackbarHelper;
import app.models.ChatMessage;
import app.listeners.StaffNoteSendClickListener;
import app.listeners.StaffNoteCountdownTimer;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public, and both tasks are inner classes that read and write them directly. The notes
 * list is shared: LoadNotesTask clears and refills it, ReplySubmitTask appends to it, and both
 * hand it to populateNotes.
 */
public class StaffNoteDetailsActivity extends AppCompatActivity {
    public EditText commentEdit;
    public RecyclerView recyclerView;
    public StaffNoteAdapter adapter;
    public TextView createdAtText;
    public TextView shippedAtText;
    public TextView waitingAtText;
    public TextView customerNameText;
    public TextView customerPhoneText;
    public TextView customerAddressText;
    public TextView cityText;
    public TextView noteText;
    public TextView trackNoText;
    public LinearLayout parentView;
    /**
     * Backing list for the adapter. Every change is shown by rebuilding the adapter through
     * populateNotes rather than by notifying the existing one.
     */
    public List<ChatMessage> notes;
    public ActivityLoader loader;
    public Prefs session;
    public  TextView titleText;
    /**
     * Chooses between the Arabic and default variants of the up arrow, the city field and the
     * failure message field.
     */
    public boolean isArabic =false;
    public  String trackId;
    /**
     * Holds the FROM_WHERE extra. The value "1" marks a push launch, which changes both where the
     * track id is read from and where back navigation leads.
     */
    public  String fromWhere ="";
    public FloatingActionButton sendButton;
    public TextView contentText;
    public TextView timerText;
    /**
     * Stays null until LoadNotesTask parses both server times, so every cancel call checks for
     * null first.
     */
    public  CountDownTimer countDownTimer;
    /**
     * Both strings come from the load response and are parsed with the pattern yyyy-MM-dd
     * HH:mm:ss. Their difference sets the countdown length.
     */
    public  String serverTime;
    public  String serverTimePreInterval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArabic = ApiHelper.isArabicLocale(StaffNoteDetailsActivity.this);
        setContentView(R.layout.activity_staff_note_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // Arabic screens get the forward-pointing arrow and others the back arrow. Either way the
      // button reports android.R.id.home, which onOptionsItemSelected handles.
      if(isArabic)
          getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
      else
          getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        getSupportActionBar().setTitle("");
        shippedAtText = findViewById(R.id.txt_shipped_at);
        waitingAtText =findViewById(R.id.txt_waiting_at);
        customerNameText = findViewById(R.id.text_customer_name);
        customerPhoneText = findViewById(R.id.text_customer_phone);
        customerAddressText = findViewById(R.id.text_customer_address);
        cityText = findViewById(R.id.text_customer_city);
        noteText = findViewById(R.id.text_note);
        trackNoText = findViewById(R.id.txt_track_no);
         recyclerView = findViewById(R.id.recycler_view);
         recyclerView.setNestedScrollingEnabled(false);
         parentView  = findViewById(R.id.parent_view);
         commentEdit = findViewById(R.id.comment);
         titleText = findViewById(R.id.textview_activity_title);
         titleText.setText(getResources().getString(R.string.staff_reply));
        createdAtText = findViewById(R.id.txt_created_at);
        titleText.setTextColor(getResources().getColor(R.color.colorBlack));

        isArabic = ApiHelper.isArabicLocale(StaffNoteDetailsActivity.this);
        session = new Prefs(StaffNoteDetailsActivity.this);
        loader = new ActivityLoader(StaffNoteDetailsActivity.this);
        notes = new ArrayList<>();
        sendButton = findViewById(R.id.btn_send);
        contentText = findViewById(R.id.content1);
        timerText = findViewById(R.id.timer);

        fromWhere = getIntent().getStringExtra("FROM_WHERE");
        // A push launch carries only the track id, and every detail arrives later from
        // LoadNotesTask. A list launch also carries the package details, which are shown at once
        // so the screen is filled before the request returns.
        if(fromWhere.equalsIgnoreCase("1")){
            trackId = getIntent().getStringExtra("FROM_PUSH");
            trackId = getIntent().getStringExtra("FROM_PUSH");

        }else {
            trackId = getIntent().getStringExtra("trackid");
            trackId = getIntent().getStringExtra("trackid");
            // The literal string "null" is skipped as well as the empty string, so a missing date
            // never appears as the word null.
            if(!getIntent().getStringExtra("created").equalsIgnoreCase("") && !getIntent().getStringExtra("created").equalsIgnoreCase("null"))
            {
                createdAtText.setText(getResources().getString(R.string.created_at) + ":" + TrackDetailsActivity.formatDateTime(getIntent().getStringExtra("created")));
            }

            if(!getIntent().getStringExtra("ship_date").equalsIgnoreCase("") && !getIntent().getStringExtra("ship_date").equalsIgnoreCase("null") )
            {
                shippedAtText.setText(String.valueOf(getResources().getString(R.string.shipped) + " : " + TrackDetailsActivity.formatDateTime(getIntent().getStringExtra("ship_date"))));
            }
            // Hidden on this path. LoadNotesTask hides it again when it succeeds.
            waitingAtText.setVisibility(View.GONE);
            customerNameText.setText(getIntent().getStringExtra("customer_name"));
            customerPhoneText.setText(getIntent().getStringExtra("customer_phone_no"));
            customerAddressText.setText(getIntent().getStringExtra("customer_address"));
            noteText.setText(getIntent().getStringExtra("note"));
            trackNoText.setText(String.valueOf(getResources().getString(R.string.track_num1) + ":" + getIntent().getStringExtra("package_no")));
           // Chooses between the city_ar and city extras to match the Arabic check made above.
           if(isArabic) {
               cityText.setText(getIntent().getStringExtra("city_ar"));
           }
            else {
               cityText.setText(getIntent().getStringExtra("city"));
           }

        }
        // The empty String[] becomes the varargs array itself, so the cast in doInBackground
        // succeeds. The task takes its real inputs from the activity's fields.
        new LoadNotesTask().execute(new String[0]);
        // The listener receives the activity itself, so it can reach commentEdit, loader and the
        // other public fields.
        sendButton.setOnClickListener(new StaffNoteSendClickListener(this));
    }


    /**
     * Each call builds a new adapter over the given list and sets it on the RecyclerView.
     */
    public void populateNotes(List<ChatMessage> notes){
        // Each call gets a fresh layout manager and adapter, so the whole list is bound again. The
        // scroll then lands on the last entry, which is the newest appended one. For example,
        // three notes scroll to position 2.
        LinearLayoutManager layoutManager = new LinearLayoutManager(StaffNoteDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new StaffNoteAdapter(StaffNoteDetailsActivity.this,notes);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() -1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the text in commentEdit as a merchant reply to trackId. Any network or read failure
     * leaves lastResponse as "". onPostExecute then hits a JSONException, which is caught and
     * shown to the user as a failure.
     */
    public class ReplySubmitTask extends AsyncTask {
        public String lastResponse = "";

        @Override
        public Object doInBackground(Object[] objects) {
            // params is unused. The request is built from trackId, the comment text and values
            // from the session.
            String[] params = (String[]) objects;

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            httpClient.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            // Each run builds its own client with the ApiConstants timeouts, read as seconds, and
            // the ApiHelper.API_BASE interceptor.
            OkHttpClient mOkHttpClient = httpClient.writeTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS).addInterceptor(ApiHelper.API_BASE).build();


            FormBody.Builder formBodyBuilder = new FormBody.Builder();

            // The text is trimmed, which matches the text later stored in the local reply.
            formBodyBuilder.add("merchant_replay_note", commentEdit.getText().toString().trim());
            formBodyBuilder.add("trackid", StaffNoteDetailsActivity.this.trackId);
            // The device id, access token and user id are read from Prefs. LoadNotesTask sends the
            // same three values.
            formBodyBuilder.add("device_id", StaffNoteDetailsActivity.this.session.getString("DEVICE_ID"));
            formBodyBuilder.add("accesstoken", StaffNoteDetailsActivity.this.session.getString("ACCESSTOKEN"));
            formBodyBuilder.add("merchantid", StaffNoteDetailsActivity.this.session.getString("USERID"));



            Request mRequest = new Request.Builder()
                    .url("https://www.tracking-service.example/apitrackmarchantv7/addmerchantreplay")
                    .method("POST", formBodyBuilder.build())
                    .build();

            try {
                Call call = mOkHttpClient.newCall(mRequest);
                Response response = call.execute();
                // The body is read whatever the HTTP status is, so an error status with a body
                // still reaches onPostExecute and goes through JSON parsing.
                lastResponse = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lastResponse;
        }

        @Override
        public void onPostExecute(Object result) {
            String stringResult = (String) result;
            super.onPostExecute(stringResult);
            // The loader shown in onPreExecute is dismissed before parsing, so it closes on
            // success and on every failure path.
            loader.dismiss();
            try {
                JSONObject responseObject = new JSONObject(stringResult);
                // Only "1", compared without regard to case, counts as success. Any other value,
                // or a missing key, goes to the message branch.
                if (responseObject.optString("success").equalsIgnoreCase("1")) {
                    // The reply is added locally instead of reloading the list. It gets sender
                    // type "M" and the current device time. Locale.ENGLISH keeps the digits
                    // Western under an Arabic locale, and the pattern is the same one the
                    // countdown uses to parse server times.
                    ChatMessage reply = new ChatMessage();
                    reply.senderType = "M";
                    reply.text = commentEdit.getText().toString().trim();
                    reply.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());

                    notes.add(reply);
                    populateNotes(notes);
                    // Cleared only after reply.text has captured the text.
                    commentEdit.setText("");
                    // The timer only exists once the notes have loaded successfully
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // After a successful reply, the countdown text and the content text are both
                    // hidden.
                    timerText.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                } else {
                    Snackbar snackbar = null;
                    TextView messageText = null;
                    // The failure text comes from msg_ar in Arabic and from message otherwise.
                    // Either way the snackbar text is set to white before it is shown.
                    if(isArabic) {
                         snackbar = Snackbar.make(parentView, responseObject.optString("msg_ar"), Snackbar.LENGTH_LONG);
                         messageText = snackbar.getView().findViewById(R.id.snackbar_text);
                    }
                    else {
                        snackbar = Snackbar.make(parentView, responseObject.optString("message"), Snackbar.LENGTH_LONG);
                        messageText = snackbar.getView().findViewById(R.id.snackbar_text);
                    }
                            messageText.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(parentView, getResources().getString(R.string.something_wrong), null, null);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show(StaffNoteDetailsActivity.this);
        }

    }


    public class LoadNotesTask extends AsyncTask {
        public String lastResponse = "";
        /**
         * Exposes the enclosing screen to any code that holds this task. The countdown timer built
         * below receives the task, not the activity.
         */
        public final StaffNoteDetailsActivity activity = StaffNoteDetailsActivity.this;

        @Override
        public Object doInBackground(Object[] objects) {
            // Unused, for the same reason as in ReplySubmitTask. trackId and the session values
            // come from the activity.
            String[] params = (String[]) objects;

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            httpClient.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
        OkHttpClient mOkHttpClient = httpClient.writeTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS).addInterceptor(ApiHelper.API_BASE).build();

            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add("device_id", StaffNoteDetailsActivity.this.session.getString("DEVICE_ID"));
            formBodyBuilder.add("accesstoken", StaffNoteDetailsActivity.this.session.getString("ACCESSTOKEN"));
            // The merchant id is sent under the key marchantid here, while the reply request uses
            // merchantid.
            formBodyBuilder.add("marchantid", StaffNoteDetailsActivity.this.session.getString("USERID"));
            formBodyBuilder.add("trackid", StaffNoteDetailsActivity.this.trackId);

            Request mRequest = new Request.Builder()
                    .url("https://www.tracking-service.example/apitrackmarchantv7/viewstaffreplay")
                    .method("POST", formBodyBuilder.build())
                    .build();

            try {
                Call call = mOkHttpClient.newCall(mRequest);
                Response response = call.execute();
                lastResponse = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lastResponse;
        }

        @Override
        public void onPostExecute(Object result) {
            String stringResult = (String) result;
            super.onPostExecute(stringResult);
            loader.dismiss();
            // The list is cleared before parsing, so a reload never duplicates entries. If parsing
            // fails the list stays empty, but the adapter is not rebuilt.
            notes.clear();
            try {
                JSONObject rootObject = new JSONObject(stringResult);

                String jsonStr = rootObject.toString(0);

                // Only a success value of "1" fills the screen. Any other value leaves the views
                // as they were, without a message.
                if (ApiHelper.getStringOrEmpty(rootObject, "success").equalsIgnoreCase("1")) {
                    JSONObject trackDataObject = ApiHelper.getJsonObjectOrEmpty(rootObject, "track_data");

                    // Each entry maps added_on, note and ntadded_type to date, text and sender
                    // type. populateNotes runs after every append, so the last pass shows all the
                    // entries. An empty array never calls it.
                    JSONArray notesArray = ApiHelper.getJsonArrayOrEmpty(trackDataObject, "staff_replay_data");
                    for (int i = 0; i < notesArray.length(); i++) {
                        JSONObject noteObject = notesArray.getJSONObject(i);
                        ChatMessage message = new ChatMessage();
                        message.date = ApiHelper.getStringOrEmpty(noteObject, "added_on");
                        message.text = ApiHelper.getStringOrEmpty(noteObject, "note");
                        message.senderType = ApiHelper.getStringOrEmpty(noteObject, "ntadded_type");
                        notes.add(message);
                        populateNotes(notes);
                    }

                    // Server values replace the dates taken from the intent. An empty date hides
                    // its view instead of showing an empty label.
                    if (!ApiHelper.getStringOrEmpty(trackDataObject, "date_add").equalsIgnoreCase(""))
                    {
                        createdAtText.setText(getResources().getString(R.string.created_at) + " : " + TrackDetailsActivity.formatDateTime(trackDataObject.optString("date_add")));
                    }
                    else
                        createdAtText.setVisibility(View.GONE);

                    if (!ApiHelper.getStringOrEmpty(trackDataObject, "date_shipped").equalsIgnoreCase(""))
                    {

                        shippedAtText.setText(String.valueOf(getResources().getString(R.string.shipped) + " : " + TrackDetailsActivity.formatDateTime(trackDataObject.optString("date_shipped"))));
                    }
                    else
                        shippedAtText.setVisibility(View.GONE);
                        // Runs whatever the date_shipped branch does, because only the line above
                        // belongs to the else.
                        waitingAtText.setVisibility(View.GONE);
                    customerNameText.setText(ApiHelper.getStringOrEmpty(trackDataObject, "name"));
                    customerPhoneText.setText(ApiHelper.getStringOrEmpty(trackDataObject, "customer_phone_number"));
                    customerAddressText.setText(ApiHelper.getStringOrEmpty(trackDataObject, "customer_address"));
                    noteText.setText(ApiHelper.getStringOrEmpty(trackDataObject, "notes"));
                    trackNoText.setText(String.valueOf(getResources().getString(R.string.track_num1) + ":" + ApiHelper.getStringOrEmpty(trackDataObject, "package_number")));
                    // Kept in fields for the countdown below. An empty value makes the parse fail,
                    // and then no timer starts.
                    serverTime = ApiHelper.getStringOrEmpty(trackDataObject,"server_time");
                    serverTimePreInterval = ApiHelper.getStringOrEmpty(trackDataObject,"server_time_preinterval");
                    if(isArabic)
                        cityText.setText(ApiHelper.getStringOrEmpty(trackDataObject, "package_shipped_city_ar"));
                    else
                        cityText.setText(ApiHelper.getStringOrEmpty(trackDataObject, "package_shipped_city"));


                    // This uses java.text.SimpleDateFormat with the default time zone. Both times
                    // are parsed the same way, so only the gap between them matters.
                    java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    java.util.Date serverDate = null;
                    try {
                        serverDate = formatter.parse(serverTime);
                        java.util.Date preIntervalDate = formatter.parse(serverTimePreInterval);

                       // The length is the pre-interval time minus the server time, with
                       // one-second ticks. For example, 10:00:00 and 10:15:00 give 900000 ms,
                       // about 900 ticks. The timer is handed this task, not the activity.
                       countDownTimer = new StaffNoteCountdownTimer(this,(preIntervalDate.getTime() - serverDate.getTime()), 1000L).start();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(parentView, getResources().getString(R.string.something_wrong), null, null);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show(StaffNoteDetailsActivity.this);
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = null;
        // A push launch returns to the landing page and any other launch returns to the note list.
        // In both cases this screen is finished, not kept on the back stack.
        if (fromWhere.equalsIgnoreCase("1")) {
            intent = new Intent(this, LandingPageActivity.class);
        }else {
            intent = new Intent(this, StaffNoteListActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up button follows the same route as onBackPressed.
            case android.R.id.home:
                Intent intent = null;
                if (fromWhere.equalsIgnoreCase("1")) {
                    intent = new Intent(this, LandingPageActivity.class);

                }else {
                    intent = new Intent(this, StaffNoteListActivity.class);
                }
                startActivity(intent);
                finish();
                return true;
        }
        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reply countdown writes into this screen's views, so it ends with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
