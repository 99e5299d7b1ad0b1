package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * Configuration file storage class for Applock Screen that is used in current configuration. 
 */
public class ConfigJsonAppLockData {

	/**
	 * These are boxed, but they are only ever assigned from optBoolean, so they are never null.
	 * The defaults mean the lock is off.
	 */
	public Boolean isEnabled = false;
	public Boolean isFirstTimeOnly = false;
	public int timeout = 0;

	/**
	 * A null selfJO keeps the disabled defaults and a timeout of 0.
	 * ConfigJsonApplicationConfigData uses this to build its default appLock.
	 */
	public ConfigJsonAppLockData(JSONObject selfJO) {

		if (selfJO != null) {
			
			isEnabled = selfJO.optBoolean(ConfigJsonAppLockName.isEnabled);

			isFirstTimeOnly = selfJO.optBoolean(ConfigJsonAppLockName.isFirstTimeOnly);
			
			timeout = selfJO.optInt(ConfigJsonAppLockName.timeout);

		}
	}
	
	/**
	 * A class with constants for the names used in a JSON object of the App Lock config data.
	 */
	public static final class ConfigJsonAppLockName {
		public static final String isEnabled = "isEnabled";
		
		public static final String isFirstTimeOnly = "isFirstTimeOnly";
		
		public static final String timeout = "timeout";
	}

}
