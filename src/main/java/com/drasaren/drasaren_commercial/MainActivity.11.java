package com.drasaren.drasaren_commercial;
import android.app.FragmentManager;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drasaren.drasaren_commercial.globalInstance.CurrentSelectedLockInfo;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static FragmentManager fragmentManager;
    Handler mhandler_task;
    DatabaseVariable mDatabaseVariable;
    public static long currentTimeStamp;
    public static Double currentTimeStampDouble;
    public static Boolean stopScanningForAddLock;
    public static boolean scanning_new_lock;
    public static String selected_lock_uid;
    public static String selected_lock_ownedBy_uid;
    public static boolean selected_isOfflineLock;
    public static String selected_lock_sharedByMode;
    public static String selected_share_lock_sharedByEmail;
    public static String selected_shareAccessToken;
    public static String selected_shareAccessTokenByAdmin;
    public static int selected_sharePermissionType;
    public static String selected_userLocks_id;
    public static Double selected_Start_Date;
    public static Double selected_End_Date;
    public static String selected_recurringDays;
    public static int selected_recurringStart;
    public static int selected_recurringEnd;
    public static int selected_recurringOffset;
    public static boolean selected_lock_is_shared;
    public static boolean add_old_lock;
    private static String lock_name_temp = "";
    public static boolean allow_lock_access;
    public static int current_icon;

    private static List<MyDashboardLocks> list_AdminLock = new ArrayList<>();
    public static List<MyDashboardLocks> listDashboardLock = new ArrayList<>();
    private static List<MyDashboardLocks> listDashboardLockDisplay = new ArrayList<>();

    public static List<Integer> listLockBattery= new ArrayList<>();
    private static List<Integer> listLockBatteryDisplay= new ArrayList<>();
    public static List<Long> listLockLastSync= new ArrayList<>();
    public static List<Long> listLockLastSyncDisplay= new ArrayList<>();

    public static ArrayList<String> firebaseLockList;

    public static int clickFlag;
    public static boolean lock_settings_status;
    public static String user_uid;

    public static NfcAdapter mNFCAdapter;
    public static UserAccountInfo mUserAccountInfo;

    public void tapOnLock(MyDashboardLocks encapsulate_lock,boolean speed_up){
            if (isBluetoothEnabled() && isLocationPermissionEnabled() && checkGps()) {
                currentTimeStamp = System.currentTimeMillis() / 1000;
                currentTimeStampDouble = (double) currentTimeStamp;

                lock_settings_status = false;
                BLEService.skip_verify_password_UI = false;
                BLEService.is_sendTimeStamp = true;
                BLEService.Ble_Mode = 0;
                BLEService.mBluetoothDeviceAddress = null;
                stopScanningForAddLock = false;
                mhandler_task = new Handler();
                mhandler_task.post(task);
                BLEService.mConnectionState = 0;
                    BLEService.isShackleOpened = false;
                    BLEService.isInitialStateOpened = false;
                    BLEService.isLockInChargingState = false;
                clickFlag = 0;
                scanning_new_lock = false;
                add_old_lock = false;

                current_icon = 1;
                String ID_lock = encapsulate_lock.getLockUID();
                String Name = encapsulate_lock.getLockName();
                BLEService.selected_lock_name = Name;
                BLEService.selected_dashboard_lock = encapsulate_lock;

                    Cursor lock_item = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(ID_lock), null);
                    if (lock_item.moveToNext()) {
                        BLEService.selected_lock_password = lock_item.getString(1);
                        BLEService.selected_lock_model = lock_item.getString(2);
                        BLEService.selected_lock_version = lock_item.getString(3);
                        BLEService.selectedLockIP45Serial = lock_item.getString(5);
                        BLEService.selected_lock_address = lock_item.getString(6);
                        selected_Start_Date = Double.valueOf(lock_item.getString(8));
                        selected_End_Date = Double.valueOf(lock_item.getString(9));
                        selected_isOfflineLock = Boolean.valueOf(lock_item.getString(15));
                        selected_lock_sharedByMode = lock_item.getString(16);
                        selected_lock_uid = lock_item.getString(11);//mLock_uid
                        selected_userLocks_id = lock_item.getString(11);//mUserLocks_id
                        selected_lock_ownedBy_uid = lock_item.getString(12);//mOwnedBy_uid
                        selected_share_lock_sharedByEmail = lock_item.getString(10);//email
                        selected_shareAccessToken = lock_item.getString(13);//ShareAccessToken
                        selected_shareAccessTokenByAdmin = lock_item.getString(19);//ShareAccessTokenByAdmin
                        selected_sharePermissionType = lock_item.getInt(17);//SharePermissionType

                        selected_recurringDays = lock_item.getString(22);
                        selected_recurringStart = Integer.parseInt(lock_item.getString(23));
                        selected_recurringEnd = Integer.parseInt(lock_item.getString(24));
                        selected_recurringOffset = Integer.parseInt(lock_item.getString(25));
                    }
                    lock_item.close();

                    if (selected_share_lock_sharedByEmail.equals("")) {
                        selected_lock_is_shared = false;
                    } else {
                        selected_lock_is_shared = true;
                    }
                    CurrentSelectedLockInfo mCurrentSelectedLockInfo = CurrentSelectedLockInfo.getInstance();
                    mCurrentSelectedLockInfo.setLockModel(BLEService.selected_lock_model);
                    mCurrentSelectedLockInfo.setLockSerialNumber(BLEService.selectedLockIP45Serial);
                    mCurrentSelectedLockInfo.setLockName(BLEService.selected_lock_name);
                    mCurrentSelectedLockInfo.setLockPassword(BLEService.selected_lock_password);
                    mCurrentSelectedLockInfo.setLockUid(selected_userLocks_id);
                    mCurrentSelectedLockInfo.setOfflineLock(selected_isOfflineLock);
                    mCurrentSelectedLockInfo.setShareLockMode(selected_lock_sharedByMode);
                    mCurrentSelectedLockInfo.setSharedByEmail(selected_share_lock_sharedByEmail);
                    mCurrentSelectedLockInfo.setOwnedByUid(selected_lock_ownedBy_uid);
                    mCurrentSelectedLockInfo.setShareAccessToken(selected_shareAccessToken);
                    mCurrentSelectedLockInfo.setSharedLock(selected_lock_is_shared);
                    mCurrentSelectedLockInfo.setSharePermissionType(selected_sharePermissionType);
                    mCurrentSelectedLockInfo.setBatteryLevelReceived(false);
                    mCurrentSelectedLockInfo.setTotalTagAuditTrailCount(0);
                    mCurrentSelectedLockInfo.setTotalTagCount(0);

                        mCurrentSelectedLockInfo.setLockRole(0);
                        mCurrentSelectedLockInfo.setLockVersion("1.0"); //Default the version.

                    TaskManagement.current_function = 48;
                    TaskManagement.password_varified = false;
                    TaskManagement.password_varified_correct = false;
                    if ((selected_lock_sharedByMode.contains("LOCKGROUP") && selected_isOfflineLock && Helper_Network.haveNetworkConnection(this)) || (selected_lock_sharedByMode.contains("LOCKGROUP") && !selected_isOfflineLock)) {
                        checkPermissionForLockGroup();
                    } else if ((selected_lock_sharedByMode.contains("LOCKGROUP") && selected_isOfflineLock) ) {
                        // offline lock group lock without network: allow access directly
                        allow_lock_access = true;
                        lock_access();
                    } else if ((selected_isOfflineLock && selected_lock_is_shared && Helper_Network.haveNetworkConnection(this)) || !selected_isOfflineLock) {
                        checkPermissionForSharedLock();
                    } else {
                        allow_lock_access = true;
                        lock_access();
                    }

                    if(BLEService.selected_lock_model.equals("GT2000") || BLEService.selected_lock_model.equals("GT3000")) {
                        if (!mNFCAdapter.isEnabled()) {
                            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("")
                                    .setContentText(getString(R.string.NFC_is_not_turned_on))
                                    .setConfirmText(getString(R.string.ok))
                                    .show();
                        } else {
                            TaskManagement.current_function = 48;
                            Fragment_pairing mFragment_pairing = Fragment_pairing.newInstance();
                            fragmentManager.beginTransaction().replace(R.id.container, mFragment_pairing).addToBackStack("29").commit();
                        }
                    }
                    clickFlag = 0;
                }
    }

    final Runnable task;

    FirebaseDatabase database;
    private void findGroups(){
        database = FirebaseDatabase.getInstance();
        DatabaseReference mdatabase_member_groupIDs = database.getReference("groupAccounts").child(mUserAccountInfo.getSuperAdminUID()).child("userGroups").child(mUserAccountInfo.getUserUID()).child("groups");
        DatabaseReference mdatabase_groupName = database.getReference("GroupManagement").child(mUserAccountInfo.getSuperAdminUID());
        mdatabase_member_groupIDs.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            int group_total_num = (int) dataSnapshot.getChildrenCount();
                            final int[] group_access_send_query = {0};
                            for (DataSnapshot group_index : dataSnapshot.getChildren()) {
                                HashMap mapTempGroup = (HashMap) group_index.getValue();
                                String groupID = "", groupAdminUID = "";
                                if (mapTempGroup.containsKey("groupID"))
                                    groupID = mapTempGroup.get("groupID").toString();
                                if (mapTempGroup.containsKey("groupAdminUID"))
                                    groupAdminUID = mapTempGroup.get("groupAdminUID").toString();
                                final String groupAdminUID_cp = groupAdminUID;
                                final String groupID_cp = groupID;
                                mdatabase_groupName.child(groupAdminUID).child(groupID).addListenerForSingleValueEvent(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    for (DataSnapshot group_info_index : snapshot.getChildren()) {
                                                        if (group_info_index.getKey().equals("groupName")) {
                                                            mdatabase_groupName.child(groupAdminUID_cp).child(groupID_cp).child("groupLocks").addListenerForSingleValueEvent(
                                                                    new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(DataSnapshot snapshotgroup) {
                                                                            if (snapshotgroup.exists()) {
                                                                                for (DataSnapshot postSnapshot_group : snapshotgroup.getChildren()) {//Each lock data.

                                                                                    String strGroupName = group_info_index.getValue().toString();

                                                                                    int shareLock_SharePermissionType = 0;

                                                                                    String str_postSnapshot_group = postSnapshot_group.getRef().getKey();
                                                                                    HashMap mapTemp = (HashMap) postSnapshot_group.getValue();
                                                                                    String name_forgroup = "";
                                                                                    if (mapTemp.containsKey("Name"))
                                                                                        name_forgroup = mapTemp.get("Name").toString();
                                                                                    lock_name_temp = name_forgroup;
                                                                                    String locktype = "";
                                                                                    if (mapTemp.containsKey("Type"))
                                                                                        locktype = mapTemp.get("Type").toString();

                                                                                    String unlock_password = "";
                                                                                    if (mapTemp.containsKey("Password"))
                                                                                        unlock_password = mapTemp.get("Password").toString();

                                                                                    String ip45SerialNumberGT3 = "";
                                                                                    String groupnameresult = "";
                                                                                    if (mapTemp.containsKey("groupName"))
                                                                                        groupnameresult = mapTemp.get("groupName").toString();
                                                                                    if(mapTemp.containsKey("ip45SerialNumber"))
                                                                                        ip45SerialNumberGT3 = mapTemp.get("ip45SerialNumber").toString();

                                                                                    String isOfflineLock = "";
                                                                                    if(mapTemp.containsKey("isOfflineLock"))
                                                                                        isOfflineLock = mapTemp.get("isOfflineLock").toString();

                                                                                    String SharedBy = "";
                                                                                    if(mapTemp.containsKey("sharedBy"))
                                                                                        SharedBy = mapTemp.get("sharedBy").toString();

                                                                                    String OwnedByUid = "";
                                                                                    if(mapTemp.containsKey("ownedBy"))
                                                                                        OwnedByUid = mapTemp.get("ownedBy").toString();

                                                                                    String tempShareAccessToken = "";
                                                                                    if(mapTemp.containsKey("shareAccessToken"))
                                                                                        tempShareAccessToken = mapTemp.get("shareAccessToken").toString();

                                                                                    String sharingMode_temp = "";
                                                                                    if(mapTemp.containsKey("sharingMode"))
                                                                                        sharingMode_temp = mapTemp.get("sharingMode").toString();

                                                                                    Integer shareCount = 0;
                                                                                    if(mapTemp.containsKey("shareCount"))
                                                                                        shareCount = Integer.valueOf(mapTemp.get("shareCount").toString());

                                                                                    if(mapTemp.containsKey("sharePermissionType"))
                                                                                        shareLock_SharePermissionType = Integer.valueOf(mapTemp.get("sharePermissionType").toString());

                                                                                    String lockid = "";
                                                                                    if(mapTemp.containsKey("id"))
                                                                                        lockid = mapTemp.get("id").toString();

                                                                                    String shareAccessTokenByAdmin = "";
                                                                                    if(mapTemp.containsKey("shareAccessTokenByAdmin"))
                                                                                        shareAccessTokenByAdmin = mapTemp.get("shareAccessTokenByAdmin").toString();

                                                                                    ArrayList<Integer> AL = new ArrayList<>();
                                                                                    String mRecurringDays = "";
                                                                                    if(mapTemp.containsKey("recurringDays"))
                                                                                    {
                                                                                        AL = (ArrayList<Integer>)postSnapshot_group.child("recurringDays").getValue();
                                                                                        mRecurringDays = daysToString(AL);
                                                                                    }

                                                                                    int mRecurringStartTime = -1;
                                                                                    if(postSnapshot_group.child("selectedRecurringTime").hasChild("startTime"))
                                                                                        mRecurringStartTime = Integer.valueOf(postSnapshot_group.child("selectedRecurringTime").child("startTime").getValue().toString());

                                                                                    int mRecurringEndTime = -1;
                                                                                    if(postSnapshot_group.child("selectedRecurringTime").hasChild("endTime"))
                                                                                        mRecurringEndTime = Integer.valueOf(postSnapshot_group.child("selectedRecurringTime").child("endTime").getValue().toString());

                                                                                    int mRecurringOffset = 0;
                                                                                    if(postSnapshot_group.child("selectedRecurringTime").hasChild("offset"))
                                                                                        mRecurringOffset = Integer.valueOf(postSnapshot_group.child("selectedRecurringTime").child("offset").getValue().toString());

                                                                                    double shareStartTime,shareEndTime;
                                                                                    shareStartTime=0;shareEndTime=0;
                                                                                    if(mapTemp.containsKey("shareStartTime"))
                                                                                        shareStartTime = Double.valueOf(mapTemp.get("shareStartTime").toString());
                                                                                    if(mapTemp.containsKey("shareEndTime"))
                                                                                        shareEndTime = Double.valueOf(mapTemp.get("shareEndTime").toString());

                                                                                    long longShareStartTime = (long)shareStartTime;
                                                                                    long longShareEndTime = (long)shareEndTime;
                                                                                    String sLongShareStartTime = String.valueOf(longShareStartTime);
                                                                                     String sLongShareEndTime = String.valueOf(longShareEndTime);

                                                                                    String type1 = "GT1000";
                                                                                    if(locktype.equals("4"))
                                                                                        type1 = "GT2100";
                                                                                    else if(locktype.equals("3"))
                                                                                        type1 = "GT2002";
                                                                                    else if(locktype.equals("2"))
                                                                                        type1 = "GT1000";
                                                                                    else if(locktype.equals("1"))
                                                                                        type1 = "GT3100";
                                                                                    else if(locktype.equals("7"))
                                                                                        type1 = "GT5300";
                                                                                    else if(locktype.equals("8"))
                                                                                        type1 = "GT5107";
                                                                                    else if(locktype.equals("9"))
                                                                                        type1 = "GT5109";
                                                                                    else if(locktype.equals("10"))
                                                                                        type1 = "GT2500";
                                                                                    else if(locktype.equals("11"))
                                                                                        type1 = "GT2550";
                                                                                    else if(locktype.equals("12"))
                                                                                        type1 = "GT6200";
                                                                                    else if(locktype.equals("13"))
                                                                                        type1 = "GT5207";

                                                                                    String strLockPassword = decryptPassword(unlock_password);
                                                                                    String strLockName = lock_name_temp;

                                                                                    if((OwnedByUid.equals(user_uid) && !SharedBy.contains("@")))
                                                                                        shareLock_SharePermissionType = 2;//owned lock

                                                                                    if(SharedBy.contains("@")){ //shared lock: not added to the admin lock list
                                                                                        strLockName = strLockName;
                                                                                }
                                                                                else if(!SharedBy.contains("@")){//non-shared lock under group locks
                                                                                        MyDashboardLocks locks = new MyDashboardLocks(lock_name_temp,str_postSnapshot_group,shareLock_SharePermissionType,SharedBy,ip45SerialNumberGT3, type1);
                                                                                        list_AdminLock.add(locks);
                                                                                    }

                                                                                //Store back to the local lock db
                                                                                DatabaseVariable.db_lock.execSQL(mDatabaseVariable.lockdb_insert_value(lock_name_temp,strLockPassword,type1,"0",""
                                                                                        ,ip45SerialNumberGT3,"0","0",sLongShareStartTime,sLongShareEndTime,SharedBy,lockid
                                                                                        ,OwnedByUid,tempShareAccessToken,"" ,isOfflineLock,sharingMode_temp,
                                                                                        Integer.toString(shareLock_SharePermissionType),str_postSnapshot_group,shareAccessTokenByAdmin,
                                                                                        strGroupName,"",mRecurringDays,
                                                                                        String.valueOf(mRecurringStartTime),String.valueOf(mRecurringEndTime),
                                                                                        String.valueOf(mRecurringOffset),"","","",
                                                                                        "",""));

                                                                                MyDashboardLocks locks = new MyDashboardLocks(lock_name_temp,str_postSnapshot_group,shareLock_SharePermissionType,SharedBy,ip45SerialNumberGT3, type1);
                                                                                mUserAccountInfo.addMyDashboardLockList(locks);
                                                                                firebaseLockList.add(lock_name_temp);
                                                                                listDashboardLock = mUserAccountInfo.getMyDashboardLockList();
                                                                                show_dashboard_list();
                                                                                fetchLockBatteryAndLastSync();
                                                                                }
                                                                            }

                                                                            group_access_send_query[0]++;
                                                                            if(group_access_send_query[0] == group_total_num){//all groups processed
                                                                                fetchLockGroups();
                                                                            }
                                                                        }
                                                                        @Override
                                                                        public void onCancelled(DatabaseError databaseError) {
                                                                        }
                                                                    }

                                                            );
                                                        }
                                                    }
                                                }else{
                                                    group_access_send_query[0]++;
                                                    if(group_access_send_query[0] == group_total_num){//all groups processed
                                                        fetchLockGroups();
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError error) {

                                            }
                                        });
                            }
                        }
                        else{
                            fetchLockGroups();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    private void assignBatteryToDisplayLocks() {
        ArrayList<String> tempArrSN = new ArrayList<String>();
        ArrayList<String> tempDisplayArrSN = new ArrayList<String>();
        ArrayList<Integer> tempArr = new ArrayList<Integer>();
        listLockBatteryDisplay.clear();

        //collect serials and stored battery levels
        for (int i = 0; i < listDashboardLock.size(); i++) {
            tempArrSN.add(listDashboardLock.get(i).getLockSerial());
        }
        for (int i = 0; i < listDashboardLockDisplay.size(); i++) {
            tempDisplayArrSN.add(listDashboardLockDisplay.get(i).getLockSerial());
        }
        for (int i = 0; i < listDashboardLock.size(); i++) {
            if(i < listLockBattery.size())
                tempArr.add(listLockBattery.get(i));
            else
                tempArr.add(-1);
        }

        //if Device is in displayed List, then fetch battery
        for (int i = 0; i < tempDisplayArrSN.size(); i++) {
            if(tempArrSN.indexOf(tempDisplayArrSN.get(i)) != -1)
                listLockBatteryDisplay.add(tempArr.get(tempArrSN.indexOf(tempDisplayArrSN.get(i))));
            else
                listLockBatteryDisplay.add(-1);
        }
    }

    private void assignLastSyncToDisplayLocks() {
        ArrayList<String> tempArrSN = new ArrayList<String>();
        ArrayList<String> tempDisplayArrSN = new ArrayList<String>();
        ArrayList<Long> tempArr = new ArrayList<Long>();
        listLockLastSyncDisplay.clear();

        //collect serials and stored last sync times
        for (int i = 0; i < listDashboardLock.size(); i++) {
            tempArrSN.add(listDashboardLock.get(i).getLockSerial());
        }
        for (int i = 0; i < listDashboardLockDisplay.size(); i++) {
            tempDisplayArrSN.add(listDashboardLockDisplay.get(i).getLockSerial());
        }
        for (int i = 0; i < listDashboardLock.size(); i++) {
            if(i < listLockLastSync.size())
                tempArr.add(listLockLastSync.get(i));
            else
                tempArr.add((long) -1);
        }

        //if Device is in displayed List, then fetch last sync
        for (int i = 0; i < tempDisplayArrSN.size(); i++) {
            if(tempArrSN.indexOf(tempDisplayArrSN.get(i)) != -1)
                listLockLastSyncDisplay.add(tempArr.get(tempArrSN.indexOf(tempDisplayArrSN.get(i))));
            else
                listLockLastSyncDisplay.add((long) -1);
        }
    }

    private void sortPushLowBatteryLocksToTop() {
        //sort for low battery locks
        List<MyDashboardLocks> listDashboardLockDisplayTemp = new ArrayList<>();
        List<Integer> listLockBatteryDisplayTemp = new ArrayList<>();
        List<MyDashboardLocks> listDashboardLockDisplayLowBattery= new ArrayList<>();
        List<Integer> listLockBatteryDisplayLowBattery= new ArrayList<>();
        for (int i = 0; i < listDashboardLockDisplay.size(); i++) {
            if(i <= listLockBatteryDisplay.size()-1) {
                if (listLockBatteryDisplay.get(i) <= 15) {
                    //add to low battery array
                    listDashboardLockDisplayLowBattery.add(listDashboardLockDisplay.get(i));
                    listLockBatteryDisplayLowBattery.add(listLockBatteryDisplay.get(i));
                } else {
                    listDashboardLockDisplayTemp.add(listDashboardLockDisplay.get(i));
                    listLockBatteryDisplayTemp.add(listLockBatteryDisplay.get(i));
                }
            }else{
                listDashboardLockDisplayTemp.add(listDashboardLockDisplay.get(i));
                listLockBatteryDisplayTemp.add(-1);
            }
        }
        listDashboardLockDisplay.clear();
        listLockBatteryDisplay.clear();
        listDashboardLockDisplay.addAll(listDashboardLockDisplayLowBattery);
        listLockBatteryDisplay.addAll(listLockBatteryDisplayLowBattery);
        listDashboardLockDisplay.addAll(listDashboardLockDisplayTemp);
        listLockBatteryDisplay.addAll(listLockBatteryDisplayTemp);
    }
}
