/*
 * Copies the username, password and token strings out of one JSON object into public fields, after
 * the object and save flag go to the base constructor.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonKeysData extends ConfigDataBaseCls {

    public String                       username                                = null;
    public String                       password                                = null;
    public String                       token                                   = null;

    public ConfigJsonKeysData(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        // optString yields an empty string for a missing key, so after construction these fields
        // hold "" rather than their null initial values.
        this.username = selfJO.optString(ConfigJsonKeysNames.USERNAME);
        this.password = selfJO.optString(ConfigJsonKeysNames.PASSWORD);
        this.token    = selfJO.optString(ConfigJsonKeysNames.TOKEN);
    }

    public static final class ConfigJsonKeysNames {

        public static final String  USERNAME      = "username";
        public static final String  PASSWORD      = "password";
        public static final String  TOKEN         = "token";

    }
}
