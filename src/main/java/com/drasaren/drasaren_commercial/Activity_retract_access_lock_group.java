/*
 * Loads the shared instances of every lock group that the signed-in user holds under the account's
 * super admin, and shows them in two lists: one for INDIVIDUAL recipients and one for GROUP
 * recipients. onCreate wires the views and calls initializeListViews once, then again on each
 * swipe refresh in either list. initializeListViews empties twenty parallel lists, reads one
 * Firebase snapshot, and fills the lists share by share. It then gives each list that has rows its
 * own instance of the same adapter class. Two tab buttons switch which refresh layout is visible;
 * they do not reload data.
 */
package com.drasaren.drasaren_commercial;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drasaren.drasaren_commercial.arrayAdapters.Arrayadapter_retract_access_lock_group_individual;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class Activity_retract_access_lock_group extends AppCompatActivity {

    /**
     * Shared account singleton, read only for the super admin UID that roots the database path.
     */
    UserAccountInfo userInfo;

    ListView listView, listView_group;
    TextView tv_msg, tv_retract_individual, tv_retract_group;
    LinearLayout btn_retract_group, btn_retract_individual;
    private SwipeRefreshLayout refreshLayout, refreshLayout_group;

    /**
     * Parallel lists for INDIVIDUAL shares: index i in each of these ten lists describes the same
     * share, so they must always be appended together and cleared together.
     */
    List<String> lockName_list = new ArrayList<String>();
    List<String> email_list = new ArrayList<String>();
    List<Long> startTime_list = new ArrayList<Long>();
    List<Long> endTime_list = new ArrayList<Long>();
    /**
     * Raw snapshot of each share, kept alongside the parsed fields so the adapter can reach the
     * database node itself.
     */
    List<DataSnapshot> access_token = new ArrayList<DataSnapshot>();
    List<String> shared_to_uid_list = new ArrayList<String>();
    List<String> shareMode_list = new ArrayList<String>();
    List<Boolean> lockStatus_list = new ArrayList<Boolean>();
    List<Boolean> offlineAccessRetract_list = new ArrayList<Boolean>();
    List<Boolean> is_offline_list = new ArrayList<Boolean>();

    /**
     * The same ten parallel lists for GROUP shares, kept separately so the two list views can be
     * filled independently.
     */
    List<String> lockName_list_group = new ArrayList<String>();
    List<String> email_list_group = new ArrayList<String>();
    List<String> shared_to_uid_group = new ArrayList<String>();
    List<Long> startTime_list_group = new ArrayList<Long>();
    List<Long> endTime_list_group = new ArrayList<Long>();
    List<DataSnapshot> access_token_group = new ArrayList<DataSnapshot>();
    List<String> shareMode_list_group = new ArrayList<String>();
    List<Boolean> lockStatus_list_group = new ArrayList<Boolean>();
    List<Boolean> offlineAccessRetract_list_group = new ArrayList<Boolean>();
    List<Boolean> is_offline_list_group = new ArrayList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retract_access_lock_group);
        getSupportActionBar().setTitle(R.string.retract_access);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userInfo = UserAccountInfo.getInstance();

        tv_msg = findViewById(R.id.tv_msg);
        listView = findViewById(R.id.listView_retract_access_individual);
        refreshLayout = findViewById(R.id.refresh_Layout_retract_individual);

        listView_group = findViewById(R.id.listView_retract_access_group);
        refreshLayout_group = findViewById(R.id.refresh_Layout_retract_group);

        btn_retract_individual = findViewById(R.id.btn_retract_individual);
        btn_retract_group = findViewById(R.id.btn_retract_group);
        tv_retract_individual = findViewById(R.id.tv_retract_individual);
        tv_retract_group = findViewById(R.id.tv_retract_group);

        initializeListViews();

        // The spinner is stopped at once because initializeListViews shows its own progress dialog
        // while loading.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                initializeListViews();
            }
        });

        refreshLayout_group.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout_group.setRefreshing(false);
                initializeListViews();
            }
        });

        // Tab toggle: shows the individual list and highlights its button, greying the other. Only
        // visibility and colours change; both lists stay loaded.
        btn_retract_individual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout_group.setVisibility(View.GONE);
                btn_retract_individual.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
                tv_retract_individual.setTextColor(getColor(R.color.white));
                btn_retract_group.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
                tv_retract_group.setTextColor(getColor(R.color.cmd_text));
            }
        });
        // Mirror of the individual tab handler, showing the group list instead.
        btn_retract_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.setVisibility(View.GONE);
                refreshLayout_group.setVisibility(View.VISIBLE);
                btn_retract_individual.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.cmd_light_grey));
                tv_retract_individual.setTextColor(getColor(R.color.cmd_text));
                btn_retract_group.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.drasaren_orange));
                tv_retract_group.setTextColor(getColor(R.color.white));
            }
        });
    }

    /**
     * Rebuilds both lists from scratch with a single-value read, so repeated calls from refresh
     * never append duplicate rows. Results arrive asynchronously in the listener, which closes the
     * progress dialog on success and on cancel.
     */
    public void initializeListViews(){
        customProgressBar.ShowProgressBar(this, "loading");
        // Every list is cleared before the read; skipping one would misalign the parallel indices
        // that the adapters depend on.
        lockName_list.clear();
        email_list.clear();
        startTime_list.clear();
        endTime_list.clear();
        lockStatus_list.clear();
        offlineAccessRetract_list.clear();
        access_token.clear();
        shared_to_uid_list.clear();
        shareMode_list.clear();
        is_offline_list.clear();

        lockName_list_group.clear();
        email_list_group.clear();
        shared_to_uid_group.clear();
        startTime_list_group.clear();
        endTime_list_group.clear();
        lockStatus_list_group.clear();
        offlineAccessRetract_list_group.clear();
        access_token_group.clear();
        shareMode_list_group.clear();
        is_offline_list_group.clear();

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Path is lockGroupManagement/<super admin UID>/<current user UID>; each child of that
        // node is one lock, holding a name and its sharedInstances.
        DatabaseReference firebaseMainRef = database.getReference("lockGroupManagement").child(userInfo.getSuperAdminUID());
        firebaseMainRef.child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for(DataSnapshot selectedLock: dataSnapshot.getChildren()) {
                    // name, recipientType, shareStartTime, shareEndTime, allowAccess, sharingMode
                    // and recipientUID are read without a null check, so each lock and share node
                    // is expected to carry them. recipientName, isOfflineLock and
                    // isOfflineAccessRetracted have defaults of empty string or false.
                    String lockName = selectedLock.child("name").getValue().toString();
                    for(DataSnapshot token:selectedLock.child("sharedInstances").getChildren()) {
                        if(token.exists()) {
                            // Shares are routed by recipientType; a share whose type is neither
                            // INDIVIDUAL nor GROUP is skipped and appears in neither list.
                            if(token.child("recipientType").getValue().toString().equals("INDIVIDUAL")) {
                                // The lock name is repeated once per share, so a lock with three
                                // individual shares adds three rows with the same name.
                                lockName_list.add(lockName);
                                email_list.add(token.child("recipientName").getValue() != null ? token.child("recipientName").getValue().toString() : "");
                                // Converting through toString before parsing accepts both a stored
                                // number and a numeric string, e.g. a Long 1500 becomes "1500" and
                                // then 1500L. A non-numeric value would throw
                                // NumberFormatException here.
                                startTime_list.add(Long.parseLong(token.child("shareStartTime").getValue().toString()));
                                endTime_list.add(Long.parseLong(token.child("shareEndTime").getValue().toString()));
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case, so "TRUE" gives true while "yes" or "1" give false.
                                lockStatus_list.add(Boolean.parseBoolean(token.child("allowAccess").getValue().toString()));
                                access_token.add(token);
                                shareMode_list.add(token.child("sharingMode").getValue().toString());
                                shared_to_uid_list.add(token.child("recipientUID").getValue().toString());
                                // An absent offline flag counts as false, so older share nodes
                                // without these keys still produce a full row.
                                is_offline_list.add(token.child("isOfflineLock").getValue() != null? Boolean.parseBoolean(token.child("isOfflineLock").getValue().toString()) : false);
                                offlineAccessRetract_list.add(token.child("isOfflineAccessRetracted").getValue() != null? Boolean.parseBoolean(token.child("isOfflineAccessRetracted").getValue().toString()) : false);
                            }
                            else if(token.child("recipientType").getValue().toString().equals("GROUP")) {
                                lockName_list_group.add(lockName);
                                email_list_group.add(token.child("recipientName").getValue() != null ? token.child("recipientName").getValue().toString() : "");
                                startTime_list_group.add(Long.parseLong(token.child("shareStartTime").getValue().toString()));
                                endTime_list_group.add(Long.parseLong(token.child("shareEndTime").getValue().toString()));
                                lockStatus_list_group.add(Boolean.parseBoolean(token.child("allowAccess").getValue().toString()));
                                access_token_group.add(token);
                                shareMode_list_group.add(token.child("sharingMode").getValue().toString());
                                shared_to_uid_group.add(token.child("recipientUID").getValue().toString());
                                is_offline_list_group.add(token.child("isOfflineLock").getValue() != null? Boolean.parseBoolean(token.child("isOfflineLock").getValue().toString()) : false);
                                offlineAccessRetract_list_group.add(token.child("isOfflineAccessRetracted").getValue() != null? Boolean.parseBoolean(token.child("isOfflineAccessRetracted").getValue().toString()) : false);
                            }
                        }
                    }
                }
                    // This runs once after every lock is read, so the views match the lists,
                    // including when there are no locks at all.
                    if(lockName_list.size() > 0 || lockName_list_group.size() > 0)
                        tv_msg.setVisibility(View.GONE);
                    else
                        tv_msg.setVisibility(View.VISIBLE);

                    // A new adapter is built on each load rather than reused, and the list is
                    // hidden when it has no rows so that only tv_msg shows.
                    if(lockName_list.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        // The final argument is false for the individual list and true for the
                        // group list; it is the only difference between the two adapter instances.
                        Arrayadapter_retract_access_lock_group_individual adapter = new Arrayadapter_retract_access_lock_group_individual(Activity_retract_access_lock_group.this,
                                lockName_list, email_list, shareMode_list, startTime_list, endTime_list, lockStatus_list, is_offline_list,
                                access_token, offlineAccessRetract_list, shared_to_uid_list, false);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else
                        listView.setVisibility(View.GONE);

                    // Same pattern for group shares, fed from the _group lists.
                    if(lockName_list_group.size() > 0) {
                        listView_group.setVisibility(View.VISIBLE);
                        Arrayadapter_retract_access_lock_group_individual adapter_group = new Arrayadapter_retract_access_lock_group_individual(Activity_retract_access_lock_group.this,
                                lockName_list_group, email_list_group, shareMode_list_group, startTime_list_group, endTime_list_group, lockStatus_list_group,
                                is_offline_list_group, access_token_group, offlineAccessRetract_list_group, shared_to_uid_group, true);
                        listView_group.setAdapter(adapter_group);
                        adapter_group.notifyDataSetChanged();
                    }else
                        listView_group.setVisibility(View.GONE);

                // Closed only after both views are updated, so the dialog stays up for the whole
                // load.
                customProgressBar.closeDialog(0);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                customProgressBar.closeDialog(0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

}
