package com.drasaren.drasaren_commercial;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
    public static UserAccountInfo mUserAccountInfo;
    boolean get_lock_done;
    boolean get_subs_done;
    FirebaseDatabase database;
    DatabaseVariable mDatabaseVariable;
    public static String currentTimestamp;
    public static Boolean dashboard_loading_firstTime;
    public static Context context;
    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<MyDashboardLocks>();
    public static ArrayList<String> firebaseLockList;
    private static List<MyDashboardLocks> list_AdminLock = new ArrayList<>();
    private static int current_lock_number;
    public static long numberOfLocksOnFirebase;
    private static String owner_locks="";
    private static String lock_name_temp="";
    public static boolean isSomeUserLocksExpired = false;
    public static SwipeRefreshLayout pullToRefresh;
    public SweetAlertDialog loading_dialog;
    public static String user_uid;
    public void initialize_database(){
        /* Database Init */
        mDatabaseVariable = new DatabaseVariable(this);
        DatabaseVariable.db_lock = openOrCreateDatabase(DatabaseVariable.DB_name_lock, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.Create_lock_db);
        DatabaseVariable.db_user = openOrCreateDatabase(DatabaseVariable.DB_name_user, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_user.execSQL(DatabaseVariable.Create_user_db);
        DatabaseVariable.db_tag = openOrCreateDatabase(DatabaseVariable.DB_name_tag, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.Create_tag_db);
        DatabaseVariable.db_buffer = openOrCreateDatabase(DatabaseVariable.DB_buffer, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_buffer.execSQL(DatabaseVariable.Create_buffer_db);

        DatabaseVariable.db_audittrail = openOrCreateDatabase(DatabaseVariable.DB_name_audittrail, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_audittrail.execSQL(DatabaseVariable.Create_audittrail_db);
        DatabaseVariable.db_location = openOrCreateDatabase(DatabaseVariable.DB_name_location, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_location.execSQL(DatabaseVariable.Create_location_db);
    }

    public void getNumberOfLocksOnFirebaseAndRefresh(){
        if(Helper_Network.haveNetworkConnection(context)) {
            get_lock_done = false; get_subs_done = false;
            customProgressBar.ShowProgressBar(context,"syncLock");
            loading_dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            loading_dialog.getProgressHelper().setBarColor(Color.parseColor("#fff5e6"));
            loading_dialog.setTitleText(getString(R.string.dashboard));
            loading_dialog.setContentText(getString(R.string.loading));
            dashboard_loading_firstTime = true;
            final List<String> list_user_locks = new ArrayList<>();
            database = FirebaseDatabase.getInstance();
            DatabaseReference ref = database.getReference("userLocks").child(user_uid);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) { // Clear local locks if none in Firebase, else read them from Firebase
                    numberOfLocksOnFirebase = (int) dataSnapshot.getChildrenCount();
                    if(numberOfLocksOnFirebase==0){
                        get_lock_done = true;
                        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());
                        mUserAccountInfo.clearMyDashboardLockList();
                        listDashboardLock.clear();
                        show_dashboard_list();

                        dashboard_loading_firstTime = false;
                        findGroups();
                    }else {
                        currentTimestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("currentTimeStamp", currentTimestamp);
                        editor.commit();
                        read_online_database();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // Remove locks from MyAdminLocks that are no longer in userLocks
            FirebaseDatabase.getInstance().getReference("userLocks")
                    .child(Firebase_DB_management.userInfo.getUserUID())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                                    if (childSnapshot.hasChild("ip45SerialNumber")) {
                                        String ip45SerialNumber = childSnapshot.child("ip45SerialNumber").getValue(String.class);
                                        list_user_locks.add(ip45SerialNumber);
                                        FirebaseDatabase.getInstance().getReference("MyAdminLocks")
                                                .child(Firebase_DB_management.userInfo.getUserUID())
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot snapshot) {
                                                        if (snapshot.exists()) {
                                                            for (DataSnapshot childSnapshot2 : snapshot.getChildren()) {
                                                                if (childSnapshot2.hasChild("ip45SerialNumber")) {
                                                                    String ip45SerialNumber2 = childSnapshot2.child("ip45SerialNumber").getValue(String.class);
                                                                    if (!list_user_locks.contains(ip45SerialNumber2)) {
                                                                        String keyAdminLock = childSnapshot2.getKey();
                                                                        FirebaseDatabase.getInstance().getReference("MyAdminLocks")
                                                                                .child(Firebase_DB_management.userInfo.getUserUID())
                                                                                .child(keyAdminLock)
                                                                                .removeValue()
                                                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                    @Override
                                                                                    public void onSuccess(Void aVoid) {
                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                    }
                                                });
                                    }
                                }
                                for (String ip45Serial : list_user_locks) {

                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
            checkPayment();
        }
    }

    private int getNumberOfLocksOnPhoneDB(){
        Cursor c_lock;
        c_lock = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query(),null);
        return c_lock.getCount();
    }

    private void read_online_database() {
        isSomeUserLocksExpired = false;//Reset on every read of the online database
        if (Helper_Network.haveNetworkConnection(context)) {
            mUserAccountInfo.clearMyDashboardLockList();
            current_lock_number = 0;
            currentTimestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("currentTimeStamp", currentTimestamp);
            editor.commit();
            database = FirebaseDatabase.getInstance();
            DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());
            DatabaseReference ref = database.getReference("userLocks").child(user_uid);
            ref.keepSynced(true);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());//Clear lockdb before sync
                    firebaseLockList.clear();
                    list_AdminLock.clear();
                    mUserAccountInfo.setAdminLockDetailedList(list_AdminLock);
                    numberOfLocksOnFirebase = dataSnapshot.getChildrenCount();
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) { // each child is a lock
                        DatabaseReference renameLockReference = childSnapshot.getRef().child("Name");
                        String lockKey = "";
                        lockKey = childSnapshot.getRef().getKey();
                        HashMap map = (HashMap) childSnapshot.getValue();
                        lock_name_temp = map.containsKey("Name") ? map.get("Name").toString() : "";
                        String lock_type = map.containsKey("Type") ? map.get("Type").toString() : "";
                        String lock_password = map.containsKey("Password") ? map.get("Password").toString() : "";
                        String lock_address = map.containsKey("ip45SerialNumber") ? map.get("ip45SerialNumber").toString() : "";
                        String isOfflineLock = map.containsKey("isOfflineLock") ? map.get("isOfflineLock").toString() : "";
                        String sharedBy = map.containsKey("sharedBy") ? map.get("sharedBy").toString() : "";
                        String ownedBy = map.containsKey("ownedBy") ? map.get("ownedBy").toString() : "";
                        owner_locks = ownedBy;
                        String shareAccessToken = map.containsKey("shareAccessToken") ? map.get("shareAccessToken").toString() : "";
                        String serverSharingMode = map.containsKey("sharingMode") ? map.get("sharingMode").toString() : "";
                        int shareCount = 0;
                        if (map.containsKey("shareCount")) {
                            shareCount = Integer.valueOf(map.get("shareCount").toString());
                        }
                        int sharePermissionType = 0;
                        if (map.containsKey("sharePermissionType")) {
                            sharePermissionType = Integer.valueOf(map.get("sharePermissionType").toString());
                        }

                        String serverDBKey = map.containsKey("id") ? map.get("id").toString() : "";
                        String shareAccessTokenByAdmin = map.containsKey("shareAccessTokenByAdmin") ? map.get("shareAccessTokenByAdmin").toString() : "";
                        String accessTokenByAdmin = "";
                        String recurringDays = "";
                        if (map.containsKey("recurringDays")) {
                            recurringDays = daysToString((ArrayList<Integer>) childSnapshot.child("recurringDays").getValue());
                        }
                        int startTime = -1;
                        if (childSnapshot.child("selectedRecurringTime").child("startTime").getValue() != null) {
                            startTime = Integer.valueOf(childSnapshot.child("selectedRecurringTime").child("startTime").getValue().toString());
                        }
                        int endTime = -1;
                        if (childSnapshot.child("selectedRecurringTime").child("endTime").getValue() != null) {
                            endTime = Integer.valueOf(childSnapshot.child("selectedRecurringTime").child("endTime").getValue().toString());
                        }
                        int offset = 0;
                        if (childSnapshot.child("selectedRecurringTime").child("offset").getValue() != null) {
                            offset = Integer.valueOf(childSnapshot.child("selectedRecurringTime").child("offset").getValue().toString());
                        }
                        double shareStartTime = 0;
                        if (map.containsKey("shareStartTime")) {
                            shareStartTime = Double.valueOf(map.get("shareStartTime").toString());
                        }
                        double shareEndTime = 0;
                        if (map.containsKey("shareEndTime")) {
                            shareEndTime = Double.valueOf(map.get("shareEndTime").toString());
                        }
                        long newShareEndTime = (long) shareEndTime;
                        String num_shareStartTime = String.valueOf((long) shareStartTime);
                        String num_shareEndTime = String.valueOf((long) newShareEndTime);
                        String lock_model = "GT1000";
                        if (lock_type.equals("4")) {
                            lock_model = "GT2100";
                        } else if (lock_type.equals("3")) {
                            lock_model = "GT2002";
                        } else if (lock_type.equals("2")) {
                            lock_model = "GT1000";
                        } else if (lock_type.equals("1")) {
                            lock_model = "GT3100";
                        }
                        else if (lock_type.equals("7")) {
                            lock_model = "GT5300";
                        }else if (lock_type.equals("8")) {
                            lock_model = "GT5107";
                        }else if (lock_type.equals("9")) {
                            lock_model = "GT5109";
                        }
                        else if (lock_type.equals("10")) {
                            lock_model = "GT2500";
                        }else if (lock_type.equals("11")) {
                            lock_model = "GT2550";
                        }else if (lock_type.equals("12")) {
                            lock_model = "GT6200";
                        }else if (lock_type.equals("13")) {
                            lock_model = "GT5207";
                        }

                        lock_password = decryptPassword(lock_password);//Decrypt lock password
                        if (ownedBy.equals(user_uid) && !sharedBy.contains("@")) {
                            sharePermissionType = 2;
                        }
                        String tempName = lock_name_temp;
                        if (sharedBy.contains("@")) {
                            renameLockReference.setValue(tempName);
                            lock_name_temp = tempName;
                        } else if (!sharedBy.contains("@")) {
                            MyDashboardLocks myLock = new MyDashboardLocks(lock_name_temp, lockKey, sharePermissionType, sharedBy, lock_address,lock_model );//Lock name,Lock key, Lock permission, shared email, lock address, lock model
                            list_AdminLock.add(myLock);
                        }
                        DatabaseVariable.db_lock.execSQL(mDatabaseVariable.lockdb_insert_value(tempName, lock_password, lock_model, "0", "", lock_address, "0", "0", num_shareStartTime, num_shareEndTime, sharedBy, serverDBKey, ownedBy, shareAccessToken, accessTokenByAdmin, isOfflineLock, serverSharingMode, Integer.toString(sharePermissionType), lockKey, shareAccessTokenByAdmin, "", "", recurringDays, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(offset), "", "", "", "", ""));
                        MyDashboardLocks tempMyDashboardLocks = new MyDashboardLocks(tempName, lockKey, sharePermissionType, sharedBy, lock_address,lock_model );
                        mUserAccountInfo.addMyDashboardLockList(tempMyDashboardLocks);
                        firebaseLockList.add(tempName);
                        current_lock_number++;
                    }
                    listDashboardLock = mUserAccountInfo.getMyDashboardLockList();
                    if ((numberOfLocksOnFirebase == current_lock_number) && (dashboard_loading_firstTime == true)) {
                        get_lock_done = true;
                        dashboard_loading_firstTime = false;
                    }
                    findGroups();
                    show_dashboard_list();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            pullToRefresh.setEnabled(true);//Enable pull to refresh widget
        }
    }

    private String daysToString(ArrayList<Integer> list){
        String days = "";
        if(list.size()>0){
            for(int i=0;i<list.size();i++){
                if(days.length()>0){
                    days += ",";
                }
                days += String.valueOf(list.get(i));
            }
        }
        return days;
    }

}
