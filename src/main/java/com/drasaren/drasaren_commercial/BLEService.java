package com.drasaren.drasaren_commercial;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;

import com.drasaren.drasaren_commercial.globalInstance.CurrentSelectedLockInfo;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

/**
 * Bluetooth LE service that scans for, connects to and talks to the locks; the screens read and set its static state.
 *
 * <p>A lock advertises SERVICE_UUID with its serial number as its name. Its GATT service
 * SERVICE_UUID takes frames (laid out as TaskManagement describes) on TO_LOCK_UUID and notifies
 * its answers on FROM_LOCK_UUID. After connecting, the service asks the lock's version, status
 * and battery; after that it sends the command that the screens put in Ble_Mode, one at a time.
 * A status frame that the lock sends by itself tells that the shackle moved. Once an IP66 lock
 * (serial F…) or a LOTO lock (serial L…) has opened with its password, it is asked for the
 * openings it kept by itself, which go to its tag or passcode audit trail.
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
    public static FirebaseDatabase managerDatabase = FirebaseDatabase.getInstance();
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

    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID TO_LOCK_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID FROM_LOCK_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Queries; the lock answers each with a frame of the same command. */
    private static final int CMD_VERSION = 0x01;
    private static final int CMD_STATUS = 0x02;
    private static final int CMD_BATTERY = 0x03;
    /** Asks an IP66 or LOTO lock for the openings it kept; see keptOpeningsReceived. */
    private static final int CMD_KEPT_OPENINGS = 0x04;

    /** Battery percentages up to this count as low, as on the dashboard. */
    private static final int LOW_BATTERY = 15;
    private static final long ADD_SCAN_TIMEOUT_MS = 30000;
    private static final String CHANNEL_ID = "ble_service";

    private static AddLockListener addLockListener;
    private static BatteryLowListener batteryLowListener;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic toLock;
    /** The command whose answer is awaited, 0 for none. */
    private int awaiting;
    /** Set once version, status and battery are in; Ble_Mode is served from then on. */
    private boolean ready;
    private boolean factoryLock;

    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Ends an add-lock scan that found no lock of the chosen model.
        runAddTimeout = new Runnable() {
            @Override
            public void run() {
                stopScan();
                MainActivity.no_lock_found = true;
            }
        };
    }

    @Override
    public void onDestroy() {
        stopScan();
        disconnect();
        handler.removeCallbacks(modePoll);
        super.onDestroy();
    }

    /**
     * Started with startForegroundService: runs in the foreground with a plain notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build();
        startForeground(1, notification);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Drops the link to the lock, or gives up connecting.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            closeGatt();
        }
    }

    /**
     * Scans for locks. What a found lock does depends on the mode: nearby and quick scans report
     * its serial; with allow_connection_to_lock a quick scan connects to the selected lock; an
     * add-lock scan connects to the first lock of the chosen model; otherwise the selected lock
     * is connected to.
     */
    public void startscanning() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        stopScan();
        scanner = adapter.getBluetoothLeScanner();
        if (MainActivity.scanning_new_lock) {
            addTimeoutHandler.postDelayed(runAddTimeout, ADD_SCAN_TIMEOUT_MS);
        }
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, scanCallback);
    }

    public void stopScan() {
        addTimeoutHandler.removeCallbacks(runAddTimeout);
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (scanner != null && adapter.isEnabled()) {
            scanner.stopScan(scanCallback);
        }
        scanner = null;
    }

    /**
     * Decrypts a lock password that encryptPassword (MainActivity, the add-lock and share screens)
     * encrypted with CryptLib; "" when decryption fails. MainActivity.decryptPassword calls this.
     */
    public static String decryptPassword(String encryptedPassword) {
        try {
            CryptLib _crypt = new CryptLib();
            try {
                return _crypt.decryptCipherTextWithRandomIV(encryptedPassword, "YOUR_CRYPT_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setAddLockListener(AddLockListener listener) {
        addLockListener = listener;
    }

    public static void setBatteryLowListener(BatteryLowListener listener) {
        batteryLowListener = listener;
    }

    /**
     * Keeps an access record made while offline in the buffer database, keyed by the lock serial.
     */
    public static void storeOfflineAuditTrail(JSONObject record) {
        DatabaseVariable.db_buffer.execSQL(DatabaseVariable.bufferdb_insert(),
                new Object[]{record.optString("serial"), record.toString(), record.optString("time")});
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() == null || result.getScanRecord().getDeviceName() == null) {
                return;
            }
            String serial = result.getScanRecord().getDeviceName();
            BluetoothDevice device = result.getDevice();
            if (nearby_scan_mode) {
                nearby_scan_found_lock_serial = serial;
            } else if (quick_scan_mode) {
                if (quick_unlock_block_scan_result) {
                    return;
                }
                if (!allow_connection_to_lock) {
                    // Not reported: a lock opened moments ago, one opened already in this geofence
                    // stay and, with "only the selected locks" on, a lock not selected.
                    if (ActivityNearbyScan.unlocked_serial_quick.contains(serial)
                            || (ActivityNearbyScan.is_geofence && ActivityNearbyScan.unlocked_serial_geofence.contains(serial))
                            || (PreferenceManager.getDefaultSharedPreferences(BLEService.this).getBoolean("QUICK_UNLOCK_ONLY_SELECTED_SERIALS_CHECKED_KEY", false)
                                    && !ActivityNearbyScan.selected_serial_array.contains(serial))) {
                        return;
                    }
                    quick_scan_found_lock_serial = serial;
                    quick_scan_found_lock_flag = true;
                } else if (serial.equals(selectedLockIP45Serial) && gatt == null) {
                    quick_unlock_block_scan_result = true;
                    drasarenDeviceFound = true;
                    connect(device);
                }
            } else if (gatt != null) {
                return;
            } else if (MainActivity.scanning_new_lock) {
                if (ofSelectedModel(serial) && !address_blacklist.contains(device.getAddress())) {
                    parsedIp45SerialNumber = serial;
                    connect(device);
                }
            } else if (serial.equals(selectedLockIP45Serial)) {
                connect(device);
            }
        }
    };

    /**
     * Whether a serial number belongs to the model being added: the first letter gives the family
     * (L LOTO, A IP45 4th gen, F IP66, G anti-cut, any other the heavy-duty locks).
     */
    private static boolean ofSelectedModel(String serial) {
        String letter;
        if (LockTypeClass.isLOTO(selected_lock_model)) {
            letter = "L";
        } else if (selected_lock_model.equals("GT2100")) {
            letter = "A";
        } else if (selected_lock_model.equals("GT2500")) {
            letter = "F";
        } else if (selected_lock_model.equals("GT2550")) {
            letter = "G";
        } else {
            return !(serial.startsWith("L") || serial.startsWith("A") || serial.startsWith("F") || serial.startsWith("G"));
        }
        return serial.startsWith(letter);
    }

    private void connect(BluetoothDevice device) {
        if (!quick_scan_mode) {
            stopScan();
        }
        // A command left from an earlier link is not carried out on this one.
        Ble_Mode = 0;
        mBluetoothDeviceAddress = device.getAddress();
        selected_lock_address = device.getAddress();
        connection_response = false;
        get_version_done = false;
        get_status_first_time_done = false;
        ready = false;
        awaiting = 0;
        setConnectionState(BluetoothProfile.STATE_CONNECTING);
        gatt = device.connectGatt(this, false, gattCallback);
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        ready = false;
        awaiting = 0;
        handler.removeCallbacks(modePoll);
        setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
    }

    private static void setConnectionState(int state) {
        mConnectionState = state;
        CurrentSelectedLockInfo.getInstance().setConnectionState(state);
        if (addLockListener != null) {
            addLockListener.onConnectionChange(state);
        }
    }

    /**
     * GATT calls come on a binder thread; each is handed to the main thread, where the screens
     * read the state.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        setConnectionState(BluetoothProfile.STATE_CONNECTED);
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        closeGatt();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    if (service == null) {
                        disconnect();
                        return;
                    }
                    toLock = service.getCharacteristic(TO_LOCK_UUID);
                    BluetoothGattCharacteristic fromLock = service.getCharacteristic(FROM_LOCK_UUID);
                    g.setCharacteristicNotification(fromLock, true);
                    BluetoothGattDescriptor ccc = fromLock.getDescriptor(CCC_UUID);
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(ccc);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        send(CMD_VERSION);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final byte[] frame = characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        received(frame);
                    }
                }
            });
        }
    };

    private void send(int command) {
        TaskManagement.current_function = command;
        byte[] frame = TaskManagement.prepare_send_out_data();
        byte[] withCrc = Arrays.copyOf(frame, frame.length + 4);
        try {
            long check = crc.CRC(frame);
            for (int i = 0; i < 4; i++) {
                withCrc[frame.length + i] = (byte) (check >> (24 - 8 * i));
            }
        } catch (IOException e) {
            // crc.CRC reads from memory, which does not fail.
            throw new IllegalStateException(e);
        }
        toLock.setValue(withCrc);
        awaiting = command;
        gatt.writeCharacteristic(toLock);
    }

    /**
     * Sends the command in Ble_Mode once the link is ready and no answer is awaited: 97, 98 and 85
     * go to the lock with their password, 112 (cancel pairing) and 159 (close and finish) end the
     * lock's session, 0xBB drops the link here. The add-lock screen's cancel sets 112 and 0xBB at
     * once, so with cancel_scaning_triggered 0xBB sends 112 first and drops the link once the lock
     * has answered it (or dropped the link itself).
     */
    private final Runnable modePoll = new Runnable() {
        @Override
        public void run() {
            if (awaiting == 0 && Ble_Mode != 0) {
                int mode = Ble_Mode;
                Ble_Mode = 0;
                if (mode == 0xBB && cancel_scaning_triggered) {
                    cancel_scaning_triggered = false;
                    Ble_Mode = 0xBB;
                    send(112);
                } else if (mode == 0xBB) {
                    disconnect();
                    return;
                } else if (mode == 97 || mode == 98 || mode == 85 || mode == 112 || mode == 159) {
                    send(mode);
                }
            }
            handler.postDelayed(this, 50);
        }
    };

    /**
     * Reads a frame from the lock; frames with a wrong length or check value are dropped.
     */
    private void received(byte[] frame) {
        if (frame.length < 6 || frame.length != 6 + (frame[1] & 0xFF)) {
            return;
        }
        byte[] body = Arrays.copyOf(frame, frame.length - 4);
        long check = 0;
        for (int i = body.length; i < frame.length; i++) {
            check = (check << 8) | (frame[i] & 0xFF);
        }
        try {
            if (crc.CRC(body) != check) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        int command = frame[0] & 0xFF;
        byte[] data = Arrays.copyOfRange(body, 2, body.length);
        connection_response = true;
        if (command == awaiting) {
            awaiting = 0;
        }

        if (command == CMD_VERSION) {
            selected_lock_version = new String(data, StandardCharsets.US_ASCII);
            CurrentSelectedLockInfo.getInstance().setLockVersion(selected_lock_version);
            get_version_done = true;
            send(CMD_STATUS);
        } else if (command == CMD_STATUS) {
            // data: shackle open, charging, no password set yet (1 or 0 each)
            boolean opened = data[0] == 1;
            isShackleOpened = opened;
            selected_lock_state = !opened;
            isLockInChargingState = data[1] == 1;
            if (!get_status_first_time_done) {
                isInitialStateOpened = opened;
                factoryLock = data[2] == 1;
                get_status_first_time_done = true;
                send(CMD_BATTERY);
            } else if (!opened) {
                reportLockStatus("LOCKED");
            }
        } else if (command == CMD_BATTERY) {
            battery_level = data[0];
            CurrentSelectedLockInfo.getInstance().setBatteryLevelReceived(true);
            if (batteryLowListener != null) {
                if (battery_level <= LOW_BATTERY) {
                    batteryLowListener.onBatterychanges(battery_level);
                } else {
                    batteryLowListener.onBatteryChangesToHigh();
                }
            }
            if (!ready) {
                ready = true;
                if (MainActivity.scanning_new_lock) {
                    // A factory lock has no password to verify: the add-lock screen asks for a new
                    // one, sends it with 85 and registers the lock.
                    verified_password_done = factoryLock;
                    UI_BLE.BLE_UI = factoryLock ? 38 : 1;
                }
                handler.post(modePoll);
            }
        } else if (command == 97 || command == 85) {
            // data: 0 the password is right (97) or set (85)
            boolean accepted = data[0] == 0;
            verified_password_done = accepted;
            if (command == 97) {
                wrong_password = !accepted;
            }
            TaskManagement.password_varified = true;
            TaskManagement.password_varified_correct = accepted;
            UI_BLE.BLE_UI = 3;
            if (addLockListener != null) {
                addLockListener.onAddLockResponse(accepted, accepted);
            }
        } else if (command == 98) {
            // data: 0 opened, else the password was wrong
            TaskManagement.password_varified = true;
            if (data[0] == 0) {
                TaskManagement.password_varified_correct = true;
                verified_password_done = true;
                isShackleOpened = true;
                selected_lock_state = false;
                reportLockStatus("UNLOCKED");
                if (selectedLockIP45Serial.startsWith("F") || selectedLockIP45Serial.startsWith("L")) {
                    send(CMD_KEPT_OPENINGS);
                }
            } else {
                TaskManagement.password_varified_correct = false;
                wrong_password = true;
            }
        } else if (command == CMD_KEPT_OPENINGS) {
            keptOpeningsReceived(data);
        }
    }

    /**
     * The openings an IP66 or LOTO lock kept by itself, one after the other, each as: the type (1
     * byte), the time and the lock-back time (4 bytes each, epoch seconds, most significant byte
     * first), the length n of the id and the id's n ASCII bytes: the NFC tag id (IP66) or the
     * directional passcode (LOTO). They go to the lock's tag or passcode audit trail, which skips
     * type 249.
     */
    private void keptOpeningsReceived(byte[] data) {
        List<Integer> indexes = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        List<Long> lockBackTimes = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        ByteBuffer records = ByteBuffer.wrap(data);
        while (records.hasRemaining()) {
            indexes.add(indexes.size());
            types.add(records.get() & 0xFF);
            times.add(records.getInt() & 0xFFFFFFFFL);
            lockBackTimes.add(records.getInt() & 0xFFFFFFFFL);
            byte[] id = new byte[records.get() & 0xFF];
            records.get(id);
            ids.add(new String(id, StandardCharsets.US_ASCII));
        }
        UserAccountInfo userInfo = UserAccountInfo.getInstance();
        if (selectedLockIP45Serial.startsWith("F")) {
            Firebase_DB_management.sendingTagAuditTrailToFirebase(ids, times, userInfo.getUserUID(), userInfo.getUserEmail(),
                    selectedLockIP45Serial, types);
        } else {
            Firebase_DB_management.sendingPasscodeAuditTrailToFirebase(indexes, ids, times, types, lockBackTimes,
                    userInfo.getUserUID(), userInfo.getUserEmail(), selectedLockIP45Serial, 0);
        }
    }

    /**
     * Records the access in the audit trail and the lock's hardware status (offline, in the buffer).
     */
    private void reportLockStatus(String lockStatus) {
        UserAccountInfo userInfo = UserAccountInfo.getInstance();
        Firebase_DB_management.shootLockStatusToFirebase(userInfo.getUserEmail(), userInfo.getSuperAdminUID(), lockStatus,
                selectedLockIP45Serial, selected_lock_address_latitude, selected_lock_address_longitude, battery_level);
    }
}
