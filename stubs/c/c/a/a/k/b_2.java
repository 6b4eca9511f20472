// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): MapsInitializer
// (minified name c.c.a.a.k.b_2).
package c.c.a.a.k;

import android.content.Context;

public final class b_2 {
    private static boolean initialized;

    private b_2() {
    }

    /** initialize(context): makes CameraUpdateFactory usable. */
    public static void a(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
