package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.config_data.ClassificationConfigData;
import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * A class that handles adding/querying classifications in the local
 * SQLite database.
 */
public class ClassificationsTable extends SmartDbTableBase {

	/**
	 * format for the table name (The MBO id will need to be inserted).
	 */
	public static final String CLASSIFICATIONS_TABLE_NAME_FORMAT = "classifications_table_mboid_%s";

	// the columns to be used in the database table.
	public static final String COL_id = "id", COL_name = "name",
			COL_numericCode = "numericCode", COL_parentId = "parentId",
			COL_keywordLevel = "keywordLevel",
			COL_listPriority = "listPriority", COL_classIcon = "classIcon",
			COL_classImage = "classImage", COL_classThumb = "classThumb";

	/**
	 * Only id is a key in this schema, so name, parentId and numericCode values may repeat across
	 * rows.
	 */
	public static final ColumnInfo[] COLUMN_INFOS = {
			new ColumnInfo(COL_id, "TEXT PRIMARY KEY"),
			new ColumnInfo(COL_name, "TEXT"),
			new ColumnInfo(COL_numericCode, "TEXT"),
			new ColumnInfo(COL_parentId, "TEXT"),
			new ColumnInfo(COL_keywordLevel, "INTEGER"),
			new ColumnInfo(COL_listPriority, "INTEGER"),
			new ColumnInfo(COL_classIcon, "TEXT"),
			new ColumnInfo(COL_classImage, "TEXT"),
			new ColumnInfo(COL_classThumb, "TEXT") };

	/**
	 * A string to hold the current organization mbo id so it doesn't have to be
	 * passed in all the time.
	 */
	private String mMboId;

	/**
	 * Constructor for the classifications table. Creates the table if it
	 * doesn't already exist in the database.
	 * 
	 * @param context
	 *            the application context.
	 * @param mboId
	 *            the mbo id used to query the classifications. Will allow
	 *            multiple orgs to use the same table name.
	 */
	public ClassificationsTable(Context context, String mboId) {
		// Each organization gets its own table, e.g. mboId "42" gives
		// classifications_table_mboid_42, so classifications of different orgs never mix.
		super(context);
		// Kept so getFolderDataByGuid can build the class-to-items table name for the same
		// organization.
		mMboId = mboId;
		createTableIfNotExists(String.format(CLASSIFICATIONS_TABLE_NAME_FORMAT,
				mboId), COLUMN_INFOS);
	}

	/**
	 * Inserts the parsed data into the local database.
	 * 
	 * @param classificationsData
	 *            the classifications data to be added to the database.
	 */
	public void insertClassificationsData(
			ClassificationsConfigData classificationsData) {

		// The table is cleared first, so afterwards it holds exactly the given set; an empty list
		// leaves the table empty instead of keeping the old rows.
		mDatabaseManager.emptyTable(mTableName);

		ArrayList<ContentValues> valuesAL = new ArrayList<ContentValues>();
		ContentValues value = null;
		for (ClassificationConfigData itemData : classificationsData.mClassConfigDataAL) {

			// A new ContentValues per item is needed; reusing one instance would make every list
			// entry hold the last item's values.
			value = new ContentValues();
			value.put(COL_classIcon, itemData.mClassIcon);
			value.put(COL_classImage, itemData.mClassImage);
			value.put(COL_classThumb, itemData.mClassThumb);
			value.put(COL_id, itemData.mId);
			value.put(COL_keywordLevel, itemData.mKeywordLevel);
			value.put(COL_listPriority, itemData.mListPriority);
			value.put(COL_name, itemData.mName);
			value.put(COL_numericCode, itemData.mNumericCode);
			value.put(COL_parentId, itemData.mParentId);

			valuesAL.add(value);
		}
		mDatabaseManager.insertRows(mTableName, valuesAL);
	}

	/**
	 * Performs a raw SQL query of the classifications table (sorted by list
	 * priority), using the parent Id as the where argument.
	 * 
	 * @param parentId
	 *            the parent Id of the classifications to query.
	 * @param closeDb
	 *            true to close the database after the query.
	 * @return an array list containing all the classifications in the table
	 *         having the given parent Id.
	 */
	public ArrayList<ContentValues> rawQueryClassification(String parentId,
			boolean closeDb) {

		// parentId is bound through the ? placeholder, not concatenated, and rows come back with
		// the lowest listPriority first.
		String sql = "SELECT * FROM " + mTableName + " WHERE "
				+ COL_parentId + " = ? ORDER BY " + COL_listPriority;
		String[] selectionArgs = new String[] { parentId };

		DebugLog.d("sql=" + sql);

		SQLiteDatabase db = mDatabaseManager.openDatabase();
		// SQL "=" never matches NULL, so rows whose parentId is NULL cannot be found through this
		// query.
		Cursor c = db.rawQuery(sql, selectionArgs);
		ArrayList<ContentValues> valuesAL = getContentValuesAL(c);

		// only close the database if the caller asked for it
		if (closeDb) {
			db.close();
		}

		return valuesAL;
	}

	/**
	 * Private method to do the grunt work of the query.
	 * 
	 * @param parentId
	 *            the parent Id.
	 * @param orderByColumn
	 *            the column to order by.
	 * @return an array list containing all the classifications in the table
	 *         having the given parent Id.
	 */
	private ArrayList<ContentValues> getContentsByParentId(String parentId,
			String orderByColumn) {
		String[] whereArgs = new String[] { parentId };

		// A null orderByColumn means no ordering; otherwise "listPriority" becomes "listPriority
		// ASC".
		if (orderByColumn != null) {
			orderByColumn += " ASC";
		}

		Cursor c = mDatabaseManager.queryTableByColumn(mTableName, COL_parentId, whereArgs, orderByColumn);
		return mDatabaseManager.getContentValuesAL(c, true);
	}

	/**
	 * Gets the name of the category for the given id.
	 * 
	 * @param id
	 *            the id (guid) of the category to be searched for.
	 * @return the category name as a String.
	 */
	public String rawQueryCategoryName(String id) {

		String categoryName = null;

		String sql = "SELECT " + COL_name + " FROM " + mTableName + " WHERE "
				+ COL_id + " = ?";
		String[] selectionArgs = new String[] { id };
		SQLiteDatabase db = mDatabaseManager.openDatabase();

		Cursor c = db.rawQuery(sql, selectionArgs);

		// moveToFirst is false when nothing matches, so the result stays null.
		if ((c != null) && c.moveToFirst()) {
			// the query should only return one item
			categoryName = c.getString(0);
			c.close();
		}

		mDatabaseManager.closeDatabase();

		return categoryName;
	}

	/**
	 * Gets the ID (guid) of the category for the given name.
	 * 
	 * @param name
	 *            the name of the category to be searched for.
	 * @return the category Id as a String.
	 */
	public String rawQueryCategoryId(String name) {

		String categoryId = null;

		String sql = "SELECT " + COL_id + " FROM " + mTableName + " WHERE "
				+ COL_name + " = ?";
		String[] selectionArgs = new String[] { name };
		SQLiteDatabase db = mDatabaseManager.openDatabase();

		Cursor c = db.rawQuery(sql, selectionArgs);

		// Names are not unique in the schema, so with duplicates the id returned is whichever
		// matching row SQLite yields first.
		if ((c != null) && c.moveToFirst()) {
			// the query should only return one item
			categoryId = c.getString(0);
			c.close();
		}

		mDatabaseManager.closeDatabase();

		return categoryId;
	}

	/**
	 * Retrieves a folder image for the given ID.
	 * @param columnName
	 *            the name of the image column to query against.
	 * @param id
	 *            the id of the category to be used in the query.
	 * @return the image URL.
	 */
	public String getFolderImageData(String columnName, String id) {

		// columnName goes into the projection as given, so it must be one of this table's columns
		// such as COL_classIcon.
		String[] columns = new String[] { columnName };
		String[] args = new String[] { id };
		String selection = DatabaseUtilities.formQuerySelection(COL_id, args);

		ArrayList<ContentValues> contentValuesAL = getContentValues(columns,
				selection, args, null);

		String imageURL = null;
		// Stays null when no row has this id or the requested column is absent from the result.
		if ((contentValuesAL != null) && !contentValuesAL.isEmpty()
				&& contentValuesAL.get(0).containsKey(columnName)) {
			imageURL = contentValuesAL.get(0).getAsString(columnName);
		}

		return imageURL;
	}

	/**
	 * Retrieves the classification folder data (parent id and images) for the
	 * item with the given guid.
	 * 
	 * @param guid
	 *            the guid of the item.
	 * @return the content values objects containing the data from the table.
	 */
	public ArrayList<ContentValues> getFolderDataByGuid(String guid) {

		// Remains null, not an empty list, when the class-to-items table for this organization
		// does not exist, so callers must handle both.
		ArrayList<ContentValues> classificationContentValues = null;

		// must double check to make sure that the class-item table exists for
		// the given organization.
		if (mDatabaseManager.tableExists(ClassificationToItemsTable
				.getTableName(mMboId))) {

			// With the constants this reads "SELECT parentId, classIcon, classThumb, classImage
			// FROM <class-to-items> INNER JOIN <this table> ON id = classificationId WHERE itemId
			// = ?", one row per classification the item is assigned to.
			String sql = String
					.format("SELECT %s, %s, %s, %s FROM %s INNER JOIN %s ON %s = %s WHERE %s = ?",
							// the columns to return
							COL_parentId,
							COL_classIcon,
							COL_classThumb,
							COL_classImage,
							// the table(s) to query from
							ClassificationToItemsTable.getTableName(mMboId),
							mTableName,
							// the join condition
							COL_id,
							"classificationId",
							// the where condition
							"itemId");

			// execute the query
			String[] selectionArgs = { guid };
			SQLiteDatabase db = mDatabaseManager.openDatabase();
			Cursor c = db.rawQuery(sql, selectionArgs);

			if (c != null) {
				classificationContentValues = DatabaseUtilities
						.getContentValuesAL(c);
			}
			mDatabaseManager.closeDatabase();
		}

		return classificationContentValues;
	}

	/**
	 * Queries for the classifications below a given root classification that
	 * have content items assigned to them.
	 *
	 * @param mboID
	 *            the mboId of the organization whose classification to items
	 *            table is used
	 * @param rootNodeId
	 *            the id of the root classification
	 * @return an ArrayList of ContentValues, each containing the name of a
	 *         classification and the classification id.
	 */
	public ArrayList<ContentValues> getClassificationsForContent(String mboID,
			String rootNodeId) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "getClassificationsForContent()", mboID);
		}

		ArrayList<ContentValues> contentValuesAL = null;

		// must double check to make sure that the class-item table exists
		// for the given organization.
		String classificationsToItemsTableName = String.format(
				"classification_to_items_table_mboid_%s", mboID);

		if (mDatabaseManager.tableExists(classificationsToItemsTableName)) {

			String sql = "";
			// DISTINCT collapses a classification linked to several items into a single row.
			sql += "SELECT DISTINCT c.name, c.id FROM ";
			sql += mTableName + " c JOIN ";
			sql += classificationsToItemsTableName + " cti ";
			sql += "ON c.id = cti.classificationId ";
			sql += "WHERE c.numericCode LIKE (SELECT numericCode FROM ";
			sql += mTableName;
			sql += " WHERE id = ?) ";
			// match every classification below the root node's numeric code
			sql += " || '.%' ";
			sql += "ORDER BY c.listPriority";
			String[] selectionArgs = { String.valueOf(rootNodeId) };

			if (DebugLog.isInDebugMode()) {
				DebugLog.v("sql", sql);
			}

			// execute the query
			SQLiteDatabase db = mDatabaseManager.openDatabase();
			Cursor cursor = db.rawQuery(sql, selectionArgs);

			contentValuesAL = mDatabaseManager.getContentValuesAL(cursor, true);

			cursor.close();
			mDatabaseManager.closeDatabase();

			if (DebugLog.isInDebugMode()) {
				DebugLog.v("---", contentValuesAL);
			}
		}

		// null when the class-to-items table for mboID does not exist.
		return contentValuesAL;
	}

}
