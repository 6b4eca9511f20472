// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): OnMapReadyCallback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
