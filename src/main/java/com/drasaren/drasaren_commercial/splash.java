package com.drasaren.drasaren_commercial;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher splash screen; GeofenceBroadcastReceiver starts it with the "is_geofence" extra.
 */
public class splash extends AppCompatActivity {
}
