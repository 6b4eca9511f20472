package c.b.a.a;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.balance.TrackFragment;
import app.common.AppUtils;
import app.util.Prefs;

import java.util.concurrent.TimeUnit;

/**
 * Statements that TrackFragment repeats, kept in one place.
 */
public class a_2 {

    /**
     * Whether the stored value for key equals value, ignoring case.
     */
    public static boolean a(TrackFragment fragment, Prefs prefs, String key, String value) {
        return AppUtils.prefEquals(fragment, prefs, key, value);
    }

    /**
     * Adds the stored value for key to the form as field.
     */
    public static void a(TrackFragment fragment, Prefs prefs, String key, d.n.b body, String field) {
        AppUtils.buildFormWithPref(prefs, key, body, field);
    }

    /**
     * Adds the text of the EditText, without surrounding blanks, to the form as field.
     */
    public static void a(EditText editText, d.n.b body, String field) {
        AppUtils.addTextField(editText, body, field);
    }

    /**
     * Sets the write timeout on the first builder and builds the client from the second.
     */
    public static d.t a(d.t.b builder, long writeTimeout, TimeUnit unit, d.t.b clientBuilder) {
        return AppUtils.buildClient(builder, writeTimeout, unit, clientBuilder);
    }

    public static d.w a(String url, String method, d.x body) {
        return AppUtils.buildRequest(url, method, body);
    }

    public static void a(TrackFragment fragment, int colorRes, TextView textView) {
        textView.setTextColor(fragment.getResources().getColor(colorRes));
    }

    public static void a(TrackFragment fragment, int drawableRes, Resources.Theme theme, View view) {
        view.setBackground(fragment.getResources().getDrawable(drawableRes, theme));
    }
}
