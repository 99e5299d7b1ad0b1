/*
 * Adds an optional action-triggers block to the shared nav button parse, read from the same JSON
 * object the parent constructor receives.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonNavButtonData;

import org.json.JSONObject;

public class ConfigRESTNavButton extends ConfigJsonNavButtonData {

    public ConfigRESTActionTriggers actionTriggers;

    public ConfigRESTNavButton(JSONObject navViewJO, boolean saveJO) {
        super(navViewJO, saveJO);

        // A missing or non-object "action_triggers" value leaves actionTriggers null, so callers
        // must null-check it.
        JSONObject jo = navViewJO.optJSONObject(Names.ACTION_TRIGGERS);
        if (jo != null) {
            actionTriggers = new ConfigRESTActionTriggers(jo, saveJO);
        }
    }

    private static final class Names {

        public static final String ACTION_TRIGGERS = "action_triggers";

    }
}
