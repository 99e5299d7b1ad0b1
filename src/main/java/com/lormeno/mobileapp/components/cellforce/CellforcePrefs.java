/*
 * Stores Cellforce registration state in its own private SharedPreferences file: a registered
 * flag, a JSON snapshot of the registration parameters, and the raw beacon and fence JSON texts.
 * The snapshot lets a caller compare new parameters with the last saved ones, because both sides
 * go through the same conversion. That conversion drops the action entry and turns each value into
 * text. Writes use apply, so later reads in the process see them at once and the disk write
 * happens in the background.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * What the app keeps of its Cellforce registration: whether the device is registered, the
 * parameters it was registered with, and the last beacon and fence target lists.
 */
public class CellforcePrefs {

    private static final String PREFS_FILE = "com.lormeno.cellforce_prefs";
    private static final String KEY_DEVICE_REGISTERED = "device_registered";
    private static final String KEY_REGISTER_PARAMS = "register_params";
    private static final String KEY_BEACONS = "beacons";
    private static final String KEY_FENCES = "fences";

    private final SharedPreferences mPrefs;

    public CellforcePrefs(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public boolean getDeviceRegistered() {
        return mPrefs.getBoolean(KEY_DEVICE_REGISTERED, false);
    }

    public void putDeviceRegistered(boolean registered) {
        mPrefs.edit().putBoolean(KEY_DEVICE_REGISTERED, registered).apply();
    }

    public void putRegisterParams(ContentValues params) {
        mPrefs.edit().putString(KEY_REGISTER_PARAMS, toJson(params)).apply();
    }

    /** Whether the parameters differ from those the device was registered with (the action aside). */
    public boolean isParamsChanged(ContentValues params) {
        // With nothing saved yet the stored value is null, so any parameters count as changed,
        // even none at all, which give "{}".
        return !toJson(params).equals(mPrefs.getString(KEY_REGISTER_PARAMS, null));
    }

    public String getBeasonsJsonString() {
        return mPrefs.getString(KEY_BEACONS, null);
    }

    public String getFencesJsonString() {
        return mPrefs.getString(KEY_FENCES, null);
    }

    public void putTargetsJsonStrings(String beaconsJson, String fencesJson) {
        mPrefs.edit().putString(KEY_BEACONS, beaconsJson).putString(KEY_FENCES, fencesJson).apply();
    }

    private static String toJson(ContentValues params) {
        JSONObject jo = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.valueSet()) {
                if (!CellforceReqUnregister.CellforceUnregisterParams.ACTION.equals(entry.getKey())) {
                    try {
                        // Values are compared as text: an Integer 5 and a String "5" give the same
                        // snapshot.
                        jo.put(entry.getKey(), String.valueOf(entry.getValue()));
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return jo.toString();
    }
}
