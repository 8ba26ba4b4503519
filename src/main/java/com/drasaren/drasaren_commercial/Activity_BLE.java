/*
 * Binds the lock service and starts its scan once the binding arrives, and hosts the lock-control
 * fragment. Leaving by back or by the up arrow takes one path: it flags the cancel, then either
 * queues a close command for a connected lock or stops the search and any pending connection, and
 * finishes.
 */
package com.drasaren.drasaren_commercial;

import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Lock-control screen opened after a permitted tap on a lock. It binds BLEService, which scans for
 * and connects to the selected lock, and shows Fragment_BLE with the extras it was started with.
 */
public class Activity_BLE extends AppCompatActivity {
    /**
     * Points at the live instance from onCreate on, so static code elsewhere can reach this
     * screen.
     */
    public static Context bleContext;
    /**
     * Set to true when the user leaves by back or up.
     */
    public static boolean Activity_CancelTriggered;
    public static boolean Activity_JustDisconnectTriggered;
    public static boolean TagAuditTrailBackup_done;

    BLEService mService;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((BLEService.LocalBinder) service).getService();
            // Scanning starts here, not in onCreate, because the service is only usable once
            // bound; the scan connects when an advertised name equals selectedLockIP45Serial.
            mService.startscanning();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble);
        bleContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(BLEService.selected_lock_name);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment_BLE fragment = new Fragment_BLE();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.ble_container, fragment).commit();
        }

        bindService(new Intent(this, BLEService.class), mConnection, BIND_AUTO_CREATE);

        // Leaving asks the lock to close and end its session, or ends the search.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Activity_CancelTriggered = true;
                BLEService.disconnect_triggered = true;
                if (BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    // 159 is close and finish; the service's mode poll sends it once the link is
                    // ready and no answer is awaited, so the screen finishes without waiting for
                    // the lock.
                    BLEService.Ble_Mode = 159;
                } else if (mService != null) {
                    mService.stopScan();
                    mService.disconnect();
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routed through the dispatcher so the up arrow runs the same cleanup as back.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment's timer is stopped before unbinding, so it does not outlive this screen.
        Fragment_BLE.stop_count_down_timer();
        unbindService(mConnection);
    }
}
