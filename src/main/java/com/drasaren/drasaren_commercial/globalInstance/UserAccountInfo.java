/*
 * Holds the signed-in user's account flags, limits and lock lists in one process-wide instance
 * reached through getInstance. Plain setters and getters store values as given.
 * addMyDashboardLockList adds each dashboard lock and passes locks with share permission type 1 or
 * 2 to addMyShareableLocks, which reads the time window from db_lock and leaves out expired type-1
 * locks. The two name-list getters rebuild their string lists from the detailed lists on every
 * call. clearMyDashboardLockList empties the dashboard and shareable lists but not the admin list.
 */
package com.drasaren.drasaren_commercial.globalInstance;

import android.database.Cursor;
import android.text.TextUtils;

import com.drasaren.drasaren_commercial.DatabaseVariable;
import com.drasaren.drasaren_commercial.MyDashboardLocks;

import java.util.ArrayList;
import java.util.List;

public class UserAccountInfo {
    boolean isAdmin;
    boolean isSuperAdmin;
    int maxLocks;
    int maxUsers;
    String userUID;
    String superAdminUID;
    String userEmail;
    String userName;
    boolean isPaymentValid;
    long availableRecipients;


    /**
     * Created when the class loads; its fields hold Java defaults (false, 0, null) until a setter
     * runs.
     */
    private static final UserAccountInfo ourInstance = new UserAccountInfo();

    public static UserAccountInfo getInstance() {
        return ourInstance;
    }

    public boolean isPaymentValid() {
        return isPaymentValid;
    }

    public void setPaymentValid(boolean paymentValid) {
        isPaymentValid = paymentValid;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isSuperAdmin() {
        return isSuperAdmin;
    }

    public void setSuperAdmin(boolean superAdmin) {
        isSuperAdmin = superAdmin;
    }

    public int getMaxLocks() {
        return maxLocks;
    }

    public void setMaxLocks(int maxLocks) {
        this.maxLocks = maxLocks;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public String getUserUID() {
        return userUID;
    }

    public void setUserUID(String userUID) {
        this.userUID = userUID;
    }

    public String getSuperAdminUID() {
        return superAdminUID;
    }

    public void setSuperAdminUID(String superAdminUID) {
        this.superAdminUID = superAdminUID;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getAvailableRecipients() {
        return availableRecipients;
    }

    public void setAvailableRecipients(long availableRecipients) {
        this.availableRecipients = availableRecipients;
    }

    /**
     * Clears and refills the same list object, so a caller still holding an earlier result sees it
     * change. If the detailed list is null, the last list is returned unchanged.
     */
    public List<String> getAdminLockNameList() {
        if(adminLockDetailedList!=null) {
            System.out.println("Hello checking the available lock Names : "+adminLockDetailedList.size());
            adminLockNameList.clear();
            for (int i = 0; i < adminLockDetailedList.size(); i++) {
                MyDashboardLocks myDashboardLocks = adminLockDetailedList.get(i);
                adminLockNameList.add(myDashboardLocks.getLockName());
            }
        }
        return adminLockNameList;
    }

    /**
     * Same rebuild as the admin names, based on myShareableLockList, with names in list order.
     */
    public List<String> getShareableLockNameList() {
        if(myShareableLockList!=null) {
            shareableLockNameList.clear();
            for (int i = 0; i < myShareableLockList.size(); i++) {
                MyDashboardLocks myDashboardLocks = myShareableLockList.get(i);
                shareableLockNameList.add(myDashboardLocks.getLockName());
            }
        }
        return shareableLockNameList;
    }

    /**
     * If adminLockDetailedList is not null, the next getAdminLockNameList call clears this list
     * and rebuilds it.
     */
    public void setAdminLockNameList(List<String> adminLockNameList) {
        this.adminLockNameList = adminLockNameList;
    }

    public MyDashboardLocks getMyDashboardLocks() {
        return myDashboardLocks;
    }

    public void setMyDashboardLocks(MyDashboardLocks myDashboardLocks) {
        this.myDashboardLocks = myDashboardLocks;
    }

    /**
     * These lists start empty; the three detailed lists are public, so other code can also change
     * them directly.
     */
    List<String> adminLockNameList = new ArrayList<>();
    List<String> shareableLockNameList = new ArrayList<>();
    MyDashboardLocks myDashboardLocks;
    public List<MyDashboardLocks> myDashboardLockList = new ArrayList<>();
    public List<MyDashboardLocks> adminLockDetailedList = new ArrayList<>();
    public List<MyDashboardLocks> myShareableLockList = new ArrayList<>();

    public List<MyDashboardLocks> getMyDashboardLockList() {
        return myDashboardLockList;
    }

    /**
     * Stores the caller's list, so later addMyDashboardLockList calls append to that same object.
     */
    public void setMyDashboardLockList(List<MyDashboardLocks> myDashboardLockList) {
        this.myDashboardLockList = myDashboardLockList;
    }

    public List<MyDashboardLocks> getMyShareableLockList() {
        return myShareableLockList;
    }

    public void setMyShareableLockList(List<MyDashboardLocks> myShareableLockList) {
        this.myShareableLockList = myShareableLockList;
    }

    /**
     * A null lock is ignored. Only share types 1 and 2 also go to the shareable list.
     */
    public void addMyDashboardLockList(MyDashboardLocks myDashboardLocks) {
        if(myDashboardLocks!=null) {
            this.myDashboardLockList.add(myDashboardLocks);
            if (myDashboardLocks.getLockSharePermissionType() == 1 || myDashboardLocks.getLockSharePermissionType() == 2) {
                addMyShareableLocks(myDashboardLocks);
            }
        }
    }

    public void addMyShareableLocks(MyDashboardLocks myShareableLocks) {
        if(myShareableLocks!=null){
            // The loop keeps the last row's values; with no row, both stay 0, which counts as
            // permanent for type 1.
            Cursor cursor = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{myShareableLocks.getLockUID()});
            long startTimeLock = 0;
            long endTimeLock = 0;
            while(cursor.moveToNext()) {
                startTimeLock = cursor.getLong(8);
                endTimeLock = cursor.getLong(9);
            }
            cursor.close();
            // For type 1, with endTimeLock = 1700000000 and now = 1700000001 the lock is left out;
            // an end of 0 is always kept. Any other type that reaches this method is added without
            // a time check.
            if(myShareableLocks.getLockSharePermissionType() == 1) {
                long currentTimeDB = System.currentTimeMillis() / 1000;
                // Only add permanent shares or timed shares that have not expired
                if (endTimeLock == 0 || currentTimeDB < endTimeLock) {
                    this.myShareableLockList.add(myShareableLocks);
                }
            }else{
                this.myShareableLockList.add(myShareableLocks);
            }

        }
    }

    /**
     * adminLockDetailedList and both name lists keep their contents.
     */
    public void clearMyDashboardLockList(){
        this.myDashboardLockList.clear();
        this.myShareableLockList.clear();
    }

    public List<MyDashboardLocks> getAdminLockDetailedList() {
        return adminLockDetailedList;
    }

    /**
     * Stores the reference; getAdminLockNameList then reads its names from this list.
     */
    public void setAdminLockDetailedList(List<MyDashboardLocks> adminLockDetailedList) {
        System.out.println("Hello checking the available locks : "+adminLockNameList);
        this.adminLockDetailedList = adminLockDetailedList;
    }

    /**
     * TextUtils.equals also matches two nulls, and the break means only the first lock with this
     * UID is removed.
     */
    public void removeAdminLock(String lockUID) {
        if(adminLockDetailedList!=null){

            for(int i = 0;i<adminLockDetailedList.size();i++){
                MyDashboardLocks myDashboardLock = adminLockDetailedList.get(i);
                if(TextUtils.equals(myDashboardLock.getLockUID(), lockUID)){
                    adminLockDetailedList.remove(myDashboardLock);
                    break;
                }
            }
        }
    }
}
