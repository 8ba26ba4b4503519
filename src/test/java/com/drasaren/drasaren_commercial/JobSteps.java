package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.Billing;

/** Shared steps of the start and account tests (issue 6): the stand-ins' data and the screens as the app joins them. */
final class JobSteps {

    private JobSteps() {
    }

    static void resetStandIns() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        Billing.setPaid(false);
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        ShadowLooper.idleMainLooper();
    }

    static Object get(String path) {
        return FirebaseDatabase.snapshotNow(path).getValue();
    }

    /** Asserts that from started cls next and shows that screen, built from the intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started after " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the button labelled text, as the user does. */
    static void clickButton(Activity a, String text) {
        View button = find(a.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view with that id, as the user does. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in on the Login screen with the e-mail address and password typed in. */
    static Login logIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.editText_login_email, email);
        type(login, R.id.editText_login_password, password);
        clickButton(login, "Log in");
        return login;
    }

    /** A user in no group logs in and lands on the invitation screen (LoginNotification_Activity). */
    static LoginNotification_Activity logInWithoutGroup(String email, String password) {
        LoginNotification_Activity screen = next(logIn(email, password), LoginNotification_Activity.class);
        assertTrue(screen.getIntent().getBooleanExtra("handlesPayment", false));
        return screen;
    }

    /** Asserts that from started MainActivity and shows it; the host binds BLEService as a device does. */
    static MainActivity dashboard(Activity from) {
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BLEService.class), service.onBind(null));
        return next(from, MainActivity.class);
    }

    /** Closes the app's busy dialog, which outlives the test otherwise (it is held in a static field). */
    static void closeBusyDialog() {
        customProgressBar.closeDialog(0);
    }

    /** Taps the dialog's confirm button. */
    static void confirm(SweetAlertDialog dialog) {
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        ShadowLooper.idleMainLooper();
    }

    static SweetAlertDialog latestSweetDialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }
}
