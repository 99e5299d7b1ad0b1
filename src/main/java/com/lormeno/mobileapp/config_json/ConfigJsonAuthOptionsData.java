/*
 * Parses authentication options: a URL string, a method string and two optional nested key sets,
 * each built as ConfigJsonKeysData with the caller's saveJO flag.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonAuthOptionsData extends ConfigDataBaseCls
{

    public static final class ConfigJsonAuthOptionsNames
    {
        public static final String AUTH_URL    = "authurl";
        public static final String METHOD   = "method";
        public static final String FIELD_KEYS   = "fieldKeys";
        public static final String SAMPLE_KEYS = "sampleKeys";
    }


    public String authurl       = null;
    public String method   = null;
    public ConfigJsonKeysData fieldKeys = null;
    public ConfigJsonKeysData sampleKeys = null;


    public ConfigJsonAuthOptionsData(JSONObject self, boolean saveJO)
    {
        super(self, saveJO);
        this.authurl = self.optString(ConfigJsonAuthOptionsNames.AUTH_URL);
        this.method = self.optString(ConfigJsonAuthOptionsNames.METHOD);
        try {
            // has() is checked first so an absent section leaves its field null; getJSONObject
            // throws when the key exists but its value is not an object.
            if (self.has(ConfigJsonAuthOptionsNames.FIELD_KEYS)) {
                JSONObject jo = self.getJSONObject(ConfigJsonAuthOptionsNames.FIELD_KEYS);
                this.fieldKeys = new ConfigJsonKeysData(jo, saveJO);
            }
            if (self.has(ConfigJsonAuthOptionsNames.SAMPLE_KEYS)) {
                JSONObject jo = self.getJSONObject(ConfigJsonAuthOptionsNames.SAMPLE_KEYS);
                this.sampleKeys = new ConfigJsonKeysData(jo, saveJO);
            }
        }
        catch (JSONException je) {
            DebugLog.d("json error, ex=" + je.getMessage());
        }
    }

}
//* End File: ConfigJsonAuthOptionsData *//
