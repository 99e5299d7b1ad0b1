/*
 * Wraps one SQLite table on top of the DatabaseManager returned by getInstance, so that subclasses
 * only have to supply a table name and column definitions. A subclass calls
 * createTableIfNotExists(name, columns), normally from its constructor, which records mTableName
 * and mTableColumns and then issues the CREATE statement. After that, the query, insert, replace,
 * update and delete methods pass mTableName and their arguments on to the manager. Several methods
 * check for a null mTableName and return a default value, but the others assume the table has
 * already been named.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SmartDbTableBase
{
	/**
	 * Column definitions recorded by createTableIfNotExists(String, ColumnInfo[]); they build the
	 * CREATE statement and also decide how getContentValuesAL reads each column.
	 */
	protected ArrayList<ColumnInfo> mTableColumns;
	protected Context mContext;
	protected DatabaseManager mDatabaseManager;
	/**
	 * Stays null until createTableIfNotExists(String, ColumnInfo[]) runs, and a subclass that
	 * never calls it leaves the table unnamed.
	 */
	protected String mTableName;
	protected SQLiteQueryBuilder mQueryBuilder;
	public static final String BASE_COLUMNS_ID = "_id";
	/**
	 * Selection clause for a single row by id, to be used with a one-element selectionArgs array
	 * holding the id.
	 */
	public static final String WHERE_COL_ID = BASE_COLUMNS_ID+"=?";

	public SmartDbTableBase(Context context)
	{
		mContext = context;
		// Every table object keeps whatever manager getInstance returns, so closeDatabase here
		// acts through that same manager.
		mDatabaseManager = DatabaseManager.getInstance();
		mQueryBuilder = new SQLiteQueryBuilder();
	}

	public String getTableName()
	{
		return mTableName;
	}

	/**
	 * Replaces the name and column list even when the array is null or empty; in that case it
	 * returns false, creates nothing and leaves an empty column list.
	 */
	protected boolean createTableIfNotExists(String tnName, ColumnInfo[] childTableColsArr)
	{
		boolean success = false;
		mTableName = tnName;
		mTableColumns = new ArrayList<ColumnInfo>();
		if (childTableColsArr != null && childTableColsArr.length > 0)
		{
			Collections.addAll(mTableColumns, childTableColsArr);
			success = createTableIfNotExists();
		}
		return success;
	}

	/**
	 * For columns (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT) on table t, this builds
	 * "CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);". A true
	 * result means validation passed and the statement was sent to the manager.
	 */
	public boolean createTableIfNotExists()
	{
		boolean success = false;
		if (validateColumns())
		{
			int colCount = mTableColumns.size();
			String sql = String.format("%s %s (", "CREATE TABLE IF NOT EXISTS", mTableName);
			for (int i=0; i<colCount; ++i)
			{
				sql += String.format("%s %s", mTableColumns.get(i).mColName, mTableColumns.get(i).mColType);
				// Each column except the last is followed by a comma, and the last one closes the
				// parenthesis; validateColumns guarantees at least one column.
				if (i < colCount-1)
					sql += ", ";
				else
					sql += ");";
			}
			DebugLog.d("sql="+sql);
			mDatabaseManager.execSQLCommand(sql, true);
			success = true;
		}
		return success;
	}

	/**
	 * Valid only when the list is non-null, non-empty and has no repeated names; the HashSet
	 * compares case-sensitively, so "id" and "ID" both pass.
	 */
	private boolean validateColumns()
	{
		boolean isValid = false;
		if (mTableColumns != null)
		{
			int colCount = mTableColumns.size();
			if (colCount > 0)
			{
				// Test each column is unique before creating the table
				ArrayList<String> colNamesAL = new ArrayList<String>();
				for (int i=0; i<colCount; ++i)
				{
					colNamesAL.add(mTableColumns.get(i).mColName);
				}
				Set<String> hashSet = new HashSet<String>(colNamesAL);
				// Repeated names collapse in the set, so [a, b, a] gives a set size of 2 against a
				// count of 3 and the columns are rejected.
				if (hashSet.size() == colCount)
				{
					isValid = true;
				}
			}
		}
		DebugLog.d("Columns valid: "+isValid);
		return isValid;
	}

	public void closeDatabase()
	{
		mDatabaseManager.closeDatabase();
	}

	/**
	 * Adds the column only when no existing column has the same name ignoring case; a null
	 * argument returns false.
	 */
	protected boolean addColumnIfNotExist(ColumnInfo columnToAdd)
	{
		boolean result = false;
		if (columnToAdd != null && isNewColumn(columnToAdd.mColName))
		{
			mDatabaseManager.addColumn(mTableName, columnToAdd);
			result = true;
		}
		return result;
	}

	/**
	 * Returns true when no existing name matches ignoring case, and also when getColumnNames
	 * returns null.
	 */
	protected boolean isNewColumn(String col)
	{
		boolean result = false;
		String[] tableColumns = mDatabaseManager.getColumnNames(mTableName);
		if (tableColumns != null)
		{
			for (String tableCol:tableColumns)
			{
				if (col.equalsIgnoreCase(tableCol))
					return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * Add a list of new columns to the table
	 * @param columnsToAdd  List of the new column definitions with name and type
	 * @return  boolean, whether the columns were added successfully
	 */
	public boolean addColumns(ArrayList<ColumnInfo> columnsToAdd)
	{
		// Without a table name the manager is not called and false is returned.
		boolean success = false;
		if (mTableName != null)
		{
			success = mDatabaseManager.addColumns(mTableName, columnsToAdd);
		}
		return success;
	}

	public boolean exists()
	{
		boolean exists = false;
		if (mTableName != null)
		{
			exists = mDatabaseManager.tableExists(mTableName);
		}
		return exists;
	}


	/**
	 * Drops the table named by the argument, not mTableName; a null name is ignored.
	 */
	public void dropTableIfExists(String tableName)
	{
		if (tableName != null)
		{
			mDatabaseManager.dropTableIfExists(tableName);
		}
	}

	/**
	 * An unnamed table counts as not existing, so the result is true.
	 */
	public boolean isEmptyOrNotExists()
	{
		boolean result = true;
		if (mTableName != null)
		{
			result = mDatabaseManager.tableEmptyOrNotExists(mTableName);
		}
		return result;
	}

	/**
	 * Also true when no table name is set.
	 */
	public boolean isEmpty()
	{
		boolean result = true;
		if (mTableName != null)
		{
			result = mDatabaseManager.tableEmpty(mTableName);
		}
		return result;
	}

	/**
	 * By default the database is closed once the rows have been read.
	 */
	public ArrayList<ContentValues> getContentValues(String[] columns, String selection, String[] selectionArgs, String sortOrder)
	{
		return getContentValues(columns, selection, selectionArgs, sortOrder, true);
	}

	public ArrayList<ContentValues> getContentValues(String[] columns, String selection, String[] selectionArgs, String sortOrder, boolean closeDb)
	{
		Cursor c = queryTable(columns, selection, selectionArgs, sortOrder);
		return mDatabaseManager.getContentValuesAL(c, closeDb);
	}

	public Cursor queryTable(String[] columns, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor c = mDatabaseManager.queryTable(mTableName, columns, selection, selectionArgs, sortOrder);
		return c;
	}

	public ArrayList<ContentValues> rawQueryTable(String sql)
	{
		return mDatabaseManager.rawQueryTable(sql);
	}

	/**
	 * The cursor is closed here after getContentValuesAL has turned its rows into ContentValues.
	 */
	public ArrayList<ContentValues> getContentValuesByColumn(String column, String[] selectionArgs, String sortOrder)
	{
		Cursor c = queryTableByColumn(column, selectionArgs, sortOrder);
		ArrayList<ContentValues> contentValuesAL = mDatabaseManager.getContentValuesAL(c, true);
		if (c != null)
		{
			c.close();
		}
		return contentValuesAL;
	}

	public Cursor queryTableByColumn(String column, String[] selectionArgs, String sortOrder)
	{
		return mDatabaseManager.queryTableByColumn(mTableName, column, selectionArgs, sortOrder);
	}
	public int deleteSelection(String selectionColumn, String[] selectArgs)
	{
		return mDatabaseManager.deleteSelection(mTableName, selectionColumn, selectArgs);
	}
	
	/**
	 * Deletes every row in which the column holds any value; the column name goes straight into
	 * the SQL text, so it must be a plain identifier. Returns true once the command is issued.
	 */
	public boolean deleteRowsForColumnNotNull(String column)
	{
		boolean success = false;
		String sql = String.format("DELETE FROM %s WHERE %s IS NOT NULL", mTableName, column);
		mDatabaseManager.execSQLCommand(sql, true);
		success = true;
		return success;
	}

	public void emptyTable()
	{
		mDatabaseManager.emptyTable(mTableName);
	}


	public boolean containsColumn(String columnName)
	{
		return mDatabaseManager.containsColumn(mTableName, columnName);
	}


	/**
	 * Inserts ContentValues into the table as one row.
	 */
	synchronized public long insertRow(ContentValues values)
	{
		return mDatabaseManager.insertRow(mTableName, values);
	}

	/**
	 * Insert an ArrayList of ContentValues objects as rows in the table
	 */
	public long insertRows(ArrayList<ContentValues> valuesAL)
	{
		return mDatabaseManager.insertRows(mTableName, valuesAL);
	}

	public boolean replaceRows(ArrayList<ContentValues> valuesAL)
	{
		return mDatabaseManager.replaceRows(mTableName, valuesAL);
	}

	public long replaceRow(ContentValues values)
	{
		return mDatabaseManager.replaceRow(mTableName, values);
	}

	public long updateRow(ContentValues values, String colName, String whereCondition)
	{
		return mDatabaseManager.updateRow(mTableName, values, colName, whereCondition);
	}

    /**
     * With column "x" and value 5 on table t this runs "UPDATE t SET x = '5' WHERE
     * MAF_IsCreatedOnDevice = '0' AND MAF_IsUpdatedOnDevice = '0'", so rows created or updated on
     * the device keep their value. Returns false, without running anything, when the table is
     * empty or missing.
     */
    public boolean resetIntegerColumn(String column, int value)
    {
        boolean success = false;
        if (!isEmptyOrNotExists())
        {
	        int value_created_on_device = 0;
	        int value_updated_on_device = 0;
            String sql = String.format("UPDATE %s SET %s = '%d' WHERE %s = '%d' AND %s = '%d'", mTableName, column,
                    value, "MAF_IsCreatedOnDevice", value_created_on_device,
	                "MAF_IsUpdatedOnDevice", value_updated_on_device);
            mDatabaseManager.execSQLCommand(sql, true);
            success = true;
        }
        return success;
    }

	/**
	 * Reads every remaining row through mTableColumns, so the columns must have been set first.
	 * Returns null for a null cursor, an empty list when there are no rows, and closes the cursor.
	 */
	protected ArrayList<ContentValues> getContentValuesAL(Cursor c)
	{
		ArrayList<ContentValues> tableContentValuesAL = null;
		if (c != null)
		{
			tableContentValuesAL = new ArrayList<>();
			while (c.moveToNext())
			{
				ContentValues cv = new ContentValues();
				for (ColumnInfo colInfo:mTableColumns)
				{
					int idx = c.getColumnIndex(colInfo.mColName);
					// TODO May need to handle NULL columns
					if ("INTEGER".equalsIgnoreCase(colInfo.mColType) || "NUMERIC".equalsIgnoreCase(colInfo.mColType))
					{
						// An INTEGER or NUMERIC column that holds a floating value is read as a
						// double, so 2.5 keeps its fraction instead of becoming 2.
						if (c.getType(idx) == Cursor.FIELD_TYPE_FLOAT)
							cv.put(colInfo.mColName, c.getDouble(idx));
						else
							cv.put(colInfo.mColName, c.getLong(idx));
					}
					else if ("BLOB".equalsIgnoreCase(colInfo.mColType))
						cv.put(colInfo.mColName, c.getBlob(idx));
					else if ("REAL".equalsIgnoreCase(colInfo.mColType))
						cv.put(colInfo.mColName, c.getDouble(idx));
					else
						cv.put(colInfo.mColName, c.getString(idx));
				}
				tableContentValuesAL.add(cv);
			}
			c.close();
		}
		return tableContentValuesAL;
	}

}
