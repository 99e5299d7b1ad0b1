/*
 * Reads the FastFill section's enabled flag from its JSON object; mEnabled stays false when the
 * object is null.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

/**
 * Configuration storage class for Jumio FastFill that is used in current configuration.
 */
public class	ConfigJsonFastFillData					extends ConfigJsonDataBaseCls {

    public boolean                                      mEnabled = false;

    public ConfigJsonFastFillData(JSONObject selfJO, boolean requiresStorage) {

        super(selfJO, requiresStorage);

        if(selfJO != null) {

            // optBoolean gives false when the key is missing or not a boolean, and it also accepts
            // the texts "true" and "false".
            mEnabled = selfJO.optBoolean(ConfigJsonFastFillName.enabled);
        }
    }

    public final class ConfigJsonFastFillName {
        public static final String enabled = "enabled";
    }
}
