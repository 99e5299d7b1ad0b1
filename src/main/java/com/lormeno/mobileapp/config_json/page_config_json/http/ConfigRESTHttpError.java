/*
 * Holds one configured HTTP error entry, reading its action type, message and title from a JSON
 * object. Each missing key becomes an empty string, and the object passed in must be non-null.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigRESTHttpError extends ConfigDataBaseCls {

    public String actionType;
    public String message;
    public String title;

    public ConfigRESTHttpError(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        actionType = selfJO.optString(Names.ACTION_TYPE);
        message = selfJO.optString(Names.MESSAGE);
        title = selfJO.optString(Names.TITLE);
    }

    private static final class Names {

        public static final String ACTION_TYPE = "action_type";
        public static final String MESSAGE = "message";
        public static final String TITLE = "title";
    }
}
