/*
 * Parses a classes menu entry: its name plus optional button, segment and theme sections, each
 * turned into its own data object. Every nested section is built with saveJO false, whatever flag
 * is given for the menu itself.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonClassesMenuData extends ConfigDataBaseCls
{
    public static final class ConfigJsonClassesMenuNames
    {
        public static final String name    = "name";
        public static final String button  = "button";
        public static final String segment = "segment";
        public static final String theme   = "theme";
    }

    public String mName = null;

    public ConfigJsonButtonData mButtonData = null;
    public ConfigJsonSegmentData mSegmentData = null;
    public ConfigJsonThemeData mThemeData = null;


    public ConfigJsonClassesMenuData(JSONObject self, boolean saveJO)
    {
        super(self, saveJO);

        // A null object leaves the name and all three sections null.
        if(self != null)
        {
            // optString gives an empty string when the name key is missing.
            this.mName = self.optString(ConfigJsonClassesMenuNames.name);

            // Each section is parsed only if its key exists and its value is a JSON object;
            // otherwise the field stays null.
            if(self.has(ConfigJsonClassesMenuNames.button) == true)
            {
                JSONObject buttonJO = self.optJSONObject(ConfigJsonClassesMenuNames.button);
                if(buttonJO != null)
                    this.mButtonData = new ConfigJsonButtonData(buttonJO, false);
            }

            if(self.has(ConfigJsonClassesMenuNames.segment) == true)
            {
                JSONObject segmentJO = self.optJSONObject(ConfigJsonClassesMenuNames.segment);
                if(segmentJO != null)
                    this.mSegmentData = new ConfigJsonSegmentData(segmentJO, false);
            }

            if(self.has(ConfigJsonClassesMenuNames.theme) == true)
            {
                JSONObject themeJO = self.optJSONObject(ConfigJsonClassesMenuNames.theme);
                if(themeJO != null)
                    this.mThemeData = new ConfigJsonThemeData(themeJO, false);
            }
        }
    }
}
//* End File: ConfigJsonClassesMenuData *//
