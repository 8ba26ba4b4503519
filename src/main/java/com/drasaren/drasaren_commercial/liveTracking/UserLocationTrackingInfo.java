/*
 * Holds live-tracking state in one instance, created when the class loads and shared by the whole
 * process. TrackingService writes the current location on each update. Other code reads and writes
 * the remaining fields through plain getters and setters.
 */
package com.drasaren.drasaren_commercial.liveTracking;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide live-tracking state: on-trip flag, trip id, last location, track points and map markers.
 */
public class UserLocationTrackingInfo {
    boolean onTrip;
    String trackingId;
    Location currentLocation;
    /**
     * The getters return these very collections, so any change a caller makes is seen by every
     * other user of the instance. clearLocationPointsList empties the list in place rather than
     * replacing it.
     */
    List<LatLng> locationPointsList = new ArrayList<>();
    Map<String, Marker> markers = new HashMap<>();

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final UserLocationTrackingInfo ourInstance = new UserLocationTrackingInfo();

    public static UserLocationTrackingInfo getInstance() {
        return ourInstance;
    }

    public boolean isOnTrip() {
        return onTrip;
    }

    public void setOnTrip(boolean onTrip) {
        this.onTrip = onTrip;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void addLocationPoints(LatLng point) {
        locationPointsList.add(point);
    }

    public List<LatLng> getLocationPointsList() {
        return locationPointsList;
    }

    public void clearLocationPointsList() {
        locationPointsList.clear();
    }

    /**
     * A marker put under a key that is already present replaces the earlier one.
     */
    public void putMarkers(String key, Marker marker) {
        markers.put(key, marker);
    }

    public Map<String, Marker> getMarkers() {
        return markers;
    }
}
