/*
 * Pushes rows that were created, updated or deleted on the device in a module's local data table
 * to that module's remote create, update and delete URLs. syncRemoteServer takes one module's
 * settings row, reads the module config JSON to collect image columns, fetches the rows flagged
 * for sync, and for each row turns its three device flags into a job list. syncRowToRemoteServer
 * then builds the upload values (static columns stripped, token, location, configured params,
 * classification id) and sends one request per job. A 200 response marks the row synced, and other
 * codes are broadcast under the same per-module action DCMContentDownloadService uses. mMboId,
 * mGuid, mImgFieldCols and mFlexModuleDataTable are set by syncRemoteServer and
 * syncRowToRemoteServer and read by the helpers, so those calls must come first.
 */
package com.lormeno.mobileapp.services.sync_svr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.components.httpRequest.UploadContentRequest;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.config_json.ConfigJsonPostParamData;
import com.lormeno.mobileapp.config_json.ConfigJsonUploadData;
import com.lormeno.mobileapp.config_json.ServerResponseJsonData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to sync changes made to Dcm Modules (local DB) with the proper remote server endpoints. 
 */
public class DCMSyncModuleWrapper {
	/**
	 * Extra key set to true on broadcasts sent after a failed upload;
	 * DCMContentDownloadService.appendContentUpdateIntentToBundle copies it into a Bundle.
	 */
	public static final String KEY_SYNC_REMOTE_SERVER = "key_sync_remote_server";
	private static final String VALUE_TOKEN = "token";
	/**
	 * A dynamic param whose configured value equals this string is given the row's GUID instead of
	 * a column value.
	 */
	private static final String VALUE_SYSID = "sysid";
	private Context mContext = null;
	private ModuleConfigJsonPrefs mModuleConfigJsonPrefs;
	private ContentValues mModuleValuesToSync = null;
	private String mMboId = null;
	private String mGuid = null;
	private ArrayList<String> mImgFieldCols = null;
	private String mSyncMethod = "POST";
	private FlexModuleDataTable mFlexModuleDataTable = null;
	// Keeps track of each row's request against its response.
	private DCMSyncModuleResult mSyncModuleResult = null;
	
	public DCMSyncModuleWrapper(Context context){
		mContext = context;
		mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(mContext);
	}
	
	/**
	 * Entry point for one module row. "MBOID" must be a positive integer, or the method returns
	 * before any sync. Each row from getNeedToSyncRows is sent in turn, and mSyncModuleResult is
	 * rebuilt for every call from those rows' GUIDs.
	 */
	public void syncRemoteServer(ContentValues moduleValues){
		mModuleValuesToSync = moduleValues;
		int mboIdNum = moduleValues.getAsInteger("MBOID");
		if(mboIdNum > 0) {
			// The string form of the id is the key for both the config prefs and the module's data
			// table.
			mMboId = mboIdNum + "";
		}
		else {
			return;
		}
		ModuleConfigJsonPrefs moduleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(mContext);
		JSONObject configJson = moduleConfigJsonPrefs.getModuleConfigJsonObject(mMboId);
		if(configJson != null) {
			// Image columns are looked up only when a config exists for this module.
			findImageFieldCols(configJson);
		}
		
		mFlexModuleDataTable = new FlexModuleDataTable(mContext, mMboId);
		if(!mFlexModuleDataTable.isEmptyOrNotExists()){
			ArrayList<ContentValues> needToSyncRows = mFlexModuleDataTable.getNeedToSyncRows();
			if(needToSyncRows != null && needToSyncRows.size() > 0) {
				mSyncModuleResult = new DCMSyncModuleResult(needToSyncRows);
				for(ContentValues rowValues : needToSyncRows){
					ArrayList<DCMSyncJob> syncJobQueue = determineSyncJobs(rowValues);
					syncRowToRemoteServer(rowValues, syncJobQueue);
				}
			}
		}
	}
	
    /**
     * Maps the row's three device flags to at most one job, using URLs from the module row rather
     * than the data row; any value above 0 counts as set. Example: created=1, updated=1, deleted=0
     * gives one CREATE with createUrl, since the server has never seen the row; created=1,
     * deleted=1 gives an empty list, so nothing is sent; created=0, deleted=1 gives DELETE
     * whatever the update flag is.
     */
    private ArrayList<DCMSyncJob> determineSyncJobs(ContentValues rowValues) {
		ArrayList<DCMSyncJob> syncJobQueue = new ArrayList<DCMSyncJob>();
		
    	boolean isCreatedOnDevice = false;
    	if(rowValues.getAsInteger("MAF_IsCreatedOnDevice") > 0) { isCreatedOnDevice = true; }
    	
    	boolean isUpdatedOnDevice = false;
    	if(rowValues.getAsInteger("MAF_IsUpdatedOnDevice") > 0) { isUpdatedOnDevice = true; }
    	
    	boolean isDeletedOnDevice = false;
    	if(rowValues.getAsInteger("MAF_IsDeletedOnDevice") > 0) { isDeletedOnDevice = true; }
    	
    	String createUrl = mModuleValuesToSync.getAsString("CreateUrl");
    	String updateUrl = mModuleValuesToSync.getAsString("UpdateUrl");
    	String deleteUrl = mModuleValuesToSync.getAsString("DeleteUrl");
    	
    	if( isCreatedOnDevice ) {
    		if( isUpdatedOnDevice ) {
    			if( isDeletedOnDevice ) {
    				// Created here and then deleted: nothing to send to the server.
    			}
    			else {
	    			// Create:Y Updated:Y Deleted:N = Action:Create With Latest Values
    				syncJobQueue = new ArrayList<DCMSyncJob>();
    				syncJobQueue.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_CREATE, createUrl));
    			}
    		}
    		else {
    			if( isDeletedOnDevice ) {
    				// Created here and then deleted: nothing to send to the server.
    			}
    			else {
	    			// Create:Y Updated:N Deleted:N = Action:Create With Original Values
    				syncJobQueue = new ArrayList<DCMSyncJob>();
    				syncJobQueue.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_CREATE, createUrl));
    			}
    		}
    	}
    	else {
    		if( isUpdatedOnDevice ) {
    			syncJobQueue = new ArrayList<DCMSyncJob>();
    			if( isDeletedOnDevice ) {
	    			// Create:N Updated:Y Deleted:Y = Action:Delete Latest GUID
    				syncJobQueue.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_DELETE, deleteUrl));
    			}
    			else {
	    			// Create:N Updated:Y Deleted:N = Action:Update Latest Values 
    				syncJobQueue.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_UPDATE, updateUrl));
    			}
    		}
    		else {
    			if( isDeletedOnDevice ) {
	    			// Create:N Updated:N Deleted:Y = Action:Delete Original GUID
    				syncJobQueue = new ArrayList<DCMSyncJob>();
    				syncJobQueue.add(new DCMSyncJob(DCMSyncJob.DCM_SYNC_JOB_DELETE, deleteUrl));
    			}
    			else {
	    			// Create:N Updated:N Deleted:N = Action: do nothing.
    			}
    		}
    	}
    	return syncJobQueue;
    }
    
	private class DCMSyncJob
	{
		// A single sync job: its kind and the server URL to send it to.
		public static final String DCM_SYNC_JOB_UNDEFINED = "DCM_SYNC_JOB_UNDEFINED";
		public static final String DCM_SYNC_JOB_CREATE    = "DCM_SYNC_JOB_CREATE";
		public static final String DCM_SYNC_JOB_UPDATE    = "DCM_SYNC_JOB_UPDATE";
		public static final String DCM_SYNC_JOB_DELETE    = "DCM_SYNC_JOB_DELETE";

    	public String mSyncJob   = DCM_SYNC_JOB_UNDEFINED;
		// All urls have tokens added. 
    	public String mServerUrl = null;
		public DCMSyncJob(String a_SyncJob, String a_ServerUrl)
		{
			mSyncJob   = a_SyncJob;
			// The token is added when the job is built, so mServerUrl is final here; an empty
			// result is skipped when sending.
			mServerUrl = AuthenticationManager.addTokenToContentUrl(mContext, a_ServerUrl);
		}
    }
	
	/**
	 * Tracks one server response per GUID of the rows being synced; a value stays null until a
	 * response for that GUID is stored.
	 */
	private class DCMSyncModuleResult
	{
		// Server response per row GUID.
		private Map<String, ServerResponseJsonData> map = new HashMap<String, ServerResponseJsonData>();
		public DCMSyncModuleResult(ArrayList<ContentValues> needToSyncRows) {
	    	for(ContentValues values : needToSyncRows) {
	    		String key = values.getAsString("GUID");
	    		this.map.put(key, null);
	    	}
		}
	    	
    	/**
    	 * Returns true only for a successful response whose GUID is tracked; it stores the
    	 * response and calls processSyncSuccess. A failure or an unknown GUID goes to
    	 * processSyncResponse instead and returns false, so the result is about this one row, not
    	 * all rows.
    	 */
    	public boolean handleSyncResult(ServerResponseJsonData respData)
    	{
    		boolean bAllFinished = false;
    		if( respData.isStatusSuccess() )
    		{
    			String key = respData.mGuid;
    			if( this.map.containsKey(key) ) {
    				this.map.put(key, respData);
    				mFlexModuleDataTable.processSyncSuccess(respData);
    				bAllFinished = true;
    			}
            }
    		
			if( !bAllFinished ) {
    			mFlexModuleDataTable.processSyncResponse(respData);
    		}
    		return bAllFinished;
    	}
    	
    	/**
    	 * True only if every tracked GUID holds a successful response; the first null or failed
    	 * entry gives false, and an empty map gives true.
    	 */
    	public boolean isAllSyncJobsCompleted() {
    		boolean isCompleted = false;
    		if( this.map != null ) {
    			isCompleted = true;
    			for (Map.Entry<String, ServerResponseJsonData> entry : this.map.entrySet()) {
    				ServerResponseJsonData respData = entry.getValue();
    				if( respData == null ) {
    					isCompleted = false;
    					break;
    				}
    				else if( !respData.isStatusSuccess() ) {
    					isCompleted = false;
    					break;
    				}
    			}
    		}
    		return isCompleted;
    	}
	}
	
	/**
	 * Appends the column name of each image field to mImgFieldCols and returns how many it added.
	 * It returns -1 when there is no "fields" array or the parsed field array is null; for
	 * example, fields with two image columns return 2.
	 */
	private int findImageFieldCols(JSONObject dcmConfigJO){
		int result = -1;
		JSONArray fieldJArr = dcmConfigJO.optJSONArray("fields");
		if(fieldJArr != null){
			ConfigJsonFieldsData fieldsData = new ConfigJsonFieldsData(fieldJArr);
			if(fieldsData != null && fieldsData.mFieldDataArr != null){
				if(mImgFieldCols == null){
					mImgFieldCols = new ArrayList<String>();
				}
				result = 0;
				for(ConfigJsonFieldData field : fieldsData.mFieldDataArr){
					if(field.isImageField()){
						mImgFieldCols.add(field.mColName);
						result++;
					}
				}
			}
		}
		return result;
	}
	//add from originalValues:  token, latitude, longitude, optional-params.  remove dynamic params.
	private ContentValues insertParamsForRemoteSrvr(ContentValues valuesToUpload, ConfigJsonDCMData dcmConfigData, ArrayList<DCMSyncJob> syncJobQueue){
		ContentValues values = new ContentValues();
		values.putAll(valuesToUpload);
		ConfigJsonUploadData uploadData = null;
		for (DCMSyncJob syncJob :syncJobQueue) {
			if( syncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_CREATE) ) {
				uploadData = dcmConfigData.dcmOptions.mCreate;
			}
			if( syncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_UPDATE) ) {
				uploadData = dcmConfigData.dcmOptions.mUpdate;
			}
			if( syncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_DELETE) ) {
				uploadData = dcmConfigData.dcmOptions.mDelete;
			}
			
			if(uploadData != null && uploadData.tokenKey != null){
				String token = AuthenticationManager.getTokenValue(mContext);
				values.put(uploadData.tokenKey, token);
			}
			// The remote token is added whatever the upload options say.
			AuthenticationManager.addRemoteToken(mContext, values);
			LocationHolder location = new LocationHolder();
			// Latitude and longitude stay 0 when the location manager is missing or location is
			// off.
			location.latitude = 0;
			location.longitude = 0;
			LocationManager locationManager = LocationManager.getInstance();
			if(locationManager != null && locationManager.isLocationEnabled()){
				location.latitude  = locationManager.getCurrentLatitude();
				location.longitude = locationManager.getCurrentLongitude();
			}
			if(uploadData != null && uploadData.latitudeKey != null){
				values.put(uploadData.latitudeKey, location.latitude);
			}
			if(uploadData != null && uploadData.longitudeKey != null){
				values.put(uploadData.longitudeKey, location.longitude);
			}
			if(uploadData != null && uploadData.params != null){
				ConfigJsonPostParamData[] paramArr = uploadData.params.param;
				if(paramArr != null){
					for(int i=0; i < paramArr.length; i++){
						String key = paramArr[i].mKey;
						String value = paramArr[i].mValue;
						if(paramArr[i].mIsDynamic){
							if(VALUE_SYSID.equals(value)){
								value = mGuid;
							}else{
								String col_name = value;
								value = (String) values.get(col_name);
								values.remove(col_name);
							}
						}
						values.put(key, value);
					}
				}
			}
		}
		return values;
	}
	
	// The classification is handled separately from the other parameters.
	private ContentValues insertClassificationParameters(ContentValues valuesToUpload, ArrayList<DCMSyncJob> syncJobQueue) {
		ContentValues values = new ContentValues();
		values.putAll(valuesToUpload);

		for (DCMSyncJob syncJob :syncJobQueue) {
			if( DCMSyncJob.DCM_SYNC_JOB_CREATE.equals(syncJob.mSyncJob) || DCMSyncJob.DCM_SYNC_JOB_UPDATE.equals(syncJob.mSyncJob) ) {
				// The local table holds the classification name; the server gets its id instead.
				if( values.containsKey("classification") ) {
					String classificationName = values.getAsString("classification");
					values.remove("classification");
					
					ClassificationsTable classificationsTable = new ClassificationsTable(mContext, mMboId);
					if( classificationName != null && classificationName.length() > 0 ) {
						String classificationId = classificationsTable.rawQueryCategoryId(classificationName);
						values.put("classification", classificationId);
					}
				}
			}
			else {
				if( values.containsKey("classification") ) {
					values.remove("classification");
				}
			}
		}
		return values;
	}
	
	/**
	 * Only logs when the network is down. mGuid is set per row and is read by
	 * insertParamsForRemoteSrvr for the sysid param.
	 */
	private void syncRowToRemoteServer(ContentValues values, ArrayList<DCMSyncJob> syncJobQueue) {
		if(AppUtility.isNetworkConnected(mContext))
		{
			String deviceGuid = values.getAsString("GUID");
			// Kept for the sysid parameter and the sync result handling.
			mGuid = deviceGuid;
			// The ContentValues do not contain the option information. 
			// Make a copy of the content and add the option parameters. 
			ContentValues valuesToUpload = new ContentValues();
			valuesToUpload.putAll(values);
			
			// Static columns are stripped so only module fields reach the server; classification
			// is kept for insertClassificationParameters.
			String[] staticCols = mFlexModuleDataTable.getAllStaticColumns();
			for(String col : staticCols) {
				if(valuesToUpload.containsKey(col)) {
					// The classification is handled by insertClassificationParameters.
					if( "classification".equals(col) ) {
					} else {
						valuesToUpload.remove(col);
					}
				}
			}
			
			JSONObject configJson = ModuleConfigJsonPrefs.getInstance(mContext).getModuleConfigJsonObject(mMboId);
			ConfigJsonDCMData dcmConfigData = new ConfigJsonDCMData(configJson, false);
			//add from originalValues:  token, latitude, longitude, optional-params.  remove dynamic params.
			valuesToUpload = insertParamsForRemoteSrvr(valuesToUpload, dcmConfigData, syncJobQueue);
			valuesToUpload = insertClassificationParameters(valuesToUpload, syncJobQueue);
			
			for (DCMSyncJob syncJob :syncJobQueue) {
				if( AppUtility.isValidString(syncJob.mServerUrl) ) {
					// POST is the fallback; a matched job type uses the method type from its
					// upload options.
					String method = "POST";
					if( syncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_CREATE) ) {
						method = dcmConfigData.dcmOptions.mCreate.type;
					}
					else if( syncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_UPDATE) ) {
						method = dcmConfigData.dcmOptions.mUpdate.type;
					}
					else if( syncJob.mSyncJob.equals(DCMSyncJob.DCM_SYNC_JOB_DELETE) ) {
						method = dcmConfigData.dcmOptions.mDelete.type;
					}
					
					// Only the keys are logged; the values include auth tokens.
					DebugLog.d("valuesToUpload keys=" + (valuesToUpload == null ? null : valuesToUpload.keySet()));
					// Uploads the row together with its image fields.
					UploadContentRequest request = new UploadContentRequest(mContext, method, syncJob.mServerUrl, deviceGuid, mImgFieldCols);
					// The request is built with the row GUID and the image column list.
					MSHttpResponse response = request.makeRequest(valuesToUpload);
					if(response != null){

						String authType = AuthenticationManager.getAuthenticationType(mContext);
						FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mContext, mMboId);
						// Only 200 counts as success; any other code, 304 included, is broadcast
						// with the module's action. A 401 under "activationremote" authentication
						// also flags the row through processRemoteAuthSyncFailure before the
						// broadcast. A null response records and broadcasts nothing.
						if(response.respCode == 200){
							// Record the successful sync of this row.
							flexModuleDataTable.processSyncSuccess(mGuid);
						} else {
							// Remote authentication rejected the request.
							if( response.respCode == 401 && "activationremote".equals(authType) ) {
								flexModuleDataTable.processRemoteAuthSyncFailure(mGuid);
							}
							Intent broadcastResponse = new Intent();
							// The action carries the mBO ID. 
							broadcastResponse.setAction(DCMContentDownloadService.EVENT_DCM_CONTENT_CHANGE + mMboId);
							broadcastResponse.putExtra(DCMContentDownloadService.KEY_HTTP_RESPONSE, response.respCode);
							broadcastResponse.putExtra(KEY_SYNC_REMOTE_SERVER, true);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastResponse);
						}
					}
				}
			}
		}else{
			DebugLog.d("Network not connected.");
		}
	}
	/**
	 * Holds the coordinates put into the upload values; both stay 0 when no location is read.
	 */
	private class LocationHolder{
		double latitude;
		double longitude;
	}
}
