/*
 * Reads every entry under the user's sharing registry into share_list, then builds the adapter's
 * parallel row lists by walking share_list backwards. With each row it keeps the entry's index in
 * share_list, so the row callbacks can find the snapshot again. A switch toggle writes allowAccess
 * straight to the entry and does not reload. A delete removes the recipient's copy and the
 * registry entry, then reloads. Swipe-to-refresh and every delete repeat the full load through
 * initializeListView.
 */
package com.drasaren.drasaren_commercial;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drasaren.drasaren_commercial.arrayAdapters.Arrayadapter_retract_access_group;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen to retract individually shared lock access: lists the single-lock shares this user made,
 * from retractableSharingRegistry/<uid>, newest first. A row's switch writes the entry's
 * allowAccess, which the recipient's unlock checks; its bin removes the share.
 */
public class Activity_retract_access extends AppCompatActivity implements ItemRowListener {

    /**
     * Supplies the uid and super admin uid used as keys in every path here.
     */
    UserAccountInfo userInfo;
    ListView listView;
    TextView tv_msg;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Registry entries in snapshot order. The adapter hands back an index into this list.
     */
    List<DataSnapshot> share_list = new ArrayList<>();

    /**
     * Parallel row lists for the adapter, one entry per share, newest first.
     */
    List<String> lockName_list = new ArrayList<>();
    List<String> lockSerial_list = new ArrayList<>();
    List<String> email_list = new ArrayList<>();
    List<String> shareMode_list = new ArrayList<>();
    List<String> startTime_list = new ArrayList<>();
    List<String> endTime_list = new ArrayList<>();
    List<Boolean> lockStatus_list = new ArrayList<>();
    List<Boolean> is_offline_list = new ArrayList<>();
    /**
     * For each row, its entry's position in share_list; with three entries, rows 0, 1 and 2 hold
     * 2, 1 and 0.
     */
    List<Integer> index_list = new ArrayList<>();
    List<String> shared_to_uid_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retract_access);
        getSupportActionBar().setTitle(R.string.retract_access);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userInfo = UserAccountInfo.getInstance();

        tv_msg = findViewById(R.id.tv_msg);
        listView = findViewById(R.id.listView_retract_access);
        refreshLayout = findViewById(R.id.refresh_Layout);

        initializeListView();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, because the progress dialog shown by the reload
                // takes over.
                refreshLayout.setRefreshing(false);
                initializeListView();
            }
        });
    }

    /**
     * Clears every list and fills them again from one read of the user's registry.
     */
    public void initializeListView() {
        customProgressBar.ShowProgressBar(this, "loading");
        // Without clearing, each refresh would append a second copy of every row.
        share_list.clear();
        lockName_list.clear();
        lockSerial_list.clear();
        email_list.clear();
        shareMode_list.clear();
        startTime_list.clear();
        endTime_list.clear();
        lockStatus_list.clear();
        is_offline_list.clear();
        index_list.clear();
        shared_to_uid_list.clear();

        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(userInfo.getUserUID())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Children arrive in key order; the backward walk below puts the last key
                        // first.
                        for (DataSnapshot share : dataSnapshot.getChildren()) {
                            share_list.add(share);
                        }
                        // Example: entries k1, k2, k3 give rows k3, k2, k1, with index_list [2, 1,
                        // 0].
                        for (int i = share_list.size() - 1; i >= 0; i--) {
                            DataSnapshot share = share_list.get(i);
                            lockName_list.add(text(share, "sharedLockName"));
                            lockSerial_list.add(text(share, "lockSerial"));
                            email_list.add(text(share, "sharedToEmail"));
                            shareMode_list.add(text(share, "sharingMode"));
                            startTime_list.add(seconds(share, "shareStartTime"));
                            endTime_list.add(seconds(share, "shareEndTime"));
                            // parseBoolean is true only for "true" (case ignored); a missing child
                            // gives "", which is false.
                            lockStatus_list.add(Boolean.parseBoolean(text(share, "allowAccess")));
                            is_offline_list.add(Boolean.parseBoolean(text(share, "isOfflineLock")));
                            index_list.add(i);
                            shared_to_uid_list.add(text(share, "sharedToUID"));
                        }

                        tv_msg.setVisibility(share_list.size() > 0 ? View.GONE : View.VISIBLE);
                        Arrayadapter_retract_access_group adapter = new Arrayadapter_retract_access_group(Activity_retract_access.this,
                                lockName_list, lockSerial_list, email_list, shareMode_list, startTime_list, endTime_list,
                                lockStatus_list, is_offline_list, index_list, shared_to_uid_list);
                        // Set before the adapter is attached, so row switches and bins call back
                        // into this activity.
                        adapter.setRowListener(Activity_retract_access.this);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        customProgressBar.closeDialog(0);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        customProgressBar.closeDialog(0);
                    }
                });
    }

    /** A child's value as text; a missing child gives "". */
    private static String text(DataSnapshot share, String key) {
        Object value = share.child(key).getValue();
        return value != null ? value.toString() : "";
    }

    /** A time child as whole epoch seconds in text; a missing one gives "0" (no bound). */
    private static String seconds(DataSnapshot share, String key) {
        Object value = share.child(key).getValue();
        // Parsing as a double accepts whole and decimal values and cuts off the fraction (12.9
        // gives "12"); a non-numeric value throws NumberFormatException.
        return String.valueOf(value != null ? (long) Double.parseDouble(value.toString()) : 0);
    }

    /**
     * Retracts (false) or restores (true) the share at index.
     */
    @Override
    public void onItemChangeAccess(HashMap<String, Object> ret, boolean allowAccess, int i, boolean is_disabled) {
        // Only the database changes; lockStatus_list keeps its old value until the next load.
        share_list.get(i).getRef().child("allowAccess").setValue(allowAccess);
    }

    /**
     * Removes the share at index: the recipient's copy (the group's lock entry, which has the
     * registry entry's key, or the person's userLocks entry with the same share access token) and
     * the registry entry, then reloads the list.
     */
    @Override
    public void onItemDeleteAccess(int position) {
        // position is an index into share_list, as handed back from index_list.
        DataSnapshot share = share_list.get(position);
        String sharedToUID = text(share, "sharedToUID");
        // Any sharing mode containing "GRP" counts as a group share. The copy is at
        // GroupManagement/<superAdminUID>/<uid>/<sharedToUID>/groupLocks/<entry key>.
        if (text(share, "sharingMode").contains("GRP")) {
            FirebaseDatabase.getInstance().getReference("GroupManagement").child(userInfo.getSuperAdminUID())
                    .child(userInfo.getUserUID()).child(sharedToUID).child("groupLocks").child(share.getKey()).removeValue();
        } else if (!sharedToUID.isEmpty()) {
            // Every userLocks entry of the recipient with an equal shareAccessToken is removed,
            // not just the first one.
            FirebaseDatabase.getInstance().getReference("userLocks").child(sharedToUID)
                    .orderByChild("shareAccessToken").equalTo(text(share, "shareAccessToken"))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot lock : snapshot.getChildren()) {
                                lock.getRef().removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
        }
        // Runs without waiting for the recipient-copy removal. The complete listener fires on
        // success and on failure alike, so the list reloads either way.
        share.getRef().removeValue().addOnCompleteListener(task -> initializeListView());
    }

    @Override
    public void onItemEditAccess(int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so home finishes and no item reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
