/*
 * Exercises the lock group screens against a seeded database. Each test signs in a super admin who
 * has four locks, optionally adds the group lg1, then drives the list, add, picker and edit
 * screens through their buttons and menu. Assertions read back the group node under `groups` and
 * the adapter counts on screen. The add flow and the edit flow pick locks differently. In the add
 * flow the picker only hands its selection back, and the add screen must be paused and resumed to
 * show it. In the edit flow the picker writes to the group itself once its alert is confirmed.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Lock groups: list, add, rename, remove and add locks, delete. */
@RunWith(RobolectricTestRunner.class)
public class Activity_ManageLockGroupTest {
    /**
     * `sa` is the signed-in super admin's uid from `setUp`. `groups` is that admin's lock group
     * path, which repeats the uid twice, so every test reads and writes under the same node.
     */
    String sa, groups;

    @Before
    public void setUp() {
        sa = superAdminSignedIn(BOSS, "Boss", 10);
        groups = "lockGroupManagement/" + sa + "/" + sa;
        // Locks live under the super admin's uid keyed k1 to k4. The group and picker tests count
        // rows against exactly these four entries.
        String locks = "userLocks/" + sa + "/";
        // k1 and k2 are the admin's own locks with `sharePermissionType` 2. The tests expect both
        // of them in every picker unless they are already in the group.
        put(locks + "k1", map("Name", "Front gate", "ip45SerialNumber", "SN001", "Type", "10", "ownedBy", sa,
                "sharedBy", "", "sharePermissionType", 2));
        put(locks + "k2", map("Name", "Back gate", "ip45SerialNumber", "SN002", "Type", "10", "ownedBy", sa,
                "sharedBy", "", "sharePermissionType", 2));
        // k3 is shared in with permission 1 and `sharingMode` "OTA". The add test expects its
        // selected row to read "One Time Access", so this field drives that label.
        put(locks + "k3", map("Name", "Store", "ip45SerialNumber", "SN003", "Type", "12", "ownedBy", "owner1",
                "sharedBy", "owner@example.com", "sharePermissionType", 1, "sharingMode", "OTA"));
        put(locks + "k4", map("Name", "Visitor", "ip45SerialNumber", "SN004", "Type", "10", "ownedBy", "owner1",
                "sharedBy", "owner@example.com", "sharePermissionType", 0)); // may not be shared on
    }

    /** The group "Gates" of both gates, and a lock since deleted from the dashboard (k15). */
    private void gates() {
        // The group lists three serials, but k15 has no entry under `userLocks`. Both the info
        // dialog and the edit list are expected to show two locks, not three.
        put(groups + "/lg1", map("name", "Gates", "desc", "Yard", "createdOn", 1700000000000L,
                "locks", map("k1", "SN001", "k15", "SN015", "k2", "SN002")));
    }

    /**
     * Opens the group list and taps the edit icon on row 0, which holds lg1 because `gates()`
     * writes the only group. It returns the edit screen's controller so tests can pause and resume
     * it.
     */
    private ActivityController<Activity_ManageLockGroupEdit> openEdit() {
        Activity list = fromMoreOptions("Lock group management", Activity_ManageLockGroup.class);
        row((ListView) list.findViewById(R.id.listView_groups), 0).findViewById(R.id.imageView_group_edit).performClick();
        return start(list, Activity_ManageLockGroupEdit.class);
    }

    @Test
    public void listsGroupsAndShowsTheirLocksInInfoDialog() {
        gates();
        Activity list = fromMoreOptions("Lock group management", Activity_ManageLockGroup.class);

        ListView lv = list.findViewById(R.id.listView_groups);
        // The list holds one row because `gates()` writes one group.
        assertEquals(1, lv.getAdapter().getCount());
        View row = row(lv, 0);
        assertEquals("Gates", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        row.findViewById(R.id.imageView_group_info).performClick();
        settle();

        Dialog info = dialogWith(R.id.lv_group_lock_list);
        // Two rows, k1 and k2; k15 is dropped because it is not among the user's locks.
        assertEquals(2, ((ListView) info.findViewById(R.id.lv_group_lock_list)).getAdapter().getCount());
    }

    @Test
    public void addsGroupOfAtLeastTwoShareableLocks() {
        Activity list = fromMoreOptions("Lock group management", Activity_ManageLockGroup.class);
        click(list, R.id.btn_add_group);
        ActivityController<Activity_ManageLockGroupAddGroup> add = start(list, Activity_ManageLockGroupAddGroup.class);
        ((EditText) add.get().findViewById(R.id.et_group_name)).setText("Yard");

        click(add.get(), R.id.btn_select_lock);
        Activity picker = next(add.get(), Activity_ManageLockGroupAddGroupAdd.class);
        ListView lv = picker.findViewById(R.id.lv_locks);
        // Three of the four locks are offered, because k4 with permission 0 is left out. In key
        // order k1, k2, k3, row 2 is therefore the shared Store lock.
        assertEquals(3, lv.getAdapter().getCount()); // not the lock that may not be shared on
        ((CheckBox) row(lv, 2).findViewById(R.id.cb_add)).performClick();
        click(picker, R.id.btn_select_locks);
        assertTrue(picker.isFinishing());
        // The picker only finishes with its choice. Pausing and resuming the add screen is what
        // makes it reload and list the selected lock.
        add.pause().resume();
        settle();
        ListView selected = add.get().findViewById(R.id.lv_selected_locks);
        assertEquals("One Time Access",
                ((TextView) row(selected, 0).findViewById(R.id.TextView_shareMode)).getText().toString());

        click(add.get(), R.id.btn_add_group);
        // One selected lock is not enough. Saving shows an alert and writes nothing, so the groups
        // node still does not exist.
        assertNotNull(alert()); // one lock is refused
        assertFalse(snap(groups).exists());
        alert().dismiss();

        click(add.get(), R.id.btn_select_lock);
        picker = next(add.get(), Activity_ManageLockGroupAddGroupAdd.class);
        ((CheckBox) row((ListView) picker.findViewById(R.id.lv_locks), 0).findViewById(R.id.cb_add)).performClick();
        click(picker, R.id.btn_select_locks);
        add.pause().resume();
        click(add.get(), R.id.btn_add_group);

        // The new group gets a generated key, so the test takes the only child rather than a known
        // id.
        DataSnapshot group = snap(groups).getChildren().iterator().next();
        assertEquals("Yard", group.child("name").getValue());
        // Each lock is stored as key to serial, k1 to SN001 and k3 to SN003, with no other
        // entries.
        assertEquals(2, group.child("locks").getChildrenCount());
        assertEquals("SN001", group.child("locks/k1").getValue());
        assertEquals("SN003", group.child("locks/k3").getValue());
        assertTrue(add.get().isFinishing());
    }

    @Test
    public void renamesGroup() {
        gates();
        Activity edit = openEdit().get();
        // The edit screen is pre-filled from lg1's name.
        assertEquals("Gates", ((EditText) edit.findViewById(R.id.et_group_name)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_group_name)).setText("Gates and doors");
        ((EditText) edit.findViewById(R.id.et_group_desc)).setText("All entries");
        click(edit, R.id.btn_save);

        assertEquals("Gates and doors", get(groups + "/lg1/name"));
        assertEquals("All entries", get(groups + "/lg1/desc"));
    }

    @Test
    public void removesAndAddsLocks() {
        gates();
        ActivityController<Activity_ManageLockGroupEdit> edit = openEdit();
        ListView lv = edit.get().findViewById(R.id.lv_group_lock_delete_list);
        // Only k1 and k2 are listed; k15 is filtered out as in the info dialog.
        assertEquals(2, lv.getAdapter().getCount()); // k15 is no longer the user's

        ((CheckBox) row(lv, 1).findViewById(R.id.cb_add)).performClick(); // Back gate
        click(edit.get(), R.id.btn_delete_lock);
        confirm(alert());
        // The removal is checked only after this idle, and then the list has shrunk to the one
        // remaining lock.
        idle(1500);
        assertFalse(snap(groups + "/lg1/locks/k2").exists());
        assertEquals("SN001", get(groups + "/lg1/locks/k1"));
        assertEquals(1, lv.getAdapter().getCount());

        click(edit.get(), R.id.btn_add_lock);
        Activity picker = next(edit.get(), Activity_ManageLockGroupEditAdd.class);
        ListView candidates = picker.findViewById(R.id.lv_locks);
        // The candidates are the user's shareable locks not already in the group. k2 is back in
        // since it was just removed, and k3 was never in it. k1 is still in the group, and k4
        // cannot be shared on.
        assertEquals(2, candidates.getAdapter().getCount()); // Back gate and Store, not Front gate
        ((CheckBox) row(candidates, 1).findViewById(R.id.cb_add)).performClick();
        click(picker, R.id.btn_select_locks);
        // Unlike the add-group picker, this one asks for confirmation and writes k3 into lg1
        // itself before finishing.
        confirm(alert());

        assertEquals("SN003", get(groups + "/lg1/locks/k3"));
        assertTrue(picker.isFinishing());
        // Resuming the edit screen reloads its list from lg1, which now holds k1 and k3.
        edit.pause().resume();
        settle();
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void deletesGroupFromMenu() {
        gates();
        Activity edit = openEdit().get();

        // Deletion is reached through the options menu. It takes effect only after the alert is
        // confirmed, and then the screen closes.
        shadowOf(edit).clickMenuItem(R.id.menu_delete_group);
        confirm(alert());

        assertFalse(snap(groups + "/lg1").exists());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editClosesWhenItsGroupWasDeletedElsewhere() {
        gates();
        ActivityController<Activity_ManageLockGroupEdit> edit = openEdit();

        // lg1 is removed while the screen is paused. On resume the screen finds its group gone and
        // finishes instead of showing stale data.
        edit.pause();
        put(groups + "/lg1", null);
        edit.resume();
        settle();

        assertTrue(edit.get().isFinishing());
    }
}
