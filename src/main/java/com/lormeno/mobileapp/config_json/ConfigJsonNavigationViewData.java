/*
 * Parses a navigation view JSON object into an optional nav button, an array of child entries and
 * an optional theme. The button reuses the caller's save flag, while the theme is always built
 * with false. Parsing of the children is handed to ParseConfigDataUtils. A null JSON object leaves
 * all three fields null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonNavigationViewData extends ConfigDataBaseCls{
    private static final String TAG = ConfigJsonNavigationViewData.class.getSimpleName();

    public ConfigJsonNavButtonData mNavButton		        = null;
    public ConfigJsonChildData[]        mChildDataArr                = null;
    public ConfigJsonThemeData mTheme                            = null;

    public ConfigJsonNavigationViewData(JSONObject navViewJO, boolean saveJO) {
        super(navViewJO, saveJO);

        if (navViewJO != null) {
            // Skipped when navButton is missing or is not a JSON object, which leaves mNavButton
            // null.
            JSONObject navButtonJO = navViewJO.optJSONObject(ConfigJsonNavigationViewNames.navButton);
            if (navButtonJO != null) {
                mNavButton = new ConfigJsonNavButtonData(navButtonJO, saveJO);
            }
            // Receives the whole view object, not a sub-array, and its result is stored exactly as
            // returned.
            mChildDataArr = ParseConfigDataUtils.parseListViewChildren(navViewJO);

            // With the has check and the null test together, a theme key holding a non-object
            // value leaves mTheme null.
            if ((navViewJO.has(ConfigJsonNavigationViewNames.theme))) {
                JSONObject themeJO = navViewJO.optJSONObject(ConfigJsonNavigationViewNames.theme);
                if (themeJO != null) {
                    mTheme = new ConfigJsonThemeData(themeJO, false);
                }
            }
        }

    }

    public static final class ConfigJsonNavigationViewNames {
		public static final String	children                = "children";
        public static final String  navButton               = "navButton";
        public static final String  theme                   = "theme";
    }
}
