// Stand-in for a Bluetooth LE padlock (a device): it plugs into Robolectric's Bluetooth shadows so that the
// app's own BLEService scans for it, connects to it and unlocks it. Test source root only.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stands in for a Bluetooth LE padlock of the app's families, the device BLEService talks to. It
 * plugs into Robolectric's Bluetooth shadows: switchOn() advertises the serial number as the
 * device name with service FFF0 to the running LE scans, connectGatt to its BluetoothDevice gives a
 * BluetoothGatt whose writes on FFF1 reach the lock, and the lock answers by notifying FFF2 on the
 * main thread (once the phone has enabled notifications on its CCC descriptor).
 *
 * <p>Frames both ways: command, data length n, n data bytes, CRC-32 (as java.util.zip computes it)
 * of those bytes, most significant byte first. The lock answers 0x01 (version) with its version
 * text, 0x02 (status) with [shackle open, charging, no password set], 0x03 (battery) with the
 * percentage, 0x61 (verify password) and 0x62 (unlock) with [0] when the 6-digit password is its
 * own and [1] otherwise, and 0x55 (set password) with [0] when it had none yet (a factory lock)
 * and [1] otherwise. An IP66 lock (serial F…) or a LOTO lock (serial L…) answers 0x04 with the
 * openings it kept (keepOpening); the other families don't answer it. Unlocking opens the shackle; RELOCK_MS later the shackle is locked again and
 * the lock sends a status frame by itself. On 0x70 (cancel pairing) and 0x9F (close and finish) it
 * drops the link.
 */
public class StandInLock {

    public static final long RELOCK_MS = 5000;
    public static final long ADVERTISING_INTERVAL_MS = 200;

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID TO_LOCK = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID FROM_LOCK = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String VERSION = "2.1";

    private final String serial;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String password;
    private final int batteryLevel;
    private boolean open;
    private boolean on;
    private final ByteArrayOutputStream kept = new ByteArrayOutputStream();

    /** The phone's link while connected, else null. */
    private BluetoothGatt link;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic fromLock;
    private boolean notifying;
    private boolean cancelled;

    /**
     * A lock with the given serial number (its first letter gives the family), Bluetooth address,
     * password (null for a factory lock that has none yet) and battery percentage, shackle locked.
     */
    public StandInLock(String serial, String address, String password, int batteryLevel) {
        this.serial = serial;
        this.password = password;
        this.batteryLevel = batteryLevel;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /**
     * The lock is switched on: while no phone is connected it advertises every
     * ADVERTISING_INTERVAL_MS, and each running LE scan whose filters it matches reports it. The
     * phone's Bluetooth must be on.
     */
    public void switchOn() {
        on = true;
        byte[] name = serial.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream advertisement = new ByteArrayOutputStream();
        advertisement.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 7);
        advertisement.write(name.length + 1);
        advertisement.write(0x09);
        advertisement.write(name, 0, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement.toByteArray()), -50, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());

        main.post(new Runnable() {
            @Override
            public void run() {
                if (!on) {
                    return;
                }
                if (link == null) {
                    for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                        boolean wanted = scan.scanFilters().isEmpty();
                        for (ScanFilter filter : scan.scanFilters()) {
                            wanted |= filter.matches(result);
                        }
                        if (wanted && scan.scanCallback() != null) {
                            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        }
                    }
                }
                main.postDelayed(this, ADVERTISING_INTERVAL_MS);
            }
        });
    }

    /** The lock is switched off: it stops advertising. */
    public void switchOff() {
        on = false;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * The lock keeps an opening made without the phone, by NFC tag (IP66) or directional passcode
     * (LOTO): its type, its time and lock-back time in epoch seconds, and the tag id or passcode.
     * On 0x04 it sends all it keeps, each as type (1 byte), the two times (4 bytes each, most
     * significant first), the id's length (1 byte) and its ASCII bytes.
     */
    public void keepOpening(int type, long time, long lockBackTime, String id) {
        byte[] idBytes = id.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer record = ByteBuffer.allocate(10 + idBytes.length);
        record.put((byte) type).putInt((int) time).putInt((int) lockBackTime).put((byte) idBytes.length).put(idBytes);
        kept.write(record.array(), 0, record.capacity());
    }

    /** The lock's password, null while none is set. */
    public String password() {
        return password;
    }

    public boolean isConnected() {
        return link != null;
    }

    /** Whether a phone has cancelled pairing (0x70) with the lock. */
    public boolean cancelled() {
        return cancelled;
    }

    /** Called by ShadowBluetoothDevice inside connectGatt: the lock takes the phone's link. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        phone = shadow.getGattCallback();
        link = gatt;
        notifying = false;

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic toLock = new BluetoothGattCharacteristic(TO_LOCK,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        fromLock = new BluetoothGattCharacteristic(FROM_LOCK,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        fromLock.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(toLock);
        service.addCharacteristic(fromLock);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(fromLock);

        // The shadow reports the phone's GATT calls to this callback, which passes them on.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    link = null;
                }
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] frame = characteristic.getValue().clone();
                phone.onCharacteristicWrite(g, characteristic, status);
                main.post(() -> received(frame));
            }
        });

        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void received(byte[] frame) {
        if (link == null || frame.length < 6 || frame.length != 6 + (frame[1] & 0xFF)) {
            return;
        }
        byte[] body = Arrays.copyOf(frame, frame.length - 4);
        if (!Arrays.equals(check(body), Arrays.copyOfRange(frame, body.length, frame.length))) {
            return;
        }
        int command = frame[0] & 0xFF;
        String data = new String(body, 2, body.length - 2, StandardCharsets.US_ASCII);

        switch (command) {
            case 0x01:
                answer(command, VERSION.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x02:
                answer(command, status());
                break;
            case 0x03:
                answer(command, new byte[]{(byte) batteryLevel});
                break;
            case 0x61:
                answer(command, new byte[]{(byte) (data.equals(password) ? 0 : 1)});
                break;
            case 0x55:
                if (password == null && data.length() == 6) {
                    password = data;
                    answer(command, new byte[]{0});
                } else {
                    answer(command, new byte[]{1});
                }
                break;
            case 0x62:
                if (data.equals(password)) {
                    open = true;
                    answer(command, new byte[]{0});
                    main.postDelayed(this::lockAgain, RELOCK_MS);
                } else {
                    answer(command, new byte[]{1});
                }
                break;
            case 0x04:
                if (serial.startsWith("F") || serial.startsWith("L")) {
                    answer(command, kept.toByteArray());
                }
                break;
            case 0x70:
            case 0x9F:
                cancelled |= command == 0x70;
                shadowOf(link).notifyDisconnection(device.getAddress());
                break;
            default:
                break;
        }
    }

    private void lockAgain() {
        open = false;
        if (link != null) {
            answer(0x02, status());
        }
    }

    private byte[] status() {
        return new byte[]{(byte) (open ? 1 : 0), 0, (byte) (password == null ? 1 : 0)};
    }

    private void answer(int command, byte[] data) {
        if (!notifying) {
            return;
        }
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) command;
        frame[1] = (byte) data.length;
        System.arraycopy(data, 0, frame, 2, data.length);
        System.arraycopy(check(Arrays.copyOf(frame, data.length + 2)), 0, frame, data.length + 2, 4);
        fromLock.setValue(frame);
        phone.onCharacteristicChanged(link, fromLock, frame);
    }

    private static byte[] check(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        long value = crc32.getValue();
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
