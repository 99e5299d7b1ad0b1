/*
 * Parses a navigation view JSON object into an optional theme, an optional nav button and a child
 * list. Each part stays null when its key is absent or holds the wrong JSON type. A null input
 * leaves every field null once the base constructor has run.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTNavigationView extends ConfigDataBaseCls {

    public ConfigJsonThemeData theme;
    public ConfigRESTNavButton navButton;
    public ConfigRESTChild[] childrenArr;

    public ConfigRESTNavigationView(JSONObject navViewJO, boolean saveJO) {
        super(navViewJO, saveJO);

        if(navViewJO != null) {
            JSONObject jo = navViewJO.optJSONObject(Names.theme);
            if(jo != null) {
                theme = new ConfigJsonThemeData(jo, false);
            }

            jo = navViewJO.optJSONObject(Names.navButton);
            if (jo != null) {
                navButton = new ConfigRESTNavButton(jo, saveJO);
            }

            JSONArray jsonArr = navViewJO.optJSONArray(Names.children);
            if (jsonArr != null && jsonArr.length() > 0) {
                int LEN = jsonArr.length();
                // The array keeps the JSON length, so an entry that is not an object leaves a null
                // slot at its index; for example [{...}, 5] gives a two-slot array whose second
                // slot is null.
                childrenArr = new ConfigRESTChild[LEN];

                for (int i = 0; i < LEN; i++) {
                    jo = jsonArr.optJSONObject(i);
                    if (jo != null) {
                        // Children and the theme are built with saveJO false whatever the caller
                        // passed; only the nav button receives the caller's flag.
                        childrenArr[i] = new ConfigRESTChild(jo, false);
                    }
                }
            }
        }
    }

    private static final class Names {

        public static final String theme = "theme";
        public static final String navButton = "navButton";
        public static final String children = "children";
    }

}
