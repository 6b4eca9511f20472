// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): MapsInitializer
// (minified name c.c.a.a.k.b_2).
package c.c.a.a.k;

import android.content.Context;

public final class b_2 {
    private b_2() {
    }

    /** initialize(context): the stand-in's camera updates need nothing set up. */
    public static void a(Context context) {
    }
}
