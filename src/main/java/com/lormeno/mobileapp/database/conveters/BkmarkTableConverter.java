/*
 * Moves bookmark rows from the old database into the shared bookmarks table, finding source tables
 * by name prefix instead of from a module list. Each matching table's suffix becomes the module
 * id, and its guid column is mapped through the inherited convertUSILRow. The results are appended
 * to the BookmarksDataTable singleton, and cleanupOldDatabase then drops the source table and may
 * delete the whole old file.
 */
package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lormeno.mobileapp.database.tables.BookmarksDataTable;

import java.util.ArrayList;

public class BkmarkTableConverter extends USILTableConverter {
	private static final String OLD_BKMARK_TABLE_PREFIX = "ListItemFavorites_";

	private static final String TAG = BkmarkTableConverter.class.getSimpleName();

	public BkmarkTableConverter(final Context activity) {
		super(activity);
	}

	/**
	 * Every table whose name starts with the prefix is converted once; an old database with no
	 * tables does nothing.
	 */
	public void convertBkmarkTables() {
		ArrayList<String> tableNames = mSrcDbOpenHelper.getTableNames();
		Log.d(TAG, "convertBkmarkTables: tableNames=" + tableNames.size());

		if (tableNames.size() > 0) {
			for (String oldTable : tableNames) {
				if (isOldBkmarkTable(oldTable)) {
					convertBkmarkTable(oldTable);
				}
			}
		}
	}

	private boolean isOldBkmarkTable(final String oldTable) {
		return oldTable.startsWith(OLD_BKMARK_TABLE_PREFIX);
	}

	private void convertBkmarkTable(final String oldTable) {
		boolean exists = mSrcDbOpenHelper.oldTableExists(oldTable);
		Log.d(TAG, "convertBkmarkTable: oldTable=" + oldTable + ", exists=" + exists);

		if (exists) {
			// The text after the prefix is the module id, e.g. ListItemFavorites_42 gives 42.
			String mboId = oldTable.substring(OLD_BKMARK_TABLE_PREFIX.length());
			final String[] projection = {OLD_USIL_COL_GUID};
			ArrayList<ContentValues> oldTableRows = mSrcDbOpenHelper.getContentValuesAL(oldTable, projection, null, null, null);
			Log.d(TAG, "convertBkmarkTable: oldTableRows=" + oldTableRows.size() + ", mboId=" + mboId);

			if (oldTableRows != null && oldTableRows.size() > 0) {
				final ArrayList<ContentValues> newTableRows = new ArrayList<>();

				for (ContentValues oldRow : oldTableRows) {
					Log.d(TAG, "convertBkmarkTable: oldRow=(" + oldRow.toString() + ")");
					newTableRows.add(convertUSILRow(mboId, oldRow));
				}

				final BookmarksDataTable bkmarksTable = BookmarksDataTable.getInstance(mContext);
				bkmarksTable.insertRows(newTableRows);
			}
		}

		// Runs even when the table was missing or held no rows, so such tables are dropped too.
		cleanupOldDatabase(oldTable);
	}
}
