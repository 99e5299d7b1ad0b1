/*
 * Per-applet SharedPreferences file named "WebApplet_<mboId>". It holds the last installed applet
 * version and whether a downloaded zip is available locally.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.content.Context;

import com.lormeno.mobileapp.preferences.SmartPrefsBase;

public final class WebAppletPrefs extends SmartPrefsBase {

	public static final String FILE_WEB_APP = "WebApplet_%s";
	
	public static final String KEY_WEB_APPLET_VERSION = "web_applet_version";
	public static final String KEY_WEB_APPLET_LOCAL = "web_applet_local";
	
	public WebAppletPrefs(Context context, String prefsFile) {
		super(context, prefsFile);
	}

	public boolean commitWebAppletVersion(double lastUpdateDate) {
		// SharedPreferences has no double type, so the value is stored as its raw long bits.
		// commit writes synchronously and returns whether the write succeeded.
		return mPrefs.edit().putLong(KEY_WEB_APPLET_VERSION, Double.doubleToLongBits(lastUpdateDate)).commit();
	}
	
	public boolean commitWebAppletZipLocal(boolean local) {
		return mPrefs.edit().putBoolean(KEY_WEB_APPLET_LOCAL, local).commit();
	}
	
	public double getDoubleValue(String key, double defValue) {
		// The default is converted to bits the same way, so it comes back unchanged; -1.0 stays
		// -1.0.
		return Double.longBitsToDouble(mPrefs.getLong(key, Double.doubleToLongBits(defValue)));
	}
	
	public boolean getBooleanValue(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }
	
	public static String formatWebAppletPrefsFile(String mboId) {
		return String.format(FILE_WEB_APP, mboId);
	}
}
