/*
 * Robolectric tests of the Retract access screens opened from the dashboard's more options: one
 * for a single shared lock, one for a lock group shared to one person. setUp creates an owner with
 * a friend, and each test seeds the records the screen lists. Each test then clicks the row's
 * access switch, offline switch or delete icon and reads the database back. A lock share lives in
 * retractableSharingRegistry together with the friend's userLocks entry, while a lock group share
 * lives under the group's sharedInstances. The tests check that each control changes only its own
 * record, and whether a mail reaches the friend.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RetractAccessTest {

    /**
     * Both uids are set before every test, and friendUid is looked up from the FRIEND e-mail.
     */
    String ownerUid, friendUid;

    @Before
    public void setUp() throws Exception {
        ownerUid = ownerWithFriend();
        friendUid = uidOf(FRIEND);
    }

    /** The retract screen for a lock or a lock group, reached as from the dashboard's share button. */
    private static <T extends Activity> T retractScreen(int button, Class<T> cls) {
        Activity_RetractAccessSelectType select = fromMoreOptions("Retract access", Activity_RetractAccessSelectType.class);
        click(select, button);
        return next(select, cls);
    }

    /**
     * Asserts that the list has exactly one row, then inflates that row without a recycled view so
     * the test can click the row's own controls.
     */
    private static View firstRow(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void sharedLockAccessIsRetractedRestoredAndRemoved() {
        // Registry entry r1 refers to the friend's userLocks entry u1 through the same lock serial
        // SER1 and share token t1.
        put("retractableSharingRegistry/" + ownerUid + "/r1", map("allowAccess", true, "id", "r1", "lockSerial", "SER1",
                "sharedLockName", "Front door", "sharedToEmail", FRIEND, "sharedToUID", friendUid, "shareAccessToken", "t1",
                "shareStartTime", 0L, "shareEndTime", 0L, "sharingMode", "NORMAL", "isOfflineLock", false));
        put("userLocks/" + friendUid + "/u1", map("Name", "Front door", "ip45SerialNumber", "SER1", "shareAccessToken", "t1",
                "sharedBy", OWNER, "shareStartTime", 0L, "shareEndTime", 0L));
        // u2 is a different lock shared by someone else; it must survive the deletion of r1, so
        // removal may touch only the matching entry.
        put("userLocks/" + friendUid + "/u2", map("Name", "Other door", "ip45SerialNumber", "SER9", "shareAccessToken", "t9",
                "sharedBy", "boss@example.com", "shareStartTime", 0L, "shareEndTime", 0L));

        Activity_retract_access screen = retractScreen(R.id.btn_lock, Activity_retract_access.class);
        View row = firstRow(screen, R.id.listView_retract_access);
        // The first click writes allowAccess false and the second writes it back to true; settle
        // lets each write finish before it is read.
        row.findViewById(R.id.Switch_allowAccess).performClick();
        settle();
        assertEquals(false, get("retractableSharingRegistry/" + ownerUid + "/r1/allowAccess"));
        row.findViewById(R.id.Switch_allowAccess).performClick();
        settle();
        assertEquals(true, get("retractableSharingRegistry/" + ownerUid + "/r1/allowAccess"));

        // Deleting goes through a confirmation dialog, after which both r1 and u1 are gone and
        // tv_msg becomes visible.
        row.findViewById(R.id.iv_delete_access).performClick();
        confirm(latestSweetDialog());
        assertNull(get("retractableSharingRegistry/" + ownerUid + "/r1"));
        assertNull(get("userLocks/" + friendUid + "/u1"));
        assertEquals("Other door", get("userLocks/" + friendUid + "/u2/Name"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_msg).getVisibility());
    }

    @Test
    public void lockGroupShareIsRetractedWithMailAndDeleted() throws Exception {
        // Lock group lg1 sits under ownerUid twice in the path, and its single shared instance s1
        // is an online share to the friend.
        put("lockGroupManagement/" + ownerUid + "/" + ownerUid + "/lg1", map("name", "Doors", "locks", map("k1", "SER1"),
                "sharedInstances", map("s1", map("recipientType", "INDIVIDUAL", "recipientUID", friendUid, "recipientName", FRIEND,
                        "shareStartTime", 0L, "shareEndTime", 0L, "sharePermissionType", 0L, "allowAccess", true,
                        "isOfflineLock", false, "sharingMode", "NORMAL"))));
        String instance = "lockGroupManagement/" + ownerUid + "/" + ownerUid + "/lg1/sharedInstances/s1";

        Activity_retract_access_lock_group screen = retractScreen(R.id.btn_lock_group, Activity_retract_access_lock_group.class);
        View row = firstRow(screen, R.id.listView_retract_access_individual);
        row.findViewById(R.id.Switch_allowAccess).performClick();
        settle();
        assertEquals(false, get(instance + "/allowAccess"));
        // waitFor polls until exactly one mail to FRIEND exists before the test reads it.
        waitFor(() -> mailsTo(FRIEND).size() == 1);
        Map<String, String> mail = mailsTo(FRIEND).get(0);
        assertEquals("retract-access-email", mail.get("template"));
        // The retract mail uses the retract-access template, and the Mailgun variables header
        // carries the group name.
        assertTrue(mail.get("h:X-Mailgun-Variables").contains("Doors"));

        row.findViewById(R.id.iv_delete_access).performClick();
        confirm(latestSweetDialog());
        // Deleting removes only the instance; the group itself and its name stay.
        assertNull(get(instance));
        assertEquals("Doors", get("lockGroupManagement/" + ownerUid + "/" + ownerUid + "/lg1/name"));
    }

    @Test
    public void offlineShareStaysWhenItsRetractIsCancelled() throws Exception {
        // This is the same group, but s1 is marked isOfflineLock, so flipping its offline switch
        // brings up an alert.
        put("lockGroupManagement/" + ownerUid + "/" + ownerUid + "/lg1", map("name", "Doors", "locks", map("k1", "SER1"),
                "sharedInstances", map("s1", map("recipientType", "INDIVIDUAL", "recipientUID", friendUid, "recipientName", FRIEND,
                        "shareStartTime", 0L, "shareEndTime", 0L, "sharePermissionType", 0L, "allowAccess", true,
                        "isOfflineLock", true, "sharingMode", "NORMAL"))));

        Activity_retract_access_lock_group screen = retractScreen(R.id.btn_lock_group, Activity_retract_access_lock_group.class);
        CompoundButton offline = firstRow(screen, R.id.listView_retract_access_individual).findViewById(R.id.Switch_allowAccess_offline);
        offline.performClick();
        settle();
        // Cancelling the alert must leave everything as it was: the switch stays checked,
        // allowAccess stays true and no mail is sent.
        alert().getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        settle();
        // The sleep gives any late write or mail time to appear, so the checks below can really
        // find it absent.
        Thread.sleep(500);
        assertTrue(offline.isChecked());
        assertEquals(true, get("lockGroupManagement/" + ownerUid + "/" + ownerUid + "/lg1/sharedInstances/s1/allowAccess"));
        assertTrue(mailsTo(FRIEND).isEmpty());
    }
}
