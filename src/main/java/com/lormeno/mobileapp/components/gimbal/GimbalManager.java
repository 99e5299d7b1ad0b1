/*
 * Starts and stops the Gimbal beacon, place and communication observation together, guarded by the
 * beacon manager's monitoring state. Every callback is wrapped in a data object and forwarded to
 * one GimbalCallbackManager. Enabling depends on GimbalUtils.shouldGimbalActive. Disabling first
 * stores the user's off choice, so a later enableGimbal leaves observation off until the
 * preference is set true again. Either way the callback manager hears of the change, even when
 * nothing was started or stopped. One instance is made on the first getInstance call and kept for
 * the process.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.app.Application;
import android.app.Notification;
import android.content.Context;

import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.ralrelix.android.Communication;
import com.ralrelix.android.CommunicationListener;
import com.ralrelix.android.CommunicationManager;
import com.ralrelix.android.PlaceEventListener;
import com.ralrelix.android.PlaceManager;
import com.ralrelix.android.Push;
import com.ralrelix.android.Visit;

import java.util.List;

/**
 * Switches the app's Gimbal observation on and off: the beacon manager's sightings, the place
 * manager's visits and the communication manager's messages go to the GimbalCallbackManager,
 * and switching off keeps the user's choice for GimbalUtils.shouldGimbalActive.
 */
public class GimbalManager {

    private static GimbalManager sInstance;

    private final Context mAppContext;
    private final GimbalCallbackManager mCallbackManager;
    private final GimbalBeaconManager mBeaconManager;

    private final PlaceEventListener mPlaceListener = new PlaceEventListener() {
        @Override
        public void onVisitStart(Visit visit) {
            mCallbackManager.onPlaceVisitStart(new GimbalVisitData(visit));
        }

        @Override
        public void onVisitEnd(Visit visit) {
            mCallbackManager.onPlaceVisitEnd(new GimbalVisitData(visit));
        }
    };

    private final CommunicationListener mCommunicationListener = new CommunicationListener() {
        @Override
        public Notification.Builder prepareCommunicationForDisplay(Communication communication, Push push, int notificationId) {
            // A communication prepared here is marked as a push only when the library passed a
            // Push with it.
            return mCallbackManager.onPrepareCommunication(new GimbalCommData(communication, push != null), notificationId);
        }

        @Override
        public void onNotificationClicked(List<Communication> communications) {
            for (Communication communication : communications) {
                // Each clicked communication is forwarded on its own and is never marked as a
                // push.
                mCallbackManager.onClickCommunicationNotification(new GimbalCommData(communication, false));
            }
        }
    };

    private GimbalManager(Context context) {
        mAppContext = context.getApplicationContext();
        // The beacon manager shares this callback manager, so sightings, visits and messages all
        // reach the same object.
        mCallbackManager = new GimbalCallbackManager(mAppContext);
        mBeaconManager = new GimbalBeaconManager(mCallbackManager);
    }

    public static synchronized GimbalManager getInstance(Context context, Application application) {
        if (sInstance == null) {
            // Only the first call's arguments count. The Application is preferred over the
            // context, and in both cases the application context is what gets kept, so no Activity
            // is held.
            sInstance = new GimbalManager(application != null ? application : context);
        }
        return sInstance;
    }

    /** Starts observing while the user has Places on: a start after a reboot doesn't switch them on. */
    public void enableGimbal() {
        // The isMonitoring check keeps a second enable from adding the listeners again or
        // restarting the managers.
        if (GimbalUtils.shouldGimbalActive(mAppContext) && !mBeaconManager.isMonitoring()) {
            mBeaconManager.start(DebugLog.isInDebugMode());
            PlaceManager.getInstance().addListener(mPlaceListener);
            PlaceManager.getInstance().startMonitoring();
            CommunicationManager.getInstance().addListener(mCommunicationListener);
            CommunicationManager.getInstance().startReceivingCommunications();
        }
        mCallbackManager.onGimbalEnabled();
    }

    public void disableGimbal() {
        // Stored before stopping, so the off choice holds even when observation was not running.
        GimbalUtils.setGimbalActive(mAppContext, false);
        if (mBeaconManager.isMonitoring()) {
            mBeaconManager.stop();
            PlaceManager.getInstance().stopMonitoring();
            PlaceManager.getInstance().removeListener(mPlaceListener);
            CommunicationManager.getInstance().stopReceivingCommunications();
            CommunicationManager.getInstance().removeListener(mCommunicationListener);
        }
        mCallbackManager.onGimbalDisabled();
    }
}
