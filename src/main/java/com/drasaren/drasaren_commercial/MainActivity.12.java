package com.drasaren.drasaren_commercial;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static String lock_name_temp = "";
    public static ArrayList<String> firebaseLockList;
    private static int current_lock_number;
    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    private static List<MyDashboardLocks> list_AdminLock = new ArrayList<>();
    public static UserAccountInfo mUserAccountInfo;
    public static String user_uid;
    DatabaseVariable mDatabaseVariable;
    FirebaseDatabase database;

    private void fetchLockGroups() {

        ArrayList<String> user_group_keys = new ArrayList<>();
        ArrayList<String> lg_name = new ArrayList<>();
        ArrayList<String> lg_owner_uid = new ArrayList<>();
        ArrayList<Object> lg_owner_locks = new ArrayList<>();
        ArrayList<String> lg_recipient_type = new ArrayList<>();
        ArrayList<String> lg_recipient_name = new ArrayList<>();
        ArrayList<Long> lg_start_time = new ArrayList<>();
        ArrayList<Long> lg_end_time = new ArrayList<>();
        ArrayList<String> lg_share_mode = new ArrayList<>();
        ArrayList<Boolean> lg_allow_access = new ArrayList<>();
        ArrayList<Boolean> lg_allow_offline = new ArrayList<>();
        ArrayList<Boolean> lg_offline_retract_access = new ArrayList<>();
        ArrayList<Integer> lg_permission_type = new ArrayList<>();
        ArrayList<String> lg_path = new ArrayList<>();

        DatabaseReference user_groups_ref = database
                .getReference("groupAccounts")
                .child(mUserAccountInfo.getSuperAdminUID())
                .child("userGroups")
                .child(mUserAccountInfo.getUserUID())
                .child("groups");

        DatabaseReference lg_ref = database
                .getReference("lockGroupManagement")
                .child(mUserAccountInfo.getSuperAdminUID());

        user_groups_ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        user_group_keys.add(child.getKey());
                    }

                    lg_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot lg_snapshot) {

                            if (lg_snapshot.exists()) {

                                for (DataSnapshot owner : lg_snapshot.getChildren()) {

                                    String owner_uid = owner.getKey();

                                    Iterator<DataSnapshot> it = owner.getChildren().iterator();

                                    while (it.hasNext()) {

                                        DataSnapshot lg = it.next();

                                        if (lg.hasChild("sharedInstances")) {

                                            Iterator<DataSnapshot> I = lg.child("sharedInstances").getChildren().iterator();

                                            while (I.hasNext()) {

                                                DataSnapshot lg_si = I.next();

                                                if (user_group_keys.contains(lg_si.child("recipientUID").getValue().toString()) || lg_si.child("recipientUID").getValue().toString().equals(FirebaseAuth.getInstance().getUid())) {

                                                    if (lg.hasChild("locks")) {

                                                        String[] locks_arr = new String[(int) lg.child("locks").getChildrenCount()]; //collecting the group's lock keys
                                                        Iterator<DataSnapshot> J = lg.child("locks").getChildren().iterator();

                                                        int k = 0;

                                                        while (J.hasNext()) {
                                                            locks_arr[k] = J.next().getKey();
                                                            k++;
                                                        }

                                                        //add lg attributes
                                                        lg_name.add(lg.child("name").getValue().toString());
                                                        lg_owner_uid.add(owner_uid);
                                                        lg_owner_locks.add(locks_arr);
                                                        lg_recipient_type.add(lg_si.child("recipientType").getValue().toString());
                                                        lg_recipient_name.add(lg_si.child("recipientName").getValue().toString());
                                                        lg_start_time.add((long) Float.parseFloat(lg_si.child("shareStartTime").getValue().toString()));
                                                        lg_end_time.add((long) Float.parseFloat(lg_si.child("shareEndTime").getValue().toString()));
                                                        lg_share_mode.add(lg_si.child("sharingMode").getValue().toString());
                                                        lg_allow_access.add(Boolean.parseBoolean(lg_si.child("allowAccess").getValue().toString()));
                                                        lg_allow_offline.add(Boolean.parseBoolean(lg_si.child("isOfflineLock").getValue().toString()));
                                                        if (lg_si.hasChild("isOfflineAccessRetracted")) {
                                                            lg_offline_retract_access.add(Boolean.parseBoolean(String.valueOf(lg_si.child("isOfflineAccessRetracted").getValue())));
                                                        } else {
                                                            lg_offline_retract_access.add(false);
                                                        }
                                                        lg_permission_type.add(Integer.parseInt(lg_si.child("sharePermissionType").getValue().toString()));
                                                        lg_path.add(lg_si.getRef().toString());
                                                    }

                                                } else {
                                                    MainActivity.this.closeDialogAfterFetchingLocks();
                                                }
                                            }
                                        } else {
                                            MainActivity.this.closeDialogAfterFetchingLocks();
                                        }
                                    }
                                }

                                //dumping lg_owner_locks
                                ArrayList<String> owner_lock_list = new ArrayList<>();
                                for (int a = 0; a < lg_owner_locks.size(); a++) {
                                    owner_lock_list.add(Arrays.toString((Object[]) lg_owner_locks.get(a)));
                                }

                                //fetching each owner's locks, processed once all have arrived
                                final DataSnapshot[] owner_locks_snapshot = new DataSnapshot[lg_owner_uid.size()];

                                final int fetch_locks_count = lg_owner_uid.size();
                                final int[] fetch_locks_index = {0};

                                for (int b = 0; b < lg_owner_uid.size(); b++) {

                                    final int finalB = b; // variable to store b temporarily

                                    FirebaseDatabase.getInstance()
                                            .getReference("userLocks")
                                            .child(lg_owner_uid.get(b))
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                    owner_locks_snapshot[finalB] = snapshot;
                                                    fetch_locks_index[0]++;

                                                    if (fetch_locks_count == fetch_locks_index[0]) {

                                                        MainActivity.this.fetchLockBatteryAndLastSync();

                                                        for (int c = 0; c < owner_locks_snapshot.length; c++) {

                                                            if (!lg_allow_offline.get(c) || !lg_offline_retract_access.get(c)) {

                                                                for (DataSnapshot mDatasnapshot : owner_locks_snapshot[c].getChildren()) {

                                                                    String lock_firebase_uid = mDatasnapshot.getKey();

                                                                    if (Arrays.asList((String[]) lg_owner_locks.get(c)).contains(lock_firebase_uid)) {

                                                                        DatabaseReference ref = mDatasnapshot.getRef();
                                                                        DatabaseReference mNameReference = ref.child("Name");

                                                                        final String modifiedLockUid = ref.getKey() + c; //lock key suffixed with the group index

                                                                        HashMap<String, Object> map = (HashMap<String, Object>) mDatasnapshot.getValue();

                                                                        lock_name_temp = map.containsKey("Name") ? map.get("Name").toString() : "";

                                                                        String Type = "";
                                                                        String Password = "";
                                                                        String ip45SerialNumber = "";
                                                                        String isOfflineLock = "";
                                                                        String sharedBy = "";
                                                                        String ownedBy = "";
                                                                        String shareAccessToken = "";
                                                                        int shareCount = 0;
                                                                        String recurringDays = "";
                                                                        int startTime = -1;
                                                                        int endTime = -1;
                                                                        int offset = 0;

                                                                        if (Type != null) {
                                                                            Type = map.containsKey("Type") ? map.get("Type").toString() : "";
                                                                        }
                                                                        if (Password != null) {
                                                                            Password = map.containsKey("Password") ? map.get("Password").toString() : "";
                                                                        }
                                                                        if (ip45SerialNumber != null) {
                                                                            ip45SerialNumber = map.containsKey("ip45SerialNumber") ? map.get("ip45SerialNumber").toString() : "";
                                                                        }
                                                                        if (isOfflineLock != null) {
                                                                            isOfflineLock = map.containsKey("isOfflineLock") ? map.get("isOfflineLock").toString() : "";
                                                                        }
                                                                        if (sharedBy != null) {
                                                                            sharedBy = map.containsKey("sharedBy") ? map.get("sharedBy").toString() : "";
                                                                        }
                                                                        if (ownedBy != null) {
                                                                            ownedBy = map.containsKey("ownedBy") ? map.get("ownedBy").toString() : "";
                                                                        }
                                                                        if (shareAccessToken != null) {
                                                                            shareAccessToken = map.containsKey("shareAccessToken") ? map.get("shareAccessToken").toString() : "";
                                                                        }

                                                                        String shareMode = (map.containsKey("sharingMode") ? map.get("sharingMode").toString() : "") + "-LOCKGROUP";

                                                                        shareCount = map.containsKey("shareCount") ? Integer.valueOf(map.get("shareCount").toString()) : 0;

                                                                        int permissionType = map.containsKey("sharePermissionType") ? Integer.valueOf(map.get("sharePermissionType").toString()) : 0;

                                                                        String lockLogId = map.containsKey("id") ? map.get("id").toString() : "";

                                                                        String shareAccessTokenByAdmin1 = map.containsKey("shareAccessTokenByAdmin") ? map.get("shareAccessTokenByAdmin").toString() : "";

                                                                        if (map.containsKey("recurringDays")) {
                                                                            ArrayList<Integer> _recurringDays = (ArrayList<Integer>) mDatasnapshot.child("recurringDays").getValue();
                                                                            recurringDays = MainActivity.this.daysToString(_recurringDays);
                                                                        }

                                                                        startTime = mDatasnapshot.child("selectedRecurringTime").child("startTime").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("startTime").getValue().toString()) : -1;
                                                                        endTime = mDatasnapshot.child("selectedRecurringTime").child("endTime").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("endTime").getValue().toString()) : -1;
                                                                        offset = mDatasnapshot.child("selectedRecurringTime").child("offset").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("offset").getValue().toString()) : 0;

                                                                        double shareStartTime = map.containsKey("shareStartTime") ? Double.valueOf(map.get("shareStartTime").toString()) : 0;
                                                                        double shareEndTime = map.containsKey("shareEndTime") ? Double.valueOf(map.get("shareEndTime").toString()) : 0;

                                                                        //raise share start/end times that are below the lock group's times
                                                                        shareStartTime = shareStartTime < lg_start_time.get(c) ? lg_start_time.get(c) : shareStartTime;
                                                                        shareEndTime = (shareEndTime < lg_end_time.get(c)) ? lg_end_time.get(c) : shareEndTime;


                                                                        final String startDateTime = String.valueOf((long) shareStartTime);
                                                                        final String endDateTime = String.valueOf((long) shareEndTime);

                                                                        String model = "0";
                                                                        if (Type.equals("4")) {
                                                                            model = "GT2100";
                                                                        } else if (Type.equals("3")) {
                                                                            model = "GT2002";
                                                                        } else if (Type.equals("2")) {
                                                                            model = "GT1000";
                                                                        } else if (Type.equals("1")) {
                                                                            model = "GT3100";
                                                                        } else if (Type.equals("7")) {
                                                                            model = "GT5300";
                                                                        } else if (Type.equals("8")) {
                                                                            model = "GT5107";
                                                                        } else if (Type.equals("9")) {
                                                                            model = "GT5109";
                                                                        } else if (Type.equals("10")) {
                                                                            model = "GT2500";
                                                                        } else if (Type.equals("11")) {
                                                                            model = "GT2550";
                                                                        } else if (Type.equals("12")) {
                                                                            model = "GT6200";
                                                                        } else if (Type.equals("13")) {
                                                                            model = "GT5207";
                                                                        } else {
                                                                            model = "GT1000";
                                                                        }
                                                                        //decrypting password
                                                                        String password = MainActivity.this.decryptPassword(Password);


                                                                        permissionType = (ownedBy.equals(MainActivity.user_uid) && !sharedBy.contains("@")) ? 2 : permissionType;

                                                                        String lockNameTemp = lock_name_temp;

                                                                        if (sharedBy.contains("@")) {
                                                                            mNameReference.setValue(lockNameTemp);
                                                                            lock_name_temp = lockNameTemp;
                                                                        } else if (!sharedBy.contains("@")) {

                                                                            MyDashboardLocks mAdminLock = new MyDashboardLocks(lock_name_temp, modifiedLockUid, permissionType, sharedBy, ip45SerialNumber, model);
                                                                            list_AdminLock.add(mAdminLock);
                                                                        }

                                                                        String lockPath = lg_path.get(c).substring(63, lg_path.get(c).length());

                                                                        permissionType = lg_permission_type.get(c) < permissionType ? lg_permission_type.get(c) : permissionType; //use the more constrained permissionType

                                                                        String lg_name_value = lg_name.get(c);

                                                                        //adding lockGroup lock entry to db_lock
                                                                        DatabaseVariable.db_lock.execSQL(mDatabaseVariable.lockdb_insert_value(MainActivity.lock_name_temp, password, model, "0", "", ip45SerialNumber, "0", endDateTime, startDateTime, endDateTime, lockPath, lockLogId, ownedBy, shareAccessToken, "", String.valueOf(lg_allow_offline.get(c)), shareMode, Integer.toString(permissionType), modifiedLockUid, shareAccessTokenByAdmin1, lg_name_value, "", recurringDays, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(offset), "", lg_recipient_type.get(c), lg_recipient_name.get(c), "",""));

                                                                        MyDashboardLocks mDashboardLock = new MyDashboardLocks(lock_name_temp, modifiedLockUid, permissionType, lockPath, ip45SerialNumber, model);
                                                                        mUserAccountInfo.addMyDashboardLockList(mDashboardLock);
                                                                        firebaseLockList.add(lock_name_temp);
                                                                        current_lock_number++;

                                                                    }
                                                                }
                                                            }

                                                        }

                                                        listDashboardLock = mUserAccountInfo.getMyDashboardLockList();

                                                        MainActivity.this.show_dashboard_list();

                                                        customProgressBar.closeDialog(20);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                }
                            } else {
                                MainActivity.this.fetchLockBatteryAndLastSync();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                } else {
                    MainActivity.this.fetchLockBatteryAndLastSync();
                    FirebaseDatabase.getInstance()
                            .getReference("lockGroupManagement")
                            .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    if (snapshot.exists()) {

                                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                                            String owner_uid = snapshot1.getKey();

                                            Iterator<DataSnapshot> it = snapshot1.getChildren().iterator();

                                            while (it.hasNext()) {

                                                DataSnapshot lg = it.next();

                                                if (lg.hasChild("sharedInstances")) {

                                                    Iterator<DataSnapshot> I = lg.child("sharedInstances").getChildren().iterator();

                                                    MainActivity.this.fetchLockBatteryAndLastSync();

                                                    while (I.hasNext()) {

                                                        DataSnapshot lg_si = I.next();

                                                        if (Firebase_DB_management.userInfo.getUserUID().contains(lg_si.child("recipientUID").getValue().toString()) ||
                                                                lg_si.child("recipientUID").getValue().toString().equals(FirebaseAuth.getInstance().getUid())) {

                                                            if (lg.hasChild("locks")) {

                                                                String[] locks_arr = new String[(int) lg.child("locks").getChildrenCount()]; //collecting the group's lock keys
                                                                Iterator<DataSnapshot> J = lg.child("locks").getChildren().iterator();

                                                                int k = 0;

                                                                while (J.hasNext()) {
                                                                    locks_arr[k] = J.next().getKey();
                                                                    k++;
                                                                }

                                                                //add lg attributes
                                                                lg_name.add(lg.child("name").getValue().toString());
                                                                lg_owner_uid.add(owner_uid);
                                                                lg_owner_locks.add(locks_arr);
                                                                lg_recipient_type.add(lg_si.child("recipientType").getValue().toString());
                                                                lg_recipient_name.add(lg_si.child("recipientName").getValue().toString());
                                                                lg_start_time.add((long) Float.parseFloat(lg_si.child("shareStartTime").getValue().toString()));
                                                                lg_end_time.add((long) Float.parseFloat(lg_si.child("shareEndTime").getValue().toString()));
                                                                lg_share_mode.add(lg_si.child("sharingMode").getValue().toString());
                                                                lg_allow_access.add(Boolean.parseBoolean(lg_si.child("allowAccess").getValue().toString()));
                                                                lg_allow_offline.add(Boolean.parseBoolean(lg_si.child("isOfflineLock").getValue().toString()));
                                                                if (lg_si.hasChild("isOfflineAccessRetracted")) {
                                                                    lg_offline_retract_access.add(Boolean.parseBoolean(String.valueOf(lg_si.child("isOfflineAccessRetracted").getValue())));
                                                                } else {
                                                                    lg_offline_retract_access.add(false);
                                                                }
                                                                lg_permission_type.add(Integer.parseInt(lg_si.child("sharePermissionType").getValue().toString()));
                                                                lg_path.add(lg_si.getRef().toString());
                                                            }

                                                        }

                                                    }
                                                }
                                            }
                                        }

                                        //dumping lg_owner_locks
                                        ArrayList<String> owner_lock_list = new ArrayList<>();
                                        for (int a = 0; a < lg_owner_locks.size(); a++) {
                                            owner_lock_list.add(Arrays.toString((Object[]) lg_owner_locks.get(a)));
                                        }

                                        //fetching each owner's locks, processed once all have arrived
                                        final DataSnapshot[] owner_locks_snapshot = new DataSnapshot[lg_owner_uid.size()];

                                        final int fetch_locks_count = lg_owner_uid.size();
                                        final int[] fetch_locks_index = {0};

                                        for (int b = 0; b < lg_owner_uid.size(); b++) {

                                            final int finalB = b; // variable to store b temporarily

                                            FirebaseDatabase.getInstance()
                                                    .getReference("userLocks")
                                                    .child(lg_owner_uid.get(b))
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                            owner_locks_snapshot[finalB] = snapshot;
                                                            fetch_locks_index[0]++;

                                                            if (fetch_locks_count == fetch_locks_index[0]) {

                                                                MainActivity.this.fetchLockBatteryAndLastSync();

                                                                for (int c = 0; c < owner_locks_snapshot.length; c++) {

                                                                    if (!lg_allow_offline.get(c) || !lg_offline_retract_access.get(c)) {

                                                                        for (DataSnapshot mDatasnapshot : owner_locks_snapshot[c].getChildren()) {

                                                                            String lock_firebase_uid = mDatasnapshot.getKey();

                                                                            if (Arrays.asList((String[]) lg_owner_locks.get(c)).contains(lock_firebase_uid)) {

                                                                                DatabaseReference ref = mDatasnapshot.getRef();
                                                                                DatabaseReference mNameReference = ref.child("Name");

                                                                                final String modifiedLockUid = ref.getKey() + c; //lock key suffixed with the group index

                                                                                HashMap<String, Object> map = (HashMap<String, Object>) mDatasnapshot.getValue();

                                                                                lock_name_temp = map.containsKey("Name") ? map.get("Name").toString() : "";

                                                                                String Type = "";
                                                                                String Password = "";
                                                                                String ip45SerialNumber = "";
                                                                                String isOfflineLock = "";
                                                                                String sharedBy = "";
                                                                                String ownedBy = "";
                                                                                String shareAccessToken = "";
                                                                                int shareCount = 0;
                                                                                String recurringDays = "";
                                                                                int startTime = -1;
                                                                                int endTime = -1;
                                                                                int offset = 0;

                                                                                if (Type != null) {
                                                                                    Type = map.containsKey("Type") ? map.get("Type").toString() : "";
                                                                                }
                                                                                if (Password != null) {
                                                                                    Password = map.containsKey("Password") ? map.get("Password").toString() : "";
                                                                                }
                                                                                if (ip45SerialNumber != null) {
                                                                                    ip45SerialNumber = map.containsKey("ip45SerialNumber") ? map.get("ip45SerialNumber").toString() : "";
                                                                                }
                                                                                if (isOfflineLock != null) {
                                                                                    isOfflineLock = map.containsKey("isOfflineLock") ? map.get("isOfflineLock").toString() : "";
                                                                                }
                                                                                if (sharedBy != null) {
                                                                                    sharedBy = map.containsKey("sharedBy") ? map.get("sharedBy").toString() : "";
                                                                                }
                                                                                if (ownedBy != null) {
                                                                                    ownedBy = map.containsKey("ownedBy") ? map.get("ownedBy").toString() : "";
                                                                                }
                                                                                if (shareAccessToken != null) {
                                                                                    shareAccessToken = map.containsKey("shareAccessToken") ? map.get("shareAccessToken").toString() : "";
                                                                                }
                                                                                String shareMode = (map.containsKey("sharingMode") ? map.get("sharingMode").toString() : "") + "-LOCKGROUP";

                                                                                shareCount = map.containsKey("shareCount") ? Integer.valueOf(map.get("shareCount").toString()) : 0;

                                                                                int permissionType = map.containsKey("sharePermissionType") ? Integer.valueOf(map.get("sharePermissionType").toString()) : 0;

                                                                                String lockLogId = map.containsKey("id") ? map.get("id").toString() : "";

                                                                                String shareAccessTokenByAdmin1 = map.containsKey("shareAccessTokenByAdmin") ? map.get("shareAccessTokenByAdmin").toString() : "";

                                                                                if (map.containsKey("recurringDays")) {
                                                                                    ArrayList<Integer> _recurringDays = (ArrayList<Integer>) mDatasnapshot.child("recurringDays").getValue();
                                                                                    recurringDays = MainActivity.this.daysToString(_recurringDays);
                                                                                }

                                                                                startTime = mDatasnapshot.child("selectedRecurringTime").child("startTime").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("startTime").getValue().toString()) : -1;
                                                                                endTime = mDatasnapshot.child("selectedRecurringTime").child("endTime").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("endTime").getValue().toString()) : -1;
                                                                                offset = mDatasnapshot.child("selectedRecurringTime").child("offset").getValue()!=null ? Integer.valueOf(mDatasnapshot.child("selectedRecurringTime").child("offset").getValue().toString()) : 0;

                                                                                double shareStartTime = map.containsKey("shareStartTime") ? Double.valueOf(map.get("shareStartTime").toString()) : 0;
                                                                                double shareEndTime = map.containsKey("shareEndTime") ? Double.valueOf(map.get("shareEndTime").toString()) : 0;

                                                                                //raise share start/end times that are below the lock group's times
                                                                                shareStartTime = shareStartTime < lg_start_time.get(c) ? lg_start_time.get(c) : shareStartTime;
                                                                                shareEndTime = (shareEndTime < lg_end_time.get(c)) ? lg_end_time.get(c) : shareEndTime;

                                                                                final String startDateTime = String.valueOf((long) shareStartTime);
                                                                                final String endDateTime = String.valueOf((long) shareEndTime);

                                                                                String model = "0";
                                                                                if (Type.equals("4")) {
                                                                                    model = "GT2100";
                                                                                } else if (Type.equals("3")) {
                                                                                    model = "GT2002";
                                                                                } else if (Type.equals("2")) {
                                                                                    model = "GT1000";
                                                                                } else if (Type.equals("1")) {
                                                                                    model = "GT3100";
                                                                                } else if (Type.equals("7")) {
                                                                                    model = "GT5300";
                                                                                } else if (Type.equals("8")) {
                                                                                    model = "GT5107";
                                                                                } else if (Type.equals("9")) {
                                                                                    model = "GT5109";
                                                                                } else if (Type.equals("10")) {
                                                                                    model = "GT2500";
                                                                                } else if (Type.equals("11")) {
                                                                                    model = "GT2550";
                                                                                } else if (Type.equals("12")) {
                                                                                    model = "GT6200";
                                                                                } else if (Type.equals("13")) {
                                                                                    model = "GT5207";
                                                                                } else {
                                                                                    model = "GT1000";
                                                                                }
                                                                                //decrypting password
                                                                                String password = MainActivity.this.decryptPassword(Password);


                                                                                permissionType = (ownedBy.equals(MainActivity.user_uid) && !sharedBy.contains("@")) ? 2 : permissionType;

                                                                                String lockNameTemp = lock_name_temp;

                                                                                if (sharedBy.contains("@")) {
                                                                                    mNameReference.setValue(lockNameTemp);
                                                                                    lock_name_temp = lockNameTemp;
                                                                                } else if (!sharedBy.contains("@")) {

                                                                                    MyDashboardLocks mAdminLock = new MyDashboardLocks(lock_name_temp, modifiedLockUid, permissionType, sharedBy, ip45SerialNumber, model);
                                                                                    list_AdminLock.add(mAdminLock);
                                                                                }

                                                                                String lockPath = lg_path.get(c).substring(63, lg_path.get(c).length());

                                                                                permissionType = lg_permission_type.get(c) < permissionType ? lg_permission_type.get(c) : permissionType; //use the more constrained permissionType

                                                                                String lg_name_value = lg_name.get(c);

                                                                                //adding lockGroup lock entry to db_lock
                                                                                DatabaseVariable.db_lock.execSQL(mDatabaseVariable.lockdb_insert_value(MainActivity.lock_name_temp, password, model, "0", "", ip45SerialNumber, "0", endDateTime, startDateTime, endDateTime, lockPath, lockLogId, ownedBy, shareAccessToken, "", String.valueOf(lg_allow_offline.get(c)), shareMode, Integer.toString(permissionType), modifiedLockUid, shareAccessTokenByAdmin1, lg_name_value, "", recurringDays, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(offset), "", lg_recipient_type.get(c), lg_recipient_name.get(c), "",""));

                                                                                MainActivity.this.mDatabaseVariable.lockdb_insert_value(MainActivity.lock_name_temp, password, model, "0", "", ip45SerialNumber, "0", "0", startDateTime, endDateTime, lockPath, lockLogId, ownedBy, shareAccessToken, "", String.valueOf(false), shareMode, Integer.toString(permissionType), modifiedLockUid, shareAccessTokenByAdmin1, lg_name.get(c), "", recurringDays, String.valueOf(startTime), String.valueOf(endTime), String.valueOf(offset), "", "", "", "","");

                                                                                MyDashboardLocks mDashboardLock = new MyDashboardLocks(lock_name_temp, modifiedLockUid, permissionType, lockPath, ip45SerialNumber, model);
                                                                                mUserAccountInfo.addMyDashboardLockList(mDashboardLock);
                                                                                firebaseLockList.add(lock_name_temp);
                                                                                current_lock_number++;

                                                                            }
                                                                        }
                                                                    }

                                                                }

                                                                listDashboardLock = mUserAccountInfo.getMyDashboardLockList();

                                                                MainActivity.this.show_dashboard_list();

                                                                customProgressBar.closeDialog(20);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                        }
                                    } else {
                                        MainActivity.this.fetchLockBatteryAndLastSync();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
