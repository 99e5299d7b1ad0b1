/*
 * Copies per-module list tables from the old database into new ListDataTable tables. Each module
 * id comes from the mboid key and names an old table ListItems_<id>, which is read whole. Its
 * columns starting with soln are collected into mDataCols, and the new table is created with those
 * extra columns. Every row is rebuilt by convertEUGLRow before a bulk insert. mDataCols is shared
 * state: it is reset per table and must be filled before convertEUGLRow runs. The old table is
 * dropped afterwards whether or not it had rows.
 */
package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class EUGLTableConverter extends TableConverterBase {
	private static final String OLD_EUGL_TABLE_FORMAT = "ListItems_%s";
	
	private static final String OLD_EUGL_COL_CREATEDDATE = "createdDate";
	private static final String OLD_EUGL_COL_GUID = "id";
	private static final String OLD_EUGL_COL_CLASSIFICATION = "classification";
	private static final String OLD_EUGL_COL_KEYWORD = "keyword";
	private static final String OLD_EUGL_DATA_COL_PREFIX = "soln";
	
	/**
	 * Data column names of the table being converted; convertEUGLRow reads it, so it only holds
	 * the columns of the current table.
	 */
	private ArrayList<String> mDataCols;
	
	public EUGLTableConverter(final Context context) {
		super(context);
	}
	
	public void convertEUGLTables(final ArrayList<ContentValues> euglModules) {
		for (ContentValues values : euglModules) {
			String moduleMboId = values.getAsString("mboid");
			
			convertEUGLTable(moduleMboId);			
		}
	}

	private void convertEUGLTable(final String moduleMboId) {				
		final String oldEUGLTableName = String.format(OLD_EUGL_TABLE_FORMAT, moduleMboId);
		boolean delDb;
		
		if (mSrcDbOpenHelper.oldTableExists(oldEUGLTableName)) {
			final ArrayList<ContentValues> oldTableRows = mSrcDbOpenHelper.getContentValuesAL(oldEUGLTableName, null, null, null, null);

			if (oldTableRows != null && oldTableRows.size() > 0) {
				DebugLog.d("oldTableRows Size="+oldTableRows.size());
				final ArrayList<String> oldTableCols = mSrcDbOpenHelper.getTableColumns(oldEUGLTableName);
				mDataCols = new ArrayList<String>();
				
				for (String col : oldTableCols) {
					if (col.startsWith(OLD_EUGL_DATA_COL_PREFIX)) {
						mDataCols.add(col);
					}
				}
				
				final ListDataTable newEUGLTable = new ListDataTable(mContext, moduleMboId);
				// The new table gets the same soln columns so the rows built below can be inserted
				// with matching keys.
				newEUGLTable.createTableIfNotExists(mDataCols);
				
				final ArrayList<ContentValues> newTableRows = new ArrayList<ContentValues>();
				
				for (ContentValues oldRow : oldTableRows) {
					newTableRows.add(convertEUGLRow(oldRow));
				}
				
				long result = newEUGLTable.insertRows(newTableRows);
				
				DebugLog.d("insert result="+result);
			}			
		}
			
		delDb = cleanupOldDatabase(oldEUGLTableName);
		DebugLog.d("delDb="+delDb);
	}

	private ContentValues convertEUGLRow(final ContentValues oldRow) {
		ContentValues newRow = new ContentValues();
		
		// Every converted row is tagged with this fixed version string.
		newRow.put("version", "old euql");
		
		{
			String value = "";
			String newCol = "update_time_millis";
			String oldCol = OLD_EUGL_COL_CREATEDDATE;
			
			if (oldRow.containsKey(oldCol)) {
				// The old long timestamp becomes its decimal text, e.g. 1500 gives "1500"; without
				// a createdDate column the value stays an empty string.
				value = value+oldRow.getAsLong(oldCol);
			}
			
			newRow.put(newCol, value);
			DebugLog.d("newCol="+newCol+", oldCol="+oldCol+", value="+value);
		}	
		
		{
			String newCol = "classification";
			String oldCol = OLD_EUGL_COL_CLASSIFICATION;
			String value = getStringFromOldRow(oldCol, oldRow);
			
			newRow.put(newCol, value);
			DebugLog.d("newCol="+newCol+", oldCol="+oldCol+", value="+value);
		}		
		
		{
			String newCol = "guid";
			String oldCol = OLD_EUGL_COL_GUID;
			String value = getStringFromOldRow(oldCol, oldRow);
			
			newRow.put(newCol, value);
			DebugLog.d("newCol="+newCol+", oldCol="+oldCol+", value="+value);
		}				
		
		{
			String newCol = "keyword";
			String oldCol = OLD_EUGL_COL_KEYWORD;
			String value = getStringFromOldRow(oldCol, oldRow);
			
			newRow.put(newCol, value);
			DebugLog.d("newCol="+newCol+", oldCol="+oldCol+", value="+value);
		}
		
		// Data columns keep their names, so a soln1 value in the old row lands in soln1 of the new
		// row, or as an empty string if the row lacks it.
		for (String col : mDataCols) {
			String newCol = col;
			String oldCol = col;
			String value = getStringFromOldRow(oldCol, oldRow);
			
			newRow.put(newCol, value);
		}
		
		return newRow;
	}	
}
