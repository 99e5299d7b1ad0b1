/*
 * Wraps the application section by building a configuration holder and a theme holder from their
 * sub-objects when those keys are present. The key variable is reused for both lookups. A value
 * that is not a JSON object is logged via DebugLog and leaves the matching field null.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration file storage class for Application in the current configuration 
 */
public class ConfigJsonApplicationData		extends ConfigJsonDataBaseCls {

public ConfigJsonApplicationData(JSONObject selfJO, boolean requiredStorage) {
		
		super(selfJO, requiredStorage);
		
		if(selfJO != null) {
			
			String key = ConfigJsonApplicationName.configuration;
			if(selfJO.has(key)) {
				JSONObject appConfigJO;
				try {
					appConfigJO = selfJO.getJSONObject(key);
					configData = new ConfigJsonApplicationConfigData(appConfigJO, false);
				} catch (JSONException e) {
					DebugLog.e(e);
				}
				
			}

			key = ConfigJsonApplicationName.theme;
			if(selfJO.has(key)) {
				try {
					JSONObject appThemeJO = selfJO.getJSONObject(key);
					appTheme = new ConfigJsonApplicationThemeData(appThemeJO, false);
				} catch (JSONException e) {
					DebugLog.e(e);
				}
			}	
			
		}
	}
	
	/**
	 * Both fields stay null when selfJO is null, when their key is absent, or when getJSONObject
	 * failed.
	 */
	public ConfigJsonApplicationConfigData	configData;
	
	public ConfigJsonApplicationThemeData	appTheme;
	
	public static final class ConfigJsonApplicationName {
		public static final String configuration = "configuration";
		public static final String theme = "theme";
	}
}
