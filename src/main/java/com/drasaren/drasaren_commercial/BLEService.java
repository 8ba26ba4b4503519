package com.drasaren.drasaren_commercial;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth LE service that scans for, connects to and talks to the locks; the screens read and set its static state.
 */
public class BLEService extends Service {
    public static int Ble_Mode;
    public static int mConnectionState;
    public static int battery_level;
    public static int notification_stay_connected;
    public static int proximity_sound = 1;
    public static int selected_lock_role;

    public static Handler addTimeoutHandler = new Handler(Looper.getMainLooper());
    public static Runnable runAddTimeout;
    public static List<String> address_blacklist = new ArrayList<>();
    public static FirebaseDatabase managerDatabase;
    public static MyDashboardLocks selected_dashboard_lock;

    public static boolean allow_close_dialog_manual;
    public static boolean allow_connection_to_lock;
    public static boolean area_geofence;
    public static boolean cancel_scaning_triggered;
    public static boolean connection_response;
    public static boolean currently_in_quick_unlock_activity;
    public static boolean disconnect_triggered;
    public static boolean drasarenDeviceFound;
    public static boolean get_status_first_time_done;
    public static boolean get_version_done;
    public static boolean isInitialStateOpened;
    public static boolean isLockInChargingState;
    public static boolean isShackleOpened;
    public static boolean is_sendTimeStamp;
    public static boolean nearby_scan_mode;
    public static boolean notification_stay_connected_showed1;
    public static boolean notification_stay_connected_showed2;
    public static boolean pending_shut_down;
    public static boolean quick_scan_found_lock_flag;
    public static boolean quick_scan_mode;
    public static boolean quick_unlock_block_scan_result;
    public static boolean ready_update_parameter;
    public static boolean selected_lock_state;
    public static boolean skip_verify_password_UI;
    public static boolean verified_password_done;
    public static boolean vicinity_on;
    public static boolean wrong_password;

    public static String mBluetoothDeviceAddress;
    public static String nearby_scan_found_lock_serial;
    public static String new_primary_password;
    public static String parsedIp45SerialNumber = "";
    public static String quick_scan_found_lock_serial;
    public static String selectedLockIP45Serial = "";
    public static String selected_lock_address;
    public static float selected_lock_address_latitude;
    public static float selected_lock_address_longitude;
    public static String selected_lock_id;
    public static String selected_lock_model = "";
    public static String selected_lock_name = "";
    public static String selected_lock_password = "";
    public static String selected_lock_version;

    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void disconnect() {
    }

    public void startscanning() {
    }

    public void stopScan() {
    }

    public static String decryptPassword(String encrypted) {
        return null;
    }

    public static void setAddLockListener(AddLockListener listener) {
    }

    public static void storeOfflineAuditTrail(JSONObject record) {
    }
}
