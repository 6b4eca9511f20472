// Stand-in for Google Maps (play-services-maps needs Play services, which Robolectric lacks): MapView.
// It draws nothing but records the last lifecycle call; once created it hands each getMapAsync callback its
// GoogleMap, which keeps the markers added and the camera it was moved to.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private String state = "new";

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap();
        state = "created";
        deliverMap();
    }

    /** As in Maps, the callback runs later on the main thread, and only once the view has been created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null) {
            deliverMap();
        }
    }

    private void deliverMap() {
        final GoogleMap readyMap = map;
        for (final OnMapReadyCallback callback : waiting) {
            mainHandler.post(() -> callback.onMapReady(readyMap));
        }
        waiting.clear();
    }

    public void onResume() {
        // Nothing is drawn, so resuming only records the state.
        state = "resumed";
    }

    public void onPause() {
        // Nothing is drawn, so pausing only records the state.
        state = "paused";
    }

    public void onLowMemory() {
        // The stand-in holds no tiles or caches to release.
    }

    public void onDestroy() {
        map = null;
        waiting.clear();
        state = "destroyed";
    }

    /** The last lifecycle call its host forwarded: new, created, resumed, paused or destroyed. */
    public String getState() {
        return state;
    }
}
