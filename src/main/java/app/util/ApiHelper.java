/*
 * Collects static helpers for request URLs, JSON fields with fallbacks, digit normalization and
 * locale checks, plus a logout flow. logout stores a Prefs instance in the prefs field and then
 * starts LogoutTask, which reads that field to build its form and to clear the session. Once the
 * logout response parses as JSON, the task clears stored user data and shared lists and restarts
 * MainActivity in a new task.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.balance.TrackFragment;

import app.common.AppUtils;

import com.ixdera.MainActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

public class ApiHelper {

    /**
     * The setting api.base (a system property such as http://127.0.0.1:8088) replaces the scheme and
     * host of every request the app makes; unset, the URL stands as written.
     */
    public static String apiUrl(String url) {
        String base = System.getProperty("api.base");
        return base == null || base.isEmpty() ? url : base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /** Passes every OkHttp request through apiUrl. */
    public static final Interceptor API_BASE = chain -> chain.proceed(
            chain.request().newBuilder().url(apiUrl(chain.request().url().toString())).build());

    /**
     * Writes the body into an okio buffer and reads it back as UTF-8; an IOException returns a
     * fixed message string instead of throwing.
     */
    public static String bodyToString(RequestBody body) {
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "did not work";
        }
    }

    /**
     * A missing key and a JSON null both yield an empty string.
     */
    public static String getStringOrEmpty(JSONObject json, String key) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.getString(key);
    }

    /**
     * Each Arabic-Indic digit becomes its ASCII digit, so "١٢٣" turns into "123"; other characters
     * pass through unchanged.
     */
    public static String toEnglishDigits(String text) {
        if (text.contains("٠")) {
            text = text.replace("٠", "0");
        }
        if (text.contains("١")) {
            text = text.replace("١", "1");
        }
        if (text.contains("٢")) {
            text = text.replace("٢", "2");
        }
        if (text.contains("٣")) {
            text = text.replace("٣", "3");
        }
        if (text.contains("٤")) {
            text = text.replace("٤", "4");
        }
        if (text.contains("٥")) {
            text = text.replace("٥", "5");
        }
        if (text.contains("٦")) {
            text = text.replace("٦", "6");
        }
        if (text.contains("٧")) {
            text = text.replace("٧", "7");
        }
        if (text.contains("٨")) {
            text = text.replace("٨", "8");
        }
        return text.contains("٩") ? text.replace("٩", "9") : text;
    }

    public static JSONArray getJsonArrayOrEmpty(JSONObject json, String key) throws JSONException {
        // Besides a missing or null key, the values "0", "false" in any case and "" also give an
        // empty array; any other non-array value makes getJSONArray throw.
        if (!json.has(key) || json.isNull(key) || json.getString(key).equals("0") || json.getString(key).equalsIgnoreCase("false") || json.getString(key).equalsIgnoreCase("")) {
            return new JSONArray("[]");
        }
        return json.getJSONArray(key);
    }

    public static String getStringOrZero(JSONObject json, String key) throws JSONException {
        // Missing, null or empty values all give "0".
        if (!json.has(key) || json.isNull(key) || json.getString(key).equalsIgnoreCase("")) {
            return "0";
        }
        return json.getString(key);
    }

    public static JSONObject getJsonObjectOrEmpty(JSONObject json, String key) throws JSONException {
        // "false" in any case and "" give an empty object in place of an error.
        if (!json.has(key) || json.isNull(key) || json.getString(key).equalsIgnoreCase("false") || json.getString(key).equalsIgnoreCase("")) {
            return new JSONObject("{}");
        }
        return json.getJSONObject(key);
    }

    /**
     * True for an Arabic-language locale, and also true when the context or its locale is null.
     */
    public static boolean isArabicLocale(Context context) {
        Locale locale = (context == null || context.getResources().getConfiguration().locale == null) ? null : context.getResources().getConfiguration().locale;
        if (locale != null) {
            return locale.getLanguage().equalsIgnoreCase("ar");
        }
        return locale == null;
    }

    public Prefs prefs;

    public class LogoutTask extends AsyncTask {
        public String response = "";
        public Context context;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public LogoutTask(Context context) {
            this.context = context;
        }

        /**
         * Posts a logout form with the device id, access token and user id from prefs, using the
         * configured connect, read and write timeouts. A failed call is printed and leaves
         * response empty.
         */
        @Override
        public Object doInBackground(Object[] params) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
            clientBuilder.readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = AppUtils.buildClient(clientBuilder, ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS, clientBuilder);

            FormBody.Builder formBuilder = AppUtils.newFormBuilder(prefs, "USERID");
            formBuilder.add("device_id", prefs.getString("DEVICE_ID"));
            formBuilder.add("accesstoken", prefs.getString("ACCESSTOKEN"));
            formBuilder.add("marchantid", prefs.getString("USERID"));
            formBuilder.add("action", "logout");

            Request request = AppUtils.buildRequest("https://www.store.example/apitrackmarchantv7/getlogout", "POST", formBuilder.build());
            try {
                response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(Object obj) {
            String str = (String) obj;
            super.onPostExecute(str);
            // An empty or non-JSON response throws here, before clearUserSession, so nothing is
            // cleared and no activity starts.
            try {
                JSONObject json = new JSONObject(str);
                prefs.clearUserSession();
                // optString stores "" when the response has no accesstoken key.
                prefs.putString("ACCESSTOKEN", json.optString("accesstoken"));
                ApiConstants.pendingItems.clear();
                TrackFragment.trackItems.clear();
                TrackFragment.items_new.clear();
                ApiConstants.reloadRequired = true;
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops the existing activity stack so MainActivity
                // starts fresh, and NEW_TASK also lets a non-activity context start it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void logout(Context context) {
        // This must be set before the task runs, since LogoutTask reads prefs from this outer
        // instance.
        this.prefs = new Prefs(context);
        new LogoutTask(context).execute(new String[0]);
    }
}
