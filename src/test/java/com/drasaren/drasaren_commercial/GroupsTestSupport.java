package com.drasaren.drasaren_commercial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Shared set-up of the group, lock-group and member tests: a paid group whose super admin is signed
 * in, registered users and recipients, and the steps a user takes on these screens.
 */
final class GroupsTestSupport {
    static final String BOSS_EMAIL = "boss@example.com";
    static final String PASSWORD = "secret12";

    private GroupsTestSupport() {
    }

    /**
     * A paid group with maxUsers, its super admin signed in, with the preferences Login.openMainPageAdmin
     * (and get_value_firebase) leaves, and what MainActivity.onCreate and its payment/members listeners put
     * into UserAccountInfo and MainActivity.maxUserMember for it. Returns the super admin's uid.
     */
    static String paidGroup(int maxUsers) {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        String uid = FirebaseAuth.getInstance().createAccount(BOSS_EMAIL, PASSWORD);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(BOSS_EMAIL, PASSWORD);
        set("registeredUsersOnPlatform/" + uid, BOSS_EMAIL);
        set("registeredIndustrialUsersOnPlatform/" + uid, map("email", BOSS_EMAIL, "name", "Boss", "company", "Acme"));
        set("groupAccounts/" + uid + "/payment", map("isPaymentValid", true, "maxUsers", maxUsers, "maxLocks", 50));
        set("groupAccounts/" + uid + "/members/m0", map("memberEmail", BOSS_EMAIL, "memberName", "Boss",
                "isAdmin", true, "isSuperAdmin", true));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userID", uid).putString("rmbMe_email", BOSS_EMAIL).putString("rmbMe_password", PASSWORD)
                .putBoolean("keep_access", true).putString("superAdminUID", uid).putBoolean("isAdmin", true)
                .putString("ACCOUNT_TYPE", "SUPER_ADMIN").commit();
        UserAccountInfo info = UserAccountInfo.getInstance();
        info.setUserUID(uid);
        info.setSuperAdminUID(uid);
        info.setUserEmail(BOSS_EMAIL);
        info.setAdmin(true);
        info.setSuperAdmin(true);
        info.setPaymentValid(true);
        info.setMaxUsers(maxUsers);
        MainActivity.maxUserMember = maxUsers;
        settle();
        return uid;
    }

    /** An account on the platform, with the records sign-up leaves; returns its uid. */
    static String registeredUser(String email, String name) {
        String uid = FirebaseAuth.getInstance().createAccount(email, PASSWORD);
        set("registeredUsersOnPlatform/" + uid, email);
        set("registeredIndustrialUsersOnPlatform/" + uid, map("email", email, "name", name, "company", "Acme"));
        return uid;
    }

    /** A recipient in owner's userFriendListIndustrial. */
    static void friend(String owner, String email, String name) {
        FirebaseDatabase.getInstance().getReference("userFriendListIndustrial/" + owner).push()
                .setValue(map("allowAccess", true, "friendEmail", email, "friendName", name));
    }

    static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    static Object get(String path) {
        return FirebaseDatabase.snapshotNow(path).getValue();
    }

    static DataSnapshot snap(String path) {
        return FirebaseDatabase.snapshotNow(path);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** Activity_MoreOptions as the dashboard opens it, then its button with this text; returns the screen it starts. */
    static Activity fromMoreOptions(String buttonText) {
        Activity more = Robolectric.buildActivity(Activity_MoreOptions.class).setup().get();
        settle();
        viewWithText(more.getWindow().getDecorView(), buttonText).performClick();
        return next(more);
    }

    /** Starts (and resumes) the screen that from last asked for. */
    static <T extends Activity> T next(Activity from) {
        return GroupsTestSupport.<T>start(from).get();
    }

    /** As next, keeping the controller to pause and resume the screen. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row view at position, after a layout pass of the list. */
    static View row(ListView list, int position) {
        if (list.getWidth() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 3000);
        } else {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 3000), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + Math.max(list.getHeight(), 3000));
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Swipes the row at position away to the right, as SwipeDismissListViewTouchListener expects. */
    static void swipeAway(ListView list, int position) {
        View row = row(list, position);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float x = at[0] + 10, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.4f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        idleFor(1000);
    }

    /** The last SweetAlertDialog on screen that asks something (not the progress spinner). */
    static SweetAlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof SweetAlertDialog && d.isShowing()
                    && ((SweetAlertDialog) d).getAlertType() != SweetAlertDialog.PROGRESS_TYPE) {
                return (SweetAlertDialog) d;
            }
        }
        return null;
    }

    /** Taps the confirm button of the question on screen. */
    static void confirm() {
        alert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        settle();
    }

    /** The last plain Dialog on screen that holds a view with this id. */
    static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    static void click(Activity activity, int id) {
        ((View) activity.findViewById(id)).performClick();
        settle();
    }

    static Button button(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** Runs what the main looper has, including what the database callbacks post. */
    static void settle() {
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
    }

    /** Lets ms of clock pass on the main looper (delayed posts, animations). */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Idles the main looper while network threads work, until done or 5 s pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        settle();
    }
}
