package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.config_json.ServerResponseJsonData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * Relies on ListDataTable for mDatabaseManager, mTableName, mTableColumns and the generic row
 * helpers; this subclass fixes the column layout and the MAF_ flag values those helpers read and
 * write.
 */
public class FlexModuleDataTable extends ListDataTable
{
	/**
	 * Column names shared with callers. COL_ID, COL_EXPIRE, COL_PUBLISH, COL_USERNAME and
	 * COL_PASSWORD are not in staticCols, so this class creates COL_ID itself and creates the
	 * others only when the field configuration defines them.
	 */
	public static final String COL_KEYWORD = "keyword";
	public static final String COL_GUID = "GUID";
	public static final String COL_ID = "ID";
	public static final String COL_EXPIRE = "ExpirationDate";
	public static final String COL_PUBLISH = "PublishDate";
	public static final String COL_USERNAME = "Username";
	public static final String COL_PASSWORD = "Password";
	public static final String COL_CLASSIFICATION = "classification";
	public static final String COL_VIRTUAL_ITEM_ID = "virtualItemId";
	public static final String COL_MAF_CreatedBy = "MAF_CreatedBy";
	public static final String COL_MAF_CreatedDate = "MAF_CreatedDate";
	public static final String COL_MAF_IsActive = "MAF_IsActive";
	public static final String COL_MAF_IsCreatedOnDevice = "MAF_IsCreatedOnDevice";
	public static final String COL_MAF_IsDeletedOnDevice = "MAF_IsDeletedOnDevice";
	public static final String COL_MAF_IsUpdatedOnDevice = "MAF_IsUpdatedOnDevice";
	public static final String COL_MAF_IsVisible = "MAF_IsVisible";
	public static final String COL_MAF_ModifiedBy = "MAF_ModifiedBy";
	public static final String COL_MAF_ModifiedDate = "MAF_ModifiedDate";
	public static final String COL_MAF_SendToServer = "MAF_SendToServer";
	public static final String COL_MAF_SentToServer = "MAF_SentToServer";
	
	/**
	 * The module id is inserted as given, e.g. mboId "42" gives flex_module_42; it is not escaped,
	 * so it must be usable inside an SQL identifier.
	 */
	private static final String FLEX_MODULE_TABLE_FORMAT = "flex_module_%s";
	
	public static String getFlexModuleDataTableName(String mboId) 
	{
		return String.format(FLEX_MODULE_TABLE_FORMAT, mboId);
	}
	
	/**
	 * Bookkeeping columns placed after ID in every table this class creates, 15 in all;
	 * isStaticColumn also uses this list to keep these names out of mFieldsColInfoAL even when the
	 * configuration or the live table contains them.
	 */
	private final ColumnInfo[] staticCols = new ColumnInfo[] 
	{
		new ColumnInfo(COL_MAF_CreatedDate, "NUMERIC"),
		new ColumnInfo(COL_MAF_ModifiedDate, "NUMERIC"),
		new ColumnInfo(COL_MAF_CreatedBy, "TEXT"),
		new ColumnInfo(COL_MAF_ModifiedBy, "TEXT"),
		new ColumnInfo(COL_MAF_IsActive, "INTEGER"),
		new ColumnInfo(COL_MAF_IsVisible, "INTEGER"),
		new ColumnInfo(COL_MAF_IsCreatedOnDevice, "INTEGER"),
		new ColumnInfo(COL_MAF_IsUpdatedOnDevice, "INTEGER"),
		new ColumnInfo(COL_MAF_IsDeletedOnDevice, "INTEGER"),
		new ColumnInfo(COL_MAF_SendToServer, "INTEGER"),
		new ColumnInfo(COL_MAF_SentToServer, "INTEGER"),
		new ColumnInfo(COL_GUID, "TEXT"),
		new ColumnInfo(COL_VIRTUAL_ITEM_ID, "TEXT"),
		new ColumnInfo(COL_KEYWORD, "TEXT"),
		new ColumnInfo(COL_CLASSIFICATION, "TEXT")
	};
	
	private String mMboId;
	/**
	 * Field columns of the table, without the bookkeeping ones. doCreateTable sets it from the
	 * configuration and recoverFieldsColInfoAL rebuilds it from the live table; it is null until
	 * one of them runs. isNewFieldsColumn compares against it, so it must reflect the table before
	 * new columns are computed.
	 */
	private ArrayList<ColumnInfo> mFieldsColInfoAL = null;
	/**
	 * Static, so shared by every instance; each dcmFullQueryListDataTable call resets these to 0
	 * and may overwrite them with the device position before building the proximity sort.
	 */
	private static double sLatitude = 0;
	private static double sLongitude = 0;

	public String[] getAllStaticColumns()
	{
		// Holds the 15 bookkeeping names in staticCols order followed by COL_ID, so the array has
		// 16 entries with ID last at index 15, unlike the created table where ID comes first.
		String[] result = new String[staticCols.length + 1];
		for (int i = 0; i < staticCols.length; i++)
		{
			result[i] = staticCols[i].mColName;
		}
		result[staticCols.length] = COL_ID;
		return result;
	}

	public FlexModuleDataTable(Context context, String mboId)
	{
		super(context, mboId);
		
		mMboId = mboId;
		// The table name is set after the super call and comes only from mboId, so later queries
		// in this class use flex_module_ plus the id.
		mTableName = getFlexModuleDataTableName(mboId);
	}
	
	@Override
	public boolean createTableIfNotExists(JSONArray fieldsJArr)
	{
		// Wraps the raw JSON field array and follows the same create-or-upgrade path as the
		// overload below.
		ConfigJsonFieldsData fieldsData = new ConfigJsonFieldsData(fieldsJArr);
		return createTableIfNotExists(fieldsData);
	}
	
	@Override
	public boolean createTableIfNotExists(ConfigJsonFieldsData fieldsData) 
	{
		boolean result = false;
		// Returns false and touches nothing when there are no field definitions; with at least
		// one, returns true whichever branch runs.
		if (fieldsData != null && fieldsData.mFieldDataArr != null && fieldsData.mFieldDataArr.length > 0)
		{
			boolean exist = mDatabaseManager.tableExists(mTableName);
			DebugLog.d("mTableName=" + mTableName + ", exist=" + exist);
			
			if (exist) 
			{
				// An existing table may lack virtualItemId; the classification join and the
				// virtual-row delete in storeDCMContentsToDataTable both use that column.
				addColumnIfNotExist(new ColumnInfo(COL_VIRTUAL_ITEM_ID));
				// Must run before fixFieldsColumns: isNewFieldsColumn compares configured names
				// against the list rebuilt here, and with a null list every configured column
				// would count as new.
				recoverFieldsColInfoAL();
				fixFieldsColumns(fieldsData);
			} 
			else 
			{
				doCreateTable(fieldsData);
			} 
			
			result = true;
		}
		return result;
	}
	
	public long setColumnMAFIsActive(boolean active)
	{
		ContentValues values = new ContentValues();
		values.put(COL_MAF_IsActive, (active) ? 1 : 0);
		// Activating passes "0" as the match value for COL_MAF_IsActive and deactivating passes
		// "1", so only rows still holding the opposite value are targeted. Returns what updateRow
		// returns for that selection.
		return updateRow(values, COL_MAF_IsActive, (active) ? "0" : "1" );	
	}
	
	private void recoverFieldsColInfoAL() 
	{
		String[] existColumnArr = null;
		// Only the column names are needed, so the first row is enough; a null cursor leaves
		// mFieldsColInfoAL as it was.
		Cursor c = mDatabaseManager.queryTableFirstRow(mTableName);
		
		if (c != null) {
			existColumnArr = c.getColumnNames();
			c.close();
		} 
		
		closeDatabase();
		
		if (existColumnArr != null) {
			mFieldsColInfoAL = new ArrayList<ColumnInfo>();
			for (String col : existColumnArr) {
				boolean isStaticColumn = isStaticColumn(col);
				if (isStaticColumn == false) {
					DebugLog.d("col=" + col);
					// Each non-bookkeeping column is recorded as TEXT whatever its declared type,
					// since only names come from the cursor.
					mFieldsColInfoAL.add(new ColumnInfo(col, "TEXT"));
				}
			}
		}
	}
	
	private void doCreateTable(ConfigJsonFieldsData fieldsData) 
	{
		ColumnInfo[] fieldsCols = fieldsData.getColumnInfoArr();
		if (fieldsCols != null && fieldsCols.length > 0) {
			mFieldsColInfoAL = new ArrayList<ColumnInfo>(Arrays.asList(fieldsCols));
		}
		
		ArrayList<ColumnInfo> staticColAL = new ArrayList<ColumnInfo>(Arrays.asList(staticCols));
		
		// Drops configured columns that collide with a bookkeeping name, checked with ColumnInfo
		// equality and by case-insensitive name (ID matched exactly). Decrementing i after a
		// removal re-checks the element that shifted into slot i: for [title, guid, body], guid is
		// removed at 1, i drops to 0, and the loop then reaches body at 1.
		for (int i = 0; i < mFieldsColInfoAL.size(); i++) 
		{
			ColumnInfo fieldCol = mFieldsColInfoAL.get(i);
			if (staticColAL.contains(fieldCol) || isStaticColumn(fieldCol.mColName)) 
			{
				mFieldsColInfoAL.remove(i);
				i--;
			}
		}
		
		createTableIfNotExists(mTableName, null);
		
		// Column order for the new table is ID first, then the 15 bookkeeping columns, then the
		// filtered field columns; the super call runs once mTableColumns holds them.
		mTableColumns.add(new ColumnInfo(COL_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"));
		Collections.addAll(mTableColumns, AppUtility.concatColumnInfoArr(staticCols, mFieldsColInfoAL.toArray(new ColumnInfo[0])));

		super.createTableIfNotExists();
	}
	
	private boolean fixFieldsColumns(ConfigJsonFieldsData fieldsData) 
	{
		boolean result = false;
		// Returns true whenever the configuration has columns the table lacks, even if addColumns
		// reports failure. mFieldsColInfoAL is reloaded only when addColumns returns true, so the
		// list follows the table rather than the configuration.
		ArrayList<ColumnInfo> newFieldsCols = getNewColumnsFromFields(fieldsData);
		
		if (newFieldsCols != null) 
		{
			if (addColumns(newFieldsCols)) 
			{	// mFieldsColInfoAL needs update if new columns were added
				recoverFieldsColInfoAL();
			}
			
			result = true;
		}
		
		return result;
	}
	
	private ArrayList<ColumnInfo> getNewColumnsFromFields(ConfigJsonFieldsData fieldsData) 
	{
		// Collects configured columns whose names are not already in mFieldsColInfoAL; returns
		// null rather than an empty list when nothing is new, which makes fixFieldsColumns return
		// false.
		ArrayList<ColumnInfo> result = null;
		
		ColumnInfo[] fieldsCols = fieldsData.getColumnInfoArr();
		DebugLog.d("fieldsCols=" + fieldsCols.length);
		
		if (fieldsCols != null) 
		{
			for (ColumnInfo colInfo : fieldsCols) 
			{
				if (isNewFieldsColumn(colInfo.mColName)) 
				{
					if (result == null) {
						result = new ArrayList<ColumnInfo>();
					}
					result.add(colInfo); 				
					DebugLog.d("colInfo name=" + colInfo.mColName);
				}
			}
		}
		
		return result;
	}
	
	private boolean isNewFieldsColumn(String col) 
	{
		// Name matching ignores case, so a configured "Title" is not new when the table has
		// "title". With mFieldsColInfoAL null, every name counts as new. Only field columns are
		// compared, not the bookkeeping ones.
		boolean result = true;
		
		if (mFieldsColInfoAL != null) 
		{
			for (ColumnInfo colInfo : mFieldsColInfoAL) 
			{
				if (col.equalsIgnoreCase(colInfo.mColName)) 
				{
					result = false;
					break;
				}
			}
		}
		
		return result;
	}
	
	private boolean isStaticColumn(String col) 
	{
		// COL_ID is matched exactly and the bookkeeping names ignoring case: "guid" counts as
		// static, "id" does not.
		boolean result = false;
		
		if (COL_ID.equals(col)) 
		{
			result = true;
		} 
		else 
		{
			for (ColumnInfo colInfo : staticCols) 
			{
				if (colInfo.mColName.equalsIgnoreCase(col)) 
				{
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public boolean containsItem(String itemGuid) 
	{
		// True when at least one row has this GUID; a null result from getContentValuesByColumn
		// counts as not found.
		String[] selectionArgs = {itemGuid};
		ArrayList<ContentValues> al = getContentValuesByColumn(COL_GUID, selectionArgs, null);
		return al != null && al.size() > 0 ? true : false;
	}
	
	public boolean storeDCMContentsToDataTable(ArrayList<ContentValues> valuesAL, 
			boolean isLocationsList)
	{
		DebugLog.startPerformance();
		// Returns false only when valuesAL is null, in which case nothing changes; otherwise it
		// returns true because deleteAndInsertDCMRows does.
		boolean result = false;
		
		if (valuesAL != null) 
		{
			// Mark all items inactive (IsActive = '0') before the refresh
			boolean reset = resetIntegerColumn(COL_MAF_IsActive, 0);
			DebugLog.d(mTableName, reset);	
				
			// Any existing row that the upsert below does not update keeps the inactive flag set
			// just above, so dcmFullQueryListDataTable, which requires MAF_IsActive = '1', stops
			// listing it.
			deleteRowsForColumnNotNull(COL_VIRTUAL_ITEM_ID);

			if (deleteAndInsertDCMRows(valuesAL, isLocationsList)) 
			{
				result = true;
			}
		}
		
		DebugLog.endPerformance();
		return result;
	}
	
	private boolean deleteAndInsertDCMRows(ArrayList<ContentValues> valuesAL, 
		boolean isLocationsList) 
	{
		// Works in two phases. Inside one transaction it either deletes every row (locations list)
		// or updates rows by GUID, collecting rows to insert. After the transaction ends and the
		// database is closed, the collected rows go through insertRows. Exceptions are logged and
		// the transaction ends without being marked successful; the method returns true in every
		// case, and the insert result is only logged.
		DebugLog.startPerformance();
		ArrayList<ContentValues> insertValues = new ArrayList<ContentValues>();
		long pos = -1;
		String guid;
		ContentValues values;
		ContentValues valuesToAdd;
		long rows;
		
		SQLiteDatabase db = mDatabaseManager.openDatabase();
		if (isLocationsList)
		{
			DebugLog.startPerformance("DB_DELETE");
			
			// Clear the whole table and queue every incoming row for insert
			db.beginTransaction();
			try
			{
				Iterator<ContentValues> itr = valuesAL.iterator();
				while (itr.hasNext())
				{
					values = itr.next();
					// The incoming GUID is read under the lowercase key "guid";
					// addStaticColsForInsert then also writes it under COL_GUID.
					guid = values.getAsString("guid");
					// active, not visible, not created on device, nothing to send
					valuesToAdd = addStaticColsForInsert(values, 0, 0, 1, 0, guid);
					insertValues.add(valuesToAdd);
				}
				
				// The delete runs after every incoming row has been prepared and takes effect only
				// once setTransactionSuccessful is reached.
				db.delete(mTableName, null, null);
				db.setTransactionSuccessful();
			} 
			catch (Exception ex)
			{
				DebugLog.ex(ex);
			}
			finally
			{
				db.endTransaction();
			}
			
			DebugLog.endPerformance("DB_DELETE");
		}
		else
		{
			DebugLog.startPerformance("DB_UPSERT");
			db.beginTransaction();
			try
			{
				Iterator<ContentValues> itr = valuesAL.iterator();
				while (itr.hasNext())
				{
					values = itr.next();
					guid = values.getAsString("guid");
					// Incoming rows are always marked active; IsVisible is removed so an update
					// keeps the visibility value already stored for that row.
					values.put(COL_MAF_IsActive, 1);
					values.remove(COL_MAF_IsVisible);
					// Update the existing row, if any
					rows = mDatabaseManager.updateRow(mTableName, values, COL_GUID, guid, false);
					DebugLog.d(rows);
					
					// No existing row was updated, so queue it for insert
					if (rows < 1) 
					{
						// Same flags as the locations branch: active, hidden, not created on
						// device, nothing to send.
						valuesToAdd = addStaticColsForInsert(values, 0, 0, 1, 0, guid);
						insertValues.add(valuesToAdd);
					}
				}
				
				db.setTransactionSuccessful();
			} 
			catch (Exception ex) 
			{
				DebugLog.ex(ex);
			}
			finally
			{
				db.endTransaction();
			}
			DebugLog.endPerformance("DB_UPSERT");
		}
		mDatabaseManager.closeDatabase();
		
		// insertRows runs outside the transaction above, after the updates have been committed.
		if (insertValues.size() > 0) 
		{
			DebugLog.startPerformance("DB_INSERT");
			pos = insertRows(insertValues); 
			DebugLog.endPerformance("DB_INSERT");
		}
		
		DebugLog.endPerformance();
		DebugLog.d("pos=" + pos);
		return true;
	}

	private int deleteDCMRowFromTable(SQLiteDatabase db, String guid)
	{
		// Looks up the row by GUID and deletes it through the given db handle when found. Returns
		// the IsVisible value the row had, or 0 when no row matched or the column was null.
		String[] selectionArgs = new String[1];
		selectionArgs[0] = guid;
		String selection = DatabaseUtilities.formQuerySelection(COL_GUID, selectionArgs);
		Integer isVisible = 0;
		ArrayList<ContentValues> valuesAL = getContentValues(null, selection, selectionArgs, null);
		
		if (valuesAL != null && valuesAL.size() > 0)
		{
			mDatabaseManager.deleteSelection(db, mTableName, COL_GUID, selectionArgs);
			isVisible = valuesAL.get(0).getAsInteger(COL_MAF_IsVisible);
		}
		
		return (isVisible != null ? isVisible.intValue() : 0);
	}

	private int getVisibility(String guid)
	{
		// Returns the row's IsVisible value, or 0 when the GUID is absent or the value is null; it
		// changes nothing.
		String[] selectionArgs = new String[1];
		selectionArgs[0] = guid;
		String selection = DatabaseUtilities.formQuerySelection(COL_GUID, selectionArgs);
		Integer isVisible = 0;
		ArrayList<ContentValues> valuesAL = getContentValues(null, selection, selectionArgs, null, false);
		
		if (valuesAL != null && valuesAL.size() > 0)
		{
			isVisible = valuesAL.get(0).getAsInteger(COL_MAF_IsVisible);
		}
		
		return (isVisible != null ? isVisible.intValue() : 0);
	}

	public long deleteDCMRow(int sendToSvr, String guid)
	{
		// Soft delete: the row stays in the table but becomes inactive and hidden, is flagged
		// IsDeletedOnDevice with a fresh ModifiedDate, and has SentToServer cleared so
		// getNeedToSyncRows returns it when SendToServer ends up 1.
		long curTime = System.currentTimeMillis();
		String[] cols = new String[1];
		cols[0] = COL_MAF_IsCreatedOnDevice;
		String[] selectionArgs = new String[1];
		selectionArgs[0] = guid;
		String selection = DatabaseUtilities.formQuerySelection(COL_GUID, selectionArgs);
		ArrayList<ContentValues> valuesAL = getContentValues(null, selection, selectionArgs, null);
		
		if (valuesAL != null && valuesAL.size() > 0)
		{
			// A row created on device gets SendToServer 0 whatever the caller passed, so its
			// deletion is not queued; e.g. deleteDCMRow(1, g) on such a row writes SendToServer 0.
			if (valuesAL.get(0).getAsInteger(COL_MAF_IsCreatedOnDevice) == 1)
			{
				sendToSvr = 0;
			}
		}
		
		ContentValues values = new ContentValues();
		DebugLog.d("sendToSvr=" + sendToSvr);
		values.put(COL_MAF_ModifiedDate, curTime);
		values.put(COL_MAF_IsActive, 0);
		values.put(COL_MAF_IsVisible, 0);
		values.put(COL_MAF_IsDeletedOnDevice, 1);
		values.put(COL_MAF_SendToServer, sendToSvr);
		values.put(COL_MAF_SentToServer, 0);
		return updateRow(values, COL_GUID, guid);		
	}
	
	public ContentValues addStaticColsForInsert(ContentValues values, 
		int sendToSvr, int isCreated, int isActive, String guid)
	{
		// Same as the overload below with isVisible 0.
		return addStaticColsForInsert(values, sendToSvr, isCreated, isActive, 0, guid);
	}

	public ContentValues addStaticColsForInsert(ContentValues values, 
		int sendToSvr, int isCreated, int isActive, int isVisible, String guid)
	{
		// Mutates and returns the caller's ContentValues, overwriting any bookkeeping keys it
		// already holds. Both dates get the same current millisecond value, the creator fields are
		// empty strings, and the updated, deleted and sent flags start at 0.
		long curTime = System.currentTimeMillis();

		values.put(COL_MAF_CreatedDate, curTime);
		values.put(COL_MAF_ModifiedDate, curTime);
		values.put(COL_MAF_CreatedBy, "");
		values.put(COL_MAF_ModifiedBy, "");
		values.put(COL_MAF_IsActive, isActive);
		values.put(COL_MAF_IsVisible, isVisible);
		values.put(COL_MAF_IsCreatedOnDevice, isCreated);
		values.put(COL_MAF_IsUpdatedOnDevice, 0);
		values.put(COL_MAF_IsDeletedOnDevice, 0);
		values.put(COL_MAF_SendToServer, sendToSvr);
		values.put(COL_MAF_SentToServer, 0);
		values.put(COL_GUID, guid);
		DebugLog.d(values);
		return values;	
	}
	
	public ContentValues addStaticColsForUpdate(ContentValues values, 
		boolean isVisible, int visible,
		int updated, int isActive, int sendToSvr, int sentToSvr, String guid)
	{
		// Unlike the insert variant, this leaves the created fields and the created and deleted
		// flags alone; IsVisible is written only when isVisible is true, so passing false keeps
		// the stored visibility.
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "addStaticColsForUpdate()", values,
					"isVisible = " + isVisible,"visible = " + visible,"updated = " + updated, "isActive = " + isActive,
					sendToSvr, sentToSvr, guid,
					"---");
		}
		long curTime = System.currentTimeMillis();

		values.put(COL_MAF_ModifiedDate, curTime);
		if (isVisible)
		{
			values.put(COL_MAF_IsVisible, visible);
		}
		values.put(COL_MAF_IsActive, isActive);
		values.put(COL_MAF_IsUpdatedOnDevice, updated);
		values.put(COL_MAF_SendToServer, sendToSvr);
		values.put(COL_MAF_SentToServer, sentToSvr);
		values.put(COL_GUID, guid);
		return values;	
	}
	
	public long processSyncSuccess(ServerResponseJsonData responseData) 
	{
		// Marks the row as synced: clears the created, updated and deleted flags and SendToServer
		// and sets SentToServer 1, so getNeedToSyncRows no longer returns it. Identical to the
		// String overload except that the GUID comes from the server response.
		ContentValues values = new ContentValues();	
		values.put(COL_GUID, responseData.mGuid);
		values.put(COL_MAF_IsCreatedOnDevice, 0);
		values.put(COL_MAF_IsUpdatedOnDevice, 0);
		values.put(COL_MAF_IsDeletedOnDevice, 0);
		values.put(COL_MAF_SendToServer, 0);
		values.put(COL_MAF_SentToServer, 1);
		return updateRow(values, COL_GUID, responseData.mGuid);
	}
	
	public long processSyncSuccess(String guid)
	{
		ContentValues values = new ContentValues();	
		values.put(COL_GUID, guid);
		values.put(COL_MAF_IsCreatedOnDevice, 0);
		values.put(COL_MAF_IsUpdatedOnDevice, 0);
		values.put(COL_MAF_IsDeletedOnDevice, 0);
		values.put(COL_MAF_SendToServer, 0);
		values.put(COL_MAF_SentToServer, 1);
		return updateRow(values, COL_GUID, guid);
	}
	
	public long processSyncResponse(ServerResponseJsonData responseData) 
	{
		// Only the send flags change here, so IsCreatedOnDevice, IsUpdatedOnDevice and
		// IsDeletedOnDevice keep their values, unlike processSyncSuccess.
		ContentValues values = new ContentValues();	
		values.put(COL_GUID, responseData.mGuid);
		values.put(COL_MAF_SendToServer, 0);
		values.put(COL_MAF_SentToServer, 1);
		return updateRow(values, COL_GUID, responseData.mGuid);
	}


	public long processRemoteAuthSyncFailure(String guid)
	{
		// Removes the row outright instead of flagging it, and returns the IsVisible value it had,
		// or 0 if it was not found.
		return deleteDCMRowFromTable(null, guid);
	}
	
	public ArrayList<ContentValues> getNeedToSyncRows()
	{
		// Pending rows are those with SendToServer 1 and SentToServer 0; the quoted '1' and '0'
		// match the stored integers because SQLite converts the text to a number when comparing
		// against a column with INTEGER affinity.
		String sql = String.format("SELECT * FROM %s WHERE %s = '%d' AND %s = '%d'", 
				mTableName, 
				COL_MAF_SendToServer, 1,
				COL_MAF_SentToServer, 0);
		
		ArrayList<ContentValues> al = mDatabaseManager.rawQueryTable(sql);
		return al;
	}
	
	@Override
	public ArrayList<ContentValues> getCustomAlertValuesAL(String guid, 
			String colDataTime, String colEventName
			)
	{
		ArrayList<ContentValues> result;
		
		// The projection always starts with COL_GUID and adds the date-time and event-name columns
		// only when their names are valid strings. A valid guid limits the result to that row;
		// otherwise every row is read. Example: guid empty, colEventName "name", colDataTime null
		// selects GUID and name from every row.
		if (AppUtility.isValidString(guid)) 
		{
			String[] selectionArgs = {guid};
			String selection = DatabaseUtilities.formQuerySelection(COL_GUID, selectionArgs);
			
			if (AppUtility.isValidString(colEventName) && AppUtility.isValidString(colDataTime)) 
			{
				String[] projection = {COL_GUID, colDataTime, colEventName};
				result = getContentValues(projection, selection, selectionArgs, null);
			} 
			else if (AppUtility.isValidString(colEventName)) 
			{
				String[] projection = {COL_GUID, colEventName};
				result = getContentValues(projection, selection, selectionArgs, null);
			} 
			else if (AppUtility.isValidString(colDataTime)) 
			{
				String[] projection = {COL_GUID, colDataTime};
				result = getContentValues(projection, selection, selectionArgs, null);
			} 
			else 
			{
				String[] projection = {COL_GUID};
				result = getContentValues(projection, selection, selectionArgs, null);
			}
		} 
		else 
		{
			if (AppUtility.isValidString(colEventName) && AppUtility.isValidString(colDataTime)) 
			{
				String[] projection = {COL_GUID, colDataTime, colEventName};
				result = getContentValues(projection, null, null, null);
			} 
			else if (AppUtility.isValidString(colEventName)) 
			{
				String[] projection = {COL_GUID, colEventName};
				result = getContentValues(projection, null, null, null);
			} 
			else if (AppUtility.isValidString(colDataTime)) 
			{
				String[] projection = {COL_GUID, colDataTime};
				result = getContentValues(projection, null, null, null);
			} 
			else 
			{
				String[] projection = {COL_GUID};
				result = getContentValues(projection, null, null, null);
			}
		}
		
		return result;
	}
	
	public static String dcmFullQueryListDataTable(SmartModuleActivity activity, String orderBy, 
			String dcmDataTable, String classificationsTable, String classificationId, 
			String mboId, String guid, boolean hasMark)
	{
		// Defaults: publishing off, no LIMIT (-1), not a locations list.
		return dcmFullQueryListDataTable(activity, orderBy, dcmDataTable, classificationsTable, classificationId, mboId, guid, hasMark, false, -1, false);
	}
	
	public static String dcmFullQueryListDataTable(SmartModuleActivity activity, String orderBy, 
			String dcmDataTable, String classificationsTable, String classificationId, 
			String mboId, String guid, boolean hasMark, boolean publishingEnabled)
	{
		return dcmFullQueryListDataTable(activity, orderBy, dcmDataTable, classificationsTable, classificationId, mboId, guid, hasMark, publishingEnabled, -1, false);
	}

	public static String dcmFullQueryListDataTable(SmartModuleActivity activity, String orderBy, 
			String dcmDataTable, String classificationsTable, String classificationId, 
			String mboId, String guid, boolean hasMark, boolean publishingEnabled,
			int limit)
	{
		// Same query with the given limit and no proximity sorting.
		return dcmFullQueryListDataTable(activity, orderBy, dcmDataTable, classificationsTable, classificationId, mboId, guid, hasMark, publishingEnabled, limit, false);
	}

	public static String dcmFullQueryListDataTable(SmartModuleActivity activity, String orderBy, 
			String dcmDataTable, String classificationsTable, String classificationId, 
			String mboId, String guid, boolean hasMark, boolean publishingEnabled,
			int limit, boolean isLocations)
	{
		// Builds the query text only, for the caller to run. Aliases: d is the module data table,
		// c the classifications table, b bookmarks_data_table, cti the classification-to-items
		// table for this module.
		String classificationToItemsTable = ClassificationToItemsTable.getTableName(mboId);
		String fullQuery;
		String whereClause = "";
		String tmpStr;
		ArrayList<String> tmpKeywords;
		ArrayList<String> tmpRefine;
		KeywordProperty [] savedKeywordPropArr = activity.getCurModuleSearchKeywords();
		KeywordProperty [] savedRefinePropArr = activity.getCurModuleRefineKeywords();
		String pubDateCase = "";
		
		// The computed checkPubDate and checkExpDate use yesterday and tomorrow in place of a
		// missing or empty publish or expiry date, so an undated row passes the BETWEEN check
		// added further down. An empty PublishDate with an ExpirationDate in the past still
		// excludes the row.
		if(publishingEnabled)
		{
			pubDateCase = pubDateCase + ", CASE WHEN d." + 
					COL_PUBLISH + 
					" NOT NULL AND d." + COL_PUBLISH + 
					" <> '' THEN d." + COL_PUBLISH + 
					" ELSE datetime('now','localtime', '-1 day') END AS checkPubDate" +
					
					", CASE WHEN d." + 
					COL_EXPIRE + 
					" NOT NULL AND d." + COL_EXPIRE + 
					" <> '' THEN d." + COL_EXPIRE + 
					" ELSE datetime('now','localtime', '+1 day') END AS checkExpDate";
		}
		
		// With a classification, FROM starts at c and the data table d is joined in after the
		// filters are collected; without one, d is selected directly.
		if (AppUtility.isValidString(classificationId))
		{
			if (activity.getUsesBookmarkFilter())
			{
				fullQuery = "SELECT d.* " + pubDateCase + " FROM " + classificationsTable + " c, bookmarks_data_table b ";
			}
			else
			{
				fullQuery = "SELECT d.* " + pubDateCase + " FROM " + classificationsTable + " c ";
			}
		}
		else
		{
			if (activity.getUsesBookmarkFilter())
			{
				fullQuery = "SELECT d.* " + pubDateCase + " FROM " + dcmDataTable + " d, bookmarks_data_table b ";
			}
			else
			{
				fullQuery = "SELECT d.* " + pubDateCase + " FROM " + dcmDataTable + " d ";
			}
		}
		
		// Every query requires MAF_IsActive = '1', so rows deactivated by
		// storeDCMContentsToDataTable or deleteDCMRow never show; hasMark also requires
		// MAF_IsVisible = '1'.
		whereClause = 
			COL_MAF_IsActive + " = '1' ";
		
		if (hasMark)
		{
			whereClause += "AND " + COL_MAF_IsVisible + " = '1' ";
		}

		if (activity.getUsesBookmarkFilter())
		{
			DebugLog.d("filter by bookmarks");
			if (!whereClause.equals(""))
			{
				whereClause += "AND ";
			}
			// Bookmarks are matched by module id and by item_guid equal to the row GUID.
			whereClause += "b.module_mboid = '" + escapeSqlLiteral(mboId) + "' AND ";

			whereClause += "b.item_guid = d." + COL_GUID + " ";
		}
		
		// Active search keywords are OR'ed as substring matches on the keyword column: "red" and
		// "blue" give ( d.keyword LIKE '%red%' OR d.keyword LIKE '%blue%' ).
		if (savedKeywordPropArr != null && savedKeywordPropArr.length > 0)
		{
			tmpKeywords = new ArrayList<String> ();
			
			for (KeywordProperty prop : savedKeywordPropArr)
			{
				if (prop.mActive)
				{
					tmpKeywords.add(prop.mKeyword);
				}
			}
			
			if (tmpKeywords.size() > 0)
			{
				if (!whereClause.equals(""))
				{
					whereClause += "AND ";
				}
				
				whereClause += "( ";
				for (int i = 0; i < tmpKeywords.size(); i++)
				{
					whereClause += "d." + COL_KEYWORD + " LIKE '%" + escapeSqlLiteral(tmpKeywords.get(i)) + "%' ";
					if (i + 1 < tmpKeywords.size())
					{
						whereClause += "OR ";
					}
				}
				whereClause += ") ";
			}
		}
		
		if (savedRefinePropArr != null && savedRefinePropArr.length > 0)
		{
			tmpRefine = new ArrayList<String>();
			
			for (KeywordProperty prop : savedRefinePropArr)
			{
				if (prop.mActive)
				{
					tmpRefine.add(prop.mKeyword);
				}
			}
			
			if (tmpRefine.size() > 0)
			{
				if (!whereClause.equals(""))
				{
					whereClause += "AND ";
				}
				
				whereClause += "( ";
				for (int i = 0; i < tmpRefine.size(); i++)
				{
					// The classification value is wrapped in commas so each term matches a whole
					// comma-separated entry: for "3,12" the text ",3,12," matches '%,12,%' but not
					// '%,1,%'. Terms are joined with AND when the module requires matching all
					// refinements, otherwise with OR.
					tmpStr = "','||d." + COL_CLASSIFICATION + "||',' LIKE '%," + escapeSqlLiteral(tmpRefine.get(i)) + ",%' ";
					whereClause += tmpStr;
					if (i + 1 < tmpRefine.size())
					{
						if (activity.isCurModuleRefineMatchAll())
						{
							whereClause += "AND ";
						}
						else
						{
							whereClause += "OR ";
						}
					}
				}
				whereClause += ") ";
			}
		}
		
		if (AppUtility.isValidString(classificationId))
		{
			// cti.itemId is compared with virtualItemId when that is not null, otherwise with
			// GUID; the c.id filter then keeps only the requested classification. The JOIN text is
			// appended before WHERE, which is added further down.
			fullQuery += String.format("JOIN %s cti ON c.%s = cti.%s JOIN %s d ON cti.%s = IFNULL(d.%s, d.%s) ",
					classificationToItemsTable, "id", "classificationId",
					dcmDataTable, "itemId", COL_VIRTUAL_ITEM_ID, COL_GUID);
			if (whereClause != "")
			{
				whereClause += "AND ";
			}
			whereClause += String.format("c.%s == '%s' ", "id", escapeSqlLiteral(classificationId));
		}
		
		if (guid != null) 
		{
			if (!whereClause.equals("")) 
			{
				whereClause += "AND ";
			}
			// A non-null guid narrows the result to that single item; an empty string still adds
			// the filter.
			whereClause += "d." + COL_GUID + " = '" + escapeSqlLiteral(guid) + "' ";
		}

		DebugLog.d(whereClause);

		if (publishingEnabled)
		{
			if (!whereClause.equals("")) 
			{
				whereClause += "AND ";
			}
			
			// Uses the checkPubDate and checkExpDate aliases computed in the select list.
			whereClause += "(datetime('now','localtime') BETWEEN datetime(checkPubDate) AND datetime(checkExpDate))";
		}
		
		if (!whereClause.equals(""))
		{
			fullQuery += "WHERE " + whereClause;
		}
		
		// The position is cleared on every call, so with location disabled the proximity sort is
		// measured from 0, 0.
		sLatitude = 0;
		sLongitude = 0;
		
		if(isLocations && LocationManager.getInstance().isLocationEnabled())
		{
			sLatitude = LocationManager.getInstance().getCurrentLatitude();
			sLongitude = LocationManager.getInstance().getCurrentLongitude();
		}
		
		// Proximity is the sum of absolute degree differences from the latitude and longitude
		// columns, not a true distance: at 10, 20 a row at 11, 18 scores 1 + 2 = 3.
		String proximitySort = "ABS(" + sLatitude + " - latitude) + ABS(" + sLongitude + " - longitude)";
		
		// The caller's orderBy stays the primary sort and proximity only breaks ties; with no
		// orderBy, location lists sort by proximity alone.
		if (orderBy != null && orderBy.length() > 0)
		{
			fullQuery += " ORDER BY " + orderBy;
			
			if(isLocations)
				fullQuery += ", " + proximitySort + " ASC ";
			
		} else if(isLocations)
		{
			fullQuery += " ORDER BY " + proximitySort  + " ASC ";
		}
		
		if (limit > -1)
		{
			// Any limit of 0 or more is applied, so 0 returns no rows; -1 means unlimited.
			fullQuery += " LIMIT " + limit;
		}

		DebugLog.d("fullQuery built as : " + fullQuery);
		
		return fullQuery;
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal; null passes through
	private static String escapeSqlLiteral(String value)
	{
		// Example: O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
	
};
