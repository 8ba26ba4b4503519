package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import standin.device.StandInLock;

/**
 * Issue 8: opening a lock from the dashboard over Bluetooth LE (stand-in lock), and the access
 * rules that refuse it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockLockTest {

    private static final String SERIAL = "A2100042";
    private static final String ADDRESS = "AA:BB:CC:00:00:42";
    private static final String PASSWORD = "246810";
    private static final String EMAIL = "user@example.com";

    private String uid;

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // BLEService as MainActivity runs it: started in the foreground, and bound by the screens.
        BLEService service = Robolectric.buildService(BLEService.class, new Intent(app, BLEService.class)).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
        MainActivity.currentTimeStampGPS = 0;
        uid = FirebaseAuth.getInstance().createAccount(EMAIL, "secret1");
    }

    @Test
    public void userOfPaidGroupUnlocksOwnedLock() {
        ownGroup();
        put("userLocks/" + uid + "/lock1", lock(uid, "", "", "", 0, 0));
        StandInLock lock = new StandInLock(SERIAL, ADDRESS, PASSWORD, 80);

        Activity_BLE screen = tapAndOpenLockScreen();
        lock.switchOn();
        idle(200);
        assertEquals("Locked", text(screen, R.id.tv_ble_state));
        assertEquals("Battery: 80%", text(screen, R.id.tv_ble_battery));

        screen.findViewById(R.id.btn_ble_unlock).performClick();
        idle(300);

        assertTrue(lock.isOpen());
        assertEquals("Unlocked", text(screen, R.id.tv_ble_result));
        DataSnapshot audit = FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL);
        assertEquals(1, audit.getChildrenCount());
        DataSnapshot record = audit.getChildren().iterator().next();
        assertEquals("UNLOCKED", record.child("lockedStatus").getValue());
        assertEquals(EMAIL, record.child("userEmail").getValue());
        assertEquals(80L, ((Number) FirebaseDatabase.snapshotNow("lockHardwareStatus/" + SERIAL + "/batteryLevel").getValue()).longValue());

        // The lock locks again by itself and says so.
        idle(StandInLock.RELOCK_MS);
        assertEquals("Locked", text(screen, R.id.tv_ble_state));
        assertEquals(2, FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL).getChildrenCount());
    }

    @Test
    public void wrongPasswordLeavesLockShut() {
        ownGroup();
        put("userLocks/" + uid + "/lock1", lock(uid, "", "", "", 0, 0));
        StandInLock lock = new StandInLock(SERIAL, ADDRESS, "135790", 80);

        Activity_BLE screen = tapAndOpenLockScreen();
        lock.switchOn();
        idle(200);
        screen.findViewById(R.id.btn_ble_unlock).performClick();
        idle(300);

        assertFalse(lock.isOpen());
        assertEquals("Password mismatch.", text(screen, R.id.tv_ble_result));
        assertFalse(FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL).exists());
    }

    // Shared locks: each rule that refuses the tap, with no lock screen opened.

    @Test
    public void sharedLockOutsideItsTimeWindowIsRefused() {
        long now = System.currentTimeMillis() / 1000;
        sharedLock("NORMAL", now - 7200, now - 3600, null, registryEntry(true));
        assertRefused("Sorry you don't have permission to open this lock");
    }

    @Test
    public void recurringShareOnAnotherDayIsRefused() {
        long now = System.currentTimeMillis() / 1000;
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        today.setTimeInMillis(now * 1000);
        // Tomorrow, in the share's day codes (Sunday 0; Calendar counts Sunday as 1).
        long otherDay = today.get(Calendar.DAY_OF_WEEK) % 7;
        sharedLock("NORMAL-RECURR", now - 3600, now + 3600, otherDay, registryEntry(true));
        assertRefused("Sorry you don't have permission to open this lock");
    }

    @Test
    public void retractedShareIsRefused() {
        sharedLock("NORMAL", 0, 0, null, registryEntry(false));
        assertRefused(RuntimeEnvironment.getApplication().getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin));
    }

    @Test
    public void multiShareWithoutEveryApprovalIsRefused() {
        Map<String, Object> entry = registryEntry(true);
        Map<String, Object> admins = new HashMap<>();
        admins.put("a1", approval("admin1@example.com", true));
        admins.put("a2", approval("admin2@example.com", false));
        entry.put("multiSharingAdmins", admins);
        sharedLock("MULTI", 0, 0, null, entry);
        assertRefused(RuntimeEnvironment.getApplication().getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin));
    }

    // ---- set-up and steps ----

    private MainActivity dashboard;
    private ActivityController<MainActivity> dashboardController;

    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        ShadowLooper.idleMainLooper();
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity_BLE screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The user is the super admin of a paid group. */
    private void ownGroup() {
        group(uid);
    }

    private static void group(String superAdmin) {
        Map<String, Object> member = new HashMap<>();
        member.put("memberEmail", EMAIL);
        member.put("isAdmin", true);
        Map<String, Object> payment = new HashMap<>();
        payment.put("isPaymentValid", true);
        payment.put("maxLocks", 50);
        payment.put("maxUsers", 20);
        Map<String, Object> group = new HashMap<>();
        group.put("members", java.util.Collections.singletonMap("m1", member));
        group.put("payment", payment);
        put("groupAccounts/" + superAdmin, group);
    }

    /** A userLocks entry for the stand-in's serial, its password encrypted as the app stores it. */
    private static Map<String, Object> lock(String ownedBy, String sharedBy, String token, String mode, long start, long end) {
        Map<String, Object> lock = new HashMap<>();
        lock.put("Name", "Front gate");
        lock.put("Password", encrypted(PASSWORD));
        lock.put("Type", 4);
        lock.put("ip45SerialNumber", SERIAL);
        lock.put("id", "lock1");
        lock.put("ownedBy", ownedBy);
        lock.put("sharedBy", sharedBy);
        lock.put("shareAccessToken", token);
        if (!mode.isEmpty()) {
            lock.put("sharingMode", mode);
        }
        lock.put("isOfflineLock", sharedBy.isEmpty());
        lock.put("sharePermissionType", sharedBy.isEmpty() ? 2 : 0);
        lock.put("shareStartTime", start);
        lock.put("shareEndTime", end);
        return lock;
    }

    private static String encrypted(String password) {
        try {
            return new CryptLib().encryptPlainTextWithRandomIV(password, "YOUR_CRYPT_KEY");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in on the Login screen and opens the dashboard it starts. */
    private void openDashboard() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_login_email)).setText(EMAIL);
        EditText password = login.findViewById(R.id.editText_login_password);
        password.setText("secret1");
        ViewGroup form = (ViewGroup) password.getParent();
        form.getChildAt(form.indexOfChild(password) + 1).performClick();  // "Log in"
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("the login opened no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        dashboardController = Robolectric.buildActivity(MainActivity.class, next).setup();
        dashboard = dashboardController.get();
        idle(100);
    }

    /** Taps the lock on the dashboard. */
    private void tapLock() {
        openDashboard();
        ListView list = dashboard.findViewById(R.id.listview_dashboard);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        idle(100);
    }

    /** Taps the lock and opens the lock screen the dashboard starts, as Android does. */
    private Activity_BLE tapAndOpenLockScreen() {
        tapLock();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull("the tap opened no screen", next);
        assertEquals(Activity_BLE.class.getName(), next.getComponent().getClassName());
        dashboardController.pause();
        Activity_BLE screen = Robolectric.buildActivity(Activity_BLE.class, next).setup().get();
        idle(100);
        return screen;
    }

    /**
     * The user is a member of the owner's paid group, and the owner shared the lock with them in
     * the given mode and window (recurringDay null for none), with this registry entry.
     */
    private void sharedLock(String mode, long start, long end, Long recurringDay, Map<String, Object> entry) {
        String owner = "ownerUid";
        group(owner);
        put("registeredUsersOnPlatform/" + owner, "owner@example.com");
        put("userLocks/" + owner + "/lock1", lock(owner, "", "", "", 0, 0));
        Map<String, Object> shared = lock(owner, "owner@example.com", "token1", mode, start, end);
        if (recurringDay != null) {
            shared.put("recurringDays", Arrays.asList(recurringDay));
        }
        put("userLocks/" + uid + "/share1", shared);
        entry.put("sharingMode", mode);
        put("retractableSharingRegistry/" + owner + "/entry1", entry);
        MainActivity.currentTimeStampGPS = System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> registryEntry(boolean allowAccess) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("shareAccessToken", "token1");
        entry.put("lockSerial", SERIAL);
        entry.put("sharedToEmail", EMAIL);
        entry.put("allowAccess", allowAccess);
        return entry;
    }

    private static Map<String, Object> approval(String adminEmail, boolean hasAllowed) {
        Map<String, Object> approval = new HashMap<>();
        approval.put("adminEmail", adminEmail);
        approval.put("hasAllowed", hasAllowed);
        approval.put("remark", "");
        return approval;
    }

    private void assertRefused(String message) {
        tapLock();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertTrue("the lock screen opened", next == null || !next.getComponent().getClassName().equals(Activity_BLE.class.getName()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
