/*
 * Reads the signed-in user's trip records once from Firebase, turns each trip into one entry in
 * four parallel lists and hands those lists to ArrayAdapter_MyTrips. Tapping a row passes that
 * trip's key on through the static Firebase_DB_management.selected_tripId rather than an intent
 * extra, so the value must be stored before Activity_track_user_location is started. The screen
 * holds no other state. Its data is not refreshed while it stays open.
 */
package com.drasaren.drasaren_commercial.liveTracking;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.drasaren.drasaren_commercial.Firebase_DB_management;
import com.drasaren.drasaren_commercial.R;
import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_MyTrips;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Live-tracking entry screen opened from the access-log lock list menu: the user's trips from
 * trackingHistory/<superAdmin>/<user>. A trip is live until it has a trackingEnd; the record holds no
 * type, so the trip's user is shown there, and a trip whose trackingId was never written is the
 * one that counts as not valid. A row opens the tracking screen with that trip id.
 */
public class Live_Tracking extends AppCompatActivity {

    ListView listview;
    TextView tv_msg;
    /**
     * The three string lists and tripValidationList are parallel: index i of each describes the
     * same trip, in the order getChildren returns the keys. The adapter and the click handler both
     * rely on that shared index, so every list must get exactly one entry per trip.
     */
    List<String> tripIdList = new ArrayList<>(), tripTypeList = new ArrayList<>(), liveStatusList = new ArrayList<>();
    List<Boolean> tripValidationList = new ArrayList<>();
    ArrayAdapter_MyTrips myTripsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tracking);
        getSupportActionBar().setTitle(R.string.menu_title_live_tracking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listview = findViewById(R.id.lv_myTrips);
        tv_msg = findViewById(R.id.tv_msg);

        UserAccountInfo userInfo = UserAccountInfo.getInstance();
        // Both UIDs are read from the UserAccountInfo singleton here, once, so they must already
        // be set when the screen is created.
        String trackHistoryRef = "trackingHistory/" + userInfo.getSuperAdminUID() + "/" + userInfo.getUserUID();
        // A single-value read: the lists are filled once per onCreate and later changes under the
        // path are not shown.
        FirebaseDatabase.getInstance().getReference(trackHistoryRef).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot trip : snapshot.getChildren()) {
                    tripIdList.add(trip.getKey());
                    // String.valueOf turns a missing user into the text "null" rather than a null
                    // entry, so the adapter always gets a string.
                    tripTypeList.add(String.valueOf(trip.child("trackingDetails/user").getValue()));
                    // Only the existence of trackingEnd is checked, not its value: a trip with any
                    // trackingEnd child is "Ended", one without is "Live".
                    liveStatusList.add(trip.child("trackingDetails/trackingEnd").exists() ? "Ended" : "Live");
                    // A trip whose trackingId node is missing gets false here.
                    tripValidationList.add(trip.child("trackingId").exists());
                }
                // The message is shown only when the snapshot had no children.
                tv_msg.setVisibility(tripIdList.isEmpty() ? View.VISIBLE : View.GONE);
                // The adapter is created only after the data arrives. Until then the list has no
                // rows, so the click handler cannot run before the lists are filled.
                myTripsAdapter = new ArrayAdapter_MyTrips(Live_Tracking.this, tripIdList, tripTypeList, liveStatusList, tripValidationList);
                listview.setAdapter(myTripsAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes tripIdList directly, which matches the adapter order because
                // both come from the same loop.
                Firebase_DB_management.selected_tripId = tripIdList.get(position);
                startActivity(new Intent(Live_Tracking.this, Activity_track_user_location.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow does anything. Returning true for every item reports all of them as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
