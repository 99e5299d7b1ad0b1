/*
 * Stores each module's configuration JSON string and a modified flag in a private preferences
 * file, both keyed by module id. Keys come from format strings: id "42" maps to
 * "module_config_json_mboid_42" and "module_config_modified_mboid_42". Instances come from a lazy
 * singleton that keeps the first Context.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;

import org.json.JSONObject;

public class ModuleConfigJsonPrefs extends SmartPrefsBase {

    private static final String PREFS_FILE = "com.lormeno.module_config_json_prefs";

    private static final String KEY_CONFIG_JSON_FORMAT = "module_config_json_mboid_%s";
    private static final String KEY_CONFIG_MODIFIED_FORMAT = "module_config_modified_mboid_%s";


    private static ModuleConfigJsonPrefs sSelf;

    public static ModuleConfigJsonPrefs getInstance(Context ctx) {
        if (sSelf == null)
            sSelf = new ModuleConfigJsonPrefs(ctx);
        return sSelf;
    }

    private ModuleConfigJsonPrefs(Context ctx) {
        super(ctx,PREFS_FILE);
    }

    /**
     * Checks only that the key exists. It can return true while getModuleConfigJsonObject returns
     * null because the stored text is not valid JSON.
     */
    public boolean hasModuleConfigJsonString(String moduleId) {
        return mPrefs.contains(getConfigJsonKey(moduleId));
    }

    public JSONObject getModuleConfigJsonObject(String moduleId) {
        return getJsonObject(getConfigJsonKey(moduleId));
    }

    public String getModuleConfigJsonString(String moduleId) {
        return getStringValue(getConfigJsonKey(moduleId));
    }

    public void saveModuleConfigJsonString(String moduleId, String jsonString) {
        putStringValue(getConfigJsonKey(moduleId), jsonString);
    }

    /**
     * Defaults to false when the flag was never saved or has been removed.
     */
    public boolean getModuleConfigModified(String moduleId) {
        String key = String.format(KEY_CONFIG_MODIFIED_FORMAT, moduleId);
        boolean isModified = mPrefs.getBoolean(key, false);
        return isModified;
    }

    public void saveModuleConfigModified(String moduleId, boolean isModified) {
        String key = String.format(KEY_CONFIG_MODIFIED_FORMAT, moduleId);
        mPrefs.edit().putBoolean(key, isModified).commit();
    }

    /**
     * After removal getModuleConfigModified reads the default, false.
     */
    public void removeModuleConfigModified(String moduleId) {
        String key = String.format(KEY_CONFIG_MODIFIED_FORMAT, moduleId);
        mPrefs.edit().remove(key).commit();
    }

    /**
     * A null moduleId formats as "module_config_json_mboid_null", so every null id shares one
     * entry.
     */
    private String getConfigJsonKey(String moduleId) {
        return String.format(KEY_CONFIG_JSON_FORMAT, moduleId);
    }
}
