/*
 * Holds the JSON object a config part was built from when asked to, and offers lookups that return
 * a fallback instead of throwing.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonDataBaseCls
{
	/** Saved form the construction (optional) */
	protected JSONObject mSelfJO = null;
	
	public ConfigJsonDataBaseCls()
	{
		
	}

	// saveJO decides whether the given object is kept in mSelfJO
	public ConfigJsonDataBaseCls(JSONObject jo, boolean saveJO)
	{
		if (saveJO)
			mSelfJO = jo;
	}
	
	public JSONObject getJsonObject()
	{
		return mSelfJO;
	}
	
//*************************************************************//
//	Protected methods
//*************************************************************//
	protected String getStringValue(JSONObject jsonObject, String jsonName)
	{
		// Returns null for a missing key, unlike optString, which gives an empty string;
		// jsonObject must be non-null because only JSONException is caught.
		String value = null;
		
		try {
			if (jsonObject.has(jsonName))
				value = jsonObject.getString(jsonName);
		} catch (JSONException je) {
			DebugLog.e(je);
		}
		
		return value;
	}

	protected int getIntValue(JSONObject jsonObject, String jsonName, int errValue)
	{
		// errValue comes back when the key is missing or getInt fails; for example, looking up a
		// missing key with -1 returns -1.
		int value = errValue;
		
		try {
			if (jsonObject.has(jsonName))
				value = jsonObject.getInt(jsonName);
		} catch (JSONException je) {
			DebugLog.e(je);
		}
		
		return value;
	}
}
