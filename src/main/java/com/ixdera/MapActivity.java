/*
 * Geocodes the city name, and the province name unless it is the text "null", and stores the
 * coordinates in the shared ApiConstants fields. It then marks those places on a Google map and
 * frames the camera around them. Geocoding finishes inside onCreate before getMapAsync is called,
 * so onMapReady reads coordinates that are already stored. A pair counts as absent when either
 * value is 0; failed lookups store 0, and such points get neither a marker nor a place in the
 * bounds. The lifecycle overrides forward each callback to the MapView, which needs them to run
 * the map.
 */
package com.ixdera;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ApiConstants;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapActivity extends AppCompatActivity {

    /**
     * Created in onCreate; every lifecycle override below calls into it, so they all depend on
     * onCreate having set it.
     */
    public MapView mapView;
    /**
     * Stays null until onMapReady delivers the map.
     */
    public GoogleMap map;

    @Override
    public void onBackPressed() {
        // finish() after the default back handling closes this screen in every case.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        // City Location

        String cityName = ApiConstants.city;

        Geocoder coder = new Geocoder(this);

        try {

            List<Address> addressList;

            // Asks for at most one match. A null result leaves the stored city coordinates as they
            // were. An empty list makes get(0) throw, and the catch then stores 0 for both.
            addressList = coder.getFromLocationName(cityName, 1);

            if(addressList != null){

                Address location = addressList.get(0);

                double cityLatitude = location.getLatitude();

                double cityLongitude = location.getLongitude();

                ApiConstants.cityLatitude = cityLatitude;

                ApiConstants.cityLongitude = cityLongitude;

            }

        }catch (Exception e){

            ApiConstants.cityLatitude = 0;

            ApiConstants.cityLongitude = 0;
        }

        // The province is skipped when it holds the literal text "null", in any letter case. The
        // same test guards the province marker and bounds steps below.
        if (!ApiConstants.province.equalsIgnoreCase("null")) {

            // Province Location

            String provinceName = ApiConstants.province;

            Geocoder provinceCoder = new Geocoder(this);

            try {

                List<Address> addressList;

                // Same lookup as for the city: at most one result, and any exception, including
                // one from an empty list, stores 0 for both coordinates.
                addressList = provinceCoder.getFromLocationName(provinceName, 1);

                if(addressList != null){

                    Address location = addressList.get(0);

                    double provinceLatitude = location.getLatitude();

                    double provinceLongitude = location.getLongitude();

                    ApiConstants.provinceLatitude = provinceLatitude;

                    ApiConstants.provinceLongitude = provinceLongitude;
                }

            }catch (Exception e){

                ApiConstants.provinceLatitude = 0;

                ApiConstants.provinceLongitude = 0;
            }
        }

        mapView = findViewById(R.id.mapView);
        // MapView needs the host to forward its lifecycle calls; onResume is also called here,
        // right after onCreate.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            // A failure here is only logged, and getMapAsync still runs.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                // City Marker

                LatLng cityLatLng = new LatLng(ApiConstants.cityLatitude, ApiConstants.cityLongitude);

                // Either coordinate being 0 counts as no location, so latitude 33.3 with longitude
                // 0 gets no marker.
                if(cityLatLng.latitude != 0 && cityLatLng.longitude != 0){

                    // The marker title is the fixed text "Iraq" and the snippet is the city name.
                    MarkerOptions city = new MarkerOptions(); city.position(cityLatLng); city.title("Iraq"); city.snippet(ApiConstants.city); map.addMarker(city);
                }

                // Province Marker

                if (!ApiConstants.province.equalsIgnoreCase("null")) {

                    LatLng provinceLatLng = new LatLng(ApiConstants.provinceLatitude, ApiConstants.provinceLongitude);

                    if(provinceLatLng.latitude != 0 && provinceLatLng.longitude != 0){

                        MarkerOptions province = new MarkerOptions(); province.position(provinceLatLng); province.title("Iraq"); province.snippet(ApiConstants.province); map.addMarker(province);
                    }
                }

                // Marker Bound

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Tracks whether the builder got any point, because building bounds from an empty
                // builder throws.
                boolean placed = false;

                if(cityLatLng.latitude != 0 && cityLatLng.longitude != 0){

                    builder.include(cityLatLng);
                    placed = true;
                }

                if (!ApiConstants.province.equalsIgnoreCase("null")) {

                    LatLng provinceLatLng = new LatLng(ApiConstants.provinceLatitude, ApiConstants.provinceLongitude);

                    if(provinceLatLng.latitude != 0 && provinceLatLng.longitude != 0){

                        builder.include(provinceLatLng);
                        placed = true;
                    }
                }

                // With no point placed there is nothing to frame, and the camera stays where it is.
                if (!placed) return;

                LatLngBounds latLngBounds = builder.build();

                // Applies 60 pixels of padding on each side; with only one point included, the
                // bounds are that single point.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 60));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
