/*
 * Tests the notifications and activities screen and the approval of a new login device. The first
 * test seeds notices, an activity and last-checked times in preferences. It checks the drawer
 * badge, the rows each feed shows, marking a notice read, and that the badge clears once both
 * feeds have been seen. The device tests share a sequence. First the member logs in from a new
 * phone in single-device mode and sends a request, then signs out. Next the super admin answers
 * the request from the notifications. Finally the member logs in again, and the test checks
 * whether they get through, along with the records and mail the answer leaves.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_NotificationActivityTest {

    /**
     * `sa` is the group owner's uid and `uid` the member's. Device records and requests are keyed
     * by both.
     */
    String sa, uid;

    @Before
    public void setUp() throws Exception {
        resetStandIns();
        startBackend();
        sa = paidGroup(BOSS, "Boss", 100, 40);
        uid = addMember(sa, MEMBER, "Mia", false);
    }

    /** The super admin signed in and on the dashboard, as Login leaves them. */
    private ActivityController<MainActivity> dashboard() {
        signInAsSuperAdmin(sa, BOSS);
        return openDashboard();
    }

    @Test
    public void feedsShowTheNewsAndTheBadgesClearOnceSeen() throws Exception {
        // Both feeds were last checked at 10:30 on the test day. Of the rows below, only the 11:00
        // decline and the hidden 10:45 notice are newer than that.
        prefs().edit().putLong("notifications_last_checked", at(10, 30)).putLong("activities_last_checked", at(10, 30)).commit();
        put("individualNotifications/" + sa + "/n1", map("notificationType", 4, "memberName", "Mia", "oldEmail", "old@example.com",
                "newEmail", MEMBER, "timeStamp", at(10, 0), "isRead", false));
        // A payment-declined notice is dated by "created", in seconds.
        put("individualNotifications/" + sa + "/n2", map("notificationType", 3, "plan", 2, "currency", "usd", "amount", 4900,
                "cardLast4", "4242", "created", at(11, 0) / 1000, "isRead", false));
        // A notice of a type that this app doesn't show (1) takes no row.
        put("individualNotifications/" + sa + "/n3", map("notificationType", 1, "timeStamp", at(10, 45), "isRead", false));
        put("individualActivities/" + sa + "/a1", map("activityType", 11, "description", "Night shift", "userEmail", BOSS, "timeStamp", at(9, 0)));

        ActivityController<MainActivity> dashboard = dashboard();
        // Unseen news shows as the badge icon on the drawer item.
        assertEquals(R.drawable.notifications_active_badge, shadowOf(drawerItem(dashboard.get(), R.id.nav_notifications_activity).getIcon()).getCreatedFromResId());

        Activity_NotificationActivity screen = openFromDrawer(dashboard.get(), R.id.nav_notifications_activity, Activity_NotificationActivity.class);
        ListView notifications = screen.findViewById(R.id.listView_notifications);
        // Three rows: one date header, then the email-change notice and the payment-declined
        // notice. The type 1 notice adds nothing.
        assertEquals(3, notifications.getAdapter().getCount()); // one date row, both notices of that day
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notifications_badge).getVisibility());
        View emailUpdated = rowTitled(notifications, screen.getString(R.string.email_updated));
        assertEquals(screen.getString(R.string.has_updated_their_email, "Mia"), ((TextView) emailUpdated.findViewById(R.id.info2)).getText().toString());
        // The row's action button marks that notice read in the database.
        emailUpdated.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, get("individualNotifications/" + sa + "/n1/isRead"));

        // Opening the activities tab hides the notifications badge. The activity row is found by
        // its `group_created` title.
        screen.findViewById(R.id.btn_activities).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.notifications_badge).getVisibility());
        rowTitled(screen.findViewById(R.id.listView_activities), screen.getString(R.string.group_created));

        // Resuming the dashboard reloads the drawer icon, which should now be the plain one.
        dashboard.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.baseline_notifications_active_24, shadowOf(drawerItem(dashboard.get(), R.id.nav_notifications_activity).getIcon()).getCreatedFromResId());
    }

    @Test
    public void approvedNewDeviceLetsTheMembersNextLogInThrough() throws Exception {
        requestLogInFromNewPhone();
        answerAsSuperAdmin(R.id.notification_approve);
        // The answer is done only once an activity log exists and exactly one approval mail has
        // gone out. The test waits for both.
        waitFor(() -> get("activityLogs/" + sa) != null && BackendServer.approvalMails().size() == 1);

        Map<String, String> mail = BackendServer.approvalMails().get(0);
        assertEquals("APPROVED", mail.get("approvalStatus"));
        assertEquals(MEMBER, mail.get("email"));
        assertEquals(BOSS, mail.get("adminEmail"));
        assertEquals(sa, mail.get("ownerUid"));
        assertEquals("APPROVED", get("deviceChangeRequest/" + sa + "/" + uid + "/status"));
        assertEquals("APPROVED", get("userLoginDetails/MobileAppLogins/" + uid + "/status"));
        // The request sent during setup is the only notice under the owner, so its generated key
        // is the first child.
        String notice = FirebaseDatabase.snapshotNow("individualNotifications/" + sa).getChildren().iterator().next().getKey();
        assertEquals("APPROVED", get("individualNotifications/" + sa + "/" + notice + "/status"));
        assertEquals(true, get("individualNotifications/" + sa + "/" + notice + "/isRead"));
        assertEquals("Approved new login device access for " + MEMBER,
                FirebaseDatabase.snapshotNow("activityLogs/" + sa).getChildren().iterator().next().child("description").getValue());

        // Approval updates the member's login record, so the next login on the new phone goes
        // straight to the dashboard.
        Login login = logIn(MEMBER, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedNewDeviceKeepsTheMemberOut() throws Exception {
        requestLogInFromNewPhone();
        answerAsSuperAdmin(R.id.notification_deny);
        waitFor(() -> get("activityLogs/" + sa) != null && BackendServer.approvalMails().size() == 1);
        assertEquals("DENIED", BackendServer.approvalMails().get(0).get("approvalStatus"));
        assertEquals("DENIED", get("deviceChangeRequest/" + sa + "/" + uid + "/status"));
        assertEquals("DENIED", get("userLoginDetails/MobileAppLogins/" + uid + "/status"));

        Login login = logIn(MEMBER, PASSWORD);
        waitFor(() -> dialogSays(login.getString(R.string.approval_denied_mgs)));
        // A denied member sees the denial message, and no screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The member, last seen on another phone, logs in on this one with the group in single-device mode and sends the request. */
    private void requestLogInFromNewPhone() throws Exception {
        // Single-device mode, with the member's last login on "old-phone", makes a login from
        // "new-phone" count as a new device.
        put("groupAccounts/" + sa + "/superAdminSettings/isAuthenticationMode", true);
        put("userLoginDetails/MobileAppLogins/" + uid, map("deviceUID", "old-phone", "status", "ACTIVE", "userEmail", MEMBER));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "new-phone");
        Login login = logIn(MEMBER, PASSWORD);
        waitFor(() -> dialogSays(login.getString(R.string.new_login_request_msg)));
        // Confirming the new-login dialog sends the request. The test waits until a notice exists
        // under the owner before signing out, so the owner can sign in next.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> get("individualNotifications/" + sa) != null);
        FirebaseAuth.getInstance().signOut();
    }

    /** The super admin opens the pending login request from the notifications and answers it. */
    private void answerAsSuperAdmin(int answer) {
        Activity_NotificationActivity screen = openFromDrawer(dashboard().get(), R.id.nav_notifications_activity, Activity_NotificationActivity.class);
        rowTitled(screen.findViewById(R.id.listView_notifications), screen.getString(R.string.login_request)).findViewById(R.id.btn_action).performClick();
        // `answer` is the approve or deny button id in the request dialog.
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
    }

    /**
     * True only when the latest dialog is a `SweetAlertDialog` that is still showing and whose
     * content text equals `text`.
     */
    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SweetAlertDialog && dialog.isShowing() && text.equals(((SweetAlertDialog) dialog).getContentText());
    }

    /** A time on 10 May 2024 in this machine's zone, in ms. */
    private static long at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, 10, hour, minute, 0);
        // Clearing the milliseconds makes equal times compare exactly, both against each other and
        // against values the screen stores.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
