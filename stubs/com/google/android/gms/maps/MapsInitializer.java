// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): MapsInitializer.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** The stand-in's camera updates need nothing set up. */
    public static void initialize(Context context) {
    }
}
