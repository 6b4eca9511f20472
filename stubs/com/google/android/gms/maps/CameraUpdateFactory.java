// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        checkInitialized();
        return new CameraUpdate(position, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        checkInitialized();
        return new CameraUpdate(null, bounds, padding);
    }

    /** As in Maps, the factory is usable once MapsInitializer (c.c.a.a.k.b_2) has run. */
    private static void checkInitialized() {
        if (!c.c.a.a.k.b_2.isInitialized()) {
            throw new NullPointerException("CameraUpdateFactory is not initialized");
        }
    }
}
