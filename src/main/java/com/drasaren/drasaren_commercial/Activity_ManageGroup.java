/*
 * Lists the groups the signed-in user manages under the super admin and opens the add-group
 * screen. Each time the screen becomes visible, onResume calls fetchGroups. fetchGroups reads
 * GroupManagement/<superAdminUID>/<uid> once, refills six parallel lists with one entry per group
 * and hands them to ArrayAdapter_ManageGroup. The add button and the fetch both check the network
 * first and share showNoInternetDialog when offline. A cancelled return from the add screen
 * restarts this activity.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageGroup;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Activity_ManageGroup extends AppCompatActivity {
    ListView lv_groups;
    Button btn_add_group;
    DatabaseReference group_ref;
    /**
     * Parallel lists: index i in each of the six refers to the same group child. They are cleared
     * and refilled together so the adapter can read them by position.
     */
    ArrayList<String> group_id = new ArrayList<>();
    ArrayList<String> group_name = new ArrayList<>();
    ArrayList<String> group_desc = new ArrayList<>();
    ArrayList<Long> group_created = new ArrayList<>();
    ArrayList<DataSnapshot> group_members = new ArrayList<>();
    ArrayList<DataSnapshot> group_locks = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        lv_groups = (ListView)findViewById(R.id.listView_groups);
        btn_add_group = (Button) findViewById(R.id.btn_add_group);


        btn_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper_Network.haveNetworkConnection(Activity_ManageGroup.this)) {
                    Intent intent = new Intent(Activity_ManageGroup.this, Activity_ManageGroupAddGroup.class);
                    startActivityForResult(intent, 1);
                } else {
                    showNoInternetDialog();
                }
            }
        });
    }

    private void fetchGroups() {
        if (Helper_Network.haveNetworkConnection(Activity_ManageGroup.this)) {
            // With no signed-in uid nothing happens: no progress dialog, no read and no error
            // shown.
            if (FirebaseAuth.getInstance().getUid() != null) {
                // Shown before the read and closed in both onDataChange and onCancelled, so it
                // does not stay up on success or failure.
                customProgressBar.ShowProgressBar(Activity_ManageGroup.this, "pleaseWait");
                group_ref = FirebaseDatabase.getInstance().getReference("GroupManagement").
                        child(Firebase_DB_management.userInfo.getSuperAdminUID()).
                        child(FirebaseAuth.getInstance().getUid());

                group_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // When the node is absent, the lists and any adapter already set are left
                        // untouched; only the progress dialog is closed.
                        if (snapshot.exists()) {
                            group_id.clear();
                            group_name.clear();
                            group_desc.clear();
                            group_created.clear();
                            group_members.clear();
                            group_locks.clear();

                            for (DataSnapshot tempSnapShot : snapshot.getChildren()) {
                                group_id.add(tempSnapShot.getKey());
                                // Missing fields get defaults: groupName becomes the null_text
                                // string, groupDesc an empty string and timeCreated 0. A stored
                                // 1700000000000 is read through toString and parsed back to
                                // 1700000000000L; a non-numeric value throws
                                // NumberFormatException.
                                group_name.add(tempSnapShot.child("groupName").getValue() != null ? tempSnapShot.child("groupName").getValue().toString() : getString(R.string.null_text));
                                group_desc.add(tempSnapShot.child("groupDesc").getValue() != null ? tempSnapShot.child("groupDesc").getValue().toString() : "");
                                group_created.add(tempSnapShot.child("timeCreated").getValue() != null ? Long.parseLong(tempSnapShot.child("timeCreated").getValue().toString()) : 0L);
                                // The whole member and lock subtrees are kept as snapshots for the
                                // adapter to read.
                                group_members.add(tempSnapShot.child("groupMembers"));
                                group_locks.add(tempSnapShot.child("groupLocks"));
                            }
                            // Each fetch builds a new adapter over the refilled lists rather than
                            // updating the old one.
                            ArrayAdapter_ManageGroup gp = new ArrayAdapter_ManageGroup(Activity_ManageGroup.this, group_id, group_name, group_desc, group_created, group_members, group_locks);
                            lv_groups.setAdapter(gp);
                            gp.notifyDataSetChanged();
                        }
                        customProgressBar.closeDialog(0L);
                        group_ref.removeEventListener(this);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        customProgressBar.closeDialog(0L);
                        Toast.makeText(Activity_ManageGroup.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // Offline on resume shows the error dialog and keeps whatever list is already
            // displayed.
            showNoInternetDialog();
        }
    }

    private void showNoInternetDialog() {
        // Builds a single-button error dialog whose confirm action only dismisses it.
        SweetAlertDialog noInternetDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        noInternetDialog.setTitleText(getString(R.string.no_connection));
        noInternetDialog.setContentText(getString(R.string.no_internet));
        noInternetDialog.setConfirmText(getString(R.string.ok));
        noInternetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        noInternetDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the add-group launch in the button listener; other codes are
        // ignored.
        if (requestCode == 1) {
            // The add screen also returns RESULT_CANCELED when closed with Back or without
            // setResult. In that case this screen starts a fresh copy of itself and finishes the
            // current one.
            if (resultCode == RESULT_CANCELED) {
                Intent intent = new Intent(Activity_ManageGroup.this, Activity_ManageGroup.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so the list reloads whenever the
        // user comes back from another screen.
        fetchGroups();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The Up arrow enabled in onCreate just finishes this activity; every item, handled or
            // not, is reported as consumed by returning true.
            case android.R.id.home:
                finish();
        }
        return true;
    }
}
