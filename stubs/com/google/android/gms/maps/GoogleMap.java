// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): GoogleMap.
// It keeps the markers added and the last camera update, for reading back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The last update passed to moveCamera, or null while the camera has not been moved. */
    public CameraUpdate getCamera() {
        return camera;
    }
}
