/*
 * Collects upload settings from a JSON object: the target url and type, a token key, latitude and
 * longitude key names, a date pointers string, limits on distance and item count, and an optional
 * list of POST parameters. Both limits fall back to NO_LIMIT, which is -1, when absent. Each
 * parameter entry is parsed by ConfigJsonPostParamsData. Only the params read is guarded by a try
 * block.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonUploadData extends ConfigDataBaseCls {

    // Class constants.
    public static int NO_LIMIT = -1;

    // Member variables.
    public String datePointers;
    /**
     * Stays null unless the JSON holds a "params" array.
     */
    public ConfigJsonPostParamsData params;
    public String latitudeKey;
    public String longitudeKey;
    /**
     * Both limits hold NO_LIMIT (-1) when the JSON omits them, so a 0 here means an explicit zero
     * rather than no limit.
     */
    public int maxDistanceMiles;
    public int maxItemCount;
    public String tokenKey;
    public String type;
    public String url;

    public ConfigJsonUploadData(JSONObject uploadJO, boolean saveJO) {
        super(uploadJO, saveJO);

        // These three strings are read through JSONUtility instead of optString. The string fields
        // read at the end use optString and get "" when missing.
        this.datePointers = JSONUtility.optStringFromJsonObject(uploadJO, ConfigJsonUploadNames.DATE_POINTERS);
        this.latitudeKey = JSONUtility.optStringFromJsonObject(uploadJO, ConfigJsonUploadNames.LATITUDE_KEY);
        this.longitudeKey = JSONUtility.optStringFromJsonObject(uploadJO, ConfigJsonUploadNames.LONGITUDE_KEY);
        // Example: {"maxItemCount":25} gives maxItemCount 25 and maxDistanceMiles -1. A
        // non-numeric value also falls back to -1.
        this.maxDistanceMiles = uploadJO.optInt(ConfigJsonUploadNames.MAX_DISTANCE_MILES, NO_LIMIT);
        this.maxItemCount = uploadJO.optInt(ConfigJsonUploadNames.MAX_ITEM_COUNT, NO_LIMIT);

        // params stays null when the key is absent, or when its value is not a JSON array, since
        // getJSONArray then throws. An empty array still builds a params object, whose param array
        // is null.
        if (uploadJO.has(ConfigJsonUploadNames.PARAMS)) {
            try {
                final JSONArray paramsJArr = uploadJO.getJSONArray(ConfigJsonUploadNames.PARAMS);
                this.params = new ConfigJsonPostParamsData(paramsJArr);
            } catch (JSONException e) {
                this.params = null;
            }
        }

        // Missing keys give "" here, so an absent url reaches callers as an empty string, not
        // null.
        this.tokenKey = uploadJO.optString(ConfigJsonUploadNames.TOKEN_KEY);
        this.type = uploadJO.optString(ConfigJsonUploadNames.TYPE);
        this.url = uploadJO.optString(ConfigJsonUploadNames.URL);
    }

    public static final class ConfigJsonUploadNames {
        public static final String DATE_POINTERS = "datePointers";
        public static final String LATITUDE_KEY = "latitudeKey";
        public static final String LONGITUDE_KEY = "longitudeKey";
        public static final String MAX_DISTANCE_MILES = "maxDistanceMiles";
        public static final String MAX_ITEM_COUNT = "maxItemCount";
        public static final String PARAMS = "params";
        public static final String TOKEN_KEY = "tokenKey";
        public static final String TYPE = "type";
        public static final String URL = "url";
    }
}
