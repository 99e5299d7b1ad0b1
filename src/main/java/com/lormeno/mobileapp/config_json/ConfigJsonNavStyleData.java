/*
 * Holds the nav type string read from a nav style JSON object.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonNavStyleData extends ConfigDataBaseCls {
    private static final String TAG = ConfigJsonNavigationViewData.class.getSimpleName();

    public String                       mNavType                            = null;

    public ConfigJsonNavStyleData(JSONObject navStyleJO, boolean saveJO) {
        super(navStyleJO, saveJO);

        if (navStyleJO != null) {
            // A present object with no navType gives "", while a null object leaves mNavType null,
            // so callers may see either.
            mNavType = navStyleJO.optString(ConfigJsonNavStyleNames.navType);
        }
    }

    public static final class ConfigJsonNavStyleNames {
        public static final String  navType       = "navType";

    }
}
