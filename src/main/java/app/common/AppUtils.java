package app.common;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.models.MonthEntry;
import app.util.ApiHelper;
import app.util.Prefs;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Small helpers shared by the screens: building the HTTP client, form and request, and reading
 * input fields.
 */
public class AppUtils {

    /** Sets the write timeout on the builder (connect and read are already set) and builds. */
    public static OkHttpClient buildClient(OkHttpClient.Builder builder, long writeTimeout, TimeUnit unit, OkHttpClient.Builder sameBuilder) {
        builder.writeTimeout(writeTimeout, unit);
        return sameBuilder.addInterceptor(ApiHelper.API_BASE).build();
    }

    public static Request buildRequest(String url, String method, RequestBody body) {
        return new Request.Builder().url(url).method(method, body).build();
    }

    /** A new empty form; the caller adds the session fields itself, the key among them. */
    public static FormBody.Builder newFormBuilder(Prefs prefs, String key) {
        return new FormBody.Builder();
    }

    /** Adds the stored value of prefKey as field and builds the form. */
    public static FormBody buildFormWithPref(Prefs prefs, String prefKey, FormBody.Builder builder, String field) {
        builder.add(field, prefs.getString(prefKey));
        return builder.build();
    }

    public static void addTextField(TextView input, FormBody.Builder builder, String field) {
        builder.add(field, getText(input));
    }

    /** The field's text without surrounding blanks. */
    public static String getText(TextView input) {
        return input.getText().toString().trim();
    }

    public static int textLength(TextView input) {
        return getText(input).length();
    }

    public static boolean isEmpty(TextView input, String value) {
        return getText(input).equals(value);
    }

    public static boolean prefEquals(Fragment fragment, Prefs prefs, String key, String value) {
        return prefs.getString(key).equalsIgnoreCase(value);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static void appendAndSetText(StringBuilder label, String value, TextView view) {
        view.setText(label.append(value).toString());
    }

    public static void addMonth(String id, String english, String arabic, List<MonthEntry> months) {
        months.add(new MonthEntry(id, english, arabic));
    }

    /** A missing view keeps its gravity. */
    public static boolean keepsStartGravity(View view) {
        return view == null;
    }

    /** A view without text keeps its gravity. */
    public static boolean keepsOwnGravity(TextView view) {
        return view.getText().length() == 0;
    }

    public static void setTextColor(Fragment fragment, int colorRes, TextView textView) {
        textView.setTextColor(fragment.getResources().getColor(colorRes));
    }

    public static void setBackground(Fragment fragment, int drawableRes, Resources.Theme theme, View view) {
        view.setBackground(fragment.getResources().getDrawable(drawableRes, theme));
    }
}
