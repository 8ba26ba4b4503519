/*
 * Covers the member list, the admin switch, the info dialog, swipe removal and the invitation
 * screen. `setUp` starts the backend, signs in a super admin and registers two accounts.
 * `aliceAndBob` adds them as members and recipients. The tests act through the screens and then
 * read back members, shared locks, the sharing registry, recipients, notifications and the
 * invitations `BackendServer` received. Members are found by email with `member`, because their
 * keys are not fixed.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.BackendServer;

/** Members of the group: list, admin right, info, removal, invitations and their limits. */
@RunWith(RobolectricTestRunner.class)
public class Activity_UserManagementTest {
    /**
     * `sa` is the super admin's uid. `alice` and `bob` are the uids that `account` returns, which
     * differ from the member keys m1 and m2 used in `aliceAndBob`.
     */
    String sa, alice, bob;

    @Before
    public void setUp() throws Exception {
        startBackend();
        sa = superAdminSignedIn(BOSS, "Boss", 5);
        alice = account("alice@example.com", "Alice");
        bob = account("bob@example.com", "Bob");
    }

    /** Alice (member) and Bob (admin) in the group, and in the super admin's recipients. */
    private void aliceAndBob() {
        // The member keys m1 and m2 are also stored as `memberUid`. The admin switch tests read
        // `isAdmin` under these keys.
        put("groupAccounts/" + sa + "/members/m1", map("memberEmail", "alice@example.com", "memberName", "Alice",
                "isAdmin", false, "memberUid", "m1"));
        put("groupAccounts/" + sa + "/members/m2", map("memberEmail", "bob@example.com", "memberName", "Bob",
                "isAdmin", true, "memberUid", "m2"));
        // Both members are also the super admin's recipients. The swipe test expects only one of
        // these entries to remain.
        recipient(sa, "f1", "alice@example.com", "Alice");
        recipient(sa, "f2", "bob@example.com", "Bob");
    }

    private Activity_UserManagement members() {
        return fromMoreOptions("User management", Activity_UserManagement.class);
    }

    private Activity_UserManagementAdd openAdd() {
        Activity members = members();
        click(members, R.id.btn_add_member);
        return next(members, Activity_UserManagementAdd.class);
    }

    /**
     * Types the email and taps the add button, which puts the address on the pending list or
     * raises an alert.
     */
    private void enter(Activity add, String email) {
        ((EditText) add.findViewById(R.id.editText_member_email)).setText(email);
        click(add, R.id.btn_add_one_member);
    }

    /**
     * Scans the group's members for an exact email match and returns null when there is none.
     */
    private DataSnapshot member(String email) {
        for (DataSnapshot m : snap("groupAccounts/" + sa + "/members").getChildren()) {
            if (email.equals(m.child("memberEmail").getValue())) return m;
        }
        return null;
    }

    @Test
    public void listsMembersWithTheSuperAdminFixed() {
        aliceAndBob();
        Activity members = members();

        ListView lv = members.findViewById(R.id.listView_members);
        // Three rows: the super admin first, then the member and the admin.
        assertEquals(3, lv.getAdapter().getCount());
        assertNotNull(viewWithText(row(lv, 1), "alice@example.com"));
        assertFalse(((Switch) row(lv, 1).findViewById(R.id.switch_admin)).isChecked());
        assertTrue(((Switch) row(lv, 2).findViewById(R.id.switch_admin)).isChecked());
        // The super admin's own admin switch cannot be toggled.
        assertFalse(row(lv, 0).findViewById(R.id.switch_admin).isClickable()); // the super admin
    }

    @Test
    public void switchesAdminRightAfterConfirmation() {
        aliceAndBob();
        Activity members = members();
        ListView lv = members.findViewById(R.id.listView_members);

        // Tapping a switch only asks. `isAdmin` changes when the alert is confirmed.
        row(lv, 1).findViewById(R.id.switch_admin).performClick();
        confirm(alert());
        assertEquals(true, get("groupAccounts/" + sa + "/members/m1/isAdmin"));

        Switch bobs = row(lv, 2).findViewById(R.id.switch_admin);
        bobs.performClick();
        // Cancelling keeps the stored right true and sets the switch back to checked.
        alert().getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        settle();
        assertEquals(true, get("groupAccounts/" + sa + "/members/m2/isAdmin"));
        assertTrue(bobs.isChecked());
    }

    @Test
    public void infoDialogShowsMembersLocksAndRecipients() {
        aliceAndBob();
        // The info dialog reads locks and recipients under the account uid, not the member key, so
        // they are seeded under `alice`.
        put("userLocks/" + alice + "/x1", map("Name", "Front gate", "ip45SerialNumber", "SN001"));
        recipient(alice, "f1", "erin@example.com", "Erin");
        recipient(alice, "f2", "frank@example.com", "Frank");
        Activity members = members();

        row((ListView) members.findViewById(R.id.listView_members), 1).findViewById(R.id.imageView_member_info).performClick();
        settle();

        Dialog info = dialogWith(R.id.listView_locks);
        assertEquals(View.VISIBLE, info.findViewById(R.id.cl_info).getVisibility());
        assertEquals(1, ((ListView) info.findViewById(R.id.listView_locks)).getAdapter().getCount());
        // One lock and two recipients, matching what was seeded under that account.
        assertEquals(2, ((ListView) info.findViewById(R.id.listView_recipients)).getAdapter().getCount());
    }

    @Test
    public void swipeRemovesMemberAndWhatWasSharedWithThem() {
        aliceAndBob();
        // Only the lock shared by the super admin is taken back. The lock shared by someone else
        // stays.
        put("userLocks/" + alice + "/x1", map("Name", "Front gate", "sharedBy", BOSS));
        put("userLocks/" + alice + "/x2", map("Name", "Home", "sharedBy", "someone@example.com"));
        // Registry entries are matched by `sharedToEmail`. Only the removed member's entry goes.
        put("retractableSharingRegistry/" + sa + "/r1", map("sharedToEmail", "alice@example.com"));
        put("retractableSharingRegistry/" + sa + "/r2", map("sharedToEmail", "bob@example.com"));
        recipient(alice, "f1", "erin@example.com", "Erin");
        Activity members = members();
        ListView lv = members.findViewById(R.id.listView_members);

        swipeAway(lv, 0);
        // Swiping the super admin's row raises no alert, so nothing happens to it.
        assertNull(alert()); // the super admin's row does not move
        swipeAway(lv, 1);
        confirm(alert());
        idle(1000);

        assertNull(member("alice@example.com"));
        assertNotNull(member("bob@example.com"));
        assertEquals(2, lv.getAdapter().getCount());
        // The super admin keeps one recipient, the remaining member. The removed member's own
        // recipient list is deleted.
        assertEquals(1, snap("userFriendListIndustrial/" + sa).getChildrenCount()); // Bob's entry stays
        assertFalse(snap("userLocks/" + alice + "/x1").exists());
        assertTrue(snap("userLocks/" + alice + "/x2").exists());
        assertFalse(snap("retractableSharingRegistry/" + sa + "/r1").exists());
        assertTrue(snap("retractableSharingRegistry/" + sa + "/r2").exists());
        assertFalse(snap("userFriendListIndustrial/" + alice).exists());
    }

    @Test
    public void invitesRegisteredUsersWithTheAdminRightChosen() throws Exception {
        Activity add = openAdd();
        enter(add, "alice@example.com");
        ListView pending = add.findViewById(R.id.listView_to_be_added_members);
        assertEquals(1, pending.getAdapter().getCount());
        // Turning this row's switch on before submitting makes the invitation an admin one.
        row(pending, 0).findViewById(R.id.switch_admin).performClick();
        click(add, R.id.btn_submit_member);
        confirm(alert());
        // Finishing and the invitation mail happen asynchronously, so both are awaited.
        waitFor(() -> add.isFinishing() && BackendServer.invitations().size() == 1);

        DataSnapshot m = member("alice@example.com");
        assertEquals(true, m.child("isAdmin").getValue());
        assertEquals(m.getKey(), m.child("memberUid").getValue());
        DataSnapshot friend = snap("userFriendListIndustrial/" + sa).getChildren().iterator().next();
        assertEquals("alice@example.com", friend.child("friendEmail").getValue());
        assertEquals(true, friend.child("allowAccess").getValue());
        DataSnapshot note = snap("industrialNotifications/" + alice + "/Accounts").getChildren().iterator().next();
        assertEquals(sa, note.child("superadminUID").getValue());
        assertEquals("none", note.child("response").getValue());
        Map<String, String> mail = BackendServer.invitations().get(0);
        // A registered email goes to the with-account invite path, and `isAdmin` travels as the
        // string "true".
        assertEquals("/inviteMemberWithAcc", mail.get("path"));
        assertEquals("alice@example.com", mail.get("email"));
        assertEquals("true", mail.get("isAdmin"));

        // A second visit starts with no admin choice left over from the first.
        Activity again = openAdd();
        enter(again, "bob@example.com");
        click(again, R.id.btn_submit_member);
        confirm(alert());
        waitFor(() -> again.isFinishing() && BackendServer.invitations().size() == 2);
        assertEquals(false, member("bob@example.com").child("isAdmin").getValue());
        assertEquals("false", BackendServer.invitations().get(1).get("isAdmin"));
    }

    @Test
    public void signsUpAndInvitesAnUnregisteredEmail() throws Exception {
        Activity add = openAdd();
        // Entered in mixed case but stored in lower case. The second entry of the same address
        // does not add a second pending row or a second invitation.
        enter(add, "Dave@Example.com");
        enter(add, "Dave@Example.com"); // already on the list
        click(add, R.id.btn_submit_member);
        confirm(alert());
        waitFor(() -> add.isFinishing() && BackendServer.invitations().size() == 1);

        String dave = null;
        for (DataSnapshot u : snap("registeredUsersOnPlatform").getChildren()) {
            if ("dave@example.com".equals(u.getValue())) dave = u.getKey();
        }
        assertNotNull(dave);
        // The member name is taken from the part of the email before the "@".
        assertEquals("dave", member("dave@example.com").child("memberName").getValue());
        assertEquals(sa, snap("industrialNotifications/" + dave + "/Accounts").getChildren().iterator().next()
                .child("superadminUID").getValue());
        Map<String, String> mail = BackendServer.invitations().get(0);
        assertEquals("/inviteMemberWithoutAcc", mail.get("path"));
        assertEquals("dave@example.com", mail.get("email"));

        // Signing in with the mailed password lands on the new account's uid, showing that the
        // mail carries the real password.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("dave@example.com", mail.get("password"));
        settle();
        assertEquals(dave, FirebaseAuth.getInstance().getUid()); // the mailed password is the account's
        assertEquals(1, BackendServer.invitations().size());
    }

    @Test
    public void refusesGroupOwnersMembersOfOtherGroupsAndOverLimits() {
        String owner = account("owner@example.com", "Owner");
        put("groupAccounts/" + owner + "/payment", map("isPaymentValid", true, "maxUsers", 5));
        put("groupAccounts/" + owner + "/members/o1", map("memberEmail", "carol@example.com", "memberName", "Carol"));
        account("carol@example.com", "Carol");
        Activity add = openAdd();

        // An address that owns a group with a valid payment is refused with an alert. So is a
        // member of such a group, and neither reaches the pending list.
        enter(add, "owner@example.com");
        assertNotNull(alert());
        alert().dismiss();
        enter(add, "carol@example.com");
        assertNotNull(alert());
        alert().dismiss();
        ListView pending = add.findViewById(R.id.listView_to_be_added_members);
        assertEquals(0, pending.getAdapter().getCount());

        // maxUsers 5: the super admin and five invitations are one too many
        for (String e : new String[]{"u1@example.com", "u2@example.com", "u3@example.com", "u4@example.com",
                "u5@example.com"}) {
            enter(add, e);
        }
        assertEquals(5, pending.getAdapter().getCount());
        click(add, R.id.btn_submit_member);
        // Submitting more invitations than the limit allows shows an error alert. Nothing is
        // written or sent, so the members node keeps its single existing entry.
        assertEquals(SweetAlertDialog.ERROR_TYPE, alert().getAlertType());
        alert().dismiss();
        settle();
        assertEquals(1, snap("groupAccounts/" + sa + "/members").getChildrenCount());
        assertTrue(BackendServer.invitations().isEmpty());

        // 100 members at most, whatever the plan
        for (int i = 1; i < 100; i++) {
            put("groupAccounts/" + sa + "/members/x" + i, map("memberEmail", "x" + i + "@example.com"));
        }
        settle();
        assertFalse(openAdd().findViewById(R.id.btn_add_one_member).isClickable());
    }
}
