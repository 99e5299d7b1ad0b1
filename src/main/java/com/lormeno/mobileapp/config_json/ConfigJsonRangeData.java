/*
 * Reads unit, increment and message values from one JSON object.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonRangeData {
    public ConfigJsonRangeData(JSONObject jo) {
        // optInt gives 0 for a missing or non-numeric value and optString gives "", so jo must not
        // be null but may omit any key.
        unit    = jo.optInt(ConfigJsonRangeNames.unit);
        increment = jo.optInt(ConfigJsonRangeNames.increment);
        message = jo.optString(ConfigJsonRangeNames.message);
    }

    // Member variables.
    public String message;
    public int increment = 0;
    public int unit = 0;

    public static final class ConfigJsonRangeNames {
        public static final String  message = "message";
        public static final String  increment = "increment";
        public static final String  unit = "unit";
    }
    
}
