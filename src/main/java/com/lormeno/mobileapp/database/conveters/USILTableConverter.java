/*
 * Copies per-module favorite lists from the old database into new USILDataTable tables. For each
 * module id under the mboid key it reads only the guid column of ListItemFavorites_<id> and turns
 * every row into a module_mboid/item_guid pair. It inserts those pairs and then drops the old
 * table. The guid column name and convertUSILRow are protected so a subclass can reuse the same
 * row mapping.
 */
package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lormeno.mobileapp.database.tables.USILDataTable;

import java.util.ArrayList;

public class USILTableConverter extends TableConverterBase {
	protected static final String OLD_USIL_COL_GUID = "guid";	
	private static final String OLD_USIL_TABLE_FORMAT = "ListItemFavorites_%s";
	
	private static final String TAG = USILTableConverter.class.getSimpleName();
			
	public USILTableConverter(final Context context) {
		super(context);
	}
	
	public void convertUSILTables(final ArrayList<ContentValues> usilModules) {
		for (ContentValues values : usilModules) {
			String moduleMboId = values.getAsString("mboid");
			
			convertUSILTable(moduleMboId);			
		}
	}

	private void convertUSILTable(final String moduleMboId) {				
		final String oldUSILTableName = String.format(OLD_USIL_TABLE_FORMAT, moduleMboId);
		boolean delDb;
		
		if (mSrcDbOpenHelper.oldTableExists(oldUSILTableName)) {
			final String[] projection = {OLD_USIL_COL_GUID};
			ArrayList<ContentValues> oldTableRows = mSrcDbOpenHelper.getContentValuesAL(oldUSILTableName, projection, null, null, null);
			
			if (oldTableRows != null && oldTableRows.size() > 0) {
				final ArrayList<ContentValues> newTableRows = new ArrayList<ContentValues>();
				
				for (ContentValues oldRow : oldTableRows) {
					newTableRows.add(convertUSILRow(moduleMboId, oldRow));					
				}
				
				final USILDataTable usilTable = new USILDataTable(mContext, moduleMboId);
				usilTable.insertRows(newTableRows);
			}			
		}
			
		// Cleanup runs even when the old table was missing or empty.
		delDb = cleanupOldDatabase(oldUSILTableName);
		Log.d(TAG, "copyUSILTable: delDb="+delDb);
	}
	
	/**
	 * A missing guid becomes an empty item_guid; e.g. mboid 7 and guid abc give module_mboid=7,
	 * item_guid=abc.
	 */
	protected ContentValues convertUSILRow(final String moduleMboId, final ContentValues oldRow) {
		ContentValues newRow = new ContentValues();
		
		newRow.put("module_mboid", moduleMboId);
		newRow.put("item_guid", getStringFromOldRow(OLD_USIL_COL_GUID, oldRow));
				
		return newRow;
	}
	
}
