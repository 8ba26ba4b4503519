package com.drasaren.drasaren_commercial;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static so other classes can read the signed-in account and the dashboard state without
     * holding this activity.
     */
    public static UserAccountInfo mUserAccountInfo;
    /**
     * Index-aligned with listLockBattery: removeLock removes the same index from both.
     */
    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    private static List<MyDashboardLocks> listDashboardLockDisplay = new ArrayList<>();
    private static  List<MyDashboardLocks> listSearchedLock = new ArrayList<>();
    public static List<Integer> listLockBattery = new ArrayList<>();
    private TextInputEditText searchEditText;
    public static String user_uid;
    public static int clickFlag;
    public static boolean selected_lock_is_shared;

    public static boolean selected_isOfflineLock;

    /**
     * Removes the lock shown at display position position from every remote tree that can refer to
     * it, from the local databases and from the in-memory lists, then redraws the dashboard.
     * position indexes listDashboardLockDisplay; the other lists are searched by equality, not by
     * that position. Every Firebase step is a separate single read with its own callback, and
     * nothing waits for another. The local deletes and list updates at the end run straight away,
     * before any of those callbacks.
     */
    public void removeLock(int position) {
        MyDashboardLocks mydashboard_locks = listDashboardLockDisplay.get(position);
        String selected_lock_name = mydashboard_locks.getLockName();
        String selected_UID = mydashboard_locks.getLockUID();
        String selected_serial = mydashboard_locks.getLockSerial();

        // One-element array so the anonymous listener can assign a value that the enclosing method
        // declared. A captured local must stay effectively final.
        final String[] fromadmin = {""};
        DatabaseReference userLocksRef = FirebaseDatabase.getInstance().getReference("userLocks").child(user_uid);


        // Without a lock UID or a super admin UID the method does nothing at all: no activity log,
        // no remote or local removal and no dashboard refresh. An empty UID is treated the same as
        // a null one.
        if (selected_UID != null && mUserAccountInfo.getSuperAdminUID() != null) {
            if (selected_UID.length() > 0) {

                // The log description takes the name from BLEService.selected_lock_name and the
                // serial from the removed entry. For example, name Door and serial A1 give
                // Door(A1).
                String description = BLEService.selected_lock_name+"("+selected_serial+")";
                String detailedDescription = "";

                int activityType = 5; // lock removal

                // Ambil timestamp Unix epoch (milidetik sejak 1 Januari 1970)
                long timeStamp = System.currentTimeMillis();

                // getCurrentUser() is dereferenced below for the UID and email, so a signed-in
                // Firebase user is required here.
                FirebaseAuth auth = FirebaseAuth.getInstance();

// Buat data aktivitas
                Map<String, Object> activityData = new HashMap<>();
                activityData.put("activityType", activityType);
                activityData.put("description", description);
                activityData.put("detailedDescription", detailedDescription);
                activityData.put("platform", "Android App");
                activityData.put("timeStamp", timeStamp);
                activityData.put("userUID", auth.getCurrentUser().getUid());
                activityData.put("userEmail", auth.getCurrentUser().getEmail());

// Simpan ke Firebase Realtime Database
                DatabaseReference logRef = FirebaseDatabase.getInstance().getReference("individualActivities");
                // Stored under individualActivities / super admin UID / push key. push() makes a
                // unique, time-ordered key, so log entries from different devices never overwrite
                // each other.
                logRef.child(Firebase_DB_management.userInfo.getSuperAdminUID())
                        .push()
                        .setValue(activityData)
                        .addOnSuccessListener(aVoid -> {
                        });

                // Everything in this callback depends on the lock UID being a key in the current
                // user's userLocks. If it is not, none of the userLocks or MyAdminLocks cleanup
                // below runs. The group, registry, notification and local steps still run.
                userLocksRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.hasChild(selected_UID)) {
                            // For a non super admin account, the lock is also cleared from the
                            // super admin's userLocks by the same UID key, and from the super
                            // admin's MyAdminLocks by serial. Otherwise, if the entry names a
                            // fromAdmin, the lock is cleared from that admin's copies instead.
                            if (!mUserAccountInfo.isSuperAdmin()) {
                                // This is not admin, need to remove from MyAdminlocks
                                DatabaseReference superAdminLocksRef = FirebaseDatabase.getInstance().getReference("userLocks")
                                        .child(mUserAccountInfo.getSuperAdminUID());
                                superAdminLocksRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot admin_locks_snapshot) {
                                        // userLocks is keyed by lock UID in every account, so the
                                        // super admin's copy is found with the same key.
                                        if (admin_locks_snapshot.hasChild(selected_UID)) {
                                            // remove from SuperAdmin userLock
                                            DatabaseReference selectedAdminLockRef = superAdminLocksRef.child(selected_UID);
                                            selectedAdminLockRef.getRef().removeValue();


                                            // remove from SuperAdmin MyAdminlocks
                                            FirebaseDatabase.getInstance().getReference("MyAdminLocks").child(mUserAccountInfo.getSuperAdminUID())
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot my_admin_locks_snapshot) {
                                                            if (my_admin_locks_snapshot.exists()) {
                                                                // MyAdminLocks entries have their own keys and are
                                                                // matched by ip45SerialNumber. Every entry with the
                                                                // serial is removed, so duplicates go too.
                                                                for (DataSnapshot child : my_admin_locks_snapshot.getChildren()) {
                                                                    DataSnapshot serialSnapshot = child.child("ip45SerialNumber");
                                                                    // Entries without a serial are skipped. toString
                                                                    // lets a number stored as the serial still compare
                                                                    // as text.
                                                                    if (serialSnapshot.getValue() != null && serialSnapshot.getValue().toString().equals(selected_serial)) {
                                                                        child.getRef().removeValue();
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {}
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                    }
                                });
                            } else if (snapshot.child(selected_UID).child("fromAdmin").getValue() != null &&
                                    snapshot.child(selected_UID).child("fromAdmin").getValue().toString().length() > 0) {
                                //This is admin, need to remove my shared lock
                                String fromadmin_uid = snapshot.child(selected_UID).child("fromAdmin").getValue().toString();
                                fromadmin[0] = fromadmin_uid;
                                // fromAdmin names the admin who granted this lock. Their
                                // MyAdminLocks is cleaned by serial here, and their userLocks by
                                // UID in the read that follows.
                                FirebaseDatabase.getInstance().getReference("MyAdminLocks").child(fromadmin_uid).
                                        addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot my_admin_locks_snapshot) {
                                                if (my_admin_locks_snapshot.exists()) {
                                                    for (DataSnapshot my_admin_lock_snap : my_admin_locks_snapshot.getChildren()) {
                                                        String firebase_selected_serial = my_admin_lock_snap.child("ip45SerialNumber").getValue(String.class);
                                                        if (firebase_selected_serial.equals(selected_serial)) {
                                                            String key = my_admin_lock_snap.getKey();
                                                            FirebaseDatabase.getInstance().getReference("MyAdminLocks").child(fromadmin_uid).child(key).
                                                                    removeValue();
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                //Remove from admin's userLocks value;
                                DatabaseReference ref = FirebaseDatabase.getInstance().getReference("userLocks")
                                        .child(snapshot.child(selected_UID).child("fromAdmin").getValue().toString());
                                // Removes the granting admin's userLocks entry for this UID, but
                                // only if it is still there.
                                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.hasChild(selected_UID)) {
                                            ref.child(selected_UID).getRef().removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                            }

                            // remove the lock from my userLocks
                            DatabaseReference selectedLockRef = snapshot.child(selected_UID).getRef();
                            // The user's own entry is removed in every branch. It does not wait
                            // for the admin-side reads above, which only touch the admins' paths.
                            selectedLockRef.removeValue();

                            // Remove from MyAdminLock
                            DatabaseReference myAdminLocRef = FirebaseDatabase.getInstance().getReference("MyAdminLocks").
                                    child(FirebaseAuth.getInstance().getUid());

                            // The current user's own MyAdminLocks is cleaned by serial as well,
                            // because entries there are not keyed by lock UID.
                            myAdminLocRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        for (DataSnapshot data_snap : snapshot.getChildren()) {
                                            if (data_snap.hasChild("ip45SerialNumber")) {
                                                // hasChild has just confirmed the value exists, so
                                                // toString here has a value to work on.
                                                String value = data_snap.child("ip45SerialNumber").getValue().toString();
                                                if (value.equals(selected_serial)) {
                                                    data_snap.getRef().removeValue();
                                                }
                                            }
                                        }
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

                /*Remove lockGroupManagement*/
                DatabaseReference adminGroupRef = FirebaseDatabase.getInstance().getReference("lockGroupManagement")
                        .child(Firebase_DB_management.userInfo.getSuperAdminUID());

                // lockGroupManagement under the super admin is read three levels deep: user
                // branch, then group, then its locks map of key to serial. A lock entry matches
                // when its value equals the selected serial.
                adminGroupRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot groupSnap : snapshot.getChildren()) {
                                for (DataSnapshot childGroupSnap : groupSnap.getChildren()) {
                                    for (DataSnapshot locksSnap : childGroupSnap.child("locks").getChildren()) {
                                        String serialValue = locksSnap.getValue(String.class);
                                        String childKey = locksSnap.getKey();    // key lock
                                        String groupKey = childGroupSnap.getKey(); // key Group

                                        if (serialValue != null && serialValue.equals(selected_serial)) {
                                            // The delete path is built from the current user's
                                            // UID, the group key where the match was found and the
                                            // lock key. So only the current user's branch is
                                            // written, even though the scan covers every user
                                            // branch under the super admin.
                                            DatabaseReference targetRef = FirebaseDatabase.getInstance().getReference("lockGroupManagement")
                                                    .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                    .child(Firebase_DB_management.userInfo.getUserUID())
                                                    .child(groupKey)
                                                    .child("locks")
                                                    .child(childKey);

                                            // A DatabaseReference prints as its full location URL.
                                            // It is captured here so both log messages can show
                                            // where the delete was aimed.
                                            String path = targetRef.toString();
                                            targetRef.removeValue()
                                                    .addOnSuccessListener(aVoid -> System.out.println("cmdcmd ke 477999144411 Berhasil hapus di path: " + path + " (Serial: " + serialValue + ")"))
                                                    .addOnFailureListener(e -> System.err.println("cmdcmd ke 477999144411 Gagal hapus di path: " + path + " | Error: " + e.getMessage()));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

                // check whether it's a shared lock or not/////////////////////////////////
                if (!selected_isOfflineLock || !selected_lock_is_shared)
                if(!mUserAccountInfo.isSuperAdmin()){
                    // Reached only when the lock is not both offline and shared, and the user is
                    // not the super admin. It revokes every share of this serial that sits in the
                    // super admin's registry.
                    DatabaseReference retractableSharingRef = FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(Firebase_DB_management.userInfo.getSuperAdminUID());

                    // Each registry entry pairs a lockSerial with a sharedToUID. For every match,
                    // four things happen: the entry is removed, the recipient's groupLocks and
                    // userLocks entries for the serial are removed, and the recipient's own
                    // registry is followed one level down. Shares made further down that chain are
                    // not followed here.
                    retractableSharingRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            for(DataSnapshot data_shot : snapshot.getChildren()){
                                if (data_shot.hasChild("lockSerial")){
                                    String firebase_selected_serial = data_shot.child("lockSerial").getValue(String.class);
                                    if(firebase_selected_serial.equals(selected_serial)){
                                        String key = data_shot.getKey();
                                        String temp_sharedTo_user_uid = data_shot.child("sharedToUID").getValue(String.class);
                                        // update retractableSharingRegistry
                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                .child(key).removeValue();

                                        // update GroupManagement
                                        FirebaseDatabase.getInstance().getReference("GroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                        .child(temp_sharedTo_user_uid)
                                                                .child("groupLocks")
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                            // GroupManagement is laid out as superAdmin / sharer
                                            // UID / recipient UID / groupLocks. Here the super
                                            // admin is both the top key and the sharer. Entries
                                            // are matched by ip45SerialNumber, so every entry with
                                            // that serial is removed, including duplicates.
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if(snapshot.exists()){
                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                            String firebase_selected_serial = data_shot.child("ip45SerialNumber").getValue(String.class);
                                                            if (firebase_selected_serial.equals(selected_serial)){
                                                                String key = data_shot.getKey();
                                                                FirebaseDatabase.getInstance().getReference("GroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                        .child(temp_sharedTo_user_uid).child("groupLocks").child(key).removeValue();
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });

                                        // update userLocks
                                        FirebaseDatabase.getInstance().getReference("userLocks").child(temp_sharedTo_user_uid)
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if(snapshot.exists()){
                                                            for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                if(data_shot.hasChild("ip45SerialNumber")){
                                                                    String firebase_selcted_serial = data_shot.child("ip45SerialNumber").getValue(String.class);
                                                                    if (firebase_selcted_serial.equals(selected_serial)){
                                                                        String key = data_shot.getKey();
                                                                        FirebaseDatabase.getInstance().getReference("userLocks").child(temp_sharedTo_user_uid).
                                                                                child(key).removeValue();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                        // need to take care the scenario if it is cascaded sharing
                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(temp_sharedTo_user_uid)
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    // Cascade step: shares the recipient passed on for
                                                    // the same serial. They are removed from the
                                                    // recipient's registry, from GroupManagement under
                                                    // superAdmin / recipient / next recipient, and from
                                                    // the next recipient's userLocks.
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if(snapshot.exists()){
                                                            for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                if(data_shot.hasChild("lockSerial")){
                                                                    String cascade_lockSerial = data_shot.child("lockSerial").getValue(String.class);
                                                                    if(cascade_lockSerial.equals(selected_serial)){
                                                                        String key = data_shot.getKey();
                                                                        String cascade_sharedTo_userUID = data_shot.child("sharedToUID").getValue(String.class);
                                                                        // update retractableSharingRegistry

                                                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(temp_sharedTo_user_uid)
                                                                                .child(key).removeValue();

                                                                        // update GroupManagement
                                                                        FirebaseDatabase.getInstance().getReference("GroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                .child(temp_sharedTo_user_uid)
                                                                                        .child(cascade_sharedTo_userUID)
                                                                                                .child("groupLocks")
                                                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                if(snapshot.exists()){
                                                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                                                            String firebase_selected_serial = data_shot.child("ip45SerialNumber")
                                                                                                    .getValue(String.class);
                                                                                            if (firebase_selected_serial.equals(selected_serial)){
                                                                                                String key = data_shot.getKey();
                                                                                                FirebaseDatabase.getInstance().getReference("GroupManagement").child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                                            .child(temp_sharedTo_user_uid)
                                                                                                                    .child(cascade_sharedTo_userUID)
                                                                                                                            .child("groupLocks").child(key).removeValue();
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                            }
                                                                        });

                                                                        // update userLocks
                                                                        FirebaseDatabase.getInstance().getReference("userLocks").child(cascade_sharedTo_userUID)
                                                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        if(snapshot.exists()){
                                                                                            for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                                                if(data_shot.hasChild("ip45SerialNumber")){
                                                                                                    String firebase_selcted_serial = data_shot.child("ip45SerialNumber")
                                                                                                            .getValue(String.class);
                                                                                                    if (firebase_selcted_serial.equals(selected_serial)){
                                                                                                        String key = data_shot.getKey();
                                                                                                        FirebaseDatabase.getInstance().getReference("userLocks").child(cascade_sharedTo_userUID).
                                                                                                                child(key).removeValue();
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
                }


                /////////////////////////////////////////////////////
                if (selected_serial != null && !selected_serial.isEmpty()) {
                    // awsNotifCandidatev2 is keyed by serial, so the whole node for this lock is
                    // deleted if it exists. The step is skipped for a null or empty serial.
                    DatabaseReference REF = FirebaseDatabase.getInstance()
                            .getReference("awsNotifCandidatev2")
                            .child(selected_serial);

                    REF.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                REF.removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
                }


                // Every entry in the user's userLocks that carries fromAdmin starts a scan of that
                // admin's registry, not just the entry for the removed lock. The scans are
                // filtered by the selected serial, so an admin named by several entries is read
                // several times. Any matching registry entry is removed each time.
                FirebaseDatabase.getInstance().getReference("userLocks").child(Firebase_DB_management.userInfo.getUserUID())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot userLockSnapshot) {
                            if (userLockSnapshot.exists()) {
                                for (DataSnapshot data_snapshot : userLockSnapshot.getChildren()) {
                                    if (data_snapshot.hasChild("fromAdmin")) {
                                        final String superAdminUID = data_snapshot.child("fromAdmin").getValue(String.class);

                                        // remove from superAdmin's  retractableSharingRegistry
                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(superAdminUID)
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if(snapshot.exists()){
                                                    for(DataSnapshot data_shot : snapshot.getChildren() ){
                                                        if (data_shot.hasChild("lockSerial")){
                                                            String lockSerialLocal = data_shot.child("lockSerial").getValue(String.class);
                                                            if(lockSerialLocal.equals(selected_serial)){
                                                                String keyToRemove = data_shot.getKey();
                                                                // sharedToUID is used as a path key straight away,
                                                                // so a matching registry entry is expected to carry
                                                                // it.
                                                                String sharedToUID = data_shot.child("sharedToUID").getValue(String.class);

                                                                // remove from retractableSharingRegistry
                                                                FirebaseDatabase.getInstance().getReference("retractableSharingRegistry")
                                                                        .child(superAdminUID).child(keyToRemove).removeValue();

                                                                // remove from shared user userlocks

                                                                FirebaseDatabase.getInstance().getReference("userLocks").child(sharedToUID)
                                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                if(snapshot.exists()){
                                                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                                                            String firebase_selected_serial = data_shot.child("ip45SerialNumber")
                                                                                                    .getValue(String.class);
                                                                                            if (firebase_selected_serial.equals(selected_serial)){
                                                                                                String key = data_shot.getKey();
                                                                                                FirebaseDatabase.getInstance().getReference("userLocks").child(sharedToUID).
                                                                                                        child(key).removeValue();
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                            }
                                                                        });

                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });




                // check whether my shared user had sharedlock Registry, what I need to do is remove that registry and its values in other UID
                // first gathered all the sharedlock registry from the user which I initally sent to
                FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").child(Firebase_DB_management.userInfo.getUserUID())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            // Shares the current user made of this serial. Each is removed
                            // together with the recipient's groupLocks entry (superAdmin / me /
                            // recipient) and userLocks entry. Then the recipient's own registry is
                            // followed one level down, the same way as in the super admin branch
                            // above.
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if(snapshot.exists()){
                                    for(DataSnapshot data_snap : snapshot.getChildren()){
                                        if (data_snap.hasChild("lockSerial")){
                                            String firebase_lock_serial = data_snap.child("lockSerial").getValue(String.class);
                                            if (firebase_lock_serial.equals(selected_serial)){
                                                String key = data_snap.getKey();
                                                String sharedTo_user_uid = data_snap.child("sharedToUID").getValue(String.class);

                                                // remove from retractableSharingRegistry
                                                FirebaseDatabase.getInstance().getReference("retractableSharingRegistry")
                                                        .child(Firebase_DB_management.userInfo.getUserUID()).child(key).removeValue();

                                                // remove from GroupManagement
                                                FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                        .child(Firebase_DB_management.userInfo.getUserUID()).child(sharedTo_user_uid)
                                                        .child("groupLocks").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                if(snapshot.exists()){
                                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                                            String firebase_selected_serial1 = data_shot.child("ip45SerialNumber").getValue(String.class);
                                                                            if (firebase_selected_serial1.equals(selected_serial)){
                                                                                String key = data_shot.getKey();

                                                                                FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                                                        .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                                .child(Firebase_DB_management.userInfo.getUserUID())
                                                                                                        .child(sharedTo_user_uid)
                                                                                                                .child("groupLocks").child(key).removeValue();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                            }
                                                        });


                                                // remove from userLocks
                                                FirebaseDatabase.getInstance().getReference("userLocks").child(sharedTo_user_uid)
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                if (snapshot.exists()){
                                                                    for(DataSnapshot data_shot : snapshot.getChildren()){
                                                                        if(data_shot.hasChild("ip45SerialNumber")){
                                                                            String firebase_selected_serial1 = data_shot.child("ip45SerialNumber").getValue(String.class);
                                                                            if (firebase_selected_serial1.equals(selected_serial)){
                                                                                String key1 = data_shot.getKey();
                                                                                FirebaseDatabase.getInstance().getReference("userLocks").child(sharedTo_user_uid)
                                                                                        .child(key1).removeValue();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                            }
                                                        });

                                                // take care the the cascaded sharing part, if any
                                                FirebaseDatabase.getInstance().getReference("retractableSharingRegistry")
                                                        .child(sharedTo_user_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    // One level of cascade only. Registry entries of the
                                                    // next recipient are not read.
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        if (snapshot.exists()){
                                                            for (DataSnapshot data_shot : snapshot.getChildren()){
                                                                if(data_shot.hasChild("lockSerial")){
                                                                    String cascade_lockSerial = data_shot.child("lockSerial").getValue(String.class);
                                                                    if(cascade_lockSerial.equals(selected_serial)){
                                                                        String cascade_key = data_shot.getKey();
                                                                        String cascade_sharedTo_userUID = data_shot.child("sharedToUID").getValue(String.class);

                                                                        // remove from GroupManagement
                                                                        FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                                                .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                .child(sharedTo_user_uid).child(cascade_sharedTo_userUID)
                                                                                .child("groupLocks").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                      if(snapshot.exists()){
                                                                                          for (DataSnapshot ss : snapshot.getChildren()){
                                                                                              if(ss.hasChild("ip45SerialNumber")){
                                                                                                  String firebase_selected_serial = ss.child("ip45SerialNumber").getValue(String.class);
                                                                                                  if(firebase_selected_serial.equals(selected_serial)){
                                                                                                      String key = ss.getKey();
                                                                                                      FirebaseDatabase.getInstance().getReference("GroupManagement")
                                                                                                              .child(Firebase_DB_management.userInfo.getSuperAdminUID())
                                                                                                              .child(sharedTo_user_uid)
                                                                                                              .child(cascade_sharedTo_userUID)
                                                                                                              .child("groupLocks").child(key).removeValue();
                                                                                                  }
                                                                                              }
                                                                                          }
                                                                                      }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                    }
                                                                                });


                                                                        // remove from retractableSharingRegistry
                                                                        FirebaseDatabase.getInstance().getReference("retractableSharingRegistry")
                                                                                .child(sharedTo_user_uid).child(cascade_key).removeValue();
                                                                        // remove from userLocks

                                                                        FirebaseDatabase.getInstance().getReference("userLocks").child(cascade_sharedTo_userUID)
                                                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        if(snapshot.exists()){
                                                                                            for(DataSnapshot data_snap1 : snapshot.getChildren()){
                                                                                                if(data_snap1.hasChild("ip45SerialNumber")){
                                                                                                    String firebase_selected_serial2 =
                                                                                                            data_snap1.child("ip45SerialNumber")
                                                                                                            .getValue(String.class);
                                                                                                    if(firebase_selected_serial2.equals(selected_serial)){
                                                                                                        String cascade_key1 = data_snap1.getKey();
                                                                                                        FirebaseDatabase.getInstance().getReference("userLocks")
                                                                                                                .child(cascade_sharedTo_userUID)
                                                                                                                .child(cascade_key1).removeValue();
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                // Local cleanup runs at once and does not wait for the remote removals above. Only
                // the lock table is keyed by UID. The user, tag, audit trail and location tables
                // are matched by selected_lock_name, so their rows go with any lock stored under
                // that name.
                DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_deleteBy_lockId(selected_UID));
                DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_delete_value_bylock(selected_lock_name));
                DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_delete_value_bylock(selected_lock_name));
                DatabaseVariable.db_audittrail.execSQL(DatabaseVariable.audittrail_db_delete_value_bylock(selected_lock_name));
                DatabaseVariable.db_location.execSQL(DatabaseVariable.locationdb_delete_value_bylock(selected_lock_name));

                // In-memory copies follow the local delete. myDashboardLockList drops the entry by
                // equality.
                mUserAccountInfo.removeAdminLock(selected_UID);
                mUserAccountInfo.myDashboardLockList.remove(mydashboard_locks);
                // listLockBattery is kept index-aligned with listDashboardLock. A battery value is
                // removed at the same index only when that index exists in it. An entry not found
                // there leaves both lists unchanged.
                int removeIndex = listDashboardLock.indexOf(mydashboard_locks);
                if (removeIndex >= 0) {
                    listDashboardLock.remove(removeIndex);
                    if (removeIndex < listLockBattery.size()) {
                        listLockBattery.remove(removeIndex);
                    }
                }
                // listSearchedLock changes only while the search box has text. An empty search box
                // leaves it as it is, even if it still holds the entry.
                int searchedIndex = listSearchedLock.indexOf(mydashboard_locks);
                if (!searchEditText.getText().toString().isEmpty() && searchedIndex >= 0) {
                    listSearchedLock.remove(searchedIndex);
                    if (searchedIndex < listLockBattery.size()) {
                        listLockBattery.remove(searchedIndex);
                    }
                }
                // Redraws only after every in-memory list has dropped the entry.
                show_dashboard_list();
                clickFlag = 0;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

                // A missing preference reads as an empty string. The saved name is cleared only
                // when it equals BLEService.selected_lock_name.
                String selected_lock_last_time = sharedPreferences.getString("last_selected_lock_name", "");
                if (BLEService.selected_lock_name.equals(selected_lock_last_time)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("last_selected_lock_name", "");
                    // commit writes synchronously, so the cleared name is on disk before the
                    // method returns.
                    editor.commit();
                }


            }

        }

    }

}
