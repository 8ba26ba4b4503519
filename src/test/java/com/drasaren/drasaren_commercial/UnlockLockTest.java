/*
 * Exercises opening a lock from the dashboard through Activity_BLE and a StandInLock, and the
 * sharing rules that keep the lock screen from opening. Each test starts from reset data,
 * Bluetooth on, a GPS timestamp of 0 and one account. Helpers then write group, lock and sharing
 * records to database paths before the dashboard is opened. Unlock tests check lock state, screen
 * text, AuditTrail records and battery status, plus the upload of openings two lock types kept.
 * Refusal tests check that Activity_BLE was not started and which toast appeared.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import standin.device.StandInLock;

/**
 * Opening a lock from the dashboard over Bluetooth LE (stand-in lock), and the access
 * rules that refuse it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockLockTest {

    private static final String SERIAL = "A2100042";
    private static final String ADDRESS = "AA:BB:CC:00:00:42";
    /**
     * Stored with the owned lock and given to the StandInLock; the mismatch test gives the lock a
     * different password.
     */
    private static final String LOCK_PASSWORD = "246810";
    private static final String EMAIL = "user@example.com";

    private String uid;

    @Before
    public void setUp() {
        resetStandIns();
        bluetoothOn();
        // This static field outlives a test, and sharedLock sets it to the current time, so each
        // test puts it back to 0.
        MainActivity.currentTimeStampGPS = 0;
        // createAccount returns the uid that keys this user's group, lock and share records.
        uid = FirebaseAuth.getInstance().createAccount(EMAIL, PASSWORD);
    }

    @Test
    public void userOfPaidGroupUnlocksOwnedLock() {
        ownGroup();
        ownLock(uid, "lock1", "Front gate", 4, SERIAL, LOCK_PASSWORD);
        StandInLock lock = new StandInLock(SERIAL, ADDRESS, LOCK_PASSWORD, 80);

        // The lock screen opens before the lock is switched on; idle(200) then lets the connection
        // and status read finish before the state and battery texts are checked.
        Activity_BLE screen = tapAndOpenLockScreen();
        lock.switchOn();
        idle(200);
        assertEquals("Locked", text(screen, R.id.tv_ble_state));
        assertEquals("Battery: 80%", text(screen, R.id.tv_ble_battery));

        screen.findViewById(R.id.btn_ble_unlock).performClick();
        // Gives the unlock exchange time to finish before the lock and records are checked.
        idle(300);

        assertTrue(lock.isOpen());
        assertEquals("Unlocked", text(screen, R.id.tv_ble_result));
        DataSnapshot audit = FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL);
        // Exactly one audit record follows the unlock.
        assertEquals(1, audit.getChildrenCount());
        DataSnapshot record = audit.getChildren().iterator().next();
        assertEquals("UNLOCKED", record.child("lockedStatus").getValue());
        assertEquals(EMAIL, record.child("userEmail").getValue());
        assertEquals(80L, ((Number) FirebaseDatabase.snapshotNow("lockHardwareStatus/" + SERIAL + "/batteryLevel").getValue()).longValue());

        // The lock locks again by itself and says so.
        idle(StandInLock.RELOCK_MS);
        // The relock is logged too, giving a second AuditTrail record.
        assertEquals("Locked", text(screen, R.id.tv_ble_state));
        assertEquals(2, FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL).getChildrenCount());
    }

    @Test
    public void wrongPasswordLeavesLockShut() {
        ownGroup();
        ownLock(uid, "lock1", "Front gate", 4, SERIAL, LOCK_PASSWORD);
        // The lock holds "135790" while the stored lock record holds LOCK_PASSWORD.
        StandInLock lock = new StandInLock(SERIAL, ADDRESS, "135790", 80);

        Activity_BLE screen = tapAndOpenLockScreen();
        lock.switchOn();
        idle(200);
        screen.findViewById(R.id.btn_ble_unlock).performClick();
        idle(300);

        assertFalse(lock.isOpen());
        assertEquals("Password mismatch.", text(screen, R.id.tv_ble_result));
        // A refused unlock writes no AuditTrail node at all.
        assertFalse(FirebaseDatabase.snapshotNow("AuditTrail/" + SERIAL).exists());
    }

    // IP66 and LOTO locks hand over the openings they kept by themselves once the phone has opened them.

    @Test
    public void ip66LockHandsItsTagOpeningsToTheAccessLog() {
        // Type 10 keeps tag ids. Two openings are kept per id, plus one of type 249, so a count of
        // 2 below shows the type-249 opening was left out.
        List<String> log = openLockThatKept("F6120458", 10, "04A1B2C3", "04D4E5F6");
        DataSnapshot trail = FirebaseDatabase.snapshotNow("tagAuditTrail/F6120458");
        assertEquals(2, trail.getChildrenCount());
        for (DataSnapshot record : trail.getChildren()) {
            // Kept in seconds but stored in milliseconds: 1_700_000_000 becomes 1_700_000_000_000.
            assertEquals(KEPT_AT * 1000, ((Number) record.child("auditTrailTime").getValue()).longValue());
            // No tag names are known, so every record reads "N.A".
            assertEquals("N.A", record.child("tagName").getValue());
        }
        // Passing the log as the message shows its rows when the check fails.
        assertTrue(log.toString(), log.containsAll(Arrays.asList("Tag ID: 04A1B2C3  Tag name: N.A", "Tag ID: 04D4E5F6  Tag name: N.A")));
    }

    @Test
    public void lotoLockHandsItsPasscodeOpeningsToTheAccessLog() {
        // Type 7 keeps directional passcodes instead of tag ids.
        List<String> log = openLockThatKept("L5300017", 7, "UDLRUD", "LLRRUU");
        List<Object> passcodes = new ArrayList<>();
        for (DataSnapshot record : FirebaseDatabase.snapshotNow("directionalPassCodeAuditTrail/L5300017").getChildren()) {
            passcodes.add(record.child("directionalPasscode").getValue());
            // lockBackTime stays in seconds (KEPT_AT + 5), unlike the tag records' millisecond
            // time.
            assertEquals(KEPT_AT + 5, ((Number) record.child("lockBackTime").getValue()).longValue());
        }
        // Sorted so the check does not depend on the order in which children come back.
        assertEquals(Arrays.asList("LLRRUU", "UDLRUD"), passcodes.stream().sorted().collect(Collectors.toList()));
        // Counts rows exactly equal to the text, one per uploaded passcode.
        assertEquals(2, Collections.frequency(log, "Passcode name: N.A"));
    }

    // Shared locks: each rule that refuses the tap, with no lock screen opened.

    @Test
    public void sharedLockOutsideItsTimeWindowIsRefused() {
        // now is in seconds; the window ran from two hours ago to one hour ago.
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
        // For example, on a Saturday Calendar gives 7, and 7 % 7 = 0 is Sunday's code. The window
        // covers now, so only the day can refuse the share.
        sharedLock("NORMAL-RECURR", now - 3600, now + 3600, otherDay, registryEntry(true));
        assertRefused("Sorry you don't have permission to open this lock");
    }

    @Test
    public void retractedShareIsRefused() {
        // The window is 0 to 0; the registry's allowAccess false is what these assertions tie to
        // the blocked-by-admin message.
        sharedLock("NORMAL", 0, 0, null, registryEntry(false));
        assertRefused(RuntimeEnvironment.getApplication().getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin));
    }

    @Test
    public void multiShareWithoutEveryApprovalIsRefused() {
        Map<String, Object> entry = registryEntry(true);
        // Only one of the two admins has approved.
        entry.put("multiSharingAdmins", map("a1", approval("admin1@example.com", true), "a2", approval("admin2@example.com", false)));
        sharedLock("MULTI", 0, 0, null, entry);
        assertRefused(RuntimeEnvironment.getApplication().getString(R.string.sorry_your_lock_access_is_blocked_by_the_admin));
    }

    // ---- set-up and steps ----

    private ActivityController<MainActivity> dashboard;

    /** The user is the super admin of a paid group. */
    private void ownGroup() {
        group(uid, true, 50, 20, member(EMAIL, null, true, false));
    }

    /** Logs in and taps the lock on the dashboard. */
    private void tapLock() {
        // Kept in a field so tapAndOpenLockScreen and assertRefused can read what the dashboard
        // started.
        dashboard = openDashboard(loggedIn(EMAIL));
        ListView list = dashboard.get().findViewById(R.id.listview_dashboard);
        // Exactly one lock is listed, so item 0 is the one set up.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        idle(100);
    }

    /** Taps the lock and opens the lock screen the dashboard starts, as Android does. */
    private Activity_BLE tapAndOpenLockScreen() {
        tapLock();
        // Pausing the dashboard first mirrors Android's order when another activity comes to the
        // front.
        dashboard.pause();
        return next(dashboard.get(), Activity_BLE.class);
    }

    /**
     * The time in seconds given to every kept opening.
     */
    private static final long KEPT_AT = 1_700_000_000L;

    /**
     * The user's own lock of that type and serial, whose stand-in kept an opening for each id and one of type 249
     * (which is not uploaded): the user opens it from the dashboard, then its access log; returns the log's rows.
     */
    private List<String> openLockThatKept(String serial, int type, String... ids) {
        ownGroup();
        ownLock(uid, "lock1", "Pier gate", type, serial, LOCK_PASSWORD);
        StandInLock lock = new StandInLock(serial, ADDRESS, LOCK_PASSWORD, 80);
        for (String id : ids) {
            lock.keepOpening(1, KEPT_AT, KEPT_AT + 5, id);
        }
        // Reuses ids[0], so only the type decides whether this opening appears in the uploads
        // counted by the callers.
        lock.keepOpening(249, KEPT_AT, KEPT_AT + 5, ids[0]);

        Activity_BLE screen = tapAndOpenLockScreen();
        lock.switchOn();
        idle(200);
        screen.findViewById(R.id.btn_ble_unlock).performClick();
        idle(300);
        // The unlock must succeed before the uploaded openings are read from the access log.
        assertTrue(lock.isOpen());

        Activity_access_log_lock_list lockList = Robolectric.buildActivity(Activity_access_log_lock_list.class).setup().get();
        settle();
        ListView locks = lockList.findViewById(R.id.access_log_lock_serial_listview);
        // The adapter's view for row 0 is passed in, since the list has no laid-out children to
        // click.
        locks.performItemClick(locks.getAdapter().getView(0, null, locks), 0, 0);
        ListView rows = next(lockList, Activity_access_log_audit.class).findViewById(R.id.access_audit_list_view);
        List<String> log = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            log.add(rowText(rows, i, R.id.TextView_email));
        }
        return log;
    }

    /**
     * The user is a member of the owner's paid group, and the owner shared the lock with them in
     * the given mode and window (recurringDay null for none), with this registry entry.
     */
    private void sharedLock(String mode, long start, long end, Long recurringDay, Map<String, Object> entry) {
        // A uid distinct from the test user, so the lock reaches the user only through the share.
        String owner = "ownerUid";
        group(owner, true, 50, 20, member(EMAIL, null, true, false));
        put("registeredUsersOnPlatform/" + owner, "owner@example.com");
        // The map ownLock returns gets the sharing fields and is stored again under the test
        // user's userLocks as share1.
        Map<String, Object> shared = ownLock(owner, "lock1", "Front gate", 4, SERIAL, LOCK_PASSWORD);
        shared.putAll(map("sharedBy", "owner@example.com", "shareAccessToken", "token1", "sharingMode", mode,
                "isOfflineLock", false, "sharePermissionType", 0, "shareStartTime", start, "shareEndTime", end));
        if (recurringDay != null) {
            shared.put("recurringDays", Arrays.asList(recurringDay));
        }
        put("userLocks/" + uid + "/share1", shared);
        // The registry entry carries the same sharing mode as the share.
        entry.put("sharingMode", mode);
        put("retractableSharingRegistry/" + owner + "/entry1", entry);
        // Sets the GPS timestamp to now, so window checks compare against the current time instead
        // of 0.
        MainActivity.currentTimeStampGPS = System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> registryEntry(boolean allowAccess) {
        // The token "token1", serial and email match the share record written in sharedLock.
        return map("shareAccessToken", "token1", "lockSerial", SERIAL, "sharedToEmail", EMAIL, "allowAccess", allowAccess);
    }

    private static Map<String, Object> approval(String adminEmail, boolean hasAllowed) {
        return map("adminEmail", adminEmail, "hasAllowed", hasAllowed, "remark", "");
    }

    private void assertRefused(String message) {
        tapLock();
        Intent next = nextStarted(dashboard.get());
        // A refusal counts as no activity started, or one that is not Activity_BLE.
        assertTrue("the lock screen opened", next == null || !next.getComponent().getClassName().equals(Activity_BLE.class.getName()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
