package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher splash screen; GeofenceBroadcastReceiver starts it with the "is_geofence" extra.
 * After a moment it hands on to ActivityNotificationPermission with the extras it was started
 * with, so a geofence start goes on through MainActivity to ActivityNearbyScan.
 */
public class splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(splash.this, ActivityNotificationPermission.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        }, 1000);
    }
}
