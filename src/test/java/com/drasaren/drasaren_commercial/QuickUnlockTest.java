/*
 * Exercises quick unlock on ActivityNearbyScan with StandInLock devices, for a user who is the
 * super admin of a paid group and whose locks are written to userLocks. setUp grants the Bluetooth
 * and location permissions, turns Bluetooth and GPS on, starts BLEService and makes its binder the
 * answer to every bindService call for it. openScanScreen logs in, opens MainActivity and reaches
 * the scan screen through the toolbar menu. It keeps both controllers so tests can stop or destroy
 * them. Time moves only through idle, which advances the main looper by a given number of
 * milliseconds, so scans, unlock count-downs and throttling windows all follow those calls.
 * Results are read from the database, the locks' state, toasts, dialogs and notifications.
 */
package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.location.Geofence;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.BackendServer;
import standin.device.StandInLock;

/**
 * Quick unlock of nearby locks from ActivityNearbyScan (stand-in locks), its geofence
 * auto-start through GeofenceBroadcastReceiver, and the Bluetooth and GPS receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickUnlockTest {

    /**
     * Each serial is used both for a userLocks entry and for a StandInLock device, so the app can
     * match an advertising device to its entry.
     */
    private static final String SERIAL = "A2100042";
    private static final String OTHER_SERIAL = "A2100043";
    private static final String EMAIL = "user@example.com";
    /**
     * The same password is encrypted into userLocks and given to every StandInLock, so the
     * password the app sends matches the lock's.
     */
    private static final String PASSWORD = "246810";

    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;
    private ActivityController<MainActivity> dashboard;
    private ActivityController<ActivityNearbyScan> scan;

    @Before
    public void setUp() {
        JobSteps.resetStandIns();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // BLEService as MainActivity runs it: started in the foreground, and bound by the screens.
        BLEService service = Robolectric.buildService(BLEService.class, new Intent(app, BLEService.class)).create().startCommand(0, 1).get();
        // Every bindService call for BLEService receives this started instance's binder, so all
        // screens share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
        // This is a static on MainActivity and is reset so that no earlier test's value carries
        // over.
        MainActivity.currentTimeStampGPS = 0;
        // The uid from createAccount keys every database path the tests write for the user.
        uid = FirebaseAuth.getInstance().createAccount(EMAIL, "secret1");
        paidGroup();
    }

    @After
    public void tearDown() {
        // scan is null when a test never opened the screen or has already destroyed it.
        if (scan != null) {
            scan.pause().stop().destroy();
        }
        JobSteps.closeBusyDialog();
    }

    @Test
    public void nearbyLockIsOpenedThenClosedAndItsStatusWritten() {
        addLock("lock1", SERIAL);
        StandInLock lock = new StandInLock(SERIAL, "AA:BB:CC:00:00:42", PASSWORD, 80);
        ActivityNearbyScan screen = openScanScreen();
        lock.switchOn();

        // cl_start_scan toggles the scan: the first click starts it and the next click stops it.
        JobSteps.click(screen, R.id.cl_start_scan);
        // 3500 ms of looper time is enough for the scan to find the advertising lock and open it.
        idle(3500);
        assertTrue(lock.isOpen());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the end of the text is checked, because the serial follows a label.
        assertTrue(text(dialog, R.id.tv_serial_number).endsWith(SERIAL));

        // After the count-down the app ends the lock's session (159), writes the lock's status and closes the dialog.
        idle(7000);
        assertFalse(lock.isConnected());
        assertFalse(dialog.isShowing());
        // The battery level 80 comes from the StandInLock's constructor; the value is read as a
        // Number so that either an Integer or a Long passes.
        assertEquals(80L, ((Number) JobSteps.get("lockHardwareStatus/" + SERIAL + "/batteryLevel")).longValue());
        assertEquals(uid, JobSteps.get("lockHardwareStatus/" + SERIAL + "/UIDOfUser"));
        assertEquals(EMAIL, JobSteps.get("whereourlocksat/" + SERIAL + "/emailOfUser"));
        // One audit trail entry is written for the one opening.
        assertEquals(1, FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL).getChildrenCount());

        // The lock still advertises, but a lock just opened is not opened again at once.
        idle(6000);
        // Six more seconds of scanning still leave exactly one entry.
        assertEquals(1, FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL).getChildrenCount());
    }

    @Test
    public void atMostFiveScansInThirtySeconds() {
        ActivityNearbyScan screen = openScanScreen();
        // Five start/stop pairs start five scans, and each pair flips quick_scan_mode on and then
        // off.
        for (int i = 0; i < 5; i++) {
            JobSteps.click(screen, R.id.cl_start_scan);
            assertTrue(BLEService.quick_scan_mode);
            JobSteps.click(screen, R.id.cl_start_scan);
            assertFalse(BLEService.quick_scan_mode);
        }

        // No looper time passes between the clicks, so this sixth start falls in the same window
        // and is refused.
        JobSteps.click(screen, R.id.cl_start_scan);
        assertFalse(BLEService.quick_scan_mode);
        assertEquals(app.getString(R.string.action_too_frequent), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.start_scan), text(screen, R.id.tv_start_scan));
    }

    @Test
    public void withSelectedLocksOnlyOnlyTheChosenSerialIsOpened() {
        addLock("lock1", SERIAL);
        addLock("lock2", OTHER_SERIAL);
        StandInLock other = new StandInLock(OTHER_SERIAL, "AA:BB:CC:00:00:43", PASSWORD, 70);
        StandInLock chosen = new StandInLock(SERIAL, "AA:BB:CC:00:00:42", PASSWORD, 80);
        ActivityNearbyScan screen = openScanScreen();

        // Settings: "only the selected locks" on, and the chosen serial ticked in the select-serial dialog.
        JobSteps.click(screen, R.id.ll_quick_unlock_settings_button);
        JobSteps.click(screen, R.id.sw_selected_locks);
        JobSteps.click(screen, R.id.cv_locks_selected);
        Dialog select = ShadowDialog.getLatestDialog();
        ListView rows = select.findViewById(R.id.lv_select);
        // populateItems builds the list's rows so the row containing SERIAL can be found and its
        // checkbox ticked.
        shadowOf(rows).populateItems();
        shadowOf(rows).findItemContainingText(SERIAL).findViewById(R.id.cb_select).performClick();
        select.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        // With one serial ticked, the stored preference is exactly that serial.
        assertEquals(SERIAL, PreferenceManager.getDefaultSharedPreferences(app).getString("QUICK_UNLOCK_SELECTED_SERIAL_LIST_KEY", ""));

        // The other lock is switched on first, so advertising order does not favour the chosen
        // one.
        other.switchOn();
        chosen.switchOn();
        JobSteps.click(screen, R.id.cl_start_scan);
        idle(3500);
        assertTrue(chosen.isOpen());
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_serial_number).endsWith(SERIAL));
        // After ten more seconds of scanning, the unselected lock has never been connected and has
        // no audit trail.
        idle(10000);
        assertFalse(other.isConnected());
        assertFalse(FirebaseDatabase.snapshotNow("AuditTrail/" + OTHER_SERIAL).exists());
    }

    @Test
    public void retractedOfflineShareIsNotOpenedAndTheRetractionIsPosted() throws Exception {
        // The backend is started, the app is pointed at it, and earlier pushes are cleared, so the
        // count checked below starts at zero.
        BackendServer.start();
        BackendServer.setAppProperties();
        BackendServer.reset();
        String owner = "ownerUid";
        // The owner is a separate account from the test user, stored by uid with its email.
        JobSteps.put("registeredUsersOnPlatform/" + owner, "owner@example.com");
        Map<String, Object> owned = lock("lock1", SERIAL);
        owned.put("ownedBy", owner);
        JobSteps.put("userLocks/" + owner + "/lock1", owned);
        // share1 is the owner's SERIAL lock shared to the user with token1.
        Map<String, Object> shared = lock("share1", SERIAL);
        shared.put("ownedBy", owner);
        shared.put("sharedBy", "owner@example.com");
        shared.put("shareAccessToken", "token1");
        shared.put("sharingMode", "NORMAL");
        shared.put("sharePermissionType", 0);
        JobSteps.put("userLocks/" + uid + "/share1", shared);
        Map<String, Object> entry = new HashMap<>();
        entry.put("shareAccessToken", "token1");
        entry.put("lockSerial", SERIAL);
        entry.put("allowAccess", false);
        entry.put("isOfflineLock", true);
        // This registry entry has the same token and serial, with allowAccess false and
        // isOfflineLock true.
        JobSteps.put("retractableSharingRegistry/" + owner + "/entry1", entry);
        addLock("lock2", OTHER_SERIAL);
        StandInLock own = new StandInLock(OTHER_SERIAL, "AA:BB:CC:00:00:43", PASSWORD, 70);
        StandInLock lock = new StandInLock(SERIAL, "AA:BB:CC:00:00:42", PASSWORD, 80);
        ActivityNearbyScan screen = openScanScreen();
        lock.switchOn();

        JobSteps.click(screen, R.id.cl_start_scan);
        // Each round advances 20 ms of looper time and sleeps 20 ms of real time, for at most 250
        // rounds (5000 ms of each), until BackendServer records a push.
        for (int i = 0; i < 250 && BackendServer.pushes().isEmpty(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        idle(3000);
        assertFalse(lock.isConnected());
        assertFalse(FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL).exists());
        assertEquals(app.getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin), ShadowToast.getTextOfLatestToast());
        // The registry entry is marked as retracted for offline access.
        assertEquals(true, JobSteps.get("retractableSharingRegistry/" + owner + "/entry1/isOfflineAccessRetracted"));
        assertEquals(1, BackendServer.pushes().size());
        // The push carries the lock's serial, the user's email as recipient and the owner's uid.
        assertEquals(SERIAL, BackendServer.pushes().get(0).get("serial"));
        assertEquals(EMAIL, BackendServer.pushes().get(0).get("recipient_email"));
        assertEquals(owner, BackendServer.pushes().get(0).get("owner_uid"));

        // The refusal ends the handling of that lock: the user's own lock, come nearby, is opened in the same scan.
        own.switchOn();
        idle(3500);
        assertTrue(own.isOpen());
    }

    @Test
    public void withoutNetworkAnOnlineLockIsRefusedAndTheNextLockIsStillOpened() {
        Map<String, Object> online = lock("lock1", SERIAL);
        // isOfflineLock false marks this entry as one that needs the network, unlike the default
        // from lock().
        online.put("isOfflineLock", false);
        JobSteps.put("userLocks/" + uid + "/lock1", online);
        addLock("lock2", OTHER_SERIAL);
        StandInLock lock = new StandInLock(SERIAL, "AA:BB:CC:00:00:42", PASSWORD, 80);
        StandInLock own = new StandInLock(OTHER_SERIAL, "AA:BB:CC:00:00:43", PASSWORD, 70);
        ActivityNearbyScan screen = openScanScreen();
        // The network is removed only after the login and dashboard have run, so only the unlock
        // attempt is offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        lock.switchOn();

        JobSteps.click(screen, R.id.cl_start_scan);
        idle(3000);
        assertFalse(lock.isConnected());
        // The lock is left unconnected and the user is told the lock needs a connection.
        assertEquals(app.getString(R.string.you_are_not_connected_access_lock), ShadowToast.getTextOfLatestToast());

        // The refusal ends the handling of that lock: the offline lock, come nearby, is opened in the same scan.
        own.switchOn();
        idle(3500);
        assertTrue(own.isOpen());
    }

    @Test
    public void geofenceEntryStartsQuickUnlockOncePerStayAndExitClearsIt() {
        addLock("lock1", SERIAL);
        StandInLock lock = new StandInLock(SERIAL, "AA:BB:CC:00:00:42", PASSWORD, 80);
        ActivityNearbyScan settings = openScanScreen();
        JobSteps.click(settings, R.id.ll_geofence_settings_button);
        // The switch stores GEOFENCE_CHECKED_KEY as true, which the receiver reads on entry.
        JobSteps.click(settings, R.id.sw_enable_geofence);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("GEOFENCE_CHECKED_KEY", false));
        // The scan screen is destroyed, but the dashboard is only stopped, so the next started
        // activity is looked up on it.
        scan.pause().stop().destroy();
        dashboard.stop();  // the user leaves the app, which keeps running
        lock.switchOn();

        // onReceive is called directly with an intent shaped like Play services' geofence intent.
        new GeofenceBroadcastReceiver().onReceive(app, geofencingEvent(Geofence.GEOFENCE_TRANSITION_ENTER));
        Intent started = shadowOf(dashboard.get()).getNextStartedActivity();
        assertNotNull("the geofence started no screen", started);
        assertEquals(ActivityNearbyScan.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_geofence", false));
        assertTrue(BLEService.area_geofence);

        // The screen scans by itself and opens the nearby lock; within the same stay it is not
        // opened again, even by a new scan.
        scan = Robolectric.buildActivity(ActivityNearbyScan.class, started).setup();
        idle(3500);
        assertTrue(lock.isOpen());
        idle(8000);
        // The first click stops the geofence scan and the second starts a new one.
        JobSteps.click(scan.get(), R.id.cl_start_scan);
        JobSteps.click(scan.get(), R.id.cl_start_scan);
        assertTrue(BLEService.quick_scan_mode);
        idle(6000);
        // Even after the new scan, the serial is remembered for the stay, so there is still only
        // one audit entry.
        assertEquals(1, FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL).getChildrenCount());

        // Exit clears area_geofence, is_geofence and the set of serials unlocked during the stay.
        new GeofenceBroadcastReceiver().onReceive(app, geofencingEvent(Geofence.GEOFENCE_TRANSITION_EXIT));
        assertFalse(BLEService.area_geofence);
        assertFalse(ActivityNearbyScan.is_geofence);
        assertTrue(ActivityNearbyScan.unlocked_serial_geofence.isEmpty());
        // The auto-unlock that the geofence started ends: the scan stops, and the lock is not opened again.
        idle(5000);
        assertFalse(BLEService.quick_scan_mode);
        assertEquals(1, FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL).getChildrenCount());
    }

    @Test
    public void geofenceEntryWithoutTheAppRunningStartsItOnlyWhenSwitchedOn() {
        // MainActivity.context is a static; null makes the receiver see no running screen, and
        // finally restores the old value even when an assertion fails.
        android.content.Context running = MainActivity.context;
        MainActivity.context = null;  // no screen of the app is running
        try {
            enterWithoutTheApp();
        } finally {
            MainActivity.context = running;
        }
    }

    private void enterWithoutTheApp() {
        // commit writes synchronously, so the receiver called next reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("GEOFENCE_CHECKED_KEY", false).commit();
        new GeofenceBroadcastReceiver().onReceive(app, geofencingEvent(Geofence.GEOFENCE_TRANSITION_ENTER));
        // With the switch off, entry starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("GEOFENCE_CHECKED_KEY", true).commit();
        new GeofenceBroadcastReceiver().onReceive(app, geofencingEvent(Geofence.GEOFENCE_TRANSITION_ENTER));
        Intent started = shadowOf(app).getNextStartedActivity();
        // With the switch on, entry starts splash with is_geofence, not the scan screen directly.
        assertEquals(splash.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_geofence", false));
    }

    @Test
    public void bluetoothOrLocationSwitchedOffStopsTheScanAndNotifies() {
        ActivityNearbyScan screen = openScanScreen();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        JobSteps.click(screen, R.id.cl_start_scan);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(BLEService.quick_scan_mode);
        // Bluetooth off stops the scan and posts notification 2, while GPS off below posts
        // notification 1.
        assertEquals(app.getString(R.string.quick_unlock_stop_running_cause_bluetooth_die), notificationText(notifications, 2));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth is announced as back on before the next scan is started.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        JobSteps.click(screen, R.id.cl_start_scan);
        assertTrue(BLEService.quick_scan_mode);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(BLEService.quick_scan_mode);
        assertEquals(app.getString(R.string.quick_unlock_stop_running_cause_gps_die), notificationText(notifications, 1));

        // Closing the screen lets go of both receivers.
        scan.pause().stop().destroy();
        scan = null;
        // After destroy, none of the registered receivers is a GpsReceiver or a BluetoothReceiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof GpsReceiver || r.getBroadcastReceiver() instanceof BluetoothReceiver));
    }

    // ---- set-up and steps ----

    private static void idle(long millis) {
        // idleMainLooper runs what is already due, then idleFor moves the clock forward by millis
        // and runs what falls due in that span.
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(ActivityNearbyScan screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String notificationText(NotificationManager manager, int id) {
        Notification notification = shadowOf(manager).getNotification(id);
        assertNotNull("no notification " + id, notification);
        // String.valueOf turns missing text into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The intent Play services sends the registered PendingIntent on a transition of geofence "GF1". */
    private Intent geofencingEvent(int transition) {
        // The geofence list extra holds each geofence as the marshalled bytes of its parcel, so
        // one geofence is built and written into a Parcel.
        Parcelable geofence = (Parcelable) new Geofence.Builder()
                .setRequestId("GF1")
                .setCircularRegion(35.0, 139.0, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
        Parcel parcel = Parcel.obtain();
        geofence.writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        // marshall has already returned the bytes, so the parcel can be recycled.
        parcel.recycle();
        Location location = new Location("fused");
        location.setLatitude(35.0);
        location.setLongitude(139.0);
        // The location is the centre of the same circular region.
        return new Intent(app, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
    }

    /** The user is the super admin of a paid group. */
    private void paidGroup() {
        // The user is the single member m1, is an admin, and has valid payment with limits of 50
        // locks and 20 users; the group is keyed by the user's own uid.
        Map<String, Object> member = new HashMap<>();
        member.put("memberEmail", EMAIL);
        member.put("isAdmin", true);
        Map<String, Object> payment = new HashMap<>();
        payment.put("isPaymentValid", true);
        payment.put("maxLocks", 50);
        payment.put("maxUsers", 20);
        Map<String, Object> group = new HashMap<>();
        group.put("members", Collections.singletonMap("m1", member));
        group.put("payment", payment);
        JobSteps.put("groupAccounts/" + uid, group);
    }

    /** An owned lock on the user's dashboard. */
    private void addLock(String key, String serial) {
        // The same key serves as the path key and as the entry's id.
        JobSteps.put("userLocks/" + uid + "/" + key, lock(key, serial));
    }

    /** The userLocks entry of a lock the user owns, its password encrypted as the app stores it. */
    private Map<String, Object> lock(String key, String serial) {
        Map<String, Object> lock = new HashMap<>();
        lock.put("Name", "Lock " + serial);
        try {
            // A failing encryption becomes an AssertionError, so the helper needs no throws
            // clause.
            lock.put("Password", new CryptLib().encryptPlainTextWithRandomIV(PASSWORD, "YOUR_CRYPT_KEY"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        lock.put("Type", 4);
        lock.put("ip45SerialNumber", serial);
        lock.put("id", key);
        lock.put("ownedBy", uid);
        lock.put("sharedBy", "");
        lock.put("shareAccessToken", "");
        // Entries are offline locks by default; the no-network test overrides this to false.
        lock.put("isOfflineLock", true);
        lock.put("sharePermissionType", 2);
        lock.put("shareStartTime", 0);
        lock.put("shareEndTime", 0);
        return lock;
    }

    /** Logs in, and opens the scan screen from the dashboard's toolbar, as the user does. */
    private ActivityNearbyScan openScanScreen() {
        // logIn returns an activity whose next started intent is the one that opens the dashboard.
        Intent next = shadowOf(JobSteps.logIn(EMAIL, "secret1")).getNextStartedActivity();
        assertNotNull("the login opened no screen", next);
        dashboard = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(100);
        Toolbar toolbar = dashboard.get().findViewById(R.id.toolbar);
        // performIdentifierAction fires the menu item as a tap would, and the intent it starts is
        // then checked.
        toolbar.getMenu().performIdentifierAction(R.id.menu_nearby_scan, 0);
        Intent open = shadowOf(dashboard.get()).getNextStartedActivity();
        assertNotNull("the toolbar opened no screen", open);
        assertEquals(ActivityNearbyScan.class.getName(), open.getComponent().getClassName());
        // The dashboard is paused, as it is when another screen covers it.
        dashboard.pause();
        scan = Robolectric.buildActivity(ActivityNearbyScan.class, open).setup();
        // 100 ms of looper time lets the new screen finish the work it posted during setup.
        idle(100);
        return scan.get();
    }
}
