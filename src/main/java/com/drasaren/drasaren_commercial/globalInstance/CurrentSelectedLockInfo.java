package com.drasaren.drasaren_commercial.globalInstance;

/**
 * Single process-wide holder for the lock the user is working with now. The dashboard and the
 * nearby scan fill it when a lock is tapped; the BLE layer keeps the connection state and the
 * battery flag up to date, and the pairing screen and the hardware-status upload read them.
 */
public class CurrentSelectedLockInfo {
    String lockModel;
    String lockSerialNumber;
    String lockName;
    String lockPassword;
    String lockUid;
    String lockVersion;
    String shareLockMode;
    String sharedByEmail;
    String ownedByUid;
    String shareAccessToken;
    boolean isOfflineLock;
    boolean isSharedLock;
    boolean isBatteryLevelReceived;
    int sharePermissionType;
    int lockRole;
    int totalTagCount;
    int totalTagAuditTrailCount;
    /**
     * BluetoothProfile state of the link to this lock: 0 disconnected (searching), 1 connecting,
     * 2 connected.
     */
    int connectionState;

    /**
     * Created once when the class loads; getInstance always returns this same object.
     */
    private static final CurrentSelectedLockInfo ourInstance = new CurrentSelectedLockInfo();

    public static CurrentSelectedLockInfo getInstance() {
        return ourInstance;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * For the BLE layer, on every change of the link state.
     */
    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public String getLockSerialNumber() {
        return lockSerialNumber;
    }

    public void setLockSerialNumber(String lockSerialNumber) {
        this.lockSerialNumber = lockSerialNumber;
    }

    public boolean isBatteryLevelReceived() {
        return isBatteryLevelReceived;
    }

    public void setBatteryLevelReceived(boolean batteryLevelReceived) {
        isBatteryLevelReceived = batteryLevelReceived;
    }

    public void setLockModel(String lockModel) {
        this.lockModel = lockModel;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public void setLockPassword(String lockPassword) {
        this.lockPassword = lockPassword;
    }

    public void setLockRole(int lockRole) {
        this.lockRole = lockRole;
    }

    public void setLockUid(String lockUid) {
        this.lockUid = lockUid;
    }

    public void setLockVersion(String lockVersion) {
        this.lockVersion = lockVersion;
    }

    public void setOfflineLock(boolean offlineLock) {
        isOfflineLock = offlineLock;
    }

    public void setOwnedByUid(String ownedByUid) {
        this.ownedByUid = ownedByUid;
    }

    public void setShareAccessToken(String shareAccessToken) {
        this.shareAccessToken = shareAccessToken;
    }

    public void setSharedByEmail(String sharedByEmail) {
        this.sharedByEmail = sharedByEmail;
    }

    public void setSharedLock(boolean sharedLock) {
        isSharedLock = sharedLock;
    }

    public void setShareLockMode(String shareLockMode) {
        this.shareLockMode = shareLockMode;
    }

    public void setSharePermissionType(int sharePermissionType) {
        this.sharePermissionType = sharePermissionType;
    }

    public void setTotalTagAuditTrailCount(int totalTagAuditTrailCount) {
        this.totalTagAuditTrailCount = totalTagAuditTrailCount;
    }

    public void setTotalTagCount(int totalTagCount) {
        this.totalTagCount = totalTagCount;
    }
}
