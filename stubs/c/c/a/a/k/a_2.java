// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): GoogleMap
// (minified name c.c.a.a.k.a_2). It keeps the markers added and the last camera update, for reading back.
package c.c.a.a.k;

import com.google.android.gms.maps.CameraUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class a_2 {
    private final List<c.c.a.a.k.e.c_2> markers = new ArrayList<>();
    private CameraUpdate camera;

    /** addMarker(options) */
    public void a(c.c.a.a.k.e.c_2 options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public List<c.c.a.a.k.e.c_2> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The last update passed to moveCamera, or null while the camera has not been moved. */
    public CameraUpdate getCamera() {
        return camera;
    }
}
