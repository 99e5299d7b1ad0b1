package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A view's or component's triggers ("LOAD", "CLICK", "SUBMIT", "DELETE"...), each with the
 * sequence of actions it runs: { "CLICK": { "actions": [ {...}, ... ] }, ... }.
 */
public class ConfigRESTActionTriggers extends ConfigDataBaseCls {

    private final Map<String, ConfigRESTActionSequence> mSequences = new HashMap<String, ConfigRESTActionSequence>();

    public ConfigRESTActionTriggers(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        Iterator<String> triggers = selfJO.keys();
        while (triggers.hasNext()) {
            String trigger = triggers.next();
            JSONObject jo = selfJO.optJSONObject(trigger);
            if (jo != null) {
                mSequences.put(trigger, new ConfigRESTActionSequence(jo, saveJO));
            }
        }
    }

    /** @return the actions the trigger runs, null when the trigger isn't configured */
    public ConfigRESTActionSequence getActionSequence(String trigger) {
        return mSequences.get(trigger);
    }

    /** @return the trigger's first action of the given type, null when it has none */
    public ConfigRESTAction getAction(String trigger, String actionType) {
        ConfigRESTActionSequence sequence = mSequences.get(trigger);
        if (sequence != null && sequence.actions != null) {
            for (ConfigRESTAction action : sequence.actions) {
                if (actionType != null && actionType.equals(action.actionType)) {
                    return action;
                }
            }
        }
        return null;
    }
}
