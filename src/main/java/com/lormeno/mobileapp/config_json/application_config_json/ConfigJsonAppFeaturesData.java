/*
 * Parses the "appFeatures" section into three optional integration configs and a stand-alone flag.
 * Each integration block is built only when its key exists, inside its own try, so a key holding a
 * non-object value is logged through DebugLog and leaves just that field null. All three
 * sub-configs are created with requiresStorage false, while this object passes its own flag to the
 * base class.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration file storage class for Features that is used in current configuration.
 */

public class	ConfigJsonAppFeaturesData		extends ConfigJsonDataBaseCls {

    /**
     * These stay null when their key is missing, when the value is not a JSON object, or when
     * selfJO is null.
     */
    public ConfigJsonGimbalData                                             mGimbalConfig;
    public ConfigJsonCellforceData                                          mCellforceConfig;
    public ConfigJsonFastFillData                                           mFastFillConfig;

    public boolean                                      standAloneMode;

    public ConfigJsonAppFeaturesData(JSONObject selfJO, boolean requiresStorage) {

        super(selfJO, requiresStorage);

        if(selfJO != null) {

            String gimbalKey = ConfigJsonApplicationName.GIMBAL;
            if(selfJO.has(gimbalKey)) {
                try {
                    JSONObject configJO = selfJO.getJSONObject(gimbalKey);

                    mGimbalConfig = new ConfigJsonGimbalData(configJO, false);
                }
                catch(JSONException e) {
                    DebugLog.e(e);
                }
            }

            String cellforceKey = ConfigJsonApplicationName.CELLFORCE;
            if(selfJO.has(cellforceKey)) {
                try {
                    JSONObject configJO = selfJO.getJSONObject(cellforceKey);

                    mCellforceConfig = new ConfigJsonCellforceData(configJO, false);
                }
                catch(JSONException e) {
                    DebugLog.e(e);
                }
            }

            String fastfillKey = ConfigJsonApplicationName.FASTFILL;
            if(selfJO.has(fastfillKey)) {
                try {
                    JSONObject configJO = selfJO.getJSONObject(fastfillKey);

                    mFastFillConfig = new ConfigJsonFastFillData(configJO, false);
                }
                catch(JSONException e) {
                    DebugLog.e(e);
                }
            }

            // optBoolean yields false when the key is absent, so stand-alone mode is off unless
            // the JSON sets it.
            standAloneMode = selfJO.optBoolean(ConfigJsonApplicationName.STAND_ALONE_MODE);

        }
    }

    /**
     * Class with constants for the names used in a JSON object of the Features config data.
     */
	public static final class ConfigJsonApplicationName {

        /**
         * Keys are matched case-sensitively against the JSON, so "fastfill" does not match
         * "fastFill".
         */
        public static final String STAND_ALONE_MODE = "standAloneMode";

        public static final String GIMBAL = "gimbal";

        public static final String CELLFORCE = "cellforce";

        public static final String FASTFILL = "fastfill";
	}
}
