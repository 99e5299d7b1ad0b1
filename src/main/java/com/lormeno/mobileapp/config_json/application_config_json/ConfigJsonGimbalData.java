package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

/**
 * Configuration storage class for Gimbal (beacons and places) that is used in current configuration.
 */
public class	ConfigJsonGimbalData					extends ConfigJsonDataBaseCls {

    public boolean                                      mEnabled = false;

    public String                                       mGimbalApiKey;

    /** Page of a custom opt-in screen; empty when the app uses the plain opt-in */
    public String                                       mOptInUrl;

    /** The module (backend id) of the custom opt-in screen */
    public String                                       mMboId;

    public ConfigJsonGimbalData(JSONObject selfJO, boolean requiresStorage) {

        super(selfJO, requiresStorage);

        if(selfJO != null) {

            mEnabled = selfJO.optBoolean(ConfigJsonGimbalName.enabled);

            mGimbalApiKey = selfJO.optString(ConfigJsonGimbalName.apiKey);

            mOptInUrl = selfJO.optString(ConfigJsonGimbalName.optInUrl);

            mMboId = selfJO.optString(ConfigJsonGimbalName.mboId);
        }
    }

    public final class ConfigJsonGimbalName {
        public static final String enabled = "enabled";
        public static final String apiKey = "apiKey";
        public static final String optInUrl = "optInUrl";
        public static final String mboId = "mboId";
    }
}
