package com.drasaren.drasaren_commercial;
import android.content.Context;
import android.graphics.Color;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Firebase;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that loads dashboard lock status and add-ons, and decides whether the current user may
 * open a shared lock. Most state is static, so it is shared by every instance and survives the
 * activity being recreated within the same process.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    public static Context context;
    public static int clickFlag = 0;
    public static int current_icon = 0;
    public static UserAccountInfo mUserAccountInfo;
    /**
     * listLockBattery and listLockLastSync get one entry per lock that has a lockHardwareStatus
     * node, in the order of the dashboard lock list. They stay aligned with each other, but they
     * are shorter than the dashboard list when a lock has no status node.
     */
    public static List<Integer> listLockBattery = new ArrayList<Integer>();
    private static List<Integer> listLockBatteryDisplay = new ArrayList<Integer>();
    public static List<Long> listLockLastSync = new ArrayList<Long>();
    public static List<String> list_addon_name = new ArrayList<>();
    public static List<String> list_addon_type = new ArrayList<>();
    public SweetAlertDialog pDialog;
    FirebaseDatabase database;
    public static String allowAccess_firebase;
    public static boolean allowAccess_firebase_boolean;
    public static boolean tokenFound;
    public static boolean selected_lock_is_shared;
    public static String selected_shareAccessToken,selected_shareAccessTokenByAdmin;
    public static boolean selected_isOfflineLock;
    public static String selected_share_lock_sharedByEmail;
    public static String selected_lock_sharedByMode;
    public static String selected_lock_ownedBy_uid;
    /**
     * These counters are static and shared by both permission checks. Each check resets them
     * before it starts reading.
     */
    public static long totalNeededApproval, approvalCounter, totalApprovedMembers;
    ArrayList<MultiApproval> multiApprovalArrayList;

    /**
     * Result of the permission checks. It is always written before lock_access() is called, and
     * lock_access() reads it.
     */
    public static boolean allow_lock_access;

    //Getting the battery level and last sync time of the user's locks
    private void fetchLockBatteryAndLastSync(){
        listLockBattery.clear();
        listLockBatteryDisplay.clear();
        listLockLastSync.clear();
        if (Helper_Network.haveNetworkConnection(MainActivity.this)) {
                FirebaseDatabase.getInstance().getReference("lockHardwareStatus").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<MyDashboardLocks> mLockList = mUserAccountInfo.getMyDashboardLockList();
                        String lock_serial;
                        for (int ii=0;ii<mLockList.size();ii++){
                            lock_serial = mLockList.get(ii).getLockSerial();

                            // Locks with no status node add nothing to any of the three lists, so
                            // the list indexes skip them.
                            if (snapshot.hasChild(lock_serial)){
                                // -1 marks a lock whose status node has no batteryLevel.
                                listLockBattery.add(snapshot.child(lock_serial).child("batteryLevel").getValue()!=null?Integer.parseInt(snapshot.child(lock_serial).child("batteryLevel").getValue().toString()):-1);
                                listLockBatteryDisplay.add(snapshot.child(lock_serial).child("batteryLevel").getValue()!=null?Integer.parseInt(snapshot.child(lock_serial).child("batteryLevel").getValue().toString()):-1);

                                if (snapshot.child(lock_serial).child("lastUpdated").getValue()!=null){
                                    // A value containing a decimal point is scaled by 1000 and
                                    // floored, for example "12.3456" becomes 12345.6 and then
                                    // 12345. Integer strings are stored unscaled.
                                    if (snapshot.child(lock_serial).child("lastUpdated").getValue().toString().contains(".")){
                                        double mDoubleLastUpdate = Double.parseDouble(snapshot.child(lock_serial).child("lastUpdated").getValue().toString())*1000;
                                        mDoubleLastUpdate = Math.floor(mDoubleLastUpdate);
                                        listLockLastSync.add(((long) mDoubleLastUpdate));
                                    }
                                    else {
                                        listLockLastSync.add(Long.parseLong(snapshot.child(lock_serial).child("lastUpdated").getValue().toString()));
                                    }
                                }
                                else {
                                    // -1 marks a lock with no lastUpdated value.
                                    listLockLastSync.add((long) -1);
                                }
                            }
                        }

                        // Add-ons are fetched only after the status lists are filled, so
                        // show_dashboard_list in that callback sees them.
                        fetchUserAddOns();

                        closeDialogAfterFetchingLocks();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            }
        else{
            show_dashboard_list();
            closeDialogAfterFetchingLocks();
        }
    }


    /**
     * Loads the user's add-on names and types, then shows the dashboard. It reads under the
     * signed-in user's uid, so a user must be signed in.
     */
    private void fetchUserAddOns(){
        if (Helper_Network.haveNetworkConnection(MainActivity.this)){
            FirebaseDatabase.getInstance().getReference("userAddons").child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The lists are cleared only once data arrives, so they are replaced in one
                    // step rather than emptied early.
                    list_addon_name.clear();
                    list_addon_type.clear();
                    if (snapshot.exists()){
                        for (DataSnapshot ds:snapshot.getChildren()){
                            // list_addon_name and list_addon_type are parallel, with one index per
                            // add-on child.
                            list_addon_name.add(ds.getKey());
                            list_addon_type.add(ds.child("type").getValue().toString());
                        }
                    }
                    show_dashboard_list();

                    closeDialogAfterFetchingLocks();
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }
        else {
            show_dashboard_list();
            closeDialogAfterFetchingLocks();
        }
    }

    /**
     * Together these track how many shareAccessToken reads have returned. That lets the "token not
     * found" outcome be decided once, after the last read.
     */
    public long RetractAccessTotalChild,RetractAccessChildCount;

    //options for retractable sharing
    //verify if user has the permission to access locks.
    public void retractable_sharing_dashboard() {
        try {
            if (Helper_Network.haveNetworkConnection(context)) {
                customProgressBar.ShowProgressBar(context, "permission");
                pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText(getString(R.string.processing));
                pDialog.setCancelable(true);
                // Resets the count and found flag before any async read, because both are fields
                // that callbacks update later.
                RetractAccessChildCount = 0;
                tokenFound = false;
                database = FirebaseDatabase.getInstance();
                database.getReference("registeredUsersOnPlatform").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        //check all users until found a match to sharedByEmail
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            //compare the retrieved email (encrypted based)
                            //compare with the one retrieved from lock
                            if (ds.getValue().toString().equals(Helper_Firebase.DecodeString(selected_share_lock_sharedByEmail))) {
                                final String ownerID = ds.getKey().toString();
                                final DatabaseReference registryReference = database.getReference("retractableSharingRegistry").child(ds.getKey());

                                registryReference.orderByChild("shareAccessToken").equalTo(selected_shareAccessToken);

                                registryReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        for (DataSnapshot support : dataSnapshot.getChildren()) {
                                            RetractAccessTotalChild = dataSnapshot.getChildrenCount();

                                            support.getRef().child("shareAccessToken").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // Every registry entry's token is read separately.
                                                    // Only a match triggers the extra allowAccess read.
                                                    if (dataSnapshot.getValue().toString().equals(selected_shareAccessToken)) {
                                                        tokenFound = true;
                                                        dataSnapshot.getRef().getParent().child("allowAccess").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                allowAccess_firebase = dataSnapshot.getValue().toString();
                                                                // Boolean.valueOf gives true only for "true" in any
                                                                // letter case. Any other text means no access.
                                                                allowAccess_firebase_boolean = Boolean.valueOf(allowAccess_firebase);
                                                                if (allowAccess_firebase_boolean) {
                                                                    allow_lock_access = true;
                                                                    customProgressBar.closeDialog(10);
                                                                    lock_access();
                                                                } else if (allowAccess_firebase_boolean == false) {
                                                                    allow_lock_access = false;//when it is false, this is not allowed to access lock
                                                                    customProgressBar.closeDialog(10);
                                                                    lock_access();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });
                                                    }
                                                    // Counted for every entry, whether it matches or
                                                    // not. When the last one returns and nothing
                                                    // matched, access is denied here. When something
                                                    // matched, the allowAccess read decides instead.
                                                    RetractAccessChildCount++;
                                                    if (RetractAccessTotalChild == RetractAccessChildCount) {
                                                        if (!tokenFound) {
                                                            {
                                                                allow_lock_access = false;
                                                                customProgressBar.closeDialog(10);
                                                                lock_access();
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

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            } else {
                //user pressed the menu in offline mode
                clickFlag = 0;
                current_icon = 0;
                SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                sDialog.setTitleText(getString(R.string.pls_note));
                sDialog.setContentText("Sorry you need to be in online to access this lock");
                sDialog.show();

                Toasty.normal(getApplicationContext(), getString(R.string.you_are_not_connected_access_lock), getResources().getDrawable(R.drawable.ic_cloud_off_black_24dp)).show();
            }
        } catch (Exception e){}
    }

    /**
     * Second layer for locks passed on by an admin. It finds users whose stored value equals the
     * sharer email. If that user is the lock owner, checking finishes at once. Otherwise that
     * user's own registry entry for the token must allow access, and in MULTI mode every admin
     * must approve. Relies on the database field already being set by
     * checkPermissionForSharedLock.
     */
    private void twoLayerCheckingForSharedLock(){
        //compare the token and check allowAccess
        totalApprovedMembers = 0;
        approvalCounter = 0;
        multiApprovalArrayList = new ArrayList<MultiApproval>();

        if (Helper_Network.haveNetworkConnection(MainActivity.this)){
            String sharedEmail = selected_share_lock_sharedByEmail;
            // Unlike retractable_sharing_dashboard, the sharer email is matched here without
            // decoding.
            database.getReference().child("registeredUsersOnPlatform").orderByValue().equalTo(sharedEmail).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        for (DataSnapshot ds:dataSnapshot.getChildren()){
                            // The owner needs no registry check, so checking finishes with the
                            // access value the caller already set.
                            if (ds.getKey().equals(selected_lock_ownedBy_uid)){
                                finishChecking();
                                continue;
                            }

                            Query query = database.getReference("retractableSharingRegistry").child(ds.getKey()).orderByChild("shareAccessToken").equalTo(selected_shareAccessToken);
                            query.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()){
                                        for (DataSnapshot snapshot:dataSnapshot.getChildren()){

                                            HashMap<String, Object> mapContent = (HashMap<String, Object>) snapshot.getValue();
                                            boolean foundAllowAccess;
                                            // A missing allowAccess key counts as denied.
                                            if (mapContent.containsKey("allowAccess")){
                                                foundAllowAccess = Boolean.valueOf(mapContent.get("allowAccess").toString());
                                            }
                                            else{
                                                foundAllowAccess = false;
                                            }
                                            allow_lock_access = foundAllowAccess;//false by default
                                            // Outside MULTI mode, an allowed entry is enough.
                                            // MULTI entries that are denied, or have no
                                            // multiSharingAdmins, end in finishChecking below.
                                            if (!(selected_lock_sharedByMode.contains("MULTI")) && foundAllowAccess){
                                                finishChecking();
                                            }
                                            else if (allow_lock_access && selected_lock_sharedByMode.contains("MULTI") && mapContent.containsKey("multiSharingAdmins")){
                                                //check if muti_sharing required more than one approval
                                                query.getRef().child(snapshot.getKey()).child("multiSharingAdmins").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // Every admin under multiSharingAdmins must have
                                                        // hasAllowed true. For example, 3 admins with 2
                                                        // approvals means access is denied. An empty admins
                                                        // node gives 0 needed and 0 approved, so it counts
                                                        // as fully approved.
                                                        totalNeededApproval = dataSnapshot.getChildrenCount();
                                                        for (DataSnapshot data:dataSnapshot.getChildren()){
                                                            HashMap<String, Object> value = (HashMap<String, Object>) data.getValue();
                                                            String emailOfAdminChecking = value.get("adminEmail").toString();
                                                            // parseBoolean treats only "true" in any letter case
                                                            // as approval.
                                                            Boolean foundHasAllowed = Boolean.parseBoolean(value.get("hasAllowed").toString());

                                                            MultiApproval multiApproval = data.getValue(MultiApproval.class);
                                                            multiApprovalArrayList.add(multiApproval);
                                                            if (foundHasAllowed == true){
                                                                totalApprovedMembers++;
                                                            }

                                                            approvalCounter++;
                                                        }
                                                        if (approvalCounter == totalNeededApproval){
                                                            if (totalNeededApproval == totalApprovedMembers){
                                                                allow_lock_access = true;
                                                                customProgressBar.closeDialog(10);
                                                                lock_access();
                                                            }
                                                            else {
                                                                allow_lock_access = false;
                                                                customProgressBar.closeDialog(10);
                                                                lock_access();
                                                            }
                                                            for (int i=0;i<multiApprovalArrayList.size();i++){
                                                                MultiApproval multiApproval = multiApprovalArrayList.get(i);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                            else{
                                                finishChecking();
                                            }
                                        }
                                    }
                                    else {
                                        // No registry entry carries the token for this sharer, so
                                        // access is denied.
                                        allow_lock_access = false;
                                        finishChecking();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }

                    }
                    else {
                        // No registered user has the sharer email, so access is denied.
                        allow_lock_access = false;
                        finishChecking();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        else {
            SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sDialog.setTitleText(getString(R.string.pls_note));
            sDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            sDialog.show();
        }
    }

    /**
     * Entry point for opening a shared lock. The steps run in order: confirm the owner is
     * registered, then confirm the owner's userLocks still holds this lock, then find the registry
     * entry for the token, and finally apply allowAccess, the admin second layer and MULTI
     * approval. Each step starts only from the previous callback.
     */
    public void checkPermissionForSharedLock(){
        if (Helper_Network.haveNetworkConnection(MainActivity.this)){
            customProgressBar.ShowProgressBar(context, "permission");
            //check the "userLocks" first whether the lock has been added or not.
            totalApprovedMembers = 0;
            approvalCounter = 0;
            multiApprovalArrayList = new ArrayList<MultiApproval>();

            database = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = database.getReference("retractableSharingRegistry").child(selected_lock_ownedBy_uid);


            final Query query;
            // With no admin token the user's own share token is looked up, otherwise the admin's.
            // selected_shareAccessTokenByAdmin must not be null, since equals is called on it.
            if (selected_shareAccessTokenByAdmin.equals("")){
                query = databaseReference.orderByChild("shareAccessToken").equalTo(selected_shareAccessToken);
            }
            else{
                query = databaseReference.orderByChild("shareAccessToken").equalTo(selected_shareAccessTokenByAdmin);
            }

            // Checks that the owner uid exists as a key under registeredUsersOnPlatform.
            Query checkFirebaseDB = database.getReference("registeredUsersOnPlatform").orderByKey().equalTo(selected_lock_ownedBy_uid);
            checkFirebaseDB.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        database.getReference("userLocks").child(selected_lock_ownedBy_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                boolean isFound = false;
                                if (dataSnapshot.exists()){
                                    for (DataSnapshot data:dataSnapshot.getChildren()){
                                        // A lock counts as still added only if both its serial
                                        // matches the lock selected over BLE and its ownedBy
                                        // matches the owner uid.
                                        if (data.child("ip45SerialNumber").getValue().toString().equals(BLEService.selectedLockIP45Serial) && data.child("ownedBy").getValue().toString().equals(selected_lock_ownedBy_uid)){
                                            isFound = true;
                                        }
                                    }
                                }
                                if (isFound){
                                    //check if the current user is allowed to access lock or not.
                                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                    HashMap<String, Object> mapContent = (HashMap<String, Object>) ds.getValue();
                                                    boolean foundAllowAccess;
                                                    if (mapContent.containsKey("allowAccess")){
                                                        foundAllowAccess = Boolean.valueOf(mapContent.get("allowAccess").toString());
                                                    }
                                                    else{
                                                        foundAllowAccess = false;
                                                    }
                                                    allow_lock_access = foundAllowAccess;//false by default
                                                    // An allowed entry reached through an admin token is
                                                    // checked again against the admin's own access.
                                                    if (allow_lock_access == true && !selected_shareAccessTokenByAdmin.equals("")){
                                                        //check the true owner of the lock
                                                        twoLayerCheckingForSharedLock();
                                                    }
                                                    else if (allow_lock_access == false) {
                                                        // For an offline lock that was shared, a denial is
                                                        // also written back to the registry entry as
                                                        // isOfflineAccessRetracted.
                                                        if (selected_isOfflineLock && selected_lock_is_shared) {
                                                            //mark the offline access as retracted
                                                            ds.getRef().child("isOfflineAccessRetracted").setValue(true);
                                                        }
                                                        finishChecking();
                                                    } else if (allow_lock_access == true && selected_lock_sharedByMode.contains("MULTI")) {
                                                        if (mapContent.containsKey("multiSharingAdmins")){
                                                            //check if muti_sharing required more than one approval
                                                            query.getRef().child(ds.getKey()).child("multiSharingAdmins").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    totalNeededApproval = dataSnapshot.getChildrenCount();
                                                                    for (DataSnapshot ds: dataSnapshot.getChildren()){
                                                                        HashMap<String, Object> value = (HashMap<String, Object>) ds.getValue();
                                                                        String emailOfAdminChecking = value.get("adminEmail").toString();
                                                                        Boolean foundHasAllowed = Boolean.parseBoolean(value.get("hasAllowed").toString());

                                                                        MultiApproval multiApproval = ds.getValue(MultiApproval.class);
                                                                        multiApprovalArrayList.add(multiApproval);
                                                                        if (foundHasAllowed == true){
                                                                            totalApprovedMembers++;
                                                                        }

                                                                        approvalCounter++;
                                                                    }

                                                                    if (approvalCounter == totalNeededApproval){
                                                                        if (totalNeededApproval == totalApprovedMembers){
                                                                            allow_lock_access = true;
                                                                            customProgressBar.closeDialog(10);
                                                                            lock_access();
                                                                        }
                                                                        else {
                                                                            allow_lock_access = false;
                                                                            customProgressBar.closeDialog(10);
                                                                            lock_access();
                                                                        }
                                                                        for (int i=0;i<multiApprovalArrayList.size();i++){
                                                                            MultiApproval multiApproval = multiApprovalArrayList.get(i);
                                                                        }
                                                                    }

                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        finishChecking();
                                                    }
                                                }
                                            } else {
                                                allow_lock_access = false;
                                                customProgressBar.closeDialog(10);
                                                lock_access();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                                else {
                                    // The lock is no longer in the owner's userLocks, so access is
                                    // denied.
                                    allow_lock_access = false;
                                    customProgressBar.closeDialog(10);
                                    lock_access();
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        else {
            SweetAlertDialog sDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sDialog.setTitleText(getString(R.string.pls_note));
            sDialog.setContentText(getString(R.string.you_are_not_connected_access_lock));
            sDialog.show();
        }
    }

}
