/*
 * Keeps, for one module, the pairs linking a classification id to an item id in a table named
 * classification_to_items_table_mboid_<id>. insertCTIData replaces the whole table with a new set
 * of pairs, and queryByClassificationId reads back the pairs for one classification.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.config_data.CTIConfigData;
import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

public class ClassificationToItemsTable extends SmartDbTableBase {
	public static final String CTI_TABLE_NAME_FORMAT = "classification_to_items_table_mboid_%s";
	
	public final static String COL_classificationId = "classificationId";
	public final static String COL_itemId = "itemId";

	private static final ColumnInfo[] COLUMN_INFOS = 
		{
			new ColumnInfo(COL_classificationId, "TEXT"),
			new ColumnInfo(COL_itemId, "TEXT"),
		};
	
	/**
	 * Gives the same name the constructor builds, e.g. mboid 5 gives
	 * classification_to_items_table_mboid_5.
	 */
	public static final String getTableName(final String mbo_id) {
		return String.format(CTI_TABLE_NAME_FORMAT, mbo_id);
	}
	
	public ClassificationToItemsTable(final Context context, final String mboId) {
		super(context);
		
		String tableName = String.format(CTI_TABLE_NAME_FORMAT, mboId);
		
		createTableIfNotExists(tableName, COLUMN_INFOS);
	}
	
	public void insertCTIData(final CTIsConfigData ctis) {
		// Emptying first makes each call a full replacement, so repeating it does not duplicate
		// pairs; an empty list leaves the table empty.
		mDatabaseManager.emptyTable(mTableName);
		
		ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
		
		for (CTIConfigData itemData : ctis.mCTIConfigDataAL) {
			ContentValues value = new ContentValues();
			value.put(COL_classificationId, itemData.mClassificationId);
			value.put(COL_itemId, itemData.mCTIItemId);
			
			valuesList.add(value);
		}
		
		mDatabaseManager.insertRows(mTableName, valuesList);
	}
	
	/**
	 * The cursor is returned open; closing it is left to the caller.
	 */
	public Cursor queryByClassificationId(final String classificationId) {
		String [] selectionArgs = {classificationId};
		
		return mDatabaseManager.queryTableByColumn(mTableName, COL_classificationId, selectionArgs, null);
	}
	
}
