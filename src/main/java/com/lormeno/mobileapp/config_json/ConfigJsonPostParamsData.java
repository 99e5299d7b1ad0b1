/*
 * Turns a JSON array of parameter objects into an array of ConfigJsonPostParamData, each one built
 * with the save flag off.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonPostParamsData  {

    public ConfigJsonPostParamsData(JSONArray paramsJArr) {

        // param stays null for a null or empty array, so callers must test it before use.
        if (paramsJArr != null) {
            final int arrLen = paramsJArr.length();
            if (arrLen > 0) {
                param = new ConfigJsonPostParamData[arrLen];
                for (int i=0; i<arrLen; i++) {
                    try {
                        // A non-object element throws here. The error is logged, that slot stays
                        // null and the loop goes on, so [{...}, 5] yields a length-2 array with
                        // param[1] null.
                        JSONObject JO = paramsJArr.getJSONObject(i);
                        param[i] = new ConfigJsonPostParamData(JO, false);
                    }
                    catch ( JSONException jsonEx ) {
                        DebugLog.d("i=%d/%d, ex=%s", i, arrLen, jsonEx.getMessage());
                    }
                }
            }
        }
    }

    public ConfigJsonPostParamData[] param;
}
