/*
 * Shows one lock group so its name and description can be edited, and lists the group's locks so
 * some can be taken out of it, all stored under lockGroupManagement, then the super-admin UID,
 * then the user UID, then the group id. Each onResume calls fetchGroups, which reloads every group
 * of the user into the static lists of Activity_ManageLockGroup and then calls fetchMemberEdit.
 * That method finds this group's position, reads userLocks and builds the static parallel lists
 * that the list adapter shows. Deleting selected locks edits the cached group list, then runs the
 * same fetch chain again so the screen is rebuilt from the server.
 */
package com.drasaren.drasaren_commercial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageLockGroupEdit;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_ManageLockGroupEdit extends AppCompatActivity {
    ListView lv_delete_members;
    EditText et_name, et_desc;
    Button btn_add, btn_save;
    public static Button btn_delete;
    /**
     * Keys of this group's locks, copied from the cached group_locks entry; fetchMemberEdit uses
     * it only to filter the userLocks children. All these lists are public static, so code outside
     * this class can read and change them, and they outlive the activity.
     */
    public static ArrayList<String> group_lock_key = new ArrayList<String>();
    /**
     * userLocks snapshots whose key is in group_lock_key. Index i here lines up with index i of
     * group_lock_list, the two time lists, the sharing mode list and group_lock_selected_list,
     * because all are appended in the same snapshot order.
     */
    public static ArrayList<DataSnapshot> group_lock_snap = new ArrayList<DataSnapshot>();
    public static ArrayList<MyDashboardLocks> group_lock_list = new ArrayList<MyDashboardLocks>();
    public static ArrayList<String> group_lock_start_time_list = new ArrayList<String>();
    public static ArrayList<String> group_lock_end_time_list = new ArrayList<String>();
    public static ArrayList<String> group_lock_sharing_mode_list = new ArrayList<String>();
    /**
     * One flag per row of group_lock_snap; countSelected and the delete loop read it, and
     * fetchMemberEdit resets every flag to false.
     */
    public static ArrayList<Boolean> group_lock_selected_list = new ArrayList<Boolean>();
    public static Dialog dialog_add;
    /**
     * The extras default to empty strings, so when no group id arrives onResume skips fetching.
     */
    String extra_name = "";
    String extra_desc = "";
    String extra_id = "";
    /**
     * Index of this group in Activity_ManageLockGroup.group_id, -1 until fetchMemberEdit finds it;
     * the lock delete reads and writes back the cached list at this index.
     */
    int position = -1;
    /**
     * Kept as a field so the single-value callback can remove its own listener from the same
     * reference.
     */
    DatabaseReference group_ref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_lock_group_edit);

        // The up arrow arrives as android.R.id.home and onOptionsItemSelected finishes the screen
        // for it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_name = (EditText) findViewById(R.id.et_group_name);
        et_desc = (EditText) findViewById(R.id.et_group_desc);
        lv_delete_members = (ListView) findViewById(R.id.lv_group_lock_delete_list);
        btn_add = (Button) findViewById(R.id.btn_add_lock);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_delete = (Button) findViewById(R.id.btn_delete_lock);

        // If the intent has no extras bundle, the exception is caught and the fields keep their
        // empty defaults.
        try {
            extra_name = getIntent().getExtras().getString("group_name");
            extra_desc = getIntent().getExtras().getString("group_desc");
            extra_id = getIntent().getExtras().getString("group_id");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        et_name.setText(extra_name);
        et_desc.setText(extra_desc);

        // The static lists still hold rows from an earlier screen, so they are emptied before any
        // fetch refills them.
        group_lock_key.clear();
        group_lock_snap.clear();
        group_lock_list.clear();
        group_lock_start_time_list.clear();
        group_lock_end_time_list.clear();
        group_lock_sharing_mode_list.clear();
        group_lock_selected_list.clear();

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen gets the group id; onResume runs fetchGroups on return, so locks
                // added there show up here.
                if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroupEdit.this)) {
                    Intent intent = new Intent(Activity_ManageLockGroupEdit.this, Activity_ManageLockGroupEditAdd.class);
                    intent.putExtra("group_id", extra_id);
                    startActivity(intent);
                } else {
                    showNoInternetDialog();
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroupEdit.this)) {
                    boolean error = false;

                    // Only the length is checked, so an empty name is refused with an error on the
                    // field while a name of spaces passes.
                    if (et_name.getText().toString().length() <= 0) {
                        et_name.setError(getString(R.string.please_enter_at_least_one_alphanumeric_character));
                        error = true;
                    }

                    if (!error) {
                        customProgressBar.ShowProgressBar(Activity_ManageLockGroupEdit.this, "pleaseWait");

                        // The name is written first and the description only after the name write
                        // succeeds; the progress dialog opened above is closed only in the second
                        // success callback.
                        FirebaseDatabase.getInstance().getReference("lockGroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid()).child(extra_id).child("name").setValue(et_name.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                FirebaseDatabase.getInstance().getReference("lockGroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid()).child(extra_id).child("desc").setValue(et_desc.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        customProgressBar.closeDialog(0L);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    showNoInternetDialog();
                }

            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected the click does nothing; updateButtonAlpha also makes the
                // button unclickable in that case.
                if (countSelected() > 0) {
                    if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroupEdit.this)) {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Activity_ManageLockGroupEdit.this);
                        pDialog.setTitleText(getString(R.string.pls_confirm));
                        pDialog.setContentText(getString(R.string.are_you_sure_you_want_to_delete_selected_locks));
                        pDialog.setConfirmText(getString(R.string.yes));
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                customProgressBar.ShowProgressBar(Activity_ManageLockGroupEdit.this, "loading");

                                // The cached lock list of this group, picked by position; matched
                                // entries are removed from it as each delete completes, and it is
                                // stored back before the refresh.
                                ArrayList<DataSnapshot> updated_list = Activity_ManageLockGroup.group_locks.get(position);

                                // A one-element array lets the anonymous callbacks add to a shared
                                // count, since a captured local must be effectively final.
                                final int[] delete_count = {0};

                                for (int i = 0; i < group_lock_selected_list.size(); i++) {
                                    if (group_lock_selected_list.get(i)) {
                                        // Copy of the loop index so the callback can use it after
                                        // the loop has moved on.
                                        int finalI = i;
                                        // One removeValue is issued per selected lock, keyed by
                                        // the key of its row's snapshot. The callbacks can
                                        // arrive in any order, so the counter, not the loop,
                                        // decides when the work is finished.
                                        FirebaseDatabase.getInstance().getReference("lockGroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid()).child(extra_id).child("locks").child(group_lock_snap.get(i).getKey()).removeValue(new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                                                // The count grows whether or not error is set, so a
                                                // failed delete still counts toward the finish.
                                                delete_count[0] += 1;
                                                // Drops from the cached list the entry with the same
                                                // key as the lock just removed in the database.
                                                for (int a = 0; a < updated_list.size(); a++){
                                                    if (updated_list.get(a).getKey().equals(group_lock_snap.get(finalI).getKey())){
                                                        updated_list.remove(a);
                                                    }
                                                }

                                                // The total is taken from countSelected at callback
                                                // time; with three locks selected, the third
                                                // callback brings the count to 3 and starts the
                                                // refresh.
                                                if (delete_count[0] >= countSelected()) {
                                                    // After one second the edited list is put back into
                                                    // the cache and fetchGroups reloads everything from
                                                    // the server, which also resets all selections to
                                                    // false.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Activity_ManageLockGroup.group_locks.set(position, updated_list);
                                                            customProgressBar.closeDialog(0L);
                                                            fetchGroups();
                                                        }
                                                    }, 1000);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        pDialog.setCancelText(getString(R.string.no));
                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        pDialog.show();
                    } else {
                        showNoInternetDialog();
                    }
                }
            }
        });

        // Back sends RESULT_CANCELED with an empty intent and finishes; showDeleteGroupDialog also
        // leaves through this callback.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent localIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, localIntent);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * This rebuilds the lock lists for this group. It requires
     * Activity_ManageLockGroup.group_locks to be filled already, which fetchGroups does first. When
     * extra_id is no longer in group_id, because the group was deleted elsewhere, the screen closes.
     */
    private void fetchMemberEdit() {
        if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroupEdit.this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    group_lock_key.clear();
                    group_lock_snap.clear();
                    group_lock_list.clear();
                    group_lock_start_time_list.clear();
                    group_lock_end_time_list.clear();
                    group_lock_sharing_mode_list.clear();
                    group_lock_selected_list.clear();

                    // The group is looked up by id instead of by a stored index, because
                    // fetchGroups rebuilds group_id and the order can change.
                    position = Activity_ManageLockGroup.group_id.indexOf(extra_id);
                    if (position < 0) {
                        customProgressBar.closeDialog(0L);
                        finish();
                        return;
                    }

                    // Copies the key of every lock snapshot cached for this group; group_locks and
                    // group_id share indexes because fetchGroups fills them in the same loop.
                    for (int i = 0; i < Activity_ManageLockGroup.group_locks.get(position).size(); i++) {
                        group_lock_key.add(Activity_ManageLockGroup.group_locks.get(position).get(i).getKey());
                    }

                    // Reads the whole userLocks node of the user once and keeps only the children
                    // listed in the group, so rows follow userLocks order, and a group key with no
                    // matching userLocks child yields no row.
                    FirebaseDatabase.getInstance().getReference("userLocks").child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            for (DataSnapshot data : snapshot.getChildren()) {
                                if (group_lock_key.contains(data.getKey())) {
                                    group_lock_snap.add(data);
                                    // Each matched lock starts unselected, so the delete button is
                                    // dimmed after every rebuild.
                                    group_lock_selected_list.add(false);
                                }
                            }

                            for (int i = 0; i < group_lock_snap.size(); i++) {
                                String lockname = "";
                                String locktype = "";
                                String password = "";
                                String ip45serialnumber = "";
                                String isOfflineLock = "";
                                String sharedby = "";
                                String ownedby = "";
                                String gotuaccesstoken = "";
                                String sharing_mode = "";
                                int sharing_count = 0;
                                int sharing_access_type = 0;
                                String sharing_lock_key = "";
                                String sharing_lock_token = "";
                                String sharing_snap_id = "";
                                String recurring_dates="";

                                int recurring_start_time = 0;
                                int recurring_end_time = 0;
                                int recurring_offset = 0;


                                DataSnapshot am = group_lock_snap.get(i);

                                // Each userLocks child is read as a map; every field below is
                                // optional and keeps its empty string or zero when the key is
                                // absent.
                                HashMap<String, Object> ds = (HashMap<String, Object>) group_lock_snap.get(i).getValue();

                                if (ds.containsKey("Name")) {
                                    lockname = ds.get("Name").toString();
                                }

                                if (ds.containsKey("Type")) {
                                    locktype = ds.get("Type").toString();
                                }

                                if (ds.containsKey("Password")) {
                                    password = ds.get("Password").toString();
                                }

                                if (ds.containsKey("ip45SerialNumber")) {
                                    ip45serialnumber = ds.get("ip45SerialNumber").toString();
                                }

                                if (ds.containsKey("isOfflineLock")) {
                                    isOfflineLock = ds.get("isOfflineLock").toString();
                                }

                                if (ds.containsKey("sharedBy")) {
                                    sharedby = ds.get("sharedBy").toString();
                                }

                                if (ds.containsKey("ownedBy")) {
                                    ownedby = ds.get("ownedBy").toString();
                                }

                                if (ds.containsKey("shareAccessToken")) {
                                    gotuaccesstoken = ds.get("shareAccessToken").toString();
                                }

                                if (ds.containsKey("sharingMode")) {
                                    sharing_mode = ds.get("sharingMode").toString();
                                }

                                if (ds.containsKey("shareCount")) {
                                    // The counts are parsed from the string form of the stored
                                    // value, so a stored 5 gives 5, while text that is not an
                                    // integer makes Integer.valueOf throw.
                                    sharing_count = Integer.valueOf(ds.get("shareCount").toString());
                                }

                                if (ds.containsKey("sharePermissionType")) {
                                    sharing_access_type = Integer.valueOf(ds.get("sharePermissionType").toString());
                                }

                                if (ds.containsKey("id")) {
                                    sharing_lock_key = ds.get("id").toString();
                                }

                                if (ds.containsKey("shareAccessTokenByAdmin")) {
                                    sharing_lock_token = ds.get("shareAccessTokenByAdmin").toString();
                                }

                                if (ds.containsKey("snapID")) {
                                    sharing_snap_id = ds.get("snapID").toString();
                                }

                                //Scheduling Time
                                if (ds.containsKey("recurringDays")) {
                                    // recurringDays is read as a list of integers and joined by
                                    // daysToString, so [1, 3, 5] becomes "1,3,5".
                                    ArrayList<Integer> integerArrayList=(ArrayList<Integer>) am.child("recurringDays").getValue();
                                    recurring_dates=daysToString(integerArrayList);
                                }

                                // The recurring times are read from the selectedRecurringTime
                                // child, each only if that key exists under it.
                                if (am.child("selectedRecurringTime").hasChild("startTime")) {
                                    recurring_start_time = Integer.valueOf(am.child("selectedRecurringTime").child("startTime").getValue().toString());
                                }

                                if (am.child("selectedRecurringTime").hasChild("endTime")) {
                                    recurring_end_time = Integer.valueOf(am.child("selectedRecurringTime").child("endTime").getValue().toString());
                                }

                                if (am.child("selectedRecurringTime").hasChild("offset")) {
                                    recurring_offset = Integer.valueOf(am.child("selectedRecurringTime").child("offset").getValue().toString());
                                }

                                // Share times are parsed as double and then cut to long, so a
                                // stored 12.7 becomes 12 and the string "12"; a missing time gives
                                // "0".
                                double temp_start_time = 0;
                                if (ds.containsKey("shareStartTime")) {
                                    temp_start_time = Double.valueOf(ds.get("shareStartTime").toString());
                                }
                                long start_time = (long) temp_start_time;
                                double temp_end_time = 0;
                                if (ds.containsKey("shareEndTime")) {
                                    temp_end_time = Double.valueOf(ds.get("shareEndTime").toString());
                                }
                                long end_time = (long) temp_end_time;

                                String string_start_time = String.valueOf(start_time);
                                String string_end_time = String.valueOf(end_time);

                                String lock_type = "";

                                // The numeric type code is turned into a model label for the row;
                                // any code not listed, including the empty string when Type is
                                // missing, gets the same label as code "2".
                                if (locktype.equals("4")) {
                                    lock_type = "GT2100";
                                } else if (locktype.equals("3")) {
                                    lock_type = "GT2002";
                                } else if (locktype.equals("2")) {
                                    lock_type = "GT1000";
                                } else if (locktype.equals("1")) {
                                    lock_type = "GT3100";
                                } else if (locktype.equals("7")) {
                                    lock_type = "GT5300";
                                } else if (locktype.equals("8")) {
                                    lock_type = "GT5107";
                                } else if (locktype.equals("9")) {
                                    lock_type = "GT5109";
                                } else if (locktype.equals("10")) {
                                    lock_type = "GT2500";
                                } else if (locktype.equals("11")) {
                                    lock_type = "GT2550";
                                } else if (locktype.equals("12")) {
                                    lock_type = "GT6200";
                                } else if (locktype.equals("13")) {
                                    lock_type = "GT5207";
                                } else {
                                    lock_type = "GT1000";
                                }


                                // When the signed-in user owns the lock and sharedBy holds no "@",
                                // the access type is set to 2 whatever sharePermissionType said.
                                if (ownedby.equals(FirebaseAuth.getInstance().getUid())) {
                                    if (!sharedby.contains("@")) {
                                        sharing_access_type = 2;
                                    }
                                }

                                // The lock object takes name, snap id, access type, sharer, serial
                                // and label; start time, end time and sharing mode go into their
                                // own lists at the same index.
                                MyDashboardLocks l = new MyDashboardLocks(lockname, sharing_snap_id, sharing_access_type, sharedby, ip45serialnumber, lock_type);
                                group_lock_list.add(l);
                                group_lock_start_time_list.add(string_start_time);
                                group_lock_end_time_list.add(string_end_time);
                                group_lock_sharing_mode_list.add(sharing_mode);
                            }

                            // The adapter is built on the static lists themselves, in the same
                            // order as group_lock_snap and group_lock_selected_list.
                            ArrayAdapter_ManageLockGroupEdit adapter_add = new ArrayAdapter_ManageLockGroupEdit(Activity_ManageLockGroupEdit.this, group_lock_list, group_lock_start_time_list, group_lock_end_time_list, group_lock_sharing_mode_list);
                            lv_delete_members.setAdapter(adapter_add);
                            adapter_add.notifyDataSetChanged();

                            customProgressBar.closeDialog(20L);

                            // Selections were all reset above, so this dims the delete button.
                            updateButtonAlpha();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            customProgressBar.closeDialog(0L);
                        }
                    });
                }
            });
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * This reloads all groups under lockGroupManagement, then super-admin UID, then user UID, into
     * the static lists of Activity_ManageLockGroup, then loads this group's locks. The cache is
     * cleared and refilled whenever the node exists or the cache holds groups, so a node deleted
     * elsewhere empties it. fetchMemberEdit then runs.
     */
    private void fetchGroups() {
        // Fetch user's lock groups (name, desc, created time, locks)
        if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroupEdit.this)) {
            customProgressBar.ShowProgressBar(this, "pleaseWait");

            // Without a signed-in user no read is made.
            if (FirebaseAuth.getInstance().getUid() != null) {
                group_ref = FirebaseDatabase.getInstance().getReference("lockGroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid());
                group_ref.addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists() || !Activity_ManageLockGroup.group_id.isEmpty()) {
                            Activity_ManageLockGroup.group_id.clear();
                            Activity_ManageLockGroup.group_name.clear();
                            Activity_ManageLockGroup.group_desc.clear();
                            Activity_ManageLockGroup.group_created.clear();
                            Activity_ManageLockGroup.group_locks.clear();

                            // Each group adds exactly one entry to each of the five lists, so
                            // index i means the same group in all of them; a missing name gets the
                            // null_text string, a missing desc "" and a missing createdOn 0.
                            for (DataSnapshot group_data : snapshot.getChildren()) {
                                Activity_ManageLockGroup.group_id.add(group_data.getKey());
                                Activity_ManageLockGroup.group_name.add(group_data.child("name").getValue()!=null?group_data.child("name").getValue().toString():getString(R.string.null_text));
                                Activity_ManageLockGroup.group_desc.add(group_data.child("desc").getValue()!=null?group_data.child("desc").getValue().toString():"");
                                Activity_ManageLockGroup.group_created.add(group_data.child("createdOn").getValue()!=null?Long.parseLong(group_data.child("createdOn").getValue().toString()):0L);

                                ArrayList<DataSnapshot> locks_list = new ArrayList<DataSnapshot>();
                                for (DataSnapshot rules_data : group_data.child("locks").getChildren()){
                                    locks_list.add(rules_data);
                                }
                                Activity_ManageLockGroup.group_locks.add(locks_list);
                            }
                        }

                        // The listener is removed inside its own callback, before fetchMemberEdit
                        // runs on the data just stored.
                        group_ref.removeEventListener(this);

                        // Fetch the locks of this group
                        fetchMemberEdit();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        customProgressBar.closeDialog(0L);
                    }
                });
            }
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * The delete button is clickable at full opacity only while at least one row is selected, and
     * unclickable at 0.4 opacity otherwise.
     */
    public void updateButtonAlpha() {
        if (countSelected() > 0) {
            btn_delete.setClickable(true);
            btn_delete.setAlpha(1.0f);
        } else {
            btn_delete.setClickable(false);
            btn_delete.setAlpha(0.4f);
        }
    }

    /**
     * Every action here that needs the network shows this error dialog instead when Helper_Network
     * reports no connection.
     */
    private void showNoInternetDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getString(R.string.no_connection));
        pDialog.setContentText(getString(R.string.no_internet));
        pDialog.setConfirmText(getString(R.string.ok));
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    /**
     * Asks first, then removes the whole group node, with its name, description and locks, in one
     * removeValue.
     */
    private void showDeleteGroupDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(getString(R.string.pls_confirm));
        pDialog.setContentText(getString(R.string.are_you_sure_you_want_to_delete_this_group));
        pDialog.setConfirmText(getString(R.string.yes));
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                customProgressBar.ShowProgressBar(Activity_ManageLockGroupEdit.this, "loading");

                FirebaseDatabase.getInstance().getReference("lockGroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid()).child(extra_id).removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                        // This runs whether or not error is set, so the screen closes after a
                        // failed delete too.
                        customProgressBar.closeDialog(0L);
                        // Going through the dispatcher runs the registered callback, which sets
                        // RESULT_CANCELED and finishes.
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                });
            }
        });
        pDialog.setCancelText(getString(R.string.no));
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // The menu holds the delete-group item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.delete_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_delete_group) {
            showDeleteGroupDialog();
        }
        // Returns true for every item, including ones neither branch handles.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume keeps the list current after returning from the add screen; it
        // is skipped when no group id arrived.
        if (extra_id.length() > 0) {
            fetchGroups();
        }
        updateButtonAlpha();
    }

    /**
     * Joins the values with commas and no spaces; an empty list gives an empty string.
     */
    private String daysToString(ArrayList<Integer> intArray) {
        String daysString = "";

        if (intArray.size() > 0) {
            for (int i = 0; i < intArray.size(); i++) {
                if (daysString.length() > 0) daysString += ",";
                daysString += String.valueOf(intArray.get(i));
            }
        }
        return daysString;
    }

    /**
     * Counts the true flags; the delete button and the end of the delete loop both depend on this
     * count.
     */
    private int countSelected() {
        int count = 0;
        if (group_lock_selected_list.size() > 0) {
            for (int i = 0; i < group_lock_selected_list.size(); i++) {
                if (group_lock_selected_list.get(i)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        // The static button is cleared only if it still points at this activity's view, so a newer
        // screen that has already set its own button keeps it.
        if (btn_delete == findViewById(R.id.btn_delete_lock)) btn_delete = null;
        super.onDestroy();
    }
}
