/*
 * Main screen of a shipment-tracking client. It wires up the search box, the navigation tiles, the
 * sign-in and registration buttons and a language chooser, and it talks to a remote API over
 * OkHttp. When the activity is created and no access token is stored, TokenTask posts the device
 * id and stores the token it gets back in Prefs; SearchTask later sends that token along with the
 * search text. A successful search stores the first result in the static trackList, and
 * openTrackDetails copies its fields into static ApiConstants fields and opens
 * TrackDetailsActivity. Picking a language writes LANGUAGE_ID, changes the locale and relaunches
 * this activity so that onCreate reads the new choice.
 */
package com.ixdera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.appcompat.app.AppCompatActivity;

import app.listeners.LanguageChangeListener;
import app.listeners.MainEditorActionListener;
import app.listeners.MainSearchTextWatcher;
import app.Styleable;
import app.models.TrackItem;
import app.util.ActionSheetDialog;
import app.util.ActivityLoader;
import app.util.ApiHelper;
import app.util.ApiConstants;
import app.util.NetworkUtil;
import app.util.Prefs;
import app.util.SnackbarHelper;

import app.common.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view and as the listener for the language action
 * sheet, so onClick dispatches on view id and onItemClick receives the chosen sheet row.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ActionSheetDialog.OnItemClickListener {
    public RadioGroup rgLang;
    public RadioButton rbLangAr, rbLangEn;
    public EditText searchEditText;
    public ImageView searchIcon;
    public CardView messageCard;
    public RelativeLayout mainView, callUsLayout, aboutUsLayout, languageLayout;
    public TextView languageLabel;
    public Button registerButton, btnSignIn;
    /**
     * Shared by both tasks: each onPreExecute shows it and each onPostExecute dismisses it first.
     */
    public ActivityLoader progressHelper;
    public Prefs prefs;
    /**
     * The ANDROID_ID value read in onCreate; it is also saved under DEVICE_ID, and SearchTask
     * reads it from there rather than from this field.
     */
    public String deviceId;
    /**
     * Static and shared across instances: SearchTask clears it and adds only the first search hit,
     * and openTrackDetails reads index 0, so after a search it holds exactly one item.
     */
    public static ArrayList<TrackItem> trackList = new ArrayList<>();

    /**
     * Finds and wires the views, sets the language radio state, stores the device id and, when
     * needed, starts the token request. The text watcher, editor action and radio listeners are
     * attached only after the views and prefs they use exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressHelper = new ActivityLoader(this);
        prefs = new Prefs(this);
        mainView = findViewById(R.id.mainView);
        searchEditText = findViewById(R.id.et_search);
        searchIcon = findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);

        aboutUsLayout = findViewById(R.id.rl_aboutus);
        aboutUsLayout.setOnClickListener(this);

        callUsLayout = findViewById(R.id.rl_callus);
        messageCard = findViewById(R.id.rl_message);
        callUsLayout.setOnClickListener(this);
        messageCard.setOnClickListener(this);

        languageLayout = findViewById(R.id.ll_language);
        languageLayout.setOnClickListener(this);
        languageLabel = findViewById(R.id.tv_staticlanguage);

        registerButton = findViewById(R.id.btn_registrationtoapply);
        registerButton.setOnClickListener(this);

        btnSignIn = findViewById(R.id.btn_signin);
        btnSignIn.setOnClickListener(this);

        rgLang = findViewById(R.id.rgLang);
        rbLangAr = findViewById(R.id.rbLangAr);
        rbLangEn = findViewById(R.id.rbLangEn);
        // Any stored value other than "en", an unset one included, selects Arabic. The label is
        // set to the word in the other language: the Arabic text when English is active, and the
        // English word otherwise.
        if (prefs.getString("LANGUAGE_ID").equals("en")) {
            rbLangEn.setChecked(true);
            languageLabel.setText("لغة");
        } else {
            rbLangAr.setChecked(true);
            languageLabel.setText("Language");
        }
        // Saved before the token check because TokenTask is constructed from the DEVICE_ID
        // preference rather than from the field.
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs.putString("DEVICE_ID", deviceId);
        prefs.getString("ACCESSTOKEN");
        // A token that is empty or the text "false" (case ignored) counts as missing. Every
        // onCreate repeats this check, so a failed request is retried at the next creation,
        // including the relaunch after a language change.
        if (prefs.getString("ACCESSTOKEN").equals("") || prefs.getString("ACCESSTOKEN").equalsIgnoreCase("false"))
            new TokenTask(prefs.getString("DEVICE_ID")).execute();

        searchEditText.addTextChangedListener(new MainSearchTextWatcher(MainActivity.this));
        searchEditText.setOnEditorActionListener(new MainEditorActionListener(MainActivity.this));
        rgLang.setOnCheckedChangeListener(new LanguageChangeListener(MainActivity.this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            long unixTime = Calendar.getInstance().getTimeInMillis();
            Integer array[] = {4, 5, 34, 2, 8, 4, 23, 68, 36};
            Collections.reverse(Arrays.asList(array));
            long unixTime2 = Calendar.getInstance().getTimeInMillis();
            String orginalarray = Arrays.toString(array);
        }
    }

    /**
     * Static entry point that only forwards to performSearch on the given activity.
     */
    public static void startSearch(MainActivity activity) {
        activity.performSearch();
    }

    /**
     * Order of checks: hide the keyboard, then require a network, then require non-empty text. A
     * SearchTask starts only when both checks pass, so nothing is sent offline or with an empty
     * box.
     */
    public final void performSearch() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only if the input method is active and some view has focus,
        // because the window token comes from the focused view.
        if (inputMethodManager.isActive()) {
            View focus = getCurrentFocus();
            if (focus != null)
                inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // The snackbar action opens the system settings screen with request code 0.
        if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {
            SnackbarHelper snackbarHelper = new SnackbarHelper();
            snackbarHelper.showSnackbar(mainView, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new SnackbarHelper.ActionListener() {
                @Override
                public void onAction() {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
        } else {
            // The length test is on the raw editable text, so text made only of spaces still
            // passes and goes to AppUtils.getText and the search.
            if (searchEditText.getText().length() == 0) {
                Snackbar snackbar = Snackbar
                        .make(mainView, getResources().getString(R.string.enter_track), Snackbar.LENGTH_LONG);
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setTextColor(Color.WHITE);
                snackbar.show();
            } else {
                // The task captures the text at tap time, so later edits to the box do not change
                // a search that is already running.
                new SearchTask(AppUtils.getText(searchEditText)).execute();
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. Registration and About us require a network and show
     * the settings snackbar otherwise; sign-in and Call us open their screens without a check.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.iv_search:
                performSearch();
                break;
            case R.id.btn_registrationtoapply:
                if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    SnackbarHelper snackbarHelper = new SnackbarHelper();
                    snackbarHelper.showSnackbar(mainView, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new SnackbarHelper.ActionListener() {
                        @Override
                        public void onAction() {
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        }
                    });
                } else {
                    intent = new Intent(MainActivity.this, RegistrationActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_signin:
                intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_aboutus:
                if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    SnackbarHelper snackbarHelper = new SnackbarHelper();
                    snackbarHelper.showSnackbar(mainView, getResources().getString(R.string.net_connection), getResources().getString(R.string.settings), new SnackbarHelper.ActionListener() {
                        @Override
                        public void onAction() {
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        }
                    });
                } else {
                    intent = new Intent(MainActivity.this, AboutusActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_callus:
                intent = new Intent(MainActivity.this, CallusActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_message:
                // A view intent with a custom scheme. When no installed app handles it,
                // startActivity throws ActivityNotFoundException and a toast is shown instead.
                Uri uri = Uri.parse("fb-messenger://user/PAGE_ID");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "الرجاء تثبيت Facebook Messenger", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_language:
                // Create the ActionSheetDialog
                setTheme(R.style.ActionSheetStyle);
                // The sheet is built by hand here: one button per title, then a cancel button, all
                // added to the dialog's container and styled from actionSheetDialog.style.
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
                actionSheetDialog.cancelText = "Cancel";
                List<String> languages = Arrays.asList("عربى", "English");
                actionSheetDialog.buttonTitles = languages;
                // The list literal always has two entries, so this branch always runs.
                if (languages != null && languages.size() > 0) {
                    ActionSheetDialog.ActionSheetStyle attrs = actionSheetDialog.style;
                    // title buttons get ids from 101 on, the cancel button gets 100
                    for (int i = 0; i < actionSheetDialog.buttonTitles.size(); i++) {
                        Button button = new Button(actionSheetDialog.context);
                        button.setId(i + 100 + 1);
                        button.setOnClickListener(actionSheetDialog);
                        List<String> titles = actionSheetDialog.buttonTitles;
                        String[] titleArray = titles.toArray(new String[titles.size()]);
                        // background depends on the button's position in the sheet
                        Drawable background;
                        // Worked example for the two languages: titleArray.length is 2, so i = 0
                        // gets the top background and i = 1 the bottom one. The middle background
                        // is used only with three or more titles, for any i that is neither first
                        // nor last.
                        if (titleArray.length == 1) {
                            background = attrs.singleButtonBackground;
                        } else if (titleArray.length == 2) {
                            if (i == 0) {
                                background = attrs.topButtonBackground;
                            } else if (i == 1) {
                                background = attrs.bottomButtonBackground;
                            } else {
                                background = null;
                            }
                        } else if (titleArray.length <= 2) {
                            background = null;
                        } else if (i == 0) {
                            background = attrs.topButtonBackground;
                        } else if (i == titleArray.length - 1) {
                            background = attrs.bottomButtonBackground;
                        } else {
                            // a state-list middle background is loaded again from the theme
                            if (attrs.middleButtonBackground instanceof StateListDrawable) {
                                TypedArray typedArray = attrs.context.getTheme()
                                        .obtainStyledAttributes(null, Styleable.ActionSheet, R.attr.actionSheetStyle, 0);
                                attrs.middleButtonBackground = typedArray.getDrawable(7);
                                typedArray.recycle();
                            }
                            background = attrs.middleButtonBackground;
                        }
                        button.setBackgroundDrawable(background);
                        button.setText(actionSheetDialog.buttonTitles.get(i));
                        button.setTextColor(attrs.otherButtonTextColor);
                        // The size is taken as raw pixels.
                        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrs.buttonTextSize);
                        // Every button after the first gets a top margin of buttonSpacing; the
                        // first is added with the container's default layout params.
                        if (i > 0) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.topMargin = attrs.buttonSpacing;
                            actionSheetDialog.container.addView(button, params);
                        } else {
                            actionSheetDialog.container.addView(button);
                        }
                    }
                    // The cancel button uses the cancel colours, bold text and
                    // cancelButtonMarginTop. It is added last so it sits below all the title
                    // buttons.
                    Button cancelButton = new Button(actionSheetDialog.context);
                    cancelButton.getPaint().setFakeBoldText(true);
                    cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrs.buttonTextSize);
                    cancelButton.setId(100);
                    cancelButton.setBackgroundDrawable(attrs.cancelButtonBackground);
                    cancelButton.setText(actionSheetDialog.cancelText);
                    cancelButton.setTextColor(attrs.cancelButtonTextColor);
                    cancelButton.setOnClickListener(actionSheetDialog);
                    LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    cancelParams.topMargin = attrs.cancelButtonMarginTop;
                    actionSheetDialog.container.addView(cancelButton, cancelParams);
                    actionSheetDialog.container.setBackgroundDrawable(attrs.background);
                    int padding = attrs.padding;
                    actionSheetDialog.container.setPadding(padding, padding, padding, padding);
                }
                // Rows chosen in the sheet are reported to onItemClick on this activity, and
                // touching outside the sheet cancels it.
                actionSheetDialog.itemClickListener = this;
                actionSheetDialog.touchOutsideCancels = true;
                // The dialog is shown and its window content replaced with rootView only when its
                // dismissed flag is set; the flag is then cleared.
                if (actionSheetDialog.dismissed) {
                    actionSheetDialog.show();
                    actionSheetDialog.getWindow().setContentView(actionSheetDialog.rootView);
                    actionSheetDialog.dismissed = false;
                }
                break;
        }
    }

    /**
     * Position 0 selects Arabic ("ar") and position 1 English ("en"), matching the order of the
     * titles built in onClick. The choice is saved as LANGUAGE_ID before the locale changes.
     */
    @Override
    public void onItemClick(int position) {
        String languageToLoad = null;
        Locale locale = null;
        if (position == 0) {
            languageToLoad = "ar";
            locale = new Locale(languageToLoad);
            prefs.putString("LANGUAGE_ID", languageToLoad);
        } else if (position == 1) {
            languageToLoad = "en";
            locale = new Locale(languageToLoad);
            prefs.putString("LANGUAGE_ID", languageToLoad);
        }
        // Both the default locale and the base context's resource configuration are updated, so
        // resources loaded by the relaunched activity use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // A fresh MainActivity is started, and finishAffinity closes this one and those beneath it
        // in the task. Every screen is therefore rebuilt, and onCreate re-reads LANGUAGE_ID for
        // the radio buttons.
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Requests an access token. doInBackground runs the blocking HTTP call off the UI thread;
     * onPostExecute runs on the UI thread and either stores the token or shows a message.
     */
    public class TokenTask extends AsyncTask {

        /**
         * responseBody stays empty unless the call completes and its body is read.
         */
        public String responseBody = "", deviceId = "";

        public TokenTask(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressHelper.show(MainActivity.this);
        }

        /**
         * Posts device_id and the currently stored accesstoken, which is empty or "false" whenever
         * onCreate starts this task. The form is passed through AppUtils.buildFormWithPref with
         * the USERID preference and the name marchantid.
         */
        public Object doInBackground(Object[] params) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            final OkHttpClient httpClient = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            bodyBuilder.add("device_id", deviceId);
            bodyBuilder.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            Request httpRequest = AppUtils.buildRequest("https://www.tracking-service.example/apitrackmarchantv7/firstcall", "POST",
                    AppUtils.buildFormWithPref(prefs, "USERID", bodyBuilder, "marchantid"));
            // Any exception, from a network failure to a failed body read, is caught and logged,
            // so the method returns the empty string instead of failing.
            try {
                Call httpCall = httpClient.newCall(httpRequest);
                Response response = httpCall.execute();
                // OkHttp returns non-2xx responses without throwing, so an error page body also
                // reaches onPostExecute and fails JSON parsing there.
                responseBody = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        /**
         * The loader is dismissed before parsing so that it closes on every outcome, parse errors
         * included.
         */
        public void onPostExecute(Object returnVal) {
            String jsonstring = returnVal.toString();
            super.onPostExecute(returnVal);
            progressHelper.dismiss();
            try {
                // An empty body, which is what a failed request returns, throws JSONException
                // here; the token stays unset, so the next onCreate requests it again, and the
                // failure message is shown.
                JSONObject json = new JSONObject(jsonstring);
                json.toString(1);
                // Only a success value of "1" (case ignored) stores the returned accesstoken. Any
                // other value shows the server's msg text; when msg is absent the snackbar is
                // empty, because optString yields "" for missing keys.
                if (json.optString("success").equalsIgnoreCase("1")) {
                    prefs.putString("ACCESSTOKEN", json.optString("accesstoken"));
                } else {
                    Snackbar snackbar = Snackbar
                            .make(mainView, json.optString("msg"), Snackbar.LENGTH_LONG);
                    TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbarText.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SnackbarHelper().showSnackbar(mainView, getResources().getString(R.string.something_wrong), null, null);
            }
        }
    }

    /**
     * Searches for a tracking entry with the given text and, on a hit, opens the details screen
     * for the first result.
     */
    public class SearchTask extends AsyncTask {

        /**
         * searchText is fixed at construction, so each search needs a new task; an AsyncTask
         * instance can be executed only once.
         */
        public String responseBody = "", searchText = "";

        public SearchTask(String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressHelper.show(MainActivity.this);
        }

        /**
         * Each search builds its own client with the timeouts from ApiConstants, in seconds.
         */
        public Object doInBackground(Object[] params) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            final OkHttpClient httpClient = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // Requests one page of up to 50 rows starting at offset 0, along with the stored
            // device id and token.
            bodyBuilder.add("start", "0");
            bodyBuilder.add("length", "50");
            bodyBuilder.add("search", searchText);
            bodyBuilder.add("device_id", prefs.getString("DEVICE_ID"));
            bodyBuilder.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            Request httpRequest = AppUtils.buildRequest("https://www.tracking-service.example/apitrackmarchantv7/get_trackaccount_list_search", "POST",
                    AppUtils.buildFormWithPref(prefs, "USERID", bodyBuilder, "marchantid"));
            // As in TokenTask, failures are logged and leave responseBody empty, which the
            // validity check in onPostExecute then rejects.
            try {
                Call httpCall = httpClient.newCall(httpRequest);
                Response response = httpCall.execute();
                responseBody = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        /**
         * Three failure outcomes reach the user: a body that is not JSON gives something_wrong,
         * JSON that is not an object gives server_error, and an object without usable data gives
         * data_not_found.
         */
        public void onPostExecute(Object returnVal) {
            String jsonstring = returnVal.toString();
            super.onPostExecute(returnVal);
            progressHelper.dismiss();
            // the response counts as valid when it parses as a JSON object or array
            boolean isValidJson;
            try {
                new JSONObject(jsonstring);
                isValidJson = true;
            } catch (JSONException e) {
                try {
                    new JSONArray(jsonstring);
                    isValidJson = true;
                } catch (JSONException e1) {
                    isValidJson = false;
                }
            }
            if (isValidJson) {
                try {
                    // A body that is a top-level JSON array passes the check above but throws
                    // here, so it lands in the server_error branch.
                    JSONObject json = new JSONObject(jsonstring);
                    json.toString(1);
                    // These package counts and prices are written to the shared ApiConstants
                    // fields from every parsed object, before success is checked; missing keys
                    // store "".
                    ApiConstants.driverTrackCount = json.optString("packagedrivertrackcount");
                    ApiConstants.keyPriceCount = json.optString("packagedrivertrackcountkey_price");
                    ApiConstants.cityPriceCount = json.optString("packagedrivertrackcountcity_price");
                    ApiConstants.sellerPrice = json.optString("seller_price");
                    ApiConstants.stateCount = json.optString("packagedrivertrackstatecount");
                    JSONArray results = json.optJSONArray("data");
                    // When success is "1" but "data" is missing, not an array or empty, the
                    // data_not_found snackbar below is shown.
                    if (json.optString("success").equalsIgnoreCase("1") && results != null && results.length() > 0) {
                        if (results != null) {
                            // Only the first element of data is used, even when more rows come
                            // back.
                            JSONObject trackObject = results.optJSONObject(0);
                            TrackItem trackItem = new TrackItem();
                            trackItem.packageNumber = trackObject.optString("package_number");
                            trackItem.status = trackObject.optString("track_state");
                            trackItem.notificationStatus = trackObject.optString("get_notification");
                            trackItem.city = trackObject.optString("package_city");
                            trackItem.cityAr = trackObject.optString("package_city_ar");
                            trackItem.shippedAddressForm = trackObject.optString("package_shipped_address_form_customer");
                            trackItem.shippedAddressFormAr = trackObject.optString("package_shipped_address_form_customer_ar");
                            trackItem.createdAt = trackObject.optString("date_add");
                            trackItem.receivedAt = trackObject.optString("date_received_add");
                            trackItem.dateShipped = trackObject.optString("date_shipped");
                            trackItem.notReceivedAt = trackObject.optString("date_notreceived");
                            trackItem.grossAmount = trackObject.optString("gross_ammount");
                            trackItem.numberOfPackage = trackObject.optString("number_of_package");
                            // A JSON null in quantity_of_piece, which optString renders as the
                            // text "null", or that literal text itself is turned into an empty
                            // string.
                            trackItem.quantity = trackObject.optString("quantity_of_piece").equalsIgnoreCase("null") ? "" : trackObject.optString("quantity_of_piece");
                            trackItem.shippedName = trackObject.optString("package_shipped_name");
                            trackItem.shippedPhone = trackObject.optString("package_shipped_phone_number");
                            trackItem.shippedAddress = trackObject.optString("package_shipped_address");
                            trackItem.note = trackObject.optString("note");
                            trackItem.shippingAmount = trackObject.optString("shipping_ammount");
                            // The shared list is cleared before adding, so openTrackDetails, which
                            // reads index 0, sees this result and not an earlier one.
                            trackList.clear();
                            trackList.add(trackItem);
                            MainActivity.openTrackDetails(MainActivity.this);
                        }
                    } else {
                        // Also reached when success is anything other than "1"; the server's msg
                        // is not shown on this path.
                        Snackbar snackbar = Snackbar
                                .make(mainView, getResources().getString(R.string.data_not_found), Snackbar.LENGTH_LONG);
                        TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbarText.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar
                            .make(mainView, getResources().getString(R.string.server_error), Snackbar.LENGTH_LONG);
                    TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbarText.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            } else {
                Snackbar snackbar = Snackbar
                        .make(mainView, getResources().getString(R.string.something_wrong), Snackbar.LENGTH_LONG);
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }

    /**
     * Precondition: trackList holds at least one item; only index 0 is copied into the shared
     * ApiConstants fields.
     */
    public static void openTrackDetails(MainActivity activity) {
        // Copies the first item into static ApiConstants fields, which are left for the details
        // screen to use. Only the city and the customer address have separate Arabic values,
        // chosen by ApiHelper.isArabicLocale.
        ApiConstants.packageNumber = trackList.get(0).packageNumber;
        if (ApiHelper.isArabicLocale(activity)) {
            ApiConstants.city = trackList.get(0).cityAr;
            ApiConstants.addressFromCustomer = trackList.get(0).shippedAddressFormAr;
        } else {
            ApiConstants.city = trackList.get(0).city;
            ApiConstants.addressFromCustomer = trackList.get(0).shippedAddressForm;
        }
        ApiConstants.trackStatus = trackList.get(0).status;
        ApiConstants.createdDate = trackList.get(0).createdAt;
        ApiConstants.shippedDate = trackList.get(0).dateShipped;
        ApiConstants.receivedDate = trackList.get(0).receivedAt;
        ApiConstants.notificationEnabled = trackList.get(0).notificationStatus;
        ApiConstants.notReceivedDate = trackList.get(0).notReceivedAt;
        ApiConstants.grossAmount = trackList.get(0).grossAmount;
        ApiConstants.numberOfPackage = trackList.get(0).numberOfPackage;
        ApiConstants.quantity = trackList.get(0).quantity;
        ApiConstants.shippedName = trackList.get(0).shippedName;
        ApiConstants.shippedPhone = trackList.get(0).shippedPhone;
        ApiConstants.customerAddressDetails = trackList.get(0).shippedAddress;
        ApiConstants.note = trackList.get(0).note;
        ApiConstants.shippingAmount = trackList.get(0).shippingAmount;
        // selectedIndex is reset to 0 to point at the single item this method copied.
        ApiConstants.selectedIndex = 0;
        Intent detailsIntent = new Intent(activity, TrackDetailsActivity.class);
        // The details screen is opened with the extra mode set to "readonly".
        detailsIntent.putExtra("mode", "readonly");
        activity.startActivity(detailsIntent);
    }

}
