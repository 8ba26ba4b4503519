/*
 * Drives MainActivity under Robolectric against database content that the tests write with
 * JobSteps helpers such as put, ownLock, battery and addMember. It then checks the dashboard rows,
 * the per-lock columns stored for each lock key, and the add-ons tab. The first test seeds four
 * locks: the owner's own two, a group lock shared to a group the owner belongs to, and a
 * lock-group lock shared to that same group. It checks their order and merged fields after
 * sign-in. The second test opens the dashboard online once, then drops the in-memory list, the
 * network and the server's userLocks, and opens it again. The third switches between the two tabs.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** The dashboard sync (online and offline) and the add-ons tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySyncTest {

    @Test
    public void signInSyncsOwnGroupAndLockGroupLocksIntoListAndSqlite() {
        // The uid returned here keys every path below, so all seeded data belongs to this owner's
        // account.
        String owner = ownersPaidGroup();
        String admin = addMember(owner, "admin@paid-group.example", "Adam Admin", true);
        // "Back door" has no hardware status yet, and it comes first in the list.
        ownLock(owner, "L0", "Back door", 4, "SN-100", "111222");
        ownLock(owner, "L1", "Front gate", 12, "SN-300", "654321");
        // Only SN-300 gets a battery reading, which is why only the "Front gate" row below ends in
        // 80 while the other rows end with an empty third field.
        battery("SN-300", 80, 1_700_000_000_000L);
        // Adam shares a lock to a recipient group that has the owner in it ...
        put("groupAccounts/" + owner + "/userGroups/" + owner + "/groups/G1", map("groupID", "G1", "groupAdminUID", admin));
        Map<String, Object> groupLock = map("Name", "Warehouse", "Type", 10, "ip45SerialNumber", "SN-500",
                "sharedBy", "admin@paid-group.example", "ownedBy", admin, "sharingMode", "NORMAL-GRP", "id", "K1");
        // The password is stored encrypted here, yet the column checked below holds "333444" in
        // plain text.
        groupLock.put("Password", encrypted("333444"));
        put("GroupManagement/" + owner + "/" + admin + "/G1", map("groupName", "Night shift", "groupID", "G1"));
        put("GroupManagement/" + owner + "/" + admin + "/G1/groupLocks/K1", groupLock);
        // ... and a lock group to the same recipient group.
        ownLock(admin, "A1", "Dock", 13, "SN-600", "555666");
        // The lock group maps Adam's lock key A1 to serial SN-600; A1's own data comes from the
        // ownLock call above.
        put("lockGroupManagement/" + owner + "/" + admin + "/LG1", map("name", "Dock locks", "locks", map("A1", "SN-600")));
        // recipientType GROUP with recipientUID G1 points this lock-group share at the same group
        // that received the group lock.
        put("lockGroupManagement/" + owner + "/" + admin + "/LG1/sharedInstances/S1", map("recipientType", "GROUP",
                "recipientUID", "G1", "recipientName", "Night shift", "shareStartTime", 0, "shareEndTime", 0,
                "sharePermissionType", 0, "allowAccess", true, "isOfflineLock", false, "sharingMode", "NORMAL-GRP"));

        MainActivity main = openDashboard(loggedIn(OWNER)).get();

        // Rows are name|serial|battery, compared in exact order: the two shared locks sit between
        // the owner's two own locks.
        assertEquals(Arrays.asList("Back door|SN-100|", "Warehouse|SN-500|", "Dock|SN-600|", "Front gate|SN-300|80"), rows(main));
        // column(n, key) reads field n stored for a lock key: field 1 holds the plain password and
        // field 2 the model, so Type 12 yields GT6200.
        assertEquals("654321", column(1, "L1"));
        assertEquals("GT6200", column(2, "L1"));
        assertEquals("333444", column(1, "K1"));
        // Field 20 holds the name of the sharing group: the group name "Night shift" for K1, and
        // the lock group's name for the lock-group lock.
        assertEquals("Night shift", column(20, "K1"));
        // A lock-group lock's key carries the lock group's index.
        assertEquals("555666", column(1, "A10"));
        assertEquals("Dock locks", column(20, "A10"));
    }

    @Test
    public void offlineTheDashboardComesFromSqlite() {
        String owner = ownersPaidGroup();
        ownLock(owner, "L1", "Front gate", 12, "SN-300", "654321");
        ownLock(owner, "L2", "Back door", 4, "SN-100", "111222");
        // This first, online open stores L1 and L2 locally; its activity is not kept.
        openDashboard(loggedIn(OWNER));
        // The app is started again later, in a new process, without a network.
        UserAccountInfo.getInstance().clearMyDashboardLockList();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // With the server copy removed as well, any row shown can only come from local storage.
        put("userLocks/" + owner, null);

        MainActivity main = openDashboard().get();

        // Rows come back in the order the locks were added, with empty battery fields because no
        // reading was set.
        assertEquals(Arrays.asList("Front gate|SN-300|", "Back door|SN-100|"), rows(main));
        // Index 1 is "Back door", whose Type 4 is stored as model GT2100.
        assertEquals("GT2100", MainActivity.listDashboardLock.get(1).getLockType());
    }

    @Test
    public void addOnsTabListsTheUsersAddOns() {
        String owner = ownersPaidGroup();
        ownLock(owner, "L1", "Front gate", 12, "SN-300", "654321");
        // The key under userAddons is the add-on's name, and that name is what the list shows; the
        // value map is not displayed.
        put("userAddons/" + owner + "/Live tracking", map("type", "monthly"));
        MainActivity main = openDashboard(loggedIn(OWNER)).get();

        // The tab click swaps the visible pull-to-refresh container from the locks list to the
        // add-ons list.
        main.findViewById(R.id.ll_tab_add_ons).performClick();

        assertEquals(View.VISIBLE, main.findViewById(R.id.pull_to_refresh_add_ons).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pullToRefresh).getVisibility());
        ListView addOns = main.findViewById(R.id.lv_add_ons);
        assertEquals(1, addOns.getAdapter().getCount());
        assertEquals("Live tracking", addOns.getAdapter().getItem(0));
        // Going back to the locks tab makes the locks container visible again.
        main.findViewById(R.id.ll_tab_locks).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pullToRefresh).getVisibility());
    }
}
