package com.lormeno.mobileapp.components.gimbal;

import android.app.Application;
import android.content.Context;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Switches the app's Gimbal observation on and off: the beacon manager reports its sightings
 * to the GimbalCallbackManager, and the user's choice is kept for GimbalUtils.shouldGimbalActive.
 */
public class GimbalManager {

    private static GimbalManager sInstance;

    private final Context mAppContext;
    private final GimbalCallbackManager mCallbackManager;
    private final GimbalBeaconManager mBeaconManager;

    private GimbalManager(Context context) {
        mAppContext = context.getApplicationContext();
        mCallbackManager = new GimbalCallbackManager(mAppContext);
        mBeaconManager = new GimbalBeaconManager(mCallbackManager);
    }

    public static synchronized GimbalManager getInstance(Context context, Application application) {
        if (sInstance == null) {
            sInstance = new GimbalManager(application != null ? application : context);
        }
        return sInstance;
    }

    public void enableGimbal() {
        GimbalUtils.setGimbalActive(mAppContext, true);
        if (!mBeaconManager.isMonitoring()) {
            mBeaconManager.start(DebugLog.isInDebugMode());
        }
        mCallbackManager.onGimbalEnabled();
    }

    public void disableGimbal() {
        GimbalUtils.setGimbalActive(mAppContext, false);
        if (mBeaconManager.isMonitoring()) {
            mBeaconManager.stop();
        }
        mCallbackManager.onGimbalDisabled();
    }
}
