/*
 * Drives the lock screen from shared static fields of BLEService, which a poll reads every 100 ms.
 * Only the battery text is pushed in, through the BatteryLowListener methods. onCreateView
 * registers the listener and starts a 30 s count-down and the poll, and onDestroyView undoes all
 * three. The first connection stops the count-down; if the count-down ends first, the scan stops
 * and the service disconnects. An unlock press only sets flags, and the poll later turns
 * BLEService's wrong_password or isShackleOpened into the result text.
 */
package com.drasaren.drasaren_commercial;

import android.app.Fragment;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

/**
 * The lock screen: the selected lock's name and serial, its connection, shackle state and battery,
 * and an unlock button whose result it shows. While the lock is searched for, a count-down shows
 * how long the search has left; when it runs out, the search ends with "no lock found".
 */
public class Fragment_BLE extends Fragment implements BatteryLowListener {
    public static int get_battery_level_counter;
    public static boolean get_init_battery_level_done;
    public static boolean reconnect_msg_show;

    private static final int SEARCH_SECONDS = 30;
    /**
     * Static, so stop_count_down_timer can still reach and cancel a timer left over from an
     * earlier view of this fragment.
     */
    private static CountDownTimer count_down_timer;

    /**
     * Bound to the main looper, so poll runs on the UI thread and may touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView tv_state, tv_battery, tv_result;
    private Button btn_unlock;
    private UI_BLE ui_ble;
    /**
     * Set by the first poll that sees a connection and never reset in this view. Any later loss
     * therefore shows as disconnected, not as searching again.
     */
    private boolean was_connected;
    private boolean unlock_sent;
    /**
     * Starts at the full 30 s, so polls that run before the timer's first tick still show 30.
     */
    private int seconds_left = SEARCH_SECONDS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ble, container, false);
        ((TextView) rootView.findViewById(R.id.tv_ble_lock_name)).setText(BLEService.selected_lock_name);
        ((TextView) rootView.findViewById(R.id.tv_ble_serial)).setText(getString(R.string.serial_number_colon) + BLEService.selectedLockIP45Serial);
        tv_state = rootView.findViewById(R.id.tv_ble_state);
        tv_battery = rootView.findViewById(R.id.tv_ble_battery);
        tv_result = rootView.findViewById(R.id.tv_ble_result);
        btn_unlock = rootView.findViewById(R.id.btn_ble_unlock);
        ui_ble = new UI_BLE(getActivity());

        btn_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_result.setText("");
                // Clears a mismatch left from an earlier attempt, so the poll reports only this
                // press.
                BLEService.wrong_password = false;
                unlock_sent = true;
                // The unlock request reaches BLEService only through this mode field; the fragment
                // makes no call on the service.
                BLEService.Ble_Mode = 98;
            }
        });

        BLEService.setBatteryLowListener(this);
        // Cancels a timer left from an earlier view before the static field is replaced, so no
        // stale onFinish can stop this screen's scan.
        stop_count_down_timer();
        count_down_timer = new CountDownTimer(SEARCH_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the count shows whole seconds left: 29,400 ms shows 30, and 28,900
                // ms shows 29.
                seconds_left = (int) Math.ceil(millisUntilFinished / 1000.0);
            }

            @Override
            public void onFinish() {
                seconds_left = 0;
                // getActivity is null once the fragment has left its activity, and mService may
                // not be set. In either case only the UI is updated.
                Activity_BLE activity = (Activity_BLE) getActivity();
                if (activity != null && activity.mService != null) {
                    activity.mService.stopScan();
                    activity.mService.disconnect();
                }
                UI_BLE.BLE_UI = 15;
                ui_ble.update();
            }
        }.start();
        handler.post(poll);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // poll reposts itself on every run, so without this it would keep writing to the destroyed
        // views.
        handler.removeCallbacks(poll);
        stop_count_down_timer();
        // Unregistered so the battery callbacks no longer reach this fragment.
        BLEService.setBatteryLowListener(null);
    }

    /**
     * Shows the service's state every 100 ms.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                // Only the first connected poll stops the count-down, so the search cannot time
                // out and disconnect a lock that was found.
                if (!was_connected) {
                    was_connected = true;
                    stop_count_down_timer();
                }
                // Until the lock's first status arrives, its shackle state is unknown, so only
                // "connected" shows and the button stays off.
                if (BLEService.get_status_first_time_done) {
                    tv_state.setText(BLEService.selected_lock_state ? R.string.locked : R.string.unlocked);
                } else {
                    tv_state.setText(R.string.connected);
                }
                // Enabled only when connected, with the status known and the lock reporting
                // locked; an unlocked lock has nothing to open.
                btn_unlock.setEnabled(BLEService.get_status_first_time_done && BLEService.selected_lock_state);
            } else {
                btn_unlock.setEnabled(false);
                // Checked before the connecting and count-down cases. After a connection, every
                // disconnected poll shows disconnected and sets the activity's flag again.
                if (was_connected) {
                    tv_state.setText(R.string.disconnected);
                    Activity_BLE.Activity_JustDisconnectTriggered = true;
                } else if (BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTING) {
                    tv_state.setText(R.string.connecting);
                } else if (seconds_left > 0) {
                    // A BLE_UI value of 18 swaps the searching text for UI_BLE.pls_wait_content.
                    // Either text gets the seconds appended, e.g. " (12)" with 12 s left.
                    String waiting = UI_BLE.BLE_UI == 18 ? UI_BLE.pls_wait_content : getString(R.string.searching);
                    tv_state.setText(waiting + " (" + seconds_left + ")");
                } else {
                    tv_state.setText(R.string.lock_not_found);
                }
            }

            // A wrong password is checked first and wins if both flags are set. Clearing
            // unlock_sent shows each outcome once and uses up a one-time share at most once per
            // press.
            if (unlock_sent && BLEService.wrong_password) {
                unlock_sent = false;
                tv_result.setText(R.string.password_missmatch);
            } else if (unlock_sent && BLEService.isShackleOpened) {
                unlock_sent = false;
                tv_result.setText(R.string.unlocked);
                consumeOneTimeAccess();
            }
            handler.postDelayed(this, 100);
        }
    };

    /**
     * A one-time share is used up by its first unlock.
     */
    private void consumeOneTimeAccess() {
        Bundle extras = getArguments();
        // A missing mode key falls back to an empty string, so a lock opened without share extras
        // never calls changeOTA_status.
        if (extras != null && extras.getString("selected_lock_sharedByMode", "").contains("OTA")) {
            Firebase_DB_management.changeOTA_status(extras.getString("selected_lock_owendBy_uid"), extras.getString("selected_shareAccessToken"));
        }
    }

    /**
     * Both battery callbacks mark the first level as received. This one shows the level passed in,
     * in red; onBatteryChangesToHigh shows BLEService.battery_level in the normal text colour.
     */
    @Override
    public void onBatterychanges(int level) {
        get_init_battery_level_done = true;
        tv_battery.setText(getString(R.string.battery_level_percent, level));
        tv_battery.setTextColor(getResources().getColor(R.color.red));
    }

    @Override
    public void onBatteryChangesToHigh() {
        get_init_battery_level_done = true;
        tv_battery.setText(getString(R.string.battery_level_percent, BLEService.battery_level));
        tv_battery.setTextColor(getResources().getColor(R.color.cmd_text));
    }

    public static void stop_count_down_timer() {
        if (count_down_timer != null) {
            count_down_timer.cancel();
            // Nulling the field makes a second call do nothing.
            count_down_timer = null;
        }
    }

    public static String getReverseGeoLocationString(double latitude, double longitude) throws IOException {
        return Firebase_DB_management.getReverseGeoLocationString(latitude, longitude);
    }
}
