/*
 * Reads paging settings: the REST mapping for the next page and an optional list of GET
 * parameters, which is handed to ConfigRESTPaginationRequestParams.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTPagination extends ConfigDataBaseCls {

    public String restNextMapping;
    public ConfigRESTPaginationRequestParams requestParams;

    public ConfigRESTPagination(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        restNextMapping = selfJO.optString(Names.REST_NEXT_MAPPING);

        JSONArray jsonArray = selfJO.optJSONArray(Names.REQUEST_GET_PARAMS);

        // requestParams stays null unless the array has at least one entry, so callers must
        // null-check it before asking for parameter values.
        if ((jsonArray != null) && (jsonArray.length() > 0)) {
            requestParams = new ConfigRESTPaginationRequestParams(jsonArray);
        }
    }

    private static final class Names {

        public static final String REST_NEXT_MAPPING = "rest_next_mapping";
        public static final String REQUEST_GET_PARAMS = "request_get_parameters";
    }

}
