// Stands in for androidx.core.app.ActivityCompat (minified name b.h.e.a_2).
package b.h.e;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class a_2 {
    /** shouldShowRequestPermissionRationale */
    public static boolean a(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
