/*
 * Describes one configured HTTP call: the verb, URL and response format as strings, plus optional
 * headers, body and pagination parsed into their own classes. Headers come from a JSON array,
 * while body and pagination come from objects. Each of these three stays null when its key is
 * missing or holds the wrong type.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTHttpRequest extends ConfigDataBaseCls {

    public String requestVerb;
    public String requestUrl;
    public String responseFormat;
    public ConfigRESTHttpRequestHdr header;
    public ConfigRESTHttpRequestBody body;
    public ConfigRESTPagination pagination;

    /**
     * The no-argument form leaves every field null.
     */
    public ConfigRESTHttpRequest() {
    }

    public ConfigRESTHttpRequest(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        // Missing string keys become empty strings rather than null, so callers should test for
        // emptiness.
        requestVerb = selfJO.optString(Names.REQUEST_VERB);
        requestUrl = selfJO.optString(Names.REQUEST_URL);
        responseFormat = selfJO.optString(Names.RESPONSE_FORMAT);

        JSONArray jsonArray = selfJO.optJSONArray(Names.REQUEST_HEADERS);
        if (jsonArray != null) {
            header = new ConfigRESTHttpRequestHdr(jsonArray, saveJO);
        }

        JSONObject jo = selfJO.optJSONObject(Names.REQUEST_BODY);
        if (jo != null) {
            body = new ConfigRESTHttpRequestBody(jo, saveJO);
        }

        jo = selfJO.optJSONObject(Names.PAGINATION);
        if (jo != null) {
            pagination = new ConfigRESTPagination(jo, saveJO);
        }
    }

    private static final class Names {

        public static final String REQUEST_VERB = "request_verb";
        public static final String REQUEST_URL = "request_url";
        public static final String RESPONSE_FORMAT = "response_format";
        public static final String REQUEST_HEADERS = "custom_headers";
        public static final String REQUEST_BODY = "request_body";
        public static final String PAGINATION = "pagination";

    }
}
