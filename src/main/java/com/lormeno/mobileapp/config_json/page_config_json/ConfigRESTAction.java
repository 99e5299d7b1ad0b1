/*
 * Builds one trigger action from its JSON object. The id and action type are read as text. The
 * request, response and URL-argument parts become nested objects, each made only when its key
 * holds an object or an array. The saveJO flag goes to the base class and to each nested part.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpResponse;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One action of a trigger: its type (REST, SUBMIT, DELETE, GOTO...), the page or module it goes
 * to (id), and the HTTP request it makes with its URL arguments.
 */
public class ConfigRESTAction extends ConfigDataBaseCls {

    public String id;
    public String actionType;
    public ConfigRESTHttpRequest httpRequest;
    public ConfigRESTHttpResponse httpResponse;
    public ConfigRESTRequestUrlArgs httpRequestArgs;

    /**
     * Leaves every field null, for code that fills the action itself.
     */
    public ConfigRESTAction() {
    }

    public ConfigRESTAction(JSONObject selfJO, boolean saveJO) {
        // selfJO must not be null here, because it is read without a check.
        super(selfJO, saveJO);
        // optString gives an empty string, not null, when the key is missing.
        id = selfJO.optString(Names.ID);
        actionType = selfJO.optString(Names.ACTION_TYPE);
        JSONObject jo = selfJO.optJSONObject(Names.HTTP_REQUEST);
        if (jo != null) {
            httpRequest = new ConfigRESTHttpRequest(jo, saveJO);
        }
        jo = selfJO.optJSONObject(Names.HTTP_RESPONSE);
        if (jo != null) {
            httpResponse = new ConfigRESTHttpResponse(jo, saveJO);
        }
        JSONArray jsonArray = selfJO.optJSONArray(Names.HTTP_REQUEST_ARGS);
        if (jsonArray != null) {
            httpRequestArgs = new ConfigRESTRequestUrlArgs(jsonArray, saveJO);
        }
    }

    public boolean hasValidHttpRequestArgs() {
        // Example: an args array of length 0 gives false, and so does a missing httpRequestArgs
        // key.
        return httpRequestArgs != null && httpRequestArgs.argsArray != null && httpRequestArgs.argsArray.length > 0;
    }

    private static final class Names {
        public static final String ID = "id";
        public static final String ACTION_TYPE = "actionType";
        public static final String HTTP_REQUEST = "httpRequest";
        public static final String HTTP_RESPONSE = "httpResponse";
        public static final String HTTP_REQUEST_ARGS = "httpRequestArgs";
    }
}
