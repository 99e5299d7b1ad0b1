/*
 * Reads a picker option's label and value strings from JSON.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * One option of a picker: the label shown and the value sent.
 */
public class ConfigRESTDropdownOption extends ConfigDataBaseCls {

    public String label;
    public String value;

    public ConfigRESTDropdownOption(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        // Both fields use optString, so an absent key gives the empty string rather than null.
        label = selfJO.optString(Names.LABEL);
        value = selfJO.optString(Names.VALUE);
    }

    private static final class Names {
        public static final String LABEL = "label";
        public static final String VALUE = "value";
    }
}
