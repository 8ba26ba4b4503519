/*
 * Tests sign-in outcomes on the Login screen. The super admin of a paid group reaches the
 * dashboard. A member of an unpaid group is sent to the subscription-expired screen and signed out
 * from there. A wrong password shows a failure dialog. A member signing in from a new device under
 * single-device mode is held at a confirmation dialog. Each test resets shared state in setUp,
 * writes the account and group data, then logs in through the JobSteps helpers.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        resetStandIns();
    }

    @After
    public void tearDown() {
        closeBusyDialog();
    }

    @Test
    public void superAdminOfPaidGroupReachesDashboard() {
        String uid = FirebaseAuth.getInstance().createAccount("owner@example.com", "secret1");
        group(uid, true, 50, 20, member("owner@example.com", null, true, false));

        Login login = logIn("owner@example.com", "secret1");

        dashboard(login);
        // A successful login records the account as ACTIVE under its uid and sets keep_access, the
        // same preference the launcher test seeds.
        assertEquals("ACTIVE", get("userLoginDetails/MobileAppLogins/" + uid + "/status"));
        assertTrue(prefs().getBoolean("keep_access", false));
    }

    @Test
    public void memberOfUnpaidGroupIsToldSubscriptionEndedAndGoesBackToLogin() {
        FirebaseAuth.getInstance().createAccount("member@example.com", "secret1");
        group("superAdminUid", false, 50, 20, member("member@example.com", null, false, false));

        Login login = logIn("member@example.com", "secret1");

        SubscriptionExpiredActivity expired = next(login, SubscriptionExpiredActivity.class);
        // The default passed here is true, so the check passes only if the expired screen was
        // given handlesPayment explicitly as false.
        assertFalse(expired.getIntent().getBooleanExtra("handlesPayment", true));
        assertEquals(expired.getString(R.string.please_contact_the_admin_or_service_provider),
                ((TextView) expired.findViewById(R.id.tv_expired_message)).getText().toString());
        // A refused member leaves no login record at all.
        assertNull(get("userLoginDetails"));

        clickButton(expired, expired.getString(R.string.back_to_login));
        next(expired, Login.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordShowsLoginFailed() {
        FirebaseAuth.getInstance().createAccount("owner@example.com", "secret1");

        Login login = logIn("owner@example.com", "wrong");

        assertEquals(login.getString(R.string.login_failed), latestSweetDialog().getContentText());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void memberOnAnotherDeviceInSingleDeviceModeMustAskTheAdmin() {
        String uid = FirebaseAuth.getInstance().createAccount("member@example.com", "secret1");
        group("superAdminUid", true, 50, 20, member("member@example.com", null, false, false));
        // Single-device mode plus a device id stored from another phone is the case under test.
        // The id must still be the old one afterwards, so the login waits on the dialog and does
        // not take over the account.
        put("groupAccounts/superAdminUid/superAdminSettings/isAuthenticationMode", true);
        put("userLoginDetails/MobileAppLogins/" + uid + "/deviceUID", "another-phone");

        Login login = logIn("member@example.com", "secret1");

        SweetAlertDialog dialog = latestSweetDialog();
        assertEquals(login.getString(R.string.new_login_request), dialog.getTitleText());
        assertTrue(dialog.isShowing());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals("another-phone", get("userLoginDetails/MobileAppLogins/" + uid + "/deviceUID"));
    }
}
