/*
 * Converts a JSON array of sharable field objects into mSharableFieldDataArr, one
 * ConfigJsonSharableFieldData per element, each built with the save flag off.
 */
package com.lormeno.mobileapp.config_json;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonSharableFieldsData {
    private static final String TAG = ConfigJsonSharableFieldsData.class.getSimpleName();

    public ConfigJsonSharableFieldsData(JSONArray sharableFieldDataJArr) {
        // A null or empty array leaves mSharableFieldDataArr null, so callers must check it before
        // indexing.
        if (sharableFieldDataJArr != null) {
            final int arrLen = sharableFieldDataJArr.length();
            if (arrLen > 0) {
                mSharableFieldDataArr = new ConfigJsonSharableFieldData[arrLen];
                for (int i = 0; i < arrLen; i++) {
                    try {
                        // A non-object element throws JSONException. It is logged under TAG and
                        // its slot stays null, so the array length always matches the input
                        // length.
                        final JSONObject JO = sharableFieldDataJArr.getJSONObject(i);
                        this.mSharableFieldDataArr[i] = new ConfigJsonSharableFieldData(JO, false);
                    } catch (JSONException jsonEx) {
                        Log.d(TAG, String.format("ConfigJsonSharableFieldsData: i=%d/%d, ex=%s", i, arrLen, jsonEx.getMessage()));
                    }
                }
            }
        }
    }

    /**
     * This initializer runs before the constructor body, so it does not clear the array built
     * above.
     */
    public ConfigJsonSharableFieldData[] mSharableFieldDataArr = null;

}
