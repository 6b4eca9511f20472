package app.balance;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import b.u.t;

import app.util.ApiConstants;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ixdera.R;

/**
 * Shows a map centred on ApiConstants' default coordinates with a single marker there.
 */
public class SearchMapFragment extends Fragment {

    public MapView mapView;
    public c.c.a.a.k.a_2 googleMap;
    @Override
    public void A() {
        F = true;
        mapView.d();
    }
    @Override
    public void onLowMemory() {
        F = true;
        mapView.b();
    }
    @Override
    public void w() {
        F = true;
        mapView.a();
    }



    @Override
    public void z() {
        F = true;
        mapView.c();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search, container, false);
        mapView = (MapView) v.findViewById(R.id.mapView);
        mapView.a(savedInstanceState);
        mapView.d();

        try {
            // A failed map initialization is only logged; the map is still requested below.
            c.c.a.a.k.b_2.a(g().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.a(new c.c.a.a.k.c_2() {
            @Override
            public void a(c.c.a.a.k.a_2 map) {

                googleMap = map;
                LatLng latLng = new LatLng(ApiConstants.DEFAULT_LATITUDE, ApiConstants.DEFAULT_LONGITUDE);
                c.c.a.a.k.e.c_2 markerOptions = new c.c.a.a.k.e.c_2();
                markerOptions.a(latLng);
                markerOptions.c_4 = "Iraq";
                markerOptions.d = "Customer location";
                googleMap.a(markerOptions);
                // Arguments are target, zoom 12, tilt 0 and bearing 0.
                CameraPosition cameraPosition = new CameraPosition(latLng, 12, 0, 0);
                // Build the camera update and move the map to it
                c.c.a.a.f.a_2 cameraUpdate;
                try {
                    // RemoteException from the map service is rethrown unchecked as
                    // c.c.a.a.k.e.d_2, both when building the update and when applying it.
                    c.c.a.a.k.d.a_2 factoryDelegate = t.d_4;
                    t.a(factoryDelegate, "CameraUpdateFactory is not initialized");
                    cameraUpdate = factoryDelegate.a(cameraPosition);
                    t.a(cameraUpdate);
                } catch (RemoteException e) {
                    throw new c.c.a.a.k.e.d_2(e);
                }
                try {
                    googleMap.a.a(cameraUpdate);
                } catch (RemoteException e) {
                    throw new c.c.a.a.k.e.d_2(e);
                }
            }
        });

        return v;
    }

}
