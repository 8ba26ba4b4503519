/*
 * Shows one user's live position on a Google map and lets that user start or stop a tracked trip.
 * Positions come from a Firebase realtime database node and are joined into a blue path; lock
 * events of the current trip appear as coloured markers. onCreate wires the views and the trip
 * button, and onMapReady subscribes to the live node and loads lock events when a trip is on. Each
 * database change goes through setMarker, which geocodes the address on a worker thread, appends
 * the point to the shared point lists and redraws the path. Trip state is kept in the
 * UserLocationTrackingInfo singleton and in static fields of Firebase_DB_management, so it
 * outlives this screen. onStart binds TrackingService and registers with EventBus and the shared
 * preferences, and onStop undoes all three.
 */
package com.drasaren.drasaren_commercial.liveTracking;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drasaren.drasaren_commercial.Firebase_DB_management;
import com.drasaren.drasaren_commercial.MainActivity;
import com.drasaren.drasaren_commercial.R;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the map-ready callback, the handler for the my-location button and dot, and a
 * shared-preference listener; the preference listener is registered only between onStart and
 * onStop.
 */
public class Activity_track_user_location extends AppCompatActivity
        implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        SharedPreferences.OnSharedPreferenceChangeListener{

    private static final String TAG = Activity_track_user_location.class.getSimpleName();

    /**
     * Markers on the main map, keyed by the geocoded address title; setMarker and
     * currentLocationMarking empty this map, but clearing it drops only the references, so the
     * markers stay on the map.
     */
    private HashMap<String, Marker> mMarkers = new HashMap<>();
    /**
     * Markers keyed either by address or by a lock event's time string; lockLocationMarking uses
     * the time, so two events at one place still get separate markers; startTrip clears it.
     */
    private HashMap<String, Marker> mMarkers2 = new HashMap<>();
    /**
     * onMapReady stores the same GoogleMap in all three fields, so markers and camera moves made
     * through any of them land on one map.
     */
    private GoogleMap mMap;
    private GoogleMap mMap2;
    private GoogleMap mMap3;

    public String Selected_tripID="HKKLJ1232";

    /**
     * Local copy of the positions received in setMarker; redrawline draws from trackingInfo's
     * list, not from this one.
     */
    private ArrayList<LatLng> points = new ArrayList<LatLng>();
    /**
     * Holds only the newest polyline from redrawline; each redraw adds a new polyline and leaves
     * the earlier ones on the map.
     */
    Polyline line;
    Polyline currentPolyline;

    //current location updating
    LocationRequest mLocationRequest;
    /**
     * The request is built in onCreate, updates are started in onMapReady and stopped in onPause,
     * all with the same mLocationCallback.
     */
    FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Newest fix delivered to mLocationCallback.
     */
    Location mLastLocation;
    Marker mCurrentLocationMarker;

    //Textviews

    TextView tv_lat_langValue,tv_address, tv_tripStatus, tv_tripId;
    /**
     * Set by the geocoding thread in setMarker when the lookup succeeds or throws, and left as
     * before when it returns no address; null until then. currentLocationMarking uses it as a
     * marker key and title.
     */
    String addressMarker;

    //Varibale variable
    Location currentLocation;
    /**
     * Supplies the super-admin UID and the user UID that make up each trackingHistory and
     * liveTracking path built here.
     */
    UserAccountInfo userInfo;
    /**
     * Its onTrip flag decides whether live positions are drawn, and its tracking id picks the
     * history record that startTrip creates and stopTrip and markLocks use.
     */
    UserLocationTrackingInfo trackingInfo;   //  Instance to UserLocationTrackingInfo to mange tracking state



    //button
    Button bt_tripStatus;
    FloatingActionButton floatingActionBackBtn;

    // The live position listener of subscribeToUpdates, removed in onDestroy
    DatabaseReference liveTrackingReference;
    ValueEventListener liveTrackingListener;

    // Membership objects
    TrackingService mService = null;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop; onStop
     * unbinds only while it is true.
     */
    boolean mBound = false;

    // Keeps a reference to the bound TrackingService
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns a TrackingService.LocalBinder; any other binder
            // type would throw ClassCastException here.
            TrackingService.LocalBinder binder = (TrackingService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing mService makes the trip button ignore clicks until the service connects
            // again.
            mService = null;
            mBound = false;
        }
    };


    /**
     * Request code for location permission request.
     */
    private static final int PERMISSIONS_REQUEST = 1;



    /**
     * Sets up the screen: layout, fullscreen window, async map, view lookups, the trip button and
     * the fused location request. If fine location is not granted it asks for it and goes on
     * without waiting; onMapReady checks the permission again before using location.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activtiy_user_loaction_map2);

        // Fullscreen hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // onMapReady runs later, and the map fields stay null until it does.
                mapFragment.getMapAsync(this);


        tv_lat_langValue= findViewById(R.id.tv_lat_long);
        tv_address=findViewById(R.id.tv_address);
        tv_tripStatus=findViewById(R.id.tv_liveStatus);
        tv_tripId=findViewById(R.id.my_tripId);
        bt_tripStatus = (Button) findViewById(R.id.bt_tripStatus);
        floatingActionBackBtn= (FloatingActionButton) findViewById(R.id.floatingBackButton);



        userInfo = UserAccountInfo.getInstance();
        trackingInfo=UserLocationTrackingInfo.getInstance();

        // The labels follow the static flag in Firebase_DB_management, so returning to this screen
        // during a trip shows "Stop Trip". The click handler reads the same flag but does not
        // change it.
        if (!Firebase_DB_management.isTrackingServiceAvailable){
            bt_tripStatus.setText("Start Trip");
            tv_tripStatus.setText("--");
        }else{
            bt_tripStatus.setText("Stop Trip");
            tv_tripStatus.setText("On tracking");
        }
        // The trip id shown comes from the static selected_tripId, not from trackingInfo's
        // tracking id.
        tv_tripId.setText(Firebase_DB_management.selected_tripId);
        // The trip button follows the same flag: it starts a trip and the service's updates, or
        // stops both. It does nothing until the tracking service is bound.
        bt_tripStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mService == null) {
                    return;
                }
                if (!Firebase_DB_management.isTrackingServiceAvailable) {
                    startTrip();
                    mService.requestLocationUpdates();
                    bt_tripStatus.setText("Stop Trip");
                    tv_tripStatus.setText("On tracking");
                } else {
                    stopTrip();
                    mService.removeLocationUpdates();
                    bt_tripStatus.setText("Start Trip");
                    tv_tripStatus.setText("--");
                }
            }
        });



        //current location services
        //initializing our FusedLocationClient.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // High accuracy, with updates wanted every 10000 ms (10 s) but accepted no more often than
        // every 5000 ms (5 s).
        mLocationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).setMinUpdateIntervalMillis(5000).build();
        //Checking permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives asynchronously with request code PERMISSIONS_REQUEST (1), and
            // onCreate returns without waiting for it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSIONS_REQUEST);

        }


    }


    //Callback onMapReady

    /**
     * Manipulates the map when it's available.
     * The API invokes this callback when the map is ready for use.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // One map object stands behind mMap, mMap2 and mMap3, so a call through any of them acts
        // on the same map.
        mMap = googleMap;
        mMap2 = googleMap;
        mMap3 = googleMap;
        // Caps zooming in at level 20; the repeated calls set the same cap on the same map.
        mMap.setMaxZoomPreference(20);
        mMap2.setMaxZoomPreference(20);
        mMap3.setMaxZoomPreference(20);

        // The subscription starts only once the map exists, because setMarker moves the camera and
        // draws on mMap.
        subscribeToUpdates();

        // markLocks builds its path from the current tracking id, so lock events are loaded only
        // while a trip is on.
        if (trackingInfo.isOnTrip())
            markLocks();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // setMyLocationEnabled needs the fine location permission, so both calls sit inside
            // the check. Looper.myLooper() is the main looper here, since the map delivers
            // onMapReady on the main thread.
            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            mMap.setMyLocationEnabled(true);

        }else {
            // Without the permission enableMyLocation checks again and does nothing.
            enableMyLocation();
        }

        mMap.setMaxZoomPreference(20);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        enableMyLocation();
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location currentLocation) {

            }
        });
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // Check if permissions are granted, if so, enable the my location layer
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The null check lets this run before the map callback has arrived.
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Called when the My Location button is clicked.
     */

    @Override
    public boolean onMyLocationButtonClick() {
        Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }


    /**
     * Called when the user clicks on the blue dot of the current location.
     */
    @Override
    public void onMyLocationClick(@NonNull Location location) {
        Toast.makeText(this, "Current location:\n" + location, Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onPause() {
        // This undoes the request made in onMapReady, which is tied to mLocationCallback.
        super.onPause();
        //stop location updates when Activity is no longer active
        if (mFusedLocationProviderClient != null) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }

    }

    // firebase realtime database tracking to move marker
    private void subscribeToUpdates() {

        // The path is liveTracking/<super-admin UID>/<user UID>; for example UIDs "A" and "B" give
        // "liveTracking/A/B".
        String ref = "liveTracking/"+userInfo.getSuperAdminUID()+"/"+userInfo.getUserUID();
        liveTrackingReference =FirebaseDatabase.getInstance().getReference(ref);

        // A value listener fires once with the current data and again on every change. The
        // returned listener is kept so onDestroy can remove it.
        liveTrackingListener = liveTrackingReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node, for example before the first upload, is ignored.
                if (dataSnapshot.exists()) {
                    // The unchecked cast assumes the node holds child keys; a plain value there
                    // would throw ClassCastException.
                    HashMap<String, Object> value = (HashMap<String, Object>) dataSnapshot.getValue();
                   System.out.println("Hello checking tracking on dataChanges:" + value);
                    // Positions are drawn only while trackingInfo reports a trip, so the
                    // subscription stays silent on the map otherwise.
                    if (trackingInfo.isOnTrip())
                        setMarker(dataSnapshot);
                }
            }

            // Cancellation, such as a permission denial from the database, is ignored and the
            // listener stops receiving data.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });



    }
    //   *****  tracking marker setting from here

    private void setMarker(DataSnapshot dataSnapshot) {

        // Reads lastKnownLat and lastKnownLon through toString, so both numbers and numeric
        // strings parse. A missing key throws NullPointerException and non-numeric text throws
        // NumberFormatException.
        HashMap<String,Object>value= (HashMap<String, Object>) dataSnapshot.getValue();
        double lat=Double.parseDouble(value.get("lastKnownLat").toString());

        double lng=Double.parseDouble(value.get("lastKnownLon").toString());
        LatLng latLng=new LatLng(lat,lng);

        // These fields are shared with mLocationCallback, so whichever source reported last sets
        // the coordinates that markDisconnection and the home button use.
        currentLatitude=lat;
        currentLongitude=lng;

        //marker animate camera
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,17));

        // Coordinates are shown at once; the address follows when the background lookup finishes.
        tv_lat_langValue.setText(" Latitude:"+lat+" Longitude:"+lng);
        // The Geocoder is built here and used on the worker thread; lat and lng are effectively
        // final locals, so the Runnable can capture them.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // The lookup can go to the network, so it runs on its own thread and the address is shown
        // on the main thread when it comes back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String addressLine = null;
                try {
                    // Asks for at most one result; the call can throw IOException when the
                    // geocoding service can't be reached.
                    List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                    if(addresses != null && addresses.size() > 0 ){
                        Address address = addresses.get(0);

                        addressLine = address.getAddressLine(0);
                        // addressMarker changes only here and in the catch branch below, so an
                        // empty result keeps the previous value.
                        addressMarker=addressLine;

                    }else{
                        // The label can end up as the address line, "Current Location" when the
                        // list is empty, or " Address not found" with a leading space when the
                        // lookup throws.
                        addressLine="Current Location";
                    }
                }
                catch (Exception e) {
                    addressMarker="Address not found";
                    addressLine=" Address not found";

                }
                // addressLine is reassigned above, so an effectively final copy is needed for the
                // inner Runnable to capture.
                final String shownAddress = addressLine;
                // TextViews may be touched only on the main thread, so the worker hands the result
                // back through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_address.setText(shownAddress);
                    }
                });
            }
        }).start();

        //adding points to marker
        Firebase_DB_management.locationPoints.add(latLng);
        // Each point is appended to three lists: the static list in Firebase_DB_management,
        // trackingInfo's list (the one redrawline draws) and the local points list.
        trackingInfo.addLocationPoints(latLng);
        points.add(latLng);
        // Redrawing after the appends makes the new point part of the path.
        redrawline();

        // Only the map of references is emptied; markers already on the map stay.
        mMarkers.clear();
        // sendLocationToDB writes only while the static tracking flag is set.
        sendLocationToDB(latLng);

        Firebase_DB_management.mMarkers.clear();


    }

    // Drawline function
    private void redrawline(){

        // A 10 px blue line; geodesic makes each segment follow the shortest path over the earth's
        // surface rather than a straight line on the projection.
        PolylineOptions options = new PolylineOptions().width(10).color(Color.BLUE).geodesic(true);
        System.out.println("Hello checking tracking points size: "+trackingInfo.getLocationPointsList().size());
        // Draws every point in trackingInfo's list, so the path includes points collected on
        // earlier visits to this screen until stopTrip's successful write clears the list.
        for (int z = 0; z < trackingInfo.getLocationPointsList().size(); z++) {
            // The list's elements are cast to LatLng, so anything else put into it would throw
            // ClassCastException here.
            LatLng point = (LatLng) trackingInfo.getLocationPointsList().get(z);
            options.add(point);
        }
        // A new polyline is added on each call without removing the old one; with n updates the
        // map holds n overlapping lines.
        line = mMap.addPolyline(options); //add Polyline
    }



    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            // An empty batch changes nothing.
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                currentLocation=location;
                currentLatitude =currentLocation.getLatitude();
                currentLongitude=currentLocation.getLongitude();
                // Runs after the coordinates are updated, so a pending disconnection segment ends
                // at this fix.
                markDisconnection();
                Log.i("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
                System.out.println("Hello checking tracking currentLongitude:"+currentLongitude);
                System.out.println("Hello checking tracking currentLatitude:"+currentLatitude);
                mLastLocation = location;
            }
        }
    };


    @Override
    protected void onDestroy() {
        // The reference is null when the map never became ready, because only subscribeToUpdates
        // sets it.
        if (liveTrackingReference != null) {
            liveTrackingReference.removeEventListener(liveTrackingListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each registration made here is undone in onStop, which keeps register and unregister
        // paired across start/stop cycles.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        //register for the eventbus
        EventBus.getDefault().register(this);
        //connection with service class, undone in onStop
        bindService(new Intent(this, TrackingService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        //disconnecton with service class
        if (mBound){
            // BIND_AUTO_CREATE creates the service while bound; unbinding here lets it stop unless
            // it was started separately.
            unbindService(mServiceConnection);
            mBound = false;
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Receives messages from {@link TrackingService} as they're available.
     * @param evt Received event from service
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onListenLocation(SendLocationToActivity evt) {
        // Being sticky, the last event posted is delivered again when onStart registers. The
        // string joins latitude and longitude with a slash: 12.5 and 77.6 give "12.5/77.6".
        if (evt != null) {
            final String data = evt.getLocation().getLatitude() + "/" + evt.getLocation().getLongitude();
        }
    }



    ///////////////////dynamic marker from CurrentLocation

    private void currentLocationMarking(){

        // Uses the shared currentLatitude and currentLongitude, which are 0.0 until a fix arrives.
        LatLng initialCurrentLocation = new LatLng(currentLatitude,currentLongitude);
        // Stays as the title when the lookup throws, returns null (NullPointerException) or
        // returns an empty list (IndexOutOfBoundsException); each of these is caught below.
        String address2 ="Address not found";
        Geocoder geocoder2;
        List<Address> addresses2 = null;
        geocoder2 = new Geocoder(this, Locale.getDefault());
        try {
            addresses2= geocoder2.getFromLocation(currentLatitude,currentLongitude, 1);
            address2 = addresses2.get(0).getAddressLine(0);

        }catch (Exception e){

        }

        MarkerOptions markerOptions2 = new MarkerOptions();
        markerOptions2.position(initialCurrentLocation);
        markerOptions2.title(address2);
        markerOptions2.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));


        // Keyed by address, so a second point with the same address moves the existing marker. On
        // a new address addMarker runs twice with the same options, placing two markers: one kept
        // here, one in trackingInfo.
        if (!mMarkers2.containsKey(address2)) {
            mMarkers2.put(address2, mMap2.addMarker(markerOptions2));
            trackingInfo.putMarkers(address2,  mMap2.addMarker(markerOptions2));


        }else{
            mMarkers2.get(address2).setPosition(initialCurrentLocation);
            ((Marker) trackingInfo.getMarkers().get(address2)).setPosition(initialCurrentLocation);
        }

        // limited by the map bounds
        LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
        // With a single marker the bounds shrink to one point, and the camera centres on it.
        for (Marker marker:mMarkers2.values()) {
            builder2.include(marker.getPosition());
        }

        // The 300 px padding keeps markers away from the map edges.
        mMap2.animateCamera(CameraUpdateFactory.newLatLngBounds(builder2.build(),300));

        ///   ******* tracking locks history marking from here
        mMarkers.clear();
        // Both marker maps are emptied just before the check, so containsKey finds nothing and a
        // fresh marker is added to the map on each call.
        Firebase_DB_management.mMarkers.clear();
        //adding the first marker
        if (!mMarkers.containsKey(addressMarker)) {

            System.out.println("Hello checking the location point:"+address2);
            mMarkers.put(addressMarker, mMap.addMarker(new MarkerOptions().title(addressMarker).position(initialCurrentLocation)));
            Firebase_DB_management.mMarkers.put(addressMarker,mMap.addMarker(new MarkerOptions().title(addressMarker).position(
                    initialCurrentLocation)));
        }else{
            mMarkers.get(addressMarker).setPosition(initialCurrentLocation);
            Firebase_DB_management.mMarkers.get(addressMarker).setPosition(initialCurrentLocation);
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker:mMarkers.values()) {
            builder.include(marker.getPosition());
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),300));


        // periodic location updates on last current location
        LocationRequest locationRequest = new LocationRequest();
        //set location request parameters
        locationRequest.setInterval(10000);  // Regular interval to update location
        // Same 10 s wanted interval and 5 s fastest interval as mLocationRequest in onCreate.
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The callback below is not kept in a field, so the removeLocationUpdates call in onPause,
        // which passes mLocationCallback, leaves this request running.
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // A null looper runs the callbacks on the calling thread's looper, here the main
            // thread.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, new LocationCallback(){
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Location lastLocation=locationResult.getLastLocation();

                    // getLastLocation can return null, and then the result is skipped.
                    if(lastLocation !=null){
                        LatLng initialCurrentLocation = new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude());
                        String address2 ="Address not found";
                        Geocoder geocoder2;
                        List<Address> addresses2 = null;
                        // This lookup runs on the thread delivering the callback, unlike the
                        // worker thread used in setMarker.
                        geocoder2 = new Geocoder(Activity_track_user_location.this, Locale.getDefault());
                        try {
                            addresses2= geocoder2.getFromLocation(lastLocation.getLatitude(),
                                    lastLocation.getLongitude(), 1);
                            address2 = addresses2.get(0).getAddressLine(0);

                         }catch (Exception e){

                         }

                        MarkerOptions markerOptions2 = new MarkerOptions();
                        markerOptions2.position(initialCurrentLocation);
                        markerOptions2.title(address2);
                        markerOptions2.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

                        // Only mMarkers2 is updated here; trackingInfo's markers are not touched
                        // on later fixes.
                        if (!mMarkers2.containsKey(address2)) {
                            mMarkers2.put(address2, mMap2.addMarker(markerOptions2));
                        }else{
                            mMarkers2.get(address2).setPosition(initialCurrentLocation);
                        }

                        // limited by the map bounds
                        LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                        for (Marker marker:mMarkers2.values()) {
                            builder2.include(marker.getPosition());
                        }

                        mMap2.animateCamera(CameraUpdateFactory.newLatLngBounds(builder2.build(),300));

                    }
                }
            },null);
        }


    }
    /**
     * Places one lock-event marker on the map, coloured by status and keyed by event time, then
     * fits the camera to all markers in mMarkers2. It runs from markLocks' database callback, so
     * the geocoding below happens on the main thread.
     */
    private void lockLocationMarking(Double lat, Double lng,String lockSerial,String lockStatus,long time){
        System.out.println("Hello checking the location lockLocationMarkking():"+ time);
        // The inflated info view is filled with serial, status and address; it is not attached to
        // any parent.
        View view = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_marker_info_content, null);
        TextView markerTitle = (TextView) view.findViewById(R.id.tv_markerTitle);
        TextView markerSnippet = (TextView) view.findViewById(R.id.tv_markerLockDetails);
        TextView markerAddress = (TextView) view.findViewById(R.id.tv_markerAddress);
        markerTitle.setText(lockSerial);
        markerSnippet.setText(lockStatus);

        //converting time date
        String dateTime;
        // time is taken as milliseconds since the epoch; Timestamp and Date both wrap that same
        // value.
        Timestamp timestamp = new Timestamp(time);
        Date date = new Date(timestamp.getTime());
        // The pattern gives a month abbreviation, day, year and 12-hour time with an AM/PM marker,
        // in the default locale and time zone.
        SimpleDateFormat sdf=new SimpleDateFormat("MMM dd yyyy hh:mm a");
        dateTime=String.valueOf(sdf.format(timestamp.getTime()));

        // address
        String addressLine = "Address not found";
        LatLng latLng = new LatLng(lat, lng);
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // A null list, an empty list or an I/O failure all end in the catch and leave "Address
            // not found".
            addressLine = geocoder.getFromLocation(lat, lng, 1).get(0).getAddressLine(0);
        }
        catch (Exception e) {

        }
        markerAddress.setText(addressLine);

        MarkerOptions markerOptions2 = new MarkerOptions();
        markerOptions2.position(latLng);
        // Title joins serial and status with a dash: "L1" and "LOCKED" give "L1-LOCKED"; the
        // snippet is "<address> :<date time>".
        markerOptions2.title(lockSerial+ "-"+ lockStatus);
        markerOptions2.snippet(addressLine+" :"+ dateTime);
        // A substring test: "UNLOCKED" makes the marker red, while "LOCKED" or the empty status
        // that markLocks passes when the field is missing makes it green.
        if (lockStatus.contains("UNLOCKED")) {
            markerOptions2.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }else{
            markerOptions2.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        }


        // Events missing a time arrive from markLocks with 0, so they all share key "0"; only the
        // first adds a marker and later ones just move it.
        String timeKey = String.valueOf(time);
        if (!mMarkers2.containsKey(timeKey)) {
            mMarkers2.put(timeKey, mMap2.addMarker(markerOptions2));


        }else{
            mMarkers2.get(timeKey).setPosition(latLng);

        }

        // limited by the map bounds
        LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
        for (Marker marker:mMarkers2.values()) {
            builder2.include(marker.getPosition());
        }

        // The 300 px padding keeps markers off the edges; the camera refits on every event.
        mMap2.animateCamera(CameraUpdateFactory.newLatLngBounds(builder2.build(),300));
    }

    //////////////////////////////// Adding view to the map as marker icon
    public static Bitmap createDrawableFromView(Context context, View view) {
        // The context must be an Activity, because of the cast below; anything else throws
        // ClassCastException. The view is measured and laid out against the screen size and then
        // drawn into a bitmap of its measured size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // ARGB_8888 takes 4 bytes per pixel, so a 100×50 view needs 20,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Builds a composite marker icon: the ic_menu_camera drawable sets the bitmap size, and the
     * given vector is drawn over it offset 40 px right and 20 px down. A 24×24 vector gets bounds
     * (40, 20, 64, 44); anything past the background's size is clipped.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorDrawableResourceId) {

        Drawable background = ContextCompat.getDrawable(context, R.drawable.ic_menu_camera);
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorDrawableResourceId);
        int left2 = 40;
        int right2 = vectorDrawable.getIntrinsicWidth()+left2;
        int top2 = 20;
        int bottom2 = vectorDrawable.getIntrinsicHeight()+top2;
        vectorDrawable.setBounds(left2, top2, right2, bottom2);
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.draw(canvas);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

/////current location data
    Double currentLatitude = 0.0;
    /**
     * Boxed Doubles that start at 0.0, so markDisconnection and the home button read (0, 0) until
     * setMarker or a fix writes real values.
     */
    Double currentLongitude = 0.0;





    ///////////////////trips start with markers
    public  void markDisconnection(){
        // The home button sets disconnectTrack and the start point. The next fix records the
        // destination and draws a 25 px segment from that start to the current position. Resetting
        // the flag makes this happen once per press, and because the fields are static the flag
        // carries over to a new instance of this screen.
        if (Firebase_DB_management.disconnectTrack){
            System.out.println("Hello checking the location current:"+currentLatitude);
            Firebase_DB_management.disconnectTrack=false;
            Firebase_DB_management.destLat= currentLatitude;
            Firebase_DB_management.destLng= currentLongitude;
            mMap.addPolyline(
                    new PolylineOptions()
                            .add(new LatLng(Firebase_DB_management.startLat, Firebase_DB_management.startLng),
                                    new LatLng(currentLatitude, currentLongitude))
                            .width(25)
                            .color(Color.BLUE)
            );
        }
    }


///////////////////Options menu clicks choices


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow stores the current coordinates as the start of the disconnection segment
        // before closing; the next fix handled in markDisconnection draws from there.
        switch (item.getItemId()) {
            case android.R.id.home:
                Firebase_DB_management.disconnectTrack=true;
                Firebase_DB_management.startLat= currentLatitude;
                Firebase_DB_management.startLng= currentLongitude;
                finish();
        }



        // finish only queues closing the screen, so the superclass still handles the item
        // normally.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends one point under a new push key, so points keep their arrival order. The path uses
     * MainActivity.user_uid rather than userInfo, and nothing is written unless the static
     * tracking flag is set.
     */
    public void sendLocationToDB(LatLng point){
        if (Firebase_DB_management.isTrackingServiceAvailable) {
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("liveLocationTracking");
            databaseReference.child(MainActivity.user_uid)
                    .child("orderNumber12334354").child("routeLocationPointsOnService").push().setValue(point);

        }
    }


    //////////////Utility methods

    /**
     * Listens to changes of the location update setting in the shared prefs and updates the buttons accordingly.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Update the buttons state depending on whether location updates are being requested.
        if (key.equals("LocationUpdateEnable")) {
            // An absent key reads as false.
            setButtonState(sharedPreferences.getBoolean("LocationUpdateEnable",
                    false));
        }
    }

    private  void setButtonState(boolean isLocationUpdated){
    }

    ////////// predefined floating back button
    public void floating_backButton(View view) {
        // Closes the screen without setting disconnectTrack, unlike the up arrow in
        // onOptionsItemSelected.
        finish();
    }

    // user tracking history code here
    private void startTrip() {
        // Removes every marker and polyline from the map before the new trip begins.
        mMap.clear();
        mMarkers2.clear();

        // Multiplying by 1000 before converting to seconds gives back the millisecond count: 5000
        // ms becomes 5,000,000, then 5000.
        double now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()*1000);
        String trackHistoryRef = "trackingHistory/"+userInfo.getSuperAdminUID()+"/"+userInfo.getUserUID();

        // push() makes a new unique key, which becomes this trip's tracking id.
        DatabaseReference updateTripRef = FirebaseDatabase.getInstance().getReference(trackHistoryRef).push();

        Map<String, Object> trips = new HashMap<>();
        trips.put("user",userInfo.getUserEmail());
        trips.put("trackingStart",now);


        // The details write and the id write are separate. Only the id write has a completion
        // listener, so the trip counts as started once that write succeeds.
        updateTripRef.child("trackingDetails").setValue(trips);

        // Until this callback succeeds the tracking id stays null and stopTrip returns at once; on
        // an error neither field is set.
        updateTripRef.child("trackingId").setValue(updateTripRef.getKey(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {

                if(error == null) {
                    trackingInfo.setOnTrip(true);
                    trackingInfo.setTrackingId(updateTripRef.getKey());
                }
            }
        });
    }

    /**
     * Ends the current trip by merging trackingEnd into its trackingDetails. The local trip state
     * (flag, id and point list) is reset only once the database confirms the write.
     */
    private void stopTrip() {
        // Without a tracking id (the start's write has not landed) there is no trip record to end.
        if (trackingInfo.getTrackingId() == null) {
            return;
        }
        // Same computation as in startTrip, so trackingStart and trackingEnd use the same units.
        double now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()*1000);
        String trackHistoryRef = "trackingHistory/"+userInfo.getSuperAdminUID()+"/"+userInfo.getUserUID();
        DatabaseReference updateTripRef = FirebaseDatabase.getInstance().getReference(trackHistoryRef).child(trackingInfo.getTrackingId()).child("trackingDetails");

        Map<String, Object> trips = new HashMap<>();
        trips.put("trackingEnd",now);

        // updateChildren merges, so the user and trackingStart values written by startTrip remain.
        updateTripRef.updateChildren(trips, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                // If the write fails the trip stays on and keeps its id, so pressing the button
                // again retries.
                if(error == null) {
                    trackingInfo.setOnTrip(false);
                    trackingInfo.setTrackingId(null);
                    trackingInfo.clearLocationPointsList();
                }
            }
        });
    }

    // marks the lock events of the current trip on the map
    public void markLocks() {
        // The path ends in <tracking id>/trackPoints; a null id would put the text "null" into the
        // path.
        String trackHistoryRef = "trackingHistory/"+userInfo.getSuperAdminUID()+"/"+userInfo.getUserUID()+"/"+trackingInfo.getTrackingId()+"/trackPoints";
        // A one-time read of children whose type is "markerPoint"; events added later appear only
        // when this runs again, from onMapReady during a trip.
        FirebaseDatabase.getInstance().getReference(trackHistoryRef).orderByChild("type").equalTo("markerPoint").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               if (dataSnapshot.exists()) {
                    for (DataSnapshot lastKnownLocation: dataSnapshot.getChildren()) {
                        HashMap<String, Object> value = (HashMap<String, Object>) lastKnownLocation.getValue();
                        // Missing fields fall back to 0.0 coordinates (a marker at 0,0), the title
                        // "UnKnown", an empty status and time 0.
                        double latitude = value.containsKey("latitude")?Double.valueOf(value.get("latitude").toString()):0.0;
                        double longitude = value.containsKey("longitude")?Double.valueOf(value.get("longitude").toString()):0.0;
                        String title = value.containsKey("lockSerial")?value.get("lockSerial").toString():"UnKnown";
                        String lockDetails = value.containsKey("lockStatus")?value.get("lockStatus").toString():"";
                        long timestamp = value.containsKey("time")?Long.valueOf(value.get("time").toString()):0;
                        lockLocationMarking(latitude,longitude,title,lockDetails,timestamp);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
