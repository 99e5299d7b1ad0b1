/*
 * Holds one header pair read from a JSON object's "key" and "value" fields. A missing field
 * becomes an empty string, and ConfigRESTHttpRequestHdr skips pairs whose key is empty.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigRESTHttpRequestHdrElem extends ConfigDataBaseCls {

    public String headerKey;
    public String headerValue;

    public ConfigRESTHttpRequestHdrElem(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        headerKey = selfJO.optString(Names.HEADER_KEY);
        headerValue = selfJO.optString(Names.HEADER_VALUE);
    }

    private static final class Names {

        public static final String HEADER_KEY = "key";
        public static final String HEADER_VALUE = "value";
    }
}
