/*
 * Reads the application configuration cached in preferences and answers lookups on it: whether a
 * flyout menu is configured, which module matches a flex module id or an mbo id, and the DCM type
 * in a module's own stored JSON. Each call reloads the data from the preferences singleton. The
 * lookups return null or false when the data or a match is missing.
 */
package com.lormeno.mobileapp.utilities;

import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import org.json.JSONObject;

/**
 * These methods help query data about the application and module configuration stored in preferences.
 */
public class AppConfigUtility {


    /**
     * Returns whatever the preferences hold, so callers must handle a null result.
     */
    public static AndroidAppConfigJsonData getAppConfigData(Context context) {

        AppConfigDataPrefs configPrefs = AppConfigDataPrefs.getInstance(context);
        AndroidAppConfigJsonData appConfigJsonData = configPrefs.getAppConfigDataFromPrefs();

        return appConfigJsonData;
    }

    public static boolean hasFlyoutMenu(Context context) {

        boolean hasFlyout = false;

        AndroidAppConfigJsonData appConfigData = getAppConfigData(context);
        if (appConfigData != null) {
            // Only the top-level object is null-checked here; applicationConfigData and its
            // configData are expected to be present.
            hasFlyout = appConfigData.applicationConfigData.configData.hasFlyout;
        }

        return hasFlyout;
    }

    public static ConfigJsonModuleData getModuleConfigByModuleId (Context context, String flexModuleId){
        AppConfigDataPrefs configPrefs = AppConfigDataPrefs.getInstance(context);
        AndroidAppConfigJsonData appConfigJsonData = configPrefs.getAppConfigDataFromPrefs();

        //return Data
        ConfigJsonModuleData moduleData = null;


        // Null or empty module arrays leave the result null.
        if (appConfigJsonData!= null &&
                appConfigJsonData.modulesConfigData!= null &&
                appConfigJsonData.modulesConfigData.length > 0){

            for (ConfigJsonModuleData modData : appConfigJsonData.modulesConfigData){

                // Entries without an id are skipped. A null flexModuleId matches nothing, since
                // equals(null) is false.
                if (modData.id == null ) continue;

                if (modData.id.equals(flexModuleId)){

                    moduleData = modData;

                    // The first match wins; later entries with the same id are ignored.
                    break;
                }

            }
        }
        return moduleData;
    }

    /**
     * Same scan as getModuleConfigByModuleId, keyed on mboId instead of id.
     */
    public static ConfigJsonModuleData getModuleConfigByMboId (Context context, String mboId){
        AppConfigDataPrefs configPrefs = AppConfigDataPrefs.getInstance(context);
        AndroidAppConfigJsonData appConfigJsonData = configPrefs.getAppConfigDataFromPrefs();

        //return Data
        ConfigJsonModuleData moduleData = null;


        if (appConfigJsonData!= null &&
                appConfigJsonData.modulesConfigData!= null &&
                appConfigJsonData.modulesConfigData.length > 0){

            for (ConfigJsonModuleData modData : appConfigJsonData.modulesConfigData){

                // Entries with no mbo id are skipped, so a null mboId never matches.
                if (modData.mboId == null ) continue;

                if (modData.mboId.equals(mboId)){

                    moduleData = modData;

                    break;
                }

            }
        }
        return moduleData;
    }

    /**
     * Reads a separate store, the module's own JSON in ModuleConfigJsonPrefs keyed by mboId,
     * rather than the modules array from the app config.
     */
    public static String getFlexModuleType(Context context, String mboId) {

        String flexModType = null;

        ModuleConfigJsonPrefs configPrefs = ModuleConfigJsonPrefs.getInstance(context);
        JSONObject flexModConfig = configPrefs.getModuleConfigJsonObject(mboId);
        ConfigJsonDCMData configJsonDCMData = null;

        if (flexModConfig != null) {
            configJsonDCMData = new ConfigJsonDCMData(flexModConfig, false);

            if (configJsonDCMData != null && configJsonDCMData.dcmOptions != null) {

                // A missing stored JSON or missing dcmOptions leaves the type null.
                flexModType = configJsonDCMData.dcmOptions.mDCMType;

            }
        }
        return flexModType;
    }

}
