/*
 * Decides whether to put the device's own credential screen in front of an activity, and records
 * when the app was last unlocked. lock chooses one of three rules from the config: lock only until
 * a first unlock is recorded, lock once the timeout in seconds has passed since the last unlock,
 * or lock on every call. The last unlock time lives in a private shared preferences file.
 * onAppUnlocked writes it and the rule checks read it, so until onAppUnlocked runs the first-time
 * and timeout rules keep locking.
 */
package com.lormeno.mobileapp.components.applock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppLockData;
import com.lormeno.mobileapp.utilities.TimeDateUtility;

public class AppLockManager {
    /**
     * Request codes under which the credential screen and the password settings screen report back
     * to the activity's onActivityResult.
     */
    public static final int APP_LOCK_REQUEST_CODE = 60;
    public static final int LOCK_SETTINGS_REQUEST_CODE = 61;

    private static final String APP_LOCK_PREF_FILE_NAME = "appLock";
    private static final String APP_LOCK_PREF_UNLOCK_TIME_KEY = "lastUnlockedTime";


    private static final String DIALOG_MESSAGE = "This device must have a screen lock enabled to use this app.";
    private static final String DIALOG_CANCEL_TEXT = "OK";   // If cancel, just close the app
    private static final String DIALOG_SETTINGS_TEXT = "Settings";   // If settings, launch the settings activity

    private ConfigJsonAppLockData appLockConfig = new ConfigJsonAppLockData(null);

    public AppLockManager(@NonNull ConfigJsonAppLockData appLockConfig) {
        this.appLockConfig = appLockConfig;
    }

    /**
     * Lock this app, if lock is enabled
     *
     * @param activity The activity to lock the app for
     * @return True if the app was locked, false otherwise
     */
    public boolean lock(@NonNull Activity activity) {
        boolean locked = false;
        if (isEnabled()) {
            // First-time-only takes precedence over the timeout, and with neither one set (timeout
            // 0 or below) every call locks.
            if (shouldLockFirstTimeOnly()) {
                if (!hasBeenUnlockedBefore(activity)) {
                    lockOrShowDialog(activity);
                    locked = true;
                }
            } else if (hasTimeout()) {
                if (hasTimeoutExpired(activity)) {
                    lockOrShowDialog(activity);
                    locked = true;
                }
            } else {
                lockOrShowDialog(activity);
                locked = true;
            }
        }
        return locked;
    }


    private boolean hasTimeoutExpired(Context context) {
        long currentTime = TimeDateUtility.getCurrentUtcTimeInSeconds();
        long lastUnlockTime = getLastUnlockedTime(context);
        // Times are UTC seconds. Example: with timeout 300 and a last unlock at 1000, a current
        // time of 1301 gives 301 > 300, so the timeout has expired; at 1300 it has not. With no
        // stored unlock the last time reads as 0, so it expires once the current time exceeds the
        // timeout.
        return currentTime - lastUnlockTime > appLockConfig.timeout;
    }


    private void lockOrShowDialog(@NonNull final Activity activity) {
        KeyguardManager km = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard returns null here when no secure screen lock is set, which sends the flow
        // to the dialog instead.
        Intent i = km.createConfirmDeviceCredentialIntent(null, null);
        if (i != null) {

            // Reorder-to-front brings an already running credential screen forward instead of
            // stacking a second one.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            activity.startActivityForResult(i, APP_LOCK_REQUEST_CODE);
        } else {
            showDialog(activity);
        }
    }

    private boolean hasBeenUnlockedBefore(Context context) {
        // Zero is the default read from preferences, so any stored time counts as a previous
        // unlock.
        return getLastUnlockedTime(context) > 0l;
    }

    private boolean hasTimeout() {
        return appLockConfig.timeout > 0;
    }

    public boolean isEnabled() {
        return appLockConfig.isEnabled;
    }

    private boolean shouldLockFirstTimeOnly() {
        return appLockConfig.isFirstTimeOnly;
    }

    private void showDialog(@NonNull final Activity activity) {
        // OK, back and tapping outside all finish the activity, so the app cannot be used without
        // a screen lock. Settings opens the system screen for choosing a new lock and reports back
        // under LOCK_SETTINGS_REQUEST_CODE.
        new AlertDialog.Builder(activity).setCancelable(true).setMessage(DIALOG_MESSAGE).setNegativeButton(
                DIALOG_CANCEL_TEXT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).setPositiveButton(DIALOG_SETTINGS_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                activity.startActivityForResult(intent, LOCK_SETTINGS_REQUEST_CODE);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        }).show();
    }


    public void onAppUnlocked(Context context) {
        // Update the last time the app was unlocked
        saveLastUnlockedTime(context, TimeDateUtility.getCurrentUtcTimeInSeconds());
    }

    private void saveLastUnlockedTime(Context context, long time) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        context.getSharedPreferences(APP_LOCK_PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(
                APP_LOCK_PREF_UNLOCK_TIME_KEY, time).apply();
    }

    private long getLastUnlockedTime(Context context) {
        return context.getSharedPreferences(APP_LOCK_PREF_FILE_NAME, Context.MODE_PRIVATE).getLong(
                APP_LOCK_PREF_UNLOCK_TIME_KEY, 0l);
    }
}
