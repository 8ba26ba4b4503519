/*
 * Serializable value object describing one lock shown on a dashboard: its name, UID, serial, type,
 * who shared it and an integer share-permission type. It is built either empty and filled through
 * setters, or all at once through the six-argument constructor; the getters return exactly what
 * was stored, with no validation.
 */
package com.drasaren.drasaren_commercial;

import java.io.Serializable;

public class MyDashboardLocks implements Serializable {
    private String lockName;
    private String sharedBy;
    private String lockUID;
    private int lockSharePermissionType;
    private String lockSerial;
    private String lockType;

    /**
     * Leaves every string null and the permission type at zero until setters are called.
     */
    public MyDashboardLocks(){


    }

    /**
     * Argument order differs from field order: sharedBy comes fourth, after the permission type,
     * so callers must pass values in this order.
     */
    public MyDashboardLocks(String lockName, String lockUID, int lockSharePermissionType, String sharedBy, String lockSerial, String lockType) {
        this.lockName=lockName;
        this.lockUID=lockUID;
        this.lockSharePermissionType=lockSharePermissionType;
        this.sharedBy=sharedBy;
        this.lockSerial=lockSerial;
        this.lockType=lockType;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getLockUID() {
        return lockUID;
    }

    public void setLockUID(String lockUID) {
        this.lockUID = lockUID;
    }

    public int getLockSharePermissionType() {
        return lockSharePermissionType;
    }

    public void setLockSharePermissionType(int lockSharePermissionType) {
        this.lockSharePermissionType = lockSharePermissionType;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public String getLockSerial() {
        return lockSerial;
    }

    public void setLockSerial(String lockSerial) {
        this.lockSerial = lockSerial;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public String getLockType() {
        return lockType;
    }
}
