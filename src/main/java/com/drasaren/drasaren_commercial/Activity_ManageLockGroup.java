/*
 * Shows the current user's lock groups stored under lockGroupManagement/<super admin uid>/<uid>
 * and opens a screen for adding one. fetchGroups runs on every onResume, reads the node once and
 * fills five static lists kept parallel by index, then hands them to a new adapter. When the add
 * screen returns RESULT_CANCELED, this activity starts a fresh copy of itself and finishes.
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
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageLockGroup;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Activity_ManageLockGroup extends AppCompatActivity {
    ListView lv_groups;
    Button btn_add_group;
    /**
     * Static and parallel: index i of group_id, group_name, group_desc, group_created and
     * group_locks describes one group, and the lists keep their contents across instances until
     * the next load clears them.
     */
    public static ArrayList<String> group_id = new ArrayList<>();
    public static ArrayList<String> group_name = new ArrayList<>();
    public static ArrayList<String> group_desc = new ArrayList<>();
    public static ArrayList<Long> group_created = new ArrayList<>();
    /**
     * For each group, the child snapshots under its locks node, in the order the database returns
     * them.
     */
    public static ArrayList<ArrayList<DataSnapshot>> group_locks = new ArrayList<>();
    DatabaseReference group_ref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_lock_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lv_groups = findViewById(R.id.listView_groups);
        btn_add_group = findViewById(R.id.btn_add_group);

        btn_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroup.this)) {
                    Intent intent = new Intent(Activity_ManageLockGroup.this, Activity_ManageLockGroupAddGroup.class);
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(intent, 1);
                } else showNoInternetDialog();
            }
        });
    }

    private void fetchGroups() {
        if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroup.this)) {
            customProgressBar.ShowProgressBar(Activity_ManageLockGroup.this, "pleaseWait");
            if (FirebaseAuth.getInstance().getUid() != null) {
                // Kept in a field so the listener can detach itself from this reference after the
                // read.
                group_ref = FirebaseDatabase.getInstance().getReference("lockGroupManagement")
                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                        .child(FirebaseAuth.getInstance().getUid());
                group_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The lists and adapter are replaced when the node has data or when groups
                        // were loaded before, so an empty result clears the list.
                        if (snapshot.exists() || !group_id.isEmpty()) {
                            group_id.clear();
                            group_name.clear();
                            group_desc.clear();
                            group_created.clear();
                            group_locks.clear();

                            // Missing fields get defaults: name becomes null_text, desc an empty
                            // string and createdOn 0; a present createdOn must be numeric text for
                            // Long.parseLong.
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                group_id.add(ds.getKey());
                                group_name.add(ds.child("name").getValue() != null ? ds.child("name").getValue().toString() : getString(R.string.null_text));
                                group_desc.add(ds.child("desc").getValue() != null ? ds.child("desc").getValue().toString() : "");
                                group_created.add(ds.child("createdOn").getValue() != null ? Long.parseLong(ds.child("createdOn").getValue().toString()) : 0L);

                                // Build locks
                                ArrayList<DataSnapshot> locks = new ArrayList<>();
                                for (DataSnapshot ds_lock : ds.child("locks").getChildren()) {
                                    locks.add(ds_lock);
                                }
                                group_locks.add(locks);
                            }
                            ArrayAdapter_ManageLockGroup aa = new ArrayAdapter_ManageLockGroup(Activity_ManageLockGroup.this, group_id, group_name, group_desc, group_created, group_locks);
                            lv_groups.setAdapter(aa);
                            aa.notifyDataSetChanged();
                        }
                        customProgressBar.closeDialog(0L);
                        group_ref.removeEventListener(this);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        customProgressBar.closeDialog(0L);
                        Toast.makeText(Activity_ManageLockGroup.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else showNoInternetDialog();
    }

    private void showNoInternetDialog() {
        SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        mDialog.setTitleText(getString(R.string.no_connection));
        mDialog.setContentText(getString(R.string.no_internet));
        mDialog.setConfirmText(getString(R.string.ok));
        mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Any other result leaves this screen as it is, and onResume then reloads the groups.
            if (resultCode == RESULT_CANCELED) {
                startActivity(new Intent(Activity_ManageLockGroup.this, Activity_ManageLockGroup.class));
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first launch and every return from another screen, including
        // the add screen.
        fetchGroups();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
        }
        return true;
    }
}
