/*
 * Reads six color values for the app background, the navigation bar and the tab bar from the theme
 * object. The values are kept as raw strings, with no parsing or check of the color format.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

/**
 * Configuration file local object storage class for App Theme data in the current configuration. 
 */
public class	ConfigJsonApplicationThemeData			extends ConfigJsonDataBaseCls {

	public ConfigJsonApplicationThemeData(JSONObject selfJO, boolean requiredStorage) {
		
		super(selfJO, requiredStorage);
		
		if(selfJO != null) {
			// optString returns "" for a missing key, so an absent color is "" here but null when
			// selfJO itself is null.
			appColorBg = selfJO.optString(ConfigJsonApplicationThemeName.appColorBg);
			
			appColorText =  selfJO.optString(ConfigJsonApplicationThemeName.appColorText);
			
			navBarColorBg =  selfJO.optString(ConfigJsonApplicationThemeName.navBarColorBg);
			
			navBarColorText =  selfJO.optString(ConfigJsonApplicationThemeName.navBarColorText);
			
			tabBarColorBg =  selfJO.optString(ConfigJsonApplicationThemeName.tabBarColorBg);
			
			tabBarColorText =  selfJO.optString(ConfigJsonApplicationThemeName.tabBarColorText);
			
			
		}
	}
	
	/**
	 * These null initializers run after super() and before the constructor body, despite their
	 * position. They therefore do not erase the values set above.
	 */
	public String appColorBg = null;
	public String appColorText = null;
	public String navBarColorBg = null;
	public String navBarColorText = null;
	public String tabBarColorBg = null;
	public String tabBarColorText = null;
	
	public static final class ConfigJsonApplicationThemeName	{
		public static final String appColorBg = "appColorBg";
		public static final String appColorText = "appColorText";
		public static final String navBarColorBg = "navBarColorBg";
		public static final String navBarColorText = "navBarColorText";
		public static final String tabBarColorBg = "tabBarColorBg";
		public static final String tabBarColorText = "tabBarColorText";
		
	}
}
