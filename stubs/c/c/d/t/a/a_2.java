// Stands in for com.google.zxing.integration.android.IntentIntegrator (minified name c.c.d.t.a.a_2).
package c.c.d.t.a;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class a_2 extends IntentIntegrator {
    /** ALL_CODE_TYPES */
    public static Collection<String> e = ALL_CODE_TYPES;
    /** moreExtras */
    public final Map<String, Object> b = new HashMap<>();
    /** desiredBarcodeFormats */
    public Collection<String> c;
    /** captureActivity */
    public Class<?> d;

    public a_2(Activity activity) {
        super(activity);
    }

    /** initiateScan(), with the fields above applied first */
    public void a() {
        setCaptureActivity(d);
        setDesiredBarcodeFormats(c);
        for (Map.Entry<String, Object> extra : b.entrySet()) {
            addExtra(extra.getKey(), extra.getValue());
        }
        initiateScan();
    }
}
