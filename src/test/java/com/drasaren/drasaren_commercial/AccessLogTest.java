/*
 * Robolectric tests that walk through the access-log screens: from the lock list to the audit list
 * of one lock, and from an audit row to the map. Each test writes records through FirebaseDatabase
 * and the JobSteps put/map helpers. It then idles the main looper so that the screens' listeners
 * receive the data, builds the activities with real intents and checks the rows they show. The
 * audit records are keyed by the fixed SERIAL. Their time values are offsets from T, so the order
 * each test expects is fixed.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccessLogTest {

    private static final String UID = "user1", SERIAL = "A1000001";
    /**
     * The base time in milliseconds; each record adds whole seconds to it, so newer records have
     * larger values.
     */
    private static final long T = 1_700_000_000_000L;

    @Before
    public void setUp() {
        // Clears the state the JobSteps helpers keep between tests, then sets the UID the lock
        // list reads its locks under.
        resetStandIns();
        UserAccountInfo.getInstance().setUserUID(UID);
    }

    @Test
    public void lockAuditListShowsItsRecordsNewestFirst() {
        Map<String, Object> lock = new HashMap<>();
        lock.put("Name", "Front gate");
        lock.put("Type", "4");
        lock.put("ip45SerialNumber", SERIAL);
        put("userLocks/" + UID + "/-l1", lock);
        // shareEndTime is compared in seconds: -l2 ends one day from now and -l3 ended one day
        // ago. Only -l3 is expected to be missing from the list.
        long now = System.currentTimeMillis() / 1000;
        put("userLocks/" + UID + "/-l2", map("Name", "Shared till tomorrow", "Type", "4", "ip45SerialNumber", "A1000002", "shareEndTime", now + 86400));
        put("userLocks/" + UID + "/-l3", map("Name", "Share ended", "Type", "4", "ip45SerialNumber", "A1000003", "shareEndTime", now - 86400));
        // The records are written out of time order (1000, 3000, 2000), so the check further down
        // tests the sort, not the insertion order.
        auditTrail("first@mail.example", T + 1000, 0, 0);
        auditTrail("third@mail.example", T + 3000, 0, 0);
        auditTrail("second@mail.example", T + 2000, 0, 0);
        ShadowLooper.idleMainLooper();

        Activity_access_log_lock_list lockList = Robolectric.buildActivity(Activity_access_log_lock_list.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView locks = lockList.findViewById(R.id.access_log_lock_serial_listview);
        // Two rows from three locks: the share that has already ended is left out.
        assertEquals(2, locks.getAdapter().getCount());
        assertEquals("Front gate", rowText(locks, 0, R.id.tv_lockName));
        assertEquals("Shared till tomorrow", rowText(locks, 1, R.id.tv_lockName));
        // Row 0 is "Front gate", the only lock whose serial is SERIAL, so the audit screen reads
        // the trail written above.
        locks.performItemClick(locks.getAdapter().getView(0, null, locks), 0, 0);
        // The audit screen is built from the intent the lock list actually started, so it gets
        // exactly the extras the list put in.
        Activity_access_log_audit audit = Robolectric.buildActivity(Activity_access_log_audit.class,
                shadowOf(lockList).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("third@mail.example", "second@mail.example", "first@mail.example"),
                emails(audit.findViewById(R.id.access_audit_list_view)));
    }

    @Test
    public void auditListMergesTheModelsTagOrPasscodeTrailByTime() {
        // The phone records at 1000 and 4000 surround the tag record at 3000 and the passcode
        // record at 2000. Each merged entry must therefore land in the middle row.
        auditTrail("phone1@mail.example", T + 1000, 0, 0);
        auditTrail("phone4@mail.example", T + 4000, 0, 0);
        Map<String, Object> tag = new HashMap<>();
        tag.put("tagId", "01");
        tag.put("tagName", "tagA");
        tag.put("auditTrailTime", T + 3000);
        tag.put("updateTime", T);
        FirebaseDatabase.getInstance().getReference("tagAuditTrail/" + SERIAL).push().setValue(tag);
        Map<String, Object> passcode = new HashMap<>();
        passcode.put("passcodeName", "pinB");
        passcode.put("auditTrailTime", T + 2000);
        passcode.put("updateTime", T);
        FirebaseDatabase.getInstance().getReference("directionalPassCodeAuditTrail/" + SERIAL).push().setValue(passcode);
        ShadowLooper.idleMainLooper();

        // Model "4" merges only the tag trail and model "8" merges only the passcode trail, so
        // neither list shows the other trail's record.
        assertEquals(Arrays.asList("phone4@mail.example", "Tag ID: 01  Tag name: tagA", "phone1@mail.example"),
                emails(openAudit("4")));
        assertEquals(Arrays.asList("phone4@mail.example", "Passcode name: pinB", "phone1@mail.example"),
                emails(openAudit("8")));
    }

    @Test
    public void rowOpensTheMapWithAMarkerOnItsPlaceUnlessItIsPastTheTwentiethRecord() {
        // Record i has latitude 35 + i/1000 and time T + i s. The newest, i = 20, comes first in
        // the list with latitude 35.020.
        for (int i = 0; i < 21; i++) {
            auditTrail("user" + i + "@mail.example", T + i * 1000, 35.0 + i / 1000.0, 139.0);
        }
        ShadowLooper.idleMainLooper();
        ListView rows = openAudit("1");
        Activity_access_log_audit audit = (Activity_access_log_audit) rows.getContext();

        // Row 20 is the oldest record; only the 20 newest keep their coordinates.
        rows.getAdapter().getView(20, null, rows).performClick();
        // A null result means the click started no activity.
        assertNull(shadowOf(audit).getNextStartedActivity());
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent open = shadowOf(audit).getNextStartedActivity();
        assertEquals(35.020, open.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(139.0, open.getDoubleExtra("longitude", 0), 1e-9);

        // The map screen is built from the same intent the audit row fired.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        FakeGoogleMap googleMap = new FakeGoogleMap();
        // onMapReady is called directly with googleMap.map, and the test then counts
        // googleMap.markers.
        map.onMapReady(googleMap.map);
        assertEquals(1, googleMap.markers.size());
        assertEquals(new LatLng(35.020, 139.0), googleMap.markers.get(0).getPosition());
    }

    /**
     * A latitude of 0 means no coordinates are written at all, so a record at latitude 0 cannot be
     * seeded through this helper.
     */
    private static void auditTrail(String email, long time, double latitude, double longitude) {
        Map<String, Object> record = new HashMap<>();
        record.put("userEmail", email);
        record.put("lockedStatus", "UNLOCKED");
        record.put("time", time);
        if (latitude != 0) {
            record.put("Latitude", latitude);
            record.put("Longitude", longitude);
        }
        // push() generates the key, so the screens can only order records by their time field.
        FirebaseDatabase.getInstance().getReference("AuditTrail/" + SERIAL).push().setValue(record);
    }

    /**
     * Opens the audit screen directly with the lockserial and lockModel extras, skipping the lock
     * list.
     */
    private static ListView openAudit(String model) {
        Intent intent = new Intent().putExtra("lockserial", SERIAL).putExtra("lockModel", model);
        Activity_access_log_audit audit = Robolectric.buildActivity(Activity_access_log_audit.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return audit.findViewById(R.id.access_audit_list_view);
    }

    /**
     * Reads TextView_email from every row. Tag and passcode entries put their text in that same
     * view.
     */
    private static List<String> emails(ListView rows) {
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            emails.add(rowText(rows, i, R.id.TextView_email));
        }
        return emails;
    }
}
