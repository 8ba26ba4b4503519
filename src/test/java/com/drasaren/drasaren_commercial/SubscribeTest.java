/*
 * Checks the subscription screen, reached from the notification screen of a logged-in user with no
 * group. After each press of Subscribe, the plan-state text follows Billing's paid flag, and
 * paying creates no group account.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Billing;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @Before
    public void setUp() {
        resetStandIns();
        // The account must exist before each test so logInWithoutGroup can sign in with these
        // credentials.
        FirebaseAuth.getInstance().createAccount("erin@example.com", "secret1");
    }

    @After
    public void tearDown() {
        closeBusyDialog();
    }

    @Test
    public void purchaseScreenShowsTheBillingsPlanStateAndUnlocksNothing() {
        LoginNotification_Activity screen = logInWithoutGroup("erin@example.com", "secret1");
        click(screen, R.id.tv_subscribe_here);
        SubscribeActivity subscribe = next(screen, SubscribeActivity.class);
        TextView state = subscribe.findViewById(R.id.tv_plan_state);
        assertEquals(subscribe.getString(R.string.plan_not_paid), state.getText().toString());

        // While Billing reports unpaid, pressing Subscribe leaves the unpaid text.
        clickButton(subscribe, subscribe.getString(R.string.subscribe));
        assertEquals(subscribe.getString(R.string.plan_not_paid), state.getText().toString());

        // The text changes only on the next press, so the screen reads the paid flag when
        // Subscribe is pressed.
        Billing.setPaid(true);
        clickButton(subscribe, subscribe.getString(R.string.subscribe));
        assertEquals(subscribe.getString(R.string.plan_paid), state.getText().toString());
        // Becoming paid must not write anything under groupAccounts.
        assertNull(get("groupAccounts"));
    }
}
