/*
 * Turns app events into Cellforce requests built from the configuration's Cellforce settings.
 * Enabling Gimbal registers the device and disabling it unregisters the device. A reported
 * registration starts the periodic target-list requests, and a reported unregistration stops them.
 * Fence arrivals and departures become location events. One shared instance, made on the first
 * call with a Context, holds the settings and the target requester, and every request gets the
 * same send limit and interval.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

/**
 * Drives the app's Cellforce requests with the configuration's Cellforce settings: registers the
 * device with its push token, asks for the beacon and fence targets once it is registered,
 * reports fence arrivals and departures, and unregisters when Gimbal is switched off.
 */
public class CellforceManager {

    /**
     * Passed to every request as its send limit and its interval in seconds.
     */
    private static final int SEND_LIMIT = 3;
    private static final int SEND_INTERVAL_SEC = 30;
    private static final String EVENT_AT = "at";
    private static final String EVENT_LEFT = "left";
    private static final String TYPE_FENCE = "fence";

    private static CellforceManager sInstance;

    private final Context mContext;
    private final ConfigJsonCellforceData mConfig;
    private CellforceReqTargets mTargets;

    private CellforceManager(Context context) {
        mContext = context.getApplicationContext();
        // Read once here, so SmartApplication.sAppCredentials must already be set
        // (SmartApplication.onCreate sets it); later changes to the credentials are not picked up
        // by this instance.
        mConfig = SmartApplication.sAppCredentials.getCellforceConfigData();
    }

    public static synchronized CellforceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CellforceManager(context);
        }
        return sInstance;
    }

    /** @return the manager once a caller with a Context made it, else null */
    public static synchronized CellforceManager getInstance() {
        return sInstance;
    }

    public void registerDevice() {
        CellforceReqRegister register = new CellforceReqRegister(mContext, mConfig.mCellforceApiKey,
                mConfig.mDeviceRegistrationURL, SEND_LIMIT, SEND_INTERVAL_SEC);
        register.mPushToken = AppConfigDataPrefs.getInstance(mContext).getGcmToken();
        register.sendCellforcePost();
    }

    public void unregisterDevice() {
        new CellforceReqUnregister(mContext, mConfig.mCellforceApiKey, mConfig.mDeviceRegistrationURL,
                SEND_LIMIT, SEND_INTERVAL_SEC).sendCellforcePost();
    }

    public void onDeviceRegistered() {
        // Reuses one requester, so a repeated registration calls startRequestTargetLists again on
        // the same object instead of making a second one.
        if (mTargets == null) {
            mTargets = new CellforceReqTargets(mContext, mConfig.mCellforceApiKey, mConfig.mCustomTargetListURL,
                    SEND_LIMIT, SEND_INTERVAL_SEC);
        }
        mTargets.startRequestTargetLists();
    }

    /**
     * Does nothing when no registration was reported earlier in this process.
     */
    public void onDeviceUnregistered() {
        if (mTargets != null) {
            mTargets.stopRequestTargetLists();
        }
    }

    public void onGimbalEnabled() {
        registerDevice();
    }

    public void onGimbalDisabled() {
        unregisterDevice();
    }

    public void sendLocationEventFenceAt(String fenceId) {
        sendLocationEvent(EVENT_AT, fenceId);
    }

    public void sendLocationEventFenceLeft(String fenceId) {
        sendLocationEvent(EVENT_LEFT, fenceId);
    }

    private void sendLocationEvent(String event, String fenceId) {
        // Until a registration has made the target requester, every fence is reported; after that,
        // only fences the requester accepts as valid are reported.
        if (mTargets == null || mTargets.isValidFence(fenceId)) {
            new CellforceReqLocation(mContext, mConfig.mCellforceApiKey, mConfig.mCustomLocationURL,
                    SEND_LIMIT, SEND_INTERVAL_SEC, event, TYPE_FENCE, fenceId).sendCellforcePost();
        }
    }
}
