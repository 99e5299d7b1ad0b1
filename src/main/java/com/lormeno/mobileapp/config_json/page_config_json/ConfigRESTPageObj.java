/*
 * Builds one page from its JSON object: an id, a title taken from a nested object, an optional
 * navigation view and the component list. It passes saveJO down to each child it creates.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTPageObj extends ConfigDataBaseCls {

    public String id;
    public String title;
    public ConfigRESTNavigationView navigationView;
    public ConfigRESTComponent[] componentArr;

    public ConfigRESTPageObj(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        // selfJO must be non-null here, and a missing "id" yields an empty string rather than
        // null.
        id = selfJO.optString(Names.ID);

        JSONObject jo = selfJO.optJSONObject(Names.TITLE);
        if (jo != null) {
            // The title is nested, so {"title":{"StaticValue":"Home"}} gives "Home", while a plain
            // string under "title" leaves title null.
            title = jo.optString(Names.STATIC_PAGE_TITLE);
        }

        jo = selfJO.optJSONObject(Names.NAVIGATION_VIEW);
        if (jo != null) {
            navigationView = new ConfigRESTNavigationView(jo, saveJO);
        }

        JSONArray jsonArray = selfJO.optJSONArray(Names.COMPONENTS);
        if (jsonArray != null) {
            int LEN = jsonArray.length();
            if (LEN > 0) {
                // An empty or absent array leaves componentArr null. Array entries that are not
                // objects leave null slots.
                componentArr = new ConfigRESTComponent[LEN];

                for (int i = 0; i < LEN; i++) {
                    jo = jsonArray.optJSONObject(i);
                    if (jo != null) {
                        componentArr[i] = new ConfigRESTComponent(jo, saveJO);
                    }
                }
            }

        }
    }

    private static final class Names {

        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String NAVIGATION_VIEW = "NavigationView";
        public static final String COMPONENTS = "components";

        public static final String STATIC_PAGE_TITLE = "StaticValue";
    }

}
