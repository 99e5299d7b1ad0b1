/*
 * Reads an app block target's settings from a JSON object into public fields, and offers a
 * toString for logging.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonAppBlockTargetData extends ConfigDataBaseCls
{

    /**
     * Starts null, but the JSON constructor overwrites each string with optString, so a missing
     * key leaves an empty string rather than null.
     */
    public String configurl = null;
    public String data1 = null;
    public String id = null;
    public boolean hasWebControls = false;
    public String type = null;
    public String mboid = null;

    /**
     * Prints five of the fields; mboid is printed without quotes.
     */
    @Override
    public String toString() {
        return "ConfigJsonAppBlockTargetData{" +
                "configurl='" + configurl + '\'' +
                ", data1='" + data1 + '\'' +
                ", id='" + id + '\'' +
                ", mboid=" + mboid +
                ", type='" + type + '\'' +
                '}';
    }

    public static final class ConfigJsonAppBlockTargetNames
    {
        public static final String configurl  = "configurl";
        public static final String data1      = "data1";
        public static final String hasWebControls = "hasWebControls";
        public static final String id         = "id";
        public static final String mboid     = "mboid";
        public static final String type       = "type";
    }


    public ConfigJsonAppBlockTargetData(JSONObject self, boolean saveJO)
    {
        super(self, saveJO);
        this.configurl = self.optString(ConfigJsonAppBlockTargetNames.configurl);
        this.data1 = self.optString(ConfigJsonAppBlockTargetNames.data1);
        // optBoolean yields false when the key is missing or its value is not a boolean.
        this.hasWebControls = self.optBoolean(ConfigJsonAppBlockTargetNames.hasWebControls);
        this.id = self.optString(ConfigJsonAppBlockTargetNames.id);
        this.mboid = self.optString(ConfigJsonAppBlockTargetNames.mboid);
        this.type = self.optString(ConfigJsonAppBlockTargetNames.type);

    }
}
//* End File: ConfigJsonAppBlockTargetData *//
