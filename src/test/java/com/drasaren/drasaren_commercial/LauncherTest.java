/*
 * Drives the app's entry path under Robolectric: the launcher screen, then the
 * notification-permission screen, then the login screen or the dashboard. Each test starts the
 * launcher through launch and takes the activity it started next from its shadow. It then builds
 * that activity with the same intent and clicks on it. The second test seeds a saved preference
 * and a granted permission before launching, so no permission request is made and the geofence
 * extra is carried on to the dashboard.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Starts the launcher screen with the intent given and lets its moment pass. */
    private static splash launch(Intent intent) {
        splash screen = Robolectric.buildActivity(splash.class, intent).setup().get();
        // Idling one second of looper time runs work the screen posted with a delay; the
        // isFinishing check below depends on it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void launcherAsksForNotificationsThenOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher entry resolves to splash, so the test follows the
        // same path as a tap on the app icon.
        assertEquals(splash.class.getName(), launcher.getComponent().getClassName());
        splash screen = launch(launcher);

        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityNotificationPermission.class.getName(), next.getComponent().getClassName());
        ActivityController<ActivityNotificationPermission> permission =
                Robolectric.buildActivity(ActivityNotificationPermission.class, next).setup();
        Button button = permission.get().findViewById(R.id.btn_settings);

        button.performClick(); // the first tap asks for the permission
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                Shadows.shadowOf(permission.get()).getLastRequestedPermission().requestedPermissions);

        // The grant is followed by a pause and resume so the screen checks the permission again on
        // resume. After that the button reads done, and the next tap moves on to Login instead of
        // asking again.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        permission.pause().resume();
        assertEquals(app.getString(R.string.done), button.getText().toString());
        button.performClick();
        next(permission.get(), Login.class);
    }

    @Test
    public void geofenceStartWithKeptAccessGoesOnToTheDashboardForTheNearbyScan() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keep_access", true).commit();
        // Because the permission is already granted, the single tap below leads straight to
        // MainActivity, and the is_geofence extra must survive both hops.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // as GeofenceBroadcastReceiver starts the app when it is not running
        splash screen = launch(new Intent(app, splash.class).putExtra("is_geofence", true));

        ActivityNotificationPermission permission = next(screen, ActivityNotificationPermission.class);
        permission.findViewById(R.id.btn_settings).performClick();

        Intent dashboard = Shadows.shadowOf(permission).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(dashboard.getBooleanExtra("is_geofence", false));
    }
}
