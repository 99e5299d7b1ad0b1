/*
 * Sends analytics events through a background intent service. The static trackModule and trackData
 * helpers pack a request name, a config id and optional data into an Intent and start the service.
 * doIntentServiceJob later looks that id up in AppConfigDataPrefs to find a display name and then
 * calls AnalyticsAgent.logEvent. Both helpers share a static last-tracked id, which lets
 * trackModule skip repeat requests for the same id until the id changes or
 * resetAnalyticsCurrentModuleId clears it.
 */
package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class AnalyticsTrackService extends SmartIntentServiceBase{

	protected void doIntentServiceJob(Intent intent){

		String mboId = intent.getStringExtra("service_config_id");

		// Requests without a config id are dropped, and nothing is logged for them.
		if(!TextUtils.isEmpty(mboId)){
			String event = intent.getStringExtra("service_request");
			String displayName;
			String dataType;
			String data = intent.getStringExtra("service_data");
			AppConfigDataPrefs configPrefs = AppConfigDataPrefs.getInstance(this);

			// AppBlocks and Pages log the item's own display name and data type. They log nothing
			// when the id is not found in the stored config.
			if(event.equals("AppBlocks")){
				ConfigJsonModuleData modConfig = configPrefs.getModuleConfigDataFromPrefs(mboId);
				
				if(modConfig != null){
					displayName = modConfig.displayName;
					dataType = modConfig.dataType;
					DebugLog.d("event, displayName, dataType, id: ", event, displayName, dataType, mboId);
					AnalyticsAgent.logEvent(this, event, displayName, dataType, mboId);
				}
			}else if(event.equals("Pages")){
				ConfigRESTAppPage pageConfig = configPrefs.getAppPageConfigDataFromPrefsById(mboId);

				if (pageConfig!=null){
					displayName = pageConfig.displayName;
					dataType = pageConfig.dataType;
					DebugLog.d("event, displayName, dataType, id: ", event, displayName, dataType, mboId);
					AnalyticsAgent.logEvent(this, event, displayName, dataType, mboId);
				}
			}else if(!TextUtils.isEmpty(data)){
				displayName = "";
				ConfigJsonModuleData moduleConfig = configPrefs.getModuleConfigDataFromPrefs(mboId);

				if(moduleConfig != null){
					displayName = moduleConfig.displayName;
				}else{
					ConfigRESTAppPage pageConfig = configPrefs.getAppPageConfigDataFromPrefsById(mboId);
					if (pageConfig!=null){
						displayName = pageConfig.displayName;
					}
				}

				DebugLog.d(event, displayName, mboId, data);
				AnalyticsAgent.logEvent(this, event, displayName, data);
			}
		}
	}

	private static String sCurrentAnalyticsId;
	public static void trackModule(Context context, String dataType, String mboId){
		DebugLog.d(7, "id: ", mboId);

		// equalsIgnoreCase returns false for null, so the first call after a reset always starts
		// the service. A repeat of the same id, in any letter case, is skipped.
		if(!mboId.equalsIgnoreCase(sCurrentAnalyticsId) ){
			Intent intent = new Intent(context, AnalyticsTrackService.class);
			intent.putExtra("service_request", dataType);
			intent.putExtra("service_config_id", mboId);
			context.startService(intent);

			sCurrentAnalyticsId = mboId;
		}
	}

	public static void trackData(Context context, String eventName, String cfgId, String data){
		DebugLog.d(7, eventName, cfgId, data);

		Intent intent = new Intent(context, AnalyticsTrackService.class);
		intent.putExtra("service_request", eventName);
		intent.putExtra("service_config_id", cfgId);
		intent.putExtra("service_data", data);
		context.startService(intent);

		// trackData always starts the service but still records the id, so a following trackModule
		// call for the same id is skipped.
		sCurrentAnalyticsId = cfgId;
	}

	/**
	 * Clears the last-tracked id so the next trackModule call starts the service even for the
	 * previous id.
	 */
	public static void resetAnalyticsCurrentModuleId(){
		sCurrentAnalyticsId = null;
	}
}
