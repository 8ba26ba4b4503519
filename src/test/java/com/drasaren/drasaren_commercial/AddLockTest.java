/*
 * Drives adding a lock end to end under Robolectric. Each test seeds the database with JobSteps
 * helpers, opens the dashboard logged in, taps its add button and takes over the activity it
 * starts, then switches on a StandInLock so the screen can find it and pair with it. The results
 * are checked in three places: the dialogs on show, the Firebase paths the app writes (userLocks,
 * MyAdminLocks, lockWarrantyRegistry, lockLogs) and the local SQLite lock table. The
 * forgot-password tests reach ActivityForgotLockPassword either through the link in the pairing
 * prompt or directly with serial and model extras. dashboardController is shared state:
 * openAddLockScreen sets it and leaves it paused, and a test resumes it to see what the dashboard
 * shows once the add-lock screen is done.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.BackendServer;
import standin.device.StandInLock;

/**
 * Adding a lock from the dashboard over Bluetooth LE (stand-in lock), the lock limit, and
 * the forgotten lock password (master tag, reset request).
 */
@RunWith(RobolectricTestRunner.class)
public class AddLockTest {

    /**
     * Serial and Bluetooth address the StandInLock is built with. The serial is what the tests
     * expect under ip45SerialNumber, in the warranty registry and as the key of the lock logs.
     */
    private static final String SERIAL = "A2100077";
    private static final String ADDRESS = "AA:BB:CC:00:00:77";
    /**
     * Account created in setUp. The tests expect it back as the group member, the warranty
     * registerer, the request sender and the rating's userEmail.
     */
    private static final String EMAIL = "admin@example.com";

    /**
     * Firebase uid returned by createAccount. It keys every userLocks and MyAdminLocks path the
     * tests read, and some tests also pass it as the group's super admin.
     */
    private String uid;
    /**
     * Set only by openAddLockScreen and left paused there. It stays null in tests that open the
     * dashboard or the forgot screen by other means.
     */
    private ActivityController<MainActivity> dashboardController;

    @Before
    public void setUp() {
        resetStandIns();
        bluetoothOn();
        // PASSWORD comes from JobSteps. loggedIn(EMAIL) and signInWithEmailAndPassword later rely
        // on this account existing.
        uid = FirebaseAuth.getInstance().createAccount(EMAIL, PASSWORD);
    }

    @After
    public void tearDown() {
        closeBusyDialog();
        // Left set when the add-lock screen is left for the forgot-password screen; the dashboard clears it on resume.
        MainActivity.scanning_new_lock = false;
    }

    @Test
    public void adminAddsLockWithItsPassword() {
        // The limit of 50 leaves room for the add. The user is also the super admin here, so the
        // member's last flag is true and no copy goes to another uid.
        groupWithUser(uid, 50);
        // This lock already has a password, so pairing asks the user for the current one instead
        // of asking for a new one.
        StandInLock lock = new StandInLock(SERIAL, ADDRESS, "246810", 80);

        Activity_Add_Lock_test screen = openAddLockScreen();
        chooseModel(screen, R.string.smart_ip45_weatherproof_padlock);
        lock.switchOn();
        // Gives the screen time to scan, connect and show the password prompt that enterPassword
        // takes as the latest dialog.
        idle(500);

        // A wrong password brings up a retry prompt with the wrong-password title and writes
        // nothing under userLocks.
        enterPassword("135790");
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.wrong_pw_pls_enter_primary_usesr_pw),
                ((TextView) retry.findViewById(R.id.pop_up_titleTV)).getText().toString());
        assertFalse(FirebaseDatabase.snapshotNow("userLocks/" + uid).exists());
        enterPassword("246810");

        // With the right password the add completes and a success dialog is shown.
        SweetAlertDialog success = latestSweetDialog();
        assertEquals(screen.getString(R.string.drasaRen_successfully_added), ((TextView) success.findViewById(R.id.content_text)).getText().toString());
        DataSnapshot locks = FirebaseDatabase.snapshotNow("userLocks/" + uid);
        assertEquals(1, locks.getChildrenCount());
        DataSnapshot added = locks.getChildren().iterator().next();
        // The default name is "My New Lock" plus a counter, 1 for the user's first lock.
        assertEquals("My New Lock 1", added.child("Name").getValue());
        assertEquals(SERIAL, added.child("ip45SerialNumber").getValue());
        // The stored password is encrypted, so it is compared only after
        // BLEService.decryptPassword.
        assertEquals("246810", BLEService.decryptPassword(added.child("Password").getValue().toString()));
        // MyAdminLocks uses the same push key as userLocks, so the two records of one lock can be
        // joined by key.
        assertEquals(SERIAL, FirebaseDatabase.snapshotNow("MyAdminLocks/" + uid + "/" + added.getKey() + "/ip45SerialNumber").getValue());
        assertEquals(EMAIL, FirebaseDatabase.snapshotNow("lockWarrantyRegistry/" + SERIAL + "/emailOfRegisterer").getValue());
        // Pairing writes exactly one log entry under the serial.
        assertEquals(1, FirebaseDatabase.snapshotNow("lockLogs/" + SERIAL).getChildrenCount());
        // The add is also written to the local SQLite lock table, found here by its name.
        assertEquals(1, DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_name_exist(), new String[]{"My New Lock 1"}).getCount());

        // After the success dialog is confirmed, the dashboard is resumed and its list must hold
        // the new lock alone.
        confirm(success);
        dashboardController.resume();
        idle(500);
        ListView list = dashboardController.get().findViewById(R.id.listview_dashboard);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("My New Lock 1", ((MyDashboardLocks) list.getAdapter().getItem(0)).getLockName());
    }

    @Test
    public void factoryLockRefusesDefaultPasswordAndIsAddedForTheSuperAdminToo() {
        // The super admin is a different uid, so the add is expected to be copied under that uid
        // as well.
        groupWithUser("superAdminUid", 50);
        // A null password puts the lock in factory state. The screen then asks for a new password
        // typed twice instead of the current one.
        StandInLock lock = new StandInLock(SERIAL, ADDRESS, null, 80);
        // Paired before (a lock reset to factory): its warranty record stays as first written.
        put("lockWarrantyRegistry/" + SERIAL + "/emailOfRegisterer", "first@example.com");

        Activity_Add_Lock_test screen = openAddLockScreen();
        chooseModel(screen, R.string.smart_ip45_weatherproof_padlock);
        lock.switchOn();
        idle(500);

        Dialog prompt = ShadowDialog.getLatestDialog();
        // 123456 is refused as the default password. The lock keeps no password and nothing is
        // stored.
        setNewPassword(prompt, "123456");
        assertEquals(screen.getString(R.string.default_password_is_not_allowed),
                ((TextView) latestSweetDialog().findViewById(R.id.content_text)).getText().toString());
        assertNull(lock.password());
        assertFalse(FirebaseDatabase.snapshotNow("userLocks/" + uid).exists());

        // The same prompt object is used again, because after the refusal it stays open for a
        // second try.
        setNewPassword(prompt, "135791");
        assertEquals("135791", lock.password());
        // Registered at once, the user not asked for the lock's (old) password.
        assertEquals(screen.getString(R.string.drasaRen_successfully_added),
                ((TextView) latestSweetDialog().findViewById(R.id.content_text)).getText().toString());
        // None of the shown dialogs may still be showing with the don't-have-password link, so the
        // current-password prompt never came up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(R.id.tv_dont_have_password) != null);
        }
        DataSnapshot added = FirebaseDatabase.snapshotNow("userLocks/" + uid).getChildren().iterator().next();
        assertEquals("135791", BLEService.decryptPassword(added.child("Password").getValue().toString()));
        // The super admin's copy shares the push key, has " (from admin)" added to its name and
        // holds the adding user's uid in fromAdmin.
        DataSnapshot copy = FirebaseDatabase.snapshotNow("userLocks/superAdminUid/" + added.getKey());
        assertEquals("My New Lock 1 (from admin)", copy.child("Name").getValue());
        assertEquals(uid, copy.child("fromAdmin").getValue());
        assertEquals(SERIAL, FirebaseDatabase.snapshotNow("MyAdminLocks/superAdminUid/" + added.getKey() + "/ip45SerialNumber").getValue());
        // An existing warranty record is left as it is: the first registerer stays and no
        // lockSerialNumber field is added.
        assertEquals("first@example.com", FirebaseDatabase.snapshotNow("lockWarrantyRegistry/" + SERIAL + "/emailOfRegisterer").getValue());
        assertFalse(FirebaseDatabase.snapshotNow("lockWarrantyRegistry/" + SERIAL + "/lockSerialNumber").exists());
    }

    @Test
    public void cancelAtThePasswordPromptEndsThePairingOnTheLock() {
        groupWithUser(uid, 50);
        StandInLock lock = new StandInLock(SERIAL, ADDRESS, "246810", 80);
        Activity_Add_Lock_test screen = openAddLockScreen();
        chooseModel(screen, R.string.smart_ip45_weatherproof_padlock);
        lock.switchOn();
        idle(500);
        // Checked before the cancel, so the disconnect below can only come from it.
        assertTrue(lock.isConnected());

        // The close button of the password prompt acts as the cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_closePopUp).performClick();
        idle(300);

        assertTrue(lock.cancelled());
        assertFalse(lock.isConnected());
        // BLEService.mConnectionState is static and shared with other screens, and here it must
        // read disconnected.
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, BLEService.mConnectionState);
    }

    @Test
    public void addButtonRefusesOverTheLockLimit() {
        // A limit of 1 plus one lock already owned puts the user at the limit.
        groupWithUser(uid, 1);
        ownLock(uid, "lock1", "Front gate", 4, "A2100001", "111111");
        MainActivity dashboard = openDashboard(loggedIn(EMAIL)).get();

        // At the limit, the add button shows the lock-limit dialog instead of opening the add-lock
        // screen.
        dashboard.findViewById(R.id.fab).performClick();
        idle(100);

        assertEquals(dashboard.getString(R.string.lock_limit), ((TextView) latestSweetDialog().findViewById(R.id.title_text)).getText().toString());
        // No started activity means the add-lock screen was never launched.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    // Forgotten lock password (ActivityForgotLockPassword)

    @Test
    public void masterTagGivesBackTheBackedUpPasswordAndTheLockOpensFromTheDashboard() {
        groupWithUser(uid, 50);
        StandInLock lock = new StandInLock(SERIAL, ADDRESS, "246810", 80);
        // The tag on record has upper case and a space while the user types "ab12", so the match
        // must ignore both.
        put("masterTagID/" + SERIAL + "/t1/tagID", "AB 12");
        // Two backups are stored. The final unlock only works if the password recovered for the
        // lock is the lock's 246810.
        put("passwordBackups/" + SERIAL + "/p1/password", encrypted("111111"));
        put("passwordBackups/" + SERIAL + "/p2/password", encrypted("246810"));

        Activity_Add_Lock_test screen = openAddLockScreen();
        chooseModel(screen, R.string.smart_ip45_weatherproof_padlock);
        lock.switchOn();
        idle(500);
        // The link in the password prompt opens the forgot screen with the serial already filled
        // in.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dont_have_password).performClick();
        idle(100);
        ActivityForgotLockPassword forgot = next(screen, ActivityForgotLockPassword.class);
        assertEquals(SERIAL, ((EditText) forgot.findViewById(R.id.et_serial)).getText().toString());

        type(forgot, R.id.et_tag, "ab12");
        click(forgot, R.id.btn_send_first);

        // Step one succeeds, and the lock is added at once under the name "[RESET PASSWORD]" plus
        // a counter.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.cl_step_one_success).getVisibility());
        DataSnapshot added = FirebaseDatabase.snapshotNow("userLocks/" + uid).getChildren().iterator().next();
        assertEquals("[RESET PASSWORD] 1", added.child("Name").getValue());
        assertEquals(SERIAL, FirebaseDatabase.snapshotNow("MyAdminLocks/" + uid).getChildren().iterator().next().child("ip45SerialNumber").getValue());

        // Back on the dashboard, the recovered lock is listed and opens with the backed-up password.
        lock.switchOff();
        forgot.finish();
        dashboardController.resume();
        // A longer wait than elsewhere, so the dashboard has finished reloading its list before it
        // is read.
        idle(1500);
        ListView list = dashboardController.get().findViewById(R.id.listview_dashboard);
        assertEquals("[RESET PASSWORD] 1", ((MyDashboardLocks) list.getAdapter().getItem(0)).getLockName());
        shadowOf(list).performItemClick(0);
        idle(100);
        // Paused before next(), as in openAddLockScreen, so the started lock screen can be taken
        // over.
        dashboardController.pause();
        Activity_BLE lockScreen = next(dashboardController.get(), Activity_BLE.class);
        // The lock is switched on again only once the lock screen is open. The unlock tap then has
        // to use the password stored for the recovered lock.
        lock.switchOn();
        idle(500);
        lockScreen.findViewById(R.id.btn_ble_unlock).performClick();
        idle(300);
        assertTrue(lock.isOpen());
    }

    @Test
    public void resetRequestWithAttachmentIsSentOnceADay() throws Exception {
        // The backend must be running to receive the mails counted below. Sign-in follows, and the
        // main looper is idled so it completes.
        startBackend();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, PASSWORD);
        ShadowLooper.idleMainLooper();
        ActivityForgotLockPassword forgot = requestScreen();
        // 2 * 1024 * 1024 = 2097152 bytes is over the 1 MB limit, so only a toast is shown and the
        // file is not kept. A 1000-byte file is picked next.
        pickFile(forgot, "big.pdf", 2 * 1024 * 1024);
        assertEquals(forgot.getString(R.string.file_size_cannot_exceed_1mb), ShadowToast.getTextOfLatestToast());
        pickFile(forgot, "receipt.pdf", 1000);
        type(forgot, R.id.et_comment, "Bought in March");
        sendRequest(forgot);

        // One request is stored, carrying the tag typed at step one (ZZ99), the comment and the
        // serial.
        DataSnapshot requests = FirebaseDatabase.snapshotNow("forgotLockPasswordRequests/requests");
        assertEquals(1, requests.getChildrenCount());
        DataSnapshot request = requests.getChildren().iterator().next();
        assertEquals(EMAIL, request.child("email").getValue());
        assertEquals(SERIAL, request.child("serial").getValue());
        assertEquals("Bought in March", request.child("comment").getValue());
        assertEquals("ZZ99", request.child("master_tag").getValue());
        String url = request.child("attachment_url").getValue().toString();
        // Firebase Storage download URLs percent-encode the path, so the slash shows up as %2F.
        assertTrue(url, url.contains("requestLockPasswordAttachment%2Freceipt.pdf"));
        // A one-slot array holds the result because the lambda can only capture effectively final
        // locals. getBytes accepts at most 1 << 20 = 1048576 bytes.
        byte[][] stored = new byte[1][];
        FirebaseStorage.getInstance().getReference().child("requestLockPasswordAttachment/receipt.pdf").getBytes(1 << 20)
                .addOnSuccessListener(bytes -> stored[0] = bytes);
        ShadowLooper.idleMainLooper();
        assertEquals(1000, stored[0].length);
        // Mail sending is awaited by polling until the count reaches 2, not by idling the looper.
        waitFor(() -> BackendServer.mails().size() == 2);
        assertEquals("reset-primary-password-lock", BackendServer.mails().get(0).get("template"));
        assertEquals("The Support Team <noreply@mailer.example>", BackendServer.mails().get(0).get("from"));

        // A second request the same day is refused.
        sendRequest(requestScreen());
        // The second send only shows the toast, and the stored request count stays at 1.
        assertEquals(forgot.getString(R.string.you_can_only_send_one_request_a_day), ShadowToast.getTextOfLatestToast());
        assertEquals(1, FirebaseDatabase.snapshotNow("forgotLockPasswordRequests/requests").getChildrenCount());
    }

    // Rating prompt (AppRater): shown on the dashboard when the add-lock screen closes

    @Test
    public void ratingPromptAfterEnoughLaunchesStoresTheRating() {
        groupWithUser(uid, 50);
        // Six earlier launches of version 1, the first four days ago.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putInt("versionCode", 1)
                .putLong("launchCount", 6).putLong("firstLaunch", System.currentTimeMillis() - 4 * 86400000L).commit();

        // Opening the screen logs in, which records the app version under the user's login
        // details.
        Activity_Add_Lock_test screen = openAddLockScreen();
        assertEquals("1.0", get("userLoginDetails/MobileAppLogins/" + uid + "/appVersion"));
        // Back closes the add-lock screen. The resumed dashboard then shows the rating prompt,
        // because the seeded launch count and first-launch time qualify.
        screen.getOnBackPressedDispatcher().onBackPressed();
        dashboardController.resume();
        idle(500);

        // Every shown dialog is scanned for the AlertDialog still showing with the rate_this_app
        // title, since other dialogs may be on show at the same time.
        AlertDialog prompt = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown instanceof AlertDialog
                    && screen.getString(R.string.rate_this_app).equals(shadowOf((AlertDialog) shown).getTitle().toString())) {
                prompt = (AlertDialog) shown;
            }
        }
        ((RatingBar) ((ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setRating(4);
        // The RatingBar is the first child of the first child of the dialog's custom view, and it
        // is set to 4 before the positive button is pressed.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The rating is stored under appVersionCode1, matching the seeded versionCode of 1. It is
        // read as Number because the database may return it as a Long or a Double.
        DataSnapshot rating = FirebaseDatabase.snapshotNow("appRatingAndReviews/androidApp/appVersionCode1").getChildren().iterator().next();
        assertEquals(4.0, ((Number) rating.child("rating").getValue()).doubleValue(), 0);
        assertEquals("1.0", rating.child("appVersionName").getValue());
        assertEquals(EMAIL, rating.child("userEmail").getValue());
    }

    // ---- set-up and steps ----

    /** A paid group whose super admin is superAdmin, with the test's user as an admin member. */
    private void groupWithUser(String superAdmin, int maxLocks) {
        // The member's last flag is true only when the test's user is also the super admin.
        group(superAdmin, true, maxLocks, 20, member(EMAIL, null, true, superAdmin.equals(uid)));
    }

    /** Logs in, taps the dashboard's add button and opens the screen it starts. */
    private Activity_Add_Lock_test openAddLockScreen() {
        // Also sets the shared dashboardController that tests resume later.
        dashboardController = openDashboard(loggedIn(EMAIL));
        dashboardController.get().findViewById(R.id.fab).performClick();
        idle(100);
        // The dashboard is paused as it would be under a new activity, so a later resume() runs
        // its reload.
        dashboardController.pause();
        return next(dashboardController.get(), Activity_Add_Lock_test.class);
    }

    /** Types the lock's password in the prompt and submits it. */
    private static void enterPassword(String password) {
        // After a wrong try the latest dialog is the retry prompt, which has the same field and
        // button as the first prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.ed_primary_password)).setText(password);
        prompt.findViewById(R.id.button_startPairing).performClick();
        idle(300);
    }

    /** Types the new password twice in the factory lock's prompt and submits it. */
    private static void setNewPassword(Dialog prompt, String password) {
        ((EditText) prompt.findViewById(R.id.ed_primary_password)).setText(password);
        ((EditText) prompt.findViewById(R.id.ed_primary_password_confirm)).setText(password);
        // A single submit sends both fields. The idle gives the screen time to talk to the lock
        // and show the next dialog.
        prompt.findViewById(R.id.button_startPairing).performClick();
        idle(300);
    }

    /**
     * The forgot-password screen as the add-lock screen opens it, at step 2 (the request) after a
     * master tag that is not on record.
     */
    private static ActivityForgotLockPassword requestScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityForgotLockPassword.class)
                .putExtra("serial", SERIAL).putExtra("model", "GT2100");
        ActivityForgotLockPassword forgot = Robolectric.buildActivity(ActivityForgotLockPassword.class, intent).setup().get();
        // ZZ99 is not a tag on record for SERIAL, so the screen moves on to step 2, the request
        // form, as the assertion requires.
        type(forgot, R.id.et_tag, "ZZ99");
        click(forgot, R.id.btn_send_first);
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.cl_step_two).getVisibility());
        return forgot;
    }

    /** The user picks a file of that name and size in the document picker the screen opens. */
    private static void pickFile(ActivityForgotLockPassword forgot, String name, int size) {
        // Tapping the card starts the picker, and getNextStartedActivity takes its intent so the
        // result can be sent back.
        forgot.findViewById(R.id.mcv_select_file).performClick();
        Intent picker = shadowOf(forgot).getNextStartedActivity();
        Uri uri = Uri.parse("content://documents.test/" + name);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME));
        // The size is boxed as a long to match the SIZE column the screen reads. The name fills
        // DISPLAY_NAME.
        cursor.setResults(new Object[][]{{(long) size, name}});
        shadowOf(forgot.getContentResolver()).setCursor(uri, cursor);
        // The stream holds size zero bytes, so the uploaded file has exactly that length (1000 in
        // the request test).
        shadowOf(forgot.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[size]));
        // The result is delivered as RESULT_OK with the URI as data, and the looper is idled so
        // the screen checks the size and name.
        shadowOf(forgot).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    /** Taps send on step 2 and confirms. */
    private static void sendRequest(ActivityForgotLockPassword forgot) {
        // Send opens a confirmation dialog, and the request is only sent once that dialog is
        // confirmed.
        forgot.findViewById(R.id.btn_send_second).performClick();
        ShadowLooper.idleMainLooper();
        confirm(latestSweetDialog());
        idle(100);
    }

    /**
     * Clicks the row whose adapter item equals the caption's string. Items are compared with
     * equals, so the adapter must hold plain strings, and an AssertionError naming the caption is
     * thrown if no row matches.
     */
    private static void chooseModel(Activity_Add_Lock_test screen, int caption) {
        ListView list = screen.findViewById(R.id.listview_locktype);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(screen.getString(caption))) {
                shadowOf(list).performItemClick(i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no model " + screen.getString(caption));
    }
}
