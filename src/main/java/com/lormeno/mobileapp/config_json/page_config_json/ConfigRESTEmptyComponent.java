/*
 * Extends general view data with the child views that a component shows while it has no data, read
 * from the "views" array.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view a component shows while it has no data: a general view with its own child views.
 */
public class ConfigRESTEmptyComponent extends ConfigJsonGeneralViewData {

    public ConfigRESTView[] views;

    public ConfigRESTEmptyComponent(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        JSONArray jsonArray = selfJO.optJSONArray(Names.VIEWS);
        if (jsonArray != null) {
            // Slots for entries that aren't JSON objects stay null, unlike in ConfigRESTDropdown,
            // so code walking views must skip nulls. Without the array, views stays null.
            views = new ConfigRESTView[jsonArray.length()];
            for (int i = 0; i < views.length; i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                if (jo != null) {
                    views[i] = new ConfigRESTView(jo, saveJO);
                }
            }
        }
    }

    private static final class Names {
        public static final String VIEWS = "views";
    }
}
