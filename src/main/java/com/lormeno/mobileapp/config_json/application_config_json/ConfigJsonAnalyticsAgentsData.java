package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * Configuration file storage class for Analytics Agent that is used in current configuration. 
 */
public class ConfigJsonAnalyticsAgentsData {

	public String agentName;
	public String apiKey;
	public String hostUrl;
	public int updateInterval;

	/**
	 * No null guard, so selfJO must not be null. Missing string keys give empty strings, and
	 * updateInterval falls back to 0 when it is absent or not numeric.
	 */
	public ConfigJsonAnalyticsAgentsData(JSONObject selfJO) {

		agentName = selfJO.optString(ConfigJsonAnalyticsAgentsNames.agentName);
		apiKey = selfJO.optString(ConfigJsonAnalyticsAgentsNames.apiKey);
		hostUrl = selfJO.optString(ConfigJsonAnalyticsAgentsNames.hostUrl);

		updateInterval = selfJO.optInt(ConfigJsonAnalyticsAgentsNames.updateInterval);
	}

	/**
	 * A class with constants for the names used in a JSON object of the Analytics Agent config data.
	 */
	public static final class ConfigJsonAnalyticsAgentsNames {

		public static final String agentName = "agentName";
		public static final String apiKey = "apiKey";
		public static final String hostUrl = "hostUrl";
		public static final String updateInterval = "updateInterval";

	}

}
