/*
 * Robolectric tests for recipient groups, each opened from the "Manage groups" entry of the
 * more-options menu. setUp signs in a super admin and seeds four recipients, only three of whom
 * have accounts. Tests that need an existing group seed "Night shift" both in
 * GroupManagement/<sa>/<sa>/g1 and in each member's groupAccounts/<sa>/userGroups entry. After
 * acting on the screens, the tests check that both places stay in step and that each action adds
 * one entry under individualActivities/<sa>.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import java.util.ArrayList;
import java.util.List;

/** Recipient groups: list, add, rename, add and remove members, delete. */
@RunWith(RobolectricTestRunner.class)
public class Activity_ManageGroupTest {
    /**
     * UIDs returned by the JobSteps helpers; they are used as keys in every database path below.
     */
    String sa, alice, bob, carol;

    @Before
    public void setUp() {
        sa = superAdminSignedIn(BOSS, "Boss", 10);
        alice = account("alice@example.com", "Alice");
        bob = account("bob@example.com", "Bob");
        carol = account("carol@example.com", "Carol");
        // Recipients f1 to f3 have accounts, so the candidate lists can show at most three people.
        recipient(sa, "f1", "alice@example.com", "Alice");
        recipient(sa, "f2", "bob@example.com", "Bob");
        recipient(sa, "f3", "carol@example.com", "Carol");
        recipient(sa, "f4", "dave@example.com", "Dave"); // not on the platform
    }

    /** The group "Night shift" of Alice and Bob, as the add screen leaves it. */
    private void nightShift() {
        // The group record and its member map, keyed by member UID.
        put("GroupManagement/" + sa + "/" + sa + "/g1", map("groupName", "Night shift", "groupDesc", "Gate B",
                "groupID", "g1", "timeCreated", 1700000000000L, "groupMembers", map(
                        alice, map("memberName", "Alice", "memberEmail", "alice@example.com", "memberUID", alice),
                        bob, map("memberName", "Bob", "memberEmail", "bob@example.com", "memberUID", bob))));
        // Each pair is a member UID and its email. These are the per-member entries that point
        // back to g1 and its admin.
        for (String[] m : new String[][]{{alice, "alice@example.com"}, {bob, "bob@example.com"}}) {
            put("groupAccounts/" + sa + "/userGroups/" + m[0], map("memberEmail", m[1], "groups", map("g1",
                    map("groupAdminEmail", BOSS, "groupAdminUID", sa, "groupID", "g1"))));
        }
    }

    /**
     * Opens the edit screen through the edit icon of row 0, so callers must have seeded exactly
     * one group.
     */
    private Activity_ManageGroupEdit openEdit() {
        Activity list = fromMoreOptions("Manage groups", Activity_ManageGroup.class);
        row((ListView) list.findViewById(R.id.listView_groups), 0).findViewById(R.id.imageView_group_edit).performClick();
        return next(list, Activity_ManageGroupEdit.class);
    }

    /**
     * Entries come back in the snapshot's key order; the tests read index 0 as the first action
     * logged and index 1 as the second.
     */
    private List<DataSnapshot> activities() {
        List<DataSnapshot> out = new ArrayList<>();
        for (DataSnapshot a : snap("individualActivities/" + sa).getChildren()) out.add(a);
        return out;
    }

    /**
     * Finds a row by its text rather than by position and fails the test when no row holds the
     * text.
     */
    private int rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (viewWithText(row(list, i), text) != null) return i;
        }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void listsGroupsAndShowsMembersInInfoDialog() {
        nightShift();
        Activity list = fromMoreOptions("Manage groups", Activity_ManageGroup.class);

        ListView groups = list.findViewById(R.id.listView_groups);
        assertEquals(1, groups.getAdapter().getCount());
        View row = row(groups, 0);
        assertEquals("Night shift", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        // The info icon opens a dialog; settle() runs before the dialog is looked up.
        row.findViewById(R.id.imageView_group_info).performClick();
        settle();

        Dialog info = dialogWith(R.id.tv_group_member_count);
        // The count is shown as text, "2" for Alice and Bob.
        assertEquals("2", ((TextView) info.findViewById(R.id.tv_group_member_count)).getText().toString());
        assertEquals(2, ((ListView) info.findViewById(R.id.lv_group_member_list)).getAdapter().getCount());
    }

    @Test
    public void addsGroupOfAtLeastTwoRegisteredRecipients() {
        Activity list = fromMoreOptions("Manage groups", Activity_ManageGroup.class);
        click(list, R.id.btn_add_group);
        Activity add = next(list, Activity_ManageGroupAddGroup.class);
        ListView candidates = add.findViewById(R.id.lv_group_candidate);
        assertEquals(3, candidates.getAdapter().getCount()); // Dave is not registered
        ((EditText) add.findViewById(R.id.et_group_name)).setText("Night shift");

        ((CheckBox) row(candidates, rowWithText(candidates, "alice@example.com")).findViewById(R.id.cb_add)).performClick();
        // Only Alice is checked at this point.
        click(add, R.id.btn_add_group);
        assertNotNull(alert()); // one member is refused
        assertFalse(snap("GroupManagement/" + sa).exists());

        // The alert must be dismissed before the next one is looked up.
        alert().dismiss();
        ((CheckBox) row(candidates, rowWithText(candidates, "bob@example.com")).findViewById(R.id.cb_add)).performClick();
        // Now Alice and Bob are checked, so the group is saved.
        click(add, R.id.btn_add_group);

        // The group key is generated, so the test takes the only child and checks that groupID
        // repeats that key.
        DataSnapshot group = snap("GroupManagement/" + sa + "/" + sa).getChildren().iterator().next();
        assertEquals("Night shift", group.child("groupName").getValue());
        assertEquals(group.getKey(), group.child("groupID").getValue());
        assertEquals("bob@example.com", group.child("groupMembers/" + bob + "/memberEmail").getValue());
        assertEquals(2, group.child("groupMembers").getChildrenCount());
        assertEquals(sa, get("groupAccounts/" + sa + "/userGroups/" + alice + "/groups/" + group.getKey() + "/groupAdminUID"));
        assertEquals("alice@example.com", get("groupAccounts/" + sa + "/userGroups/" + alice + "/memberEmail"));
        // Adding a group is expected to log activity type 11 with the group name as description.
        assertEquals(11L, activities().get(0).child("activityType").getValue());
        assertEquals("Night shift", activities().get(0).child("description").getValue());
        assertTrue(add.isFinishing());
    }

    @Test
    public void savesNameAndDescription() {
        nightShift();
        Activity edit = openEdit();
        assertEquals("Night shift", ((EditText) edit.findViewById(R.id.et_group_name)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_group_name)).setText("Day shift");
        ((EditText) edit.findViewById(R.id.et_group_desc)).setText("Gate A");
        click(edit, R.id.btn_save);

        assertEquals("Day shift", get("GroupManagement/" + sa + "/" + sa + "/g1/groupName"));
        assertEquals("Gate A", get("GroupManagement/" + sa + "/" + sa + "/g1/groupDesc"));
        // Editing the name and description is expected to log type 13.
        assertEquals(13L, activities().get(0).child("activityType").getValue());
    }

    @Test
    public void addsAndRemovesMembers() {
        nightShift();
        Activity edit = openEdit();

        click(edit, R.id.btn_add_member);
        Dialog dialog = dialogWith(R.id.lv_add);
        ListView candidates = dialog.findViewById(R.id.lv_add);
        assertEquals(1, candidates.getAdapter().getCount()); // Carol: the others are members, Dave unregistered
        ((CheckBox) row(candidates, 0).findViewById(R.id.cb_add)).performClick();
        dialog.findViewById(R.id.btn_add).performClick();
        confirm(alert());
        // The writes are checked only after idle(1500), so they are expected to be finished within
        // that time after the confirmation.
        idle(1500);

        String g1 = "GroupManagement/" + sa + "/" + sa + "/g1";
        assertEquals(carol, get(g1 + "/groupMembers/" + carol + "/memberUID"));
        assertEquals("g1", get("groupAccounts/" + sa + "/userGroups/" + carol + "/groups/g1/groupID"));
        // Adding a member is expected to log type 10.
        assertEquals(10L, activities().get(0).child("activityType").getValue());

        ListView members = edit.findViewById(R.id.lv_group_member_delete_list);
        // Three rows after Carol joined Alice and Bob.
        assertEquals(3, members.getAdapter().getCount());
        ((CheckBox) row(members, rowWithText(members, "alice@example.com")).findViewById(R.id.cb_delete)).performClick();
        click(edit, R.id.btn_delete_member);
        confirm(alert());
        idle(1500);

        assertFalse(snap(g1 + "/groupMembers/" + alice).exists());
        assertTrue(snap(g1 + "/groupMembers/" + bob).exists());
        assertFalse(snap("groupAccounts/" + sa + "/userGroups/" + alice + "/groups/g1").exists());
        // The removal is entry 1 because the earlier member add was logged first. It is expected
        // to log type 9 with the removed member's email.
        DataSnapshot removal = activities().get(1);
        assertEquals(9L, removal.child("activityType").getValue());
        assertEquals("alice@example.com", removal.child("memberEmail").getValue());
        // The member list drops to two without the screen being reopened.
        assertEquals(2, members.getAdapter().getCount());
    }

    @Test
    public void deletesGroupFromMenu() {
        nightShift();
        Activity edit = openEdit();

        shadowOf(edit).clickMenuItem(R.id.menu_delete_group);
        confirm(alert());

        // The whole group node is removed, not just its members.
        assertNull(get("GroupManagement/" + sa + "/" + sa + "/g1"));
        assertFalse(snap("groupAccounts/" + sa + "/userGroups/" + alice + "/groups/g1").exists());
        assertFalse(snap("groupAccounts/" + sa + "/userGroups/" + bob + "/groups/g1").exists());
        // Deleting a group is expected to log type 12 and close the edit screen.
        assertEquals(12L, activities().get(0).child("activityType").getValue());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void deletesGroupThatHasNoMembersLeft() {
        put("GroupManagement/" + sa + "/" + sa + "/g1", map("groupName", "Night shift", "groupDesc", "Gate B",
                "groupID", "g1", "timeCreated", 1700000000000L));
        Activity edit = openEdit();

        shadowOf(edit).clickMenuItem(R.id.menu_delete_group);
        confirm(alert());

        assertNull(get("GroupManagement/" + sa + "/" + sa + "/g1"));
        assertEquals(12L, activities().get(0).child("activityType").getValue());
        assertTrue(edit.isFinishing());
    }
}
