package com.drasaren.drasaren_commercial.liveTracking;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Location-tracking service for live trips, bound by Activity_track_user_location.
 */
public class TrackingService extends Service {

    public class LocalBinder extends Binder {
        public TrackingService getService() {
            return TrackingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
