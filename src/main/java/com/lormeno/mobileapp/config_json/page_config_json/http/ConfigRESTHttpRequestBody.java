/*
 * Parses a request body description into a format string and an array of
 * ConfigRESTHttpRequestBodyElem entries.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTHttpRequestBody extends ConfigDataBaseCls {

    public String bodyFormat;
    public ConfigRESTHttpRequestBodyElem[] bodyArray;

    public ConfigRESTHttpRequestBody(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        bodyFormat = selfJO.optString(Names.BODY_FORMAT);

        JSONArray jsonArray = selfJO.optJSONArray(Names.BODY_ARRAY);
        if (jsonArray != null) {
            int LEN = jsonArray.length();

            if (LEN > 0) {
                // Entries that are not objects leave null slots, so a non-empty bodyArray may
                // still contain nulls.
                bodyArray = new ConfigRESTHttpRequestBodyElem[LEN];

                for (int i = 0; i < LEN; i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    if (jo != null) {
                        bodyArray[i] = new ConfigRESTHttpRequestBodyElem(jo, saveJO);
                    }
                }

            }
        }
    }
    /**
     * Returns true only when at least one slot exists. An absent or empty "body" array leaves
     * bodyArray null and gives false, though slots in a non-empty array may themselves be null.
     */
    public boolean hasValidBodyArray() {
        boolean hasIt = ((bodyArray != null) && (bodyArray.length > 0));
        return hasIt;
    }

    private static final class Names {

        public static final String BODY_FORMAT = "format";
        public static final String BODY_ARRAY = "body";

    }

}
