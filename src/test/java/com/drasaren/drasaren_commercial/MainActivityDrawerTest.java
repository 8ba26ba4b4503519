/*
 * Tests the dashboard's navigation drawer. The header shows the signed-in account, and menu items
 * open app screens or web pages. The news item opens a screen with a web view, log out clears the
 * session, and delete account stores a request and sends mail. Each test sets up the owner's paid
 * group, opens MainActivity for the owner, taps drawer items through tapDrawerItem and then reads
 * the activity started next.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.BackendServer;

/** The drawer (header, screens, web links, news, log out, delete account). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    @Test
    public void drawerShowsTheAccountAndOpensItsScreensAndPages() {
        ownersPaidGroup();
        MainActivity main = openDashboard(loggedIn(OWNER)).get();

        tapDrawerItem(main, R.id.nav_manage_subscription);
        assertEquals(Activity_ManageSubscription.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("Olivia Owner", ((TextView) main.findViewById(R.id.TextView_user_name)).getText().toString());
        assertEquals(OWNER, ((TextView) main.findViewById(R.id.TextView_user_email)).getText().toString());
        // The version line is the label, a space and 1.0, while the account-type line joins its
        // label and role with no space between them.
        assertEquals(main.getString(R.string.app_version) + " 1.0", text(main, R.id.textView_version));
        assertEquals(main.getString(R.string.account_type) + main.getString(R.string.super_admin),
                ((TextView) main.findViewById(R.id.TextView_adminStatus)).getText().toString());
        tapDrawerItem(main, R.id.nav_notifications_activity);
        assertEquals(Activity_NotificationActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        List<String> pages = new ArrayList<>();
        // The six web items are tapped in a fixed order and each must start a view intent. The
        // collected URLs are compared in that same order, so reordering either list breaks the
        // test.
        for (int item : new int[]{R.id.nav_shop, R.id.nav_tutorial, R.id.nav_manual, R.id.nav_faq, R.id.nav_contact, R.id.nav_privacy}) {
            tapDrawerItem(main, item);
            Intent page = nextStarted(main);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            pages.add(page.getDataString());
        }
        assertEquals(Arrays.asList("http://www.lockvendor.example/sales/", "http://www.lockvendor.example/support/video",
                "http://www.lockvendor.example/support/catalog-manual", "http://www.lockvendor.example/support/",
                "https://www.lockvendor.example/contact", "https://www.lockvendor.example/privacy-policy"), pages);

        tapDrawerItem(main, R.id.NewsDynamic);
        Intent news = nextStarted(main);
        assertEquals(NewsDynamic.class.getName(), news.getComponent().getClassName());
        // The news screen is built from the intent the drawer started, and its title and the URL
        // its web view loaded are checked.
        NewsDynamic newsScreen = Robolectric.buildActivity(NewsDynamic.class, news).setup().get();
        assertEquals(main.getString(R.string.nav_title_news), newsScreen.getTitle().toString());
        assertEquals("https://www.lockvendor.example/news",
                shadowOf((WebView) newsScreen.findViewById(R.id.webview_news)).getLastLoadedUrl());
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToLogin() {
        String owner = ownersPaidGroup();
        ownLock(owner, "L1", "Front gate", 12, "SN-300", "654321");
        MainActivity main = openDashboard(loggedIn(OWNER)).get();
        assertEquals(1, lockRows());
        // The messaging token exists while the user is signed in, and it must be gone after log
        // out, together with the signed-in user, the lock rows and the saved preferences.
        assertNotNull(get("userMessagingToken/" + owner));

        tapDrawerItem(main, R.id.nav_logout);

        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, lockRows());
        assertFalse(prefs().getBoolean("keep_access", true));
        assertEquals("", prefs().getString("superAdminUID", null));
        assertEquals("", prefs().getString("rmbMe_password", null));
        assertNull(get("userMessagingToken/" + owner));
    }

    @Test
    public void deleteAccountRequestIsStoredAndMailed() throws Exception {
        // The backend server starts first because this flow sends mail that the test waits on
        // below.
        startBackend();
        String owner = ownersPaidGroup();
        MainActivity main = openDashboard(loggedIn(OWNER)).get();

        tapDrawerItem(main, R.id.nav_delete_account);
        // Deleting takes two steps: confirm the alert, then type DELETE in the dialog that follows
        // and press its confirm button.
        confirm(alert());
        android.app.Dialog typeDelete = ShadowDialog.getLatestDialog();
        ((EditText) typeDelete.findViewById(R.id.et_delete)).setText("DELETE");
        typeDelete.findViewById(R.id.btn_confirm_delete).performClick();
        // Mail arrives asynchronously, so the test waits until exactly three messages exist before
        // it reads the stored request.
        waitFor(() -> BackendServer.mails().size() == 3);

        Map<?, ?> request = (Map<?, ?>) get("accountDeleteRequest/" + owner);
        assertEquals(OWNER, request.get("accountEmail"));
        assertEquals(owner, request.get("accountUID"));
        assertEquals("ANDROID", request.get("lastLoggedInPlatform"));
        List<String> to = new ArrayList<>();
        // Each mail is flattened to its recipient plus its template. The account owner gets the
        // delete-account-request template, and the other two recipients have an empty template, so
        // their expected strings end in a space.
        for (Map<String, String> mail : BackendServer.mails()) to.add(mail.get("to") + " " + mail.get("template"));
        assertTrue(to.toString(), to.containsAll(Arrays.asList(OWNER + " delete-account-request",
                "support@vendor.example ", "developer@partner.example ")));
        // Filing the request does not sign the user out.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
