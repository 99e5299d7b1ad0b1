/*
 * Stores the class options of one module in a table named class_options_table_mboid_<id>, each row
 * holding an option id, name, dropdown index and source field name. Three insert overloads accept
 * a config object, a JSON object or a plain id and name, and each checks for an existing id first.
 * Lookups by id close the cursor and then the database connection before returning.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassOptionsTable extends SmartDbTableBase {
	public static final String CLASS_OPTIONS_TABLE_FORMAT = "class_options_table_mboid_%s";
	
	public final static String COL_ITEM_ID = "id";
	public final static String COL_ITEM_NAME = "name";
	public final static String COL_DROPDOWN_POS = "dropdown_index";
	public final static String COL_BASE_COL_NAME = "col_name";

	private static final ColumnInfo[] COLUMN_INFOS = 
		{
			new ColumnInfo("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_ITEM_ID, "TEXT"),
			new ColumnInfo(COL_ITEM_NAME, "TEXT"),
			new ColumnInfo(COL_DROPDOWN_POS, "INTEGER"),
			new ColumnInfo(COL_BASE_COL_NAME, "TEXT")
		};	
	
	public ClassOptionsTable(final Context context, final String moduleMboId) {
		super(context);
		
		String tableName = String.format(CLASS_OPTIONS_TABLE_FORMAT, moduleMboId);
		
		createTableIfNotExists(tableName, COLUMN_INFOS);
	}
	
	/**
	 * True when at least one row carries this id. The cursor and then the database connection are
	 * closed before returning.
	 */
	public boolean containsItem(final String id) {
		boolean result = false;		
		String [] selectionArgs = {id};
		Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_ITEM_ID, selectionArgs, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
		}
		
		cursor.close();
		mDatabaseManager.closeDatabase();
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("containsItem: mTableName=" + mTableName + ", result=" + result);
		}

		return result;
	}

	/**
	 * Returns the new row id, or -1 when the option id fails AppUtility.isValidString or is
	 * already stored. Only this overload fills the dropdown index and field name columns.
	 */
	public long insertRowIfNotExists(final int dropdownIndex, final ConfigJsonClassOptionData option, final String fieldName) {
		long result = -1;
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("insertRow: mTableName=" + mTableName + ", data.mId=" + option.mId);
		}
		
		if (AppUtility.isValidString(option.mId) && !containsItem(option.mId)) {			
			ContentValues values = new ContentValues();
			
			values.put(COL_ITEM_ID, option.mId);
			values.put(COL_ITEM_NAME, option.mName);
			values.put(COL_DROPDOWN_POS, dropdownIndex);
			values.put(COL_BASE_COL_NAME, fieldName);
			
			result = mDatabaseManager.insertRow(mTableName, values);			
		}

		return result;
	}
	
	/**
	 * Reads id and name from the JSON and returns -1 if the id is already stored; otherwise it
	 * returns the insertRow result.
	 */
	public long insertRowIfNotExists(JSONObject object, String fieldName) {
		ContentValues values = new ContentValues();
		
		try {
			String id = object.getString("id");
			if (containsItem(id)) {
				return -1;
			}
			values.put(COL_ITEM_ID, id);
			values.put(COL_ITEM_NAME, object.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mDatabaseManager.insertRow(mTableName, values);
	}

	/**
	 * Unlike the other overloads, an existing id returns 0 here, and a new row is written with
	 * replaceRow instead of insertRow.
	 */
	public long insertRowIfNotExists(final String id, final String name) {
		ContentValues value = new ContentValues();
		value.put(COL_ITEM_ID, id);
		value.put(COL_ITEM_NAME, name);

		// Single quotes are doubled so the id stays inside its SQL string literal.
		String escapedId = id == null ? null : id.replace("'", "''");
		String sql = "SELECT * FROM " + mTableName + " WHERE " + COL_ITEM_ID + " = '" + escapedId + "'";

		ArrayList<ContentValues> values =  mDatabaseManager.rawQueryTable(sql);
		final boolean validData = values != null && (values.size() > 0);

		if (validData) {
			return 0;
		} else {
			return mDatabaseManager.replaceRow(mTableName, value);
		}
	}
	
	/**
	 * Synchronized; returns the first row matching the id as a ConfigJsonClassOptionData, or null
	 * when none matches.
	 */
	public synchronized ConfigJsonClassOptionData queryTableByItemId(final String id) {
		ConfigJsonClassOptionData result = null;
		String [] selectionArgs = {id};
		Cursor cursor = null;

		try {
			cursor = mDatabaseManager.queryTableByColumn(mTableName, COL_ITEM_ID, selectionArgs, null);
			
			if (cursor != null && cursor.moveToFirst()) {

				try {
					String clsId = cursor.getString(cursor.getColumnIndex(COL_ITEM_ID));
					String clsName = cursor.getString(cursor.getColumnIndex(COL_ITEM_NAME));

					result = new ConfigJsonClassOptionData(clsId, clsName);
				}
				finally {
					// The inner finally closes the cursor even if reading a column throws; the
					// outer one closes the database in every case.
					cursor.close();
				}
			}
		}
		finally {
			if (mDatabaseManager != null) {
				mDatabaseManager.closeDatabase();
			}
		}

		return result;
	}
}
