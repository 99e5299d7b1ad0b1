/*
 * Reads one POST parameter entry from a JSON object: a key string, a value string and a dynamic
 * flag.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONObject;

public class ConfigJsonPostParamData extends ConfigDataBaseCls {
    private static final String TAG = ConfigJsonPostParamData.class.getSimpleName();

    public String mKey;
    public String mValue;
    public boolean mIsDynamic;
    
    public ConfigJsonPostParamData(JSONObject paramJO, boolean saveJO) {
        super(paramJO, saveJO);

        // A missing key or value becomes an empty string rather than null.
        mKey = paramJO.optString(ConfigJsonPostParamNames.key);
        mValue = paramJO.optString(ConfigJsonPostParamNames.value);

        // The flag is read through JSONUtility with false as the fallback, so it is false unless
        // the JSON supplies it.
        mIsDynamic = JSONUtility.optBooleanFromIntJsonObject(paramJO, ConfigJsonPostParamNames.isDynamic, false);
    }

    public static final class ConfigJsonPostParamNames {
        public static final String key       = "key";
        public static final String value     = "value";
        public static final String isDynamic = "isDynamic";

    }
}
