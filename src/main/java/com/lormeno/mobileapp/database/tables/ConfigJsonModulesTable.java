package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.components.ModuleConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import java.util.ArrayList;

/**
 * A class that handles querying/deleting template, widget and module data to/from the local SQLite
 * database.
 */
public class ConfigJsonModulesTable extends SmartDbTableBase {

	/**
	 * Matched against the dataType column, not the display name.
	 */
	private static final String HOME_SCREEN_MODULE_NAME = "CustomModule";

	/**
	 * The table name.
	 */
	public static final String TABLE = "config_json_modules_table";

	// the columns to be used in the database table.
	public static final String COL_ID = "id", COL_AUTH_TYPE = "authType",
			COL_AUTH_URL = "authUrl", COL_CONFIGURL = "configurl",
			COL_CONTENTURL = "contenturl", COL_DATA_TYPE = "dataType",
			COL_DISPLAY_NAME = "displayName", COL_EMAIL_ADDRESS = "emailAddress",
			COL_FAILURE_MSG = "failureMessage",
			COL_HASWEBCONTROLS = "hasWebControls",
			COL_LOCATION = "location", COL_MBOID = "mboid",
			COL_PHONE_NUMBER = "phoneNumber",
			COL_RECIPIENT_EMAIL = "recipientEmail",
			COL_SENDER_EMAIL = "senderEmail", COL_SESSION_TIMEOUT = "sessionTimeOut",
			COL_SUBJECT = "subject", COL_SUCCESS_MSG = "successMessage",
			COL_VERSION = "version", COL_WEBSITE_URL = "websiteUrl";

	/**
	 * The old xml modules table, dropped when this table is created.
	 */
	public static final String OLD_XML_TABLE = "config_xml_modules_table";

	/**
	 * The columns of the modules table.
	 */
	private static final ColumnInfo[] COLUMN_INFOS = {
			new ColumnInfo(COL_ID, "TEXT PRIMARY KEY"),
			new ColumnInfo(COL_AUTH_TYPE, "TEXT"),
			new ColumnInfo(COL_AUTH_URL, "TEXT"),
			new ColumnInfo(COL_CONFIGURL, "TEXT"),
			new ColumnInfo(COL_CONTENTURL, "TEXT"),
			new ColumnInfo(COL_DATA_TYPE, "TEXT"),
			new ColumnInfo(COL_DISPLAY_NAME, "TEXT"),
			new ColumnInfo(COL_EMAIL_ADDRESS, "TEXT"),
			new ColumnInfo(COL_FAILURE_MSG, "TEXT"),
			new ColumnInfo(COL_HASWEBCONTROLS, "TEXT"),
			new ColumnInfo(COL_LOCATION, "TEXT"),
			new ColumnInfo(COL_MBOID, "TEXT"),
			new ColumnInfo(COL_PHONE_NUMBER, "TEXT"),
			new ColumnInfo(COL_RECIPIENT_EMAIL, "TEXT"),
			new ColumnInfo(COL_SENDER_EMAIL, "TEXT"),
			new ColumnInfo(COL_SESSION_TIMEOUT, "TEXT"),
			new ColumnInfo(COL_SUBJECT, "TEXT"),
			new ColumnInfo(COL_SUCCESS_MSG, "TEXT"),
			new ColumnInfo(COL_VERSION, "TEXT"),
			new ColumnInfo(COL_WEBSITE_URL, "TEXT") };

	/**
	 * One shared instance for the process; the table is rebuilt only when this instance is first
	 * built.
	 */
	private static ConfigJsonModulesTable self = null;

	/**
	 * Constructor for the config module table. Creates the table if it doesn't already exist in the
	 * database and fills it with the module data stored in the shared preferences.
	 *
	 * @param context
	 *            the application context.
	 */
	private ConfigJsonModulesTable(Context context) {

		super(context);

		// Set before anything else so every mQueryBuilder query in this class reads from this
		// table.
		mQueryBuilder.setTables(TABLE);

		// On first use the old xml table is dropped and this one is created; if rows already exist
		// they are cleared. Either way the table is then refilled from shared preferences, so it
		// only mirrors what the preferences hold.
		if ( isEmptyOrNotExists()) {
			// drop the old xml modules table if it exists.
			dropTableIfExists(OLD_XML_TABLE);

			// create this modulesTable if it does not exist.
			createTableIfNotExists(TABLE, COLUMN_INFOS);
		} else {
			emptyTable();
		}

		AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(context);
		ConfigJsonModuleData[] dataArray = prefs.getModuleDataArrayFromSharedPrefs();
		
		// With no module data in the preferences the table stays empty and every lookup below
		// returns null.
		if (dataArray != null && dataArray.length > 0) {
			ArrayList<ContentValues> valuesAL = new ArrayList<ContentValues>();
			ContentValues values = null;

			for (ConfigJsonModuleData data : dataArray) {

				// A new ContentValues per module is needed; reusing one would make every entry
				// hold the last module's values.
				values = new ContentValues();

				values.put(COL_AUTH_TYPE, data.authType);
				values.put(COL_AUTH_URL, data.authUrl);
				values.put(COL_CONFIGURL, data.configUrl);
				values.put(COL_CONTENTURL, data.contentUrl);
				values.put(COL_DATA_TYPE, data.dataType);
				values.put(COL_DISPLAY_NAME, data.displayName);
				values.put(COL_EMAIL_ADDRESS, data.emailAddress);
				values.put(COL_FAILURE_MSG, data.failureMessage);
				values.put(COL_HASWEBCONTROLS, data.hasWebControls);
				values.put(COL_ID, data.id);
				values.put(COL_LOCATION, data.location);
				values.put(COL_MBOID, data.mboId);
				values.put(COL_PHONE_NUMBER, data.phoneNumber);
				values.put(COL_RECIPIENT_EMAIL, data.recipientEmail);
				values.put(COL_SENDER_EMAIL, data.senderEmail);
				values.put(COL_SESSION_TIMEOUT, data.sessionTimeout);
				values.put(COL_SUBJECT, data.subject);
				values.put(COL_SUCCESS_MSG, data.successMessage);
				values.put(COL_VERSION, data.version);
				values.put(COL_WEBSITE_URL, data.websiteUrl);

				valuesAL.add(values);
			}

			insertRows(valuesAL);
		}
	}

	public static ConfigJsonModulesTable getInstance(Context context) {
		// Only the first call constructs the table; later calls return the same instance and their
		// context argument goes unused.
		if (self == null) {
			self = new ConfigJsonModulesTable(context);
		}
		return self;
	}

	/**
	 * Gets the module id for the home screen module in the modules table. If the module can not be
	 * found then it will return null.
	 *
	 * @return The id of the home screen module or null if not found.
	 */
	public String getHsModuleId() {
		// Looked up by dataType; when several modules share that type, only the first row's value
		// is returned.
		String[] selectionArgs = new String[] { HOME_SCREEN_MODULE_NAME };
		return getColumnDataFromModule(selectionArgs, COL_ID);
	}

	/**
	 * Gets the module id for the registration module in the modules table. If the module can not be
	 * found then it will return null.
	 *
	 * @return The id of the Registration module or null if not found.
	 */
	public String getRegistrationModuleId() {

		String[] selectionArgs = new String[] { "Registration" };
		return getColumnDataFromModule(selectionArgs, COL_ID);
	}

	/**
	 * Gets the authentication module type in the modules table. If the module cannot be found then
	 * it returns null.
	 *
	 * @return the authType or null if not found.
	 */
	public String getAuthModuleType() {
		String[] selectionArgs = new String[] { "UserAuthentication" };
		return getColumnDataFromModule(selectionArgs, COL_AUTH_TYPE);
	}

	/**
	 * Gets a column from the module that was found by the datatype.
	 *
	 * @param moduleDataType
	 *            the data type to be searched for.
	 * @param returnDataColumn
	 *            the column to be returned.
	 * @return a string containing the returned data or null if not found.
	 */
	private String getColumnDataFromModule(String[] moduleDataType, String returnDataColumn) {

		String returnData = null;

		Cursor c = mDatabaseManager.queryTableByColumn(TABLE, COL_DATA_TYPE, moduleDataType, null);

		//there should only be one item that gets returned
		ArrayList<ContentValues> cvAL = mDatabaseManager.getContentValuesAL(c, true);

		if (cvAL != null) {
			// Only the first matching row is read.
			ContentValues cv = cvAL.get(0);
			returnData = cv.getAsString(returnDataColumn);
		}

		return returnData;
	}

	/**
	 * Gets the OrgMboId for the given module type. If the given type cannot be found, it will
	 * return null.
	 *
	 * @param selection
	 *            the module type to be found in the Modules table.
	 * @return the mbo id or null if not found.
	 */
	public String getModuleMboId(String selection) {
		String mboId = null;

		ArrayList<ContentValues> cvAL = getModuleByType(selection);
		if (cvAL != null) {
			// When several modules have this type, the mbo id comes from the first row only.
			mboId = cvAL.get(0).getAsString(COL_MBOID);
		}
		return mboId;
	}

	/**
	 * Get columns from a row in the modules table for a specified module type value in its
	 * dataType column.
	 *
	 * @param selection
	 *            the module type to select from the modules table.
	 * @return an array list containing the content values of the columns returned.
	 */
	public ArrayList<ContentValues> getModuleByType(String selection) {

		ArrayList<ContentValues> cvAL;
		String[] selectionArgs = new String[] { selection };

		// selection is matched against the dataType column and bound as an argument.
		Cursor c = mDatabaseManager.queryTableByColumn(TABLE, COL_DATA_TYPE, selectionArgs, null);
		cvAL = mDatabaseManager.getContentValuesAL(c, true);

		if (cvAL == null) {
			cvAL = null;
		}

		return cvAL;
	}

	/**
	 * Queries for the config module data for the module that has the specified id.
	 *
	 * @param moduleId
	 *            the id of the row to find the data from.
	 * @return the instance of the module data, or null if not found.
	 */
	public ModuleConfigJsonData queryConfigXmlModuleData(String moduleId) {

		ModuleConfigJsonData moduleData = null;

		String[] selectionArgs = new String[] { moduleId };

		// make a string out of selection and selectionArgs
		String selection = DatabaseUtilities.formQuerySelection(COL_ID, selectionArgs);

		// query the database
		Cursor cursor = mQueryBuilder.query(mDatabaseManager.openDatabase(), null, selection,
				selectionArgs, null, null, null);

		// read the module data from the cursor
		if (cursor != null) {
			// Exactly one row is required; zero matches give null. id is the primary key, so more
			// than one cannot occur here.
			if (cursor.getCount() == 1) {
				moduleData = getConfigXmlModuleData(cursor);
			}
			cursor.close();
		}

		// don't forget to close the database
		self.closeDatabase();

		return moduleData;
	}

	/**
	 * Queries for the config module data for the module that has the specified mbo id.
	 *
	 * @param mboId
	 *            the mboId of the org for the module data.
	 * @return the instance of the module data, or null if not found.
	 */
	public ModuleConfigJsonData queryConfigXmlModuleDataByMboId(String mboId) {

		ModuleConfigJsonData moduleData = null;

		String[] selectionArgs = new String[] { mboId };

		// make a string out of selection and selectionArgs
		String selection = DatabaseUtilities.formQuerySelection(COL_MBOID, selectionArgs);

		// query the database
		Cursor cursor = mQueryBuilder.query(mDatabaseManager.openDatabase(), null, selection,
				selectionArgs, null, null, null);

		// read the module data from the cursor
		if (cursor != null) {
			// mboid is not unique in the schema, so if two modules belong to the same organization
			// the count is 2 and null is returned instead of either module.
			if (cursor.getCount() == 1) {
				moduleData = getConfigXmlModuleData(cursor);
			}
			cursor.close();
		}

		// don't forget to close the database
		self.closeDatabase();

		return moduleData;
	}

	/**
	 * Gets module data from a Cursor instance.
	 *
	 * @param cursor
	 *            the cursor instance after making the query.
	 * @return the module data from the database.
	 */
	private ModuleConfigJsonData getConfigXmlModuleData(Cursor cursor) {

		int columnIndex = 0;
		ModuleConfigJsonData moduleData = null;

		// A new cursor sits before the first row; moveToFirst positions it and returns false on an
		// empty cursor, leaving the result null.
		if (cursor.moveToFirst()) {
			moduleData = new ModuleConfigJsonData();
			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column; both
			// callers query with a null projection, so every column is present.
			columnIndex = cursor.getColumnIndexOrThrow(COL_AUTH_TYPE);
			moduleData.mAuthType = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_AUTH_URL);
			moduleData.mAuthUrl = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_CONFIGURL);
			moduleData.mConfigUrl = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_CONTENTURL);
			moduleData.mContentUrl = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_DATA_TYPE);
			moduleData.mDataType = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_DISPLAY_NAME);
			moduleData.mDisplayName = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_EMAIL_ADDRESS);
			moduleData.mEmailAddress = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_FAILURE_MSG);
			moduleData.mFailureMessage = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_HASWEBCONTROLS);
			moduleData.mHasWebControls = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_ID);
			moduleData.mId = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_LOCATION);
			moduleData.mLocation = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_MBOID);
			moduleData.mMboId = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_PHONE_NUMBER);
			moduleData.mPhoneNumber = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_RECIPIENT_EMAIL);
			moduleData.mRecipientEmail = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_SENDER_EMAIL);
			moduleData.mSenderEmail = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_SESSION_TIMEOUT);
			moduleData.mSessionTimeout = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_SUBJECT);
			moduleData.mSubject = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_SUCCESS_MSG);
			moduleData.mSuccessMessage = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_VERSION);
			moduleData.mVersion = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow(COL_WEBSITE_URL);
			moduleData.mWebsiteUrl = cursor.getString(columnIndex);
		}

		return moduleData;
	}
}
