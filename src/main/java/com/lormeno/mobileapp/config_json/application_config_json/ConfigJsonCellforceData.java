/*
 * Holds the Cellforce settings read from its JSON block: an enabled flag, an API key and three
 * service URLs. All of them are read with opt getters, so absent keys give false or "" instead of
 * throwing.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

/**
 * Configuration storage class for Cellforce that is used in current configuration. 
 */
public class	ConfigJsonCellforceData					extends ConfigJsonDataBaseCls {

    /**
     * This flag stays false when selfJO is null or the key is missing, so the config reads as
     * disabled unless "enabled" is set to true.
     */
    public boolean                                      mEnabled = false;

    public String                                        mCellforceApiKey;

    public String                                       mDeviceRegistrationURL;

    public String                                       mCustomLocationURL;

    public String                                       mCustomTargetListURL;

    public ConfigJsonCellforceData(JSONObject selfJO, boolean requiresStorage) {

        super(selfJO, requiresStorage);

        if(selfJO != null) {

            mEnabled = selfJO.optBoolean(
                    ConfigJsonCellforceName.enabled);

            mCellforceApiKey = selfJO.optString(
                    ConfigJsonCellforceName.apiKey);

            mDeviceRegistrationURL = selfJO.optString(
                    ConfigJsonCellforceName.deviceRegistrationURL);

            mCustomLocationURL = selfJO.optString(
                    ConfigJsonCellforceName.customLocationURL);

            mCustomTargetListURL = selfJO.optString(
                    ConfigJsonCellforceName.customTargetListURL);
        }
    }

    /**
     * This is a non-static inner class, yet its compile-time constant strings can still be read
     * through the class name without an enclosing instance.
     */
    public final class ConfigJsonCellforceName {
        public static final String enabled = "enabled";
        public static final String apiKey = "apiKey";
        public static final String deviceRegistrationURL = "deviceRegistrationURL";
        public static final String customLocationURL = "customLocationURL";
        public static final String customTargetListURL = "customTargetListURL";
    }
}
