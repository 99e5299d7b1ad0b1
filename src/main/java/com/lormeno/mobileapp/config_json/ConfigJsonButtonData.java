/*
 * Parses a button's settings, which here consist only of an optional nested theme.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonButtonData extends ConfigDataBaseCls
{
    public static final class ConfigJsonButtonNames
    {
        public static final String theme = "theme";
    }

    public ConfigJsonThemeData mThemeData = null;


    public ConfigJsonButtonData(JSONObject self, boolean saveJO)
    {
        super(self, saveJO);

        if(self != null)
        {
            if(self.has(ConfigJsonButtonNames.theme) == true)
            {
                // The theme is parsed with saveJO false whatever flag the caller passed for the
                // button, and it stays null when the value is not a JSON object.
                JSONObject themeJO = self.optJSONObject(ConfigJsonButtonNames.theme);
                if(themeJO != null)
                    this.mThemeData = new ConfigJsonThemeData(themeJO, false);
            }
        }
    }
}
//* End File: ConfigJsonButtonData *//
