/*
 * Builds nav button settings on top of the ConfigBaseAndTheme base. When the JSON carries a
 * "navStyle" object, it is parsed into navStyle with the same save flag.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonNavButtonData extends ConfigBaseAndTheme {
    public ConfigJsonNavStyleData navStyle = null;

    public ConfigJsonNavButtonData(JSONObject navViewJO, boolean saveJO) {
        super(navViewJO, saveJO);

        if (navViewJO != null) {
            // optJSONObject returns null for a missing key or a non-object value, and in that case
            // navStyle stays null.
            final JSONObject navStyleJO = navViewJO.optJSONObject(Names.navStyle);
            if (navStyleJO != null) {
                navStyle = new ConfigJsonNavStyleData(navStyleJO, saveJO);
            }
        }
    }

    public static final class Names {
        public static final String navStyle = "navStyle";
    }
}
