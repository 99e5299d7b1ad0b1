package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper that creates no tables of its own. Most methods open the database, do one
 * operation and close it again. The Cursor-returning queries leave it open for the caller to read
 * from.
 */
public class SmartDbOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = SmartDbOpenHelper.class.getSimpleName();

    // The name of the app's database - Make sure this never changes or existing users will lose all their data.
    private static final String DATABASE_NAME = "Smart_Online_Database";

    // The version of the database.
    // We should increment this every time the structure of the database changes.
    private static final int DATABASE_VERSION = 1;


    /**
     * Create new SmartDbOpenHelper using the default database name and version.
     *
     * @param context - The activities context.
     */
    public SmartDbOpenHelper(Context context) {
        this(context, DATABASE_NAME, DATABASE_VERSION);
    }

    public SmartDbOpenHelper(Context context, String databaseName, int databaseVersion) {
        // A null cursor factory gives the default cursors. A version higher than the one stored on
        // the device runs onUpgrade on the next open.
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No tables are created here; a new database holds only what Android adds, such as
        // android_metadata, until tables are created through the methods below.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("onCreate: ");
        }
    }

    /**
     * @param db
     * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("onUpgrade: oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        }

        // Drop the old modules table.
        db.execSQL("drop table if exists config_json_modules_table");
    }

    /**
     * Return a {@link android.database.sqlite.SQLiteDatabase} that is used for both reading and writing, or null if it
     * could not be opened.
     * </p>
     * <p/>
     * (non-Javadoc)
     *
     * @see android.database.sqlite.SQLiteOpenHelper#getWritableDatabase()
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getWritableDatabase()", "---");
        }
        SQLiteDatabase writableDatabase = null;

        synchronized (this) {
            try {
                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("Getting Writable Database");
                }
                // Exceptions are logged and null is returned instead of throwing, so callers must
                // check the result for null.
                writableDatabase = super.getWritableDatabase();

            } catch (Exception ex) {
                DebugLog.ex(ex);
            }

            return writableDatabase;
        }
    }

    /**
     * Return a {@link android.database.sqlite.SQLiteDatabase} that is used for reading, or null if it could not be
     * opened.
     * </p>
     * <p/>
     * (non-Javadoc)
     *
     * @see android.database.sqlite.SQLiteOpenHelper#getReadableDatabase()
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getReadableDatabase()", "---");
        }
        synchronized (this) {
            SQLiteDatabase readableDatabase = null;

            try {
                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("Getting Readable Database");
                }
                // As with the writable database, a failed open yields null rather than an
                // exception.
                readableDatabase = super.getReadableDatabase();

            } catch (Exception ex) {
                DebugLog.ex(ex);
            }

            return readableDatabase;
        }
    }


    /**
     * Drop the table if it exists.
     *
     * @param sqlTable
     */
    public void dropTableIfExists(String sqlTable) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("dropTableIfExists: table=" + sqlTable);
        }
        SQLiteDatabase database = getWritableDatabase();
        // Table names cannot be bound as ? parameters, so the name is appended to the SQL as
        // given.
        database.execSQL("drop table if exists " + sqlTable);
        database.close();
    }

    /**
     * Bulk Insert with ContentValues
     *
     * @param sqlTable   - Table to insert rows.
     * @param dataList   - List of data.
     * @param columnName - DB column for each row of data.
     * @return boolean - returns true for operation success.
     */
    synchronized public boolean bulkInsertQuery(String sqlTable, List<String> dataList, String columnName) {
        if ( DebugLog.isInDebugMode()) {
            DebugLog.v( "bulkInsertQuery: table=" +sqlTable+", column=" +columnName);
        }
        boolean rvalue = true;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        db.beginTransaction();
        try {
            for (String row : dataList) {
                // The same ContentValues is reused and put() replaces the value stored under
                // columnName, so each insert carries only the current row's value.
                cv.put(columnName, row);
                if (db.insert(sqlTable, null, cv) == -1L) {
                    rvalue = false;
                    break;
                }
            }

            // Also reached after a failed insert, so rows inserted before the failure are
            // committed while the method still returns false. For example, five rows failing on
            // the third keep the first two.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.w(e);
            }
            rvalue = false;
        } finally {
            db.endTransaction();
        }
        db.close();

        return rvalue;
    }

    /**
     * Execute SQL command directly.
     * </p>
     * WARNING: Use carefully.
     *
     * @param sql           - SQL command; e.g. DROP, CREATE, etc.
     * @param asWriteResult - true to open writable
     */
    synchronized public void execSQLCommand(String sql, boolean asWriteResult) {
        if ( DebugLog.isInDebugMode()) {
            DebugLog.v( "execSQLCommand: sql=" +sql);
        }

        SQLiteDatabase db = (asWriteResult ? getWritableDatabase() : getReadableDatabase());
        // If the database cannot be opened the command is skipped without notice; SQL errors from
        // execSQL still reach the caller.
        if (db != null) {
            db.execSQL(sql);
            db.close();
        }
    }

    /**
     * Pass in the array list of ColumnInfo to add columns to table.
     *
     * @param tableName    - Name of table to ADD COLUMNS TO.
     * @param columnsToAdd - ArrayList of ColumnInfo objects to add to your table.
     * @return - always true
     */
    synchronized public boolean addColumns(String tableName, ArrayList<ColumnInfo> columnsToAdd) {
        // Do a null check on the add columns list
        if (columnsToAdd != null) {
            SQLiteDatabase db = getWritableDatabase();
            String alterSQL = "ALTER TABLE " + tableName + " ADD COLUMN ";
            // Create the queries to the columns we need to add and execute the query.
            for (ColumnInfo colInfo : columnsToAdd) {
                // SQLite adds one column per ALTER TABLE statement. No transaction is used, so
                // columns added before a failing one stay.
                db.execSQL(alterSQL + colInfo.mColName + " " + colInfo.mColType);
            }
            db.close();
        }
        return true;
    }

    /**
     * Allows updating a single entry or a range of entries of a table.
     *
     * @param tableName   - table name
     * @param values      - new values
     * @param colToMatch  - The name of the column to use as reference for row-updating;
     *                    such as: 'date', or 'user_id'. Business logic, really.
     * @param updateValue - The value to use for row-updating; e.g. a specific date, or user ID.
     * @return - the number of rows affected
     */
    synchronized public long updateRow(String tableName, ContentValues values, String colToMatch, String updateValue) {
        if ( DebugLog.isInDebugMode()) {
            DebugLog.v( "+++", "updateRow()", tableName, values, colToMatch, updateValue);
        }
        SQLiteDatabase db = getWritableDatabase();
        String[] selArgs = {updateValue};
        String whereSelection = DatabaseUtilities.formQuerySelection(colToMatch, selArgs);
        // updateValue is passed as a bound argument rather than placed in the SQL text; the int
        // row count is widened to long.
        long rvalue = db.update(tableName, values, whereSelection, selArgs);
        db.close();
        if ( DebugLog.isInDebugMode()) {
            DebugLog.v(String.format("updateRow: table=%s, where=%s, result=%d", tableName, whereSelection, rvalue));
        }
        return rvalue;
    }

    /**
     * Replace rows in the given table, stopping at the first failure.
     *
     * @param dbTable - table name
     * @param cvList  - values for the rows
     * @return - true if all rows were replaced without error
     */
    synchronized public boolean replaceRows(String dbTable, ArrayList<ContentValues> cvList) {
        boolean noError = true;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // No transaction is used here, so each replaced row is committed on its own and
                // rows before a failure stay.
                for (ContentValues cv : cvList) {
                    if (db.replaceOrThrow(dbTable, null, cv) == -1) {
                        noError = false;
                        break;
                    }
                }
                db.close();
            }
        } catch (SQLException e) {
            noError = false;
            e.printStackTrace();
        }
        return noError;
    }

    /**
     * Replace a row in the given table, or insert it if it does not exist yet.
     *
     * @param tableName - table name
     * @param values    - values for new row
     * @return - the row ID of the inserted row, or -1 on error.
     */
    synchronized public long replaceRow(String tableName, ContentValues values) {
        long rvalue = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // A replace deletes any row that conflicts on a unique key and inserts the new one, so
            // the returned row ID can differ from the old row's.
            rvalue = db.replaceOrThrow(tableName, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return rvalue;
    }

    /**
     * Insert new rows to the given table in one transaction.
     *
     * @param sqlTable - table name
     * @param cvList   - ArrayList of ContentValues
     * @return - number of rows inserted or -1 on error.
     */
    synchronized public long insertRows(String sqlTable, ArrayList<ContentValues> cvList) {
        if ( DebugLog.isInDebugMode()) {
            DebugLog.v( "insertRows: table=" +sqlTable);
        }
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues cv : cvList) {

                if ( db.insertOrThrow( sqlTable, null, cv ) == -1) {
                    // Returning here still runs the finally block, which ends the transaction
                    // without marking it successful, so every row of this call is rolled back and
                    // -1 is returned. For example, with three rows where the third fails, none of
                    // the three stays in the table.
                    return result;
                }
            }

            // Reached only when every insert succeeded, so the count equals the list size. An
            // empty list commits nothing and returns 0.
            result = cvList.size();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        if ( DebugLog.isInDebugMode()) {
            DebugLog.v( "insertRows: table=" +sqlTable+ ", result=" +result);
        }
        return result;
    }

    /**
     * Insert one row.
     *
     * @param sqlTable - table name
     * @param cv       - ContentValues for new row.
     * @return - new row ID or -1 on error.
     */
    synchronized public long insertRow(String sqlTable, ContentValues cv) {
        if ( DebugLog.isInDebugMode()) {
            DebugLog.v( "insertRow: table=" +sqlTable);
        }
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // result keeps -1 when insertOrThrow throws SQLException; other exceptions still
            // propagate after the transaction is ended.
            result = db.insertOrThrow( sqlTable, null, cv );
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }

    /**
     * Run a full raw query and return the data in an array of {@link ContentValues}.
     *
     * @param query - sql string
     * @return - ArrayList of table rows
     */
    synchronized public ArrayList<ContentValues> rawQueryTable(String query) {
        ArrayList<ContentValues> cv = null;
        Cursor c = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // On a query failure the database is closed and null is returned; null is also
            // returned when the query yields no rows.
            c = db.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }

        if ((c != null) && c.moveToFirst()) {
            cv = getContentValuesAL(c, true);
            db.close();
        } else {
            db.close();
        }
        return cv;
    }

    /**
     * Query the db and return the data in an array of {@link ContentValues}.
     *
     * @param sqlTable - table name
     * @param columns  - selected columns
     * @param where    - where clause
     * @param params   - where params
     * @param sortBy   - sort by column
     * @return - ArrayList of ContentValues for each row.
     */
    synchronized public ArrayList<ContentValues> getContentValuesAL(String sqlTable, String[] columns, String where, String[] params, String sortBy) {
        Cursor c = queryTable(sqlTable, columns, where, params, sortBy);
        return getContentValuesAL(c, true);
    }


    /**
     * Pass in a cursor from {@link #queryTable} or other query method and get back an ArrayList of ContentValues.
     *
     * @param c               - Cursor to read; closed when done.
     * @param closeDbWhenDone - true to close db. False to leave open.
     * @return - ContentValue array for given cursor.
     */
    synchronized public ArrayList<ContentValues> getContentValuesAL(Cursor c, boolean closeDbWhenDone) {

        // Stays null, not an empty list, when the cursor is null or has no rows, so callers must
        // check for null.
        ArrayList<ContentValues> cv = null;

        if (c != null) {
            if ( c.moveToFirst()) {
                cv = new ArrayList<ContentValues>();
                do {
                    ContentValues crv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, crv);
                    cv.add(crv);
                } while (c.moveToNext());
            }
            c.close();
        }


        if (closeDbWhenDone) {
            // Closes the database held by this helper, not just the cursor; the next
            // getReadableDatabase or getWritableDatabase call opens it again.
            close();
        }

        // can be null
        return cv;
    }

    /**
     * Get all table names.
     *
     * @return - table names.
     */
    public ArrayList<String> getTableNames() {
        ArrayList<String> tableNames = new ArrayList<String>();

        // Sorted by name. Only android_metadata is filtered out; other SQLite-managed tables in
        // sqlite_master are listed as well.
        String query = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name";
        SQLiteDatabase tdb = getReadableDatabase();
        Cursor c = tdb.rawQuery(query, null);
        if (c != null) {
            while (c.moveToNext()) {
                String s = c.getString(0);
                if ("android_metadata".equals(s)) {
                    if ( DebugLog.isInDebugMode()) {
                        DebugLog.v( "getTableNames: Skip: table=" +s);
                    }
                } else {
                    if ( DebugLog.isInDebugMode()) {
                        DebugLog.v( "getTableNames: Add: table=" +s);
                    }
                    tableNames.add(s);
                }
            }
            c.close();
        }
        tdb.close();

        return tableNames;

    }


    public ArrayList<String> getTableColumns(String tableName) {
        String query = String.format( "PRAGMA table_info(%s)", tableName );

        ArrayList<String> colNames = null;
        SQLiteDatabase tdb = getReadableDatabase();
        Cursor c = tdb.rawQuery(query, null);
        if (c != null) {
            if (c.moveToFirst()) {
                colNames = new ArrayList<>();
                do {
                    colNames.add( c.getString(1) );
                } while (c.moveToNext());
            }
            c.close();
        }
        tdb.close();

        return colNames;
    }

    /**
     * Completely empty a table.
     *
     * @param table - table to delete.
     */
    synchronized public void emptyTable(String table) {
        if ( DebugLog.isInDebugMode()) {
            DebugLog.v( "emptyTable: table=" +table);
        }
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row; the table and its columns remain.
        db.delete(table, null, null);
        db.close();
    }

    /**
     * Query all rows and columns of the given table.
     *
     * @param sqlTable - table name
     * @return Cursor containing query results. Do not forget to call :close(...).
     */
    synchronized public Cursor queryTable(String sqlTable) {
        if ( DebugLog.isInDebugMode()) {
            DebugLog.v("queryTable: table=" +sqlTable);
        }
        return queryTable( sqlTable, null );
    }

    /**
     * Query all rows of the given table for the given columns.
     *
     * @param sqlTable - table name
     * @param columns  - columns array
     * @return Cursor containing query results. Do not forget to call :close(...).
     */
    synchronized public Cursor queryTable(String sqlTable, String[] columns) {
        return queryTable(sqlTable, columns, null, null, null);
    }

    /**
     * Query the db and return the results in a Cursor.
     *
     * @param tableName       - table name
     * @param columns         - columns to return
     * @param where           - table field to query
     * @param paramValue      - query against value
     * @param groupOrderLimit - sort order clause
     * @return Cursor containing query results. Do not forget to call :close(...).
     */
    synchronized public Cursor queryTable(String tableName, String[] columns, String where, String[] paramValue, String groupOrderLimit) {

        Cursor cur = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // The database is left open so the returned cursor stays readable. It is closed here
            // only when the query fails and null is returned.
            cur = db.query(tableName, columns, where, paramValue, null, null, groupOrderLimit);
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }

        return cur;
    }

    /**
     * Get a cursor result of a DB column of the specified table.
     *
     * @param tableName       - The sql table to query from.
     * @param colKey          - The name of the column that is going to be used to drive the query.
     * @param selectionValues - The value to query for; e.g. a specific date, or user name.
     * @param groupOrderLimit - sort order clause
     * @return Cursor containing query results. Do not forget to call :close(...).
     */
    synchronized public Cursor queryTableByColumn(String tableName, String colKey, String[] selectionValues, String groupOrderLimit) {

        Cursor cur = null;
        SQLiteDatabase db = getReadableDatabase();
        String selectionStr = null;
        String[] selectionsArgs = selectionValues;
        if (AppUtility.isValidString( colKey )) {
            selectionStr = DatabaseUtilities.formQuerySelection(colKey, selectionsArgs);
        } else {
            // Selection arguments without a selection have no placeholders to bind to, so both are
            // dropped together and every row of the table is returned.
            selectionsArgs = null;
        }

        try {
            cur = db.query(tableName, null, selectionStr, selectionsArgs, null, null, groupOrderLimit);
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }

        return cur;
    }

    /**
     * Get the content values of the first row of the queried table.
     *
     * @param tableName - The sql table to query from.
     * @return ContentValues containing the results of the first row in the query.
     */
    synchronized public ContentValues getTableFirstRowValues(String tableName) {
        ContentValues result = null;
        Cursor c = queryTableFirstRow(tableName);
        ArrayList<ContentValues> cvAL = getContentValuesAL( c, true);
        // null when the table is empty or the query failed, e.g. for a missing table.
        if ( (cvAL != null) && (cvAL.size() > 0) ) {
            result = cvAL.get(0);
        }
        return result;

    }

    /**
     * Determines whether the table contains rows.
     *
     * @param table - table to query for results
     * @return boolean indicating whether table has rows.
     */
    synchronized public boolean queryTableForContent(String table) {
        String sqlRawQuery = String.format("SELECT * FROM %s", table);
        Cursor cur = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cur = db.rawQuery(sqlRawQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }

        // A missing table makes rawQuery throw, which gives false here.
        return (cur != null) && cur.moveToFirst();
    }

    /**
     * Query the first row of the given table for results.
     *
     * @param tableName - table name to check for existing.
     * @return - A Cursor containing the query results. MAKE SURE YOU CLOSE THIS.
     */
    synchronized public Cursor queryTableFirstRow(String tableName) {
        // LIMIT 1 reads at most one row. The cursor is null if the query failed, e.g. because the
        // table does not exist.
        String sqlRawQuery = String.format("SELECT * FROM %s LIMIT 1", tableName);
        Cursor cur = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cur = db.rawQuery(sqlRawQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }

        return cur;
    }

    /**
     * Query the first row of the given table for results and determine if a certain column exists in the table.
     *
     * @param tableName  - table name
     * @param columnName - column name
     * @return - true if arg column name exists in arg table name.
     */
    synchronized public boolean containsColumn(String tableName, String columnName) {
        boolean result = false;
        String sqlRawQuery = String.format("SELECT * FROM %s LIMIT 1", tableName);
        Cursor cur = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cur = db.rawQuery(sqlRawQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }

        if (cur != null) {
            // Column names come from the statement rather than from the rows, so an empty table
            // still reports its columns.
            if (cur.getColumnIndex(columnName) != -1) {
                result = true;
            }
            cur.close();
        }
        db.close();
        return result;
    }

    /**
     * Check if a table exists in the database.
     *
     * @param tableName - table to check for existence.
     * @return boolean indicates whether table exists.
     */
    synchronized public boolean tableExists(String tableName) {
        boolean result = false;
        // A missing table makes the SELECT throw, which queryTableFirstRow turns into a null
        // cursor. Any query failure here therefore reads as "does not exist".
        Cursor cur = queryTableFirstRow(tableName);

        if (cur != null) {
            cur.close();
            result = true;
        }

        close();

        return result;
    }

    /**
     * Verify whether the database table exists and the table contains data.
     *
     * @param tableName - table to check for existence.
     * @return boolean true if the table does not exist or has no rows.
     */
    synchronized public boolean tableEmptyOrNotExists(String tableName) {
        if ( DebugLog.isInDebugMode()) {
            DebugLog.v( "tableEmptyOrNotExists: table=" +tableName);
        }
        boolean result = true;

        if (tableExists(tableName)) {
            // tableExists closed the helper's database, so it is opened again here.
            SQLiteDatabase db = getReadableDatabase();
            // count(1) always yields exactly one row, e.g. 0 for an empty table, so the value
            // decides emptiness rather than getCount.
            Cursor cur = db.rawQuery("select count(1) from " + tableName, null);
            if ((cur != null) && (cur.getCount() > 0)) {
                cur.moveToFirst();
                if (cur.getInt(0) > 0) {
                    result = false;
                }
                cur.close();
            }
            db.close();
        }

        return result;
    }

    synchronized public boolean tableEmpty( String table )
    {
        boolean result = true;

        SQLiteDatabase db = getReadableDatabase();
        // There is no existence check here, so a missing table makes rawQuery throw out of this
        // method.
        Cursor cur = db.rawQuery("select count(1) from " + table, null);
        if ((cur != null) && (cur.getCount() > 0)) {
            cur.moveToFirst();
            if (cur.getInt(0) > 0) {
                result = false;
            }
            cur.close();
        }
        db.close();

        return result;
    }

    /**
     * Old rows exist.
     *
     * @param tableName - table name
     * @return boolean indicating existing or not
     */
    synchronized public boolean oldTableExists(String tableName) {
        // True only when the table exists and has at least one row; a missing table gives false.
        return queryTableForContent(tableName);
    }


    synchronized public int countTableRows(String table, String...columns )
    {
        int result = -1;

        SQLiteDatabase db = getReadableDatabase();
        // An empty columns varargs selects all columns. The result is the row count of the cursor,
        // or -1 only if no cursor was returned.
        Cursor cur = db.query( table, columns, null, null, null, null, null);
        if (cur != null) {
            result = cur.getCount();
            cur.close();
        }
        db.close();

        return result;
    }


    /**
     * @param table      - db table name
     * @param column     - db column name for query the table for deleting.
     * @param selections - query delete selections (actual values), aka WHERE clause value(s).
     * @return - int indicating the number of row actually removed.
     */
    synchronized public int deleteSelection(String table, String column, String[] selections) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = DatabaseUtilities.formQuerySelection(column, selections);
        // selections are bound to the where clause. The result is the number of rows removed, 0
        // when none match.
        int result = db.delete(table, whereClause, selections);

        if ( DebugLog.isInDebugMode()) {
            DebugLog.v( String.format( "deleteSelection: table=%s, column=%s, result=%d", table, column, result));
        }

        db.close();
        return result;
    }

}
