/*
 * Handles geofence transitions delivered by Google Play location services, sharing all its state
 * through static fields of BLEService, ActivityNearbyScan and MainActivity. On an entry event it
 * acts only when the stored "GEOFENCE_CHECKED_KEY" preference is true. It marks the geofence area
 * as active and opens the nearby-scan screen, or the splash screen when no MainActivity context
 * exists. An exit event is handled regardless of that preference: it resets the area flags and
 * empties both unlocked-serial collections.
 */
package com.drasaren.drasaren_commercial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enabled = false;
        // The preference is read from the default shared preferences of the application context
        // that FacebookSdk holds, not the receiver's context; a missing key leaves enabled false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        enabled = prefs.getBoolean("GEOFENCE_CHECKED_KEY",enabled);
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An errored event is dropped with no retry or logging.
        if (geofencingEvent.hasError()) {
            return;
        } else {
            int transition = geofencingEvent.getGeofenceTransition();
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER && enabled){
                BLEService.area_geofence=true;
                // If the scan screen is already in the foreground, only the flag above changes and
                // no activity is launched.
                if (MainActivity.context!=null && !ActivityNearbyScan.currently_in_foreground){
                    // Marks that this receiver brought the scan screen up, so the exit branch
                    // knows to ask it to close.
                    ActivityNearbyScan.changes_area_geofence =true;
                    Intent intentAcitivity = new Intent(MainActivity.context, ActivityNearbyScan.class);
                    intentAcitivity.putExtra("is_geofence",true);
                    MainActivity.context.startActivity(intentAcitivity);
                }else if (MainActivity.context==null){
                    // The receiver's context is not an activity, so the launch needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent notificationIntent = new Intent(context, splash.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationIntent.putExtra("is_geofence",true);
                    context.startActivity(notificationIntent);
                }
            }
            if (transition == Geofence.GEOFENCE_TRANSITION_EXIT){

                // The close request is raised only when entry opened the screen, and the marker is
                // cleared so it fires once.
                if (ActivityNearbyScan.changes_area_geofence){
                    ActivityNearbyScan.close_auto_unlock_aut_area=true;
                    ActivityNearbyScan.changes_area_geofence=false;
                }
                BLEService.area_geofence=false;
                ActivityNearbyScan.unlocked_serial_geofence.clear();
                ActivityNearbyScan.unlocked_serial_quick.clear();
                ActivityNearbyScan.is_geofence=false;

            }
        }
    }
}
