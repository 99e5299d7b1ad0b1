package com.lormeno.mobileapp.config_json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for JSON structure used to represent detailed server execution response of such operations (web service requests) 
 * as user registration, registering device, etc. 
 *  JSONObject: { 
 * 		"MESSAGE": "1::00000000-0000-0000-0000-000000000000::0.0::0.0!", 
 * 		"GUID": "00000000-0000-0000-0000-000000000000", 
 * 		"STATUS": "Success" 
 * 	} 
 *  
 *  MESSAGE: can contain additional data such as IDs of different entities, etc. OPTIONAL - may not be provided
 *  GUID: REQUIRED - device ID 
 *  STATUS: REQUIRED - can be "Success", or "Failure"
 */
public class ServerResponseJsonData {

	private static final String TAG = ServerResponseJsonData.class.getSimpleName();

	public String mMessage = null;
	public String mGuid = null;
	public String mStatus = null;

	/**
	 * A malformed string is only logged. All three fields then stay null and isStatusSuccess
	 * returns false.
	 */
	public ServerResponseJsonData(String selfJsonStr) {
		try {
			JSONObject selfJO = new JSONObject(selfJsonStr);
			
			// optString yields an empty string for a missing key, so after a successful parse no
			// field is null.
			mMessage = selfJO.optString(ServerResponseJsonData.ServerResponseJsonDataNames.MESSAGE);
			
			mGuid = selfJO.optString(ServerResponseJsonData.ServerResponseJsonDataNames.GUID);
			
			mStatus = selfJO.optString(ServerResponseJsonData.ServerResponseJsonDataNames.STATUS);
			
			
		} catch (JSONException e) {
			Log.d(TAG, "ServerResponseJsonData: JSON string error");
		}
	}
	
	/**
	 * Unlike the string constructor, this one has no null guard; selfJO must not be null.
	 */
	public ServerResponseJsonData(JSONObject selfJO) {
		
		mMessage = selfJO.optString(ServerResponseJsonData.ServerResponseJsonDataNames.MESSAGE);
		
		mGuid = selfJO.optString(ServerResponseJsonData.ServerResponseJsonDataNames.GUID);
		
		mStatus = selfJO.optString(ServerResponseJsonData.ServerResponseJsonDataNames.STATUS);
	}
	
	/**
	 * Exact, case-sensitive match. "success", an empty STATUS or a null status all count as not
	 * successful.
	 */
	public boolean isStatusSuccess() {
		return ServerResponseJsonData.ServerResponseStatusValues.Success.equals(mStatus);
	}

	public void logData() {
		Log.d(TAG, "logData: MESSAGE : " + mMessage);
		Log.d(TAG, "logData: GUID : " + mGuid);
		Log.d(TAG, "logData: STATUS : " + mStatus);
	}
	
	public static final class ServerResponseJsonDataNames {
		public static final String MESSAGE = "MESSAGE";
		public static final String GUID = "GUID";
		public static final String STATUS = "STATUS";
	}

	public static final class ServerResponseStatusValues {
		public static final String Success = "Success";
		public static final String Failure = "Failure";
	}
}
