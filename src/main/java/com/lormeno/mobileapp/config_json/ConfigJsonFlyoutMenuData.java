/*
 * Builds a flyout menu configuration by reading general values from the node's top level and
 * turning its views child into the menu's view set. A views value that isn't an object is logged
 * and leaves mFlyoutMenuViews null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonFlyoutMenuData extends ConfigDataBaseCls
{
	public ConfigJsonGeneralData mGeneralData = null;
	
	public ConfigJsonFlyoutMenuViewsData mFlyoutMenuViews = null;
	
	public ConfigJsonFlyoutMenuData(JSONObject jo, boolean saveJO)
	{
		super(jo, saveJO);
		
		if (jo == null)
			return;

		mGeneralData = new ConfigJsonGeneralData(jo);

		String nodeName = ConfigJsonGeneralData.ConfigJsonGeneralNames.views;
		if (jo.has(nodeName)) {
			try {
				JSONObject dataJO = jo.getJSONObject(nodeName);
				mFlyoutMenuViews = new ConfigJsonFlyoutMenuViewsData(dataJO, false);
			} catch (JSONException e) {
				DebugLog.e(e);
			}
		}
	}
}
