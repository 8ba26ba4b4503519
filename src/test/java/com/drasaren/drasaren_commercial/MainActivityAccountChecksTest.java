/*
 * Tests the account checks the dashboard runs once it is open for a signed-in user: a group whose
 * payment ended, a member removed from the group, a member made admin, and a member signed in on
 * another device. Each test signs in through loggedIn first and only then changes the stored group
 * or login data, so sign-in succeeds and MainActivity is the one that must catch the change. The
 * logout cases are checked through the alert shown, the cleared preferences and lock rows, and the
 * activity started once the alert is confirmed.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks run on each sync (payment, membership and role, active device). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountChecksTest {

    /**
     * The member address used by each test that adds a second account to the owner's group.
     */
    static final String MEMBER_EMAIL = "member@paid-group.example";

    @Test
    public void aGroupWhosePaymentEndedIsLoggedOut() {
        String owner = ownersPaidGroup();
        ownLock(owner, "L1", "Front gate", 12, "SN-300", "654321");
        Intent dashboard = loggedIn(OWNER);
        put("groupAccounts/" + owner + "/payment/isPaymentValid", false);

        MainActivity main = openDashboard(dashboard).get();

        SweetAlertDialog ended = alert();
        assertEquals(main.getString(R.string.subscription_ended), ended.getTitleText());
        // Before the user confirms, the lock rows are already gone and keep_access and
        // superAdminUID are reset, so an ended payment clears local state at once.
        assertEquals(0, lockRows());
        assertFalse(prefs().getBoolean("keep_access", true));
        assertEquals("", prefs().getString("superAdminUID", null));
        confirm(ended);
        Intent next = nextStarted(main);
        assertEquals(LoginNotification_Activity.class.getName(), next.getComponent().getClassName());
        // The payment case sends the user to the invitation screen with handlesPayment true, while
        // the unpaid-member case in the login tests passes false.
        assertTrue(next.getBooleanExtra("handlesPayment", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMemberRemovedFromTheGroupIsLoggedOut() {
        String owner = ownersPaidGroup();
        String member = addMember(owner, MEMBER_EMAIL, "Mia Member", false);
        Intent dashboard = loggedIn(MEMBER_EMAIL);
        // Writing null at the member's path removes the member entry.
        put("groupAccounts/" + owner + "/members/" + member, null);

        MainActivity main = openDashboard(dashboard).get();

        SweetAlertDialog removed = alert();
        assertEquals(main.getString(R.string.please_contact_admin), removed.getContentText());
        assertFalse(prefs().getBoolean("keep_access", true));
        confirm(removed);
        assertEquals(LoginNotification_Activity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aMemberSeesNoAddOrShareButtonsUntilMadeAdmin() {
        String owner = ownersPaidGroup();
        String member = addMember(owner, MEMBER_EMAIL, "Mia Member", false);
        put("groupAccounts/" + owner + "/payment/maxLocks", 30);

        MainActivity main = openDashboard(loggedIn(MEMBER_EMAIL)).get();

        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fab_share).getVisibility());
        assertFalse(nav.getMenu().findItem(R.id.nav_notifications_activity).isVisible());
        // maxLocks from the group's payment data is copied into the lockLimits preference, so the
        // 30 written above reads back as 30.
        assertEquals(30, prefs().getInt("lockLimits", 0));
        put("groupAccounts/" + owner + "/members/" + member + "/isAdmin", true);
        // The admin flag changes while the dashboard is open, and settle lets that change arrive.
        // The buttons and the menu item then appear without reopening the screen.
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_share).getVisibility());
        assertTrue(nav.getMenu().findItem(R.id.nav_notifications_activity).isVisible());
    }

    @Test
    public void aMemberSignedInOnAnotherPhoneIsLoggedOut() {
        String owner = ownersPaidGroup();
        String member = addMember(owner, MEMBER_EMAIL, "Mia Member", false);
        Intent dashboard = loggedIn(MEMBER_EMAIL);
        // The group turns on single-device mode, and the member then signs in on another phone.
        put("groupAccounts/" + owner + "/superAdminSettings/isAuthenticationMode", true);
        put("userLoginDetails/MobileAppLogins/" + member + "/deviceUID", "another-phone-id");

        MainActivity main = openDashboard(dashboard).get();

        SweetAlertDialog loggedOut = alert();
        assertEquals("This account has been logged into a new device !", loggedOut.getContentText());
        confirm(loggedOut);
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
