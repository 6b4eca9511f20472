/*
 * Shows a map centered on a fixed default location from ApiConstants, with one marker. The
 * fragment forwards its resume, pause, low-memory and destroy callbacks to the MapView, which the
 * Maps SDK needs for the view to work. onCreateView creates the MapView and requests the map
 * asynchronously.
 */
package app.balance;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;


import app.util.ApiConstants;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixdera.R;

public class SearchMapFragment extends Fragment {

    public MapView mapView;
    /**
     * Set only inside the map-ready callback, so it is null until the map has loaded.
     */
    public GoogleMap googleMap;
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }



    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search, container, false);
        mapView = v.findViewById(R.id.mapView);
        // The saved state goes to the MapView's onCreate, and onResume is called right away so the
        // map starts without waiting for the fragment's own onResume.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            // A failure here is only logged, and the map request below still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {

                googleMap = map;
                LatLng latLng = new LatLng(ApiConstants.DEFAULT_LATITUDE, ApiConstants.DEFAULT_LONGITUDE);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title("Iraq");
                markerOptions.snippet("Customer location");
                googleMap.addMarker(markerOptions);
                // Zoom 12 with zero tilt and zero bearing gives a flat, north-up view centered on
                // the marker.
                CameraPosition cameraPosition = new CameraPosition(latLng, 12, 0, 0);
                // Build the camera update and move the map to it
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });

        return v;
    }

}
