/*
 * Checks the multi-approval screen from an approving admin's side. The friend's entry in
 * retractableSharingRegistry lists this owner under multiSharingAdmins, which is what puts it in
 * the owner's list. The test first denies the share with a remark through the row's edit dialog,
 * then allows it through the row's switch. After each change, settle runs the pending work and the
 * test reads back the admin's own entry.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class MultiApprovalTest {

    String ownerUid, friendUid;

    @Before
    public void setUp() throws Exception {
        ownerUid = ownerWithFriend();
        // friendUid is the uid of the FRIEND account created by ownerWithFriend, and it keys the
        // registry path the share is written under.
        friendUid = uidOf(FRIEND);
    }

    @Test
    public void memberShareWaitingForThisAdminIsDeniedWithARemarkThenAllowed() {
        // No screen creates a multi-approval share; the member's share is the test's own data.
        put("retractableSharingRegistry/" + friendUid + "/r1", map("id", "r1", "sharedLockName", "Vault", "lockSerial", "SER7",
                "sharedToEmail", "guest@example.com", "shareAccessToken", "t1", "sharingMode", "MULTI", "allowAccess", true,
                "shareStartTime", 1800000000L, "shareEndTime", 1800086400L,
                "multiSharingAdmins", map(ownerUid, map("adminEmail", OWNER, "hasAllowed", false, "remark", "NIL"))));
        // Only the fields under this path, which is this admin's own approval entry, are expected
        // to change.
        String mine = "retractableSharingRegistry/" + friendUid + "/r1/multiSharingAdmins/" + ownerUid;

        Activity_MultiApproval approval = fromMoreOptions("Multi approval", Activity_MultiApproval.class);
        ListView list = approval.findViewById(R.id.listView_mutliApproval);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // shareStartTime is in seconds and the row shows it as milliseconds: 1800000000 becomes
        // 1800000000000, which is then formatted with the same pattern.
        assertEquals(approval.getString(R.string.start_time) + " : " + new SimpleDateFormat("MMM dd yyyy hh:mm a").format(1800000000000L),
                ((TextView) row.findViewById(R.id.start_time)).getText().toString());
        // The "shared from" field shows the friend, under whose uid the registry entry sits.
        assertEquals(FRIEND, ((TextView) row.findViewById(R.id.tv_sharedFrom_email)).getText().toString());

        row.findViewById(R.id.ll_edit_access).performClick();
        // The latest dialog is the change-access dialog that the edit row just opened.
        Dialog change = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.radio_deny).performClick();
        ((EditText) change.findViewById(R.id.ed_remarks)).setText("Not this week");
        change.findViewById(R.id.btn_applyChanges).performClick();
        settle();

        assertEquals(false, get(mine + "/hasAllowed"));
        assertEquals("Not this week", get(mine + "/remark"));
        // The write leaves adminEmail unchanged.
        assertEquals(OWNER, get(mine + "/adminEmail"));

        // The row's switch allows at once, without a remark.
        list.getAdapter().getView(0, null, list).findViewById(R.id.Switch_allowAccess).performClick();
        settle();
        assertEquals(true, get(mine + "/hasAllowed"));
        // Allowing through the switch replaces the earlier remark with an empty string, not "NIL".
        assertEquals("", get(mine + "/remark"));
    }
}
