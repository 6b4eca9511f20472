// Stands in for androidx.core.content.ContextCompat (minified name b.h.f.a_2).
package b.h.f;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class a_2 {
    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
