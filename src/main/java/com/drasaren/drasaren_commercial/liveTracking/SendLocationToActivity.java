package com.drasaren.drasaren_commercial.liveTracking;

import android.location.Location;

/**
 * Event carrying the latest tracked location to Activity_track_user_location.
 */
public class SendLocationToActivity {
    private final Location location;

    public SendLocationToActivity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
