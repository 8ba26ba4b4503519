package com.drasaren.drasaren_commercial.liveTracking;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.drasaren.drasaren_commercial.Firebase_DB_management;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.firebase.database.FirebaseDatabase;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Location-tracking service for live trips, bound by Activity_track_user_location. While a trip
 * runs it takes location updates: each one becomes the current location in
 * UserLocationTrackingInfo, the user's liveTracking/<superAdmin>/<user> lastKnownLat/lastKnownLon,
 * and a sticky SendLocationToActivity event. Firebase_DB_management.isTrackingServiceAvailable is
 * true while updates are requested. The service is also started for the trip, so it keeps running
 * when the activity unbinds, and stops itself when the trip's updates are removed.
 */
public class TrackingService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    LocationCallback mLocationCallback;

    public class LocalBinder extends Binder {
        public TrackingService getService() {
            return TrackingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000)
                .setMinUpdateIntervalMillis(5000)
                .build();
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onNewLocation(locationResult.getLastLocation());
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        removeLocationUpdates();
        super.onDestroy();
    }

    /**
     * Starts the updates for a trip. Without the fine location permission (asked for by the
     * activity) Play services delivers none.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        Firebase_DB_management.isTrackingServiceAvailable = true;
        startService(new Intent(getApplicationContext(), TrackingService.class));
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    public void removeLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        Firebase_DB_management.isTrackingServiceAvailable = false;
        stopSelf();
    }

    private void onNewLocation(Location location) {
        UserAccountInfo userInfo = UserAccountInfo.getInstance();
        UserLocationTrackingInfo.getInstance().setCurrentLocation(location);

        HashMap<String, Object> lastKnown = new HashMap<>();
        lastKnown.put("lastKnownLat", location.getLatitude());
        lastKnown.put("lastKnownLon", location.getLongitude());
        FirebaseDatabase.getInstance().getReference("liveTracking/" + userInfo.getSuperAdminUID() + "/" + userInfo.getUserUID())
                .updateChildren(lastKnown);

        EventBus.getDefault().postSticky(new SendLocationToActivity(location));
    }
}
