/*
 * Robolectric tests of the Grant access screen: sharing a single lock or a lock group with a
 * friend or a recipient group, and the checks that refuse a share. setUp sets the default time
 * zone to UTC, and tearDown restores it, so the times picked in the dialogs match the epoch
 * seconds the tests compute with ZoneOffset.UTC. lock seeds a lock everywhere the screen reads
 * locks from, shareScreen opens the screen, and pick sets a date and a time through the picker
 * that a button opens. only reads the single record a share writes under a path. Each test then
 * checks the records that were written and the mail sent to the recipient.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.TimeZone;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareLockTest {

    /**
     * The default zone from before the test, put back in tearDown so that later tests keep it.
     */
    private TimeZone zone;
    private String ownerUid, friendUid;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ownerUid = ownerWithFriend();
        friendUid = uidOf(FRIEND);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * A lock of the signed-in admin, as the dashboard leaves it (userLocks, the local lock table and the account's
     * lists): its own lock (sharedBy "", permission 2), or one shared to it (sharedBy an e-mail, with that share's
     * permission and window in epoch seconds).
     */
    private void lock(String key, String name, String serial, String model, int type, String password,
                      String sharedBy, int permission, long start, long end, boolean offline) {
        // An own lock, whose sharedBy is empty, is owned by the signed-in admin; a lock shared to
        // the admin gets another owner.
        String ownedBy = sharedBy.isEmpty() ? ownerUid : "someoneElse";
        // ownLock builds the basic record, and putAll then overwrites or adds the share fields.
        Map<String, Object> lock = ownLock(ownerUid, key, name, type, serial, password);
        lock.putAll(map("ownedBy", ownedBy, "sharedBy", sharedBy, "sharePermissionType", permission,
                "shareStartTime", start, "shareEndTime", end, "isOfflineLock", offline));
        put("userLocks/" + ownerUid + "/" + key, lock);
        // The same lock is inserted into the local lock table; the values are positional, so their
        // order has to follow lockdb_insert_value.
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_insert(), new DatabaseVariable(RuntimeEnvironment.getApplication()).lockdb_insert_value(
                name, password, model, "0", "", serial, "0", "0", String.valueOf(start), String.valueOf(end), sharedBy, key,
                ownedBy, "", "", String.valueOf(offline), "", String.valueOf(permission),
                key, "", "", "", "", "-1", "-1", "0", "", "", "", "", ""));
        MyDashboardLocks dashboardLock = new MyDashboardLocks(name, key, permission, sharedBy, serial, model);
        // Only own locks join the admin's detailed lock list, while every lock joins the dashboard
        // lock list.
        if (sharedBy.isEmpty()) {
            UserAccountInfo.getInstance().getAdminLockDetailedList().add(dashboardLock);
        }
        UserAccountInfo.getInstance().addMyDashboardLockList(dashboardLock);
    }

    private static Activity_share_lock shareScreen() {
        return fromMoreOptions("Grant access", Activity_share_lock.class);
    }

    /** The picker dialog opened by the last click. */
    private static AlertDialog picker(FragmentActivity a) {
        // The picker is a dialog fragment tagged SUBLIME_PICKER, and its AlertDialog holds both
        // the date picker and the time picker.
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER")).getDialog();
    }

    /** Picks a day of next year and a time in the picker the button opens. */
    private static void pick(Activity_share_lock share, int button, int month, int day, int hour, int minute) {
        click(share, button);
        // The 1-based month becomes DatePicker's 0-based month, and the year is always the current
        // year plus one, so the chosen day lies ahead of now.
        AlertDialog dialog = picker(share);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(nextYear(), month - 1, day);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(minute);
        // The positive button applies the pick to the button's date, and settle lets the screen
        // update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static int nextYear() {
        return LocalDateTime.now().getYear() + 1;
    }

    private static DataSnapshot only(String path) {
        DataSnapshot parent = FirebaseDatabase.snapshotNow(path);
        // The path serves as the failure message if the count is not one.
        assertEquals(path, 1, parent.getChildrenCount());
        return parent.getChildren().iterator().next();
    }

    @Test
    public void lockSharedToFriendForATimeWindowOfflineWithReshare() throws Exception {
        // An own GT1000 lock of type 2 with permission 2, marked offline.
        lock("k1", "Front door", "SER1", "GT1000", 2, "654321", "", 2, 0, 0, true);

        Activity_share_lock share = shareScreen();
        ((Spinner) share.findViewById(R.id.spinner_user)).setSelection(1);
        settle();
        // The duration switch enables the start and end pickers: from the 10th of month 1 at 10:00
        // to the 20th at 18:30.
        click(share, R.id.choose_duration_switch);
        pick(share, R.id.btn_start_date, 1, 10, 10, 0);
        pick(share, R.id.btn_end_date, 1, 20, 18, 30);
        // The retractable switch makes the share get a registry entry, and allowShare is ticked as
        // well.
        click(share, R.id.retractable_switch);
        click(share, R.id.checkbox_allowShare);
        clickButton(share, "Share");
        confirm(latestSweetDialog());

        // The expected times are computed in UTC, matching the default zone set in setUp.
        long start = LocalDateTime.of(nextYear(), 1, 10, 10, 0).toEpochSecond(ZoneOffset.UTC);
        long end = LocalDateTime.of(nextYear(), 1, 20, 18, 30).toEpochSecond(ZoneOffset.UTC);
        DataSnapshot history = only("MyShareHistory/" + ownerUid);
        assertEquals(FRIEND, history.child("sharedTo").getValue());
        assertEquals(start, history.child("startDate").getValue());
        assertEquals(end, history.child("endDate").getValue());

        // The retractable share writes a registry entry with the friend's uid, the serial, the
        // offline flag and the window.
        DataSnapshot registry = only("retractableSharingRegistry/" + ownerUid);
        assertEquals(friendUid, registry.child("sharedToUID").getValue());
        assertEquals("SER1", registry.child("lockSerial").getValue());
        assertEquals(true, registry.child("allowAccess").getValue());
        assertEquals(true, registry.child("isOfflineLock").getValue());
        assertEquals("NORMAL", registry.child("sharingMode").getValue());
        assertEquals(start, registry.child("shareStartTime").getValue());

        DataSnapshot given = only("userLocks/" + friendUid);
        assertEquals("Front door", given.child("Name").getValue());
        // The friend's copy stores the password encrypted, and decrypting it must give back the
        // owner's 654321.
        assertEquals("654321", new CryptLib().decryptCipherTextWithRandomIV((String) given.child("Password").getValue(), "YOUR_CRYPT_KEY"));
        assertEquals(OWNER, given.child("sharedBy").getValue());
        // The friend gets permission 1, while the owner's lock carries 2.
        assertEquals(1L, given.child("sharePermissionType").getValue());
        assertEquals(end, given.child("shareEndTime").getValue());
        // The same token links the registry entry and the friend's lock, just as r1 and u1 share
        // t1 in the retract tests.
        assertEquals(registry.child("shareAccessToken").getValue(), given.child("shareAccessToken").getValue());

        waitFor(() -> mailsTo(FRIEND).size() == 1);
        Map<String, String> mail = mailsTo(FRIEND).get(0);
        assertEquals("new-share-lock-email", mail.get("template"));
        // The share mail uses the new-share template, and its Mailgun variables carry the lock
        // serial.
        assertTrue(mail.get("h:X-Mailgun-Variables").contains("SER1"));
    }

    @Test
    public void lockSharedToRecipientGroupOnWeekdaysWithinDailyTimes() throws Exception {
        // A GT5300 lock of type 7, with recipient group g1 "Cleaners" whose only member is the
        // friend.
        lock("k1", "Front door", "SER1", "GT5300", 7, "654321", "", 2, 0, 0, false);
        put("GroupManagement/" + ownerUid + "/" + ownerUid + "/g1", map("groupName", "Cleaners", "groupID", "g1",
                "groupMembers", map(friendUid, map("memberEmail", FRIEND, "memberName", "Friend", "memberUID", friendUid))));

        Activity_share_lock share = shareScreen();
        click(share, R.id.radio_recipient_group);
        ((Spinner) share.findViewById(R.id.spinner_group)).setSelection(1);
        click(share, R.id.choose_duration_switch);
        // The recurring option with Monday and Friday ticked; these days are stored as 1 and 5.
        click(share, R.id.radio_recurring);
        click(share, R.id.recurring_monday);
        click(share, R.id.recurring_friday);
        click(share, R.id.recurring_choose_duration_switch);
        // For recurring shares only the times matter: 8:00 is stored as 28,800 seconds after
        // midnight and 17:30 as 63,000.
        pick(share, R.id.btn_start_date_recurring, 1, 1, 8, 0);
        pick(share, R.id.btn_end_date_recurring, 1, 1, 17, 30);
        clickButton(share, "Share");
        confirm(latestSweetDialog());

        DataSnapshot groupLock = only("GroupManagement/" + ownerUid + "/" + ownerUid + "/g1/groupLocks");
        assertEquals("NORMAL-RECURR-TIMED-GRP", groupLock.child("sharingMode").getValue());
        assertEquals(1L, groupLock.child("recurringDays/0").getValue());
        assertEquals(5L, groupLock.child("recurringDays/1").getValue());
        assertEquals(8 * 3600L, groupLock.child("selectedRecurringTime/startTime").getValue());
        assertEquals(17 * 3600L + 30 * 60, groupLock.child("selectedRecurringTime/endTime").getValue());
        DataSnapshot registry = only("retractableSharingRegistry/" + ownerUid);
        // The registry entry reuses the groupLocks key and names the group as recipient:
        // sharedToEmail is the group name and sharedToUID is g1.
        assertEquals(groupLock.getKey(), registry.getKey());
        assertEquals("Cleaners", registry.child("sharedToEmail").getValue());
        assertEquals("g1", registry.child("sharedToUID").getValue());
        assertEquals("Cleaners", only("MyShareHistory/" + ownerUid).child("sharedTo").getValue());
        // The friend, as the group's only member, receives one mail.
        waitFor(() -> mailsTo(FRIEND).size() == 1);
    }

    @Test
    public void lockGroupSharedToFriendPermanently() throws Exception {
        // Two own locks, k1 and k2, are both placed in lock group lg1.
        lock("k1", "Front door", "SER1", "GT1000", 2, "654321", "", 2, 0, 0, false);
        lock("k2", "Back door", "SER2", "GT1000", 2, "654322", "", 2, 0, 0, false);
        put("lockGroupManagement/" + ownerUid + "/" + ownerUid + "/lg1", map("name", "Doors", "desc", "",
                "createdOn", 1L, "locks", map("k1", "SER1", "k2", "SER2")));

        Activity_share_lock share = shareScreen();
        click(share, R.id.radio_sharing_lock_group);
        ((Spinner) share.findViewById(R.id.spinner_lock_group)).setSelection(1);
        ((Spinner) share.findViewById(R.id.spinner_user)).setSelection(1);
        settle();
        clickButton(share, "Share");
        confirm(latestSweetDialog());

        // With no duration chosen, the instance is permanent, so shareEndTime is 0.
        DataSnapshot instance = only("lockGroupManagement/" + ownerUid + "/" + ownerUid + "/lg1/sharedInstances");
        assertEquals("INDIVIDUAL", instance.child("recipientType").getValue());
        assertEquals(friendUid, instance.child("recipientUID").getValue());
        assertEquals(FRIEND, instance.child("recipientName").getValue());
        assertEquals(true, instance.child("allowAccess").getValue());
        assertEquals(0L, instance.child("shareEndTime").getValue());
        // A lock group share is logged with shareType LOCKGROUP and the group's name as lockName.
        DataSnapshot history = only("MyShareHistory/" + ownerUid);
        assertEquals("LOCKGROUP", history.child("shareType").getValue());
        assertEquals("Doors", history.child("lockName").getValue());
        waitFor(() -> mailsTo(FRIEND).size() == 1);
        assertTrue(mailsTo(FRIEND).get(0).get("h:X-Mailgun-Variables").contains("Doors"));
    }

    @Test
    public void refusalsWriteNothing() throws Exception {
        // Epoch seconds, so k4's window starts one day ahead and ends ten days ahead.
        long now = System.currentTimeMillis() / 1000;
        // k1 is the only lock with password 123456, and the first refusal asks for the password to
        // be changed.
        lock("k1", "Default door", "SER1", "GT1000", 2, "123456", "", 2, 0, 0, false);
        // k2 is a GT3100 of type 1, the kind refused as an unsupported model.
        lock("k2", "Old door", "SER2", "GT3100", 1, "654321", "", 2, 0, 0, false);
        lock("k3", "Front door", "SER3", "GT1000", 2, "654321", "", 2, 0, 0, false);
        // k4 was lent by someone else with a window that has not started yet, which limits how it
        // can be shared.
        lock("k4", "Lent door", "SER4", "GT1000", 2, "654321", "boss@example.com", 1, now + 86400, now + 10 * 86400, false);
        // f0 lists the owner's own e-mail and f9 an address with no account, so more recipients
        // can be chosen.
        put("userFriendListIndustrial/" + ownerUid + "/f0", map("friendEmail", OWNER, "friendName", "Me"));
        put("userFriendListIndustrial/" + ownerUid + "/f9", map("friendEmail", "nobody@example.com", "friendName", "Nobody"));

        Activity_share_lock share = shareScreen();
        Spinner locks = share.findViewById(R.id.spinner_lock);
        Spinner users = share.findViewById(R.id.spinner_user);
        users.setSelection(2);
        settle();
        clickButton(share, "Share");
        assertEquals(share.getString(R.string.please_change_the_lock_s_password_before_you_can_share), latestSweetDialog().getContentText());

        locks.setSelection(1);
        settle();
        clickButton(share, "Share");
        assertEquals(share.getString(R.string.lock_model_not_supported), latestSweetDialog().getContentText());

        locks.setSelection(3);
        settle();
        clickButton(share, "Share");
        // The limit message shown in tv_shareTimeLimit must be non-empty and must be exactly the
        // text the toast shows.
        String restriction = ((TextView) share.findViewById(R.id.tv_shareTimeLimit)).getText().toString();
        assertTrue(restriction.length() > 0);
        assertEquals(restriction, ShadowToast.getTextOfLatestToast());

        locks.setSelection(2);
        users.setSelection(1);
        settle();
        clickButton(share, "Share");
        assertEquals(share.getString(R.string.you_already_have_this_lock), ShadowToast.getTextOfLatestToast());

        // A recipient with no account: refused, and the busy dialog closes so that the screen can be used again.
        users.setSelection(3);
        settle();
        clickButton(share, "Share");
        // This refusal comes only after the send is confirmed, so idle waits for the account
        // lookup to fail before the toast is read.
        confirm(latestSweetDialog());
        idle(1000);
        assertEquals(share.getString(R.string.email_not_found) + " nobody@example.com", ShadowToast.getTextOfLatestToast());
        assertFalse(share.pls_wait_is_sending.isShowing());

        settle();
        // No refusal may write anything or send mail: userLocks still has only the owner's node.
        assertEquals(null, get("MyShareHistory"));
        assertEquals(null, get("retractableSharingRegistry"));
        assertEquals(1, FirebaseDatabase.snapshotNow("userLocks").getChildrenCount());
        assertEquals(0, BackendServer.mails().size());
    }
}
