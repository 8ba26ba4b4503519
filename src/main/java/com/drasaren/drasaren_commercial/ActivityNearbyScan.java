/*
 * Runs a Bluetooth scan for the user's dashboard locks and turns a match into an unlock attempt,
 * working with a bound BLEService through public static flags that Handler runnables poll. A found
 * lock, whether tapped or matched automatically in quick mode, passes through tapOnLock (local
 * database row), the Firebase permission checks, lock_access (time windows) and startBleActivity.
 * startBleActivity then opens Activity_BLE or a full-screen quick-unlock dialog run by three timed
 * runnables. A settings panel keeps a selected-serial filter and one geofence, shown on a map and
 * registered with the geofencing client. mService exists only once binding completes, and that
 * callback starts or stops the first scan.
 */
package com.drasaren.drasaren_commercial;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_SelectSerial;
import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_dashboard;
import com.drasaren.drasaren_commercial.globalInstance.CurrentSelectedLockInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Instance fields hold views, timers and per-dialog counters. The public static fields below
 * outlive any single instance of the activity and can be read or changed from outside it. A new
 * instance therefore starts with whatever values a previous one left, unless code here resets
 * them.
 */
public class ActivityNearbyScan extends AppCompatActivity {
    ImageView iv_scan_settings, iv_bluetooth_anim, iv_background_allowed, iv_background_geofence_unallowed,
        iv_background_geofence_allowed, iv_precise_location_allowed, iv_draw_over_allowed,
        iv_quick_unlock_settings_button, iv_geofence_settings_button;
    LinearLayout ll_scan_settings, ll_scan_settings_button, ll_searching, ll_press_start, ll_geofence_permissions,
        ll_geofence_content, ll_geofence_content_2, ll_geofence_not_set, ll_geofence_set, ll_locks_selected,
        ll_enable_geofence, ll_settings_quick_unlock, ll_quick_unlock_settings_button, ll_quick_unlock_settings,
        ll_geofence_settings_button, ll_geofence_settings, ll_connected_locks, ll_connected_locks_icons;
    ScrollView sv_settings;
    ConstraintLayout cl_start_scan;
    ListView dashboard_listview;
    TextView tv_connected_locks_count_extra;
    TextView tv_start_scan, tv_locks_selected, tv_quick_unlock_settings_button, tv_geofence_settings_button;
    SupportMapFragment map_fragment;
    CardView cv_locks_selected;
    Button btn_allow_background, btn_shut_down, btn_allow_precise_geofence, btn_allow_draw_over_geofence,
        btn_change_geofence_location, btn_exit_sleep;
    GoogleMap map_preview;
    Dialog sleep_dialog, dialog_quick_unlock;

    ProgressBar pb_hold_exit, pb_countdown;
    TextView tv_timer_sleep;
    Switch sw_quick_unlock, sw_selected_locks, sw_enable_geofence, sw_remind_geofence;
    ImageView iv_signal_sleep;

    /**
     * Pixel height of the settings panel, measured each time openSettings runs. closeSettings
     * slides both views back down by this stored amount, so a close without an earlier open would
     * move them by zero.
     */
    int settings_height = 0;
    /**
     * is_settings_open flips only in onAnimationEnd, and is_anim_running is true between animation
     * start and end. The click listeners therefore ignore taps during the 250 ms slide instead of
     * starting a second, overlapping translation.
     */
    boolean is_settings_open = false;
    boolean is_anim_running = false;

    /**
     * Serials chosen for the selected-locks filter. updateSelectedSerialValues clears this list
     * and refills it from the comma-joined preference. The Save button of the select dialog joins
     * whatever the list holds at that moment back into that preference, so unsaved edits are
     * dropped the next time it is refilled.
     */
    public static ArrayList<String> selected_serial_array = new ArrayList<>();

    /**
     * Set from the launching intent in onCreate and cleared when the geofence switch is turned
     * off. When the service binds, true tries to start a scan at once and false stops one. While
     * it is true, closeQuickUnlockDialog also records the handled serial in
     * unlocked_serial_geofence.
     */
    public static boolean is_geofence = false;

    private BluetoothReceiver bluetoothReceiver;
    private GpsReceiver gpsReceiver;
    /**
     * Set true in onResume and set false only in the onPause branch that stops scanning, so it
     * stays true while a quick scan keeps running in the background.
     */
    public static boolean currently_in_foreground = false;

    /**
     * When true, the next run of runnable_unlock stops the scan through buttonStopScan and resets
     * this flag to false.
     */
    public static boolean close_auto_unlock_aut_area = false;
    public static boolean changes_area_geofence = false;

    // Quick Mode
    boolean processing_lock_permissions = false;
    /**
     * Three parallel lists for the locks found in nearby mode: entry i of the battery and
     * last-sync lists belongs to lock i. Missing values are stored as -1 and -1L so the indexes
     * stay aligned. All three are passed together to ArrayAdapter_dashboard.
     */
    public List<MyDashboardLocks> list_scanned_lock = new ArrayList<>();
    public List<Integer> list_scanned_lock_battery = new ArrayList<>();
    public List<Long> list_scanned_lock_last_sync = new ArrayList<>();
    /**
     * Serials of MainActivity.listDashboardLock in the same order, rebuilt in startQuickScan.
     * indexOf on this list is used as an index into listDashboardLock, listLockBattery and
     * listLockLastSync. It is only correct while those lists keep the order they had when it was
     * built.
     */
    public static ArrayList<String> serial_list_quick = new ArrayList<>();
    /**
     * Serials already added to list_scanned_lock during the current scan. It is cleared in
     * startQuickScan, so each lock appears once per scan.
     */
    public static ArrayList<String> found_serial_list_nearby = new ArrayList<>();
    /**
     * unlocked_serial_quick and unlocked_time_quick are appended in pairs: a serial and the
     * System.currentTimeMillis() when it was handled. quick_scan_runnable prunes them by the same
     * index, so entry i of one belongs to entry i of the other.
     */
    public static ArrayList<String> unlocked_serial_quick = new ArrayList<>();
    /**
     * Serials handled while is_geofence was true. It is cleared together with
     * unlocked_serial_quick when the geofence switch is turned off.
     */
    public static ArrayList<String> unlocked_serial_geofence = new ArrayList<>();
    public static ArrayList<Long> unlocked_time_quick = new ArrayList<>();
    ArrayAdapter_dashboard dashboardAdapter;
    /**
     * one_time_auto_unlock is true when the current tapOnLock came from an automatic quick-scan
     * match and false for a manual tap. It decides whether startBleActivity shows the quick-unlock
     * dialog or opens Activity_BLE. It also decides whether a denial shows a blocking dialog or
     * only a short toast.
     */
    public static boolean quick_scan_sleep_mode, one_time_auto_unlock;
    Handler handler_quick_scan = new Handler(), handler_hold_exit = new Handler();
    int quick_scan_timer_second = 0;
    int previous_brightness = 50;
    /**
     * Rate-limit window for startQuickScan: first_scan_timestamp is when the current 30-second
     * window began, and start_scan_count is how many scans started inside it.
     */
    long first_scan_timestamp = 0;
    int start_scan_count = 0;
    /**
     * Serial of the lock picked by the latest automatic match. The denial paths and
     * closeQuickUnlockDialog record this value in the unlocked lists.
     */
    String quick_scan_serial = "";
    boolean still_holding_exit_sleep_mode_button = false;
    int millis_till_exit_sleep = 3000;
    /**
     * Becomes true once runnable_unlock sees the shackle open, or the lock state false, after the
     * unlock request. It is reset to false each time setupQuickUnlockDialog builds a new dialog.
     */
    public static boolean one_time_unlock_done = false;
    /**
     * Set to 2 for a super admin and 1 for an admin in setupQuickUnlockDialog; for other accounts
     * it keeps its previous value.
     */
    public static int user_type = 0;

    /**
     * Polls the service flags while a scan is active and picks its branch from the service mode.
     * In quick mode it ticks every 1000 ms, turns a fresh match into tapOnLock and prunes old
     * unlocked entries. In nearby mode it ticks every 100 ms and appends newly seen dashboard
     * locks to the list. If neither mode is set it does not repost, so the loop ends by itself.
     */
    Runnable quick_scan_runnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.Q)
        @Override
        public void run() {
            if (BLEService.quick_scan_mode) {
                quick_scan_timer_second++;

                // The found flag is consumed only when no permission check is in flight. A match
                // that arrives while processing_lock_permissions is true stays flagged and is
                // handled on a later tick.
                if (BLEService.quick_scan_found_lock_flag && !processing_lock_permissions) {
                    BLEService.quick_scan_found_lock_flag = false;

                    // A serial that is not on the user's dashboard is dropped here, with the flag
                    // already cleared, so unknown locks never reach tapOnLock.
                    if (serial_list_quick.contains(BLEService.quick_scan_found_lock_serial)) {
                        quick_scan_serial = BLEService.quick_scan_found_lock_serial;
                        UI_BLE.BLE_UI = 0;
                        // Set before tapOnLock so that further matches wait; several paths in the
                        // permission and access checks clear it again when they finish.
                        processing_lock_permissions = true;
                        // The index found in serial_list_quick is used on listDashboardLock. This
                        // works because startQuickScan built the first list from the second in the
                        // same order.
                        tapOnLock(MainActivity.listDashboardLock.get(serial_list_quick.indexOf(BLEService.quick_scan_found_lock_serial)), true);
                    }
                }

                // Delete entry after 8.5 seconds
                for (int num = unlocked_time_quick.size() - 1; num >= 0; num--) {
                    // The loop runs from the last index down, so removing entry num does not shift
                    // entries not yet checked. An entry stamped at 10000 ms is removed on the
                    // first tick after 18500 ms.
                    if (unlocked_time_quick.get(num) + 8500 < System.currentTimeMillis()) {
                        unlocked_serial_quick.remove(num);
                        unlocked_time_quick.remove(num);
                    }
                }

                // Reposts itself every second while quick mode stays on; stopQuickScan removes
                // pending posts to end the loop.
                handler_quick_scan.postDelayed(this, 1000);
            } else if (BLEService.nearby_scan_mode) {
                // The service keeps reporting the same last serial on every 100 ms tick, so this
                // check lets a lock be appended only once per scan. The serial must also be on the
                // dashboard.
                if (!found_serial_list_nearby.contains(BLEService.nearby_scan_found_lock_serial)) {
                    if (serial_list_quick.contains(BLEService.nearby_scan_found_lock_serial)) {
                        found_serial_list_nearby.add(BLEService.nearby_scan_found_lock_serial);
                        list_scanned_lock.add(MainActivity.listDashboardLock.get(serial_list_quick.indexOf(BLEService.nearby_scan_found_lock_serial)));
                        // For example, a lock at index 5 in serial_list_quick, with only 5 entries
                        // in listLockBattery, gets -1. This keeps the three scanned lists the same
                        // length.
                        if (serial_list_quick.indexOf(BLEService.nearby_scan_found_lock_serial) < MainActivity.listLockBattery.size()) {     // For new lock added (lockHardwareStatus not ready yet)
                            list_scanned_lock_battery.add(MainActivity.listLockBattery.get(serial_list_quick.indexOf(BLEService.nearby_scan_found_lock_serial)));
                        } else {
                            list_scanned_lock_battery.add(-1);
                        }
                        if (serial_list_quick.indexOf(BLEService.nearby_scan_found_lock_serial) < MainActivity.listLockLastSync.size()) {     // For new lock added (lockHardwareStatus not ready yet)
                            list_scanned_lock_last_sync.add(MainActivity.listLockLastSync.get(serial_list_quick.indexOf(BLEService.nearby_scan_found_lock_serial)));
                        } else {
                            list_scanned_lock_last_sync.add(-1L);
                        }

                        // show_dashboard_list builds a new adapter from the three lists each time,
                        // so the view shows the appended lock at once.
                        show_dashboard_list();
                    }
                }

                // Nearby mode polls ten times a second instead of once, so new locks appear
                // quickly in the list.
                handler_quick_scan.postDelayed(this, 100);
            }
        }
    };

    // Anim of bluetooth icon
    int bluetooth_anim_seconds = 0;
    Handler handler_bluetooth_anim = new Handler();
    /**
     * Cycles the Bluetooth icon through three frames once a second: bluetooth_anim_seconds 0, 1,
     * 2, 3 picks frames 0, 1, 2, 0. startQuickScan resets the counter and posts this runnable;
     * stopQuickScan removes it.
     */
    Runnable runnable_bluetooth_anim = new Runnable() {
        @Override
        public void run() {
            // The three frames are loaded again on every tick rather than kept between runs.
            Drawable[] drawable_bluetooth = {ActivityNearbyScan.this.getDrawable(R.drawable.nearby_scan_1),
                    ActivityNearbyScan.this.getDrawable(R.drawable.nearby_scan_2),
                    ActivityNearbyScan.this.getDrawable(R.drawable.nearby_scan_3)};

            iv_bluetooth_anim.setImageDrawable(drawable_bluetooth[bluetooth_anim_seconds % 3]);

            bluetooth_anim_seconds++;

            handler_bluetooth_anim.postDelayed(this, 1000);
        }
    };

    // Time from GPS
    private Handler HandlerGpsTime = new Handler();
    public SweetAlertDialog waitForGpsTimeDialog = null;
    /**
     * Polls every 100 ms until the GPS listener installed by checkGps has set
     * MainActivity.currentTimeStampGPS above zero. It then closes the waiting dialog and calls
     * lock_access again, which now takes the time-window branch. The dialog's Cancel button
     * removes this runnable.
     */
    Runnable runnableGpsTime = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.currentTimeStampGPS > 0) {
                if (waitForGpsTimeDialog != null) {
                    if (waitForGpsTimeDialog.isShowing()) {
                        waitForGpsTimeDialog.cancel();
                    }
                }
                lock_access();
            } else {
                HandlerGpsTime.postDelayed(this, 100);
            }
        }
    };

    // Auto unlock
    public String currentLockOwnedBy = "";
    /**
     * Copies of the selected lock's owner, share token, share mode and uid, taken in
     * startBleActivity when the quick-unlock dialog opens. Reassigning MainActivity's selected
     * fields later does not change these strings.
     */
    public String currentLockShareAccessToken = "";
    public String currentLockSharedByMode = "";
    public String currentLock_uid = "";

    /**
     * Set by runnable_dc the first time the connected lock reports its state as false after the
     * unlock. From then on the dialog shows the waiting-for-lock message.
     */
    public boolean one_time_shackle_opened = false;

    /**
     * countdown_stage is 0 before runnable_countdown has run, 1 during the window that waits for
     * the unlock, and 2 during the short countdown after it. countdown_sec holds the seconds left
     * in the current stage.
     */
    public int countdown_stage = 0;
    public int countdown_sec = 0;

    Handler handler_dc = new Handler(), handler_unlock = new Handler(), handler_countdown = new Handler();
    /**
     * Lets runnable_dc ask MainActivity for a location only once per dialog, even though the
     * disconnect branch may run several times.
     */
    boolean sent_lock_status = false;

    /**
     * Counts how many times runnable_dc has sent the disconnect mode in one dialog; it is reset to
     * 0 in setupQuickUnlockDialog.
     */
    int disconnect_retry_count = 0;

    boolean allow_countdown = true;

    /**
     * Watches the connection while a quick unlock runs and decides when to finish it, in three
     * branches. The first fires when the lock is connected and either the shackle came back after
     * the unlock or the stage 2 countdown ended; it sends the close mode and uploads status. The
     * second keeps waiting, every 100 ms, while the link is up or a countdown still runs. The
     * third closes the dialog when Bluetooth is off, or when the link dropped after the countdown
     * or unlock finished.
     */
    Runnable runnable_dc = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void run() {
            try {
                if ((isBluetoothEnabled() && BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTED &&
                        ((one_time_unlock_done && one_time_shackle_opened && BLEService.selected_lock_state) || (countdown_stage == 2 && countdown_sec <= 0)))) {
                    // If the service allows a manual close, the dialog closes here first.
                    // closeQuickUnlockDialog removes pending callbacks before the repost further
                    // down, so the retry loop keeps running after the dialog is gone.
                    if (BLEService.allow_close_dialog_manual) {
                        closeQuickUnlockDialog(true);
                        BLEService.allow_close_dialog_manual = false;
                    }

                    if (!sent_lock_status) {
                        if (ActivityNearbyScan.this.isLocationPermissionEnabled()) {
                            MainActivity.get_location();
                        }
                        sent_lock_status = true;
                    }

                    // Mode 159 with disconnect_triggered set is sent on each pass, together with a
                    // fresh status upload through updateLockInfo.
                    BLEService.Ble_Mode = 159;
                    BLEService.disconnect_triggered = true;
                    updateLockInfo();

                    disconnect_retry_count++;

                    // Retries are 3000 ms apart: counts 1 and 2 repost with a delay. At count 3
                    // the state is forced to disconnected and the runnable is posted at once, so
                    // the next pass falls through to the closing branch.
                    if (disconnect_retry_count < 3) {
                        handler_dc.postDelayed(this, 3000);     // fire the close shackle command multiple times
                    } else {
                        BLEService.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                        handler_dc.post(this);      // to close the dialog BLE
                    }
                } else if (isBluetoothEnabled() &&
                        ((BLEService.mConnectionState != BluetoothProfile.STATE_DISCONNECTED && BLEService.mConnectionState != BluetoothProfile.STATE_CONNECTING) ||
                                countdown_stage != 1 || countdown_sec > 0)
                        &&
                        ((BLEService.mConnectionState != BluetoothProfile.STATE_DISCONNECTED && BLEService.mConnectionState != BluetoothProfile.STATE_CONNECTING) ||
                                (!one_time_unlock_done && (countdown_stage != 2 || countdown_sec > 0)))) {
                    // Not yet unlocked and the first countdown has run out. For example, stage 1
                    // with countdown_sec at 0 means the 15 seconds passed without an unlock, so
                    // the dialog closes.
                    if (!one_time_unlock_done && countdown_stage < 2 && countdown_sec <= 0) {
                        closeQuickUnlockDialog(true);
                    } else if (BLEService.wrong_password) {
                        BLEService.wrong_password = false;
                        closeQuickUnlockDialog(true);
                        makeToast(getString(R.string.password_missmatch));
                    } else {
                        if (BLEService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            // After the unlock, the first false lock state marks the shackle as
                            // opened. It also restarts the visible countdown at 3 seconds, with
                            // progress 3 * 100 / 3 = 100.
                            if (!one_time_shackle_opened && !BLEService.selected_lock_state && one_time_unlock_done) {
                                one_time_shackle_opened = true;
                                tv_match_found_msg.setText(R.string.waiting_for_lock_back);
                                countdown_sec = 3;
                                tv_countdown.setText(String.valueOf(countdown_sec));
                                pb_countdown.setProgress(countdown_sec * 100 / 3);
                            }
                        }

                        // No end condition is met yet, so the check runs again in 100 ms.
                        handler_dc.postDelayed(this, 100);
                    }
                } else {		// Close dialog after waiting countdown
                    // Reached when Bluetooth is off, or when the link is down after a countdown or
                    // the unlock has ended.
                    closeQuickUnlockDialog(true);

                    if (((BLEService.mConnectionState != BluetoothProfile.STATE_DISCONNECTED && BLEService.mConnectionState != BluetoothProfile.STATE_CONNECTING) ||
                            (!one_time_unlock_done && (countdown_stage != 2 || countdown_sec > 0))) && countdown_sec <= 0) {
                        closeQuickUnlockDialog(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs every 2000 ms while the dialog is open. Once the service has read the version and first
     * status, it keeps setting mode 98 on each pass while the shackle is closed and the lock state
     * is true. When the shackle shows open or the lock state is false, it marks the unlock done
     * and clears the lock state, which stops further unlock requests.
     */
    Runnable runnable_unlock = new Runnable() {
        @Override
        public void run() {
            if (!one_time_unlock_done && one_time_auto_unlock && BLEService.get_version_done && BLEService.get_status_first_time_done &&
                    !BLEService.isShackleOpened && BLEService.selected_lock_state) {      // Only unlock once
                BLEService.Ble_Mode = 98;
            } else if ((BLEService.get_version_done && BLEService.get_status_first_time_done &&
                    BLEService.isShackleOpened) ||
                    (BLEService.get_version_done && BLEService.get_status_first_time_done &&
                            !BLEService.selected_lock_state)) {
                one_time_unlock_done = true;
                BLEService.selected_lock_state = false;
            }

            // The repost goes to handler_dc, not handler_unlock, so the
            // removeCallbacksAndMessages(null) calls on handler_dc also cancel this runnable.
            handler_dc.postDelayed(this, 2000);

            if (close_auto_unlock_aut_area) {
                buttonStopScan();
                close_auto_unlock_aut_area = false;
            }
        }
    };

    /**
     * Drives the dialog's countdown text and progress. Stage 0 sets a 15-second wait with the
     * number hidden. Stage 1 counts down once a second and shows the number from 3 downward. When
     * the unlock is done it switches to stage 2 with 4 seconds and reposts after 1 ms, so the
     * first visible value is 3. When the count would go below 0 it stays at 0 and stops reposting,
     * which runnable_dc reads as finished.
     */
    Runnable runnable_countdown = new Runnable() {
        @Override
        public void run() {
            try {
                if (countdown_stage == 0) {
                    // 5 - 15s
                    countdown_sec = 15;
                    countdown_stage = 1;
                    tv_countdown.setVisibility(View.INVISIBLE);
                    tv_countdown.setText(String.valueOf(countdown_sec));
                    // Progress here is countdown_sec * 100 / 15, which is 100 for 15 seconds.
                    pb_countdown.setProgress(countdown_sec * 100 / 15);

                    handler_countdown.postDelayed(this, 1000);
                } else if (countdown_stage == 1 || countdown_stage == 2) {
                    // 1 - 3s
                    if (one_time_unlock_done && countdown_stage < 2) {
                        countdown_sec = 4;
                        countdown_stage = 2;
                        tv_countdown.setText(String.valueOf(countdown_sec));
                        // 4 * 100 / 3 gives 133 for the moment before the first 1 ms tick.
                        pb_countdown.setProgress(countdown_sec * 100 / 3);

                        handler_countdown.postDelayed(this, 1);
                    } else {
                        // Each tick lowers the count by one, and progress uses a 3-second scale:
                        // 3, 2, 1, 0 give 100, 66, 33, 0. During stage 1 the larger values give
                        // more than 100; for example, 10 gives 333.
                        countdown_sec--;

                        if (countdown_sec <= 3) {
                            tv_countdown.setVisibility(View.VISIBLE);
                        }

                        // From 0 one more tick runs: it reaches -1, is clamped back to 0, and no
                        // further post is made.
                        if (countdown_sec < 0) {
                            countdown_sec = 0;
                        } else {
                            handler_countdown.postDelayed(this, 1000);
                        }

                        tv_countdown.setText(String.valueOf(countdown_sec));
                        pb_countdown.setProgress(countdown_sec * 100 / 3);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressWarnings("PointlessArithmeticExpression")
    @SuppressLint("SimpleDateFormat")
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service is started and bound before any scan can run, and mService stays null until
        // mConnection reports the binding. The two receivers registered here are unregistered in
        // onDestroy, so these registrations must stay paired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_scan);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent gattServiceIntent = new Intent(ActivityNearbyScan.this, BLEService.class);
        startForegroundService(gattServiceIntent);
        bindService(gattServiceIntent, mConnection, BIND_AUTO_CREATE);

        gpsReceiver = new GpsReceiver(this);
        this.registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        bluetoothReceiver = new BluetoothReceiver(this);
        this.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Each missing source of the extra resets is_geofence to false. A plain launch
            // therefore never inherits the value an earlier geofence launch left in this static
            // field.
            if (bundle != null && bundle.containsKey("is_geofence")) {
                is_geofence = bundle.getBoolean("is_geofence", false);
            } else {
                is_geofence = false;
            }
        } else {
            is_geofence = false;
        }

        // Start quick scan
        cl_start_scan = findViewById(R.id.cl_start_scan);

        iv_scan_settings = findViewById(R.id.iv_scan_settings);

        ll_scan_settings = findViewById(R.id.ll_scan_settings);
        ll_scan_settings_button = findViewById(R.id.ll_scan_settings_button);
        ll_settings_quick_unlock = findViewById(R.id.ll_settings_quick_unlock);

        sw_quick_unlock = findViewById(R.id.sw_quick_unlock);

        tv_start_scan = findViewById(R.id.tv_start_scan);

        dashboard_listview = findViewById(R.id.dashboard_listview);
        iv_bluetooth_anim = findViewById(R.id.iv_bluetooth_anim);
        ll_searching = findViewById(R.id.ll_searching);

        btn_allow_background = findViewById(R.id.btn_allow_background);
        iv_background_allowed = findViewById(R.id.iv_background_allowed);

        ll_press_start = findViewById(R.id.ll_press_start);

        sv_settings = findViewById(R.id.sv_settings);
        iv_background_geofence_unallowed = findViewById(R.id.iv_background_geofence_unallowed);
        iv_background_geofence_allowed = findViewById(R.id.iv_background_geofence_allowed);
        iv_precise_location_allowed = findViewById(R.id.iv_precise_location_allowed);
        iv_draw_over_allowed = findViewById(R.id.iv_draw_over_allowed);
        btn_allow_precise_geofence = findViewById(R.id.btn_allow_precise_geofence);
        btn_allow_draw_over_geofence = findViewById(R.id.btn_allow_draw_over_geofence);
        ll_geofence_permissions = findViewById(R.id.ll_geofence_permissions);

        ll_geofence_content = findViewById(R.id.ll_geofence_content);
        ll_geofence_content_2 = findViewById(R.id.ll_geofence_content_2);
        ll_geofence_not_set = findViewById(R.id.ll_geofence_not_set);
        ll_geofence_set = findViewById(R.id.ll_geofence_set);
        ll_locks_selected = findViewById(R.id.ll_locks_selected);
        tv_locks_selected = findViewById(R.id.tv_locks_selected);
        cv_locks_selected = findViewById(R.id.cv_locks_selected);
        sw_selected_locks = findViewById(R.id.sw_selected_locks);
        sw_enable_geofence = findViewById(R.id.sw_enable_geofence);
        sw_remind_geofence = findViewById(R.id.sw_remind_geofence);
        btn_change_geofence_location = findViewById(R.id.btn_change_geofence_location);
        ll_enable_geofence = findViewById(R.id.ll_enable_geofence);

        ll_quick_unlock_settings_button = findViewById(R.id.ll_quick_unlock_settings_button);
        iv_quick_unlock_settings_button = findViewById(R.id.iv_quick_unlock_settings_button);
        tv_quick_unlock_settings_button = findViewById(R.id.tv_quick_unlock_settings_button);
        ll_quick_unlock_settings = findViewById(R.id.ll_quick_unlock_settings);

        ll_geofence_settings_button = findViewById(R.id.ll_geofence_settings_button);
        iv_geofence_settings_button = findViewById(R.id.iv_geofence_settings_button);
        tv_geofence_settings_button = findViewById(R.id.tv_geofence_settings_button);
        ll_geofence_settings = findViewById(R.id.ll_geofence_settings);

        // Connected lock
        ll_connected_locks = findViewById(R.id.ll_connected_locks);
        ll_connected_locks_icons = findViewById(R.id.ll_connected_locks_icons);
        tv_connected_locks_count_extra = findViewById(R.id.tv_connected_locks_count_extra);

        // Toggles the settings panel, ignoring taps while a slide animation is still running.
        ll_scan_settings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!is_anim_running) {
                    if (is_settings_open) {
                        closeSettings();
                    } else {
                        openSettings();
                    }
                }
            }
        });

        cl_start_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button both starts and stops: the service mode flags, not the button label,
                // decide which action runs.
                if (!is_anim_running) {
                    if (!BLEService.nearby_scan_mode && !BLEService.quick_scan_mode) {
                        buttonStartScan();
                    } else {
                        buttonStopScan();
                    }
                }
            }
        });

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplication());
        // Each switch is set from its stored value before its listener is attached, so restoring
        // the state does not write back to preferences. The enable methods are therefore called
        // directly to apply the stored state to the layout.
        sw_selected_locks.setChecked(sharedPref.getBoolean("QUICK_UNLOCK_ONLY_SELECTED_SERIALS_CHECKED_KEY", false));
        enableSelectedSerialOnly(sharedPref.getBoolean("QUICK_UNLOCK_ONLY_SELECTED_SERIALS_CHECKED_KEY", false));
        sw_selected_locks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("QUICK_UNLOCK_ONLY_SELECTED_SERIALS_CHECKED_KEY", isChecked);
                // commit writes synchronously, so the new value is stored before
                // enableSelectedSerialOnly reads preferences through updateSelectedSerialValues.
                editor.commit();

                enableSelectedSerialOnly(isChecked);
            }
        });

        sw_enable_geofence.setChecked(sharedPref.getBoolean("GEOFENCE_CHECKED_KEY", false));
        enableGeofence(sharedPref.getBoolean("GEOFENCE_CHECKED_KEY", false));
        sw_enable_geofence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("GEOFENCE_CHECKED_KEY", isChecked);
                editor.commit();

                enableGeofence(isChecked);

                // Turning the geofence off also takes the service out of geofence mode and forgets
                // the serials handled so far.
                if (!isChecked) {
                    is_geofence = false;
                    BLEService.area_geofence = false;
                    unlocked_serial_geofence.clear();
                    unlocked_serial_quick.clear();
                }
            }
        });

        // The reminder switch defaults to on when no value is stored, and its listener only
        // persists the choice.
        sw_remind_geofence.setChecked(sharedPref.getBoolean("GEOFENCE_REMINDER_KEY", true));
        sw_remind_geofence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("GEOFENCE_REMINDER_KEY", isChecked);
                editor.commit();
            }
        });

        btn_allow_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only when background location is missing. It shows an explanation dialog at
                // 90% of the screen width, for example 972 px on a 1080 px screen; its Agree
                // button requests the permission with code 1. checkBackgroundAllowed refreshes the
                // status icons when onResume runs.
                if (ActivityCompat.checkSelfPermission(ActivityNearbyScan.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Dialog dialog = new Dialog(ActivityNearbyScan.this);
                    dialog.setContentView(R.layout.dialog_location_all_the_time);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    dialog.getWindow().setLayout((int)(screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Access the buttons in the dialog layout
                    Button btnAgree = dialog.findViewById(R.id.btn_agree);
                    Button btnCancel = dialog.findViewById(R.id.btn_cancel);

                    // Set click listeners for the buttons
                    btnAgree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Handle agree button click
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(ActivityNearbyScan.this,
                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    1);
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Handle cancel button click
                            dialog.dismiss();
                        }
                    });

                    // Show the dialog
                    dialog.show();
                }
            }
        });

        btn_allow_precise_geofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called for its side effect only: when fine location is missing, it shows either
                // the app-settings dialog or the location request dialog. The returned value is
                // ignored.
                ActivityNearbyScan.this.isLocationPermissionEnabled();
            }
        });

        btn_allow_draw_over_geofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system overlay-permission screen for this package with request code
                // 700. The geofence status is read again in onResume after the user returns.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 700);
            }
        });

        btn_change_geofence_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogChangeGeofence();
            }
        });

        ll_quick_unlock_settings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open or close quick unlock settings
                openCloseQuickUnlockSettings(!(ll_quick_unlock_settings.getVisibility() == View.VISIBLE));
            }
        });

        ll_geofence_settings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open or close geofence settings
                openCloseGeofenceSettings(!(ll_geofence_settings.getVisibility() == View.VISIBLE));
            }
        });

        cv_locks_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogSelectSerial();
            }
        });

        // Update UI based on settings
        updateSelectedSerialValues();
        // The initial layout follows stored settings: the selected-serial icons, the geofence map
        // preview, and the permission panels.
        updateGeofencePreview();
        checkBackgroundAllowed();

        // While a quick scan runs, back stops the scan unless the quick-unlock dialog is showing;
        // in that case the press is consumed and nothing happens. Outside quick mode, back
        // finishes the activity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (BLEService.quick_scan_mode) {
                    if (dialog_quick_unlock != null) {
                        if (!dialog_quick_unlock.isShowing()) {
                            buttonStopScan();
                        }
                    } else {
                        buttonStopScan();
                    }
                } else {
                    finish();
                }
            }
        };

        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Shows or hides the quick-unlock settings section and swaps the label and arrow to match.
     */
    private void openCloseQuickUnlockSettings(boolean bool) {
        if (bool) {
            ll_quick_unlock_settings.setVisibility(View.VISIBLE);
            tv_quick_unlock_settings_button.setText(R.string.close_settings);
            iv_quick_unlock_settings_button.setImageDrawable(getDrawable(R.drawable.baseline_arrow_drop_up_24));
        } else {
            ll_quick_unlock_settings.setVisibility(View.GONE);
            tv_quick_unlock_settings_button.setText(R.string.open_settings);
            iv_quick_unlock_settings_button.setImageDrawable(getDrawable(R.drawable.baseline_arrow_drop_down_24));
        }

    }

    /**
     * Same toggle for the geofence settings section.
     */
    private void openCloseGeofenceSettings(boolean bool) {
        if (bool) {
            ll_geofence_settings.setVisibility(View.VISIBLE);
            tv_geofence_settings_button.setText(R.string.close_settings);
            iv_geofence_settings_button.setImageDrawable(getDrawable(R.drawable.baseline_arrow_drop_up_24));
        } else {
            ll_geofence_settings.setVisibility(View.GONE);
            tv_geofence_settings_button.setText(R.string.open_settings);
            iv_geofence_settings_button.setImageDrawable(getDrawable(R.drawable.baseline_arrow_drop_down_24));
        }
    }

    /**
     * One-element arrays let the map-ready callback store the marker and circle it creates. Later
     * previews remove these before drawing new ones.
     */
    final Marker[] marker_preview = {null};
    final Circle[] circle_preview = {null};

    /**
     * Draws the saved geofence in the small preview map. Coordinates and radius are read back from
     * string preferences, with defaults of 0.0 and 100.0. The geofence counts as set only when
     * both coordinates are nonzero, so an exact 0.0 in either shows the not-set panel. The first
     * call fetches the map asynchronously and zooms to 18; later calls replace the marker and
     * circle and keep the current zoom.
     */
    private void updateGeofencePreview() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());

        Double new_lat = Double.parseDouble(prefs.getString("GEOFENCE_LATITUDE_KEY", "0.0"));
        Double new_long = Double.parseDouble(prefs.getString("GEOFENCE_LONGITUDE_KEY", "0.0"));
        Double new_rad = Double.parseDouble(prefs.getString("GEOFENCE_RADIUS_KEY", "100.0"));

        LatLng location = new LatLng(new_lat, new_long);

        if (new_lat != 0 && new_long != 0) {
            ll_geofence_set.setVisibility(View.VISIBLE);
            ll_geofence_not_set.setVisibility(View.GONE);

            if (map_fragment != null && map_preview != null) {
                // A redraw replaces the previous overlays instead of stacking them. The camera
                // moves first and then animates at the zoom the user already has.
                marker_preview[0].remove();
                circle_preview[0].remove();

                marker_preview[0] = map_preview.addMarker(new MarkerOptions().position(location));
                circle_preview[0] = map_preview.addCircle(new CircleOptions()
                        .center(location)
                        .radius(new_rad)
                        .strokeColor(getColor(R.color.drasaren_orange_semitransparent))
                        .fillColor(getColor(R.color.drasaren_orange_semitransparent)));

                map_preview.moveCamera(CameraUpdateFactory.newLatLng(location));
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, map_preview.getCameraPosition().zoom);
                map_preview.animateCamera(cameraUpdate);
            } else {
                // First use: the map fragment comes from the activity layout, and everything below
                // runs in the callback once the map is ready.
                map_fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview_geofence);

                map_fragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(@NonNull GoogleMap googleMap) {
                        map_preview = googleMap;
                        map_preview.getUiSettings().setMyLocationButtonEnabled(false);
                        // Without fine or coarse location, the callback returns after storing the
                        // map, so no marker or circle is drawn on this first pass.
                        if (ActivityCompat.checkSelfPermission(ActivityNearbyScan.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        map_preview.setMyLocationEnabled(true);

                        try {
                            // Requests the latest map renderer; the callback is empty and any
                            // failure is only printed.
                            MapsInitializer.initialize(ActivityNearbyScan.this, MapsInitializer.Renderer.LATEST, new OnMapsSdkInitializedCallback() {
                                @Override
                                public void onMapsSdkInitialized(@NonNull MapsInitializer.Renderer renderer) {
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        map_preview.moveCamera(CameraUpdateFactory.newLatLng(location));
                        marker_preview[0] = map_preview.addMarker(new MarkerOptions().position(location));
                        circle_preview[0] = map_preview.addCircle(new CircleOptions()
                                .center(location)
                                .radius(new_rad)
                                .strokeColor(getColor(R.color.drasaren_orange_semitransparent))
                                .fillColor(getColor(R.color.drasaren_orange_semitransparent)));

                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 18);
                        map_preview.animateCamera(cameraUpdate);
                    }
                });
            }

            ll_geofence_set.setVisibility(View.VISIBLE);
            ll_geofence_not_set.setVisibility(View.GONE);
        } else {
            ll_geofence_set.setVisibility(View.GONE);
            ll_geofence_not_set.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the user pick a geofence centre by tapping a map and a radius with a seek bar. On Save
     * it stores both, refreshes the preview and registers the geofence. The dialog takes 80% of
     * the screen in each direction. Its map fragment is removed through a fragment transaction on
     * save, dismiss and cancel, so it is not left attached to the activity.
     */
    private void showDialogChangeGeofence() {
        Dialog dialog = new Dialog(ActivityNearbyScan.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_geofence);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.8),
                (int) (screenHeight * 0.8));

        // One-element arrays let the anonymous listeners replace values captured from this method.
        GoogleMap[] map_dialog = {null};

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());

        // Without stored values, the selected lock's coordinates are used as defaults, turned into
        // text and parsed back.
        Double last_lat = Double.parseDouble(prefs.getString("GEOFENCE_LATITUDE_KEY", String.valueOf(BLEService.selected_lock_address_latitude)));
        Double last_long = Double.parseDouble(prefs.getString("GEOFENCE_LONGITUDE_KEY", String.valueOf(BLEService.selected_lock_address_longitude)));
        Double last_rad = Double.parseDouble(prefs.getString("GEOFENCE_RADIUS_KEY", "100.0"));

        TextView tv_geofence_radius = dialog.findViewById(R.id.tv_geofence_radius);
        SeekBar sb_geofence_radius = dialog.findViewById(R.id.sb_geofence_radius);

        // new_lat, new_long and new_rad are the pending choice that Save writes. geofence_radius
        // is the radius from the seek bar; it is copied into new_rad whenever the user taps the
        // map or moves the slider.
        Double[] new_lat = {last_lat};
        Double[] new_long = {last_long};
        Double[] new_rad = {last_rad};

        Double[] geofence_radius = {last_rad};

        Marker[] marker = {null};
        Circle[] circle = {null};

        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull GoogleMap googleMap) {
                map_dialog[0] = googleMap;
                map_dialog[0].getUiSettings().setMyLocationButtonEnabled(false);
                if (ActivityCompat.checkSelfPermission(ActivityNearbyScan.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                map_dialog[0].setMyLocationEnabled(true);
                try {
                    MapsInitializer.initialize(ActivityNearbyScan.this, MapsInitializer.Renderer.LATEST, new OnMapsSdkInitializedCallback() {
                        @Override
                        public void onMapsSdkInitialized(@NonNull MapsInitializer.Renderer renderer) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The device location is used only to centre the map when no geofence is stored,
                // and falls back to 0.0, 0.0 when the last location is missing. new_lat and
                // new_long keep the stored values until the user taps the map, so Save without a
                // tap writes the old coordinates back.
                Double current_latitude = 0.0, current_longitude = 0.0;
                try {
                    current_latitude = MainActivity.mLastLocation.getLatitude();
                    current_longitude = MainActivity.mLastLocation.getLongitude();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LatLng new_location = new LatLng(current_latitude, current_longitude);
                if (last_lat != 0 && last_long != 0) {
                    new_location = new LatLng(last_lat, last_long);
                }

                map_dialog[0].moveCamera(CameraUpdateFactory.newLatLng(new_location));
                marker[0] = map_dialog[0].addMarker(new MarkerOptions().position(new_location));
                circle[0] = map_dialog[0].addCircle(new CircleOptions()
                        .center(new_location)
                        .radius(last_rad)
                        .strokeColor(getColor(R.color.drasaren_orange_semitransparent))
                        .fillColor(getColor(R.color.drasaren_orange_semitransparent)));

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new_location, 18);
                map_dialog[0].animateCamera(cameraUpdate);

                // A tap moves the marker and circle to the tapped point at the current seek-bar
                // radius and makes that point the pending centre.
                map_dialog[0].setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng latLng) {
                        marker[0].remove();
                        circle[0].remove();
                        marker[0] = map_dialog[0].addMarker(new MarkerOptions().position(latLng));
                        circle[0] = map_dialog[0].addCircle(new CircleOptions()
                                .center(latLng)
                                .radius(geofence_radius[0])
                                .strokeColor(getColor(R.color.drasaren_orange_semitransparent))
                                .fillColor(getColor(R.color.drasaren_orange_semitransparent)));

                        new_lat[0] = latLng.latitude;
                        new_long[0] = latLng.longitude;

                        new_rad[0] = geofence_radius[0];

                        map_dialog[0].moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, map_dialog[0].getCameraPosition().zoom);
                        map_dialog[0].animateCamera(cameraUpdate);
                    }
                });
            }
        });

        Button btn_change_geofence = dialog.findViewById(R.id.btn_change_geofence);
        btn_change_geofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing also triggers the dismiss listener below, which removes the map
                // fragment as well.
                dialog.dismiss();

                // onDestroy of mapFragment
                getSupportFragmentManager().beginTransaction()
                        .remove(mapFragment)
                        .commit();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());

                SharedPreferences.Editor editor = prefs.edit();
                // Stored as strings, matching how updateGeofencePreview and this dialog parse them
                // back with Double.parseDouble.
                editor.putString("GEOFENCE_LATITUDE_KEY", String.valueOf(new_lat[0]));
                editor.putString("GEOFENCE_LONGITUDE_KEY", String.valueOf(new_long[0]));
                editor.putString("GEOFENCE_RADIUS_KEY", String.valueOf(new_rad[0]));
                editor.apply();

                // The preview is redrawn from the values just saved. The geofence is then
                // registered, with the radius turned into a float through its text form, for
                // example 250.0 to 250.0f.
                updateGeofencePreview();

                // set geofence
                createGeofence(new_lat[0], new_long[0], Float.parseFloat(String.valueOf(new_rad[0])));

                System.out.println("cmdcmd ke 8001238842331 " + String.valueOf(new_lat[0]) + "    " +
                        String.valueOf(new_long[0]) + "    " + String.valueOf(new_rad[0]));
            }
        });

        // The label always starts at 100 metres. The slider position comes from the stored radius
        // as floor(radius / 100) - 1: 100 gives 0 and 250 gives 1, while anything below 100 gives
        // a negative value clamped to 0. setProgress runs before the listener is attached, so it
        // neither changes the label nor redraws the circle.
        Spanned spannedString = HtmlCompat.fromHtml(getString(R.string.start_quick_unlock_after_entering_geofence_area_within, "100"), HtmlCompat.FROM_HTML_MODE_LEGACY);
        tv_geofence_radius.setText(spannedString);
        int progress = (int) Math.floor(last_rad / 100) - 1;
        sb_geofence_radius.setProgress(Math.max(progress, 0));
        sb_geofence_radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Positions 0, 1 and 2 map to 100, 250 and 500 metres. Any other position keeps
                // the previous radius but still redraws.
                switch (i) {
                    case 0:
                        // Code for Radius: 100m
                        tv_geofence_radius.setText(HtmlCompat.fromHtml(getString(R.string.start_quick_unlock_after_entering_geofence_area_within, "100"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        geofence_radius[0] = 100.0;
                        break;
                    case 1:
                        // Code for Radius: 250m
                        tv_geofence_radius.setText(HtmlCompat.fromHtml(getString(R.string.start_quick_unlock_after_entering_geofence_area_within, "250"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        geofence_radius[0] = 250.0;
                        break;
                    case 2:
                        // Code for Radius: 500m
                        tv_geofence_radius.setText(HtmlCompat.fromHtml(getString(R.string.start_quick_unlock_after_entering_geofence_area_within, "500"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        geofence_radius[0] = 500.0;
                        break;
                }

                // The circle is redrawn at the pending centre, which is still the stored one if
                // the map has not been tapped.
                marker[0].remove();
                circle[0].remove();
                marker[0] = map_dialog[0].addMarker(new MarkerOptions().position(new LatLng(new_lat[0], new_long[0])));
                circle[0] = map_dialog[0].addCircle(new CircleOptions()
                        .center(new LatLng(new_lat[0], new_long[0]))
                        .radius(geofence_radius[0])
                        .strokeColor(getColor(R.color.drasaren_orange_semitransparent))
                        .fillColor(getColor(R.color.drasaren_orange_semitransparent)));

                new_rad[0] = geofence_radius[0];
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Dismiss and cancel each remove the dialog map fragment through a new transaction.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // onDestroy of mapFragment
                getSupportFragmentManager().beginTransaction()
                        .remove(mapFragment)
                        .commit();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // onDestroy of mapFragment
                getSupportFragmentManager().beginTransaction()
                        .remove(mapFragment)
                        .commit();
            }
        });

        dialog.show();
    }

    /**
     * Shows every dashboard serial plus any saved selection no longer on the dashboard, so such
     * serials stay visible and can be deselected. Save joins selected_serial_array with commas,
     * stores it and redraws the icons. For example, A1 and F2 become A1,F2, and an empty list
     * becomes an empty string.
     */
    private void showDialogSelectSerial() {
        Dialog custom_dialog;
        custom_dialog = new Dialog(this);
        custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom_dialog.setContentView(R.layout.dialog_quick_unlock_select_serial);
        custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        custom_dialog.getWindow().setLayout((int) (screenWidth * 0.9),
                (int) (screenHeight * 0.9));

        // Touching outside does not close the dialog; only its two buttons do.
        custom_dialog.setCanceledOnTouchOutside(false);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplication());

        ListView lv_select = custom_dialog.findViewById(R.id.lv_select);
        Button btn_save = custom_dialog.findViewById(R.id.btn_save);
        Button btn_close = custom_dialog.findViewById(R.id.btn_close);

        // Reloads the saved selection first, which drops edits left in selected_serial_array by a
        // dialog closed without saving.
        updateSelectedSerialValues();

        ArrayList<String> serial_list = new ArrayList<String>(MainActivity.serial_list);
        for (int num = 0; num < selected_serial_array.size(); num++) {
            if (!serial_list.contains(selected_serial_array.get(num))) {
                serial_list.add(selected_serial_array.get(num));
            }
        }

        // The adapter receives the merged list, but Save reads selected_serial_array, not this
        // list.
        ArrayAdapter_SelectSerial selectSerialAdapter = new ArrayAdapter_SelectSerial(this, serial_list);
        lv_select.setAdapter(selectSerialAdapter);
        selectSerialAdapter.notifyDataSetChanged();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String list_string = "";
                for (int num = 0; num < selected_serial_array.size(); num++) {
                    list_string += selected_serial_array.get(num);

                    if (num < selected_serial_array.size() - 1) {
                        list_string += ",";
                    }
                }

                // commit stores the joined text before updateSelectedSerialValues reads it back
                // just below.
                sharedPref.edit().putString("QUICK_UNLOCK_SELECTED_SERIAL_LIST_KEY", list_string).commit();

                custom_dialog.dismiss();
                updateSelectedSerialValues();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                custom_dialog.dismiss();
            }
        });

        custom_dialog.show();
    }

    /**
     * Shows or hides the three selected-lock views together and redraws the icons.
     */
    private void enableSelectedSerialOnly(boolean select) {
        ll_locks_selected.setVisibility(select ? View.VISIBLE : View.GONE);
        tv_locks_selected.setVisibility(select ? View.VISIBLE : View.GONE);
        cv_locks_selected.setVisibility(select ? View.VISIBLE : View.GONE);
        updateSelectedSerialValues();
    }

    /**
     * Rebuilds the selected-locks strip from the stored comma list: one 32 dp icon per serial,
     * then an add icon and the count text. Each icon is picked by the serial's first letter and,
     * for serials starting with L, by its third character. On a screen with density 2.0, each icon
     * is 64 by 64 px.
     */
    private void updateSelectedSerialValues() {
        ll_locks_selected.removeAllViews();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        String lock_string = prefs.getString("QUICK_UNLOCK_SELECTED_SERIAL_LIST_KEY", "");

        selected_serial_array.clear();

        // Splitting an empty string gives one empty element, so the empty case is skipped to keep
        // the list empty.
        if (!lock_string.isEmpty()) {
            String[] values = lock_string.split(",");
            for (int i = 0; i < values.length; i++) {
                selected_serial_array.add(values[i]);
            }
        }

        for (int num = 0; num < selected_serial_array.size(); num++) {
            ImageView new_iv = new ImageView(this);

            if (selected_serial_array.get(num).startsWith("L")) {
                // charAt(2) needs a serial starting with L to have at least three characters.
                if (String.valueOf(selected_serial_array.get(num).charAt(2)).equals("8")) {
                    new_iv.setImageDrawable(getDrawable(R.drawable.loto_black_lock));
                } else if (String.valueOf(selected_serial_array.get(num).charAt(2)).equals("9")) {
                    new_iv.setImageDrawable(getDrawable(R.drawable.loto_metalic_lock));
                } else {
                    new_iv.setImageDrawable(getDrawable(R.drawable.loto_red_lock));
                }
            } else if (selected_serial_array.get(num).startsWith("A")) {
                new_iv.setImageDrawable(getDrawable(R.drawable.ip45_4th_gen));
            } else if (selected_serial_array.get(num).startsWith("F")) {
                new_iv.setImageDrawable(getDrawable(R.drawable.ip66_shortshackle));
            } else if (selected_serial_array.get(num).startsWith("G")) {
                new_iv.setImageDrawable(getDrawable(R.drawable.anticut));
            } else {
                System.out.println("cmdcmd ke 79991230041 " + selected_serial_array);
                new_iv.setImageResource(R.drawable.heavyduty);
            }

            new_iv.setLayoutParams(new ViewGroup.LayoutParams((int)(32 * getResources().getDisplayMetrics().density), (int)(32 * getResources().getDisplayMetrics().density)));
            ll_locks_selected.addView(new_iv);
        }

        ImageView add_button = new ImageView(this);
        add_button.setImageDrawable(getDrawable(R.drawable.baseline_add_24));
        add_button.setImageTintList(ContextCompat.getColorStateList(this, R.color.cmd_text_alt));
        ll_locks_selected.addView(add_button);

        // The count is the number of saved serials; the add icon is not counted.
        tv_locks_selected.setText(getString(R.string.serial_s_selected, String.valueOf(selected_serial_array.size())));
    }

    /**
     * Only the second geofence content block is toggled; the enable switch row stays visible.
     */
    private void enableGeofence(boolean bool) {
        ll_geofence_content_2.setVisibility(bool ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing unless GPS is on; otherwise checkGps shows its own prompt. The button switches
     * to its stop look before startQuickScan runs. If startQuickScan refuses a start as too
     * frequent, it calls buttonStopScan itself, which restores the start look.
     */
    private void buttonStartScan() {
        if (checkGps()) {
            cl_start_scan.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blossomred));
            ll_scan_settings.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blossomred));
            tv_start_scan.setText(R.string.stop_scan);
            ll_searching.setVisibility(View.VISIBLE);
            sv_settings.setVisibility(View.GONE);

            startQuickScan();
            unlocked_serial_quick.clear();

            updateSelectedSerialValues();
        }
    }

    /**
     * Restores the idle look, shows the settings again, and always stops the scan with a service
     * disconnect.
     */
    void buttonStopScan() {
        cl_start_scan.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
        ll_scan_settings.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange_slightly_lighter));
        tv_start_scan.setText(R.string.start_scan);
        ll_searching.setVisibility(View.GONE);
        sv_settings.setVisibility(View.VISIBLE);

        unlocked_serial_quick.clear();
        stopQuickScan(true);
    }

    /**
     * Rebuilds the list adapter from the three scanned lists, with an all-true status list of the
     * same length.
     */
    private void show_dashboard_list(){
        if(list_scanned_lock.size() > 0){
            ll_searching.setVisibility(View.GONE);
        }

        List<Boolean> add_status = new ArrayList<>();
        for (int i = 0; i < list_scanned_lock.size(); i++) {
            add_status.add(true);
        }

        dashboardAdapter = new ArrayAdapter_dashboard(this, list_scanned_lock, add_status, list_scanned_lock_battery, list_scanned_lock_last_sync);
        dashboard_listview.setAdapter(dashboardAdapter);
        dashboardAdapter.notifyDataSetChanged();

        // These MainActivity flags are cleared on each redraw, so a return from lock settings or
        // add-lock mode leaves them off.
        MainActivity.lock_settings_status = false;
        UI_BLE.add_lock_mode = false;
        MainActivity.stopBackStack = false;

        dashboard_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows past the account's lock limit are refused. With a limit of 5, positions 0
                // to 4 open the lock and position 5 shows the limit dialog.
                if (position < MainActivity.mUserAccountInfo.getMaxLocks()) {
                    tapOnLock(list_scanned_lock.get(position), false);
                } else {
                    new SweetAlertDialog(MainActivity.context)
                            .setTitleText(MainActivity.context.getResources().getString(R.string.lock_limit))
                            .setContentText(MainActivity.context.getResources().getString(R.string.lock_limit_exceeded))
                            .setConfirmText(MainActivity.context.getResources().getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Starts a quick scan unless five scans already started in the current 30-second window. For
     * example, starts at 0, 5, 10, 15 and 20 seconds fill the window; a start at 25 s is refused,
     * and a start at 31 s opens a new window with the count back at 1. A started scan clears the
     * previous results, refreshes serial_list_quick and switches the service to quick mode. It
     * also starts the polling, animation and connection runnables.
     */
    private void startQuickScan() {
        if (start_scan_count >= 5 && first_scan_timestamp + 30000 > System.currentTimeMillis()) {
            // limit to 5 scans within 30 seconds
            Toast.makeText(this, getString(R.string.action_too_frequent), Toast.LENGTH_LONG).show();

            stopQuickScan(true);
            buttonStopScan();
        } else {
            // isBluetoothEnabled may ask for permissions or for Bluetooth to be turned on, and
            // returns false meanwhile, which leads to the error dialog below.
            if(isBluetoothEnabled()) {
                found_serial_list_nearby.clear();
                list_scanned_lock.clear();
                list_scanned_lock_battery.clear();
                list_scanned_lock_last_sync.clear();
                // Drawing the now-empty list clears rows from a previous scan.
                show_dashboard_list();

                if(!(list_scanned_lock.size() > 0)){
                    ll_searching.setVisibility(View.VISIBLE);
                }

                ll_press_start.setVisibility(View.GONE);

                bluetooth_anim_seconds = 0;
                processing_lock_permissions = false;
                handler_bluetooth_anim.post(runnable_bluetooth_anim);

                // Clearing the last serials reported by the service keeps a match from the
                // previous scan from being handled again.
                BLEService.quick_scan_found_lock_serial = "";
                BLEService.nearby_scan_found_lock_serial = "";
                BLEService.parsedIp45SerialNumber = "";

                quick_scan_timer_second = 0;
                unlocked_serial_quick.clear();
                unlocked_time_quick.clear();
                handler_quick_scan.postDelayed(quick_scan_runnable, 1000);

                // Refresh serial_list
                serial_list_quick.clear();
                // Rebuilt from the dashboard on every start, so index lookups in
                // quick_scan_runnable follow the current dashboard order.
                for (int num = 0; num < MainActivity.listDashboardLock.size(); num++) {
                    serial_list_quick.add(MainActivity.listDashboardLock.get(num).getLockSerial());
                }

                MainActivity.scanning_new_lock = false;

                BLEService.quick_scan_mode = true;
                BLEService.nearby_scan_mode = false;
                // mService is assigned only in onServiceConnected, so this call relies on the
                // binding having completed.
                mService.startscanning();

                // The window restarts only once the previous one is over, and the count is raised
                // only after the check above has passed.
                if (first_scan_timestamp + 30000 < System.currentTimeMillis()) {
                    start_scan_count = 0;
                    first_scan_timestamp = System.currentTimeMillis();
                }

                start_scan_count++;

                // The screen stays on while scanning; stopQuickScan clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                handler_dc.postDelayed(runnable_dc, 500);
                handler_unlock.postDelayed(runnable_unlock, 500);

            } else {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText(getString(R.string.no_connection));
                sweetAlertDialog.setContentText(getString(R.string.no_bluetooth));
                sweetAlertDialog.setConfirmText(getString(R.string.ok));
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                sweetAlertDialog.show();
            }
        }
    }

    /**
     * Stops every scan loop and returns the service to idle. It clears both mode flags and removes
     * all pending posts on handler_unlock, handler_dc, handler_quick_scan and the animation
     * handler. With disconnect_service true, the service also stops scanning and disconnects, and
     * the next unlock counts as manual until an automatic match sets the flag again.
     */
    private void stopQuickScan(boolean disconnect_service) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ll_searching.setVisibility(View.GONE);

        handler_unlock.removeCallbacks(runnable_unlock);
        // removeCallbacksAndMessages(null) drops everything queued on each handler, including
        // runnable_unlock reposts that were queued on handler_dc.
        handler_unlock.removeCallbacksAndMessages(null);

        handler_dc.removeCallbacks(runnable_dc);
        handler_dc.removeCallbacksAndMessages(null);

        // The start hint comes back only when no locks were found.
        if (!(list_scanned_lock.size() > 0)) {
            ll_press_start.setVisibility(View.VISIBLE);
        }

        handler_quick_scan.removeCallbacks(quick_scan_runnable);
        handler_quick_scan.removeCallbacksAndMessages(null);
        BLEService.quick_scan_mode = false;
        BLEService.quick_unlock_block_scan_result = false;
        BLEService.nearby_scan_mode = false;

        if (disconnect_service) {
            if (mService != null) {
                mService.stopScan();
                mService.disconnect();
            }

            one_time_auto_unlock = false;
        }

        handler_bluetooth_anim.removeCallbacks(runnable_bluetooth_anim);
        handler_bluetooth_anim.removeCallbacksAndMessages(null);
    }

    // Mode: Quick Mode

    public void checkPermissionForSharedLock() {
        // Re-checks a shared lock's access online before unlocking. It confirms the owner is
        // registered and that the owner's userLocks still holds a lock with this serial and owner.
        // It then reads the newest sharing entry for the access token. Paths that reach a decision
        // set MainActivity.allow_lock_access and end in lock_access, directly or through
        // finishChecking or twoLayerCheckingForSharedLock. Without a network, a manual tap gets a
        // dialog, while an automatic match is recorded as handled and quick mode stays on.
        if (Helper_Network.haveNetworkConnection(this)) {
            customProgressBar.ShowProgressBar(ActivityNearbyScan.this, "permission");
            MainActivity.totalApprovedMembers = 0;
            MainActivity.approvalCounter = 0;
            multiApprovalArrayList = new ArrayList<MultiApproval>();

            // check if selected_sharedAccessToken is from Admin
            Firebase_DB_management.database = FirebaseDatabase.getInstance();
            DatabaseReference currentReference = Firebase_DB_management.database.getReference("retractableSharingRegistry").child(MainActivity.selected_lock_ownedBy_uid);
            Query query_shared_lock;
            // not Admin
            if (MainActivity.selected_shareAccessTokenByAdmin.equals("")) {
                // An empty admin token means the user's own token is looked up; otherwise the
                // token issued by the admin is used. limitToLast(1) keeps only the last matching
                // entry.
                query_shared_lock = currentReference.orderByChild("shareAccessToken").equalTo(MainActivity.selected_shareAccessToken).limitToLast(1);
            } else {
                // from Admin
                query_shared_lock = currentReference.orderByChild("shareAccessToken").equalTo(MainActivity.selected_shareAccessTokenByAdmin).limitToLast(1);
            }

            // The owner is looked up by key among registered users before any lock data is read.
            Query query_shared_lock_id = Firebase_DB_management.database.getReference("registeredUsersOnPlatform").orderByKey().equalTo(MainActivity.selected_lock_ownedBy_uid);

            query_shared_lock_id.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        Query query = Firebase_DB_management.database.getReference("userLocks").child(MainActivity.selected_lock_ownedBy_uid);
                        query.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                boolean dashboard_matched = false;

                                // Check if lock has been deleted
                                if (dataSnapshot.exists()) {
                                    // A lock the owner has deleted no longer appears here, so
                                    // dashboard_matched stays false and access is denied below.
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        if (snapshot.child("ip45SerialNumber").getValue().toString().equals(BLEService.selectedLockIP45Serial) &&
                                                snapshot.child("ownedBy").getValue().toString().equals(MainActivity.selected_lock_ownedBy_uid)) {
                                            dashboard_matched = true;
                                        }
                                    }
                                }

                                if (dashboard_matched) {
                                    query_shared_lock.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot snapshot_lock) {
                                            if (snapshot_lock.exists()) {
                                                for (DataSnapshot lock : snapshot_lock.getChildren()) {
                                                    // Each sharing entry is read as a map of its fields.
                                                    HashMap<String, Object> obj = (HashMap<String, Object>) lock.getValue();

                                                    boolean allow_access = false;
                                                    // A missing allowAccess key counts as no access.
                                                    if (obj.containsKey("allowAccess")) {
                                                        allow_access = Boolean.valueOf(obj.get("allowAccess").toString());
                                                    }

                                                    MainActivity.allow_lock_access = allow_access;

                                                    // Access allowed through an admin token: the second
                                                    // layer checks the sharing between that admin and
                                                    // the user.
                                                    if (allow_access && !MainActivity.selected_shareAccessTokenByAdmin.equals("")) {
                                                        twoLayerCheckingForSharedLock();
                                                    } else if (!allow_access) {
                                                        // An offline lock whose sharing was revoked is
                                                        // flagged as retracted in its sharing entry. A
                                                        // background thread then posts the serial, the
                                                        // user's email and the owner's uid to a notification
                                                        // endpoint whose base URL comes from a system
                                                        // property.
                                                        if (MainActivity.selected_isOfflineLock && MainActivity.selected_lock_is_shared) {
                                                            lock.getRef().child("isOfflineAccessRetracted").setValue(true);

                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    HttpURLConnection conn = null;
                                                                    try {
                                                                        URL url = new URL(System.getProperty("drasaren.functions.base", "https://functions.example") + "/pushNotificationRetractOfflineAccess");
                                                                        conn = (HttpURLConnection) url.openConnection();
                                                                        conn.setRequestMethod("POST");
                                                                        conn.setRequestProperty("Content-Type", "application/json");
                                                                        conn.setRequestProperty("Accept", "application/json");
                                                                        conn.setDoOutput(true);
                                                                        conn.setDoInput(true);

                                                                        HashMap<String, String> postDataParams = new HashMap<String, String>();

                                                                        postDataParams.put("serial", BLEService.selectedLockIP45Serial);
                                                                        postDataParams.put("recipient_email", MainActivity.email);
                                                                        postDataParams.put("owner_uid", MainActivity.selected_lock_ownedBy_uid);

                                                                        DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                                                                        // The three-entry map is written as one JSON object.
                                                                        // The response code is read afterwards, but neither
                                                                        // outcome changes anything.
                                                                        os.writeBytes(new JSONObject(postDataParams).toString());
                                                                        os.flush();
                                                                        os.close();

                                                                        String respond = String.valueOf(conn.getResponseCode());

                                                                        if (respond.equals("200")) {
                                                                            //SUCCESS

                                                                        } else if (respond.equals("500")) {
                                                                            //THERE WAS AN ERROR

                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    } finally {
                                                                        if (conn != null) conn.disconnect();
                                                                    }
                                                                }
                                                            }).start();
                                                        }

                                                        finishChecking();
                                                    } else if (!MainActivity.selected_lock_sharedByMode.contains("MULTI")) {
                                                        // An allowed share without an admin token and
                                                        // without multi-admin mode needs no approval round,
                                                        // so access stands as read from allowAccess.
                                                        finishChecking();
                                                    } else {
                                                        // Multi-admin shares count each admin's hasAllowed.
                                                        // Once every child is counted, access is granted
                                                        // only if all approved. For example, with 3 admins
                                                        // of whom 2 approved, the counter reaches 3 but
                                                        // approvals are 2, so access is denied.
                                                        if (MainActivity.selected_lock_sharedByMode.contains("MULTI")) {
                                                            if (obj.containsKey("multiSharingAdmins")) {
                                                                Query query = query_shared_lock.getRef().child(lock.getKey()).child("multiSharingAdmins");

                                                                query.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                                        // The counters were reset when
                                                                        // checkPermissionForSharedLock began, so this count
                                                                        // starts from zero.
                                                                        MainActivity.totalNeededApproval = dataSnapshot.getChildrenCount();

                                                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                                            HashMap<String, Object> obj = (HashMap<String, Object>) snapshot.getValue();
                                                                            String master_admin_email = obj.get("adminEmail").toString();

                                                                            Boolean hasAllowed = Boolean.parseBoolean(obj.get("hasAllowed").toString());
                                                                            MultiApproval data = snapshot.getValue(MultiApproval.class);   // singular Admin

                                                                            multiApprovalArrayList.add(data);

                                                                            if (Boolean.TRUE == hasAllowed) {
                                                                                MainActivity.totalApprovedMembers++;
                                                                            }

                                                                            MainActivity.approvalCounter++;
                                                                        }

                                                                        if (MainActivity.approvalCounter == MainActivity.totalNeededApproval) {
                                                                            if (MainActivity.totalNeededApproval == MainActivity.totalApprovedMembers) {
                                                                                // all admins approved
                                                                                MainActivity.allow_lock_access = true;

                                                                                customProgressBar.closeDialog(10);

                                                                                lock_access();
                                                                            } else {
                                                                                // cancelled
                                                                                MainActivity.allow_lock_access = false;

                                                                                customProgressBar.closeDialog(10);
                                                                                lock_access();
                                                                            }

                                                                            for (int c = 0; c < multiApprovalArrayList.size(); c++) {
                                                                                MultiApproval multiApproval = multiApprovalArrayList.get(c);
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(DatabaseError databaseError) {
                                                                        customProgressBar.closeDialog(0);
                                                                        Toast.makeText(ActivityNearbyScan.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // No sharing entry for the token means the share was
                                                // removed, so access is denied.
                                                MainActivity.allow_lock_access = false;
                                                customProgressBar.closeDialog(10);

                                                lock_access();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            customProgressBar.closeDialog(0);
                                            Toast.makeText(ActivityNearbyScan.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    MainActivity.allow_lock_access = false;
                                    customProgressBar.closeDialog(10);

                                    lock_access();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                customProgressBar.closeDialog(0);
                                Toast.makeText(ActivityNearbyScan.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(ActivityNearbyScan.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // Offline: an automatic match records the serial and time so it counts as handled, and
            // switches quick mode back on. A manual tap only gets the notice.
            if (!one_time_auto_unlock) {
                SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.context, SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText(getString(R.string.pls_note));
                pDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
                pDialog.show();
            } else {
                unlocked_serial_quick.add(quick_scan_serial);
                unlocked_time_quick.add(System.currentTimeMillis());

                BLEService.quick_scan_mode = true;

                makeToast(getString(R.string.you_are_not_connected_access_lock));
            }
            processing_lock_permissions = false;
        }
    }

    /**
     * Closes the permission progress dialog and applies whatever access decision the caller left
     * in MainActivity.allow_lock_access.
     */
    private void finishChecking(){
        customProgressBar.closeDialog(10);

        lock_access();
    }

    /**
     * Final gate before unlocking. If access is allowed and a start date is set, the current GPS
     * time must lie strictly between start and end and pass checkRecurringAccess. GPS time is in
     * seconds, so the stored dates are compared as seconds. Without a start date, only the listed
     * model codes go on to startBleActivity; no step runs here for other models. A denial shows a
     * dialog and toast for a manual tap, or only records the serial and shows a toast for an
     * automatic match.
     */
    public void lock_access() {
        if (MainActivity.allow_lock_access) {
            if (MainActivity.selected_Start_Date != 0.0) {   // have timed/recurring restriction
                // No GPS time yet: waitForGpsTime polls and calls this method again once the time
                // arrives.
                if (MainActivity.currentTimeStampGPS <= 0) {
                    waitForGpsTime();
                } else {
                    // For example, start 1000 and end 2000 allow 1500 but refuse both 1000 and
                    // 2000, because both comparisons are strict.
                    if (MainActivity.selected_Start_Date < MainActivity.currentTimeStampGPS && MainActivity.selected_End_Date > MainActivity.currentTimeStampGPS) {
                        // timed-lock have valid access
                        if (checkRecurringAccess()) {
                            // Sets the prompt text and UI stage 18 in UI_BLE before the unlock
                            // flow opens.
                            UI_BLE.pls_wait_content = getResources().getString(R.string.press_power_on_button_to_begin);
                            UI_BLE.BLE_UI = 18;
                            startBleActivity();
                        } else {
                            MainActivity.current_icon = 0;

                            if (!one_time_auto_unlock) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.context, SweetAlertDialog.NORMAL_TYPE);
                                pDialog.setTitleText(getString(R.string.pls_note));
                                pDialog.setContentText("Sorry you don't have permission to open this lock");
                                pDialog.show();

                                Toasty.normal(getApplicationContext(), "Sorry you don't have permission to open this lock", getResources().getDrawable(R.drawable.ic_block_black_24dp)).show();
                            } else {
                                unlocked_serial_quick.add(quick_scan_serial);
                                unlocked_time_quick.add(System.currentTimeMillis());

                                makeToast(getString(R.string.access_time_invalid));
                            }

                            processing_lock_permissions = false;
                            BLEService.quick_scan_found_lock_flag = false;
                        }
                    } else {
                        // timed-lock is invalid
                        MainActivity.current_icon = 0;

                        if (!one_time_auto_unlock) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.context, SweetAlertDialog.NORMAL_TYPE);
                            pDialog.setTitleText(getString(R.string.pls_note));
                            pDialog.setContentText(getString(R.string.access_time_invalid));
                            pDialog.show();

                            Toasty.normal(getApplicationContext(), getString(R.string.access_time_invalid), getResources().getDrawable(R.drawable.ic_block_black_24dp)).show();
                        } else {
                            unlocked_serial_quick.add(quick_scan_serial);
                            unlocked_time_quick.add(System.currentTimeMillis());

                            makeToast(getString(R.string.access_time_invalid));
                        }

                        processing_lock_permissions = false;
                        BLEService.quick_scan_found_lock_flag = false;
                    }
                }
            } else {
                if (BLEService.selected_lock_model.equals("GT1000") ||
                        BLEService.selected_lock_model.equals("GT1001") ||
                        BLEService.selected_lock_model.equals("GT2002") ||
                        BLEService.selected_lock_model.equals("GT3002") ||
                        BLEService.selected_lock_model.equals("GT2003") ||
                        BLEService.selected_lock_model.equals("GT2100") ||
                        BLEService.selected_lock_model.equals("GT5100") ||
                        BLEService.selected_lock_model.equals("GT5300") ||
                        BLEService.selected_lock_model.equals("GT5107") ||
                        BLEService.selected_lock_model.equals("GT5109") ||
                        BLEService.selected_lock_model.equals("GT2500") ||
                        BLEService.selected_lock_model.equals("GT2550") ||
                        BLEService.selected_lock_model.equals("GT6200") ||
                        BLEService.selected_lock_model.equals("GT5207")
                ) {
                    startBleActivity();

                    processing_lock_permissions = false;
                    // Clearing both flags here lets the scan loop accept the next match.
                    BLEService.quick_scan_found_lock_flag = false;
                }
            }
        } else {
            // Access denied. A manual tap on a multi-admin share shows the approval list. A manual
            // tap on an offline shared lock removes the lock from this device and from the cloud
            // records before the blocked notice. An automatic match only records the serial and
            // keeps quick mode on.
            MainActivity.clickFlag = 0;
            MainActivity.current_icon = 0;

            if (!one_time_auto_unlock) {
                if (MainActivity.selected_lock_sharedByMode.contains("MULTI")) {     // multi-sign layer
                    showMultiApprovalList();
                } else {    // offline share lock
                    if (MainActivity.selected_isOfflineLock && MainActivity.selected_lock_is_shared) {
                        removeLock(list_scanned_lock.indexOf(BLEService.selected_dashboard_lock));
                    }

                    SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.context, SweetAlertDialog.NORMAL_TYPE);
                    pDialog.setTitleText(getString(R.string.pls_note));
                    pDialog.setContentText(getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin));
                    pDialog.show();
                }

                Toasty.normal(getApplicationContext(), getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin), getResources().getDrawable(R.drawable.ic_block_black_24dp)).show();
            } else {
                unlocked_serial_quick.add(quick_scan_serial);
                unlocked_time_quick.add(System.currentTimeMillis());

                BLEService.quick_scan_mode = true;

                makeToast(getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin));
            }
            processing_lock_permissions = false;
            BLEService.quick_scan_found_lock_flag = false;
        }
    }

    /**
     * Deletes a lock everywhere this device knows of it. Cloud removal runs through listeners: the
     * user's userLocks entry, then either the super admin's copy or, for a super admin, the copy
     * held by the admin it came from, and finally MyAdminLocks entries with the same serial. Local
     * removal does not wait for those callbacks; the SQL tables, the account lists and the three
     * MainActivity lists change at once. Nothing happens unless the lock uid is non-empty and the
     * account has a super admin uid.
     */
    public void removeLock(int position) {
        MyDashboardLocks lock = list_scanned_lock.get(position);
        final String selected_lockname = lock.getLockName();
        final String selected_UID = lock.getLockUID();
        final String selected_serial = lock.getLockSerial();
        final String loggedInUserID = MainActivity.user_uid;

        final DatabaseReference lockReference = FirebaseDatabase.getInstance().getReference("userLocks").child(loggedInUserID);
        if (selected_UID != null && MainActivity.mUserAccountInfo.getSuperAdminUID() != null && selected_UID.length() > 0) {
            lockReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // also remove the copy of the lock held by the admin
                    if (dataSnapshot.hasChild(selected_UID)) {
                        if (!MainActivity.mUserAccountInfo.isSuperAdmin()) {
                            final DatabaseReference superAdminLockReference = FirebaseDatabase.getInstance().getReference("userLocks").child(MainActivity.mUserAccountInfo.getSuperAdminUID());
                            superAdminLockReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if (snapshot.hasChild(selected_UID)) {
                                        DatabaseReference refNextLock = superAdminLockReference.child(selected_UID);
                                        refNextLock.getRef().removeValue();

                                        DatabaseReference superAdminReference = FirebaseDatabase.getInstance().getReference("MyAdminLocks").child(MainActivity.mUserAccountInfo.getSuperAdminUID());
                                        superAdminReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot snapshotMyAdminLocks) {
                                                if (snapshotMyAdminLocks.exists()) {
                                                    for (DataSnapshot chatDeletion : snapshotMyAdminLocks.getChildren()) {
                                                        if (chatDeletion.child("ip45SerialNumber").getValue() != null) {
                                                            if (chatDeletion.child("ip45SerialNumber").getValue().toString().
                                                                    equals(selected_serial)) {
                                                                chatDeletion.getRef().removeValue();
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        } else {
                            // super admin
                            String fromAdmin = dataSnapshot.child(selected_UID).child("fromAdmin").getValue() != null ? dataSnapshot.child(selected_UID).child("fromAdmin").getValue().toString() : "";
                            if (fromAdmin.length() > 0) {
                                // belong to admin
                                final DatabaseReference adminLockReference = FirebaseDatabase.getInstance().getReference("userLocks").child(dataSnapshot.child(selected_UID).child("fromAdmin").getValue().toString());
                                adminLockReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        if (snapshot.hasChild(selected_UID)) {
                                            DatabaseReference refNextLock = adminLockReference.child(selected_UID);
                                            refNextLock.getRef().removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                            }
                        }

                        // remove user locks
                        DatabaseReference dr = dataSnapshot.child(selected_UID).getRef();
                        // The user's own entry is removed after the admin copies are queued, using
                        // the reference from inside the snapshot.
                        dr.removeValue();

                        // remove admin locks
                        DatabaseReference myAdminLocksRef = FirebaseDatabase.getInstance().getReference("MyAdminLocks").child(FirebaseAuth.getInstance().getUid());
                        myAdminLocksRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    for (DataSnapshot chatDeletion : dataSnapshot.getChildren()) {
                                        if (chatDeletion.child("ip45SerialNumber").getValue().toString().
                                                equals(selected_serial)) {
                                            chatDeletion.getRef().removeValue();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // The lock table is cleared by uid, while the user, tag, audit trail and location
            // tables are cleared by lock name.
            DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_deleteBy_lockId(), new Object[]{selected_UID});
            DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_delete_value_bylock(), new Object[]{selected_lockname});
            DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_delete_value_bylock(), new Object[]{selected_lockname});
            DatabaseVariable.db_audittrail.execSQL(DatabaseVariable.audittrail_db_delete_value_bylock(), new Object[]{selected_lockname});
            DatabaseVariable.db_location.execSQL(DatabaseVariable.locationdb_delete_value_bylock(), new Object[]{selected_lockname});

            MainActivity.mUserAccountInfo.removeAdminLock(selected_UID);
            MainActivity.mUserAccountInfo.myDashboardLockList.remove(lock);

            // The same index is removed from all three MainActivity lists so they stay aligned.
            int num = MainActivity.listDashboardLock.indexOf(lock);
            MainActivity.listDashboardLock.remove(num);
            MainActivity.listLockBattery.remove(num);
            MainActivity.listLockLastSync.remove(num);

            // remove it from the ListView and refresh it
            show_dashboard_list();

            // Reset flag
            MainActivity.clickFlag = 0;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String memory_selected_lock_name = sharedPreferences.getString("last_selected_lock_name","");

            // If the remembered last lock is this one, the remembered name is cleared.
            if (BLEService.selected_lock_name.equals(memory_selected_lock_name)) {
                SharedPreferences.Editor edit_preferences = sharedPreferences.edit();
                edit_preferences.putString("last_selected_lock_name", "");
                edit_preferences.commit();
            }
        }
    }

    /**
     * Shows one row per admin from multiApprovalArrayList. An approved admin shows Approved in
     * green. Otherwise, in red, a null remark shows the pending text, a blank remark shows Not
     * Approved, and any other remark is shown as written.
     */
    private class RecycleAdapter extends RecyclerView.Adapter {
        public View v;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int[] colors = new int[]{
                    Color.parseColor("#FFFFFF"),
                    Color.parseColor("#fff5e6")
            };

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_multi_approval, parent, false);

            SimpleItemHolder holder = new SimpleItemHolder(v);

            int colorPos = holder.position % colors.length;
            v.setBackgroundColor(colors[0]);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int[] colors = new int[]{
                    Color.parseColor("#FFF5E6"),
                    Color.parseColor("#FFFFFF")
            };

            SimpleItemHolder SimpleHolder = (SimpleItemHolder) holder;
            SimpleHolder.position = position;

            // The colour is chosen by position parity, with 0 giving the first colour and 1 the
            // second, and is applied to the view held in v.
            int colorPos = SimpleHolder.position % colors.length;
            v.setBackgroundColor(colors[colorPos]);

            MultiApproval valueOfList = multiApprovalArrayList.get(position);
            SimpleHolder.tv_email.setText(valueOfList.getAdminEmail());
            Boolean hasApproved = valueOfList.getHasAllowed();

            if (hasApproved) {
                SimpleHolder.tv_approval.setText("Approved");
                SimpleHolder.tv_approval.setTextColor(MainActivity.context.getResources().getColor(R.color.green_1));
            } else {
                if (valueOfList.getRemark() == null) {
                    SimpleHolder.tv_approval.setText(R.string.pending_approval);
                    SimpleHolder.tv_approval.setTextColor(Color.RED);
                } else {
                    if (valueOfList.getRemark().trim().length() == 0) {
                        SimpleHolder.tv_approval.setText("Not Approved");
                        SimpleHolder.tv_approval.setTextColor(Color.RED);
                    } else {
                        SimpleHolder.tv_approval.setText(valueOfList.getRemark());
                        SimpleHolder.tv_approval.setTextColor(Color.RED);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return multiApprovalArrayList.size();
        }
    }

    ArrayList<MultiApproval> multiApprovalArrayList;

    /**
     * Lists the approval state of each admin from multiApprovalArrayList, as filled by the last
     * approval query; the dialog is built on MainActivity.context.
     */
    private void showMultiApprovalList() {
        final Dialog custom_dialog;

        custom_dialog = new Dialog(MainActivity.context);
        custom_dialog.setContentView(R.layout.multi_approval_list_dialog);
        custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        custom_dialog.show();

        Button bt_okay = custom_dialog.findViewById(R.id.bt_okay);
        RecyclerView rv_multiApproval = custom_dialog.findViewById(R.id.rv_multiApproval);

        rv_multiApproval.setLayoutManager(new LinearLayoutManager(this));
        RecycleAdapter rv_adapter = new RecycleAdapter();
        rv_multiApproval.setAdapter(rv_adapter);
        rv_adapter.notifyDataSetChanged();

        bt_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                custom_dialog.dismiss();
            }
        });
    }

    /**
     * Keeps the two text views of one approval row and the position last bound to it; a click on a
     * row does nothing.
     */
    public final class SimpleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        TextView tv_approval;
        TextView tv_email;

        public SimpleItemHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_approval = itemView.findViewById(R.id.tv_approvalStatus);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Decides whether the current day and time are allowed for a recurring share. Days are stored
     * as 0 to 6 for Sunday to Saturday, so 1,3,5 means Monday, Wednesday and Friday. The weekday
     * is taken from GPS time in the share's own offset. NORMAL-RECURR needs only the day;
     * NORMAL-RECURR-TIMED also needs the time strictly between that day's start and end; every
     * other mode is allowed.
     */
    public boolean checkRecurringAccess() {
        boolean is_allowed = false;
        String recurringDays[] = {};
        List<String> convertRecurringDays = new ArrayList<>();

        if (MainActivity.selected_recurringDays.length() > 0) {
            recurringDays = MainActivity.selected_recurringDays.split(",");
        }

        if (recurringDays.length > 0) {
            for (int i = 0; i < recurringDays.length; i++) {
                switch (recurringDays[i]) {
                    case "0":
                        convertRecurringDays.add("Sun");
                        break;
                    case "1":
                        convertRecurringDays.add("Mon");
                        break;
                    case "2":
                        convertRecurringDays.add("Tue");
                        break;
                    case "3":
                        convertRecurringDays.add("Wed");
                        break;
                    case "4":
                        convertRecurringDays.add("Thu");
                        break;
                    case "5":
                        convertRecurringDays.add("Fri");
                        break;
                    case "6":
                        convertRecurringDays.add("Sat");
                        break;
                }
            }
        }

        // The offset is stored in seconds and converted to milliseconds, so 28800 becomes 28800000
        // and the zone GMT+08:00.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(createGmtOffsetString(true,true, MainActivity.selected_recurringOffset * 1000)));
        cal.setTimeInMillis(MainActivity.currentTimeStampGPS * 1000L);

        String todayDate = "";
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                todayDate = "Sun";
                break;
            case Calendar.MONDAY:
                todayDate = "Mon";
                break;
            case Calendar.TUESDAY:
                todayDate = "Tue";
                break;
            case Calendar.WEDNESDAY:
                todayDate = "Wed";
                break;
            case Calendar.THURSDAY:
                todayDate = "Thu";
                break;
            case Calendar.FRIDAY:
                todayDate = "Fri";
                break;
            case Calendar.SATURDAY:
                todayDate = "Sat";
                break;
        }

        if (MainActivity.selected_lock_sharedByMode.equals("NORMAL-RECURR")) { // Recurring
            if (convertRecurringDays.size() > 0 && convertRecurringDays.contains(todayDate)) {
                is_allowed = true;
            }
        } else if (MainActivity.selected_lock_sharedByMode.equals("NORMAL-RECURR-TIMED")) { // RecurringTimed
            if (convertRecurringDays.size() > 0 && convertRecurringDays.contains(todayDate)) {
                Calendar startTimeCal = Calendar.getInstance(TimeZone.getTimeZone(createGmtOffsetString(true,true, MainActivity.selected_recurringOffset * 1000)));
                startTimeCal.setTimeInMillis(MainActivity.currentTimeStampGPS * 1000L);
                // Start and end are seconds after midnight: 32400 gives 9:00 and 64800 gives
                // 18:00. Seconds are set to 0, on the same day as the GPS time.
                startTimeCal.set(Calendar.HOUR_OF_DAY, (int) Math.floor(MainActivity.selected_recurringStart / 3600));
                startTimeCal.set(Calendar.MINUTE, (int) Math.floor((MainActivity.selected_recurringStart % 3600) / 60));
                startTimeCal.set(Calendar.SECOND, 0);

                long timestamp_startTime = startTimeCal.getTimeInMillis() / 1000;

                Calendar endTimeCal = Calendar.getInstance(TimeZone.getTimeZone(createGmtOffsetString(true,true, MainActivity.selected_recurringOffset * 1000)));
                endTimeCal.setTimeInMillis(MainActivity.currentTimeStampGPS * 1000L);
                endTimeCal.set(Calendar.HOUR_OF_DAY, (int) Math.floor(MainActivity.selected_recurringEnd / 3600));
                endTimeCal.set(Calendar.MINUTE, (int) Math.floor((MainActivity.selected_recurringEnd % 3600) / 60));
                endTimeCal.set(Calendar.SECOND, 0);

                long timestamp_endTime = endTimeCal.getTimeInMillis() / 1000;

                if ((MainActivity.currentTimeStampGPS > timestamp_startTime) &&
                        (MainActivity.currentTimeStampGPS < timestamp_endTime)) {
                    is_allowed = true;
                }
            }
        } else { // Normal
            is_allowed = true;
        }

        return is_allowed;
    }

    /**
     * Formats a millisecond offset as a zone id. For example, -19800000 ms is -330 minutes, giving
     * sign -, hours 05 and minutes 30: GMT-05:30 with both flags set, or -0530 with neither. Any
     * part below a whole minute is dropped by the integer division.
     */
    public static String createGmtOffsetString(boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads value with zeros to count digits: 7 with count 2 gives 07, while 123 stays 123
     * because nothing is cut off.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Starts polling for GPS time and shows a progress dialog with a Cancel button. A dialog that
     * is already showing is reused; a closed one is replaced, so the cancel listener always refers
     * to the current dialog.
     */
    public void waitForGpsTime() {
        HandlerGpsTime.postDelayed(runnableGpsTime, 100);

        if (waitForGpsTimeDialog == null) {
            waitForGpsTimeDialog = new SweetAlertDialog(MainActivity.context, SweetAlertDialog.PROGRESS_TYPE);
            waitForGpsTimeDialog.setTitleText(getString(R.string.initializing));
            waitForGpsTimeDialog.setCanceledOnTouchOutside(false);
            waitForGpsTimeDialog.setCancelButton(R.string.cancel, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    waitForGpsTimeDialog.cancel();
                    HandlerGpsTime.removeCallbacks(runnableGpsTime);
                }
            });
            waitForGpsTimeDialog.showCancelButton(true);
            waitForGpsTimeDialog.show();
        } else {
            if (!waitForGpsTimeDialog.isShowing()) {
                waitForGpsTimeDialog = new SweetAlertDialog(MainActivity.context, SweetAlertDialog.PROGRESS_TYPE);
                waitForGpsTimeDialog.setTitleText(getString(R.string.initializing));
                waitForGpsTimeDialog.setCanceledOnTouchOutside(false);
                waitForGpsTimeDialog.setCancelButton(R.string.cancel, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        waitForGpsTimeDialog.cancel();
                        HandlerGpsTime.removeCallbacks(runnableGpsTime);
                    }
                });

                waitForGpsTimeDialog.showCancelButton(true);
                waitForGpsTimeDialog.show();
            }
        }
    }

    /**
     * Checks the lock group node, keyed by the sharer's email, before the normal share check. A
     * true allowAccess passes on to checkPermissionForSharedLock, which opens its own progress
     * dialog after this one is closed. False, or a missing node, denies access through
     * lock_access. Without a network, the handling matches checkPermissionForSharedLock.
     */
    private void checkPermissionForLockGroup() {
        if (Helper_Network.haveNetworkConnection(this)) { // has network connection
            customProgressBar.ShowProgressBar(ActivityNearbyScan.this, "permission");

            Query query = FirebaseDatabase.getInstance().getReference("lockGroupManagement").child(MainActivity.selected_share_lock_sharedByEmail);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    customProgressBar.closeDialog(0);

                    if (dataSnapshot.exists()) {
                        boolean allow_access = Boolean.parseBoolean(dataSnapshot.child("allowAccess").getValue().toString());

                        if (allow_access) { // still have access
                            checkPermissionForSharedLock();
                        } else { // no access anymore
                            MainActivity.allow_lock_access = false;
                            lock_access();
                        }
                    } else { // no access anymore
                        MainActivity.allow_lock_access = false;
                        lock_access();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(ActivityNearbyScan.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            if (!one_time_auto_unlock) {
                SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.context, SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText(getString(R.string.pls_note));
                pDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
                pDialog.show();
            } else {
                unlocked_serial_quick.add(quick_scan_serial);
                unlocked_time_quick.add(System.currentTimeMillis());

                BLEService.quick_scan_mode = true;

                makeToast(getString(R.string.you_are_not_connected_access_lock));
            }
            processing_lock_permissions = false;
        }
    }

    /**
     * Second layer for locks shared through an admin. It finds registered users whose stored value
     * equals the sharer's email; if that user is the owner, the first layer's result stands.
     * Otherwise it looks up the user's own token in that user's sharing registry and reads
     * allowAccess. For an allowed multi-admin share with an approvals node, it counts approvals as
     * checkPermissionForSharedLock does. Without a network, only a notice is shown.
     */
    private void twoLayerCheckingForSharedLock() {
        MainActivity.totalApprovedMembers = 0;
        MainActivity.approvalCounter = 0;
        multiApprovalArrayList = new ArrayList<MultiApproval>();

        if (Helper_Network.haveNetworkConnection(this)) {
            String email_sharedLock = MainActivity.selected_share_lock_sharedByEmail;
            DatabaseReference ref_tgt_user = Firebase_DB_management.database.getReference();
            // orderByValue().equalTo matches every user entry whose stored value is the sharer's
            // email, and the loop below handles each match.
            Query query_user_id = ref_tgt_user.child("registeredUsersOnPlatform").orderByValue().equalTo(email_sharedLock);

            query_user_id.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {    // user exists
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // The sharer is the owner itself, so no further sharing entry needs
                            // checking.
                            if (snapshot.getKey().equals(MainActivity.selected_lock_ownedBy_uid)) {   // same owner
                                finishChecking();
                            } else {
                                // check for share lock
                                Query query_shared_lock = Firebase_DB_management.database.getReference("retractableSharingRegistry").child(snapshot.getKey()).orderByChild("shareAccessToken").equalTo(MainActivity.selected_shareAccessToken);
                                query_shared_lock.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshotShareLock) {
                                        if (snapshotShareLock.exists()) {
                                            for (DataSnapshot sharedLock : snapshotShareLock.getChildren()) {
                                                HashMap<String, Object> obj = (HashMap<String, Object>) sharedLock.getValue();

                                                boolean allow_access = false;
                                                if (obj.containsKey("allowAccess")) {
                                                    allow_access = Boolean.valueOf(obj.get("allowAccess").toString());
                                                }

                                                MainActivity.allow_lock_access = allow_access;

                                                if (!MainActivity.selected_lock_sharedByMode.contains("MULTI")) {
                                                    finishChecking();
                                                } else {
                                                    // A multi-admin share that is already denied, or has
                                                    // no approvals node, ends with the value read from
                                                    // allowAccess.
                                                    if (MainActivity.allow_lock_access && MainActivity.selected_lock_sharedByMode.contains("MULTI") && obj.containsKey("multiSharingAdmins")) {
                                                        Query query = query_shared_lock.getRef().child(sharedLock.getKey()).child("multiSharingAdmins");

                                                        query.addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                // Same counting as in checkPermissionForSharedLock,
                                                                // with the counters reset at the start of this
                                                                // method.
                                                                MainActivity.totalNeededApproval = dataSnapshot.getChildrenCount();

                                                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                                    HashMap<String, Object> obj = (HashMap<String, Object>) snapshot.getValue();
                                                                    String master_admin_email = obj.get("adminEmail").toString();

                                                                    Boolean hasAllowed = Boolean.parseBoolean(obj.get("hasAllowed").toString());
                                                                    MultiApproval data = snapshot.getValue(MultiApproval.class);   // singular Admin

                                                                    multiApprovalArrayList.add(data);

                                                                    if (Boolean.TRUE == hasAllowed) {
                                                                        MainActivity.totalApprovedMembers++;
                                                                    }

                                                                    MainActivity.approvalCounter++;
                                                                }

                                                                if (MainActivity.approvalCounter == MainActivity.totalNeededApproval) {
                                                                    if (MainActivity.totalNeededApproval == MainActivity.totalApprovedMembers) {
                                                                        // all admins approved
                                                                        MainActivity.allow_lock_access = true;

                                                                        customProgressBar.closeDialog(10);

                                                                        lock_access();
                                                                    } else {
                                                                        // cancelled
                                                                        MainActivity.allow_lock_access = false;

                                                                        customProgressBar.closeDialog(10);
                                                                        lock_access();
                                                                    }

                                                                    for (int c = 0; c < multiApprovalArrayList.size(); c++) {
                                                                        MultiApproval multiApproval = multiApprovalArrayList.get(c);
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                                customProgressBar.closeDialog(0);
                                                                Toast.makeText(ActivityNearbyScan.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    } else {
                                                        finishChecking();
                                                    }
                                                }
                                            }
                                        } else {
                                            // wrong email or not a registered user
                                            MainActivity.allow_lock_access = false;
                                            finishChecking();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        customProgressBar.closeDialog(0);
                                        Toast.makeText(ActivityNearbyScan.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } else {
                        // wrong email or not a registered user
                        MainActivity.allow_lock_access = false;
                        finishChecking();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(ActivityNearbyScan.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else { // no network connection
            SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.context, SweetAlertDialog.NORMAL_TYPE);
            pDialog.setTitleText(getString(R.string.pls_note));
            pDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            pDialog.show();
        }
    }

    /**
     * Prepares the global selection for one lock and starts the permission chain. The three checks
     * run in order and stop at the first false, each showing its own prompt. The lock's row is
     * read from the local lock table by uid. The share mode then picks the lock group check, the
     * online shared check, or immediate access for offline locks. The parameter shadows the static
     * field of the same name, so it is copied in explicitly.
     */
    public void tapOnLock(MyDashboardLocks myDashboardLocks, final boolean one_time_auto_unlock) {
        if (isBluetoothEnabled() && isLocationPermissionEnabled() && checkGps()) {
            ActivityNearbyScan.one_time_auto_unlock = one_time_auto_unlock;

            // The device clock sets these second-based timestamps; the GPS time used for access
            // windows is kept separately.
            MainActivity.currentTimeStamp = System.currentTimeMillis() / 1000;
            MainActivity.currentTimeStampDouble = (double) MainActivity.currentTimeStamp;
            MainActivity.lock_settings_status = false;
            BLEService.skip_verify_password_UI = false;
            BLEService.is_sendTimeStamp = true;
            BLEService.Ble_Mode = 0;
            BLEService.mBluetoothDeviceAddress = null;
            MainActivity.stopScanningForAddLock = false;
            BLEService.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
            BLEService.isShackleOpened = false;
            BLEService.isInitialStateOpened = false;
            BLEService.isLockInChargingState = false;
            MainActivity.clickFlag = 0;
            MainActivity.current_icon = 0;
            MainActivity.scanning_new_lock = false;

            MainActivity.add_old_lock = false;
            MainActivity.current_icon = 1;

            String lock_uid = myDashboardLocks.getLockUID();

            BLEService.selected_lock_name = myDashboardLocks.getLockName();
            BLEService.selected_dashboard_lock = myDashboardLocks;

            // getting selected_lock's sharemode or normal
            Cursor cursor = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{lock_uid});

            // If no row matches, the selected values from the previously selected lock stay in
            // place. The start and end dates must be numeric text and the recurring columns
            // integer text, or parsing throws.
            if (cursor.moveToNext()) {
                BLEService.selected_lock_password = cursor.getString(1);
                BLEService.selected_lock_model = cursor.getString(2);
                BLEService.selected_lock_version = cursor.getString(3);
                BLEService.selectedLockIP45Serial = cursor.getString(5);
                BLEService.selected_lock_address = cursor.getString(6);
                MainActivity.selected_Start_Date = Double.valueOf(cursor.getString(8));
                MainActivity.selected_End_Date = Double.valueOf(cursor.getString(9));
                MainActivity.selected_isOfflineLock = Boolean.valueOf(cursor.getString(15));
                MainActivity.selected_lock_sharedByMode = cursor.getString(16);

                MainActivity.selected_lock_uid = cursor.getString(11);
                MainActivity.selected_userLocks_id = cursor.getString(11);
                MainActivity.selected_lock_ownedBy_uid = cursor.getString(12);  // ownedBy_uid of owner
                MainActivity.selected_share_lock_sharedByEmail = cursor.getString(10);  // ownedByEmail
                MainActivity.selected_shareAccessToken = cursor.getString(13);
                MainActivity.selected_shareAccessTokenByAdmin = cursor.getString(19);   // sub-admin token
                MainActivity.selected_sharePermissionType = cursor.getInt(17);
                MainActivity.selected_recurringDays = cursor.getString(22);
                MainActivity.selected_recurringStart = Integer.parseInt(cursor.getString(23));
                MainActivity.selected_recurringEnd = Integer.parseInt(cursor.getString(24));
                MainActivity.selected_recurringOffset = Integer.parseInt(cursor.getString(25));
            }
            cursor.close();

            // An empty sharer email marks the lock as the user's own.
            if (MainActivity.selected_share_lock_sharedByEmail.equals("")) {
                MainActivity.selected_lock_is_shared = false;
            } else {
                MainActivity.selected_lock_is_shared = true;
            }

            CurrentSelectedLockInfo currentSelectedLockInfo = CurrentSelectedLockInfo.getInstance();
            currentSelectedLockInfo.setLockModel(BLEService.selected_lock_model);
            currentSelectedLockInfo.setLockSerialNumber(BLEService.selectedLockIP45Serial);
            currentSelectedLockInfo.setLockName(BLEService.selected_lock_name);
            currentSelectedLockInfo.setLockPassword(BLEService.selected_lock_password);
            currentSelectedLockInfo.setLockUid(MainActivity.selected_userLocks_id);
            currentSelectedLockInfo.setOfflineLock(MainActivity.selected_isOfflineLock);
            currentSelectedLockInfo.setShareLockMode(MainActivity.selected_lock_sharedByMode);
            currentSelectedLockInfo.setSharedByEmail(MainActivity.selected_share_lock_sharedByEmail);
            currentSelectedLockInfo.setOwnedByUid(MainActivity.selected_lock_ownedBy_uid);
            currentSelectedLockInfo.setShareAccessToken(MainActivity.selected_shareAccessToken);
            currentSelectedLockInfo.setSharedLock(MainActivity.selected_lock_is_shared);
            currentSelectedLockInfo.setSharePermissionType(MainActivity.selected_sharePermissionType);
            currentSelectedLockInfo.setBatteryLevelReceived(false);
            currentSelectedLockInfo.setTotalTagAuditTrailCount(0);
            currentSelectedLockInfo.setTotalTagCount(0);
            currentSelectedLockInfo.setLockRole(0);
            currentSelectedLockInfo.setLockVersion("1.0");

            String shareLockMode = MainActivity.selected_lock_sharedByMode;

            TaskManagement.current_function = 48;  // unlock function
            TaskManagement.password_varified = false;
            TaskManagement.password_varified_correct = false;

            if (shareLockMode.contains("LOCKGROUP")) {
                // check for lockGroup PERMISSION
                checkPermissionForLockGroup();
            } else {
                // Online locks always go through the shared check, as do offline shared locks
                // while a network is available. Offline locks that skip that check are allowed at
                // once.
                if ((MainActivity.selected_isOfflineLock && MainActivity.selected_lock_is_shared &&
                        Helper_Network.haveNetworkConnection(this)) || !MainActivity.selected_isOfflineLock) {
                    // online shared lock has to check whether the sharing is removed / shared by Admin
                    checkPermissionForSharedLock();
                } else if (MainActivity.selected_isOfflineLock && MainActivity.selected_lock_is_shared &&
                                !Helper_Network.haveNetworkConnection(this)) {
                    // offline shared lock has no network
                    MainActivity.allow_lock_access = true;
                    lock_access();
                } else {
                    // offline owned lock
                    MainActivity.allow_lock_access = true;
                    lock_access();
                }
            }

            // Reset right after the checks have been started; their Firebase callbacks finish
            // later.
            MainActivity.clickFlag = 0;
        }
    }

    /**
     * Measures the panel after layout by posting, then slides the button and the panel up by that
     * height over 250 ms. For a 600 px panel both move by -600 px, and closeSettings later moves
     * them by +600 px.
     */
    private void openSettings() {
        ll_scan_settings.post(new Runnable() {
            @Override
            public void run() {
                settings_height = ll_scan_settings.getHeight();

                cl_start_scan.animate().translationYBy(-settings_height).setDuration(250).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        is_anim_running = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        is_settings_open = !is_settings_open;
                        is_anim_running = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
                ll_scan_settings.animate().translationYBy(-settings_height).setDuration(250).start();
            }
        });
    }

    /**
     * Reverses openSettings using the height it stored.
     */
    private void closeSettings() {
        cl_start_scan.animate().translationYBy(settings_height).setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                is_anim_running = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                is_settings_open = !is_settings_open;
                is_anim_running = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
        ll_scan_settings.animate().translationYBy(settings_height).setDuration(250).start();
    }

    BLEService mService;
    /**
     * Returns true only when Bluetooth is usable. On API 31 and later, a missing scan or connect
     * permission triggers a request with code 1 and returns false. On any API level, a disabled
     * adapter triggers the system enable request and returns false. The caller has to try again
     * after the user responds.
     */
    public Boolean isBluetoothEnabled() {
        Boolean return_value = false;

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {        // API 31 and later
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
                return return_value;
            }
            // continue with typical Bluetooth handling
            if (!btAdapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
                return return_value;
            }
        } else {        // API 30 and below
            if (!btAdapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
                return return_value;
            }
        }

        return_value = true;
        return return_value;
    }

    /**
     * Returns false whenever fine location is not granted, even while a request is being shown, so
     * callers must try again later. If the user chose never to be asked again, a dialog offers the
     * app settings screen; otherwise the custom request dialog is shown.
     */
    public boolean isLocationPermissionEnabled() {
        Boolean allow_location = true;

        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.
                ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            allow_location = false;

            if (PermissionUtils.neverAskAgainSelected(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.location_permission));
                builder.setMessage(getString(R.string.location_permission_enabling));

                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", ActivityNearbyScan.this.getPackageName(), null);
                        intent.setData(uri);
                        ActivityNearbyScan.this.startActivity(intent);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                requestLocation();
            }
        }

        return allow_location;
    }

    /**
     * Returns whether the GPS provider is on; if it is off, it offers the location settings
     * screen, and Cancel also resets MainActivity.clickFlag. Separately, and even when GPS is off,
     * it installs the shared GPS listener the first time MainActivity.locationListener is null.
     * That listener asks for updates every 1000 ms with no minimum distance.
     */
    public boolean checkGps() {
        boolean is_gps_enabled = true;

        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled) {
            is_gps_enabled = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.location_permission));
            builder.setMessage(getString(R.string.gps_for_scanning));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override

                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.clickFlag = 0;
                    dialog.cancel();
                }
            });
            builder.show();
        }

        if (MainActivity.locationListener == null) {
            MainActivity.locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                        // Only GPS fixes set the time, converted from milliseconds to seconds:
                        // 123456789 ms becomes 123456 s. lock_access and checkRecurringAccess use
                        // this clock.
                        MainActivity.currentTimeStampGPS = location.getTime() / 1000;
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            service.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, MainActivity.locationListener);
        }

        return is_gps_enabled;
    }

    Dialog locationDialog;

    /**
     * One dialog is kept and reused. Its content and listeners are set again on each call, and it
     * is shown only if not already showing. Turn On requests fine location with code 1.
     */
    private void requestLocation() {
        if (locationDialog == null) {
            locationDialog = new Dialog(this);
        }
        locationDialog.setContentView(R.layout.location_access_permission);
        locationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
        tv_cancel = locationDialog.findViewById(R.id.tv_close);
        tv_turnOn = locationDialog.findViewById(R.id.tv_turnOn);

        tv_turnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(ActivityNearbyScan.this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                locationDialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
            }
        });
    }

    TextView tv_turnOn, tv_cancel;

    /**
     * Resets the per-connection flags of the service and Fragment_BLE, then branches on
     * one_time_auto_unlock. An automatic match copies the selected lock's identity and opens the
     * quick-unlock dialog. A manual tap opens Activity_BLE with the same identity as extras and
     * clears the processing flags. The receiving activity has to read the same key strings,
     * spelled exactly as here.
     */
    private void startBleActivity() {
        BLEService.verified_password_done = false;
        MainActivity.scanning_new_lock = false;
        BLEService.notification_stay_connected = 0;
        BLEService.notification_stay_connected_showed1 = false;
        BLEService.notification_stay_connected_showed2 = false;
        Fragment_BLE.get_init_battery_level_done = false;
        Fragment_BLE.get_battery_level_counter = 0;
        Fragment_BLE.reconnect_msg_show = false;

        if (one_time_auto_unlock) {
            currentLockOwnedBy = MainActivity.selected_lock_ownedBy_uid;
            currentLockShareAccessToken = MainActivity.selected_shareAccessToken;
            currentLockSharedByMode = MainActivity.selected_lock_sharedByMode;
            currentLock_uid = MainActivity.selected_lock_uid;

            setupQuickUnlockDialog();
        } else {
            Intent next_intent = new Intent(this, Activity_BLE.class);
            next_intent.putExtra("selected_lock_owendBy_uid", MainActivity.selected_lock_ownedBy_uid);
            next_intent.putExtra("selected_shareAccessToken", MainActivity.selected_shareAccessToken);
            next_intent.putExtra("selected_lock_sharedByMode", MainActivity.selected_lock_sharedByMode);
            next_intent.putExtra("selected_lock_uid", MainActivity.selected_lock_uid);
            startActivity(next_intent);

            processing_lock_permissions = false;
            BLEService.quick_scan_found_lock_flag = false;
        }
    }

    TextView tv_countdown, tv_serial_number, tv_match_found_msg;

    /**
     * Shows the allow button or the granted icon for background location, then refreshes the
     * geofence permission panel. It runs from onCreate and from each onResume.
     */
    private void checkBackgroundAllowed(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            btn_allow_background.setVisibility(View.VISIBLE);
            iv_background_allowed.setVisibility(View.GONE);
        } else {
            btn_allow_background.setVisibility(View.GONE);
            iv_background_allowed.setVisibility(View.VISIBLE);
        }

        checkGeofencePermissionsAllowed();
    }

    /**
     * Geofencing needs background location, fine location and, from API 29, the overlay
     * permission; below API 29 the overlay counts as granted. Each row shows a granted icon or an
     * allow control. If any permission is missing, the permission panel replaces the geofence
     * content. The geofence options are then hidden whatever the stored switch says, because the
     * last enableGeofence call passes false.
     */
    private void checkGeofencePermissionsAllowed() {
        // Geofence Background Permission
        boolean are_geofence_permissions_allowed = true;

        int backgroundST = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (backgroundST != PackageManager.PERMISSION_GRANTED) {
            iv_background_geofence_allowed.setVisibility(View.GONE);
            iv_background_geofence_unallowed.setVisibility(View.VISIBLE);
            are_geofence_permissions_allowed = false;
        } else {
            iv_background_geofence_allowed.setVisibility(View.VISIBLE);
            iv_background_geofence_unallowed.setVisibility(View.GONE);
        }

        // Precise Location Permission
        int preciseST = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (preciseST != PackageManager.PERMISSION_GRANTED) {
            iv_precise_location_allowed.setVisibility(View.GONE);
            btn_allow_precise_geofence.setVisibility(View.VISIBLE);
            are_geofence_permissions_allowed = false;
        } else {
            iv_precise_location_allowed.setVisibility(View.VISIBLE);
            btn_allow_precise_geofence.setVisibility(View.GONE);
        }

        // Overlay Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) {
            iv_draw_over_allowed.setVisibility(View.GONE);
            btn_allow_draw_over_geofence.setVisibility(View.VISIBLE);
            are_geofence_permissions_allowed = false;
        } else {
            iv_draw_over_allowed.setVisibility(View.VISIBLE);
            btn_allow_draw_over_geofence.setVisibility(View.GONE);
        }

        if (are_geofence_permissions_allowed) {
            ll_geofence_content.setVisibility(View.VISIBLE);
            ll_geofence_permissions.setVisibility(View.GONE);
        } else {
            ll_geofence_content.setVisibility(View.GONE);
            ll_geofence_permissions.setVisibility(View.VISIBLE);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
            enableGeofence(prefs.getBoolean("GEOFENCE_CHECKED_KEY", false));
            enableGeofence(false);
        }
    }

    /**
     * Builds a fresh full-screen quick-unlock dialog for the matched lock and starts its three
     * runnables. Back and outside touches cannot close it, so only the shut-down button or
     * runnable_dc close it. The countdown is posted at once, runnable_dc after 500 ms and
     * runnable_unlock after 2000 ms. The countdown is therefore already in stage 1 with 15 seconds
     * when runnable_dc first checks it; otherwise stage 0 with 0 seconds would read as an expired
     * window and close the dialog.
     */
    private void setupQuickUnlockDialog () {
        dialog_quick_unlock = new Dialog(this);
        dialog_quick_unlock.setContentView(R.layout.activity_quick_unlock);
        dialog_quick_unlock.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_quick_unlock.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        dialog_quick_unlock.setCancelable(false);
        dialog_quick_unlock.setCanceledOnTouchOutside(false);

        // Per-dialog state is reset here, so the checks in the runnables start from a clean
        // attempt.
        one_time_unlock_done = false;
        BLEService.disconnect_triggered = false;
        BLEService.pending_shut_down = false;
        BLEService.mBluetoothDeviceAddress = null;
        BLEService.ready_update_parameter = true;
        BLEService.wrong_password = false;

        disconnect_retry_count = 0;

        btn_shut_down = dialog_quick_unlock.findViewById(R.id.btn_shutdown_sleep);
        tv_countdown = dialog_quick_unlock.findViewById(R.id.tv_countdown);
        pb_countdown = dialog_quick_unlock.findViewById(R.id.pb_countdown);

        tv_serial_number = dialog_quick_unlock.findViewById(R.id.tv_serial_number);
        tv_match_found_msg = dialog_quick_unlock.findViewById(R.id.tv_match_found_msg);

        tv_serial_number.setText(getString(R.string.serial_number_colon) + BLEService.quick_scan_found_lock_serial);

        if (MainActivity.mUserAccountInfo.isSuperAdmin()) {
            user_type = 2;
        } else if (MainActivity.mUserAccountInfo.isAdmin()) {
            user_type = 1;
        }

        countdown_stage = 0;
        countdown_sec = 0;
        disconnect_retry_count = 0;
        one_time_shackle_opened = false;
        sent_lock_status = false;

        btn_shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeQuickUnlockDialog(true);
            }
        });

        handler_dc.postDelayed(runnable_dc, 500);
        handler_unlock.postDelayed(runnable_unlock, 2000);
        handler_countdown.post(runnable_countdown);

        // Connection to the lock is allowed only while the dialog is open; closeQuickUnlockDialog
        // sets this back to false.
        BLEService.allow_connection_to_lock = true;
        BLEService.drasarenDeviceFound = false;

        BLEService.quick_scan_found_lock_flag = false;
        processing_lock_permissions = false;

        // The action bar is hidden for the full-screen dialog and shown again on close.
        getSupportActionBar().hide();

        try {
            dialog_quick_unlock.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the quick-unlock dialog and ends its runnables by clearing the three handlers, then
     * blocks further lock connections and disconnects; the scan itself keeps running. The serial
     * and time are appended afterwards, outside the try, so they are recorded even if the dismiss
     * throws, for example when no dialog has been built yet.
     */
    private void closeQuickUnlockDialog (boolean removing) {
        try {
            dialog_quick_unlock.dismiss();

            handler_unlock.removeCallbacks(runnable_unlock);
            handler_unlock.removeCallbacksAndMessages(null);

            handler_dc.removeCallbacks(runnable_dc);
            handler_dc.removeCallbacksAndMessages(null);

            handler_countdown.removeCallbacks(runnable_countdown);
            handler_countdown.removeCallbacksAndMessages(null);

            getSupportActionBar().show();

            BLEService.allow_connection_to_lock = false;

            if(removing) {
                BLEService.quick_unlock_block_scan_result = false;
            }

            mService.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        unlocked_serial_quick.add(quick_scan_serial);

        if (is_geofence) {
            unlocked_serial_geofence.add(quick_scan_serial);
        }

        unlocked_time_quick.add(System.currentTimeMillis());
    }

    /**
     * Uploads the lock's battery level and last use to lockHardwareStatus, and its last access
     * location to whereourlocksat, each keyed by serial and replaced whole by setValue. The time
     * is GPS seconds times 1000, so 123456 becomes 123456000; the device clock in milliseconds is
     * used when no GPS time exists. Nothing is written for an empty serial.
     */
    private void updateLockInfo() {
        long last_updated_ts = MainActivity.currentTimeStampGPS > 0 ?
                MainActivity.currentTimeStampGPS *1000 : System.currentTimeMillis();

        //To update lock battery level and lastupdated time by the lock server.
        HashMap<String, Object> updateStatus_obj = new HashMap<>();
        updateStatus_obj.put("batteryLevel", BLEService.battery_level);

        // getting the time of the lock from gps if cannot obtain then use current date time of android
        updateStatus_obj.put("lastUpdated", last_updated_ts);

        updateStatus_obj.put("lockSerial", BLEService.selectedLockIP45Serial);
        updateStatus_obj.put("accessedPlatform", "Android");
        updateStatus_obj.put("UIDOfUser", MainActivity.user_uid);

        if (BLEService.selectedLockIP45Serial.length() > 0) {
            FirebaseDatabase.getInstance().getReference("lockHardwareStatus").child(BLEService.selectedLockIP45Serial).setValue(updateStatus_obj);
        }

        String address = getResources().getString(R.string.no_address_found);
        try {
            // The reverse lookup runs on the calling thread, which for runnable_dc is the main
            // thread. The coordinates are cast to float first, keeping about seven significant
            // digits. Any failure leaves the no-address text.
            address = getReverseGeoLocationString((float) BLEService.selected_lock_address_latitude, (float) BLEService.selected_lock_address_longitude);
        } catch (Exception e) {
        }

        //To update the last accessed location of the lock.
        HashMap<String, Object> location_obj = new HashMap<>();
        location_obj.put("accessedPlatform", "Android");
        location_obj.put("emailOfUser", MainActivity.email);
        location_obj.put("lastAccessedTime", last_updated_ts);
        location_obj.put("LatitudeLastAccessed", BLEService.selected_lock_address_latitude);
        location_obj.put("LongitudeLastAccessed", BLEService.selected_lock_address_longitude);
        location_obj.put("UIDOfUser", MainActivity.user_uid);
        location_obj.put("Placemark", address);

        if (BLEService.selectedLockIP45Serial.length() > 0) {
            FirebaseDatabase.getInstance().getReference("whereourlocksat").child(BLEService.selectedLockIP45Serial).setValue(location_obj);
        }
    }

    /**
     * Replaces the single geofence with id GF1. The old one is removed and, when that call
     * completes, whether or not it succeeded, a new circular fence is added for enter and exit
     * that never expires. With the initial trigger on enter, a device already inside the circle
     * gets an enter event straight away.
     */
    @SuppressLint("MissingPermission")
    public void createGeofence(double latitude, double longitude, float radius) {
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this);

        String geofenceID = "GF1";

        List<String> geofenceIds = Collections.singletonList(geofenceID);
        geofencingClient.removeGeofences(geofenceIds).addOnCompleteListener(new OnCompleteListener<Void>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Geofence geofence = new Geofence.Builder()
                        .setRequestId(geofenceID)
                        .setCircularRegion(latitude, longitude, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build();

                GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                        .addGeofence(geofence)
                        .build();

                geofencingClient.addGeofences(geofencingRequest, getGeofencePendingIntent())
                        .addOnSuccessListener(v -> Log.d("Geofence", "Geofence added"))
                        .addOnFailureListener(e -> Log.e("Geofence", "Error adding geofence", e));
            }
        });
    }

    /**
     * Broadcasts geofence events to GeofenceBroadcastReceiver with request code 0. The intent is
     * mutable so the location services can add the event details when they fire it.
     */
    private PendingIntent getGeofencePendingIntent() {
        return PendingIntent.getBroadcast(
                this, 0, new Intent(this, GeofenceBroadcastReceiver.class),
                PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Returns the first address line for the point, or the no-address text when the lookup finds
     * nothing or throws.
     */
    private String getReverseGeoLocationString(float latitude, float longitude) {
        String result = getResources().getString(R.string.no_address_found);
        Geocoder geo = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geo.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address addr = addresses.get(0);
                result = addr.getAddressLine(0);
            }
        } catch (Exception e) {
        }

        return result;
    }

    Toast toaster;

    /**
     * Cancels the previous toast so rapid messages replace each other instead of queueing.
     */
    public void makeToast(String msg) {
        if (toaster != null) {
            toaster.cancel();
        }
        toaster = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toaster.show();
    }

    /**
     * The up arrow finishes the activity directly, without the scan stop done by the back
     * callback.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the screen as active for the service and reads the permissions again, which picks up
     * changes made in system settings while the user was away.
     */
    @Override
    protected void onResume() {
        super.onResume();

        currently_in_foreground = true;
        BLEService.currently_in_quick_unlock_activity = true;
        checkBackgroundAllowed();
    }

    /**
     * Scanning continues in the background only in quick mode with background location granted. In
     * every other case the scan is stopped and the idle state restored.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!BLEService.quick_scan_mode || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopQuickScan(true);

            currently_in_foreground = false;

            buttonStopScan();
        }
    }

    /**
     * Releases the binding and both receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbind Service
        unbindService(mConnection);
        unregisterReceiver(gpsReceiver);
        unregisterReceiver(bluetoothReceiver);

        BLEService.currently_in_quick_unlock_activity = false;
    }

    /**
     * Stores the bound service, then starts a scan when the activity was opened for the geofence
     * and stops any scan otherwise, so each new binding sets the initial scan state.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
            mService = binder.getService();

            if (is_geofence) {
                buttonStartScan();
            } else if (!is_geofence) {
                buttonStopScan();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };
}
