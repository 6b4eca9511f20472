package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.models.TransactionTriple;
import app.util.ApiHelper;
import app.util.Prefs;

import d.n;
import d.t;
import d.w;
import d.x;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Small helpers shared by the screens: building the HTTP client, form and request, and reading
 * input fields. Each OkHttp helper exists for the minified types (d.*) and for the real okhttp3
 * types, as the screens use both.
 */
public class AppUtils {

    /** Sets the write timeout on the builder (connect and read are already set) and builds. */
    public static t buildClient(t.b builder, long writeTimeout, TimeUnit unit, t.b sameBuilder) {
        builder.b(writeTimeout, unit);
        return new t(sameBuilder);
    }

    public static OkHttpClient buildClient(OkHttpClient.Builder builder, long writeTimeout, TimeUnit unit, OkHttpClient.Builder sameBuilder) {
        builder.writeTimeout(writeTimeout, unit);
        return sameBuilder.addInterceptor(ApiHelper.API_BASE).build();
    }

    public static w buildRequest(String url, String method, x body) {
        return new w.b_2().a(url).a(method, body).a();
    }

    public static Request buildRequest(String url, String method, RequestBody body) {
        return new Request.Builder().url(url).method(method, body).build();
    }

    /** A new empty form; the caller adds the session fields itself, the key among them. */
    public static n.b_2 newFormBuilder(Prefs prefs, String key) {
        return new n.b_2();
    }

    /** Adds the stored value of prefKey as field and builds the form. */
    public static n buildFormWithPref(Prefs prefs, String prefKey, n.b builder, String field) {
        builder.a(field, prefs.getString(prefKey));
        return builder.a();
    }

    public static FormBody buildFormWithPref(Prefs prefs, String prefKey, FormBody.Builder builder, String field) {
        builder.add(field, prefs.getString(prefKey));
        return builder.build();
    }

    public static void addTextField(TextView input, n.b builder, String field) {
        builder.a(field, getText(input));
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

    public static void addMonth(String id, String english, String arabic, List<TransactionTriple> months) {
        months.add(new TransactionTriple(id, english, arabic));
    }

    /** A missing view keeps its gravity. */
    public static boolean keepsStartGravity(View view) {
        return view == null;
    }

    /** A view without text keeps its gravity. */
    public static boolean keepsOwnGravity(TextView view) {
        return view.getText().length() == 0;
    }
}
