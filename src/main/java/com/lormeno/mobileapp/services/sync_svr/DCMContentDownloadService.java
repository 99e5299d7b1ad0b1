package com.lormeno.mobileapp.services.sync_svr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.modules.ModuleFrontLoader;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Extends the {@link ContentDownloadService} class in order to process 
 * dynamic content manager (DCM) data.
 * <p>
 * The completion broadcast action is constructed using {@link #EVENT_DCM_CONTENT_CHANGE}
 * and then appending the mBO ID value.
 * <p>
 */
public class DCMContentDownloadService extends ContentDownloadService {
	/** Constant that gets appended with the mBO ID value. */
	public static final String EVENT_DCM_CONTENT_CHANGE = "event_dcm_content_change";
	public static final String KEY_HTTP_RESPONSE = "HTTP_Response";
	private static final String KEY_DCM_FORCE_DOWNLOAD = "key_dcm_force_download";
	private static final String KEY_IS_LOCATIONS_LIST = "key_is_locations_list";
	
	/**
	 * Copies only the extras the intent actually carries, so a missing status, HTTP code or sync
	 * flag stays absent from the bundle rather than being defaulted. The key names must match the
	 * ones the broadcasts are built with.
	 */
	public static void appendContentUpdateIntentToBundle(Intent intent, Bundle bundle) {
		String key = "key_list_content_status";
		if( intent.hasExtra(key)) {
			bundle.putInt(key, intent.getIntExtra(key, 0));
		}
		key = KEY_HTTP_RESPONSE;
		if( intent.hasExtra(key)) {
			bundle.putInt(key, intent.getIntExtra(key, 0));
		}
		key = DCMSyncModuleWrapper.KEY_SYNC_REMOTE_SERVER;
		if( intent.hasExtra(key)) {
			bundle.putBoolean(key, intent.getBooleanExtra(key, false));
		}
	}
	
	/**
	 * startService to dynamic content manager URL.
	 * @param contentUrl The DCM Service URL to retrieve contents.
	 * @param moduleId The mBO ID value of the dynamic content module pointed by the contentUrl.
	 * @param forceDownload Passed on to the content download.
	 * @param isLocationsList Passed on when storing the downloaded content.
	 */
	public static void downloadDCMContentXml(Context context, String contentUrl, String moduleId, boolean forceDownload, boolean isLocationsList) {
		// The extra names must match the ones read back in doIntentServiceJob.
		Intent intent = new Intent(context, DCMContentDownloadService.class);
		intent.putExtra("service_extra1", contentUrl);
		intent.putExtra("service_extra2", moduleId);
		intent.putExtra(KEY_DCM_FORCE_DOWNLOAD, forceDownload);
		intent.putExtra(KEY_IS_LOCATIONS_LIST, isLocationsList);
		context.startService(intent);
	}
	
	@Override
	protected void doIntentServiceJob(Intent intent) {
		DebugLog.startPerformance();
		String contentUrl = intent.getStringExtra("service_extra1");
		mMboId = intent.getStringExtra("service_extra2");
		ContentManager contentMgr = new ContentManager(mApplication, mMboId, null);
		// The action is unique to each module. For example, mBO ID "42" gives
		// "event_dcm_content_change42", so a receiver only hears about its own module.
		Intent i = new Intent(EVENT_DCM_CONTENT_CHANGE + mMboId);
		
		// An intent without the flag forces the download.
		boolean forceDownload = intent.getBooleanExtra(KEY_DCM_FORCE_DOWNLOAD, true);
		boolean isLocationsList = intent.getBooleanExtra(KEY_IS_LOCATIONS_LIST, false);
		
		if(AppUtility.isValidString(contentUrl)){
			ModuleFrontLoader frontLoader = ModuleFrontLoader.getInstance(mApplication);
			// Cancels this module's pending front-loader task before the fetch below.
			frontLoader.cancelContentTaskForMboId(mMboId);
			
			ArrayList<ContentValues> content = contentMgr.getContent(contentUrl, forceDownload, true);
			int httpResponse = contentMgr.getHttpResponseCode();
			// The HTTP code is attached whenever the URL is valid, even when no content came back.
			i.putExtra(KEY_HTTP_RESPONSE, httpResponse);
			DebugLog.d("content=" + (content == null ? content : content.size()), "httpResponse=" + httpResponse);
			if(AppUtility.isValidArrayList(content)){
				// A 304 stores nothing, but the content count is still reported. Only a 200 writes
				// rows and the module record.
				if(httpResponse == 200 || httpResponse == 304){
					if( httpResponse == 200) {
						boolean storeDataResult = storeDCMRemoteDataContent(content, isLocationsList);
						DebugLog.d("storeDataResult=" + storeDataResult);
						// The module record is updated only after the rows were stored.
						if(storeDataResult){
							rootNodeId = contentMgr.getRootNodeId();
							FlexModulesTable flexModulesTable = FlexModulesTable.getInstance(mApplication);
							flexModulesTable.insertOrUpdateFlexModule(mMboId, contentMgr.getGeneralConfigData(), rootNodeId, contentMgr.getDCMOptionsData());
						}
					}
					i.putExtra("key_list_content_status", content.size());
				}
			}else{
				// Null or empty content reports 0. Non-empty content with a code other than 200 or
				// 304 adds no status extra at all.
				i.putExtra("key_list_content_status", 0);
			}
		}
		
		// Runs, and the broadcast below is sent, even for an invalid URL. In that case the
		// broadcast carries no extras.
		processCustomAlerts(contentMgr, true);
		
		DebugLog.endPerformance();
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
	private boolean storeDCMRemoteDataContent(ArrayList<ContentValues> valuesAL, boolean isLocationsList){
		DebugLog.d(mMboId);
		DebugLog.startPerformance();
		boolean returnVal = false;
		// Returns false without opening the table when the list or the mBO ID is null.
		if(valuesAL != null && mMboId != null) {
			FlexModuleDataTable table = new FlexModuleDataTable(mApplication, mMboId);
			returnVal = table.storeDCMContentsToDataTable(valuesAL, isLocationsList);
		}
		DebugLog.endPerformance();
		return returnVal;
	}
	
	/**
	 * Reads back all stored rows of this module's data table.
	 */
	private ArrayList<ContentValues> retrieveDCMRemoteDataContent(){
		FlexModuleDataTable table = new FlexModuleDataTable(mApplication, mMboId);
		return table.getContentValues(null, null, null, null);
	}
}
