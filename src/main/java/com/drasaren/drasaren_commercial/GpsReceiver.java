/*
 * Watches location-provider broadcasts and reacts when GPS is turned off while an
 * ActivityNearbyScan is alive. In that case it stops the activity's scan, asks it to recheck GPS
 * and posts a high-priority notification. The static switch_off_gps flag limits this to once per
 * outage: it is cleared after the first handling and set back to true on any broadcast that finds
 * GPS on. The activity is held through a WeakReference, so the receiver does not keep a finished
 * screen in memory. An instance built with the no-argument constructor has no activity and does
 * nothing when GPS goes off.
 */
package com.drasaren.drasaren_commercial;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;

public class GpsReceiver extends BroadcastReceiver {
    /**
     * Starts true so the first loss of GPS is handled; being static, it is shared by every
     * receiver instance.
     */
    public static boolean switch_off_gps = true;
    private WeakReference<ActivityNearbyScan> activityReference;
    public GpsReceiver(ActivityNearbyScan activity) {
        activityReference = new WeakReference<>(activity);
    }
    public GpsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only PROVIDERS_CHANGED broadcasts matter; these also fire for other providers, so GPS
        // state is queried directly below.
        if (intent.getAction() == null || !intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            return;
        }

        boolean gpsEnabled = isGpsActive(context);

        ActivityNearbyScan activity = null;
        if (activityReference != null) {
            activity = activityReference.get();
        }

        if (gpsEnabled) {

            switch_off_gps=true;

        } else {
            // Skips work when the activity was collected, is closing or has no window, so no UI
            // calls reach a dead screen.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity.getWindow() != null) {

                if (switch_off_gps){
                    ActivityNearbyScan finalActivity = activity;
                    activity.runOnUiThread(() -> {
                        // An exception from either call is printed and swallowed, so it cannot
                        // stop the receiver.
                        try {

                            finalActivity.buttonStopScan();
                            finalActivity.checkGps();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    sendNotificationGpsDieQuickUnlock(context);
                    switch_off_gps = false;
                }
            }
        }
    }

    /**
     * Reports false when no LocationManager is available, which counts as GPS being off.
     */
    private boolean isGpsActive(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    private void sendNotificationGpsDieQuickUnlock(Context context) {
        String CHANNEL_ID = "GPS_CHANNEL";
        String CHANNEL_NAME = "GPS Alerts";
        // A fixed ID means a later alert replaces an earlier one instead of stacking.
        int NOTIFICATION_ID = 1;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create notification channel
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        // Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notification)
                .setColor(context.getResources().getColor(R.color.drasaren_orange))
                .setContentTitle(context.getString(R.string.quick_unlock_stop_running))
                .setContentText(context.getString(R.string.quick_unlock_stop_running_cause_gps_die))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Notify
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
