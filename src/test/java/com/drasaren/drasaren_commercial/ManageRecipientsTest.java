/*
 * Checks that a group member who is not yet a recipient is offered as a candidate and, once
 * ticked, is written to the owner's friend list. ownerWithFriend leaves exactly one existing
 * recipient, which is why the list starts with one row. The new entry's key is generated by the
 * app, so the test finds it by email and then checks that its id field repeats that key.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManageRecipientsTest {

    String ownerUid;

    @Before
    public void setUp() throws Exception {
        ownerUid = ownerWithFriend();
    }

    @Test
    public void groupMemberIsAddedAsRecipient() {
        // m3 is in the group but not in the friend list, so it is the only candidate expected
        // below.
        put("groupAccounts/" + ownerUid + "/members/m3", map("memberEmail", "new@example.com", "memberName", "Newbie", "isAdmin", false));

        Activity_manage_recipients recipients = fromMoreOptions("Manage recipients", Activity_manage_recipients.class);
        assertEquals(1, ((ListView) recipients.findViewById(R.id.lv_recipients)).getAdapter().getCount());

        click(recipients, R.id.btn_add_recipient);
        Activity_ManageRecipientsAddGroup add = next(recipients, Activity_ManageRecipientsAddGroup.class);
        ListView candidates = add.findViewById(R.id.lv_candidate_new_recipient);
        // The candidate emails sit in a static list on Activity_manage_recipients; the existing
        // friend is left out of it.
        assertEquals(Arrays.asList("new@example.com"), Activity_manage_recipients.recipient_email);
        // getView builds the first candidate's row so that its checkbox can be clicked as the user
        // would.
        candidates.getAdapter().getView(0, null, candidates).findViewById(R.id.cb_add).performClick();
        click(add, R.id.btn_add_group);

        DataSnapshot added = null;
        // If no child matches the email, added stays null and the next line fails.
        for (DataSnapshot friend : FirebaseDatabase.snapshotNow("userFriendListIndustrial/" + ownerUid).getChildren()) {
            if ("new@example.com".equals(friend.child("friendEmail").getValue())) added = friend;
        }
        assertEquals("Newbie", added.child("friendName").getValue());
        assertEquals(true, added.child("allowAccess").getValue());
        // The entry's stored id must equal the push key it was saved under.
        assertEquals(added.getKey(), added.child("id").getValue());
        assertTrue(add.isFinishing());
    }
}
