package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

/**
 * Configuration file storage class for Analytics that is used in current configuration. 
 */
public class ConfigJsonAnalyticsData {

	public boolean	analyticsEnabled;
	
	public ConfigJsonAnalyticsAgentsData[] analyticsAgents;

	/**
	 * A null selfJO leaves analytics disabled and analyticsAgents null. A missing analyticsEnabled
	 * key also reads as false.
	 */
	public ConfigJsonAnalyticsData(JSONObject selfJO) {

		if (selfJO != null) {
			analyticsEnabled = selfJO.optBoolean(ConfigJsonAnalyticsNames.analyticsEnabled);

			analyticsAgents = ParseConfigDataUtils.parseAnalyticsAgentsArr(selfJO);
		}
	}
	
	/**
	 * A class with constants for the names used in a JSON object of the Analytics config data.
	 */
	public static final class ConfigJsonAnalyticsNames {

		public static final String analyticsEnabled = "analyticsEnabled";
		
		public static final String analyticsAgents = "analyticsAgents";
	}

}
