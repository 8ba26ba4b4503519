package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.put;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * Shared set-up of the share, retract, recipient and approval tests (issue 12): a paid group whose
 * super admin is signed in, with one member who is also the admin's recipient, and the admin's
 * locks as the dashboard leaves them (userLocks, the local lock table and the account's lists).
 */
final class ShareSteps {

    static final String OWNER = "owner@example.com", FRIEND = "friend@example.com";
    static String ownerUid, friendUid;

    private ShareSteps() {
    }

    static void paidGroupWithFriend() throws Exception {
        JobSteps.resetStandIns();
        BackendServer.start();
        BackendServer.setAppProperties();
        BackendServer.reset();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(OWNER, "secret1");
        ShadowLooper.idleMainLooper();
        ownerUid = FirebaseAuth.getInstance().getUid();
        friendUid = FirebaseAuth.getInstance().createAccount(FRIEND, "secret2");
        for (String[] user : new String[][]{{ownerUid, OWNER, "Owner"}, {friendUid, FRIEND, "Friend"}}) {
            put("registeredUsersOnPlatform/" + user[0], user[1]);
            put("registeredIndustrialUsersOnPlatform/" + user[0], map("email", user[1], "name", user[2]));
        }
        put("groupAccounts/" + ownerUid, map(
                "payment", map("isPaymentValid", true, "plan", 2),
                "members", map("m1", map("memberEmail", OWNER, "memberName", "Owner", "isAdmin", true),
                        "m2", map("memberEmail", FRIEND, "memberName", "Friend", "isAdmin", false))));
        put("userFriendListIndustrial/" + ownerUid + "/f1", map("friendEmail", FRIEND, "friendName", "Friend", "allowAccess", true, "id", "f1"));

        // What the dashboard sets up after log-in for the super admin.
        UserAccountInfo info = UserAccountInfo.getInstance();
        info.setUserUID(ownerUid);
        info.setSuperAdminUID(ownerUid);
        info.setSuperAdmin(true);
        info.setAdmin(true);
        info.setUserEmail(OWNER);
        info.setAdminLockDetailedList(new ArrayList<>());
        info.clearMyDashboardLockList();
        MainActivity.accountSuperAdminUID = ownerUid;
        Context context = RuntimeEnvironment.getApplication();
        DatabaseVariable.db_lock = context.openOrCreateDatabase(DatabaseVariable.DB_name_lock, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.Create_lock_db);
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());
    }

    /**
     * A lock of the signed-in admin, as the dashboard reads it from userLocks: its own lock
     * (sharedBy "", permission 2), or one shared to it (sharedBy an e-mail, with that share's
     * permission and window in epoch seconds).
     */
    static void lock(String key, String name, String serial, String model, int type, String password,
                     String sharedBy, int permission, long start, long end, boolean offline) throws Exception {
        put("userLocks/" + ownerUid + "/" + key, map("Name", name, "Type", type, "ip45SerialNumber", serial, "id", key,
                "Password", new CryptLib().encryptPlainTextWithRandomIV(password, "YOUR_CRYPT_KEY"),
                "ownedBy", sharedBy.isEmpty() ? ownerUid : "someoneElse", "sharedBy", sharedBy,
                "sharePermissionType", permission, "shareStartTime", start, "shareEndTime", end, "isOfflineLock", offline));
        DatabaseVariable.db_lock.execSQL(new DatabaseVariable(RuntimeEnvironment.getApplication()).lockdb_insert_value(
                name, password, model, "0", "", serial, "0", "0", String.valueOf(start), String.valueOf(end), sharedBy, key,
                sharedBy.isEmpty() ? ownerUid : "someoneElse", "", "", String.valueOf(offline), "", String.valueOf(permission),
                key, "", "", "", "", "-1", "-1", "0", "", "", "", "", ""));
        MyDashboardLocks lock = new MyDashboardLocks(name, key, permission, sharedBy, serial, model);
        if (sharedBy.isEmpty()) {
            UserAccountInfo.getInstance().getAdminLockDetailedList().add(lock);
        }
        UserAccountInfo.getInstance().addMyDashboardLockList(lock);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The more-options screen of the dashboard's share button, with the button labelled text clicked. */
    static Activity_MoreOptions moreOptionsClick(String text) {
        Activity_MoreOptions more = Robolectric.buildActivity(Activity_MoreOptions.class).setup().get();
        settle();
        JobSteps.clickButton(more, text);
        return more;
    }

    /** Runs what is due on the main thread, letting layout passes (spinner selections) happen. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Clicks the confirm button of the SweetAlert dialog on top. */
    static void confirm() {
        JobSteps.latestSweetDialog().findViewById(R.id.confirm_button).performClick();
        settle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Waits (5 s at most) for what network threads deliver. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The picker dialog opened by the last click. */
    static AlertDialog picker(FragmentActivity a) {
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER")).getDialog();
    }

    static List<Map<String, String>> mailsTo(String to) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> mail : BackendServer.mails()) {
            if (to.equals(mail.get("to"))) out.add(mail);
        }
        return out;
    }
}
