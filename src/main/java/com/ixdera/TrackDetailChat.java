/*
 * Shows the note thread for one tracked parcel, lets the signed-in account post new notes to it,
 * and shows a collapsible panel of parcel details. onCreate binds the views, settles the track id
 * and starts LoadNotesTask. LoadNotesTask posts the session credentials and ApiConstants.trackId
 * to the viewnote endpoint, rebuilds notes from the reply and fills the detail views. The send
 * button runs SendNoteTask, which posts the typed note and then starts LoadNotesTask again so the
 * thread is fetched anew. Both tasks share the progress loader, the Prefs session and the static
 * ApiConstants.trackId.
 */
package com.ixdera;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ChatAdapter;
import app.models.ChatNote;
import app.common.AppUtils;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.LoaderDialog;
import app.util.Prefs;
import app.util.SnackbarHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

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

public class TrackDetailChat extends AppCompatActivity {
    /**
     * Replaced by a new ChatAdapter on every showNotes call rather than updated in place.
     */
    public ChatAdapter adapter;
    public ConstraintLayout constraintLayout;
    public EditText commentInput;
    /**
     * Copied from the FROM_WHERE extra in onCreate. The value "1" makes onCreate take the track id
     * from the FROM_STAFF_PUSH extra, and makes the Up arrow open LandingPageActivity instead of
     * going back. The extra must be present, because equalsIgnoreCase is called on it directly.
     */
    public String fromWhere = "";
    /**
     * Set once in onCreate from ApiHelper.isArabicLocale. It chooses the _ar address and city keys
     * in LoadNotesTask and the Up arrow icon, and it decides whether setEndGravityIfRtl does
     * anything.
     */
    public boolean isRtl;
    public FloatingActionButton btnSend;
    /**
     * Owned by the activity and handed by reference to ChatAdapter through showNotes.
     * LoadNotesTask clears it before each parse, so it holds only the notes from the latest reply.
     */
    public List<ChatNote> notes;
    public LinearLayout parent_view;
    public RecyclerView messageList;
    /**
     * Stays null until initProgress runs from a task's onPreExecute. Both tasks dismiss it in
     * onPostExecute.
     */
    public LoaderDialog progress;
    /**
     * Records whether the details panel is open. Each tap on tv_showMore flips it and shows or
     * hides both panels together.
     */
    public boolean showingDetails = false;
    public LinearLayout ll_trackDetails;
    public Prefs session;
    public TextView tv_customeraddress;
    public TextView tv_customerAddress_on_details;
    public TextView tv_note;
    public TextView tv_price;
    public TextView tv_shippedName;
    public TextView tv_shippedPhoneNo;
    public TextView tv_shippingamount;
    public TextView tv_shippingaddress;
    public TextView tv_showMore;
    public TextView tv_title;
    public TextView tv_tracknumber;

    /**
     * Fetches the notes and parcel details for ApiConstants.trackId and writes them into notes and
     * the detail views. It starts from onCreate, and again after each send whose reply parses as
     * JSON.
     */
    public class LoadNotesTask extends AsyncTask<String, String, String> {
        /**
         * Stays empty when the call throws. onPostExecute then gets "", the JSON parse fails, and
         * the something_wrong snackbar is shown.
         */
        public String responseString = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // The loader is created lazily the first time it is needed
                if (TrackDetailChat.this.progress == null) {
                    throw new NullPointerException();
                }
                LoaderDialog.dialog.show();
            } catch (Exception e) {
                // Any exception from the try lands here, including the deliberate one for a null
                // progress. The loader is built first and then the static LoaderDialog.dialog is
                // shown.
                TrackDetailChat.initProgress(TrackDetailChat.this);
                LoaderDialog.dialog.show();
            }
        }

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            // buildClient receives the write timeout from ApiConstants. The connect and read
            // timeouts are already set on the builder above.
            OkHttpClient okHttpClient = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("device_id", TrackDetailChat.this.session.getString("DEVICE_ID"));
            builder.add("accesstoken", TrackDetailChat.this.session.getString("ACCESSTOKEN"));
            builder.add("marchantid", TrackDetailChat.this.session.getString("USERID"));
            // The track id comes from the static ApiConstants.trackId, so whichever screen set it
            // last decides which parcel is loaded.
            builder.add("track_id", ApiConstants.trackId);
            Request request = AppUtils.buildRequest("https://www.parcelhub.example/apitrackmarchantv7/viewnote", "POST", builder.build());
            try {
                Response response = okHttpClient.newCall(request).execute();
                response.code();
                // The body is read whatever the HTTP status, so a non-JSON error body reaches
                // onPostExecute as text and fails the JSON parse there.
                this.responseString = response.body().string();
                return this.responseString;
            } catch (Exception e) {
                e.printStackTrace();
                return this.responseString;
            }
        }

        @Override
        public void onPostExecute(String jsonString) {
            // The loader is dismissed before parsing, so it closes on every outcome, including
            // parse errors.
            TrackDetailChat.this.progress.dismiss();
            super.onPostExecute(jsonString);
            // Clearing first means a reply without success "1" leaves the list empty.
            TrackDetailChat.this.notes.clear();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                jsonObject.toString(1);
                // Parses the "success" flag as follows. "1" loads the notes and details, and "5"
                // logs the session out. Any other value shows the generic error snackbar. An empty
                // or non-JSON body throws JSONException instead, and the catch shows its message.
                boolean success = jsonObject.optString("success").equalsIgnoreCase("1");
                String amountText;
                if (success) {
                    // The shared ApiConstants.messageCount is reset to "0" whenever a reply with
                    // success "1" arrives.
                    ApiConstants.messageCount = "0";
                    JSONArray noteArray = jsonObject.optJSONArray("data");
                    // A missing "data" array means no notes. Every entry needs all four keys,
                    // because getString throws on a missing key and that ends the loop at that
                    // entry.
                    for (int i = 0; noteArray != null && i < noteArray.length(); i++) {
                        JSONObject noteObject = noteArray.getJSONObject(i);
                        ChatNote note = new ChatNote();
                        note.text = noteObject.getString("note");
                        note.addedBy = noteObject.getString("note_added_by");
                        note.addedType = noteObject.getString("ntadded_type");
                        note.date = noteObject.getString("note_date");
                        TrackDetailChat.this.notes.add(note);
                        // showNotes runs after each added note and rebuilds the adapter on the
                        // growing list. With three notes it runs three times, and the last run
                        // shows all three. With no notes it never runs.
                        TrackDetailChat.this.showNotes(TrackDetailChat.this.notes);
                    }
                    JSONObject trackData = ApiHelper.getJsonObjectOrEmpty(jsonObject, "track_data");
                    // An empty track_data object is detected by its "{}" text. In that case the
                    // detail views keep whatever they showed before.
                    if (!trackData.toString().equalsIgnoreCase("{}")) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(TrackDetailChat.this.getResources().getString(R.string.track_num));
                        stringBuilder.append(ApiHelper.getStringOrEmpty(trackData, "package_number"));
                        tv_tracknumber.setText(stringBuilder.toString());
                        if (TrackDetailChat.this.isRtl) {
                            tv_customeraddress.setText(ApiHelper.getStringOrEmpty(trackData, "package_shipped_address_form_customer_ar"));
                            tv_shippingaddress.setText(ApiHelper.getStringOrEmpty(trackData, "package_city_ar"));
                        } else {
                            tv_customeraddress.setText(ApiHelper.getStringOrEmpty(trackData, "package_shipped_address_form_customer"));
                            tv_shippingaddress.setText(ApiHelper.getStringOrEmpty(trackData, "package_city"));
                        }
                        // CURRENCY_ID picks the amount format. "1" appends " IQD", so a
                        // gross_ammount of 25000 shows as "25000 IQD". "2" prefixes "$ ", giving
                        // "$ 25000". Any other id shows the bare value.
                        if (TrackDetailChat.this.session.getString("CURRENCY_ID").equals("1")) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append(ApiHelper.getStringOrEmpty(trackData, "gross_ammount"));
                            stringBuilder2.append(" ");
                            stringBuilder2.append("IQD");
                            amountText = stringBuilder2.toString();
                        } else if (TrackDetailChat.this.session.getString("CURRENCY_ID").equals("2")) {
                            StringBuilder stringBuilder3 = new StringBuilder();
                            stringBuilder3.append("$ ");
                            stringBuilder3.append(ApiHelper.getStringOrEmpty(trackData, "gross_ammount"));
                            amountText = stringBuilder3.toString();
                        } else {
                            amountText = ApiHelper.getStringOrEmpty(trackData, "gross_ammount");
                        }
                        tv_price.setText(amountText);
                        tv_shippedName.setText(ApiHelper.getStringOrEmpty(trackData, "package_shipped_name"));
                        tv_shippedPhoneNo.setText(ApiHelper.getStringOrEmpty(trackData, "package_shipped_phone_number"));
                        tv_customerAddress_on_details.setText(ApiHelper.getStringOrEmpty(trackData, "package_shipped_address"));
                        tv_note.setText(ApiHelper.getStringOrEmpty(trackData, "note"));
                        // The same currency rule is applied to shipping_ammount, and amountText is
                        // reused to hold the result.
                        if (TrackDetailChat.this.session.getString("CURRENCY_ID").equals("1")) {
                            StringBuilder stringBuilder4 = new StringBuilder();
                            stringBuilder4.append(ApiHelper.getStringOrEmpty(trackData, "shipping_ammount"));
                            stringBuilder4.append(" ");
                            stringBuilder4.append("IQD");
                            amountText = stringBuilder4.toString();
                        } else if (TrackDetailChat.this.session.getString("CURRENCY_ID").equals("2")) {
                            StringBuilder stringBuilder5 = new StringBuilder();
                            stringBuilder5.append("$ ");
                            stringBuilder5.append(ApiHelper.getStringOrEmpty(trackData, "shipping_ammount"));
                            amountText = stringBuilder5.toString();
                        } else {
                            amountText = ApiHelper.getStringOrEmpty(trackData, "shipping_ammount");
                        }
                        tv_shippingamount.setText(amountText);
                        // Called after the texts are set, because under its rule empty views are
                        // left alone, so the new text decides which views change.
                        TrackDetailChat.setEndGravityIfRtl(TrackDetailChat.this);
                    }
                } else {
                    // A "5" reply hands the activity to ApiHelper.logout instead of showing an
                    // error.
                    if (jsonObject.optString("success").equalsIgnoreCase("5")) {
                        new ApiHelper().logout(TrackDetailChat.this);
                    } else {
                        Snackbar snackbar = Snackbar.make(TrackDetailChat.this.parent_view, TrackDetailChat.this.getResources().getString(R.string.error), Snackbar.LENGTH_LONG);
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(TrackDetailChat.this.parent_view, TrackDetailChat.this.getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    /**
     * Posts the typed note for ApiConstants.trackId, then starts LoadNotesTask so the thread on
     * screen includes the new note.
     */
    public class SendNoteTask extends AsyncTask<String, String, String> {
        public String responseString = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // The loader is created lazily the first time it is needed
                if (TrackDetailChat.this.progress == null) {
                    throw new NullPointerException();
                }
                LoaderDialog.dialog.show();
            } catch (Exception e) {
                TrackDetailChat.initProgress(TrackDetailChat.this);
                LoaderDialog.dialog.show();
            }
        }

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);
            TrackDetailChat.this.commentInput.getText().toString().trim();
            FormBody.Builder builder = new FormBody.Builder();
            // The input field and the key note_msg are passed to addTextField. The track id goes
            // under driver_track_id here, not under track_id as in LoadNotesTask.
            AppUtils.addTextField(TrackDetailChat.this.commentInput, builder, "note_msg");
            builder.add("driver_track_id", ApiConstants.trackId);
            builder.add("device_id", TrackDetailChat.this.session.getString("DEVICE_ID"));
            builder.add("accesstoken", TrackDetailChat.this.session.getString("ACCESSTOKEN"));
            // The USERID preference and the key marchantid are passed to buildFormWithPref
            // together with the form. LoadNotesTask adds the same pairing by hand.
            Request request = AppUtils.buildRequest("https://www.parcelhub.example/apitrackmarchantv7/marchantaddnote", "POST", AppUtils.buildFormWithPref(TrackDetailChat.this.session, "USERID", builder, "marchantid"));
            try {
                Response response = okHttpClient.newCall(request).execute();
                response.code();
                this.responseString = response.body().string();
                return this.responseString;
            } catch (Exception e) {
                e.printStackTrace();
                return this.responseString;
            }
        }

        @Override
        public void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // Dismissed first, so the loader is closed before the LoadNotesTask started below
            // shows it again.
            TrackDetailChat.this.progress.dismiss();
            try {
                // The typed note is cleared only once the server has taken it; otherwise it stays
                // in the field and the error snackbar is shown.
                if (new JSONObject(jsonString).optString("success").equalsIgnoreCase("1")) {
                    TrackDetailChat.this.commentInput.setText("");
                } else {
                    Snackbar snackbar = Snackbar.make(TrackDetailChat.this.parent_view, TrackDetailChat.this.getResources().getString(R.string.error), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
                // The thread is reloaded whenever the reply parses as a JSON object.
                new LoadNotesTask().execute(new String[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(TrackDetailChat.this.parent_view, TrackDetailChat.this.getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_track_detail_chat);
        // isRtl has to be known before the Up icon is chosen below.
        this.isRtl = ApiHelper.isArabicLocale(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.tv_title = findViewById(R.id.textview_activity_title);
        this.tv_title.setText(getResources().getString(R.string.notes));
        this.parent_view = findViewById(R.id.parent_view);
        if (this.isRtl) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_forward_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        getSupportActionBar().setTitle("");
        this.messageList = findViewById(R.id.reyclerview_message_list);
        this.messageList.setNestedScrollingEnabled(false);
        // notes and session are created before LoadNotesTask starts at the end of onCreate,
        // because its doInBackground reads session and its onPostExecute clears notes.
        this.notes = new ArrayList<>();
        this.session = new Prefs(this);
        this.btnSend = findViewById(R.id.btn_send);
        this.commentInput = findViewById(R.id.comment);
        this.constraintLayout = findViewById(R.id.layout_constraint);
        // Both detail panels start hidden and showingDetails starts false, so the first tap on
        // tv_showMore opens them.
        this.constraintLayout.setVisibility(View.GONE);
        this.ll_trackDetails = findViewById(R.id.ll_trackDetails);
        this.ll_trackDetails.setVisibility(View.GONE);
        this.tv_tracknumber = findViewById(R.id.tv_tracknumber);
        this.tv_showMore = findViewById(R.id.tv_showmore);
        this.tv_customeraddress = findViewById(R.id.tv_customeraddress);
        this.tv_shippingaddress = findViewById(R.id.tv_shippingaddress);
        this.tv_price = findViewById(R.id.tv_price);
        this.tv_shippedName = findViewById(R.id.tv_shippedName);
        this.tv_shippedPhoneNo = findViewById(R.id.tv_shippedPhno);
        this.tv_customerAddress_on_details = findViewById(R.id.tv_customerAddress_on_details);
        this.tv_note = findViewById(R.id.tv_note);
        this.tv_shippingamount = findViewById(R.id.tv_shippingamount);
        this.fromWhere = getIntent().getStringExtra("FROM_WHERE");
        // Only the "1" case overwrites the shared track id. Any other caller has to set
        // ApiConstants.trackId before starting this activity.
        if (this.fromWhere.equalsIgnoreCase("1")) {
            ApiConstants.trackId = getIntent().getStringExtra("FROM_STAFF_PUSH");
        }
        new LoadNotesTask().execute(new String[0]);
        this.btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a truly empty field is refused. A field of spaces passes this check and is
                // sent.
                if (TrackDetailChat.this.commentInput.getText().toString().isEmpty()) {
                    Snackbar snackbar = Snackbar.make(TrackDetailChat.this.parent_view, TrackDetailChat.this.getResources().getString(R.string.missing_field), Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                    return;
                }
                new SendNoteTask().execute(new String[0]);
            }
        });
        this.tv_showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap swaps the label between show_more in colorPrimary and show_less in
                // colorAccent, along with the panel visibility.
                if (TrackDetailChat.this.showingDetails) {
                    TrackDetailChat.this.constraintLayout.setVisibility(View.GONE);
                    TrackDetailChat.this.ll_trackDetails.setVisibility(View.GONE);
                    TrackDetailChat.this.showingDetails = false;
                    TrackDetailChat.this.tv_showMore.setText(TrackDetailChat.this.getResources().getString(R.string.show_more));
                    TrackDetailChat.this.tv_showMore.setTextColor(TrackDetailChat.this.getResources().getColor(R.color.colorPrimary));
                    return;
                }
                TrackDetailChat.this.constraintLayout.setVisibility(View.VISIBLE);
                TrackDetailChat.this.ll_trackDetails.setVisibility(View.VISIBLE);
                TrackDetailChat.this.showingDetails = true;
                TrackDetailChat.this.tv_showMore.setText(TrackDetailChat.this.getResources().getString(R.string.show_less));
                TrackDetailChat.this.tv_showMore.setTextColor(TrackDetailChat.this.getResources().getColor(R.color.colorAccent));
            }
        });
    }

    /**
     * Only acts in RTL. Null or empty views keep their gravity, and LTR
     * never resets it.
     */
    public static void setEndGravityIfRtl(TrackDetailChat chat) {
        // Each of the six detail views gets END gravity unless either AppUtils check says to keep
        // it. The views are tested independently, so one kept view does not stop the rest.
        if (chat.isRtl) {
            if (!AppUtils.keepsStartGravity(chat.tv_price) && !AppUtils.keepsOwnGravity(chat.tv_price)) {
                chat.tv_price.setGravity(Gravity.END);
            }
            if (!AppUtils.keepsStartGravity(chat.tv_shippedName) && !AppUtils.keepsOwnGravity(chat.tv_shippedName)) {
                chat.tv_shippedName.setGravity(Gravity.END);
            }
            if (!AppUtils.keepsStartGravity(chat.tv_shippedPhoneNo) && !AppUtils.keepsOwnGravity(chat.tv_shippedPhoneNo)) {
                chat.tv_shippedPhoneNo.setGravity(Gravity.END);
            }
            if (!AppUtils.keepsStartGravity(chat.tv_customerAddress_on_details) && !AppUtils.keepsOwnGravity(chat.tv_customerAddress_on_details)) {
                chat.tv_customerAddress_on_details.setGravity(Gravity.END);
            }
            if (!AppUtils.keepsStartGravity(chat.tv_note) && !AppUtils.keepsOwnGravity(chat.tv_note)) {
                chat.tv_note.setGravity(Gravity.END);
            }
            // The last view uses the inverted test with an early return, which has the same effect
            // as the checks above.
            if (AppUtils.keepsStartGravity(chat.tv_shippingamount) || AppUtils.keepsOwnGravity(chat.tv_shippingamount)) {
                return;
            }
            chat.tv_shippingamount.setGravity(Gravity.END);
        }
    }

    /**
     * Called from either task's onPreExecute when progress is null, so the field is set before
     * onPostExecute dismisses it.
     */
    public static void initProgress(TrackDetailChat chat) {
        chat.progress = new LoaderDialog(chat);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the Up arrow set up in onCreate. Every other item goes to the
        // default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // When the screen was opened with FROM_WHERE "1", Up starts LandingPageActivity and
        // finishes this one. Otherwise Up behaves like Back.
        if (this.fromWhere.equalsIgnoreCase("1")) {
            startActivity(new Intent(this, LandingPageActivity.class));
            finish();
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * Rebuilds the adapter on every call and scrolls to the last note. The layout is vertical and
     * not reversed.
     */
    public void showNotes(List<ChatNote> list) {
        // The layout manager is replaced on every call as well, since showNotes may run once per
        // note.
        this.messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.messageList.setHasFixedSize(true);
        this.adapter = new ChatAdapter(this, list);
        this.messageList.setAdapter(this.adapter);
        // Scrolls to the last index, so with three notes it scrolls to position 2.
        this.messageList.scrollToPosition(this.messageList.getAdapter().getItemCount() - 1);
        this.adapter.notifyDataSetChanged();
    }
}
