/*
 * Base for the preference stores: it opens a named preferences file and offers string and boolean
 * writes plus string and JSON reads. Writes go through commit, so they block until the file is
 * written. Reads return null when a key is missing.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPrefsBase {
    protected Context mContext;
    protected SharedPreferences mPrefs;

    protected SmartPrefsBase(Context ctx, String prefsFile) {
        mContext = ctx;
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        mPrefs = mContext.getSharedPreferences(prefsFile, 0);
    }


    protected void putStringValue(String key, String value) {
        // A null value removes the key, since Editor.putString treats null as a removal.
        mPrefs.edit().putString(key, value).commit();
    }

    protected String getStringValue(String key) {
        return mPrefs.getString(key, null);
    }

    protected void putBooleanValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * A parse failure prints the stack trace and returns null, so callers cannot tell corrupt JSON
     * from a missing key.
     */
    protected JSONObject getJsonObject(String keyString) {
        JSONObject jsonObject = null;
        String jsonString = getStringValue(keyString);
        if (jsonString != null) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException ex) {
                jsonObject = null;
                ex.printStackTrace();
            }
        }
        return jsonObject;
    }

}
