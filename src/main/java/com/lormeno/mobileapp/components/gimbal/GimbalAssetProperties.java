/*
 * Loads a fixed assets properties file once, at construction, into a ContentValues map and answers
 * queries for the app key and two boolean flags. Each line is split at its first '=', both sides
 * are trimmed, and only six recognized keys are kept, the two flags stored as booleans. If opening
 * or reading fails, the exception is logged and the map keeps whatever was read so far, so the
 * getters fall back to null or false.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.ContentValues;
import android.content.res.AssetManager;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GimbalAssetProperties {

    private static final String GIMBAL_ASSETS_FILE = "properties/usercontext.properties";

    // supported keys
    private static final String KEY_APP_CAPABILITIES = "app.capabilities";
    private static final String KEY_APP_KEY = "app.key";
    private static final String KEY_FEATURE_DESCRIPTION = "feature.description";
    private static final String KEY_FEATURE_NAME = "feature.name";
    private static final String KEY_CUSTOM_OPTIN_FLOW = "custom.opt.in.flow";
    private static final String KEY_DEBUG_PANEL = "debug.panel";

    private ContentValues mPropertyValues = new ContentValues();

    public GimbalAssetProperties(AssetManager assetMgr) {
        try {
            InputStream inputStream = assetMgr.open(GIMBAL_ASSETS_FILE);
            if (inputStream != null) {
                // set the inputStream to BufferedReader
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                // read properties
                String line = null;
                // readLine returns null at end of stream, which ends the loop after that last
                // pass; a line is stored only when both its key and its value pass the validity
                // check.
                do {
                    line = bufferedReader.readLine();
                    if (AppUtility.isValidString(line)) {
                        String key = getKeyInLine(line);
                        if (AppUtility.isValidString(key)) {
                            String val = getStrValueInLine(line);
                            if (AppUtility.isValidString(val)) {
                                putKeyValue(key, val);
                            }
                        }
                    }
                } while (line != null);

                if (inputStream != null)
                    inputStream.close();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Null when the key was absent or its line had no usable value.
     */
    public String getAppKey() {
        String appKey = null;
        if (mPropertyValues != null && mPropertyValues.containsKey(KEY_APP_KEY))
            appKey = mPropertyValues.getAsString(KEY_APP_KEY);

        return appKey;
    }

    /**
     * Flag values are stored as Boolean by putKeyValue, which getAsBoolean reads back; an absent
     * key gives false.
     */
    public boolean isCustomOptionIn() {
        boolean customOptin = false;
        if (mPropertyValues != null && mPropertyValues.containsKey(KEY_CUSTOM_OPTIN_FLOW))
            customOptin = mPropertyValues.getAsBoolean(KEY_CUSTOM_OPTIN_FLOW);

        return customOptin;
    }

    public boolean isDebugMode() {
        boolean debugMode = false;
        if (mPropertyValues != null && mPropertyValues.containsKey(KEY_DEBUG_PANEL))
            debugMode = mPropertyValues.getAsBoolean(KEY_DEBUG_PANEL);

        return debugMode;
    }

    /**
     * For "app.key = abc" the key is "app.key"; a line that starts with '=' or has none yields
     * null because the index must be greater than zero.
     */
    private String getKeyInLine(String line) {
        String key = null;
        if (AppUtility.isValidString(line)) {
            int index = line.indexOf("=");
            if (index > 0)
                key = line.substring(0, index).trim();
        }
        return key;
    }

    /**
     * Takes everything after the first '=', so "a=b=c" gives "b=c"; the same index rule as
     * getKeyInLine applies.
     */
    private String getStrValueInLine(String line) {
        String val = null;
        if (AppUtility.isValidString(line)) {
            int index = line.indexOf("=");
            if (index > 0) {
                index += "=".length();
                val = line.substring(index).trim();
            }
        }
        return val;
    }

    /**
     * Unrecognized keys are dropped and a repeated key overwrites the earlier one; for the two
     * flags only "true" in any case gives true, so "TRUE" is true while "yes" or "1" is false.
     */
    private void putKeyValue(String key, String value) {
        DebugLog.d("key="+key, "value="+value);
        if (KEY_APP_CAPABILITIES.equals(key))
            mPropertyValues.put(key, value);
        else if (KEY_APP_KEY.equals(key))
            mPropertyValues.put(key, value);
        else if (KEY_FEATURE_DESCRIPTION.equals(key))
            mPropertyValues.put(key, value);
        else if (KEY_FEATURE_NAME.equals(key))
            mPropertyValues.put(key, value);
        else if (KEY_CUSTOM_OPTIN_FLOW.equals(key) || KEY_DEBUG_PANEL.equals(key)) {
            if ("true".equalsIgnoreCase(value))
                mPropertyValues.put(key, true);
            else
                mPropertyValues.put(key, false);
        }
    }
}
