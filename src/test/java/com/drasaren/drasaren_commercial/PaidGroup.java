package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test set-up for the dashboard tests: a group with a valid payment in the stand-in database, its
 * members as accounts of the auth stand-in, locks stored as the app stores them (password encrypted
 * with the app's key), and a sign-in through the Login screen that opens the dashboard.
 */
final class PaidGroup {

    static final String OWNER_EMAIL = "owner@paid-group.example";
    static final String PASSWORD = "pass-1234";
    static final String THIS_PHONE = "this-phone-id";

    final String ownerUid;

    private PaidGroup() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, THIS_PHONE);
        ownerUid = FirebaseAuth.getInstance().createAccount(OWNER_EMAIL, PASSWORD);
        set("registeredUsersOnPlatform/" + ownerUid, OWNER_EMAIL);
        set("registeredIndustrialUsersOnPlatform/" + ownerUid, map("name", "Olivia Owner", "email", OWNER_EMAIL, "uid", ownerUid));
        set("groupAccounts/" + ownerUid + "/groupName", "Paid group");
        set("groupAccounts/" + ownerUid + "/payment", map("isPaymentValid", true, "plan", 2, "maxLocks", 50, "maxUsers", 20));
        set("groupAccounts/" + ownerUid + "/members/m0", map("memberEmail", OWNER_EMAIL, "memberName", "Olivia Owner",
                "memberUid", "m0", "isAdmin", true, "isSuperAdmin", true));
        // BLEService answers a bind with its binder; Robolectric does not call onBind itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                Robolectric.setupService(BLEService.class).onBind(new Intent(app, BLEService.class)));
    }

    static PaidGroup create() {
        return new PaidGroup();
    }

    /** A member account of the group (not an admin unless said). */
    String addMember(String email, String name, boolean isAdmin) {
        String uid = FirebaseAuth.getInstance().createAccount(email, PASSWORD);
        set("registeredUsersOnPlatform/" + uid, email);
        set("registeredIndustrialUsersOnPlatform/" + uid, map("name", name, "email", email, "uid", uid));
        set("groupAccounts/" + ownerUid + "/members/" + uid, map("memberEmail", email, "memberName", name,
                "memberUid", uid, "isAdmin", isAdmin));
        return uid;
    }

    /** userLocks/<uid>/<key>: a lock the user owns, as the add-lock screen writes it. */
    static Map<String, Object> ownLock(String uid, String key, String name, int type, String serial, String password) {
        Map<String, Object> lock = map("Name", name, "Type", type, "ip45SerialNumber", serial, "id", key,
                "ownedBy", uid, "sharedBy", "", "sharePermissionType", 2, "shareAccessToken", "", "shareCount", 0,
                "shareStartTime", 0, "shareEndTime", 0, "isOfflineLock", true);
        lock.put("Password", encrypted(password));
        set("userLocks/" + uid + "/" + key, lock);
        return lock;
    }

    static String encrypted(String password) {
        try {
            return new CryptLib().encryptPlainTextWithRandomIV(password, "YOUR_CRYPT_KEY");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void battery(String serial, int level, long lastUpdatedMs) {
        set("lockHardwareStatus/" + serial, map("batteryLevel", level, "lastUpdated", lastUpdatedMs, "lockSerial", serial));
    }

    /** Signs in through the Login screen and opens the dashboard it starts; waits for the sync. */
    static MainActivity signInAndOpenDashboard(String email) {
        return openDashboard(signInThroughLogin(email));
    }

    /** Signs in on the Login screen (its remembered e-mail and password filled in) and returns what it starts. */
    static Intent signInThroughLogin(String email) {
        prefs().edit().putString("rmbMe_email", email).putString("rmbMe_password", PASSWORD).commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.btn_login(login.findViewById(R.id.editText_login_email));
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertNotNull("Login opened nothing", next[0]);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static MainActivity openDashboard(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        ShadowLooper.idleMainLooper();
    }

    static Object get(String path) {
        Object[] out = new Object[1];
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);
        ref.get().addOnSuccessListener(s -> out[0] = s.getValue());
        ShadowLooper.idleMainLooper();
        return out[0];
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** Runs the main looper until nothing is left to do now (stand-in callbacks post further callbacks). */
    static void idle() {
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper();
    }

    /** For work on other threads (HTTP): idles and waits until the condition holds, at most 5 s. */
    static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps an item of the dashboard's drawer menu. */
    static void tapDrawerItem(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The newest SweetAlertDialog shown (Google's own dialog about Play services may come after it). */
    static SweetAlertDialog latestSweetAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof SweetAlertDialog) return (SweetAlertDialog) shown.get(i);
        }
        return null;
    }

    static void confirm(SweetAlertDialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static int lockRows() {
        try (Cursor c = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null)) {
            return c.getCount();
        }
    }

    /** The dashboard rows as the user sees them: "name|serial|battery". */
    static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.listview_dashboard);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.TextView_lockname) + "|" + text(row, R.id.TextView_serial) + "|" + text(row, R.id.tv_battery_level));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String column(int index, String lockUid) {
        try (Cursor c = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(lockUid), null)) {
            return c.moveToNext() ? c.getString(index) : null;
        }
    }
}
