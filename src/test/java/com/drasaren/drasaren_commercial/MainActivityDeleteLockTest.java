/*
 * Tests deleting a lock by swiping its dashboard row. For an owned lock, the swipe asks for
 * confirmation and then removes the lock from the user's locks, the admin-lock list and its lock
 * group, and it logs one activity. For a lock carrying sharing fields, the swipe only shows a
 * refusal toast and changes nothing.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Delete a lock by swiping its row; shared locks are refused. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeleteLockTest {

    @Test
    public void swipeAndConfirmRemovesTheLockEverywhere() {
        String owner = ownersPaidGroup();
        ownLock(owner, "L1", "Front gate", 12, "SN-300", "654321");
        ownLock(owner, "L2", "Back door", 4, "SN-100", "111222");
        put("MyAdminLocks/" + owner + "/L1", map("ip45SerialNumber", "SN-300", "lockAlias", "Front gate", "lockModel", 12));
        put("lockGroupManagement/" + owner + "/" + owner + "/LG1", map("name", "Gates", "locks", map("L1", "SN-300", "L2", "SN-100")));
        MainActivity main = openDashboard(loggedIn(OWNER)).get();
        // Each row reads as alias, serial and a trailing field joined by bars; the trailing field
        // is empty for both locks here.
        assertEquals(Arrays.asList("Front gate|SN-300|", "Back door|SN-100|"), rows(main));

        swipeAway(main.findViewById(R.id.listview_dashboard), 0);
        assertEquals(main.getString(R.string.delete_lock), alert().getTitleText());
        confirm(alert());

        assertNull(get("userLocks/" + owner + "/L1"));
        assertNull(get("MyAdminLocks/" + owner + "/L1"));
        // Only L1 leaves the group's lock map; L2 stays, and the group entry itself remains.
        assertEquals(map("L2", "SN-100"), get("lockGroupManagement/" + owner + "/" + owner + "/LG1/locks"));
        // The activity log is keyed by an id the test does not know, so it reads the first value;
        // one delete gives one entry. Numbers come back as Long, and the description is the alias
        // followed by the serial in parentheses.
        Map<?, ?> log = (Map<?, ?>) ((Map<?, ?>) get("individualActivities/" + owner)).values().iterator().next();
        assertEquals(5L, log.get("activityType"));
        assertEquals("Front gate(SN-300)", log.get("description"));
        assertNull(column(0, "L1"));
        assertEquals(Arrays.asList("Back door|SN-100|"), rows(main));
    }

    @Test
    public void aSharedLockIsNotDeleted() {
        String owner = ownersPaidGroup();
        Map<String, Object> shared = ownLock(owner, "L9", "Friend's gate", 12, "SN-900", "654321");
        shared.put("sharedBy", "friend@other.example");
        shared.put("ownedBy", "friendUid");
        shared.put("sharingMode", "NORMAL");
        // The sharing fields are added to the map ownLock returned and then written again, so the
        // stored lock is the shared one.
        put("userLocks/" + owner + "/L9", shared);
        MainActivity main = openDashboard(loggedIn(OWNER)).get();

        swipeAway(main.findViewById(R.id.listview_dashboard), 0);

        assertEquals(main.getString(R.string.dont_have_permission_delete_lock), ShadowToast.getTextOfLatestToast());
        assertNotNull(get("userLocks/" + owner + "/L9"));
        assertEquals("Friend's gate", column(0, "L9"));
        assertEquals(1, rows(main).size());
    }
}
