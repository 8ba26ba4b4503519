/*
 * Runs the NFC padlock screens inside MainActivity with the phone offline, NFC present and
 * enabled, and Bluetooth on, so the dashboard lists the rows of the local lock.db. Each test first
 * writes rows into lock.db, user.db or tag.db using the app's own create statements, then opens
 * the dashboard and taps a lock. It drives the fragment in R.id.container by typing into fields
 * and clicking buttons found by their label. Holding the phone to a StandInNfcTag delivers the tag
 * through pause, newIntent and resume, then waits for MainActivity.loaddataTask to finish. Tests
 * check the bytes written to the tag or the rows left in the databases, and setUp resets the
 * static flags on TaskManagement and BLEService.
 */
package com.drasaren.drasaren_commercial;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.helper.Helper_NFC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.device.StandInNfcTag;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The NFC padlocks (GT2000/GT3000) from the dashboard: the phone is offline, so the dashboard
 * lists the locks of the local SQLite database, and the lock's NFC front-end is the stand-in tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInNfcTag.IsoDepShadow.class)
public class NfcPadlockTest {

    /**
     * Tests hold this tag to open "Gate" before they reach its menus.
     */
    private final StandInNfcTag gateChip = new StandInNfcTag(new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
    private Application app;
    /**
     * The controller is kept so a test can destroy the activity and open a new dashboard, as after
     * a restart.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void phoneAndAccount() {
        app = RuntimeEnvironment.getApplication();
        // With no active network the dashboard reads its locks from SQLite rather than from the
        // server.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The system feature, the hardware flag and the enabled adapter are all set, so the app
        // finds working NFC.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        bluetoothOn();

        // The signed-in super admin of a paid group.
        resetStandIns();
        signInAsSuperAdmin(paidGroup(OWNER, "Owner", 50, 20), OWNER);

        // These statics are reset so a test does not inherit values left by an earlier one.
        TaskManagement.password_varified = false;
        TaskManagement.password_varified_correct = false;
        BLEService.vicinity_on = false;
        // Starting from 1, one click of "Sound" in switchProximityMode is expected to give 2.
        BLEService.proximity_sound = 1;
        // The lock opened before was a Bluetooth one.
        BLEService.selected_lock_model = "GT1000";
    }

    @Test
    public void pairNfcPadlock() {
        // The lock uid "nfc1" becomes serial "SN-nfc1" inside addLock.
        addLock("Gate", "654321", "GT2000", "nfc1");
        dashboard();
        tapLockOnDashboard("Gate");

        type(R.id.editText_lockname2, "Shed");
        type(R.id.editText_primarypassword2, "112233");
        click("Save");
        // Save wrote the new name and password into lock.db, and the screen now shows the new
        // name.
        assertEquals("112233", stringForQuery("lock.db", "SELECT password FROM lock_table WHERE lock_name = 'Shed'"));
        assertEquals("Shed", ((TextView) screen().findViewById(R.id.textView_pairing_lock_name)).getText().toString());

        // The phone sends the new lock its unlock frame (function 48 with its password) and the crc.
        StandInNfcTag shedChip = new StandInNfcTag(new byte[]{0x02, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75});
        holdPhoneTo(shedChip);
        byte[] written = shedChip.written();
        // Only the first 8 bytes are compared: 48, then 6, then the six password characters; the
        // remaining 4 of the 12 bytes are not checked by value.
        assertArrayEquals(new byte[]{48, 6, '1', '1', '2', '2', '3', '3'}, Arrays.copyOf(written, 8));
        assertEquals(12, written.length);

        // A second new padlock, saved from the first one's row.
        controller.pause().stop().destroy();
        dashboard();
        tapLockOnDashboard("Shed");
        type(R.id.editText_lockname2, "Dock");
        type(R.id.editText_primarypassword2, "640071");
        click("Save");

        // Started again, the dashboard lists the paired locks and opens each with its own password; back leads to
        // the dashboard.
        controller.pause().stop().destroy();
        dashboard();
        // Dock is tapped by name, so its frame must carry its own password 640071 and not Shed's
        // 112233.
        tapLockOnDashboard("Dock");
        StandInNfcTag dockChip = new StandInNfcTag(new byte[]{0x02, 0x60, 0x61, 0x62, 0x63, 0x64, 0x65});
        holdPhoneTo(dockChip);
        assertArrayEquals(new byte[]{48, 6, '6', '4', '0', '0', '7', '1'}, Arrays.copyOf(dockChip.written(), 8));
        controller.pause().stop().destroy();
        dashboard();
        tapLockOnDashboard("Shed");
        assertEquals("Shed", ((TextView) screen().findViewById(R.id.textView_pairing_lock_name)).getText().toString());
        // Back removes the lock screen, so the container is left with no fragment.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void renameLock() {
        addLock("Gate", "654321", "GT2000", "nfc1");
        // Both the tag row and the user row name Gate as their lock, so the rename has to reach
        // all three databases.
        exec("tag.db", "INSERT INTO tag_table VALUES ('Tag1', '02 A1 5F 3C', 'Gate')");
        exec("user.db", "INSERT INTO user_table VALUES ('Ann', '246810', 'Gate')");
        dashboard();
        tapLockOnDashboard("Gate");

        click("Rename");
        // The new name holds an apostrophe, which has to pass through the SQL of all three
        // updates.
        type(R.id.editText_new_lock_name, "Bob's gate");
        screen().findViewById(R.id.button_new_lock_name_save).performClick();
        // Idling the main looper lets the save show its confirmation dialog before confirm accepts
        // it.
        ShadowLooper.idleMainLooper();
        confirm(latestSweetDialog());

        assertEquals("Bob's gate", stringForQuery("lock.db", "SELECT lock_name FROM lock_table"));
        assertEquals("Bob's gate", stringForQuery("tag.db", "SELECT lock_name FROM tag_table"));
        assertEquals("Bob's gate", stringForQuery("user.db", "SELECT lock_name FROM user_table"));
        assertEquals("Bob's gate", ((TextView) screen().findViewById(R.id.textView_pairing_lock_name)).getText().toString());
    }

    @Test
    public void addLocalUser() {
        addLock("Gate", "654321", "GT2000", "nfc1");
        dashboard();
        openLockSettings("Gate");

        type(R.id.editText_newusername, "Ann");
        type(R.id.editText_userpassword, "246810");
        type(R.id.editText_userpassword2, "246810");
        click("Save user");

        // Concatenating name and password lets a single string check both columns.
        assertEquals("Ann 246810", stringForQuery("user.db", "SELECT user_name || ' ' || password FROM user_table WHERE lock_name = 'Gate'"));
        // After saving the user, the container is back on Fragment_morefunctions.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof Fragment_morefunctions);
    }

    @Test
    public void enrolTag() {
        addLock("Gate", "654321", "GT2000", "nfc1");
        dashboard();
        tapLockOnDashboard("Gate");
        // The lock is opened with its tag first, as openLockSettings does, before its menus are
        // used.
        holdPhoneTo(gateChip);
        click("More functions");
        click("NFC tags");
        // tag.db has no rows in this test, so the list starts empty.
        assertEquals(0, tagList().getAdapter().getCount());

        click("Add tag");
        byte[] keyTagUid = {0x02, (byte) 0xA1, 0x5F, 0x3C, 0x00, 0x00, 0x07};
        // In "Add tag" mode the next tag held is enrolled, under the default name Tag1, with its
        // uid in the hex-string form from Helper_NFC.ConvertHexByteArrayToString.
        holdPhoneTo(new StandInNfcTag(keyTagUid));

        assertEquals("Tag1 " + Helper_NFC.ConvertHexByteArrayToString(keyTagUid),
                stringForQuery("tag.db", "SELECT tag_name || ' ' || tag_uid FROM tag_table WHERE lock_name = 'Gate'"));
        ListView tags = tagList();
        assertEquals(1, tags.getAdapter().getCount());
        View row = tags.getAdapter().getView(0, null, tags);
        assertEquals("Tag1", ((TextView) row.findViewById(R.id.textView_tagname_new)).getText().toString());
    }

    @Test
    public void switchProximityMode() {
        addLock("Gate", "654321", "GT2000", "nfc1");
        dashboard();
        openLockSettings("Gate");

        // "Proximity" turns vicinity_on on and retitles the action bar, and "Lock" later reverses
        // both.
        click("Proximity");
        assertTrue(BLEService.vicinity_on);
        assertEquals(app.getString(R.string.vicinity_tracking), activity.getSupportActionBar().getTitle().toString());
        click("Sound");
        assertEquals(2, BLEService.proximity_sound);
        click("Lock");
        assertFalse(BLEService.vicinity_on);
        assertEquals(app.getString(R.string.lock_access), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void perModelLimits() {
        // At most 20 locks: the 21st is refused.
        addLock("Gate", "654321", "GT2000", "nfc1");
        // i runs from 2 to 20, so together with Gate lock.db holds exactly 20 rows.
        for (int i = 2; i <= 20; i++) {
            addLock("Lock " + i, "654321", "GT2000", "nfc" + i);
        }
        for (int i = 1; i <= 20; i++) {
            // Passwords are "1000" followed by 10 + i: "100011" for i = 1 up to "100030" for i =
            // 20, giving Gate 20 users.
            exec("user.db", "INSERT INTO user_table VALUES ('User " + i + "', '1000" + (10 + i) + "', 'Gate')");
        }
        dashboard();
        tapLockOnDashboard("Gate");
        type(R.id.editText_lockname2, "Shed");
        type(R.id.editText_primarypassword2, "112233");
        click("Save");
        // The 21st lock is refused with the max_lock toast, and the count stays at 20.
        assertEquals(app.getString(R.string.max_lock), ShadowToast.getTextOfLatestToast());
        assertEquals("20", stringForQuery("lock.db", "SELECT count(*) FROM lock_table"));

        // GT2000 and GT3000 locks take 20 users: the 21st is refused.
        holdPhoneTo(gateChip);
        click("More functions");
        click("Lock settings");
        type(R.id.editText_newusername, "Ann");
        type(R.id.editText_userpassword, "246810");
        type(R.id.editText_userpassword2, "246810");
        click("Save user");
        // The user limit is reported in a dialog's content text, not in a toast.
        assertEquals(app.getString(R.string.max_user), latestSweetDialog().getContentText());
        assertEquals("20", stringForQuery("user.db", "SELECT count(*) FROM user_table"));

        // The other models take 5. No screen of this app shows these settings for them, so the
        // test selects such a model itself.
        BLEService.selected_lock_model = "GT1000";
        // The rows were inserted in order into a fresh table, so rowids 1 to 5 are User 1 to User
        // 5 and User 6 to User 20 are removed.
        exec("user.db", "DELETE FROM user_table WHERE rowid > 5");
        click("Save user");
        // With the limit of 5 for this model and 5 users already stored, Ann is refused.
        assertEquals("5", stringForQuery("user.db", "SELECT count(*) FROM user_table"));
        exec("user.db", "DELETE FROM user_table WHERE rowid = 5");
        // Removing User 5 leaves 4 users, so Ann fits as the fifth and is listed last.
        click("Save user");
        assertEquals("User 1, User 2, User 3, User 4, Ann", stringForQuery("user.db", "SELECT user_name FROM user_table"));
    }

    // --- the phone, the dashboard and its screens

    /** One lock row as the dashboard stores a lock that the user owns. */
    private void addLock(String name, String password, String model, String lockUid) {
        SQLiteDatabase db = open("lock.db");
        // The values are positional for lockdb_insert_value: name, password and model come first,
        // the serial is "SN-" plus lockUid, and lockUid is passed again further along.
        db.execSQL(DatabaseVariable.lockdb_insert(), new DatabaseVariable(app).lockdb_insert_value(name, password, model, "0", "0", "SN-" + lockUid,
                "0", "0", "0", "0", "", "", "", "", "0", "true", "", "2", lockUid, "", "", "", "",
                "0", "0", "0", "", "", "", "", ""));
        db.close();
    }

    /** A local database, opened as MainActivity.initialize_database opens it. */
    private SQLiteDatabase open(String name) {
        SQLiteDatabase db = app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // The matching create statement runs on every open, so the table exists before the test
        // writes to it; any name other than the lock or user database gets the tag table.
        db.execSQL(name.equals(DatabaseVariable.DB_name_lock) ? DatabaseVariable.Create_lock_db
                : name.equals(DatabaseVariable.DB_name_user) ? DatabaseVariable.Create_user_db
                : DatabaseVariable.Create_tag_db);
        return db;
    }

    private void exec(String database, String sql) {
        SQLiteDatabase db = open(database);
        db.execSQL(sql);
        db.close();
    }

    /**
     * Joins the first column of every result row with ", ": a count gives "20", and no rows give
     * "".
     */
    private String stringForQuery(String database, String sql) {
        SQLiteDatabase db = open(database);
        try (Cursor c = db.rawQuery(sql, null)) {
            List<String> rows = new ArrayList<>();
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
            return String.join(", ", rows);
        } finally {
            db.close();
        }
    }

    private void dashboard() {
        controller = openDashboard();
        activity = controller.get();
    }

    private void tapLockOnDashboard(String name) {
        // dashboard_listview is a static on MainActivity, set by the dashboard that is currently
        // open.
        ListView dashboard = MainActivity.dashboard_listview;
        for (int i = 0; i < dashboard.getAdapter().getCount(); i++) {
            // The first row whose lock name matches is clicked; if no row matches, an
            // AssertionError is thrown.
            if (((MyDashboardLocks) dashboard.getAdapter().getItem(i)).getLockName().equals(name)) {
                shadowOf(dashboard).performItemClick(i);
                settle();
                return;
            }
        }
        throw new AssertionError(name + " is not on the dashboard");
    }

    /** Tap the lock on the dashboard, open it with the phone and go to its lock settings. */
    private void openLockSettings(String name) {
        tapLockOnDashboard(name);
        holdPhoneTo(gateChip);
        click("More functions");
        click("Lock settings");
    }

    /** Holds the phone to a tag (Android pauses the activity around onNewIntent) and waits for what the app sends it. */
    private void holdPhoneTo(StandInNfcTag tag) {
        android.content.Intent intent = tag.tapIntent(activity);
        controller.pause().newIntent(intent).resume();
        // The wait ends when no load task exists or the last one has finished; settle then runs
        // the UI work it posted.
        waitFor(() -> MainActivity.loaddataTask == null
                || MainActivity.loaddataTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        settle();
    }

    /** The screen in MainActivity's container. */
    private View screen() {
        return activity.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    private ListView tagList() {
        return (ListView) screen().findViewById(R.id.listview_taglist);
    }

    private void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    private void click(String label) {
        Button button = button(screen(), label);
        // The button is found by its label in the current screen, and a missing button fails with
        // the label in the message.
        assertNotNull("no button " + label, button);
        button.performClick();
        settle();
    }
}
