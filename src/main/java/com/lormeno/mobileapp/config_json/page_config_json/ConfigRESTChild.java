/*
 * Holds one navigation button's base and theme data together with the triggers and actions it
 * runs. It is built either from ready-made parts or from JSON, where the triggers come from the
 * "action_triggers" object.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONObject;

/**
 * One entry of a page's navigation view: a button (base and theme) and the actions its triggers run.
 */
public class ConfigRESTChild extends ConfigBaseAndTheme {

    public ConfigRESTActionTriggers actionTriggers;

    /**
     * The triggers object is stored as given and may be null.
     */
    public ConfigRESTChild(ConfigJsonBaseData base, ConfigJsonThemeData theme, ConfigRESTActionTriggers actionTriggers) {
        super(base, theme);
        this.actionTriggers = actionTriggers;
    }

    public ConfigRESTChild(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        JSONObject jo = selfJO.optJSONObject(Names.ACTION_TRIGGERS);
        // Without an "action_triggers" object the field stays null, so a child built from such
        // JSON runs no actions.
        if (jo != null) {
            actionTriggers = new ConfigRESTActionTriggers(jo, saveJO);
        }
    }

    private static final class Names {
        public static final String ACTION_TRIGGERS = "action_triggers";
    }
}
