/*
 * Wraps a segment's JSON object and parses its optional theme object into mThemeData.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonSegmentData extends ConfigDataBaseCls {
    public ConfigJsonSegmentData(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        // The theme is parsed with the save flag off whatever saveJO is. A missing or non-object
        // theme leaves mThemeData null.
        if (selfJO.has(ConfigJsonSegmentNames.theme)) {
            JSONObject themeJO = selfJO.optJSONObject(ConfigJsonSegmentNames.theme);
            if (themeJO != null) {
                mThemeData = new ConfigJsonThemeData(themeJO, false);
            }
        }
    }
    /**
     * This initializer runs before the constructor body, so it does not undo the assignment above.
     */
    public ConfigJsonThemeData mThemeData = null;

    public static final class ConfigJsonSegmentNames {
        public static final String  theme = "theme";
    }
}
