// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): CameraUpdate.
// It keeps what the camera is to show, so the GoogleMap can give it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** Set by newCameraPosition, else null. */
    public final CameraPosition position;
    /** Set by newLatLngBounds, else null, with the padding in pixels. */
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
