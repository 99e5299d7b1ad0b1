/*
 * Turns a raw JSON string into the page tree. It reads message and status, then hands the
 * "pageObj" object to ConfigRESTPageObj, which builds the navigation view and components below it.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRESTPage extends ConfigDataBaseCls {

    public ConfigRESTPageObj pageObj;
    public String message;
    public String status;

    public ConfigRESTPage(String selfJsonString, boolean saveJO) {
        JSONObject selfJO = null;
        try {
            // Malformed text is only logged, so every field stays null and the caller gets an
            // empty object instead of an exception.
            selfJO = new JSONObject(selfJsonString);
        } catch(JSONException e) {
            DebugLog.ex(e);
        }

        if (selfJO != null) {
            if(saveJO) {
                mSelfJO = selfJO;
            }

            message = selfJO.optString(Names.MESSAGE);
            status = selfJO.optString(Names.STATUS);

            JSONObject pageObjJO = selfJO.optJSONObject(Names.PAGE_OBJ);
            if (pageObjJO != null) {
                pageObj = new ConfigRESTPageObj(pageObjJO, saveJO);
            }
        }
    }

    private static final class Names {

        public static final String MESSAGE = "message";
        public static final String PAGE_OBJ = "pageObj";
        public static final String STATUS = "status";

    }

}
