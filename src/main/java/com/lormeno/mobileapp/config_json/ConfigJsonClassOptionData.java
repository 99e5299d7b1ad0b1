/*
 * Holds one class option as an id and a name, built either directly from two strings or from a
 * JSON object.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonClassOptionData extends ConfigDataBaseCls
{
    public static final class ConfigJsonClassOptionNames
    {
        public static final String id = "id";
        public static final String name = "name";
    }

    public String mId = null;
    public String mName = null;


    /**
     * Passes a null JSON object and true to the base class, because this form has no source JSON.
     */
    public ConfigJsonClassOptionData(String idParam, String name)
    {
        super(null, true);

        this.mId = idParam;
        this.mName = name;
    }


    public ConfigJsonClassOptionData(JSONObject self, boolean saveJO)
    {
        super(self, saveJO);

        // With a null object both fields stay null; otherwise a missing key gives an empty string.
        if(self != null)
        {
            this.mName = self.optString(ConfigJsonClassOptionNames.name);
            this.mId = self.optString(ConfigJsonClassOptionNames.id);
        }
    }
}
//* End File: ConfigJsonClassOptionData *//
