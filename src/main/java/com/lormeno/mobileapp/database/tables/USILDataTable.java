/*
 * Keeps a per-module SQLite table, named from the module id, that records which item GUIDs have
 * been stored for that module. The constructor creates the table only when the id is a valid
 * string. The remaining methods look up, insert and delete rows by the item_guid column through
 * the shared DatabaseManager.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.utilities.AppUtility;

public class USILDataTable extends SmartDbTableBase
{
	public static final String COL_MODULE_MBOID = "module_mboid";
	public static final String COL_TIEM_GUID = "item_guid";


	/**
	 * A module id of "42" gives the table name usil_data_table_mboid_42.
	 */
	private static final String USIL_TABLE_FORMAT = "usil_data_table_mboid_%s";
    protected static final ColumnInfo[] COLUMN_INFOS =
		    {
				    new ColumnInfo(BaseColumns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
				    new ColumnInfo(COL_MODULE_MBOID, "TEXT"),
				    new ColumnInfo(COL_TIEM_GUID, "TEXT")
		    };

    public USILDataTable(Context context, String modulMboid)
    {
        super(context);
        // For an invalid id no table is created, and mTableName stays null for every later call.
        if (AppUtility.isValidString(modulMboid))
        {
            String tableName = String.format(USIL_TABLE_FORMAT, modulMboid);
            createTableIfNotExists(tableName, COLUMN_INFOS);
        }
    }

	/**
	 * True when at least one row has this GUID. The database is closed after each check.
	 */
	public boolean isItemExist(String itemGuid)
	{
		boolean result = false;
		String[] selectionArgs = {itemGuid};
		Cursor c = mDatabaseManager.queryTableByColumn(mTableName, COL_TIEM_GUID, selectionArgs, null);
		if (c != null && c.getCount() > 0)
		{
			result = true;
			c.close();
		}
		mDatabaseManager.closeDatabase();
		return result;
	}

	private Cursor queryByGuid(String itemGuid)
	{
		String[] selectionArgs = {itemGuid};
		Cursor c = mDatabaseManager.queryTableByColumn(mTableName, COL_TIEM_GUID, selectionArgs, null);
		return c;
	}


	/**
	 * Returns the row id produced by the manager's insertRow. Repeated GUIDs are not rejected
	 * here.
	 */
	public long insert(String moduleMboid, String itemGuid)
    {
        ContentValues values = new ContentValues();
        values.put(COL_MODULE_MBOID, moduleMboid);
	    values.put(COL_TIEM_GUID, itemGuid);
        long insertId = mDatabaseManager.insertRow(mTableName, values);
        return insertId;
    }

	/**
	 * Removes every row with this GUID and returns the count the manager reports.
	 */
	public int delete(String itemGuid)
	{
		String[] selection = {itemGuid};
		return  mDatabaseManager.deleteSelection(mTableName, USILDataTable.COL_TIEM_GUID, selection);
	}
}
