/*
 * Tests the screen for a signed-in user without a group, which shows a stored group invitation and
 * lets the user accept or reject it. setUp creates the account and keeps its uid, because the
 * invitation is written under that uid's notification path. tearDown closes any busy dialog left
 * open. Whether accepting works depends on the inviting group's paid flag, and rejecting deletes
 * the stored invitation.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginNotificationTest {

    private String uid;

    @Before
    public void setUp() {
        resetStandIns();
        uid = FirebaseAuth.getInstance().createAccount("bob@example.com", "secret1");
    }

    @After
    public void tearDown() {
        closeBusyDialog();
    }

    /** What a super admin's invitation writes: bob as a member of the group, and the notification. */
    private void invite(boolean paid) {
        // The group belongs to a super admin uid other than the user's and lists the user as a
        // non-admin member. The paid flag is the only thing the two accept tests vary.
        group("superAdminUid", paid, 50, 20, member("bob@example.com", null, false, false));
        notifyInvitation();
    }

    private void notifyInvitation() {
        Map<String, Object> invitation = new HashMap<>();
        invitation.put("message", "You are invited to the group Acme");
        invitation.put("superadminUID", "superAdminUid");
        invitation.put("groupName", "Acme");
        invitation.put("createdOn", 1700000000L);
        put("industrialNotifications/" + uid + "/Accounts/inv1", invitation);
    }

    @Test
    public void acceptingAnInvitationIntoAPaidGroupReachesTheDashboard() {
        LoginNotification_Activity screen = logInWithoutGroup("bob@example.com", "secret1");
        // The invitation is written after the screen is open, so the two text checks show that the
        // screen picks up new notifications while it is shown.
        invite(true);
        assertEquals("You are invited to the group Acme", text(screen, R.id.TV_notification));
        assertEquals("Acme", text(screen, R.id.tv_groupName));

        clickButton(screen, "Accept");

        dashboard(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void acceptingIntoAnUnpaidGroupIsRefused() {
        LoginNotification_Activity screen = logInWithoutGroup("bob@example.com", "secret1");
        invite(false);

        clickButton(screen, "Accept");

        // A refused accept starts no activity, replaces the message with the contact-the-admin
        // text and hides the accept button.
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.please_contact_the_admin_or_service_provider), text(screen, R.id.TV_notification));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_Accept).getVisibility());
    }

    @Test
    public void rejectingRemovesTheInvitation() {
        // Here the invitation exists before login and no group is written, so the screen has to
        // load the invitation when it opens.
        notifyInvitation();
        LoginNotification_Activity screen = logInWithoutGroup("bob@example.com", "secret1");

        clickButton(screen, "Reject");
        confirm(latestSweetDialog());

        assertNull(get("industrialNotifications/" + uid + "/Accounts/inv1"));
        assertEquals(screen.getString(R.string.please_contact_the_admin_or_service_provider), text(screen, R.id.TV_notification));
    }
}
