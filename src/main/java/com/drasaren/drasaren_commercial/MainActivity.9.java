package com.drasaren.drasaren_commercial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drasaren.drasaren_commercial.arrayAdapters.ArrayAdapter_dashboard;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener ,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private ArrayAdapter_dashboard dashboardAdapter;
    public static Context context;
    public static UserAccountInfo mUserAccountInfo;
    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    private static List<MyDashboardLocks> listDashboardLockDisplay = new ArrayList<>();
    private static List<MyDashboardLocks> listSearchedLock = new ArrayList<>();


    private TextInputEditText searchEditText;
    public static ListView dashboard_listview;
    public static int clickFlag = 0;


    public static List<Integer> listLockBattery = new ArrayList<>();
    private static List<Integer> listLockBatteryDisplay = new ArrayList<>();
    public static List<Long> listLockLastSyncDisplay = new ArrayList<>();


    public static boolean lock_settings_status = false;
    public static boolean stopBackStack = false;
    public static String user_uid;

    ArrayList<Boolean> list_nearby_scan_show_ripple;
    public static ArrayList<String> serial_list;


    public static String selected_share_lock_sharedByEmail;

    private void show_dashboard_list() {
        serial_list.clear();
        for (int i = 0; i < listDashboardLock.size(); i++) {
            serial_list.add(listDashboardLock.get(i).getLockSerial());
        }
        // The position is read before the adapter is replaced, because setAdapter resets the
        // scroll. It is restored at the end of this method so the list does not jump back to the
        // top after each refresh.
        int index = dashboard_listview.getFirstVisiblePosition();
        int top = dashboard_listview.getPaddingTop();


        listDashboardLockDisplay = filterLocksByModel();

        listDashboardLockDisplay = sortLocks(listDashboardLockDisplay);

        // These steps run after filtering and sorting, in this order. The low-battery and nearby
        // reorderings come after battery is assigned, and last sync is assigned after both
        // reorderings.
        assignBatteryToDisplayLocks();
        sortPushLowBatteryLocksToTop();
        sortNearbyLocksToTop();
        assignLastSyncToDisplayLocks();

        LinearLayout ll_empty_list = (LinearLayout) findViewById(R.id.ll_empty_list);
        if (listDashboardLockDisplay.size() != 0) ll_empty_list.setVisibility(View.GONE);
        else ll_empty_list.setVisibility(View.VISIBLE);

        // A new adapter and new listeners are attached on every refresh, so the listeners always
        // point at the current display list.
        dashboardAdapter = new ArrayAdapter_dashboard(this, listDashboardLockDisplay, list_nearby_scan_show_ripple, listLockBatteryDisplay, listLockLastSyncDisplay);
        dashboard_listview.setAdapter(dashboardAdapter);
        dashboardAdapter.notifyDataSetChanged();

        lock_settings_status = false;
        UI_BLE.add_lock_mode = false;
        stopBackStack = false;


        // Create the instance of the `SwipeDismissListViewTouchListener` class
        SwipeDismissListViewTouchListener dismissListener = new SwipeDismissListViewTouchListener(dashboard_listview, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Every item may be swiped away
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions, int position) {
                // clickFlag stays 2 while the swipe-delete confirmation is pending. The cancel and
                // dismiss handlers set it back to 0.
                clickFlag = 2;
                lock_settings_status = false;
                TaskManagement.password_varified = false;
                TaskManagement.password_varified_correct = false;
                MyDashboardLocks selected_dashboard_lock = listDashboardLockDisplay.get(position);

                String select_lockName = "", select_lockUID = "";
                select_lockName = selected_dashboard_lock.getLockName();
                select_lockUID = selected_dashboard_lock.getLockUID();
                selected_dashboard_lock.getLockSerial();
                String guestRougeInput = "";

                // Column 16 of the lock row holds the role string checked below. If no row
                // matches, the string stays empty, nothing matches, and deletion is offered.
                Cursor c_lock = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(select_lockUID), null);

                if (c_lock.moveToNext()) {
                    guestRougeInput = c_lock.getString(16);
                }
                c_lock.close();
                // removeLockGroupOffline later compares this name against the saved last selected
                // lock.
                BLEService.selected_lock_name = select_lockName;

                // The outer check uses "-LOCKGROUP", while the inner branch tests "LOCKGROUP".
                // "OTA" and "MULTI" fall through to the generic message. Returning here leaves the
                // swiped row visible.
                if (guestRougeInput.contains("NORMAL") || guestRougeInput.contains("OTA") || guestRougeInput.contains("MULTI") || guestRougeInput.contains("-LOCKGROUP")) {

                    // "NORMAL-GRP" must be tested before "NORMAL", because it also contains
                    // "NORMAL" and would otherwise get the plain lock message.
                    if (guestRougeInput.contains("NORMAL-GRP")) {
                        Toast.makeText(MainActivity.this, R.string.dont_have_permission_delete_lock_group, Toast.LENGTH_LONG).show();

                    } else if (guestRougeInput.contains("NORMAL")) {

                        Toast.makeText(MainActivity.this, R.string.dont_have_permission_delete_lock, Toast.LENGTH_LONG).show();

                    } else if (guestRougeInput.contains("LOCKGROUP")) {
                        Toast.makeText(MainActivity.this, R.string.dont_have_permission_delete_lock_group_lock, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.dont_have_permission_delete_lock, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // ListView children exist only for on-screen rows, so the child index is the
                // adapter position minus the first visible position. For example, position 7 with
                // first visible 5 gives child 2. The row stays hidden while the dialog is open.
                listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.INVISIBLE);

                final SweetAlertDialog pDialog = new SweetAlertDialog(context);
                pDialog.setTitleText(context.getResources().getString(R.string.delete_lock));
                pDialog.setContentText(context.getResources().getString(R.string.are_you_sure_you_want_to_delete_jp));
                pDialog.setConfirmText(context.getResources().getString(R.string.yes));
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // The position indexes listDashboardLockDisplay, not listDashboardLock.
                        removeLock(position);
                    }
                });
                pDialog.setCancelText(context.getResources().getString(R.string.no));
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pDialog.dismissWithAnimation();
                        clickFlag = 0;
                        // The row may have scrolled off screen while the dialog was open, and
                        // getChildAt then returns null.
                        if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                            try {
                                listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This also runs after a confirmed delete, so clickFlag always returns to
                        // 0 whichever way the dialog closes.
                        pDialog.dismissWithAnimation();
                        clickFlag = 0;
                        if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                            try {
                                listView.getChildAt(position - listView.getFirstVisiblePosition()).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                pDialog.show();


            }
        });


        dashboard_listview.setOnTouchListener(dismissListener);
        dashboard_listview.setOnScrollListener(dismissListener.makeScrollListener());

        dashboard_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long lock_id) {


                // Only the first getMaxLocks() rows of the display order can be opened. Taps on
                // later rows only show the limit dialog.
                if (position < mUserAccountInfo.getMaxLocks()) {
                    MainActivity.this.tapOnLock(listDashboardLockDisplay.get(position), false);
                } else {
                    new SweetAlertDialog(MainActivity.context).setTitleText(context.getResources().getString(R.string.lock_limit)).setContentText(context.getResources().getString(R.string.lock_limit_exceeded)).setConfirmText(context.getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).show();
                }
            }
        });


        dashboard_listview.setSelectionFromTop(index, top);
    }


    public void removeLockGroupOffline(int position) {

        MyDashboardLocks lock = listDashboardLockDisplay.get(position);
        String select_lockName = lock.getLockName();
        String select_lockUID = lock.getLockUID();


        // Everything from "/sharedInstances" onward is dropped. For example,
        // "abc/sharedInstances/x" becomes "abc". A value without that marker is used unchanged.
        String final_finalmac = selected_share_lock_sharedByEmail;
        int indexOfDot = (final_finalmac).indexOf("/sharedInstances");
        if (indexOfDot != -1) {
            final_finalmac = final_finalmac.substring(0, indexOfDot);
        }


        FirebaseDatabase firebaseDatabase2 = FirebaseDatabase.getInstance();
        firebaseDatabase2.getReference("userLocks").child(user_uid);
        String modifiedUid = final_finalmac;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseRef = database.getReference("lockGroupManagement").child(final_finalmac);

        // This is a one-time asynchronous read. The local deletions below run at once and do not
        // wait for the remote removal or its result.
        databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        String key = childSnapshot.getKey();

                        // Only the "locks" child of the group is removed. Other children of the
                        // group node are left untouched.
                        if ("locks".equals(key)) {
                            // Delete the "locks" node of this lock group
                            DatabaseReference locksRef = FirebaseDatabase.getInstance().getReference("lockGroupManagement").child(modifiedUid).child("locks");
                            locksRef.removeValue()
                                    .addOnSuccessListener(aVoid -> {
                                        System.out.println("cmdcmd ke 57799912341 success delete lock: " );
                                    })
                                    .addOnFailureListener(e -> {
                                        System.err.println("cmdcmd ke 57799912341 fail to delete : " +e.getMessage());
                                    });
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The lock table is cleared by UID, while the user, tag, audit trail and location tables
        // are cleared by lock name.
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_deleteBy_lockId(select_lockUID));
        DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_delete_value_bylock(select_lockName));
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_delete_value_bylock(select_lockName));
        DatabaseVariable.db_audittrail.execSQL(DatabaseVariable.audittrail_db_delete_value_bylock(select_lockName));
        DatabaseVariable.db_location.execSQL(DatabaseVariable.locationdb_delete_value_bylock(select_lockName));


        mUserAccountInfo.removeAdminLock(select_lockUID);
        mUserAccountInfo.myDashboardLockList.remove(lock);

        // listLockBattery is index-aligned with listDashboardLock, so both are removed at the same
        // index. The size check avoids an out-of-range removal when the battery list is shorter.
        int index = listDashboardLock.indexOf(lock);
        if (index >= 0) {
            listDashboardLock.remove(index);
            if (index < listLockBattery.size()) {
                listLockBattery.remove(index);
            }
        }

        int index1 = listSearchedLock.indexOf(lock);
        // The searched list only changes while a search term is entered.
        if (!searchEditText.getText().toString().isEmpty() && index1 >= 0) {
            listSearchedLock.remove(index1);
            if (index1 < listLockBattery.size()) {
                listLockBattery.remove(index1);
            }
        }
        // The display list is rebuilt only after every source list has been updated.
        show_dashboard_list();
        clickFlag = 0;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String lastSelectedLockName = pref.getString("last_selected_lock_name", "");
        // The saved selection is cleared only when it names the lock being removed. commit writes
        // synchronously.
        if (BLEService.selected_lock_name.equals(lastSelectedLockName)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("last_selected_lock_name", "");
            editor.commit();
        }


    }
}
