/*
 * Callback contract for Gimbal events: enable state changes, communications and notification taps,
 * place and beacon sightings, and the start and end of place visits.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.app.Notification;

import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;

public interface GimbalInterface {

    void onGimbalEnabled();

    void onGimbalDisabled();

    /**
     * The builder may be null; GimbalCallbackManager always returns null.
     */
    Notification.Builder onPrepareCommunication(GimbalCommData commData, int notifyId);

    void onClickCommunicationNotification(GimbalCommData commData);

    void onPlaceSighting(GimbalSightingData sightingData, GimbalVisitData visitData);

    void onPlaceVisitStart(GimbalVisitData visitData);

    void onPlaceVisitEnd(GimbalVisitData visitData);

    void onBeaconSighting(GimbalSightingData beaconData);

}
