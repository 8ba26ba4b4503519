package com.drasaren.drasaren_commercial;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;

/**
 * Names, tables and SQL of the app's local SQLite databases. MainActivity.initialize_database
 * opens each database under its DB_* name into the static db_* field and runs its Create_* DDL
 * (CREATE TABLE IF NOT EXISTS, so on every start). No value is ever written into the SQL text:
 * each query and delete member gives a statement with one ? per value, and the caller passes
 * the values, in the order of the method's comment, as the bind arguments of rawQuery or
 * execSQL. Each *_insert_value method gives the bind values of one row (null as the empty
 * string, which the screens compare against) for the statement of the matching *_insert method.
 *
 * <p>Lock table, columns in this order (every reader fetches them by index, and
 * lockdb_insert_value takes them in this order): 0 lock name, 1 lock password, 2 model,
 * 3 firmware version, 4 spare, 5 IP45 serial number, 6 BLE address, 7 spare, 8 share start and
 * 9 share end (epoch seconds, "0" for none), 10 shared by (e-mail, or the lock-group path),
 * 11 userLocks id, 12 owner's UID, 13 share access token, 14 access token by admin,
 * 15 offline lock ("true"/"false"), 16 sharing mode, 17 share permission type (a number),
 * 18 lock UID (the dashboard's key of the lock), 19 share access token by admin, 20 group name,
 * 21 spare, 22 recurring days, 23 recurring start, 24 recurring end, 25 recurring offset,
 * 26 spare, 27 recipient type, 28 recipient name, 29 and 30 spare.
 * <p>User table (lock users): user name, password, lock name. Tag table (NFC tags): tag name,
 * tag UID (hex text), lock name. Audit-trail table: time, user e-mail, lock status, latitude,
 * longitude, address, lock name. Location table: latitude, longitude, lock name. Buffer table:
 * lock name, data, time (records kept while offline).
 */
public class DatabaseVariable {

    public static SQLiteDatabase db_lock;
    public static SQLiteDatabase db_user;
    public static SQLiteDatabase db_tag;
    public static SQLiteDatabase db_buffer;
    public static SQLiteDatabase db_audittrail;
    public static SQLiteDatabase db_location;

    public static String DB_name_lock = "lock.db";
    public static String DB_name_user = "user.db";
    public static String DB_name_tag = "tag.db";
    public static String DB_buffer = "buffer.db";
    public static String DB_name_audittrail = "audittrail.db";
    public static String DB_name_location = "location.db";

    public static String Element_name_lock = "lock_table";
    public static String Element_name_user = "user_table";
    public static String Element_name_tag = "tag_table";
    public static String Element_name_audittrail = "audittrail_table";
    public static String Element_name_location = "location_table";
    private static final String Element_name_buffer = "buffer_table";

    /** Lock-name column of each table. */
    public static String D1_lock = "lock_name";
    public static String D3_user = "lock_name";
    public static String D3_tag = "lock_name";
    public static String D7_audittrail = "lock_name";
    public static String D3_location = "lock_name";

    private static final String LOCK_UID = "lock_uid";
    private static final String USER_NAME = "user_name";
    private static final String USER_PASSWORD = "password";
    private static final String TAG_NAME = "tag_name";
    private static final String TAG_UID = "tag_uid";

    public static String Create_lock_db = "CREATE TABLE IF NOT EXISTS " + Element_name_lock + " ("
            + D1_lock + " TEXT, password TEXT, model TEXT, version TEXT, spare4 TEXT, serial TEXT, "
            + "address TEXT, spare7 TEXT, share_start TEXT, share_end TEXT, shared_by TEXT, user_locks_id TEXT, "
            + "owned_by TEXT, share_access_token TEXT, access_token_by_admin TEXT, offline_lock TEXT, "
            + "sharing_mode TEXT, permission_type TEXT, " + LOCK_UID + " TEXT, share_access_token_by_admin TEXT, "
            + "group_name TEXT, spare21 TEXT, recurring_days TEXT, recurring_start TEXT, recurring_end TEXT, "
            + "recurring_offset TEXT, spare26 TEXT, recipient_type TEXT, recipient_name TEXT, spare29 TEXT, "
            + "spare30 TEXT)";
    public static String Create_user_db = "CREATE TABLE IF NOT EXISTS " + Element_name_user + " ("
            + USER_NAME + " TEXT, " + USER_PASSWORD + " TEXT, " + D3_user + " TEXT)";
    public static String Create_tag_db = "CREATE TABLE IF NOT EXISTS " + Element_name_tag + " ("
            + TAG_NAME + " TEXT, " + TAG_UID + " TEXT, " + D3_tag + " TEXT)";
    public static String Create_buffer_db = "CREATE TABLE IF NOT EXISTS " + Element_name_buffer + " ("
            + "lock_name TEXT, data TEXT, time TEXT)";
    public static String Create_audittrail_db = "CREATE TABLE IF NOT EXISTS " + Element_name_audittrail + " ("
            + "time TEXT, user_email TEXT, lock_status TEXT, latitude TEXT, longitude TEXT, address TEXT, "
            + D7_audittrail + " TEXT)";
    public static String Create_location_db = "CREATE TABLE IF NOT EXISTS " + Element_name_location + " ("
            + "latitude TEXT, longitude TEXT, " + D3_location + " TEXT)";

    /** All lock rows, all columns. */
    public static String Query_lock_db = "SELECT * FROM " + Element_name_lock;
    /** The names of all locks (column 0). */
    public static String Query_lock_name_db = "SELECT " + D1_lock + " FROM " + Element_name_lock;

    /**
     * The callers keep the database handles; the instance only gives the values of a lock row.
     */
    public DatabaseVariable(Context context) {
    }

    /** All lock rows, to count them. */
    public static String lockdb_Query() {
        return Query_lock_db;
    }

    /** Argument: lock UID. The lock row(s) of the lock UID (column 18), all columns. */
    public static String lockdb_Query_lockid() {
        return "SELECT * FROM " + Element_name_lock + " WHERE " + LOCK_UID + " = ?";
    }

    /** Argument: lock name. The lock row(s) with this name, all columns (column 1 is the lock password, 2 the model). */
    public static String lockdb_Query_model() {
        return lockdb_Query_name_exist();
    }

    /** Argument: lock name. The lock row(s) with this name; any row means the name is taken. */
    public static String lockdb_Query_name_exist() {
        return "SELECT * FROM " + Element_name_lock + " WHERE " + D1_lock + " = ?";
    }

    public static String lockdb_delete_everything() {
        return "DELETE FROM " + Element_name_lock;
    }

    /** Argument: lock UID. */
    public static String lockdb_deleteBy_lockId() {
        return "DELETE FROM " + Element_name_lock + " WHERE " + LOCK_UID + " = ?";
    }

    /** Arguments: lockdb_insert_value(...). */
    public static String lockdb_insert() {
        return "INSERT INTO " + Element_name_lock + " VALUES (" + String.join(", ", Collections.nCopies(31, "?")) + ")";
    }

    /**
     * The bind values of one lock row for lockdb_insert; the arguments are the 31 columns in table
     * order (see the class comment).
     */
    public Object[] lockdb_insert_value(String lockName, String password, String model, String version,
                                        String spare4, String serial, String address, String spare7,
                                        String shareStart, String shareEnd, String sharedBy, String userLocksId,
                                        String ownedBy, String shareAccessToken, String accessTokenByAdmin,
                                        String offlineLock, String sharingMode, String permissionType,
                                        String lockUid, String shareAccessTokenByAdmin, String groupName,
                                        String spare21, String recurringDays, String recurringStart,
                                        String recurringEnd, String recurringOffset, String spare26,
                                        String recipientType, String recipientName, String spare29,
                                        String spare30) {
        return values(lockName, password, model, version, spare4, serial, address, spare7,
                shareStart, shareEnd, sharedBy, userLocksId, ownedBy, shareAccessToken, accessTokenByAdmin,
                offlineLock, sharingMode, permissionType, lockUid, shareAccessTokenByAdmin, groupName,
                spare21, recurringDays, recurringStart, recurringEnd, recurringOffset, spare26,
                recipientType, recipientName, spare29, spare30);
    }

    /** Arguments: userdb_insert_value(...). */
    public static String userdb_insert() {
        return "INSERT INTO " + Element_name_user + " (" + USER_NAME + ", " + USER_PASSWORD + ", " + D3_user
                + ") VALUES (?, ?, ?)";
    }

    /** The bind values of one user row for userdb_insert. */
    public static Object[] userdb_insert_value(String userName, String password, String lockName) {
        return values(userName, password, lockName);
    }

    /** Argument: lock name. The user names of the lock (column 0). */
    public static String userdb_Query_user_name_in_lock() {
        return "SELECT " + USER_NAME + " FROM " + Element_name_user + " WHERE " + D3_user + " = ?";
    }

    /** Arguments: lock name, user name. */
    public static String userdb_Query_user_name_exist_in_lock() {
        return "SELECT * FROM " + Element_name_user + " WHERE " + D3_user + " = ? AND " + USER_NAME + " = ?";
    }

    /** Arguments: lock name, password. */
    public static String userdb_Query_password_exist_in_lock() {
        return "SELECT * FROM " + Element_name_user + " WHERE " + D3_user + " = ? AND " + USER_PASSWORD + " = ?";
    }

    /** Argument: lock name. */
    public static String userdb_delete_value_bylock() {
        return "DELETE FROM " + Element_name_user + " WHERE " + D3_user + " = ?";
    }

    /** Arguments: tagdb_insert_value(...). */
    public static String tagdb_insert() {
        return "INSERT INTO " + Element_name_tag + " (" + TAG_NAME + ", " + TAG_UID + ", " + D3_tag
                + ") VALUES (?, ?, ?)";
    }

    /** The bind values of one tag row for tagdb_insert. */
    public static Object[] tagdb_insert_value(String tagName, String tagUid, String lockName) {
        return values(tagName, tagUid, lockName);
    }

    /** Argument: lock name. The tags of the lock: column 0 tag name, column 1 tag UID. */
    public static String tagdb_number_lock_exist() {
        return "SELECT " + TAG_NAME + ", " + TAG_UID + " FROM " + Element_name_tag + " WHERE " + D3_tag + " = ?";
    }

    /** Arguments: tag name, lock name. */
    public static String tagdb_Query_name_exist() {
        return "SELECT * FROM " + Element_name_tag + " WHERE " + TAG_NAME + " = ? AND " + D3_tag + " = ?";
    }

    /** Argument: lock name. The tag names of the lock (column 0). */
    public static String tagdb_Query_tag_name_in_lock() {
        return "SELECT " + TAG_NAME + " FROM " + Element_name_tag + " WHERE " + D3_tag + " = ?";
    }

    /** Argument: lock name. */
    public static String tagdb_delete_value_bylock() {
        return "DELETE FROM " + Element_name_tag + " WHERE " + D3_tag + " = ?";
    }

    /** Arguments: lock name, data, time. */
    public static String bufferdb_insert() {
        return "INSERT INTO " + Element_name_buffer + " (lock_name, data, time) VALUES (?, ?, ?)";
    }

    /** Argument: lock name. */
    public static String audittrail_db_delete_value_bylock() {
        return "DELETE FROM " + Element_name_audittrail + " WHERE " + D7_audittrail + " = ?";
    }

    /** Argument: lock name. */
    public static String locationdb_delete_value_bylock() {
        return "DELETE FROM " + Element_name_location + " WHERE " + D3_location + " = ?";
    }

    /** The values as bind arguments; null as "". */
    private static Object[] values(String... values) {
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = values[i] == null ? "" : values[i];
        }
        return args;
    }
}
