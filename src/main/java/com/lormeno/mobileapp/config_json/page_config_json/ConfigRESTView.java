/*
 * Adds three optional sub-blocks to the shared base-and-theme parse, all read from the same
 * object: an app block target, action triggers and a REST dropdown. Each one stays null when its
 * key is missing or does not hold an object.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonAppBlockTargetData;

import org.json.JSONObject;

public class ConfigRESTView extends ConfigBaseAndTheme {

    public ConfigJsonAppBlockTargetData appBlockTarget = null;
    public ConfigRESTActionTriggers actionTriggers;
    public ConfigRESTDropdown dropdown;

    public ConfigRESTView(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        // selfJO must be non-null, because it is dereferenced right after the base constructor.
        JSONObject jo = selfJO.optJSONObject(Names.APP_BLOCK_TARGET);
        if (jo != null) {
            appBlockTarget = new ConfigJsonAppBlockTargetData(jo, saveJO);
        }

        jo = selfJO.optJSONObject(Names.ACTION_TRIGGERS);
        if (jo != null) {
            actionTriggers = new ConfigRESTActionTriggers(jo, saveJO);
        }

        jo = selfJO.optJSONObject(Names.REST_DROPDOWN);
        if (jo != null) {
            dropdown = new ConfigRESTDropdown(jo, saveJO);
        }
    }

    private static final class Names {

        public static final String APP_BLOCK_TARGET = "appBlockTarget";
        public static final String ACTION_TRIGGERS = "action_triggers";
        public static final String REST_DROPDOWN = "rest_dropdown";
    }

}
