// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): MarkerOptions
// (minified name c.c.a.a.k.e.c_2).
package c.c.a.a.k.e;

import com.google.android.gms.maps.model.LatLng;

public final class c_2 {
    private LatLng position;
    /** title */
    public String c_4;
    /** snippet */
    public String d;

    /** position(latLng) */
    public c_2 a(LatLng latLng) {
        position = latLng;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
