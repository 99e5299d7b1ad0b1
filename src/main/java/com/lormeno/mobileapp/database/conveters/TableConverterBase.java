/*
 * Shared base for converters that move data out of the old BaseAppImpl database. The constructor
 * opens that file read-only only to learn its schema version, then builds a SmartDbOpenHelper on
 * it with that same version. Subclasses read through that helper and call cleanupOldDatabase after
 * each table.
 */
package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.database.SmartDbOpenHelper;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.util.ArrayList;

public abstract class TableConverterBase {

	public static final String OLD_DATABASE_NAME = "BaseAppImpl";
	
	protected Context mContext = null;
	protected SmartDbOpenHelper mSrcDbOpenHelper = null;
	
	public TableConverterBase(final Context context) {
		mContext = context;
		
		String oldDatabasePath = context.getDatabasePath(OLD_DATABASE_NAME).getPath();
		// Opening a read-only database throws if the file is absent, so callers should check
		// oldDatabaseExist before constructing a converter.
		SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(oldDatabasePath, null, SQLiteDatabase.OPEN_READONLY);
		int oldDbVersion = oldDatabase.getVersion();
		oldDatabase.close();
		
		DebugLog.d("Database Path: "+oldDatabasePath +", Ver:"+ oldDbVersion);
		
		mSrcDbOpenHelper = new SmartDbOpenHelper(mContext, OLD_DATABASE_NAME, oldDbVersion);
	}    		

	public static boolean oldDatabaseExist(final Context context) {
		boolean result = false;
		File dbFile = context.getDatabasePath(OLD_DATABASE_NAME);
		
		if (dbFile != null && dbFile.exists()) {
			result = true;
		}
		
		DebugLog.d("oldDatabaseExist: "+result);
		return result;
	}

	/**
	 * Drops the given table, then deletes the whole old database file once no tables remain;
	 * returns true only when that file deletion succeeds.
	 */
	protected boolean cleanupOldDatabase(final String tableName) {
		boolean delDb = false;

		mSrcDbOpenHelper.dropTableIfExists(tableName);

		ArrayList<String> tableNames = mSrcDbOpenHelper.getTableNames();
		
		if (tableNames.size() == 0) {
			delDb = mContext.deleteDatabase(OLD_DATABASE_NAME);
		}		
		
		return delDb;
	}
	
	/**
	 * Returns an empty string when the key is absent, but whatever getAsString gives, including
	 * null, when the key is present with a null value.
	 */
	protected String getStringFromOldRow(String key, ContentValues oldRow) {
		String result = "";
		
		if (oldRow.containsKey(key)) {
			result = oldRow.getAsString(key);
		}
		
		return result;
	}
	
	protected boolean tarTableContainsColumn(final SmartDbTableBase tarTable, final String column) {		
		return tarTable.containsColumn(column);
	}
}
