/*
 * Reads the flat properties of a configuration node into typed public fields, such as update
 * times, source and upload addresses, row counts and presence flags. The single constructor reads
 * every field from the top level of the given object with org.json opt getters. A missing or
 * unconvertible value therefore falls back to a default instead of throwing. The nested names
 * class also supplies child node keys that ConfigJsonDCMData and ConfigJsonFlyoutMenuData look up
 * themselves.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonGeneralData
{

	/**
	 * Some names here are never read by this class's constructor, such as fields, views,
	 * classOptions and sharableFields; other parsers use them as child node keys.
	 */
	public static final class ConfigJsonGeneralNames {
		public static final String CodeExists = "CodeExists";
		public static final String LastConfigDate = "LastConfigDate";
		public static final String LastContentUpdate = "LastContentUpdate";
		public static final String LastSchemaUpdate = "LastSchemaUpdate";
		public static final String LastStructureUpdate = "LastStructureUpdate";
		public static final String LatitudeExists = "LatitudeExists";
		public static final String LongitudeExists = "LongitudeExists";
		public static final String PasswordExists = "PasswordExists";
		public static final String SourceType = "SourceType";
		public static final String TokenExists = "TokenExists";
		public static final String UsernameExists = "UsernameExists";
		public static final String approvalRequired = "approvalRequired";
		public static final String bytesSent = "bytesSent";
		public static final String classOptions = "classOptions";
		public static final String classifications = "classifications";
		public static final String content_classification = "content_classification";
		public static final String content_item_meta = "content_item_meta";
		public static final String currentAppletDate = "currentAppletDate";
		public static final String dsguid = "dsguid";
		public static final String elapsed = "elapsed";
		public static final String fields = "fields";
		public static final String fileSize = "fileSize";
		/**
		 * The JSON key read for mHasPageControl is hasPageControls, with a trailing s.
		 */
		public static final String hasPageControl = "hasPageControls";
		public static final String listid = "listid";
		public static final String orderBy = "orderBy";
		public static final String proximityXPath = "proximityXPath";
		public static final String rootNodeId = "rootNodeId";
		public static final String rootView = "rootView";
		public static final String rowCount = "rowCount";
		public static final String rowID = "rowID";
		public static final String showMapFirst = "showMapFirst";
		public static final String sharableFields = "sharableFields";
		public static final String sharing = "sharing";
		public static final String sourceURL = "sourceURL";
		public static final String sourceZipURL = "sourceZipURL";
		public static final String sourceZipVersion = "sourceZipVersion";
		public static final String transparent = "transparent";
		public static final String uploadDisabled = "uploadDisabled";
		public static final String uploadURL = "uploadURL";
		public static final String views = "views";
		public static final String useFoldersAsNav = "useFoldersAsNav";
	}

	/**
	 * The constructor overwrites every field below. Numeric and boolean fields get the same
	 * defaults as declared here when a key is missing, but string fields become an empty string
	 * rather than null.
	 */
	public int mApprovalRequired = 0;
	public long mBytesSent = 0;
	/**
	 * Dates and byte counts are longs, so values beyond the int range are kept whole.
	 */
	public long mCurrentAppletDate = 0;
	public boolean mCodeExists = false;
	public String mDSGuid = null;
	public double mElapsed = 0;
	public String mFileSize = null;
	public boolean mHasPageControl = false;
	public long mLastConfigDate = 0;
	public long mLastContentUpdate = 0;
	public long mLastSchemaUpdate = 0;
	public long mLastStructureUpdate = 0;
	public boolean mLatitudeExists = false;
	public long mListId = 0;
	public boolean mLongitudeExists = false;
	public String mOrderBy = null;	//: sort order of list
	public boolean mPasswordExists = false;
	public String mProximityXPath = null;
	public String mRootNodeId = null;	//: parent node id
	public String mRootView = null;
	public int mRowCount = 0;	//: number of items on data source scope
	public int mRowID = 0;		//: node id
	public String mSourceType = null;
	public String mSourceURL = null;
	public String mSourceZipURL = null;	//: content downloaded from here (URL)
	public double mSourceZipVersion = 0;	//: content version in downloaded zip file
	public boolean showMapFirst;
	/**
	 * mSharing is the only boolean field that defaults to true, so a node without a sharing key
	 * counts as shareable.
	 */
	public boolean mSharing = true;	//: appletsharing
	public boolean mTokenExists = false;
	public int mUploadDisabled = 0;	//: uploading of data disabled?
	public String mUploadURL = null;
	public boolean mUsernameExists = false;
	public boolean mUseFoldersAsNav = false;
	
	/**
	 * selfJO must be non-null: there is no null check, so a null argument fails on the first opt
	 * call; both callers shown check for null first.
	 */
	public ConfigJsonGeneralData(JSONObject selfJO)
	{
		mApprovalRequired = selfJO.optInt(ConfigJsonGeneralNames.approvalRequired, 0);
		mBytesSent = selfJO.optLong(ConfigJsonGeneralNames.bytesSent, 0);
		mCurrentAppletDate = selfJO.optLong(ConfigJsonGeneralNames.currentAppletDate, 0);
		// optBoolean accepts boolean values and their true/false string forms; anything else
		// yields the given default.
		mCodeExists = selfJO.optBoolean(ConfigJsonGeneralNames.CodeExists, false);
		mDSGuid = selfJO.optString(ConfigJsonGeneralNames.dsguid);
		mElapsed = selfJO.optDouble(ConfigJsonGeneralNames.elapsed, 0);
		// The file size is kept as a string, so a number in the JSON comes back in its text form.
		mFileSize = selfJO.optString(ConfigJsonGeneralNames.fileSize);
		mHasPageControl = selfJO.optBoolean(ConfigJsonGeneralNames.hasPageControl, false);
		mLastConfigDate = selfJO.optLong(ConfigJsonGeneralNames.LastConfigDate, 0);
		mLastContentUpdate = selfJO.optLong(ConfigJsonGeneralNames.LastContentUpdate, 0);
		mLastSchemaUpdate = selfJO.optLong(ConfigJsonGeneralNames.LastSchemaUpdate, 0);
		mLastStructureUpdate = selfJO.optLong(ConfigJsonGeneralNames.LastStructureUpdate, 0);
		mLatitudeExists = selfJO.optBoolean(ConfigJsonGeneralNames.LatitudeExists, false);
		mListId = selfJO.optLong(ConfigJsonGeneralNames.listid, 0);
		mLongitudeExists = selfJO.optBoolean(ConfigJsonGeneralNames.LongitudeExists, false);
		mOrderBy = selfJO.optString(ConfigJsonGeneralNames.orderBy);
		mPasswordExists = selfJO.optBoolean(ConfigJsonGeneralNames.PasswordExists, false);
		mProximityXPath = selfJO.optString(ConfigJsonGeneralNames.proximityXPath);
		mRootNodeId = selfJO.optString(ConfigJsonGeneralNames.rootNodeId);
		mRootView = selfJO.optString(ConfigJsonGeneralNames.rootView);
		// A value with a fraction, such as 12.9, is truncated to 12 by optInt.
		mRowCount = selfJO.optInt(ConfigJsonGeneralNames.rowCount, 0);
		mRowID = selfJO.optInt(ConfigJsonGeneralNames.rowID, 0);
		showMapFirst = selfJO.optBoolean(ConfigJsonGeneralNames.showMapFirst, false);
		mSharing = selfJO.optBoolean(ConfigJsonGeneralNames.sharing, true);
		mSourceType = selfJO.optString(ConfigJsonGeneralNames.SourceType);
		mSourceURL = selfJO.optString(ConfigJsonGeneralNames.sourceURL);
		mSourceZipURL = selfJO.optString(ConfigJsonGeneralNames.sourceZipURL);
		// optDouble also accepts a numeric string; for example, "2.1" gives 2.1.
		mSourceZipVersion = selfJO.optDouble(ConfigJsonGeneralNames.sourceZipVersion, 0);
		mTokenExists = selfJO.optBoolean(ConfigJsonGeneralNames.TokenExists, false);
		mUploadDisabled = selfJO.optInt(ConfigJsonGeneralNames.uploadDisabled, 0);
		mUploadURL = selfJO.optString(ConfigJsonGeneralNames.uploadURL);
		mUseFoldersAsNav = selfJO.optBoolean(ConfigJsonGeneralNames.useFoldersAsNav, false);
		mUsernameExists = selfJO.optBoolean(ConfigJsonGeneralNames.UsernameExists, false);
	}
}
