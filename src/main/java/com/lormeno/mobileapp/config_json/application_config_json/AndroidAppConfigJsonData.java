/*
 * Builds the top-level app configuration from one JSON object. The optional "views", "application"
 * and "appFeatures" sections are each parsed into their own holder objects, and the tab, module
 * and page arrays are parsed from the same root object through ParseConfigDataUtils. Each optional
 * section is parsed only when its key is present, and a malformed section is logged and leaves its
 * field null without stopping the rest. Once the object is built, callers read the public fields
 * directly or look up modules by id or by type.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAppConfigJsonData is a data model to store all the configuration data from a JSON formatted file. 
 * The data stored in AndroidAppConfigJsonData is accessed from other classes, similar to flags which control app functionality.
 */
public class AndroidAppConfigJsonData extends ConfigJsonDataBaseCls {

	/**
	 * With a null selfJO nothing is parsed and every field below stays null, since none of them
	 * has an initializer.
	 */
	public AndroidAppConfigJsonData(JSONObject selfJO, boolean requiresStorage) {
		super(selfJO, requiresStorage);
		
		if (selfJO != null) {
			
			if (selfJO.has(AndroidAppConfigJsonName.views)) {
				
				// getJSONObject throws JSONException when "views" holds something other than a
				// JSON object. The two home screen lookups sit in separate try blocks, so each
				// failure is printed on its own and leaves only that field null.
				try {
					homeScreenViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(selfJO.getJSONObject(AndroidAppConfigJsonName.views), AndroidAppConfigJsonName.homeScreenView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					homeScreenViewSmallConfigData = ParseConfigDataUtils.parseMcdViewConfig(selfJO.getJSONObject(AndroidAppConfigJsonName.views), AndroidAppConfigJsonName.homeScreenViewSmall);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			if (selfJO.has(AndroidAppConfigJsonName.application)) {
				try {
					JSONObject applicationJO = selfJO.getJSONObject(AndroidAppConfigJsonName.application);
					
					applicationConfigData =  new ConfigJsonApplicationData(applicationJO, false);
				} catch (JSONException e) {
					DebugLog.e(e);
				}
			}
			if (selfJO.has(AndroidAppConfigJsonName.appFeatures)) {
				try {
					JSONObject appFeaturesJO = selfJO.getJSONObject(AndroidAppConfigJsonName.appFeatures);

					appFeaturesConfigData =  new ConfigJsonAppFeaturesData(appFeaturesJO, false);
				}
				catch(JSONException e) {
					DebugLog.e(e);
				}
				
			}
			
			// These three run whenever selfJO is non-null, whatever happened to the sections
			// above, and they receive the whole root object rather than a sub-object.
			tabsConfigData = ParseConfigDataUtils.parseTabArr(selfJO);

			modulesConfigData = ParseConfigDataUtils.parseModuleArr(selfJO);
			
			pagesConfigData = ParseConfigDataUtils.parsePagesArr(selfJO);
			
		}
	}

    public ConfigJsonGeneralViewData homeScreenViewConfigData;
    public ConfigJsonGeneralViewData homeScreenViewSmallConfigData;

	public ConfigJsonApplicationData			applicationConfigData;
	public ConfigJsonAppFeaturesData            appFeaturesConfigData;
	public ConfigJsonTabData[] 					tabsConfigData;

	public ConfigJsonModuleData[] modulesConfigData;

	public ConfigRESTAppPage[] pagesConfigData;



	/**
	 * Scans the array in order and returns the first module whose id matches, ignoring case, so
	 * "Home" finds a module with id "HOME". Returns null when the array or moduleId is null or
	 * nothing matches, and a module with a null id never matches.
	 */
	public ConfigJsonModuleData getModuleConfigDataById(String moduleId) {

		if (modulesConfigData != null && moduleId != null) {

			for (ConfigJsonModuleData temp : modulesConfigData) {

				if (moduleId.equalsIgnoreCase(temp.id)) {
					return temp;
				}
			}
		}

		return null;
	}

	/**
	 * Same scan as getModuleConfigDataById but compares dataType, so when several modules share a
	 * type only the first in array order is returned.
	 */
	public ConfigJsonModuleData getModuleConfigDataByType(String moduleType) {
		if (modulesConfigData != null && moduleType != null) {

			for (ConfigJsonModuleData temp : modulesConfigData) {

				if (moduleType.equalsIgnoreCase(temp.dataType)) {
					return temp;
				}
			}
		}

		return null;
	}

	/**
	 * The keys used only by the constructor are private; private members of a nested class stay
	 * readable from the enclosing class.
	 */
	public static final class AndroidAppConfigJsonName {
		private static final String views = "views";
		private static final String homeScreenView = "homeScreenView";
		private static final String homeScreenViewSmall = "homeScreenViewSmall";

		private static final String application = "application";
		public static final String tabs = "tabs";
		public static final String modules = "modules";
		public static final String pages = "pages";

		private static final String appFeatures = "appFeatures";
	}
}
