/*
 * Robolectric tests of redeeming a STARTER plan code from the invitation screen of a signed-in
 * user who has no group yet. Each test starts from the fresh account made in setUp, and issueCode
 * writes the code record the screen looks up. validate drives the screen from login through the
 * four key fields to the Validate button. The tests then read back the database paths that
 * redemption must write or leave untouched, and tearDown closes any busy dialog that is still
 * open.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    /**
     * validate splits these sixteen characters into four groups of four (0-4, 4-8, 8-12, 12-16),
     * one group per key field.
     */
    private static final String CODE = "SABCDEFGHJKLMNPQ"; // "S": the STARTER plan
    private String uid;

    @Before
    public void setUp() {
        resetStandIns();
        // The uid is kept because the paid group is written under groupAccounts/<uid> and the used
        // code records this uid.
        uid = FirebaseAuth.getInstance().createAccount("carol@example.com", "secret1");
    }

    @After
    public void tearDown() {
        closeBusyDialog();
    }

    /** The code as the issuer stores it; no code ships with the project. */
    private static void issueCode(boolean redeemed) {
        Map<String, Object> code = new HashMap<>();
        // A redeemed value of true makes Validate refuse the code as already used; false lets the
        // starter plan card appear.
        code.put("redeemed", redeemed);
        code.put("cid", "customer-1");
        put("redemptionCodes/STARTER/" + CODE, code);
    }

    /** From the invitation screen's "Redeem code", types the code and validates it. */
    private static RedeemActivity validate() {
        // The login leads to the invitation screen because the account belongs to no group.
        LoginNotification_Activity screen = logInWithoutGroup("carol@example.com", "secret1");
        click(screen, R.id.tv_redeem_code);
        RedeemActivity redeem = next(screen, RedeemActivity.class);
        type(redeem, R.id.editText_product_key_1, CODE.substring(0, 4));
        type(redeem, R.id.editText_product_key_2, CODE.substring(4, 8));
        type(redeem, R.id.editText_product_key_3, CODE.substring(8, 12));
        type(redeem, R.id.editText_product_key_4, CODE.substring(12));
        clickButton(redeem, "Validate");
        return redeem;
    }

    @Test
    public void redeemingAnUnusedCodeCreatesThePaidGroupAndLogsInAgain() {
        issueCode(false);
        RedeemActivity redeem = validate();
        // A valid STARTER code reveals the starter card, whose button btn_subscribe_1 is clicked
        // next.
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.ll_card_starter).getVisibility());

        click(redeem, R.id.btn_subscribe_1);

        // The payment carries plan 1, 50 locks and the code itself, and endedOn minus startedOn is
        // exactly 365 × 86,400 = 31,536,000 seconds.
        Map<?, ?> payment = (Map<?, ?>) get("groupAccounts/" + uid + "/payment");
        assertEquals(true, payment.get("isPaymentValid"));
        assertEquals("REDEMPTION", payment.get("currentPaymentType"));
        assertEquals(CODE, payment.get("currentRedemptionActiveCode"));
        assertEquals(1L, payment.get("plan"));
        assertEquals(50L, payment.get("maxLocks"));
        assertEquals(365L * 86400, (Long) payment.get("endedOn") - (Long) payment.get("startedOn"));
        Map<?, ?> members = (Map<?, ?>) get("groupAccounts/" + uid + "/members");
        // Only one member is expected, so the first value under members is the redeeming user, who
        // is made super admin.
        Map<?, ?> member = (Map<?, ?>) members.values().iterator().next();
        assertEquals("carol@example.com", member.get("memberEmail"));
        assertEquals(true, member.get("isSuperAdmin"));
        // The code is marked as used, with the uid that used it, and is also recorded as the
        // active code under redeemedRedemptionCodes.
        assertEquals(true, get("redemptionCodes/STARTER/" + CODE + "/redeemed"));
        assertEquals(uid, get("redemptionCodes/STARTER/" + CODE + "/redeemedUid"));
        assertEquals(true, get("redeemedRedemptionCodes/STARTER/" + CODE + "/currentActive"));
        // Redemption signs the user out, so the confirmation dialog leads back to Login with
        // fromTrial set, and dashboard completes that login.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        confirm(latestSweetDialog());
        Login login = next(redeem, Login.class);
        assertTrue(login.getIntent().getBooleanExtra("fromTrial", false));
        dashboard(login);
    }

    @Test
    public void unknownAndRedeemedCodesAreRefused() {
        // No code has been issued yet, so this first validation meets an unknown code.
        RedeemActivity redeem = validate();
        TextView invalid = redeem.findViewById(R.id.tv_invalid);
        assertEquals(View.VISIBLE, invalid.getVisibility());
        assertEquals(redeem.getString(R.string.the_code_you_entered_is_invalid), invalid.getText().toString());

        // The same code is then issued as already redeemed, and validating again changes the text
        // in the same tv_invalid view.
        issueCode(true);
        clickButton(redeem, "Validate");
        assertEquals(redeem.getString(R.string.this_redemption_code_has_already_been_used), invalid.getText().toString());
        assertEquals(View.GONE, redeem.findViewById(R.id.ll_card_starter).getVisibility());
        // Neither refusal may show the plan card or create any group account.
        assertNull(get("groupAccounts"));
    }
}
