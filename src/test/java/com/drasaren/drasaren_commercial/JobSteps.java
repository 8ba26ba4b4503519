package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.BackendServer;
import standin.Billing;

/**
 * The steps the tests share: the stand-ins' data (paid groups, members, locks as the app stores them), the phone and
 * the signed-in user as Login and the dashboard leave them, and the screens as the app joins them.
 */
public final class JobSteps {

    /** Every account the steps make has this password. */
    public static final String PASSWORD = "secret1";
    public static final String OWNER = "owner@example.com", FRIEND = "friend@example.com";
    public static final String BOSS = "boss@example.com", MEMBER = "mia@example.com";

    private JobSteps() {
    }

    // ---- the stand-ins and their data ----

    public static void resetStandIns() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseStorage.reset();
        Billing.setPaid(false);
    }

    /** The backend stand-in started (once), the app pointed at it, and what reached it before forgotten. */
    public static void startBackend() throws IOException {
        BackendServer.start();
        BackendServer.setAppProperties();
        BackendServer.reset();
    }

    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        ShadowLooper.idleMainLooper();
    }

    public static Object get(String path) {
        return FirebaseDatabase.snapshotNow(path).getValue();
    }

    public static DataSnapshot snap(String path) {
        return FirebaseDatabase.snapshotNow(path);
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** An account (PASSWORD) with the records sign-up leaves on the platform; returns its uid. */
    public static String account(String email, String name) {
        String uid = FirebaseAuth.getInstance().createAccount(email, PASSWORD);
        put("registeredUsersOnPlatform/" + uid, email);
        put("registeredIndustrialUsersOnPlatform/" + uid, map("email", email, "name", name, "uid", uid, "company", "Acme"));
        return uid;
    }

    /**
     * groupAccounts/superAdmin: its payment (valid or not; plan 2, at most maxLocks locks and maxUsers users) and its
     * members, keyed m0, m1, ….
     */
    @SafeVarargs
    public static void group(String superAdmin, boolean paid, int maxLocks, int maxUsers, Map<String, Object>... members) {
        Map<String, Object> keyed = new HashMap<>();
        for (int i = 0; i < members.length; i++) keyed.put("m" + i, members[i]);
        put("groupAccounts/" + superAdmin, map("payment", map("isPaymentValid", paid, "plan", 2, "maxLocks", maxLocks,
                "maxUsers", maxUsers), "members", keyed));
    }

    /** A group member's record (name null: none on record). */
    public static Map<String, Object> member(String email, String name, boolean isAdmin, boolean isSuperAdmin) {
        Map<String, Object> member = map("memberEmail", email, "isAdmin", isAdmin, "isSuperAdmin", isSuperAdmin);
        if (name != null) member.put("memberName", name);
        return member;
    }

    /** The paid group of the super admin with this address and name, who has an account; returns the super admin's uid. */
    public static String paidGroup(String email, String name, int maxLocks, int maxUsers) {
        String uid = account(email, name);
        group(uid, true, maxLocks, maxUsers, member(email, name, true, true));
        return uid;
    }

    /** Empty stand-ins, this phone's id, and OWNER's paid group (50 locks, 20 users); returns OWNER's uid. */
    public static String ownersPaidGroup() {
        resetStandIns();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "this-phone-id");
        return paidGroup(OWNER, "Olivia Owner", 50, 20);
    }

    /** An account made a member of superAdmin's group, keyed by its uid as an invitation does; returns its uid. */
    public static String addMember(String superAdmin, String email, String name, boolean isAdmin) {
        String uid = account(email, name);
        put("groupAccounts/" + superAdmin + "/members/" + uid, member(email, name, isAdmin, false));
        return uid;
    }

    /** A recipient in owner's userFriendListIndustrial, under key. */
    public static void recipient(String owner, String key, String email, String name) {
        put("userFriendListIndustrial/" + owner + "/" + key, map("friendEmail", email, "friendName", name, "allowAccess", true, "id", key));
    }

    /** The uid of the account on the platform with that address. */
    public static String uidOf(String email) {
        for (DataSnapshot user : snap("registeredUsersOnPlatform").getChildren()) {
            if (email.equals(user.getValue())) return user.getKey();
        }
        throw new AssertionError("no account " + email);
    }

    /** userLocks/uid/key: a lock the user owns, as the add-lock screen writes it (password encrypted); returns it. */
    public static Map<String, Object> ownLock(String uid, String key, String name, int type, String serial, String password) {
        Map<String, Object> lock = map("Name", name, "Type", type, "ip45SerialNumber", serial, "id", key,
                "ownedBy", uid, "sharedBy", "", "sharePermissionType", 2, "shareAccessToken", "", "shareCount", 0,
                "shareStartTime", 0, "shareEndTime", 0, "isOfflineLock", true);
        lock.put("Password", encrypted(password));
        put("userLocks/" + uid + "/" + key, lock);
        return lock;
    }

    /** A lock password as the app stores it, encrypted with the app's key. */
    public static String encrypted(String password) {
        try {
            return new CryptLib().encryptPlainTextWithRandomIV(password, "YOUR_CRYPT_KEY");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void battery(String serial, int level, long lastUpdatedMs) {
        put("lockHardwareStatus/" + serial, map("batteryLevel", level, "lastUpdated", lastUpdatedMs, "lockSerial", serial));
    }

    /** The rows of the local lock table. */
    public static int lockRows() {
        try (Cursor c = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null)) {
            return c.getCount();
        }
    }

    /** A column of the local lock table's row of that lock, or null. */
    public static String column(int index, String lockUid) {
        try (Cursor c = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{lockUid})) {
            return c.moveToNext() ? c.getString(index) : null;
        }
    }

    /** What reached the backend stand-in as mail to that address. */
    public static List<Map<String, String>> mailsTo(String to) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> mail : BackendServer.mails()) {
            if (to.equals(mail.get("to"))) out.add(mail);
        }
        return out;
    }

    // ---- the phone and the signed-in user ----

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Creates the service and hands its binder to bindService, as the system does (Robolectric calls no onBind). */
    public static <T extends Service> T bindable(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(cls, new Intent(app, cls)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        return service;
    }

    /** Bluetooth and location on and allowed, and BLEService bindable. */
    public static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bindable(BLEService.class);
    }

    /** The super admin signed in, with the preferences Login leaves for them. */
    public static void signInAsSuperAdmin(String uid, String email) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        ShadowLooper.idleMainLooper();
        prefs().edit().putString("userID", uid).putString("superAdminUID", uid).putString("rmbMe_email", email)
                .putString("rmbMe_password", PASSWORD).putBoolean("isAdmin", true).putBoolean("keep_access", true)
                .putString("ACCOUNT_TYPE", "SUPER_ADMIN").commit();
    }

    /** What the dashboard leaves in UserAccountInfo and MainActivity for the signed-in user, for screens opened without it. */
    public static void dashboardLeft(String uid, String superAdmin, String email) {
        UserAccountInfo info = UserAccountInfo.getInstance();
        info.setUserUID(uid);
        info.setSuperAdminUID(superAdmin);
        info.setUserEmail(email);
        MainActivity.user_uid = uid;
        MainActivity.accountSuperAdminUID = superAdmin;
    }

    /**
     * Empty stand-ins, then the super admin (address, name) of a paid group of maxUsers signed in, as Login and the
     * dashboard leave them, with no locks listed yet (an empty local lock table); returns the super admin's uid.
     */
    public static String superAdminSignedIn(String email, String name, int maxUsers) {
        resetStandIns();
        String uid = paidGroup(email, name, 50, maxUsers);
        signInAsSuperAdmin(uid, email);
        dashboardLeft(uid, uid, email);
        UserAccountInfo info = UserAccountInfo.getInstance();
        info.setAdmin(true);
        info.setSuperAdmin(true);
        info.setPaymentValid(true);
        info.setMaxUsers(maxUsers);
        info.setAdminLockDetailedList(new ArrayList<>());
        info.clearMyDashboardLockList();
        MainActivity.maxUserMember = maxUsers;
        DatabaseVariable.db_lock = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase(DatabaseVariable.DB_name_lock, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.Create_lock_db);
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());
        settle();
        return uid;
    }

    /**
     * The backend stand-in started, and OWNER signed in as the super admin of a paid group (superAdminSignedIn) with
     * FRIEND, a member (not an admin) who is also OWNER's first recipient; returns OWNER's uid.
     */
    public static String ownerWithFriend() throws IOException {
        startBackend();
        String owner = superAdminSignedIn(OWNER, "Owner", 20);
        addMember(owner, FRIEND, "Friend", false);
        recipient(owner, "f1", FRIEND, "Friend");
        return owner;
    }

    // ---- screens ----

    /** Asserts that from started cls next and shows that screen, built from the intent it was started with. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    /** As next, keeping the controller to pause and resume the screen. */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        assertNotNull("no screen started after " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller;
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the button labelled text, as the user does. */
    public static void clickButton(Activity a, String text) {
        View button = button(a.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view with that id, as the user does. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The button on show labelled text in root, or null. */
    public static Button button(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text) && root.isShown()) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of a view in the list's row at position, as the adapter makes the row. */
    public static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** The row of a list whose title (info1) is the given text. */
    public static View rowTitled(ListView list, String title) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.info1))) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** The row view at position, after a layout pass of the list. */
    public static View row(ListView list, int position) {
        if (list.getWidth() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 3000);
        } else {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 3000), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + Math.max(list.getHeight(), 3000));
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags the row at position to the right across the list, as a finger does (SwipeDismissListViewTouchListener). */
    public static void swipeAway(ListView list, int position) {
        View row = row(list, position);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float x = at[0] + 10, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.4f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        idle(1000);
        settle();
    }

    /** Logs in on the Login screen with the e-mail address and password typed in. */
    public static Login logIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.editText_login_email, email);
        type(login, R.id.editText_login_password, password);
        clickButton(login, "Log in");
        return login;
    }

    /** A user in no group logs in and lands on the invitation screen (LoginNotification_Activity). */
    public static LoginNotification_Activity logInWithoutGroup(String email, String password) {
        LoginNotification_Activity screen = next(logIn(email, password), LoginNotification_Activity.class);
        assertTrue(screen.getIntent().getBooleanExtra("handlesPayment", false));
        return screen;
    }

    /** Logs in (PASSWORD) and returns the intent of the dashboard that Login starts. */
    public static Intent loggedIn(String email) {
        Login login = logIn(email, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The dashboard, started with that intent, BLEService bound as on a device. */
    public static ActivityController<MainActivity> openDashboard(Intent intent) {
        bindable(BLEService.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return main;
    }

    /** The dashboard as the launcher starts it for a user signed in before. */
    public static ActivityController<MainActivity> openDashboard() {
        return openDashboard(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Asserts that from started MainActivity and shows it; the host binds BLEService as a device does. */
    public static MainActivity dashboard(Activity from) {
        bindable(BLEService.class);
        return next(from, MainActivity.class);
    }

    /** The dashboard rows as the user sees them: "name|serial|battery". */
    public static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.listview_dashboard);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(list, i, R.id.TextView_lockname) + "|" + rowText(list, i, R.id.TextView_serial) + "|"
                    + rowText(list, i, R.id.tv_battery_level));
        }
        return rows;
    }

    public static MenuItem drawerItem(MainActivity main, int item) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item);
    }

    /** Taps an item of the dashboard's drawer menu. */
    public static void tapDrawerItem(MainActivity main, int item) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /** Taps a (visible) drawer item and shows the screen it starts. */
    public static <T extends Activity> T openFromDrawer(MainActivity main, int item, Class<T> screen) {
        assertTrue(drawerItem(main, item).isVisible());
        tapDrawerItem(main, item);
        return next(main, screen);
    }

    /** The more-options screen as the dashboard's share button opens it, then its button labelled text: shows the screen cls it starts. */
    public static <T extends Activity> T fromMoreOptions(String text, Class<T> cls) {
        Activity_MoreOptions more = Robolectric.buildActivity(Activity_MoreOptions.class).setup().get();
        settle();
        clickButton(more, text);
        return next(more, cls);
    }

    // ---- dialogs ----

    /** Closes the app's busy dialog, which outlives the test otherwise (it is held in a static field). */
    public static void closeBusyDialog() {
        customProgressBar.closeDialog(0);
    }

    /** Taps the dialog's confirm button. */
    public static void confirm(SweetAlertDialog dialog) {
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        settle();
    }

    public static SweetAlertDialog latestSweetDialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The last SweetAlertDialog on screen that asks or tells something (not the busy spinner), or null. */
    public static SweetAlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof SweetAlertDialog && d.isShowing()
                    && ((SweetAlertDialog) d).getAlertType() != SweetAlertDialog.PROGRESS_TYPE) {
                return (SweetAlertDialog) d;
            }
        }
        return null;
    }

    /** The last plain Dialog on screen that holds a view with this id. */
    public static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    // ---- time ----

    /** Runs what is due on the main looper, letting 100 ms pass in steps (layout passes, what callbacks post). */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs what is due, then lets ms pass on the main looper (delayed posts, animations, the locks' timers). */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper while other threads (HTTP, AsyncTask) work, until the condition holds; fails after 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
