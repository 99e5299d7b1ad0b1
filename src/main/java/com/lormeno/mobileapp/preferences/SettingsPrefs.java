/*
 * Static helpers over the app's default SharedPreferences, separate from the SmartPrefsBase files.
 * They cover carousel container ids per module, the auto-rotate and auto-refresh settings (whose
 * keys come from string resources), and a location mode with its city or zip text. Every call
 * fetches the default preferences again, and every write commits synchronously.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SettingsPrefs {

	/** Location as City, State or Zip Code */
    public static final int VALUE_FLEX_LOCATION_USE_CITY = 3;
    public static final int VALUE_FLEX_LOCATION_USE_ZIP = 2;
    public static final int VALUE_FLEX_LOCATION_USE_GPS = 1;
    /**
     * Zero is the default returned by getFlexLocationSettings when no mode has been saved.
     */
    public static final int VALUE_FLEX_LOCATION_UNKNOWN = 0;

	private static final String KEY_FLEX_LOCATION_SETTINGS = "key_flex_location_settings";
	private static final String KEY_FLEX_LOCATION_CITY_ZIP = "key_flex_location_city_zip";

	/**
	 * Formatted with the module id; id "7" gives "carousel_moudle_container_id_mboid_7". The key
	 * text must stay exactly as written, or stored values stop being found.
	 */
	private static final String KEY_CAROUSEL_MODULE_CONTAINER_ID_FORMAT = "carousel_moudle_container_id_mboid_%s";


    /**
     * Returns 0 both when moduleId is empty and when no id was stored, so 0 is the only "not set"
     * signal.
     */
    public static int getCarouselModuleContainerId(Context ctx, String moduleId) {
        int returnId = 0;
        if (!TextUtils.isEmpty(moduleId)) {
            String key = String.format(KEY_CAROUSEL_MODULE_CONTAINER_ID_FORMAT, moduleId);
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            returnId = mPrefs.getInt(key, 0);
        }
        return returnId;
    }

    /**
     * An empty or null moduleId is ignored without any write.
     */
    public static void setCarouselModuleContainerId(Context ctx, String moduleId, int resId) {
        if (!TextUtils.isEmpty(moduleId)) {
            String key = String.format(KEY_CAROUSEL_MODULE_CONTAINER_ID_FORMAT, moduleId);
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putInt(key, resId);
            ed.commit();
        }
    }

    /** Auto rotate screen setting */
    public static boolean getAutoRotateScreen(Context ctx){
        String KEY = ctx.getString(R.string.key_settings_auto_rotate_screen);
        return getBooleanValue(ctx, KEY, false);
    }
    /**
     * With overwriteIfExist false the value is written only if the key is absent, so a default can
     * be seeded without replacing a stored value.
     */
    public static void setAutoRotateScreen(Context ctx,boolean value,boolean overwriteIfExist){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String KEY = ctx.getString(R.string.key_settings_auto_rotate_screen);
        if (!mPrefs.contains(KEY) || overwriteIfExist) {
            setBooleanValue(ctx, KEY, value);
        }
    }

    /** Auto refresh interval setting **/
    public static long getAutoRefreshIntervalMillis(Context ctx){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String KEY = ctx.getString(R.string.key_settings_auto_refresh_interval);
        // The interval is kept as a string with default "0", giving 0 when unset; non-numeric text
        // makes Long.parseLong throw NumberFormatException.
        String data = mPrefs.getString(KEY, "0");
        return Long.parseLong(data);
    }

	public static int getFlexLocationSettings(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(KEY_FLEX_LOCATION_SETTINGS, VALUE_FLEX_LOCATION_UNKNOWN);
	}

    /**
     * Only the mode changes; any city or zip text saved earlier stays stored.
     */
    public static void setFlexLocationUseGPS(Context ctx){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt(KEY_FLEX_LOCATION_SETTINGS, VALUE_FLEX_LOCATION_USE_GPS);
        ed.commit();
    }

    public static String getFlexLocationCityZip(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_FLEX_LOCATION_CITY_ZIP, null);
    }

	/**
	 * The mode and the location text are written in one editor and one commit, so both are stored
	 * together.
	 */
	public static void setFlexLocationUseZip(Context ctx, String locBycItem){
        DebugLog.d("zip="+locBycItem);
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt(KEY_FLEX_LOCATION_SETTINGS, VALUE_FLEX_LOCATION_USE_ZIP);
        ed.putString(KEY_FLEX_LOCATION_CITY_ZIP, locBycItem);
        ed.commit();
    }

    /**
     * Same as setFlexLocationUseZip but records the city mode, value 3; both modes share
     * KEY_FLEX_LOCATION_CITY_ZIP.
     */
    public static void setFlexLocationUseCity(Context ctx, String locBycItem){
        DebugLog.d("city="+locBycItem);
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt(KEY_FLEX_LOCATION_SETTINGS, VALUE_FLEX_LOCATION_USE_CITY);
        ed.putString(KEY_FLEX_LOCATION_CITY_ZIP, locBycItem);
        ed.commit();
    }

    /**
     * Returns defValue when the key is absent.
     */
    protected static boolean getBooleanValue(Context ctx, String KEY, boolean defValue) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean(KEY, defValue);
    }

    /**
     * Writes synchronously through commit, the way the other setters in this class do.
     */
    protected static void setBooleanValue(Context ctx, String KEY, boolean value) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(KEY, value);
        editor.commit();
    }
}
