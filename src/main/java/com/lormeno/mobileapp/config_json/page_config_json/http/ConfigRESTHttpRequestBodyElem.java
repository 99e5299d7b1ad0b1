/*
 * Holds one request body entry read from JSON: a component id, the key used in the REST body and a
 * REST mapping. Each is an empty string when its key is missing, and selfJO must be non-null.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigRESTHttpRequestBodyElem extends ConfigDataBaseCls {

    public String componentId;
    public String restBodyKey;
    public String restMapping;

    public ConfigRESTHttpRequestBodyElem(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        componentId = selfJO.optString(Names.COMPONENT_ID);
        restBodyKey = selfJO.optString(Names.REST_BODY_KEY);
        restMapping = selfJO.optString(Names.REST_MAPPING);
    }

    private static final class Names {

        public static final String COMPONENT_ID = "component_id";
        public static final String REST_BODY_KEY = "rest_body_key";
        public static final String REST_MAPPING = "rest_mapping";
    }
}
