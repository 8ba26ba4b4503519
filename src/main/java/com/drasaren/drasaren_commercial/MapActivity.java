/*
 * Reads the coordinates in onCreate, then asks the map fragment for its map. When the map is
 * ready, onMapReady adds the marker and centres the camera on it.
 */
package com.drasaren.drasaren_commercial;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows an audit-trail location ("latitude"/"longitude" extras) on a map, with a marker on it.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private LatLng point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Missing extras default to 0, which puts the point at 0,0. It is read before getMapAsync,
        // so onMapReady always has it.
        point = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(point));
        // Zoom level 16 gives a close, street-level view centred on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
    }
}
