/*
 * Lets the signed-in user build a lock group. It loads the user's locks from the realtime
 * database, shows the ones flagged as selected, and writes a new group record once at least two
 * are chosen. onCreate empties the shared static lists, starts fetchLocks and wires the two
 * buttons. fetchLocks fills five index-aligned static lists and then calls updateList, which
 * onResume also calls, so the list view and the add button's dimming are rebuilt from
 * lock_checked_list whenever the screen comes back to the front. The add button checks network,
 * selection count and name before pushing the group, and leaving through back reports
 * RESULT_CANCELED.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageLockGroupAddGroup;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity screen that collects a group name, description and a set of selected locks, then pushes
 * them as one record under lockGroupManagement.
 */
public class Activity_ManageLockGroupAddGroup extends AppCompatActivity {

    // global variables
    public static Button btn_select_lock;
    /**
     * Static, so it outlives this activity instance; onDestroy clears it only when it still points
     * at this instance's view.
     */
    public static Button btn_add_group;
    ListView lv_selected_locks;
    EditText et_name,et_desc;


    // lock data and selection state, index-aligned
    public static ArrayList<Boolean> lock_checked_list=new ArrayList<>();
    /**
     * All five lists grow together in fetchLocks, one entry each per accepted lock, so position i
     * in every list describes the same lock; code that adds or removes in one list must do the
     * same in the others.
     */
    public static ArrayList<DataSnapshot> lock_snap_list=new ArrayList<>();
    /**
     * Display models built in fetchLocks, passed to the adapter for the selected entries.
     */
    public static ArrayList<MyDashboardLocks> lock_list = new ArrayList<>();
    /**
     * Database keys of the lock children; used as the keys of the group's locks map.
     */
    public static ArrayList<String> lock_snap_push_key_list = new ArrayList<>();
    /**
     * Serial number per lock, or the null_text string when the child has no ip45SerialNumber;
     * stored as the value in the group's locks map.
     */
    public static ArrayList<String> lock_snap_serial_list = new ArrayList<>();


    // initializing widgets
    private void intUI(){
        // Must run after setContentView, since findViewById looks the ids up in the inflated
        // layout.
        btn_add_group = findViewById(R.id.btn_add_group);
        btn_select_lock = findViewById(R.id.btn_select_lock);
        lv_selected_locks = findViewById(R.id.lv_selected_locks);
        et_name = findViewById(R.id.et_group_name);
        et_desc = findViewById(R.id.et_group_desc);
    }

    // this activity's main entry point
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static lists survive between visits, so they are cleared below; otherwise locks and
        // selections from an earlier visit would reappear alongside the new fetch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_lock_group_add_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // intitaliaztion functions
        intUI();

        // remove extra data
        lock_snap_list.clear();
        lock_list.clear();
        lock_snap_push_key_list.clear();
        lock_snap_serial_list.clear();
        lock_checked_list.clear();

        // fetch locks
        fetchLocks();




        // select lock button click listener
        btn_select_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch add group locks activity
                Intent intent = new Intent(Activity_ManageLockGroupAddGroup.this, Activity_ManageLockGroupAddGroupAdd.class);
                // No result is requested here; the selection is read back from the static lists
                // when onResume calls updateList.
                startActivity(intent);
            }
        });

        // submit group listener
        btn_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked before the count and name, so with no connection only the
                // no-internet dialog appears.
                if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroupAddGroup.this)) {
                    // first valid if selected lock counts are at least 2
                    int selected_lock_count = countSelected();
                    // The button is only dimmed below two selections, not disabled, so this check
                    // is what actually blocks the submit.
                    if(selected_lock_count>=2) {

                        // varialbe to show if there is any error
                        boolean errorFlag = false;

                        // validate name
                        if (et_name.getText().toString().length() <= 0) {
                            errorFlag = true;
                            et_name.setError(getString(R.string.please_enter_at_least_one_alphanumeric_character));
                        }
                        if (errorFlag == false) {
                            // starting progress dailog
                            customProgressBar.ShowProgressBar(Activity_ManageLockGroupAddGroup.this, "loading");

                            // generate push key and firebase reference
                            DatabaseReference push_group = FirebaseDatabase.getInstance().getReference("lockGroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid()).push();

                            // generate hash map to save to database
                            HashMap map = new HashMap();
                            HashMap locksMap = new HashMap();
                            map.put("name", et_name.getText().toString());
                            map.put("desc", et_desc.getText().toString());

                            // Creation time in milliseconds since the epoch, taken from the device
                            // clock.
                            map.put("createdOn", System.currentTimeMillis());

                            // loop through and add selected locks to locksmap
                            for (int i = 0; i < lock_checked_list.size(); i++) {
                                if (lock_checked_list.get(i) == true) {
                                    // For example, with lock_checked_list [false, true, true],
                                    // positions 1 and 2 add their push key mapped to their serial,
                                    // and position 0 is left out.
                                    locksMap.put(lock_snap_push_key_list.get(i), lock_snap_serial_list.get(i));
                                }
                            }

                            map.put("locks", locksMap);

                            // save group add locks to group
                            push_group.setValue(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    // close porgress bar
                                    customProgressBar.closeDialog(0);

                                    // go back
                                    getOnBackPressedDispatcher().onBackPressed();

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // close the progress bar and show the error
                                    customProgressBar.closeDialog(0);
                                    // The progress dialog is closed before this alert opens; the
                                    // screen stays open so the user can retry.
                                    SweetAlertDialog eDialog = new SweetAlertDialog(Activity_ManageLockGroupAddGroup.this, SweetAlertDialog.ERROR_TYPE);
                                    eDialog.setTitleText(getString(R.string.error));
                                    eDialog.setContentText(e.getMessage());
                                    eDialog.setConfirmText(getString(R.string.ok));
                                    eDialog.show();
                                }
                            });
                        }
                    }
                    else{
                        // show alert
                        SweetAlertDialog pDialog = new SweetAlertDialog(Activity_ManageLockGroupAddGroup.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText(getString(R.string.error));
                        pDialog.setContentText(getString(R.string.add_group_at_least_2_locks_error_msg));
                        pDialog.setConfirmText(getString(R.string.ok));
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });
                        pDialog.show();
                    }
                }
                else {
                    // Shown instead of any validation when the device reports no network
                    // connection.
                    showNoInternetDialog();
                }
            }
        });

        // back press callback
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Sets a cancelled result with an empty intent before finishing; this is the path
                // both the system back action and the post-save back call take.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }


    // fetch user locks
    private void fetchLocks() {
        // Without a connection nothing is fetched and the lists stay as onCreate left them, empty.
        if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroupAddGroup.this)) {

            // starting progress dailog
            customProgressBar.ShowProgressBar(Activity_ManageLockGroupAddGroup.this, "pleaseWait");

            if (FirebaseAuth.getInstance().getUid() != null) {

                // Single-value read of userLocks for the current user; the listener runs once and
                // does not follow later changes.
                FirebaseDatabase.getInstance().getReference("userLocks").child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // When the user has no locks, the lists keep their state from onCreate,
                        // and updateList still runs so the list and button reflect the empty
                        // selection.
                        if (snapshot.exists()) {

                            // remove lock details
                            lock_snap_list.clear();
                            lock_list.clear();
                            lock_snap_push_key_list.clear();
                            lock_snap_serial_list.clear();
                            lock_checked_list.clear();

                            // looping through
                            for (DataSnapshot snap : snapshot.getChildren()) {

                                // only locks with share permission type 1 or 2
                                if (snap.child("sharePermissionType").getValue() != null && (snap.child("sharePermissionType").getValue().toString().equals("1") || snap.child("sharePermissionType").getValue().toString().equals("2"))) {
                                    lock_snap_list.add(snap);
                                    // adding push key
                                    lock_snap_push_key_list.add(snap.getKey());
                                    // Every lock starts unselected; only entries later switched to
                                    // true in this shared list appear in the group.
                                    lock_checked_list.add(false);

                                    // serial number
                                    lock_snap_serial_list.add(snap.child("ip45SerialNumber").getValue() != null ? snap.child("ip45SerialNumber").getValue().toString() : getString(R.string.null_text));

                                    // creating and setting hashmap
                                    HashMap hashMap = (HashMap) snap.getValue();
                                    String Name = "";
                                    String Type = "";
                                    String Password = "";
                                    String SerialNumber = "";
                                    String isOfflineLock = "";
                                    String sharedBy = "";
                                    String ownedBy = "";
                                    String shareAccessToken = "";
                                    String sharingMode = "";
                                    int shareCount = 0;
                                    int sharePermissionType = 0;
                                    String id = "";
                                    String shareAccessTokenByAdmin = "";
                                    String snapKey = "";
                                    String recurring_days = "";
                                    String startTime = "";
                                    String endTime = "";
                                    int offset = 0;

                                    // Each field keeps its empty-string or zero default when its
                                    // key is absent.
                                    if (hashMap.containsKey("Name"))
                                        Name = hashMap.get("Name").toString();
                                    if (hashMap.containsKey("Type"))
                                        Type = hashMap.get("Type").toString();
                                    if (hashMap.containsKey("Password"))
                                        Password = hashMap.get("Password").toString();
                                    if (hashMap.containsKey("ip45SerialNumber"))
                                        SerialNumber = hashMap.get("ip45SerialNumber").toString();
                                    if (hashMap.containsKey("isOfflineLock"))
                                        isOfflineLock = hashMap.get("isOfflineLock").toString();
                                    if (hashMap.containsKey("sharedBy"))
                                        sharedBy = hashMap.get("sharedBy").toString();
                                    if (hashMap.containsKey("ownedBy"))
                                        ownedBy = hashMap.get("ownedBy").toString();
                                    if (hashMap.containsKey("shareAccessToken"))
                                        shareAccessToken = hashMap.get("shareAccessToken").toString();
                                    if (hashMap.containsKey("sharingMode"))
                                        sharingMode = hashMap.get("sharingMode").toString();
                                    if (hashMap.containsKey("shareCount"))
                                        shareCount = Integer.valueOf(hashMap.get("shareCount").toString());
                                    if (hashMap.containsKey("sharePermissionType"))
                                        sharePermissionType = Integer.valueOf(hashMap.get("sharePermissionType").toString());
                                    if (hashMap.containsKey("id"))
                                        id = hashMap.get("id").toString();
                                    if (hashMap.containsKey("shareAccessTokenByAdmin"))
                                        shareAccessTokenByAdmin = hashMap.get("shareAccessTokenByAdmin").toString();
                                    if (hashMap.containsKey("snapID"))
                                        snapKey = hashMap.get("snapID").toString();
                                    if (hashMap.containsKey("recurringDays"))
                                        recurring_days = daysToString((ArrayList<Integer>) snap.child("recurringDays").getValue());
                                    if (snap.child("selectedRecurringTime").hasChild("startTime"))
                                        startTime = Integer.valueOf(snap.child("selectedRecurringTime").child("startTime").getValue().toString()).toString();
                                    if (snap.child("selectedRecurringTime").hasChild("endTime"))
                                        endTime = Integer.valueOf(snap.child("selectedRecurringTime").child("endTime").getValue().toString()).toString();
                                    if (snap.child("selectedRecurringTime").hasChild("offset"))
                                        offset = Integer.valueOf(snap.child("selectedRecurringTime").child("offset").getValue().toString());

                                    double shareStartTime = 0;
                                    long shareEndTime = 0;
                                    if (hashMap.containsKey("shareStartTime"))
                                        shareStartTime = Double.valueOf(hashMap.get("shareStartTime").toString());
                                    if (hashMap.containsKey("shareEndTime"))
                                        shareEndTime = (long) Double.valueOf(hashMap.get("shareEndTime").toString()).doubleValue();

                                    long start_time = (long) shareStartTime;
                                    long end_time = (shareEndTime);

                                    if (true) {
                                        // setting permission type to 2 if current user is owner and this lock is paired with this account
                                        int permission_type = sharePermissionType;
                                        // A lock owned by the current user whose sharedBy has no @
                                        // is treated as permission 2 in the display model,
                                        // whatever its stored sharePermissionType.
                                        if (ownedBy.equals(FirebaseAuth.getInstance().getUid()) && !sharedBy.contains("@"))
                                            permission_type = 2;


                                        // type
                                        String type_name = "GT1000";
                                        // Maps the stored Type code to a label, for example 4
                                        // gives GT2100; codes not listed keep the GT1000 default,
                                        // the same label code 2 gets.
                                        if (Type.equals("4"))
                                            type_name = "GT2100";
                                        else if (Type.equals("3"))
                                            type_name = "GT2002";
                                        else if (Type.equals("2"))
                                            type_name = "GT1000";
                                        else if (Type.equals("1"))
                                            type_name = "GT3100";
                                        else if (Type.equals("7"))
                                            type_name = "GT5300";
                                        else if (Type.equals("8"))
                                            type_name = "GT5107";
                                        else if (Type.equals("9"))
                                            type_name = "GT5109";
                                        else if (Type.equals("10"))
                                            type_name = "GT2500";
                                        else if (Type.equals("11"))
                                            type_name = "GT2550";
                                        else if (Type.equals("12"))
                                            type_name = "GT6200";
                                        else if (Type.equals("13"))
                                            type_name = "GT5207";

                                        // permission type
                                        lock_list.add(new MyDashboardLocks(Name, snapKey, permission_type, sharedBy, SerialNumber, type_name));
                                    }
                                }
                            }
                        }

                        // update list
                        updateList();

                        // closing
                        customProgressBar.closeDialog(0);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // closing
                        customProgressBar.closeDialog(0);
                    }
                });
            }
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * This rebuilds the list view from the locks currently flagged as selected, keeping snapshot,
     * lock and key at matching positions for the adapter. When nothing is selected, the adapter
     * is removed and the list is empty.
     */
    private void updateList() {
        // Three parallel lists are built so the adapter receives snapshot, model and key at
        // matching positions.
        ArrayList<DataSnapshot> snapsSelected = new ArrayList<>();
        ArrayList<MyDashboardLocks> locksSelected = new ArrayList<>();
        ArrayList<String> snapKeySelected = new ArrayList<>();

        // loop to get the snaps selected
        for (int i = 0; i < lock_snap_list.size(); i++) {
            if (lock_checked_list.get(i) == true) {
                snapsSelected.add(lock_snap_list.get(i));
                locksSelected.add(lock_list.get(i));
                snapKeySelected.add(lock_snap_push_key_list.get(i));
            }
        }

        // With no selection the adapter is removed, leaving the list view empty rather than
        // showing a stale one.
        if (snapsSelected.size() > 0) {
            // set array adapter
            ArrayAdapter_ManageLockGroupAddGroup adapter = new ArrayAdapter_ManageLockGroupAddGroup(Activity_ManageLockGroupAddGroup.this, snapsSelected, locksSelected, snapKeySelected);
            lv_selected_locks.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            lv_selected_locks.setAdapter(null);
        }

        // get selected count
        int count = countSelected();
        // Full opacity marks the add button as ready at two or more selections; below that it is
        // drawn at 40 percent, matching the check in the click handler.
        if (count >= 2)
            btn_add_group.setAlpha(1);
        else
            btn_add_group.setAlpha(0.40f);
    }

    // count selected
    private int countSelected() {
        // Counts true entries in lock_checked_list; an empty list gives 0.
        int count = 0;
        if (lock_checked_list.size() > 0) {
            for (int i = 0; i < lock_checked_list.size(); i++) {
                if (lock_checked_list.get(i) == true) {
                    count++;
                }
            }
        }
        return count;
    }

    // function to make days arraylist to string
    private String daysToString(ArrayList<Integer> days) {
        // Joins the values with commas and no spaces; an empty list gives an empty string.
        String strReturn = "";
        if (days.size() > 0) {
            for (int i = 0; i < days.size(); i++) {
                if (strReturn.length() > 0)
                    strReturn += ",";
                strReturn += String.valueOf(days.get(i));
            }
        }

        return strReturn;
    }

    // no internet dialog
    private void showNoInternetDialog() {
        // The dialog only informs; dismissing it leaves the screen as it was.
        SweetAlertDialog pDialog = new SweetAlertDialog(Activity_ManageLockGroupAddGroup.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getString(R.string.no_connection));
        pDialog.setContentText(getString(R.string.no_internet));
        pDialog.setConfirmText(getString(R.string.ok));
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    // on activity resume handler
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, before the fetch answers, so the first call
        // sees empty lists; later calls pick up selection changes made while another screen was in
        // front.
        super.onResume();

        // update list list
        updateList();

    }

    // title bar default back button listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow calls finish directly, bypassing the back callback, so no result is set
        // on this path.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so the framework treats any menu selection as handled here.
        return true;
    }

    @Override
    protected void onDestroy() {
        // The buttons are static, so the reference is cleared only if it still points to this
        // instance's view; a newer instance that already replaced it keeps its own button.
        if (btn_add_group == findViewById(R.id.btn_add_group)) btn_add_group = null;
        if (btn_select_lock == findViewById(R.id.btn_select_lock)) btn_select_lock = null;
        super.onDestroy();
    }
}
