package com.lormeno.mobileapp.components.gimbal;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class GimbalUtils {

    private GimbalUtils() {
    }

    /** Whether the app's configuration enables Gimbal (appFeatures.gimbal.enabled). */
    public static boolean isGimbalEnabledInApp() {
        return SmartApplication.sAppCredentials != null && SmartApplication.sAppCredentials.isGimbalEnabledInApp();
    }

    /** Whether the configuration names a custom opt-in page. */
    public static boolean isUsingCustomOptIn() {
        return SmartApplication.sAppCredentials != null && SmartApplication.sAppCredentials.isUsingGimbalCustomOptIn();
    }

    /**
     * Whether Gimbal should run: enabled in the app and switched on by the user (the settings
     * checkbox, gimbal_enable_preference_key). Without a custom opt-in it is on until the user
     * switches it off; with one, only once the user accepted it.
     */
    public static boolean shouldGimbalActive(Context context) {
        return isGimbalEnabledInApp() && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.gimbal_enable_preference_key), !isUsingCustomOptIn());
    }

    public static void setGimbalActive(Context context, boolean active) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.gimbal_enable_preference_key), active).apply();
    }

    public static String getDateTime(long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeInMillis));
    }
}
