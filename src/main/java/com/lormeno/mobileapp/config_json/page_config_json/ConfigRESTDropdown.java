/*
 * Turns the "options" array of a picker's JSON into ConfigRESTDropdownOption objects, one per
 * entry and in the same order.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The options of a picker view.
 */
public class ConfigRESTDropdown extends ConfigDataBaseCls {

    public ConfigRESTDropdownOption[] options;

    public ConfigRESTDropdown(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        JSONArray jsonArray = selfJO.optJSONArray(Names.OPTIONS);
        // Without the array, options stays null; an empty array gives a zero-length array.
        if (jsonArray != null) {
            options = new ConfigRESTDropdownOption[jsonArray.length()];
            for (int i = 0; i < options.length; i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                // An entry that isn't an object becomes an option with an empty label and value,
                // so no slot is null.
                options[i] = new ConfigRESTDropdownOption(jo != null ? jo : new JSONObject(), saveJO);
            }
        }
    }

    private static final class Names {
        public static final String OPTIONS = "options";
    }
}
