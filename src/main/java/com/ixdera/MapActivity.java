package com.ixdera;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.RemoteException;

import b.b.k.h;
import b.u.t;

import c.c.a.a.k.c_2;
import c.c.a.a.k.e.d_2;

import app.util.ApiConstants;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Shows the city and, when set, the province held in ApiConstants as map markers, then frames the
 * camera on the markers that were placed.
 */
public class MapActivity extends h {

    public MapView mapView;
    public c.c.a.a.k.a_2 map;

    @Override
    public void onBackPressed() {
        f.a();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(com.ixdera.R.layout.activity_map);

        // City Location

        String cityName = ApiConstants.d;

        Geocoder coder = new Geocoder(this);

        try {

            List<Address> addressList;

            // Asks for at most one match and stores its coordinates in shared ApiConstants fields,
            // which the map callback below reads.
            addressList = coder.getFromLocationName(cityName, 1);

            if(addressList != null){

                Address location = addressList.get(0);

                double cityLatitude = location.getLatitude();

                double cityLongitude = location.getLongitude();

                ApiConstants.h = cityLatitude;

                ApiConstants.i = cityLongitude;

            }

        }catch (Exception e){

            // A failed lookup stores zero, which the marker and bounds checks below treat as "no
            // location".
            ApiConstants.h = 0;

            ApiConstants.i = 0;
        }

        // The province is looked up only when its name is not the literal text "null" (any letter
        // case).
        if (!ApiConstants.e.equalsIgnoreCase("null")) {

            // Province Location

            String provinceName = ApiConstants.e;

            Geocoder provinceCoder = new Geocoder(this);

            try {

                List<Address> addressList;

                addressList = provinceCoder.getFromLocationName(provinceName, 1);

                if(addressList != null){

                    Address location = addressList.get(0);

                    double provinceLatitude = location.getLatitude();

                    double provinceLongitude = location.getLongitude();

                    ApiConstants.f = provinceLatitude;

                    ApiConstants.g = provinceLongitude;
                }

            }catch (Exception e){

                // Same zero marker as for the city, so a failed province lookup places no marker.
                ApiConstants.f = 0;

                ApiConstants.g = 0;
            }
        }

        mapView = (MapView) findViewById(com.ixdera.R.id.mapView);
        mapView.a(savedInstanceState);
        mapView.d();

        try {
            c.c.a.a.k.b_2.a(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Geocoding above has already finished by the time this is registered, so the callback
        // sees the stored coordinates.
        mapView.a(new c_2() {
            @Override
            public void a(c.c.a.a.k.a_2 googleMap) {
                map = googleMap;

                // City Marker

                LatLng citylatLng = new LatLng(ApiConstants.h, ApiConstants.i);

                // Zero in either field is the value the catch blocks store on failure. A location
                // lying exactly on the equator or prime meridian is skipped too.
                if(citylatLng.b_4 != 0 && citylatLng.c != 0){

                    c.c.a.a.k.e.c_2 city = new c.c.a.a.k.e.c_2(); city.a(citylatLng); city.c_4 = "Iraq"; city.d = ApiConstants.d; map.a(city);
                }

                // Province Marker

                if (!ApiConstants.e.equalsIgnoreCase("null")) {

                    LatLng provincelatLng = new LatLng(ApiConstants.f, ApiConstants.g);

                    if(provincelatLng.b_4 != 0 && provincelatLng.c != 0){

                        c.c.a.a.k.e.c_2 province = new c.c.a.a.k.e.c_2(); province.a(provincelatLng); province.c_4 = "Iraq"; province.d = ApiConstants.e; map.a(province);
                    }
                }

                // Marker Bound

                LatLngBounds.a_2 builder = new LatLngBounds.a_2();

                // Bounds take the same points that got markers, so the camera never frames a
                // skipped location.
                if(citylatLng.b_4 != 0 && citylatLng.c != 0){

                    builder.a(citylatLng);
                }

                if (!ApiConstants.e.equalsIgnoreCase("null")) {

                    LatLng provincelatLng = new LatLng(ApiConstants.f, ApiConstants.g);

                    if(provincelatLng.b_4 != 0 && provincelatLng.c != 0){

                        builder.a(provincelatLng);
                    }
                }

                t.a(!Double.isNaN(builder.c), "no included points");

                LatLngBounds latLngBounds = new LatLngBounds(
                        new LatLng(builder.a, builder.c),
                        new LatLng(builder.b, builder.d));

                c.c.a.a.f.a_2 cu;
                try {
                    c.c.a.a.k.d.a_2 cameraUpdateFactoryDelegate = t.d_4;
                    t.a(cameraUpdateFactoryDelegate, "CameraUpdateFactory is not initialized");
                    cu = cameraUpdateFactoryDelegate.a(latLngBounds, 60);
                    t.a(cu);
                } catch (RemoteException e) {
                    throw new d_2(e);
                }

                try {
                    map.a.a(cu);
                } catch (RemoteException e) {
                    throw new d_2(e);
                }
            }
        });
    }

    /**
     * Each lifecycle callback is passed on to the MapView after the superclass call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.a();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.b();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.c();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.d();
    }
}
