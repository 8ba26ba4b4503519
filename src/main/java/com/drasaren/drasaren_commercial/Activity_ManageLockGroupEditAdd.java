/*
 * Lets the user pick locks from their own lock list and add them to an existing lock group, whose
 * id arrives as the "group_id" intent extra. fetchLocks reads the user's locks from Firebase once
 * and fills five static lists that stay aligned by index. searchFilter then builds the three
 * aligned add_* lists by applying the search text, the model chips and the exclusion of serials
 * already in Activity_ManageLockGroupEdit.group_lock_list, and updateList shows them. The select
 * button writes the serial of every checked lock under the group's "locks" node and goes back once
 * every write has completed.
 */
package com.drasaren.drasaren_commercial;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_ManageLockGroupEditAdd;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Activity_ManageLockGroupEditAdd extends AppCompatActivity {

    // UI
    ListView lv_locks;
    Button btn_select;
    Button btn_remove_all_locks, btn_add_all_locks;
    TextInputEditText searchEditText;
    Chip chip_heavy_duty, chip_anticut, chip_5th_gen, chip_loto, chip_3rd_4th_gen, chip_loto_nfc;
    Chip[] chip_array;
    /**
     * Boxed Booleans so that Arrays.asList gives a List<Boolean> of six items and contains(true)
     * in searchFilter can test whether any chip is on; index i tracks chip_array[i].
     */
    Boolean[] chip_checked_array = {false, false, false, false, false, false};
    // lock models belonging to each chip, same order as chip_array
    String[][] chip_model_array = {{"GT6200"}, {"GT2550"}, {"GT2500"}, {"GT5107", "GT5109", "GT5300"},
            {"GT2100"}, {"GT5207"}};
    // put locks into arraylist
    public static ArrayList<DataSnapshot> lock_snap_list = new ArrayList<>();
    public static ArrayList<MyDashboardLocks> lock_list = new ArrayList<>();
    public static ArrayList<Boolean> lock_checked_list = new ArrayList<>();
    public static ArrayList<String> lock_snap_push_key_list = new ArrayList<>();
    public static ArrayList<String> lock_snap_serial_list = new ArrayList<>();
    // to filter array
    ArrayList<DataSnapshot> add_lock_snap_list = new ArrayList<>();
    ArrayList<MyDashboardLocks> add_lock_list = new ArrayList<>();
    ArrayList<String> add_lock_snap_push_key_list = new ArrayList<>();
    // data extra
    String search_text = "", extra_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_lock_group_edit_add);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lv_locks = (ListView) findViewById(R.id.lv_locks);
        btn_select = (Button) findViewById(R.id.btn_select_locks);
        searchEditText = findViewById(R.id.tiet_search);
        btn_remove_all_locks = (Button) findViewById(R.id.btn_remove_all_locks);
        btn_add_all_locks = (Button) findViewById(R.id.btn_add_all_locks);


        // getExtras() can return null, and calling getString on it then throws; the catch leaves
        // extra_id as the empty string.
        try {
            Bundle bundle = getIntent().getExtras();
            extra_id = bundle.getString("group_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the selection of every lock that is visible under the current filters; locks
        // hidden by the filters keep their state.
        btn_remove_all_locks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Update Array
                for (int ii=0;ii<add_lock_snap_push_key_list.size();ii++) {
                    for (int i=0;i<lock_snap_push_key_list.size();i++) {
                        if (add_lock_snap_push_key_list.get(ii).equals(lock_snap_push_key_list.get(i))) {
                            lock_checked_list.set(i, false);
                            break;
                        }
                    }
                }

                updateList();
            }
        });

        // Mirror of the remove-all handler: marks every currently visible lock as selected,
        // leaving hidden locks unchanged.
        btn_add_all_locks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Update Array
                for (int ii=0;ii<add_lock_snap_push_key_list.size();ii++) {
                    for (int i=0;i<lock_snap_push_key_list.size();i++) {
                        if (add_lock_snap_push_key_list.get(ii).equals(lock_snap_push_key_list.get(i))) {
                            lock_checked_list.set(i, true);
                            break;
                        }
                    }
                }

                updateList();
            }
        });

        // Checks the network first, then requires at least one selected lock, then asks for
        // confirmation before writing anything.
        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Helper_Network.haveNetworkConnection(Activity_ManageLockGroupEditAdd.this)) {
                    // countSelected counts over all loaded locks, so a lock selected earlier and
                    // now hidden by a filter still counts and is still written.
                    if (countSelected() < 1) {

                        Toast.makeText(Activity_ManageLockGroupEditAdd.this, getString(R.string.please_select_at_least_a_lock), Toast.LENGTH_SHORT).show();

                        return;
                    } else {
                        SweetAlertDialog alert = new SweetAlertDialog(Activity_ManageLockGroupEditAdd.this);
                        alert.setTitleText(getString(R.string.pls_confirm));
                        alert.setContentText(getString(R.string.are_you_sure_you_want_to_add_selected_locks));
                        alert.setConfirmText(getString(R.string.yes));
                        alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                sweetAlertDialog.dismissWithAnimation();
                                // Fixed before the writes start so the completion callbacks know
                                // how many results to wait for; for example three checked locks
                                // give 3, and only the third completion closes the progress bar.
                                final int total_count_task = countSelected();
                                if (extra_id.length()>0) {

                                    customProgressBar.ShowProgressBar(Activity_ManageLockGroupEditAdd.this, "loading");

                                    // Firebase Path
                                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("lockGroupManagement")
                                            .child(Firebase_DB_management.userInfo.getSuperAdminUID()).child(FirebaseAuth.getInstance().getUid()).child(extra_id).child("locks");
                                    // Single-element arrays because the anonymous listener can
                                    // only capture effectively final locals, while the counter and
                                    // failure flag must change across callbacks.
                                    final int[] count_task = {0};
                                    final boolean[] any_failed = {false};
                                    for (int i=0;i<lock_checked_list.size();i++) {
                                        if (lock_checked_list.get(i)) {
                                            // One write per checked lock; writing to the same push
                                            // key again just overwrites that child with the same
                                            // serial.
                                            databaseReference.child(lock_snap_push_key_list.get(i)).setValue(lock_snap_serial_list.get(i))
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {

                                                    // A failure is only recorded here; the user hears
                                                    // about it once all writes have finished, so the
                                                    // progress bar is not closed early.
                                                    if (!task.isSuccessful()) any_failed[0] = true;
                                                    // leave once every write has completed
                                                    if (total_count_task == (++count_task[0])) {
                                                        customProgressBar.closeDialog(0);

                                                        // On any failure the screen stays open so the user
                                                        // can retry; the writes that succeeded are not
                                                        // rolled back.
                                                        if (any_failed[0]) {
                                                            Toast.makeText(Activity_ManageLockGroupEditAdd.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }

                                                        // backtrack
                                                        getOnBackPressedDispatcher().onBackPressed();
                                                    }
                                                }
                                            });

                                        }
                                    }

                                } else {
                                    // pls try again
                                    Toast.makeText(Activity_ManageLockGroupEditAdd.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                                    // Without a group id there is nowhere to write, so the screen
                                    // is left instead of retrying.
                                    getOnBackPressedDispatcher().onBackPressed();
                                }
                            }
                        });
                        alert.setCancelText(getString(R.string.no));
                        alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        alert.show();

                    }

                } else {  // no internet connection
                    showNoInternetDialog();
                }
            }
        });

        // Search
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit rebuilds the filtered lists at once; there is no debounce.
                search_text = editable.toString();
                searchFilter();
            }
        });

        // Model filter chips
        chip_heavy_duty = (Chip) findViewById(R.id.chip_heavy_duty);
        chip_anticut = (Chip) findViewById(R.id.chip_anticut);
        chip_5th_gen = (Chip) findViewById(R.id.chip_5th_gen);
        chip_loto = (Chip) findViewById(R.id.chip_loto);
        chip_3rd_4th_gen = (Chip) findViewById(R.id.chip_3rd_4th_gen);
        chip_loto_nfc = (Chip) findViewById(R.id.chip_loto_nfc);
        // associate chip with boolean value
        chip_array = new Chip[] {chip_heavy_duty, chip_anticut, chip_5th_gen, chip_loto, chip_3rd_4th_gen, chip_loto_nfc};
        // associate booleans with chip
        for (int i=0;i<chip_array.length;i++) {
            // Cleared before the listener is attached, so this reset does not trigger searchFilter
            // before any locks are loaded.
            chip_array[i].setChecked(false);

            // Copy of the loop index for the listener, since the loop variable itself is not
            // effectively final.
            int finalI = i;
            chip_array[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    chip_checked_array[finalI] = b;
                    searchFilter();
                }
            });
        }

        // fetch my locks
        fetchLocks();
    }

    /**
     * Builds a new adapter on each call because searchFilter may replace the add_* list objects
     * with fresh copies, which an older adapter would not see.
     */
    private void updateList() {
        // prepare ListView
        ArrayAdapter_ManageLockGroupEditAdd adapter = new ArrayAdapter_ManageLockGroupEditAdd(
                Activity_ManageLockGroupEditAdd.this, add_lock_snap_list, add_lock_list, add_lock_snap_push_key_list
        );
        lv_locks.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the user's locks once under userLocks / current UID; without a network connection it
     * only shows the offline dialog and leaves the lists as they were.
     */
    private void fetchLocks() {
        if (!Helper_Network.haveNetworkConnection(this)) {
            showNoInternetDialog();
            return;
        }

        customProgressBar.ShowProgressBar(Activity_ManageLockGroupEditAdd.this, "pleaseWait");

        if (FirebaseAuth.getInstance().getUid() != null) {
            // Firebase path
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("userLocks")
                    .child(FirebaseAuth.getInstance().getUid());
            // A single-value read, so later changes in the database are not reflected until the
            // screen is opened again.
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // clear arraylist
                    lock_snap_list.clear();
                    lock_list.clear();
                    lock_snap_push_key_list.clear();
                    lock_snap_serial_list.clear();
                    lock_checked_list.clear();

                    if (snapshot.exists()) {

                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                            // Check Access Type
                            if (snapshot1.child("sharePermissionType").getValue() != null &&
                                    (snapshot1.child("sharePermissionType").getValue().toString().equals("1")
                                    || snapshot1.child("sharePermissionType").getValue().toString().equals("2"))) {

                                // add it in ListView
                                lock_snap_list.add(snapshot1);
                                lock_snap_push_key_list.add(snapshot1.getKey());
                                lock_checked_list.add(false);
                                // get serial
                                lock_snap_serial_list.add(
                                        snapshot1.child("ip45SerialNumber").getValue() != null ?
                                                snapshot1.child("ip45SerialNumber").getValue().toString() : getString(R.string.null_text)
                                );

                                // get data from snapshot
                                String name = "", snap_id = "";
                                String password = "", serial_number = "", isOfflineLock = "";
                                String shared_by = "", owned_by = "", shareAccessToken = "", sharingMode = "", id = "", shareAccessTokenByAdmin = "";
                                String recurringDaysStr = "";
                                int shareCount = 0, permission = 0;
                                long startTime = 0, endTime = 0, timeInterval = 0;
                                long startEpoch = 0, endEpoch = 0;
                                // The child's value is read as a map; each field keeps its
                                // default, empty string or zero, when its key is absent.
                                HashMap hashMap = (HashMap) snapshot1.getValue();
                                if (hashMap.containsKey("Name"))
                                    name = hashMap.get("Name").toString();
                                String type_str = hashMap.containsKey("Type") ?  hashMap.get("Type").toString() : "";
                                if (hashMap.containsKey("Password"))
                                    password = hashMap.get("Password").toString();
                                if (hashMap.containsKey("ip45SerialNumber"))
                                    serial_number = hashMap.get("ip45SerialNumber").toString();
                                if (hashMap.containsKey("isOfflineLock"))
                                    isOfflineLock = hashMap.get("isOfflineLock").toString();
                                if (hashMap.containsKey("sharedBy"))
                                    shared_by = hashMap.get("sharedBy").toString();
                                if (hashMap.containsKey("ownedBy"))
                                    owned_by = hashMap.get("ownedBy").toString();
                                if (hashMap.containsKey("shareAccessToken"))
                                    shareAccessToken = hashMap.get("shareAccessToken").toString();
                                if (hashMap.containsKey("sharingMode"))
                                    sharingMode = hashMap.get("sharingMode").toString();
                                if (hashMap.containsKey("shareCount"))
                                    shareCount = Integer.valueOf(hashMap.get("shareCount").toString());
                                if (hashMap.containsKey("sharePermissionType"))
                                    permission = Integer.valueOf(hashMap.get("sharePermissionType").toString());
                                if (hashMap.containsKey("id"))
                                    id = hashMap.get("id").toString();
                                if (hashMap.containsKey("shareAccessTokenByAdmin"))
                                    shareAccessTokenByAdmin = hashMap.get("shareAccessTokenByAdmin").toString();
                                if (hashMap.containsKey("snapID"))
                                    snap_id = hashMap.get("snapID").toString();
                                if (hashMap.containsKey("recurringDays")) {
                                    ArrayList<Integer> recurringDays;
                                    // Firebase returns lists of numbers as Long values, so the
                                    // elements are joined by daysToString through String.valueOf
                                    // rather than used as ints.
                                    recurringDays = (ArrayList<Integer>) snapshot1.child("recurringDays").getValue();
                                    recurringDaysStr = daysToString(recurringDays);
                                }
                                if (snapshot1.child("selectedRecurringTime").hasChild("startTime"))
                                    startEpoch = Integer.valueOf(snapshot1.child("selectedRecurringTime").child("startTime").getValue().toString());
                                if (snapshot1.child("selectedRecurringTime").hasChild("endTime"))
                                    endEpoch = Integer.valueOf(snapshot1.child("selectedRecurringTime").child("endTime").getValue().toString());
                                if (snapshot1.child("selectedRecurringTime").hasChild("offset"))
                                    timeInterval = Integer.valueOf(snapshot1.child("selectedRecurringTime").child("offset").getValue().toString());
                                if (hashMap.containsKey("shareStartTime")) {
                                    startTime = (long) Double.valueOf(hashMap.get("shareStartTime").toString()).doubleValue();
                                }
                                if (hashMap.containsKey("shareEndTime")) {
                                    long temp = (long) Double.valueOf(hashMap.get("shareEndTime").toString()).doubleValue();
                                    endTime = temp;
                                }

                                String startDateTimeStr = String.valueOf(startTime);
                                String endDateTimeStr = String.valueOf(endTime);

                                // find model from snapshot
                                String model = "GT1000";
                                if (type_str.equals("4")) model = "GT2100";
                                else if (type_str.equals("3")) model = "GT2002";
                                else if (type_str.equals("2")) model = "GT1000";
                                else if (type_str.equals("1")) model = "GT3100";
                                else if (type_str.equals("7")) model = "GT5300";
                                else if (type_str.equals("8")) model = "GT5107";
                                else if (type_str.equals("9")) model = "GT5109";
                                else if (type_str.equals("10")) model = "GT2500";
                                else if (type_str.equals("11")) model = "GT2550";
                                else if (type_str.equals("12")) model = "GT6200";
                                else if (type_str.equals("13")) model = "GT5207";

                                // A lock owned by the current user whose sharedBy holds no "@" is
                                // given permission 2 whatever sharePermissionType said.
                                if (owned_by.equals(FirebaseAuth.getInstance().getUid()) && !shared_by.contains("@"))
                                    permission = 2;
                                MyDashboardLocks myDashboardLocks = new MyDashboardLocks(
                                        name, snap_id, permission, shared_by, serial_number, model
                                );
                                lock_list.add(myDashboardLocks);
                            }
                        }
                    }

                    // Runs the filters on the fresh data so the list respects any search text or
                    // chips set while loading.
                    searchFilter();
                    customProgressBar.closeDialog(0);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    customProgressBar.closeDialog(0);
                    Toast.makeText(Activity_ManageLockGroupEditAdd.this, getString(R.string.error_pls_try_again), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    // filter search
    private void searchFilter() {
        // check out current lock_group list whether have the serial or not
        final ArrayList<String> group_serial_list = new ArrayList<>();
        // Serials of locks already in the group, read from the static list on
        // Activity_ManageLockGroupEdit; those locks must not be offered again.
        for (int i=0;i<Activity_ManageLockGroupEdit.group_lock_list.size();i++) {
            group_serial_list.add(Activity_ManageLockGroupEdit.group_lock_list.get(i).getLockSerial());
        }

        String filter = search_text.toLowerCase();
        add_lock_list.clear();
        add_lock_snap_list.clear();
        add_lock_snap_push_key_list.clear();

        // if no filter, NO NEED
        if (filter.length() == 0) {
            // Copies rather than the static lists themselves, so the removals below never touch
            // lock_list and its siblings.
            add_lock_list = new ArrayList<>(lock_list);
            add_lock_snap_list = new ArrayList<>(lock_snap_list);
            add_lock_snap_push_key_list = new ArrayList<>(lock_snap_push_key_list);
        } else {
            // 1st filter - description search
            for (int i=0; i<lock_list.size(); i++) {
                if (!lock_list.get(i).getLockName().toLowerCase().contains(filter) &&
                        !lock_list.get(i).getLockSerial().toLowerCase().contains(filter) &&
                        !lock_list.get(i).getSharedBy().toLowerCase().contains(filter)) {
                } else {
                    add_lock_list.add(lock_list.get(i));
                    add_lock_snap_list.add(lock_snap_list.get(i));
                    add_lock_snap_push_key_list.add(lock_snap_push_key_list.get(i));    // add the push key into this for separate arrayadapter
                }
            }
        }

        // 2nd filter - chip selection
        if (Arrays.asList(chip_checked_array).contains(true)) {
            for (int i = 0; i< chip_checked_array.length; i++) {
                if (chip_checked_array[i].equals(false)) {
                    // Walks backwards so removing index x does not shift the items still to be
                    // checked.
                    for (int x=add_lock_list.size()-1; x>=0; x--) {
                        if (Arrays.asList(chip_model_array[i]).contains(add_lock_list.get(x).getLockType())) {
                            add_lock_list.remove(x);
                            add_lock_snap_list.remove(x);
                            add_lock_snap_push_key_list.remove(x);
                        }
                    }
                }
            }
        }

        // 3rd filter - existing lock must be filtered out
            for (int i = add_lock_list.size()-1; i>=0; i--) {
                for (int x=0;x<group_serial_list.size();x++) {
                    if (add_lock_list.get(i).getLockSerial().equals(group_serial_list.get(x))) {
                        // remove this item
                        add_lock_list.remove(i);
                        add_lock_snap_list.remove(i);
                        add_lock_snap_push_key_list.remove(i);

                        break;
                    }
                }
            }

        // update Listview
        updateList();
    }

    // to handle when some item on the navbar is chosen.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home arrow is handled, and it closes the screen; true is returned
        // for any item, so no item is passed on.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    // offline dialog
    private void showNoInternetDialog() {
        SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(getString(R.string.no_connection));
        alertDialog.setContentText(getString(R.string.no_internet));
        alertDialog.setConfirmText(getString(R.string.ok));
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        alertDialog.show();
    }

    /**
     * Joins the day numbers with commas and no spaces, for example [1, 3, 5] gives "1,3,5"; an
     * empty list gives the empty string.
     */
    private String daysToString(ArrayList<Integer> recurringDays) {
        String recurringDaysStr = "";
        if (recurringDays.size() > 0) {
            for (int i = 0; i < recurringDays.size(); i++) {
                // A comma is added only before the second and later items, so the result never
                // starts or ends with one.
                if (recurringDaysStr.length() > 0)
                    recurringDaysStr = recurringDaysStr + ",";
                recurringDaysStr = recurringDaysStr + String.valueOf(recurringDays.get(i));
            }
        }

        return recurringDaysStr;
    }

    /**
     * Counts selected entries across every loaded lock, not only the filtered ones; returns 0
     * before fetchLocks has filled the list.
     */
    private int countSelected() {
        int ret = 0;

        if (lock_checked_list.size() > 0) {
            for (int i = 0; i < lock_checked_list.size(); i++) {
                if (lock_checked_list.get(i)) {
                    ++ret;
                }
            }
        }

        return ret;
    }

}
