/*
 * Wraps one shared SQLite database behind a process-wide singleton: initialize must run before
 * getInstance, and the data methods go through openDatabase and closeDatabase, which keep a
 * reference count so the connection closes only when its last holder releases it. Most methods
 * open, run one query, insert, update, replace, delete or schema change, and close again. The
 * cursor-returning query methods leave the database counted as open, so the caller must later
 * release it with closeDatabase or with getContentValuesAL(cursor, true). Selection strings come
 * from DatabaseUtilities.formQuerySelection, and cursor rows become ContentValues through
 * DatabaseUtilities.getContentValuesAL.
 */
package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static final String SELECT_COUNT_1_FROM = "SELECT COUNT(1) FROM ";
    private static final String SELECT_FROM_S_LIMIT_1 = "SELECT * FROM %s LIMIT 1";
    /**
     * Set once by the first initialize call and used by openDatabase to obtain the writable
     * database.
     */
    private static SmartDbOpenHelper sDatabaseHelper;
    private static DatabaseManager sInstance = null;
    /**
     * Number of callers that currently hold the database open; openDatabase and closeDatabase
     * change it only while holding this instance's lock.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * The single connection handed to every caller, replaced only when openDatabase finds it
     * missing, closed, or with no remaining holders.
     */
    private SQLiteDatabase mDatabase;

    public static synchronized void initialize(Context context) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initialize()", context, "---");
        // Delegates with a null helper, so a default SmartDbOpenHelper is built for this context.
        initialize(context, null);
    }


    /**
     * Initializes the manager with the given helper, or with a default
     * {@link SmartDbOpenHelper} when the helper is null.
     */
    public static synchronized void initialize(Context context, SmartDbOpenHelper helper) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "initialize(context, helper)", context, helper);
        // Only the first call takes effect; later calls keep the existing instance and ignore the
        // context and helper passed to them.
        if (sInstance == null) {
            sInstance = new DatabaseManager();
            if (helper == null) {
                sDatabaseHelper = new SmartDbOpenHelper(context);
            } else {
                sDatabaseHelper = helper;
            }
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getInstance()", sInstance, "---");

        // Calling getInstance before initialize fails fast instead of returning null.
        if (sInstance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initialize(..) method first.");
        }
        return sInstance;
    }

    /**
     * Obtain a writable instance of the database, counting how many callers
     * currently hold it open.
     *
     * @return the database
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "openDatabase()", mOpenCounter.get(), "---");

        // Short-circuit order matters: when the connection is missing or closed, the counter is
        // not incremented but is reset to 1 below. Otherwise it is incremented, and a result of 1
        // means nobody held it, so it is reopened. Example: first call opens and sets 1, a second
        // call raises it to 2 and returns the same object, and two closeDatabase calls bring it
        // back to 0.
        if (mDatabase == null || !mDatabase.isOpen() || mOpenCounter.incrementAndGet() == 1) {
            if (DebugLog.isInDebugMode()) DebugLog.d("Opening Database", mOpenCounter.get());
            mDatabase = sDatabaseHelper.getWritableDatabase();
            mOpenCounter.set(1);
        }

        return mDatabase;
    }

    /**
     * Close the database instance once the last holder releases it.
     */
    public synchronized void closeDatabase() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "closeDatabase()", mOpenCounter.get(), "---");

        // The counter is decremented only while the connection is open, and the connection closes
        // only when the count reaches 0, so earlier holders keep a usable handle.
        if (mDatabase != null && mDatabase.isOpen() && mOpenCounter.decrementAndGet() == 0 ) {
            if (DebugLog.isInDebugMode()) DebugLog.d("Closing Database", mOpenCounter.get());
            mDatabase.close();
        }
    }

    /**
     * Inserts one row per string, each with only the given column set, inside a single
     * transaction.
     */
    public synchronized boolean bulkInsertQuery(String tableName, List<String> values, String column) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "bulkInsertQuery()", tableName, values, column, "---");
        SQLiteDatabase db = openDatabase();

        ContentValues cValues = new ContentValues();
        boolean haveSQLException = false;

        if (db != null) {
            db.beginTransaction();

            try {
                for (String value : values) {
                    // The same ContentValues is reused, so each put overwrites the previous value
                    // for that column before the next insert.
                    cValues.put(column, value);
                    // The first failed insert stops the loop and leaves the transaction unmarked,
                    // so endTransaction rolls back every earlier insert too. Example: for [a, b,
                    // c] with b failing, a is undone and the method returns false.
                    if (db.insert(tableName, null, cValues) == -1l) {
                        haveSQLException = true;
                        break;
                    }
                }
                if (!haveSQLException) db.setTransactionSuccessful();
            } catch (SQLException e) {
                if (DebugLog.isInDebugMode()) DebugLog.w(e);
                haveSQLException = true;
            } finally {
                db.endTransaction();
            }
            closeDatabase();
        }

        return !haveSQLException;
    }


    public synchronized void execSQLCommand(String sqlCommand, boolean openWritable) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "execSQLCommand()", sqlCommand, openWritable, "---");
        SQLiteDatabase db = openDatabase();

        if (db == null) return;

        // Logged unconditionally, unlike most other trace calls in this class, which check
        // isInDebugMode first.
        DebugLog.d("sqlCommand=" + sqlCommand);


        try {

            // SQL errors are logged and swallowed, so callers get no signal that the command
            // failed.
            db.execSQL(sqlCommand);
        } catch (SQLException e) {
            DebugLog.ex(e);
        }
        closeDatabase();
    }

    /**
     * Add one or more columns to the table, then close the database.
     */
    public synchronized boolean addColumns(
            String tableName,
            ArrayList<ColumnInfo> columnsInfoAL) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "addColumns()", tableName, columnsInfoAL, "---");

        boolean success = true;

        if (columnsInfoAL != null) {
            SQLiteDatabase db = openDatabase();

            if (db != null) {

                    String sqlFmt = "ALTER TABLE " + tableName + " ADD COLUMN ";

                // Each column is added by its own ALTER TABLE statement, one per ColumnInfo in
                // list order; an exception from execSQL propagates to the caller.
                for (ColumnInfo colInfo : columnsInfoAL) {

                    db.execSQL(sqlFmt + colInfo.mColName + " " + colInfo.mColType);

                }
                closeDatabase();
            }
        }

        return success;
    }

    public synchronized boolean addColumn(String tableName, ColumnInfo columnInfo) {
        if (columnInfo != null) {
            SQLiteDatabase db = openDatabase();

            // Example: table notes and new ColumnInfo("title") give "ALTER TABLE notes ADD COLUMN
            // title TEXT", using the default type.
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s", tableName, columnInfo.mColName, columnInfo.mColType);

            db.execSQL(sql);

            closeDatabase();

        }

        return true;
    }

    public synchronized String[] getColumnNames(String tableName) {
        String[] columnNames = null;
        if (AppUtility.isValidString(tableName)) {
            SQLiteDatabase db = openDatabase();
            // Selects every row only to learn the column names from the cursor.
            Cursor c = db.rawQuery("select * from " + tableName, null);
            closeDatabase();
            columnNames = c.getColumnNames();
        }

        return columnNames;
    }

    public synchronized long updateRow(
            String tableName,
            ContentValues cValues,
            String columnName,
            String columnVal) {

        // Closes the database afterwards by passing closeDb as true.
        return updateRow(tableName, cValues, columnName, columnVal, true);
    }

    public synchronized long updateRow(
            String tableName,
            ContentValues cValues,
            String colName,
            String theId,
            boolean closeDb) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateRow()", tableName, cValues, colName, theId, "---");
        }

        SQLiteDatabase db = openDatabase();
        long updatedCount = 0;

        // The single id is bound as a selection argument, and formQuerySelection builds the
        // matching where clause for the column.
        String whereArgs[] = new String[]{theId};
        String where = DatabaseUtilities.formQuerySelection(colName, whereArgs);

        if (db != null) {
            updatedCount = db.update(tableName, cValues, where, whereArgs);
            // With closeDb false the open count stays raised, and the caller must call
            // closeDatabase later.
            if (closeDb) {
                closeDatabase();
            }
        }
        if (DebugLog.isInDebugMode()) {
            DebugLog.v(String.format("updateRow: table=%s, where=%s, result=%d", tableName, where, updatedCount));
        }

        return updatedCount;
    }

    /**
     * Replaces a list of rows
     *
     * @return success status
     */
    public synchronized boolean replaceRows(
            String tableName,
            ArrayList<ContentValues> cValuesAL) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "replaceRows()", tableName, cValuesAL, "---");

        boolean success = true;

        try {
            SQLiteDatabase db = openDatabase();

            if (db != null) {
                // Rows are replaced one by one without a transaction, so rows written before a
                // failure stay in the table.
                for (ContentValues values : cValuesAL) {
                    // replaceOrThrow deletes any row that conflicts on a unique key and inserts
                    // the new one.
                    long id = db.replaceOrThrow(tableName, null, values);
                    if (id == -1) {
                        success = false;
                        break;
                    }
                }
                closeDatabase();
            }
        } catch (SQLException e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Replaces values in a row
     *
     * @param tableName name of table to insert into
     * @param cValues   key value pairs to insert
     * @return the row id, or -1 on failure
     */
    public synchronized long replaceRow(
            String tableName,
            ContentValues cValues) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "replaceRow()", tableName, cValues, "---");

        long categoryId = -1;

        SQLiteDatabase db = openDatabase();

        if (db != null) {
            db.beginTransaction();
            try {
                // The returned id is kept only if replaceOrThrow does not throw; on an exception
                // the method returns -1 and the transaction is rolled back.
                categoryId = db.replaceOrThrow(tableName, null, cValues);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                closeDatabase();
            }
        }

        return categoryId;
    }

    /**
     * Insert multiple rows of values in one transaction and return how many
     * were inserted, or -1 if the database could not be opened.
     */
    public synchronized long insertRows(
            String tableName,
            ArrayList<ContentValues> valuesAL) {

        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "insertRows()", tableName, valuesAL, "---");

        DebugLog.startPerformance();

        long numberOfTimesInserted = -1;
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            db.beginTransaction();

            // Counts only rows whose insert succeeded, so the result can be smaller than the list
            // size.
            int localCount = 0;
            try {
                // Iterate over all the items, counting as you go:
                for (ContentValues contentValues : valuesAL) {

                    long newOrUpdatedId;

                    // Per-row exceptions are caught here, so one bad row does not abort the loop
                    // or the transaction. Example: three rows with one duplicate key commit two
                    // rows and return 2.
                    try {

                        newOrUpdatedId = db
                                .insertOrThrow(tableName, null,
                                        contentValues);

                        if (newOrUpdatedId != -1) {
                            localCount++;
                        }
                    } catch (Exception ex) {
                        DebugLog.ex(ex);
                    }
                }
                // Set only once the loop finishes, so an SQLException escaping the loop leaves the
                // result at -1.
                numberOfTimesInserted = localCount;

                // Rows that were inserted are committed even when other rows failed.
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                DebugLog.ex(e);
            } finally {
                db.endTransaction();
                closeDatabase();
            }
        }

        DebugLog.endPerformance();

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(numberOfTimesInserted);
        }

        return numberOfTimesInserted;
    }

    public synchronized long insertRow(
            String tableName,
            ContentValues cValues) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "insertRow()", tableName, "---");

        long newId = -1;

        SQLiteDatabase db = openDatabase();

        if (db != null) {
            db.beginTransaction();

            try {
                newId = db.insertOrThrow(tableName, null, cValues);

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                DebugLog.ex(e);
            } finally {
                db.endTransaction();
                closeDatabase();
            }

        }

        return newId;
    }

    public synchronized ArrayList<ContentValues> rawQueryTable(String sql) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "rawQueryTable()", sql, "---");

        Cursor cursor = null;
        ArrayList<ContentValues> cValuesAL = null;

        SQLiteDatabase db = openDatabase();

        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception ex) {
                DebugLog.ex(ex);
            }
            // A query that returns no rows, or that threw, yields null rather than an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                // Passing true makes getContentValuesAL release this method's open count; the else
                // branch releases it when no rows come back.
                cValuesAL = getContentValuesAL(cursor, true);
            } else {
                closeDatabase();
            }
        }

        return cValuesAL;
    }

    public synchronized ArrayList<ContentValues> getContentValuesAL(
            String table,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getContentValuesAL()", table, projection, selection, selectionArgs, sortOrder, "---");
        }

        // queryTable leaves the database counted open, and the close flag below releases that
        // hold.
        Cursor c = queryTable(table, projection, selection, selectionArgs, sortOrder);
        return getContentValuesAL(c, true);
    }

    public synchronized ArrayList<ContentValues> getContentValuesAL(Cursor cursor, boolean close) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "getContentValuesAL()", cursor, close, "---");

        // Conversion happens before closeDatabase, while the connection is still held open.
        ArrayList<ContentValues> ret = DatabaseUtilities.getContentValuesAL(cursor);

        if (close) {
            closeDatabase();
        }

        return ret;
    }

    /**
     * Not synchronized itself, but the openDatabase and closeDatabase calls it makes are.
     */
    public ArrayList<String> getTableNames() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getTableNames()", "---");

        ArrayList<String> ret = DatabaseUtilities.getTableNames(openDatabase(), false);
        closeDatabase();

        return ret;
    }

    public ArrayList<String> getTableColumns(String tableName) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "getTableColumns()", tableName, "---");

        ArrayList<String> ret = DatabaseUtilities.getTableColumns(openDatabase(), tableName, false);
        closeDatabase();

        return ret;
    }

    public synchronized void emptyTable(String tableName) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "emptyTable()", tableName, "---");

        // tableExists opens and closes the database on its own, so the database is opened again
        // here for the delete.
        if (tableExists(tableName)) {
            SQLiteDatabase db = openDatabase();

            if (db != null) {
                // A null where clause deletes every row while keeping the table and its schema.
                db.delete(tableName, null, null);
                closeDatabase();
            }
        }
    }

    public synchronized Cursor queryTable(String tableName) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "queryTable()", tableName, "---");
        if (DebugLog.isInDebugMode()) DebugLog.v("queryTable: table=" + tableName);

        return queryTable(tableName, null);
    }

    public synchronized Cursor queryTable(String tableName, String[] columns) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "queryTable()", tableName, columns, "---");


        // Null selection, arguments and sort order return every row of the table.
        return queryTable(tableName, columns, null, null, null);
    }

    public synchronized Cursor queryTable(String tableName, String[] columns, String selection,
                                          String[] selectionArgs, String sortBy) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "queryTable()", tableName, columns, selection, selectionArgs, sortBy, "---");

        Cursor cursor = null;
        SQLiteDatabase db = openDatabase();

        // The returned cursor keeps the database counted open, so the caller must balance it with
        // closeDatabase, including when null is returned after a failed query.
        if (db != null) {

            try {
                cursor = db.query(tableName, columns, selection, selectionArgs, null, null, sortBy);
            } catch (Exception e) {
                DebugLog.ex(e);
            }
        }

        return cursor;
    }

    public synchronized Cursor queryTableByColumn(String tableName, String columnName, String[] values, String sortBy) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "queryTableByColumn()", tableName, columnName, values, values, sortBy, "---");

        String formedSelection = null;
        String[] selectionValues = values; // cleared below when no column is given
        Cursor cursor = null;
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            // Without a usable column name the selection arguments are dropped too, so the query
            // returns the whole table rather than binding arguments to a missing where clause.
            if (AppUtility.isValidString(columnName)) {
                formedSelection = DatabaseUtilities.formQuerySelection(columnName, values);
            } else {
                selectionValues = null;
            }
            try {
                cursor = db.query(tableName, null, formedSelection, selectionValues, null, null, sortBy);
            } catch (Exception e) {
                DebugLog.ex(e);
            }
        }

        return cursor;
    }

    public synchronized ContentValues getTableFirstRowValues(String tableName) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "getTableFirstRowValues()", "---");

        Cursor cursor = queryTableFirstRow(tableName);
        // Passing true releases the hold taken by queryTableFirstRow.
        ArrayList<ContentValues> cValuesAL = getContentValuesAL(cursor, true);

        // Returns null both for an empty table and when the query failed.
        return (cValuesAL == null || cValuesAL.size() <= 0) ? null : cValuesAL.get(0);
    }

    public synchronized Cursor queryTableFirstRow(String tableName) {

        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "getTableFirstRowValues()", tableName, "---");

        // The table name is inserted into SQL text directly, not bound as an argument.
        String sql = String.format(SELECT_FROM_S_LIMIT_1, tableName);
        Cursor cursor = null;
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception e) {
                DebugLog.ex(e);
            }
        }

        return cursor;
    }

    public synchronized boolean containsColumn(String tableName, String columnName) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "containsColumn()", tableName, columnName, "---");

        boolean ret = false;
        String sql = String.format("SELECT * FROM %s LIMIT 1", tableName);
        Cursor cursor = null;
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (Exception e) {
                DebugLog.ex(e);
            }
            // The column check runs only when the query returns a row, so an empty table also
            // yields false.
            if (cursor != null && cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex(columnName);

                if (colIndex != -1) {
                    ret = true;
                }
                cursor.close();
            }
            closeDatabase();
        }

        return ret;
    }

    public synchronized boolean tableExists(String tableName) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "tableExists()", tableName, "---");

        boolean exists = false;

        // A cursor is returned whenever the SELECT succeeds, even for an empty table, so a
        // non-null cursor means the table exists; a missing table makes rawQuery throw, which
        // leaves it null.
        Cursor cursor = queryTableFirstRow(tableName);

        if (cursor != null) {
            cursor.close();
            exists = true;
        }

        // Releases the hold taken by queryTableFirstRow, whether or not the query succeeded.
        closeDatabase();

        return exists;
    }


    public synchronized boolean tableEmptyOrNotExists(String tableName) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "tableEmptyOrNotExists()", tableName, "---");

        boolean empty = true;

        // A table that does not exist counts as empty.
        if (tableExists(tableName)) {
            empty = tableEmpty(tableName);
        }

        return empty;
    }

    public synchronized boolean tableEmpty(String tableName) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "tableEmpty()", tableName, "---");

        boolean empty = true;
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            String sql = SELECT_COUNT_1_FROM + tableName;

            Cursor cur = db.rawQuery(sql, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                // COUNT(1) returns exactly one row holding the row count, so emptiness is decided
                // by that value.
                empty = cur.getInt(0) <= 0;
                cur.close();
            }
            closeDatabase();
        }

        return empty;
    }

    /**
     * Returns the number of rows in the table; the optional columns only narrow the projection.
     * Returns -1 when the database could not be opened.
     */
    public synchronized int countTableRows(String tableName, String... columns) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "countTableRows()", tableName, columns, "---");

        int count = -1;
        SQLiteDatabase db = openDatabase();

        if (db != null) {
            Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            closeDatabase();
        }

        return count;
    }

    public synchronized int deleteSelection(String tableName, String columnName, String[] selectionArgs) {
        return deleteSelection(null, tableName, columnName, selectionArgs);
    }

    public synchronized int deleteSelection(SQLiteDatabase db, String tableName, String columnName, String[] selectionArgs) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "deleteSelection()", tableName, columnName, selectionArgs, "---");

        int result = 0;
        boolean closeDb = false;
        // The caller's database is left open, and only a database opened here is released
        // afterwards.
        if (db == null) {
            db = openDatabase();
            closeDb = true;
        }

        String where = DatabaseUtilities.formQuerySelection(columnName, selectionArgs);

        if (db != null) {
            result = db.delete(tableName, where, selectionArgs);
        }
        if (closeDb) {
            closeDatabase();
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v(String.format("deleteSelection: table=%s, column=%s, result=%d", tableName, columnName, result));
        }

        return result;
    }

    public synchronized void dropTableIfExists(String tablesName) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "dropTableIfExists()", tablesName, "---");
        // openDatabase returns the shared connection, so this assignment stores the same object
        // mDatabase already refers to.
        mDatabase = openDatabase();

        DatabaseUtilities.dropTableIfExists(mDatabase, tablesName, false);

        closeDatabase();
    }
}
