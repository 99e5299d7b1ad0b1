/*
 * Keeps the app's configuration JSON, a push registration token, the flyout menu and instruction
 * module JSON, and one standalone module or page JSON in a private SharedPreferences file. Model
 * objects are rebuilt from those strings on read. Nothing is cached between calls, so every getter
 * reads the stored string and parses it again through getJsonObject. The module, page and tab
 * lookups all start from getAppConfigDataFromPrefs and scan the arrays of the object it builds.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;

import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.AppUtility;

import org.json.JSONObject;

public class AppConfigDataPrefs extends SmartPrefsBase {

    private static final String PREFS_FILE = "com.mobilesmith.app_config_data";

    private static final String KEY_APP_JSON = "app_json";
    private static final String KEY_MODULE_JSON = "module_json";

	private static final String KEY_GCM_TOKEN = "gcm_registration_id";

    private static final String KEY_FLYOUT_MENU_JSON = "flyout_menu_json";

    private static final String KEY_INSTRUCTION_MODULE_JSON = "instruction_module_json";


    private static AppConfigDataPrefs sSelf;

    /**
     * Lazy singleton: the Context from the first call is held for the life of the process, and
     * later calls ignore their ctx argument.
     */
    public static AppConfigDataPrefs getInstance(Context ctx) {
        if (sSelf == null)
            sSelf = new AppConfigDataPrefs(ctx);
        return sSelf;
    }

    private AppConfigDataPrefs(Context ctx) {
        super(ctx, PREFS_FILE);
    }

	// GCM Token value
	public void saveGcmToken(String token) {
		// Stored as a plain string; passing null removes the entry, as
		// SharedPreferences.Editor.putString does for a null value.
		putStringValue(KEY_GCM_TOKEN, token);
	}

    public String getGcmToken() {
        return getStringValue(KEY_GCM_TOKEN);
    }

    public void saveFlyoutMenuConfigJsonString(String jsonStr) {
        putStringValue(KEY_FLYOUT_MENU_JSON, jsonStr);
    }

    /**
     * Returns null both when nothing was saved and when the saved text is not valid JSON.
     */
    public JSONObject getFlyoutMenuConfigJO() {
        return getJsonObject(KEY_FLYOUT_MENU_JSON);
    }

    public void saveInstructionModuleConfigJsonString(String jsonStr) {
        putStringValue(KEY_INSTRUCTION_MODULE_JSON, jsonStr);
    }

    public JSONObject getInstructionModuleConfigJO() {
        return getJsonObject(KEY_INSTRUCTION_MODULE_JSON);
    }


    public void saveAppConfigJsonToPrefs(String jsonString) {
        putStringValue(KEY_APP_JSON, jsonString);
    }

    /**
     * The full app JSON is parsed on each call; a missing or unparsable string gives null rather
     * than an empty config object.
     */
    public AndroidAppConfigJsonData getAppConfigDataFromPrefs() {
        JSONObject appJO = getJsonObject(KEY_APP_JSON);
        return appJO != null
             ? new AndroidAppConfigJsonData(appJO, false) : null;
    }

    public void saveAppModuleConfigToSharedPrefs(ConfigJsonModuleData moduleData) {
        // A null moduleData throws NullPointerException here, before anything is written.
        putStringValue(KEY_MODULE_JSON, moduleData.getJsonObject().toString());
    }
    /**
     * Shares KEY_MODULE_JSON with saveAppModuleConfigToSharedPrefs, so saving a page replaces the
     * last saved module and the other way round. getModuleDataFromSharedPrefs then parses
     * whichever was written last as module data.
     */
    public void saveAppPageConfigToSharedPrefs(ConfigRESTAppPage appPageData) {
        putStringValue(KEY_MODULE_JSON, appPageData.getJsonObject().toString());
    }

    /**
     * Returns null when there is no stored app config, and otherwise whatever modulesConfigData
     * holds, which may itself be null.
     */
    public ConfigJsonModuleData[] getModuleDataArrayFromSharedPrefs() {
        ConfigJsonModuleData[] moduleDataArray = null;
        AndroidAppConfigJsonData androidAppConfigJsonData = getAppConfigDataFromPrefs();
        if (androidAppConfigJsonData != null) {
            moduleDataArray = androidAppConfigJsonData.modulesConfigData;
        }
        return moduleDataArray;
    }

    public ConfigJsonModuleData getModuleDataFromSharedPrefs() {
        JSONObject moduleJO = getJsonObject(KEY_MODULE_JSON);
        return moduleJO != null
                ? new ConfigJsonModuleData(moduleJO, true) : null;
    }

    /**
     * Matches on mboId, not id, and returns the first hit. modulesConfigData is read with no null
     * check, so it must be present whenever the app config parses.
     */
    public ConfigJsonModuleData getModuleConfigDataFromPrefs(String modId) {
        AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
        if (modId != null && appConfigData != null) {
            for (int i = 0; i < appConfigData.modulesConfigData.length; i++) {
                if (modId.equals(appConfigData.modulesConfigData[i].mboId)) {
                    return appConfigData.modulesConfigData[i];
                }
            }
        }
        return null;
    }

    /**
     * Matches on the module's id field and returns the first hit. For example, modules with ids
     * "a" and "b" and modId "b" return the second. Null is returned when AppUtility.isValidString
     * rejects modId, when the config or module array is missing, or when nothing matches.
     */
    public ConfigJsonModuleData getModuleConfigDataFromPrefsById(String modId) {
        if (AppUtility.isValidString(modId)){
            AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
            if (appConfigData != null && appConfigData.modulesConfigData != null) {
                for (int i = 0; i < appConfigData.modulesConfigData.length; i++) {
                    if (modId.equals(appConfigData.modulesConfigData[i].id)) {
                        return appConfigData.modulesConfigData[i];
                    }
                }
            }
        }
        return null;
    }
    /**
     * Same scan as getModuleConfigDataFromPrefsById, but over pagesConfigData and comparing
     * pageId.
     */
    public ConfigRESTAppPage getAppPageConfigDataFromPrefsById(String pageId) {
        if (AppUtility.isValidString(pageId)){
            AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
            if (appConfigData != null && appConfigData.pagesConfigData != null) {
                for (int i = 0; i < appConfigData.pagesConfigData.length; i++) {
                    if (pageId.equals(appConfigData.pagesConfigData[i].pageId)) {
                        return appConfigData.pagesConfigData[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first module whose dataType equals the argument. A null dataType or a missing
     * module array yields null.
     */
    public ConfigJsonModuleData getModuleConfigDataFromPrefsByDataType(String dataType) {
        AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();

        if (appConfigData != null){
            ConfigJsonModuleData[] configModulesData = appConfigData.modulesConfigData;
            if (dataType != null && configModulesData != null) {
                for(ConfigJsonModuleData moduleData:configModulesData ) {
                    if (dataType.equals(moduleData.dataType)) {
                        return moduleData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the parsed config's tab array, or null when no app config is stored.
     */
    public ConfigJsonTabData[] getTabArrConfigDataFromPrefs() {
        ConfigJsonTabData[] configTabsData = null;
        AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
        if (appConfigData != null) {
            configTabsData = appConfigData.tabsConfigData;
        }
        return configTabsData;
    }

}
