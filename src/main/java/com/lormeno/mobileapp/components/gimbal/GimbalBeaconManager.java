/*
 * Wraps a BeaconManager so that, while monitoring, each sighting is wrapped in GimbalSightingData
 * and handed to the GimbalInterface callback; start and stop register and unregister the listener
 * and switch optional sighting logging on and off.
 */
package com.lormeno.mobileapp.components.gimbal;

import com.ralrelix.android.BeaconEventListener;
import com.ralrelix.android.BeaconManager;
import com.ralrelix.android.BeaconSighting;
import com.ralrelix.android.GimbalDebugger;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;

public class GimbalBeaconManager {

    private GimbalInterface mGimbalCb;
    private BeaconManager mBeaconMgr;
    private BeaconEventListener mBeaconEventLsnr;
    private boolean mMonitoring;

    public GimbalBeaconManager(GimbalInterface gimbalCb) {
        mGimbalCb = gimbalCb;
        mBeaconMgr = new BeaconManager();
    }

    public void start(boolean logBeaconSightings) {
        // A listener left from an earlier start without a stop is reused rather than replaced.
        if (null == mBeaconEventLsnr) {
            mBeaconEventLsnr = new BeaconEventListener() {
                @Override
                public void onBeaconSighting(BeaconSighting beaconSighting) {
                    GimbalSightingData sightingData = new GimbalSightingData(beaconSighting);
                    mGimbalCb.onBeaconSighting(sightingData);
                }
            };
        }
        mBeaconMgr.addListener(mBeaconEventLsnr);
        mBeaconMgr.startListening();

        if (logBeaconSightings)
            GimbalDebugger.enableBeaconSightingsLogging();
        mMonitoring = true;
    }

    public void stop() {
        mBeaconMgr.stopListening();
        mBeaconMgr.removeListener(mBeaconEventLsnr);
        // Cleared so the next start builds a new listener.
        mBeaconEventLsnr = null;

        // Logging is turned off whenever it is on, even if the matching start call did not enable
        // it.
        if (GimbalDebugger.isBeaconSightingsLoggingEnabled())
            GimbalDebugger.disableBeaconSightingsLogging();
        mMonitoring = false;
    }

    public boolean isMonitoring() {
        return mMonitoring;
    }
}
