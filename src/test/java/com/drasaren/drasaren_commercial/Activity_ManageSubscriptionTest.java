/*
 * Checks the subscription screen and the custom plan form it leads to. Each test seeds a paid
 * group whose payment node describes a monthly card plan, plus a price table for the plan. It then
 * opens the screen from the dashboard drawer and waits for the loading panel to disappear. The
 * tests compare the shown price and the renew or expiry text with those seeded values, and they
 * drive the cancel dialog with main-looper time control. The form test checks field validation and
 * the fields of the request that reaches `BackendServer`.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_ManageSubscriptionTest {

    /**
     * `superAdmin` is the paying account's uid, and `group` is its account node. `payment` under
     * it is what every test rewrites.
     */
    String superAdmin, group;

    @Before
    public void setUp() throws Exception {
        resetStandIns();
        startBackend();
        // `paidGroup` returns the uid. The payment node written next replaces whatever it set
        // there with a monthly card plan limited to 100 locks and 40 users.
        superAdmin = paidGroup(BOSS, "Boss", 100, 40);
        addMember(superAdmin, MEMBER, "Mia", false);
        group = "groupAccounts/" + superAdmin;
        // A monthly card subscription.
        put(group + "/payment", map("isPaymentValid", true, "plan", 2, "maxLocks", 100, "maxUsers", 40,
                "currentPaymentType", "STRIPE", "planType", "MONTHLY", "stripeSubscriptionId", "sub_test"));
        // Plan 2 is expected to display as the essential plan. A monthly plan shows `price_month`
        // (49), and an annual one shows `price_annual` (490).
        put("mobileSubscriptionPlans/default-US/essential", map("price_month", 49, "price_annual", 490));
    }

    @Test
    public void cardSubscriptionShowsPlanPriceAndThePeriodEndTheBillingGives() throws Exception {
        // `endedOn` is stored in seconds. The assertion multiplies by 1000 to build the `Date` the
        // screen is expected to format.
        long periodEnd = seconds(2099, Calendar.JANUARY, 15);
        put(group + "/payment/endedOn", periodEnd);
        Activity_ManageSubscription screen = open();
        // The loading panel turns `GONE` once the payment data has been read, so the text fields
        // are final from here on.
        waitFor(() -> screen.findViewById(R.id.ll_loading).getVisibility() == View.GONE);

        assertEquals(screen.getString(R.string.drasaren_plan, screen.getString(R.string.essential)), text(screen, R.id.tv_plan_name));
        assertEquals("$49" + screen.getString(R.string.per_month), text(screen, R.id.tv_plan_price));
        // A card plan is phrased as renewing on the period end, while a redemption is phrased as
        // expiring on it.
        assertEquals(screen.getString(R.string.your_plan_renews_on, new SimpleDateFormat("MMM dd, yyyy").format(new Date(periodEnd * 1000))),
                text(screen, R.id.tv_plan_expiry));
    }

    @Test
    public void redemptionShowsWhenItExpires() throws Exception {
        long end = seconds(2099, Calendar.MARCH, 1);
        // This replaces the whole payment node, so no card fields remain. The ANNUALLY plan type
        // selects the $490 per-year price.
        put(group + "/payment", map("isPaymentValid", true, "plan", 2, "currentPaymentType", "REDEMPTION", "planType", "ANNUALLY", "endedOn", end));
        Activity_ManageSubscription screen = open();
        waitFor(() -> screen.findViewById(R.id.ll_loading).getVisibility() == View.GONE);

        assertEquals("$490" + screen.getString(R.string.per_year), text(screen, R.id.tv_plan_price));
        assertEquals(screen.getString(R.string.your_plan_expires_on, new SimpleDateFormat("MMM dd, yyyy").format(new Date(end * 1000))),
                text(screen, R.id.tv_plan_expiry));
    }

    @Test
    public void cancelAfterTheCountDownEndsThePaymentAndLeavesTheScreen() {
        Activity_ManageSubscription screen = open();
        screen.findViewById(R.id.btn_cancel_plan).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        // The first confirm click does not end the payment yet, and `isPaymentValid` stays true.
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, get(group + "/payment/isPaymentValid"));

        // After five seconds of main-looper time the count-down is over. The same confirm button
        // now ends the payment, sets `isPaymentValid` false and hands off to the login
        // notification screen with `handlesPayment` set.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(false, get(group + "/payment/isPaymentValid"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginNotification_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("handlesPayment", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchPlanOpensTheCustomPlanFormWhichSendsItsRequest() throws Exception {
        Activity_ManageSubscription screen = open();
        screen.findViewById(R.id.btn_switch_plan).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomPlanActivity.class.getName(), next.getComponent().getClassName());
        CustomPlanActivity form = Robolectric.buildActivity(CustomPlanActivity.class, next).setup().get();
        type(form, R.id.editText_custom_name, "Mia Tan");
        type(form, R.id.editText_custom_email, MEMBER);
        // "12a" is not a whole number. Sending puts an error on this field, and the count of one
        // request later shows nothing was sent here.
        type(form, R.id.editText_custom_smartlock, "12a");
        type(form, R.id.editText_custom_users, "30");
        type(form, R.id.editText_custom_tag, "5");
        form.findViewById(R.id.btn_send_custom).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.editText_custom_smartlock)).getError());

        type(form, R.id.editText_custom_smartlock, "12");
        form.findViewById(R.id.btn_send_custom).performClick();
        // The request is asynchronous, so the test polls until the latest dialog is the success
        // alert titled `request_sent`.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && form.getString(R.string.request_sent).equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        assertEquals(1, BackendServer.contactRequests().size());
        Map<String, String> request = BackendServer.contactRequests().get(0);
        assertEquals("Mia Tan", request.get("name"));
        assertEquals(MEMBER, request.get("email"));
        // The subject is fixed by the form, whatever the user typed.
        assertEquals("Required Custom Plan", request.get("subject"));
        assertEquals("12", request.get("numberLock"));
        assertEquals("30", request.get("numberUsers"));
        assertEquals("5", request.get("numberTag"));

        Dialog reply = ShadowDialog.getLatestDialog();
        // Confirming the success alert closes the form.
        reply.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(form.isFinishing());
    }

    /**
     * Signs in first, because the dashboard, and the drawer item with it, are opened for the
     * signed-in super admin.
     */
    private Activity_ManageSubscription open() {
        signInAsSuperAdmin(superAdmin, BOSS);
        return openFromDrawer(openDashboard().get(), R.id.nav_manage_subscription, Activity_ManageSubscription.class);
    }

    /**
     * Returns noon on the given day in the local zone as epoch seconds. `set` leaves the current
     * milliseconds in place, and dividing by 1000 drops them. Noon keeps the formatted date the
     * same in any local zone.
     */
    private static long seconds(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 12, 0, 0);
        return calendar.getTimeInMillis() / 1000;
    }
}
