/*
 * Collects a response's configured error entries from the array under the "error" key, building
 * one ConfigRESTHttpError per object entry.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTHttpResponse extends ConfigDataBaseCls {

    public ConfigRESTHttpError[] configDataHttpErrors;

    public ConfigRESTHttpResponse(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        JSONArray jsonArray = selfJO.optJSONArray(Names.ERRORS);
        if (jsonArray != null) {
            int LEN = jsonArray.length();
            if (LEN > 0) {
                // An absent or empty array leaves configDataHttpErrors null. Entries that are not
                // objects leave null slots at their index, so [{...}, "x"] yields two slots with
                // the second one null.
                configDataHttpErrors = new ConfigRESTHttpError[LEN];

                for (int i = 0; i < LEN; i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    if (jo != null) {
                        ConfigRESTHttpError err = new ConfigRESTHttpError(jo, saveJO);
                        if (err != null) {
                            configDataHttpErrors[i] = err;
                        }
                    }
                }
            }
        }
    }

    private static final class Names {

        public static final String ERRORS = "error";
    }
}
