package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() {
        resetStandIns();
        // This is the only account, so the success test sends this address and the refusal test
        // uses a different one.
        FirebaseAuth.getInstance().createAccount("dave@example.com", "secret1");
    }

    @After
    public void tearDown() {
        // The busy dialog sits in a static field and would otherwise leak into the next test.
        closeBusyDialog();
    }

    /** Login's "Forgot password" opens the reset screen. */
    private static ForgotPassword open() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        clickButton(login, "Forgot password");
        // next asserts that Login started ForgotPassword and builds that screen from the intent
        // Login used.
        return next(login, ForgotPassword.class);
    }

    private static void send(ForgotPassword screen, String email) {
        type(screen, R.id.editText_reset_email, email);
        // The button is found by its shown label, so this resolves the same string the layout
        // displays.
        clickButton(screen, screen.getString(R.string.send_reset_email));
    }

    @Test
    public void resetMailIsSentForTheAccountsAddress() {
        ForgotPassword screen = open();
        send(screen, "dave@example.com");

        SweetAlertDialog dialog = latestSweetDialog();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlertType());
        assertEquals(screen.getString(R.string.password_reset_email_sent, "dave@example.com"), dialog.getContentText());
        // Confirming the success dialog is what finishes the screen.
        confirm(dialog);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyBadAndUnknownAddressesAreRefused() {
        ForgotPassword screen = open();
        EditText email = screen.findViewById(R.id.editText_reset_email);

        send(screen, "");
        assertEquals(screen.getString(R.string.please_enter_your_email), email.getError().toString());
        send(screen, "dave-at-example");
        assertEquals(screen.getString(R.string.please_enter_an_valid_email), email.getError().toString());
        // Both addresses are stopped by the field checks, so no dialog ever appears.
        assertNull(ShadowDialog.getLatestDialog());

        send(screen, "nobody@example.com");
        SweetAlertDialog dialog = latestSweetDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }
}
