/*
 * Holds the optional base and theme sections of a config JSON object and parses each into its own
 * data object when present. Either field stays null when its key is missing or its value is not a
 * JSON object. Subclasses reuse the JSON constructor to pick up both sections before they read
 * their own keys.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigBaseAndTheme extends ConfigDataBaseCls
{

    public static final class Names
    {
        public static final String base = "base";
        public static final String theme = "theme";
    }

    public ConfigJsonBaseData base = null;
    public ConfigJsonThemeData theme = null;


    /**
     * Builds the object from parts that are already parsed; the base class is set up through its
     * no-argument constructor.
     */
    public ConfigBaseAndTheme(ConfigJsonBaseData baseParam, ConfigJsonThemeData themeParam) {
        this.base = baseParam;
        this.theme = themeParam;
    }


    public ConfigBaseAndTheme(JSONObject configBaseAndThemeJO, boolean saveJO)
    {
        super(configBaseAndThemeJO, saveJO);
        JSONObject baseJO = configBaseAndThemeJO.optJSONObject(Names.base);
        if (baseJO != null)
            base = new ConfigJsonBaseData(baseJO, saveJO);

        JSONObject themeJO = configBaseAndThemeJO.optJSONObject(Names.theme);
        if (themeJO != null)
            theme = new ConfigJsonThemeData(themeJO, saveJO);
    }
}
//* End File: ConfigBaseAndTheme *//
