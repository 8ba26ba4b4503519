/*
 * Tests trip tracking on Activity_track_user_location, with a bound TrackingService and a
 * FakeGoogleMap, and the Live_Tracking trip list. Starting a trip writes a trackingHistory entry
 * under the super admin and user ids. Fixes given to the service's callback are written to
 * liveLocationTracking and shown on screen. Stopping writes trackingEnd and clears the tracking
 * flags. The static flags on Firebase_DB_management and the UserLocationTrackingInfo singleton
 * outlive a test, so setUp resets them.
 */
package com.drasaren.drasaren_commercial.liveTracking;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaren.drasaren_commercial.Activity_MoreOptions;
import com.drasaren.drasaren_commercial.Activity_access_log_lock_list;
import com.drasaren.drasaren_commercial.FakeGoogleMap;
import com.drasaren.drasaren_commercial.Firebase_DB_management;
import com.drasaren.drasaren_commercial.R;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.database.DataSnapshot;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

    private static final String SA = "superAdmin1", UID = "user1", EMAIL = "driver@mail.example";

    @Before
    public void setUp() {
        resetStandIns();
        // These ids and email appear in the trackingHistory paths and trackingDetails checked
        // below.
        dashboardLeft(UID, SA, EMAIL);
        Firebase_DB_management.isTrackingServiceAvailable = false;
        UserLocationTrackingInfo.getInstance().setOnTrip(false);
        UserLocationTrackingInfo.getInstance().setTrackingId(null);
    }

    @After
    public void tearDown() {
        // EventBus keeps sticky events and hands them to later subscribers, so they are cleared
        // after each test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void tripStartedLocationSentAndStopped() {
        // Keeping the instance lets the test call its location callback directly.
        TrackingService service = bindable(TrackingService.class);

        // Opened from more options' "Live tracking" button.
        Activity_MoreOptions more = Robolectric.buildActivity(Activity_MoreOptions.class).setup().get();
        clickButton(more, "Live tracking");
        ActivityController<Activity_track_user_location> controller = start(more, Activity_track_user_location.class);
        Activity_track_user_location activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The map callback is called by hand with the fake map.
        activity.onMapReady(new FakeGoogleMap().map);

        Button trip = activity.findViewById(R.id.bt_tripStatus);
        trip.performClick();
        ShadowLooper.idleMainLooper();
        // The trip's id is read from the singleton after the click; it keys the trackingHistory
        // entry.
        String tripId = UserLocationTrackingInfo.getInstance().getTrackingId();
        DataSnapshot started = snap("trackingHistory/" + SA + "/" + UID + "/" + tripId);
        assertEquals(tripId, started.child("trackingId").getValue());
        assertEquals(EMAIL, started.child("trackingDetails/user").getValue());
        assertTrue(started.child("trackingDetails/trackingStart").exists());
        assertEquals("Stop Trip", trip.getText().toString());

        // The screen is left and opened again during the trip.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Activity_track_user_location.class).setup();
        activity = controller.get();
        activity.onMapReady(new FakeGoogleMap().map);
        trip = activity.findViewById(R.id.bt_tripStatus);

        // Play services' fused provider hands the service a fix.
        Location fix = new Location("fused");
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        // One fix is delivered straight to the callback, as the fused provider would.
        service.mLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        ShadowLooper.idleMainLooper();
        DataSnapshot points = snap("liveLocationTracking/" + UID + "/orderNumber12334354/routeLocationPointsOnService");
        assertEquals(1, points.getChildrenCount());
        DataSnapshot point = points.getChildren().iterator().next();
        // Delta 0 because the coordinates pass through unchanged.
        assertEquals(35.6812, (double) point.child("latitude").getValue(Double.class), 0);
        assertEquals(139.7671, (double) point.child("longitude").getValue(Double.class), 0);
        assertTrue(((TextView) activity.findViewById(R.id.tv_lat_long)).getText().toString().contains("35.6812"));

        // The second click on the rebuilt screen stops the trip.
        trip.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(snap("trackingHistory/" + SA + "/" + UID + "/" + tripId + "/trackingDetails/trackingEnd").exists());
        assertFalse(UserLocationTrackingInfo.getInstance().isOnTrip());
        assertFalse(Firebase_DB_management.isTrackingServiceAvailable);
        assertEquals("Start Trip", trip.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void tripButtonWaitsForTheServiceAndTheTripsId() {
        bindable(TrackingService.class);
        ActivityController<Activity_track_user_location> controller = Robolectric.buildActivity(Activity_track_user_location.class).setup();
        Activity_track_user_location activity = controller.get();
        activity.onMapReady(new FakeGoogleMap().map);
        Button trip = activity.findViewById(R.id.bt_tripStatus);

        // Stopped before the start's trackingId write has landed.
        trip.performClick();
        // Both clicks run before the looper idles, so the stop comes before the start's trackingId
        // write is processed, and tracking must end off.
        trip.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Firebase_DB_management.isTrackingServiceAvailable);
        assertEquals("Start Trip", trip.getText().toString());

        // The service's connection is lost: the button does nothing until it is back.
        Application app = RuntimeEnvironment.getApplication();
        // Disconnects the first bound connection, the one the screen made to the service.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, TrackingService.class));
        trip.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Start Trip", trip.getText().toString());
        // Still one trip, from the first click, so the click while disconnected wrote nothing.
        assertEquals(1, snap("trackingHistory/" + SA + "/" + UID).getChildrenCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void tripsListShowsLiveAndEndedTripsAndOpensTheChosenOne() {
        // trip1 has a trackingId and a trackingEnd; trip2 below has neither.
        Map<String, Object> ended = new HashMap<>();
        ended.put("trackingId", "-trip1");
        ended.put("trackingDetails", Map.of("user", EMAIL, "trackingStart", 1000L, "trackingEnd", 2000L));
        put("trackingHistory/" + SA + "/" + UID + "/-trip1", ended);
        // Its trackingId write never landed.
        put("trackingHistory/" + SA + "/" + UID + "/-trip2/trackingDetails", Map.of("user", EMAIL, "trackingStart", 3000L));

        Activity_access_log_lock_list lockList = Robolectric.buildActivity(Activity_access_log_lock_list.class).setup().get();
        // This options item on the access log list starts Live_Tracking; its intent is used to
        // build that screen.
        lockList.onOptionsItemSelected(new RoboMenuItem(R.id.action_button_liveTracking));
        Intent open = shadowOf(lockList).getNextStartedActivity();
        Live_Tracking trips = Robolectric.buildActivity(Live_Tracking.class, open).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = trips.findViewById(R.id.lv_myTrips);
        assertEquals(2, list.getAdapter().getCount());
        // In this data, the row with a trackingEnd reads Ended and the one without reads Live. The
        // row with a trackingId reads Valid and the one without reads Not Valid.
        assertEquals("Live Status: Ended", rowText(list, 0, R.id.tv_liveStatus));
        assertEquals("Validation: Valid", rowText(list, 0, R.id.tv_tripValidation));
        assertEquals("Live Status: Live", rowText(list, 1, R.id.tv_liveStatus));
        assertEquals("Validation: Not Valid", rowText(list, 1, R.id.tv_tripValidation));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity_track_user_location.class.getName(), shadowOf(trips).getNextStartedActivity().getComponent().getClassName());
        // trip2 has no trackingId field, so the selected id is its key "-trip2".
        assertEquals("-trip2", Firebase_DB_management.selected_tripId);
    }
}
