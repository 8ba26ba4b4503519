/*
 * Drives the signup screen under Robolectric. Each test reaches Signup through Login's "Create
 * account" button, types into the five form fields and presses Create account. It then checks the
 * toast shown, whether a current user exists, and what get returns for the records' database
 * paths. The success case expects the email lowercased in both records. The refusal case walks
 * through three faulty forms and expects no user and no record afterwards.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Before
    public void setUp() {
        // Runs before every test; the refusal test relies on starting with no current user and
        // nothing under registeredIndustrialUsersOnPlatform.
        resetStandIns();
    }

    @After
    public void tearDown() {
        closeBusyDialog();
    }

    /** Opens Signup from Login's "Create account" and fills the form. */
    private static Signup fill(String firstName, String company, String email, String password1, String password2) {
        // setup() takes Login through create, start and resume, so its buttons can be clicked.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        clickButton(login, "Create account");
        // Signup is only reached by clicking Login's button, so each test also covers that
        // navigation.
        Signup signup = next(login, Signup.class);
        type(signup, R.id.editText_first_name, firstName);
        type(signup, R.id.editText_companyname, company);
        type(signup, R.id.editText_email, email);
        type(signup, R.id.editText_password1, password1);
        type(signup, R.id.editText_password2, password2);
        return signup;
    }

    @Test
    public void signUpMakesTheAccountAndItsRecords() {
        // The email is typed with capitals, so the lowercase values checked below show it is
        // lowercased before storing.
        Signup signup = fill("Ann", "Acme", "Ann@Example.com", "secret1", "secret1");
        clickButton(signup, "Create account");

        assertEquals("Successfully Signed Up, Please Log In", ShadowToast.getTextOfLatestToast());
        assertTrue(signup.isFinishing());
        // The new current user's uid keys both records read below.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> record = (Map<?, ?>) get("registeredIndustrialUsersOnPlatform/" + uid);
        assertEquals("ann@example.com", record.get("email"));
        assertEquals("Acme", record.get("company"));
        assertEquals("Ann", record.get("name"));
        // Compared as a Long object, so a stored Integer 200 would fail this check.
        assertEquals(200L, record.get("shareCreditsRemaining"));
        assertEquals(uid, record.get("uid"));
        // This path holds the bare email string under the uid, not a map.
        assertEquals("ann@example.com", get("registeredUsersOnPlatform/" + uid));
    }

    @Test
    public void emptyFieldBadAddressAndUnequalPasswordsAreRefused() {
        // The fields set at each step carry into the next, so each of the three attempts has
        // exactly one fault: an empty name, then a malformed email, then unequal passwords.
        Signup signup = fill("", "Acme", "ann@example.com", "secret1", "secret1");
        clickButton(signup, "Create account");
        assertEquals(signup.getString(R.string.please_fill_up_fields), ShadowToast.getTextOfLatestToast());

        type(signup, R.id.editText_first_name, "Ann");
        type(signup, R.id.editText_email, "ann-at-example");
        clickButton(signup, "Create account");
        assertEquals(signup.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());

        type(signup, R.id.editText_email, "ann@example.com");
        type(signup, R.id.editText_password2, "secret2");
        clickButton(signup, "Create account");
        assertEquals(signup.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast());

        // None of the refused attempts may create an account or write a record.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(get("registeredIndustrialUsersOnPlatform"));
    }
}
