/*
 * Reads a transition's direction number and type string from one JSON object.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonTransitionData extends ConfigDataBaseCls {
    public ConfigJsonTransitionData(JSONObject transitionJO, boolean saveJO) {
        super(transitionJO, saveJO);

        // direction falls back to 0 when it is missing or not numeric, and type becomes "" when
        // missing. The field initializers below run before this body, so they do not reset these
        // values.
        mDirection  = transitionJO.optInt(ConfigJsonTransitionNames.direction, 0);
        mType       = transitionJO.optString(ConfigJsonTransitionNames.type);

    }

    public int       mDirection                         = 0;
    public String    mType                              = null;

    public static final class ConfigJsonTransitionNames {
        public static final String  direction       = "direction";
        public static final String  type            = "type";

    }
}
