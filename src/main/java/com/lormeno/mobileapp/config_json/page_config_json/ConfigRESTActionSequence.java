/*
 * Builds the ordered list of actions one trigger runs from the JSON object's "actions" array,
 * turning each entry into a ConfigRESTAction.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The actions one trigger runs, in order.
 */
public class ConfigRESTActionSequence extends ConfigDataBaseCls {

    public ConfigRESTAction[] actions;

    public ConfigRESTActionSequence(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        JSONArray jsonArray = selfJO.optJSONArray(Names.ACTIONS);
        // A missing or empty array leaves actions null, so callers must check it before iterating.
        if (jsonArray != null && jsonArray.length() > 0) {
            actions = new ConfigRESTAction[jsonArray.length()];
            for (int i = 0; i < actions.length; i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                // An entry that isn't a JSON object becomes an action built from an empty object,
                // so no slot is null and positions match the JSON array.
                actions[i] = new ConfigRESTAction(jo != null ? jo : new JSONObject(), saveJO);
            }
        }
    }

    private static final class Names {
        public static final String ACTIONS = "actions";
    }
}
