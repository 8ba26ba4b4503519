package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseVariableTest {

    /**
     * An instance is needed because lockdb_insert_value is an instance method, while the tag and
     * user value builders are static.
     */
    private DatabaseVariable databaseVariable;

    @Before
    public void openDatabasesAsMainActivityDoes() {
        Context context = RuntimeEnvironment.getApplication();
        databaseVariable = new DatabaseVariable(context);
        // Each database is its own file, opened with MODE_PRIVATE and no cursor factory, and its
        // create statement runs right after it opens.
        DatabaseVariable.db_lock = context.openOrCreateDatabase(DatabaseVariable.DB_name_lock, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.Create_lock_db);
        DatabaseVariable.db_user = context.openOrCreateDatabase(DatabaseVariable.DB_name_user, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_user.execSQL(DatabaseVariable.Create_user_db);
        DatabaseVariable.db_tag = context.openOrCreateDatabase(DatabaseVariable.DB_name_tag, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.Create_tag_db);
        DatabaseVariable.db_buffer = context.openOrCreateDatabase(DatabaseVariable.DB_buffer, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_buffer.execSQL(DatabaseVariable.Create_buffer_db);
        DatabaseVariable.db_audittrail = context.openOrCreateDatabase(DatabaseVariable.DB_name_audittrail, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_audittrail.execSQL(DatabaseVariable.Create_audittrail_db);
        DatabaseVariable.db_location = context.openOrCreateDatabase(DatabaseVariable.DB_name_location, Context.MODE_PRIVATE, null);
        DatabaseVariable.db_location.execSQL(DatabaseVariable.Create_location_db);
        // Run on every start: a second time must not fail.
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.Create_lock_db);
    }

    @After
    public void close() {
        // Closes the same six handles that setUp assigned.
        for (SQLiteDatabase db : new SQLiteDatabase[]{DatabaseVariable.db_lock, DatabaseVariable.db_user,
                DatabaseVariable.db_tag, DatabaseVariable.db_buffer, DatabaseVariable.db_audittrail, DatabaseVariable.db_location}) {
            db.close();
        }
    }

    /** Arguments in the order of MainActivity.read_online_database. */
    private void insertLock(String name, String password, String serial, String lockUid, String sharedBy) {
        // Passes 31 values. The zero-based positions are 5 for the serial, 10 for sharedBy, 11 for
        // "id-" + lockUid and 18 for lockUid, and the model is fixed to GT2100.
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_insert(), databaseVariable.lockdb_insert_value(name, password, "GT2100", "0", "", serial, "0", "0",
                "1700000000", "1800000000", sharedBy, "id-" + lockUid, "owner-uid", "token", "", "true",
                "NORMAL-RECURR", "1", lockUid, "admin-token", "group", "", "1,2,3", "480", "1020", "540",
                "", "type", "recipient", "", ""));
    }

    @Test
    public void lockRowsAreReadBackByTheColumnIndexesTheScreensUse() {
        // Two rows, and the second has an empty sharedBy.
        insertLock("Bob's lock", "654321", "A1234", "uid-1", "ann@mail.example");
        insertLock("Gate", "111111", "B5678", "uid-2", "");

        // ActivityNearbyScan.tapOnLock / MainActivity.11
        Cursor row = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{"uid-1"});
        // lockdb_Query_lockid matches on the lock uid and returns every column in insert order.
        // Each index below therefore equals that value's position in insertLock.
        assertTrue(row.moveToNext());
        assertEquals("Bob's lock", row.getString(0));
        assertEquals("654321", row.getString(1));
        assertEquals("GT2100", row.getString(2));
        assertEquals("A1234", row.getString(5));
        // Column 8 is read as a string and parsed, column 9 with getLong, and both forms must work
        // on the stored value.
        assertEquals(1700000000d, Double.valueOf(row.getString(8)), 0);
        assertEquals(1800000000L, row.getLong(9));
        assertEquals("ann@mail.example", row.getString(10));
        assertEquals("id-uid-1", row.getString(11));
        assertEquals("owner-uid", row.getString(12));
        assertEquals("token", row.getString(13));
        // Callers parse the "true" column with Boolean.valueOf, and this does the same.
        assertTrue(Boolean.valueOf(row.getString(15)));
        assertEquals("NORMAL-RECURR", row.getString(16));
        assertEquals(1, row.getInt(17));
        assertEquals("uid-1", row.getString(18));
        assertEquals("admin-token", row.getString(19));
        assertEquals("group", row.getString(20));
        assertEquals("1,2,3", row.getString(22));
        assertEquals(480, Integer.parseInt(row.getString(23)));
        assertEquals(1020, Integer.parseInt(row.getString(24)));
        assertEquals(540, Integer.parseInt(row.getString(25)));
        assertEquals("type", row.getString(27));
        assertEquals("recipient", row.getString(28));
        // Exactly 31 columns, the same count insertLock supplies.
        assertEquals(31, row.getColumnCount());
        assertFalse(row.moveToNext());
        row.close();

        // Offline dashboard (MainActivity.3 / .4): name, uid, permission, sharedBy, serial, model
        Cursor all = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null);
        // Both rows come back with the same layout. The first row read is expected to be the first
        // one inserted.
        assertEquals(2, all.getCount());
        assertTrue(all.moveToNext());
        assertEquals("uid-1", all.getString(18));
        assertEquals(1, (int) Integer.valueOf(all.getString(17)));
        all.close();
        assertEquals(2, DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query(), null).getCount());
        // Column 0 of the names query is the lock name, and the first row holds the first inserted
        // lock.
        Cursor names = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_name_db, null);
        assertTrue(names.moveToNext());
        assertEquals("Bob's lock", names.getString(0));
        names.close();

        // The name is bound as a parameter, so a quoted OR string matches nothing instead of every
        // row.
        assertEquals(1, DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_name_exist(), new String[]{"Bob's lock"}).getCount());
        assertEquals(0, DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_name_exist(), new String[]{"x' OR '1'='1"}).getCount());
        // Finds the row by lock name, and column 1 of that result is the password.
        Cursor model = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_model(), new String[]{"Gate"});
        assertTrue(model.moveToNext());
        assertEquals("111111", model.getString(1));
        model.close();

        // MainActivity.7 adds an offline lock with null as "shared by"; it reads back as not shared.
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_insert(), databaseVariable.lockdb_insert_value("Local", "222222", "GT1000",
                "0", "0", "C1", "0", "0", "0", "0", null, "", "", "", "0", "true", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""));
        // getString(10) returns "" rather than null, so callers can compare sharedBy with the
        // empty string without a null check.
        Cursor local = DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_name_exist(), new String[]{"Local"});
        assertTrue(local.moveToNext());
        assertEquals("", local.getString(10));
        local.close();

        // Deleting by uid removes only that row, and uid-2 stays.
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_deleteBy_lockId(), new Object[]{"uid-1"});
        assertEquals(0, DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{"uid-1"}).getCount());
        assertEquals(1, DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_lockid(), new String[]{"uid-2"}).getCount());
        // Empties the lock table, as the count check below confirms.
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_delete_everything());
        assertEquals(0, DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null).getCount());
    }

    @Test
    public void tagsAndUsersAreFoundPerLock() {
        // The lock name links tags and users to a lock, and this one contains a single quote.
        String lock = "Bob's lock";
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_insert(), DatabaseVariable.tagdb_insert_value("Tag1", "02 A1 B2 C3", lock));
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_insert(), DatabaseVariable.tagdb_insert_value("Tag2", "02 D4 E5 F6", lock));
        // A tag with the same name on another lock shows that the lookups are scoped by lock.
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_insert(), DatabaseVariable.tagdb_insert_value("Tag1", "02 00 00 00", "Other"));

        // Returns the lock's tags with column 0 as the tag name and column 1 as the tag number,
        // first inserted first.
        Cursor tags = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_number_lock_exist(), new String[]{lock});
        assertEquals(2, tags.getCount());
        assertTrue(tags.moveToNext());
        assertEquals("Tag1", tags.getString(0));
        assertEquals("02 A1 B2 C3", tags.getString(1));
        tags.close();
        // Arguments go in the order tag name, lock. Tag2 exists only on the first lock, so the
        // lookup under Other finds nothing.
        assertEquals(1, DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_name_exist(), new String[]{"Tag2", lock}).getCount());
        assertEquals(0, DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_name_exist(), new String[]{"Tag2", "Other"}).getCount());
        Cursor tagNames = DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_tag_name_in_lock(), new String[]{lock});
        assertEquals(2, tagNames.getCount());
        tagNames.close();

        // The name and the password both contain a single quote, go in as bound values and come
        // back unchanged.
        DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_insert(), DatabaseVariable.userdb_insert_value("O'Neil", "pass'1", lock));
        DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_insert(), DatabaseVariable.userdb_insert_value("Ann", "pass2", lock));
        Cursor users = DatabaseVariable.db_user.rawQuery(DatabaseVariable.userdb_Query_user_name_in_lock(), new String[]{lock});
        assertEquals(2, users.getCount());
        assertTrue(users.moveToNext());
        assertEquals("O'Neil", users.getString(0));
        users.close();
        // Arguments go in the order lock, user name, which is the reverse of the tag lookup.
        assertEquals(1, DatabaseVariable.db_user.rawQuery(DatabaseVariable.userdb_Query_user_name_exist_in_lock(), new String[]{lock, "O'Neil"}).getCount());
        // That user exists, but not under Other, so the lookup is scoped by lock.
        assertEquals(0, DatabaseVariable.db_user.rawQuery(DatabaseVariable.userdb_Query_user_name_exist_in_lock(), new String[]{"Other", "Ann"}).getCount());
        assertEquals(1, DatabaseVariable.db_user.rawQuery(DatabaseVariable.userdb_Query_password_exist_in_lock(), new String[]{lock, "pass'1"}).getCount());
        // The password is bound, so a quoted OR string matches nothing.
        assertEquals(0, DatabaseVariable.db_user.rawQuery(DatabaseVariable.userdb_Query_password_exist_in_lock(), new String[]{lock, "x' OR '1'='1"}).getCount());
    }

    @Test
    public void renameAndDeleteByLockReachEveryTable() {
        // One row per table keyed by the lock name "Old". The audit-trail and location rows fill
        // only their lock-name column.
        insertLock("Old", "654321", "A1", "uid-1", "");
        DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_insert(), DatabaseVariable.userdb_insert_value("Ann", "pass2", "Old"));
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_insert(), DatabaseVariable.tagdb_insert_value("Tag1", "02 A1 B2 C3", "Old"));
        DatabaseVariable.db_audittrail.execSQL("INSERT INTO " + DatabaseVariable.Element_name_audittrail
                + " (" + DatabaseVariable.D7_audittrail + ") VALUES (?)", new Object[]{"Old"});
        DatabaseVariable.db_location.execSQL("INSERT INTO " + DatabaseVariable.Element_name_location
                + " (" + DatabaseVariable.D3_location + ") VALUES (?)", new Object[]{"Old"});

        // The rename statements of MainActivity.7
        Object[] names = {"New", "Old"};
        // Arguments go SET first, then WHERE, so the new name comes first and the old one second.
        DatabaseVariable.db_lock.execSQL("UPDATE " + DatabaseVariable.Element_name_lock + " SET " + DatabaseVariable.D1_lock + " = ? WHERE " + DatabaseVariable.D1_lock + "=?", names);
        DatabaseVariable.db_tag.execSQL("UPDATE " + DatabaseVariable.Element_name_tag + " SET " + DatabaseVariable.D3_tag + " = ? WHERE " + DatabaseVariable.D3_tag + "=?", names);
        DatabaseVariable.db_user.execSQL("UPDATE " + DatabaseVariable.Element_name_user + " SET " + DatabaseVariable.D3_user + " = ? WHERE " + DatabaseVariable.D3_user + "=?", names);
        DatabaseVariable.db_audittrail.execSQL("UPDATE " + DatabaseVariable.Element_name_audittrail + " SET " + DatabaseVariable.D7_audittrail + " = ? WHERE " + DatabaseVariable.D7_audittrail + "=?", names);
        DatabaseVariable.db_location.execSQL("UPDATE " + DatabaseVariable.Element_name_location + " SET " + DatabaseVariable.D3_location + " = ? WHERE " + DatabaseVariable.D3_location + "=?", names);
        // After the rename, each table finds its row under "New".
        assertEquals(1, DatabaseVariable.db_lock.rawQuery(DatabaseVariable.lockdb_Query_name_exist(), new String[]{"New"}).getCount());
        assertEquals(1, DatabaseVariable.db_user.rawQuery(DatabaseVariable.userdb_Query_user_name_in_lock(), new String[]{"New"}).getCount());
        assertEquals(1, DatabaseVariable.db_tag.rawQuery(DatabaseVariable.tagdb_Query_tag_name_in_lock(), new String[]{"New"}).getCount());

        // The lock deletion of MainActivity.9 / .10 and ActivityNearbyScan
        DatabaseVariable.db_lock.execSQL(DatabaseVariable.lockdb_deleteBy_lockId(), new Object[]{"uid-1"});
        // User, tag, audit-trail and location rows are deleted by the new name, so they are only
        // removed because the rename above ran first.
        DatabaseVariable.db_user.execSQL(DatabaseVariable.userdb_delete_value_bylock(), new Object[]{"New"});
        DatabaseVariable.db_tag.execSQL(DatabaseVariable.tagdb_delete_value_bylock(), new Object[]{"New"});
        DatabaseVariable.db_audittrail.execSQL(DatabaseVariable.audittrail_db_delete_value_bylock(), new Object[]{"New"});
        DatabaseVariable.db_location.execSQL(DatabaseVariable.locationdb_delete_value_bylock(), new Object[]{"New"});
        // Every one of the five tables is empty afterwards.
        assertEquals(0, DatabaseVariable.db_lock.rawQuery(DatabaseVariable.Query_lock_db, null).getCount());
        assertEquals(0, DatabaseVariable.db_user.rawQuery("SELECT * FROM " + DatabaseVariable.Element_name_user, null).getCount());
        assertEquals(0, DatabaseVariable.db_tag.rawQuery("SELECT * FROM " + DatabaseVariable.Element_name_tag, null).getCount());
        assertEquals(0, DatabaseVariable.db_audittrail.rawQuery("SELECT * FROM " + DatabaseVariable.Element_name_audittrail, null).getCount());
        assertEquals(0, DatabaseVariable.db_location.rawQuery("SELECT * FROM " + DatabaseVariable.Element_name_location, null).getCount());
    }
}
