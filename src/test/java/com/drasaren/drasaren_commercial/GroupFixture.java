package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** Shared set-up of the notification and subscription tests: a paid group in the stand-in database, its super admin's dashboard. */
final class GroupFixture {

    static final String BOSS = "boss@example.com", MEMBER = "mia@example.com", PASSWORD = "secret12";
    static String superAdmin, member;

    /** Empty stand-ins, the backend stand-in started and pointed at, no preferences. */
    static void reset() throws Exception {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        BackendServer.start();
        BackendServer.setAppProperties();
        BackendServer.reset();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /** BOSS's group with MEMBER in it, its payment valid (plan 2, a monthly card subscription). */
    static void paidGroup() {
        superAdmin = FirebaseAuth.getInstance().createAccount(BOSS, PASSWORD);
        member = FirebaseAuth.getInstance().createAccount(MEMBER, PASSWORD);
        String group = "groupAccounts/" + superAdmin;
        set(group + "/members/m0", map("memberEmail", BOSS, "memberName", "Boss", "memberUid", superAdmin, "isAdmin", true, "isSuperAdmin", true));
        set(group + "/members/m1", map("memberEmail", MEMBER, "memberName", "Mia", "memberUid", member, "isAdmin", false, "isSuperAdmin", false));
        set(group + "/payment", map("isPaymentValid", true, "plan", 2, "maxLocks", 100, "maxUsers", 40,
                "currentPaymentType", "STRIPE", "planType", "MONTHLY", "stripeSubscriptionId", "sub_test"));
        for (String[] user : new String[][]{{superAdmin, BOSS, "Boss"}, {member, MEMBER, "Mia"}}) {
            set("registeredUsersOnPlatform/" + user[0], user[1]);
            set("registeredIndustrialUsersOnPlatform/" + user[0], map("email", user[1], "name", user[2]));
        }
    }

    /** The super admin signed in and on the dashboard, as Login leaves them. */
    static ActivityController<MainActivity> dashboard() {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(BOSS, PASSWORD);
        ShadowLooper.idleMainLooper();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userID", superAdmin).putString("superAdminUID", superAdmin).putString("rmbMe_email", BOSS)
                .putBoolean("isAdmin", true).putBoolean("keep_access", true).putString("ACCOUNT_TYPE", "SUPER_ADMIN").commit();
        // The dashboard binds BLEService and takes its LocalBinder.
        BLEService service = Robolectric.buildService(BLEService.class).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BLEService.class), service.new LocalBinder());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static MenuItem drawerItem(MainActivity main, int item) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item);
    }

    /** Picks a (visible) drawer item and returns the screen it starts. */
    static <T extends Activity> T openFromDrawer(MainActivity main, int item, Class<T> screen) {
        assertTrue(drawerItem(main, item).isVisible());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        return started;
    }

    /** The row of a list whose title (info1) is the given text. */
    static View row(ListView list, String title) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.info1)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** Runs the main looper until done holds (the app waits on network threads), for at most 5 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    static Object value(String path) {
        return FirebaseDatabase.snapshotNow(path).getValue();
    }

    static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        ShadowLooper.idleMainLooper();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private GroupFixture() {
    }
}
