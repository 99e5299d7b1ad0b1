/*
 * Downloads list content for one module in a background intent service, stores it in that module's
 * list table and reports by local broadcast. downloadContentXml packs the URL, the module id and a
 * force flag into an Intent. doIntentServiceJob loads the module's stored config JSON and, except
 * for RSS and YouTube modules, adds an auth token to the URL, plus the current coordinates when
 * location is on. It fetches through ContentManager, writes the rows with storeRemoteContentsData,
 * broadcasts a status count and then handles custom alert settings from the same ContentManager.
 * mMboId is set once per job and read by getModuleType, storeRemoteContentsData and
 * processCustomAlerts.
 */
package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContentDownloadService extends SmartIntentServiceBase {
    /**
     * Prefix of the broadcast action; the module id is appended to it, so each module's updates go
     * out under their own action.
     */
    public static final String EVENT_LISTDATA_CONTENT_CHANGE = "event_listdata_content_change";
    protected String mMboId;

    protected String mModuleType;
    /**
     * Intent extra carrying the caller's isForeground flag. It is read back as forceDownload,
     * defaulting to false, and passed to ContentManager.getContent.
     */
    protected static final String KEY_FORCE_DOWNLOAD = "key_force_download";
    public String rootNodeId;

    public static void downloadContentXml(Context context, String contentUrl, String mboId, boolean isForeground) {
        DebugLog.d();

        Intent intent = new Intent(context, ContentDownloadService.class);
        intent.putExtra("service_extra1", contentUrl);
        intent.putExtra("service_extra2", mboId);
        intent.putExtra(KEY_FORCE_DOWNLOAD, isForeground);
        context.startService(intent);
    }

    @Override
    protected void doIntentServiceJob(Intent intent) {
        DebugLog.startPerformance();
        boolean forceDownload;
        forceDownload = intent.getBooleanExtra(KEY_FORCE_DOWNLOAD, false);
        String contentUrl;

        contentUrl = intent.getStringExtra("service_extra1");

        // Holds the coordinates; both start at 0.0 and change only when location is enabled.
        class LocationHolder {
            double latitude;
            double longitude;
        }

        // A missing URL, an empty module id or an absent stored config ends the job with no
        // broadcast.
        if(contentUrl!=null){
        	mMboId = intent.getStringExtra("service_extra2");
			if (!TextUtils.isEmpty(mMboId)){
				ModuleConfigJsonPrefs moduleCfgPrefs = ModuleConfigJsonPrefs.getInstance(this);
				JSONObject configJO = moduleCfgPrefs.getModuleConfigJsonObject(mMboId);
				if(configJO!=null){
					ConfigJsonDCMData dcmCfgData = new ConfigJsonDCMData(configJO, false);
					// getModuleType queries by mMboId, so mMboId must be assigned above first. A
					// null type matches neither RSS nor YouTube, so it still gets the token and
					// the location.
					mModuleType = getModuleType();

					if (!"RSS".equals(mModuleType) && !"YouTube".equals(mModuleType)) {
						contentUrl = AuthenticationManager.addTokenToContentUrl(mApplication, contentUrl);

						LocationHolder locHolder = new LocationHolder();
						locHolder.latitude = 0.0;
						locHolder.longitude = 0.0;

						LocationManager locationManager = LocationManager.getInstance();
						if(locationManager != null && locationManager.isLocationEnabled()){
							locHolder.latitude = locationManager.getCurrentLatitude();
							locHolder.longitude = locationManager.getCurrentLongitude();
							contentUrl = HttpUtils.addLatLongToContentUrl(contentUrl, locHolder.latitude, locHolder.longitude);
						}
					}

					DebugLog.startPerformance("DOWNLOAD");

					ContentManager contentMgr = new ContentManager(this, mMboId, dcmCfgData);

					ArrayList<ContentValues> contentAL = contentMgr.getContent(contentUrl, forceDownload, false);
					// Status for listeners is -1 when getContent returns null and otherwise the
					// row count. For example, 12 rows give 12 when they are stored, or -1 when the
					// insert fails.
					int contentStatus = contentAL == null ? -1 : contentAL.size();
					DebugLog.endPerformance("DOWNLOAD");

					Intent localIntent = new Intent(EVENT_LISTDATA_CONTENT_CHANGE + mMboId);

					switch(contentStatus){
						case -1: // no content returned
							localIntent.putExtra("key_list_content_status", -1);
							break;
						case 0:
							// An empty result still calls storeRemoteContentsData with reset,
							// which empties the module's table. Status 0 is sent whatever that
							// call returns.
							storeRemoteContentsData(contentAL, true);
							localIntent.putExtra("key_list_content_status", 0);
							break;
						default:
							boolean success = storeRemoteContentsData(contentAL, true);
							if (success){
								localIntent.putExtra("key_list_content_status", contentStatus);
							}else{
								localIntent.putExtra("key_list_content_status", -1);
							}
							break;
					}
					LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(localIntent);
					// Alerts are processed after the broadcast on every path that reaches here,
					// including a null result; false marks this as a non-flex module.
					processCustomAlerts(contentMgr, false);

					DebugLog.endPerformance();
				}
			}		
        }
    }

    /**
     * Reads alert settings from the ContentManager used for the download; when there are none,
     * only a debug line is logged. If the prefs report auto alerts, scheduling is handed to
     * CustomAlertNotifyService for this module; otherwise the settings are only logged.
     */
    protected void processCustomAlerts(ContentManager contentMgr, boolean isFlexModule) {
        DebugLog.d("alert updated maybe, isFlexModule=" + isFlexModule);
        ConfigJsonCustomAlertData customAlertData = contentMgr.getCustomAlertData();
        if (customAlertData == null) {
            DebugLog.d("doIntentServiceJob: alert config error");
        } else {
            CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mApplication, mMboId, customAlertData);
            if (customAlertPrefs.isAutoAlert()) {
                CustomAlertNotifyService.scheduleAutoAlerts(mApplication, mMboId, isFlexModule);
            } else {
                customAlertData.logd();
            }
        }
    }

    /**
     * Looks up module rows by the mboid column and returns the first row's dataType, or null when
     * no row matches.
     */
    protected String getModuleType(){
        ConfigJsonModulesTable configXmlTable = ConfigJsonModulesTable.getInstance(mApplication);
        String selectionArgs[] = new String[]{mMboId};
        ArrayList<ContentValues> valuesAL = configXmlTable.getContentValuesByColumn("mboid", selectionArgs, null);
        return (valuesAL!=null && valuesAL.size()>0)?valuesAL.get(0).getAsString("dataType"):null;
    }

    /**
     * Returns true only when rows were given and insertContentsToDataTable reports success. A null
     * id or list does nothing and returns false. An empty list with resetTable empties the
     * module's table but still returns false.
     */
    public boolean storeRemoteContentsData(ArrayList<ContentValues> contentAL, boolean resetTable) {
        DebugLog.d(resetTable);
        DebugLog.startPerformance();
        boolean returnVal = false;
        if (mMboId!=null && contentAL!=null){
            ListDataTable listdbTable = new ListDataTable(mApplication, mMboId);

            if (contentAL != null && contentAL.size() > 0)
                returnVal = listdbTable.insertContentsToDataTable(contentAL, resetTable, true);
            else if (resetTable)
                listdbTable.emptyTable();
        }

        DebugLog.endPerformance();
        return returnVal;
    }
}
