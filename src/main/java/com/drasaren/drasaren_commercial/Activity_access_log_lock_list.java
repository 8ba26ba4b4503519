/*
 * Lists the signed-in user's locks from the Firebase "userLocks" node and opens an access-log
 * screen for the lock that is tapped. onCreate binds the views and calls retriveAdminLocks, which
 * also runs on each swipe-to-refresh. retriveAdminLocks reads the user's node once, keeps the
 * locks whose share window covers the current time, and stores them in the static myadmin lists.
 * displaySerial_arrayAdapter then copies those into instance lists with no duplicate serials, and
 * these lists back the ListView. When offline, or when the node is empty, a message goes into
 * tv_msg and a toast is shown.
 */
package com.drasaren.drasaren_commercial;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_accesslog;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.drasaren.drasaren_commercial.liveTracking.Live_Tracking;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_access_log_lock_list extends AppCompatActivity {
    private SwipeRefreshLayout refreshLayout;
    private TextView tv_msg;
    /**
     * These three static lists run in parallel, so index i in each describes one lock; being
     * static, they are shared by all instances of this activity and are cleared at the start of
     * each load.
     */
    public static ArrayList<String> myadminLockSerialNum = new ArrayList<>(), myadminLockModelNum = new ArrayList<>(), myadminLockName = new ArrayList<>();
    /**
     * Set to the snapshot's child count, which counts every lock under the user, including the
     * ones the share-window filter drops.
     */
    private static int currentLockCountNumber = 0;
    ArrayAdapter_accesslog accesslogAdapter;
    View rootView = null;
    /**
     * Parallel lists with one entry per serial; the adapter and the click handler read them by row
     * position.
     */
    List<String> accessLockserialList = new ArrayList<>(), accessLockModelNum = new ArrayList<>(), accessLockName = new ArrayList<>();
    ListView listview;
    FirebaseDatabase database;
    public SweetAlertDialog loading_dialog;
    UserAccountInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_log_lock_list);
        getSupportActionBar().setTitle(R.string.access_locks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = FirebaseDatabase.getInstance();
        userInfo = UserAccountInfo.getInstance();
        listview = findViewById(R.id.access_log_lock_serial_listview);
        tv_msg = findViewById(R.id.tv_msg);
        refreshLayout = findViewById(R.id.refresh_Layout);
        retriveAdminLocks();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is hidden at once, and the progress dialog shows the load
                // instead.
                refreshLayout.setRefreshing(false);
                retriveAdminLocks();
            }
        });
    }

    private void retriveAdminLocks() {
        // Without a connection no read is started, and the lists and adapter keep whatever they
        // showed before.
        if (Helper_Network.haveNetworkConnection(this)) {
            customProgressBar.ShowProgressBar(Activity_access_log_lock_list.this, "pleaseWait");
            // Cleared before the query so a refresh starts from empty rather than appending to the
            // earlier results.
            myadminLockSerialNum.clear();
            myadminLockModelNum.clear();
            myadminLockName.clear();
            currentLockCountNumber = 0;
            // A single-value read fetches the node once, so later database changes appear only
            // after the next refresh.
            database.getReference("userLocks").child(userInfo.getUserUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        tv_msg.setVisibility(View.GONE);
                        currentLockCountNumber = (int) snapshot.getChildrenCount();
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            // Each child is cast to a map, and any of the three fields it lacks
                            // stays a single space.
                            HashMap data = (HashMap) ds.getValue();
                            String Name = " ";
                            String Type = " ";
                            String ip45serial = " ";
                            if (data.containsKey("Name")) {
                                Name = data.get("Name").toString();
                            }
                            if (data.containsKey("Type")) {
                                Type = data.get("Type").toString();
                            }
                            if (data.containsKey("ip45SerialNumber")) {
                                ip45serial = data.get("ip45SerialNumber").toString();
                            }
                            long lockShareStartTime = 0, lockShareEndTime = 0;
                            // Times may be stored as numbers or strings, so they go through
                            // toString and Double.parseDouble and are then truncated to long; for
                            // example 150.9 becomes 150.
                            if (ds.child("shareStartTime").getValue() != null) {
                                lockShareStartTime = (long) Double.parseDouble(ds.child("shareStartTime").getValue().toString());
                            }
                            if (ds.child("shareEndTime").getValue() != null) {
                                lockShareEndTime = (long) Double.parseDouble(ds.child("shareEndTime").getValue().toString());
                            }
                            // The current time is taken in seconds (millis / 1000). A lock is kept
                            // in four cases: it has no window (both bounds 0 or less); it has only
                            // an end that is still ahead; it has only a start that is already
                            // past; or it has both bounds and now lies strictly between them. For
                            // example, start 100 and end 200 keep the lock at now 150 and drop it
                            // at now 250.
                            if ((lockShareStartTime <= 0 && lockShareEndTime <= 0) ||
                                    (lockShareStartTime == 0 && (lockShareEndTime > System.currentTimeMillis() / 1000)) ||
                                    (lockShareEndTime == 0 && (lockShareStartTime < System.currentTimeMillis() / 1000)) ||
                                    (
                                            (lockShareStartTime > 0 && lockShareEndTime > 0) &&
                                                    (lockShareStartTime < System.currentTimeMillis() / 1000) &&
                                                    (lockShareEndTime > System.currentTimeMillis() / 1000))
                            ) {
                                myadminLockSerialNum.add(ip45serial);
                                myadminLockModelNum.add(Type);
                                myadminLockName.add(Name);
                            }
                        }

                        // Reached whenever the node exists, even if every lock was filtered out;
                        // in that case the list shows empty and tv_msg stays hidden.
                        displaySerial_arrayAdapter();
                    } else {
                        tv_msg.setText(getResources().getString(R.string.no_locks_on_firebase));
                        tv_msg.setVisibility(View.VISIBLE);
                        // The instance lists are emptied and an existing adapter is notified, so
                        // rows from an earlier load disappear.
                        accessLockserialList.clear();
                        accessLockModelNum.clear();
                        accessLockName.clear();
                        if (accesslogAdapter != null) {
                            accesslogAdapter.notifyDataSetChanged();
                        }
                        customProgressBar.closeDialog(10);
                        es.dmoral.toasty.Toasty.normal(Activity_access_log_lock_list.this, R.string.no_locks_on_firebase, Activity_access_log_lock_list.this.getResources().getDrawable(R.drawable.ic_announcement_black_24dp)).show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // On a failed read, the static lists are already cleared but the adapter's
                    // lists are untouched, so the rows shown before remain.
                    customProgressBar.closeDialog(0);
                    es.dmoral.toasty.Toasty.normal(Activity_access_log_lock_list.this, error.getMessage(), Activity_access_log_lock_list.this.getResources().getDrawable(R.drawable.ic_announcement_black_24dp)).show();
                }
            });


        } else {
            // The offline message goes both into tv_msg and into a toast with a cloud-off icon.
            tv_msg.setText(getResources().getString(R.string.you_are_not_connected_access_lock));
            tv_msg.setVisibility(View.VISIBLE);
            es.dmoral.toasty.Toasty.normal(this, R.string.you_are_not_connected_access_lock, getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
        }
    }


    private void displaySerial_arrayAdapter() {
        accessLockserialList.clear();
        accessLockModelNum.clear();
        accessLockName.clear();
        for (int i = 0; i < myadminLockSerialNum.size(); i++) {
            // The serial is the key. A serial already in the access lists keeps its first model
            // and name, and later duplicates are skipped. These lists are cleared first, so
            // serials from an earlier load do not stay listed after a refresh.
            if (!accessLockserialList.contains(myadminLockSerialNum.get(i))) {
                accessLockserialList.add(myadminLockSerialNum.get(i));
                accessLockModelNum.add(myadminLockModelNum.get(i));
                accessLockName.add(myadminLockName.get(i));
            }
        }
        // A new adapter is built on each load, over the access lists.
        accesslogAdapter = new ArrayAdapter_accesslog(Activity_access_log_lock_list.this, accessLockserialList, accessLockModelNum, accessLockName);
        // A fresh adapter replaces the previous one, so the notify call that follows only
        // refreshes the list just built.
        listview.setAdapter(accesslogAdapter);
        accesslogAdapter.notifyDataSetChanged();
        customProgressBar.closeDialog(0);
        // The listener is set again on each load; it reads the instance lists by position, and
        // these are the same lists the adapter displays.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                String serialnum = accessLockserialList.get(position);
                String LockModel = accessLockModelNum.get(position);
                // The chosen lock's serial and model are passed to the audit screen under the keys
                // "lockserial" and "lockModel".
                Intent intent = new Intent(view.getContext(), Activity_access_log_audit.class);
                intent.putExtra("lockserial", serialnum);
                intent.putExtra("lockModel", LockModel);
                startActivity(intent);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same display_tracking menu supplies the live-tracking action handled below.
        getMenuInflater().inflate(R.menu.display_tracking, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_button_liveTracking: {
                startActivity(new Intent(this, Live_Tracking.class));
                break;
            }
        }
        // Returns true for every item, including any id not matched by the switch.
        return true;
    }


}
