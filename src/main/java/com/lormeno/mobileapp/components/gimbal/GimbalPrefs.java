/*
 * Records in its own private preferences file whether the user has answered the one-time custom
 * opt-in. The flag reads false until setOneShotOptInTaken is called, and this class offers no way
 * to clear it.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps of the user's Gimbal answers: whether the one-time custom opt-in was answered.
 */
public final class GimbalPrefs {

    private static final String PREFS_FILE = "com.lormeno.gimbal_prefs";
    private static final String KEY_ONE_SHOT_OPT_IN_TAKEN = "one_shot_opt_in_taken";

    private GimbalPrefs() {
    }

    public static boolean isOneShotOptInTaken(Context context) {
        return prefs(context).getBoolean(KEY_ONE_SHOT_OPT_IN_TAKEN, false);
    }

    public static void setOneShotOptInTaken(Context context) {
        prefs(context).edit().putBoolean(KEY_ONE_SHOT_OPT_IN_TAKEN, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
}
