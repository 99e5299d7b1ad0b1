/*
 * Single shared table of bookmarks keyed by module id and item guid, built on USILDataTable but
 * named bookmarks_data_table instead of per module. Lookups and single deletes build SQL text with
 * escaped literals; group deletes go through deleteSelection.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

public class BookmarksDataTable extends USILDataTable {

	public static final String BOOKMARKS_TABLE = "bookmarks_data_table";
	private static BookmarksDataTable self = null;

	private BookmarksDataTable(final Context context) {
		super(context, null);
		
		createTableIfNotExists(BOOKMARKS_TABLE, COLUMN_INFOS);
		createTableIfNotExists();
	}

	/**
	 * The first caller's context is kept and later context arguments are ignored.
	 */
	public static BookmarksDataTable getInstance(final Context context) {
		if (self == null) {
			self = new BookmarksDataTable(context);
		}
		return self;
	}

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escapeSqlLiteral(final String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public boolean isBookmarkItemExist(final String mboId, final String itemGuid) {
		boolean exist = false;

		// Both values are escaped, e.g. O'Neil is embedded as 'O''Neil'.
		String sql = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'", mTableName, "module_mboid", escapeSqlLiteral(mboId), "item_guid", escapeSqlLiteral(itemGuid));
		ArrayList<ContentValues> al = mDatabaseManager.rawQueryTable(sql);
		exist = AppUtility.isValidArrayList(al);
		
		return exist;
		
	}
	
	public int deleteBookmarkItem(final String mboId, final String itemGuid) {
		String sql = String.format("DELETE FROM %s WHERE %s = '%s' AND %s = '%s'", mTableName, "module_mboid", escapeSqlLiteral(mboId), "item_guid", escapeSqlLiteral(itemGuid));
		mDatabaseManager.execSQLCommand(sql, true);
		// The result is a constant 1, not the count of deleted rows.
		return 1;
	}
	
	public int deleteBookmarkGroup(final String mboId) {
		String [] selectionArgs = {mboId};
		// Removes every bookmark of one module.
		return  mDatabaseManager.deleteSelection(mTableName, "module_mboid", selectionArgs);
	}
}
