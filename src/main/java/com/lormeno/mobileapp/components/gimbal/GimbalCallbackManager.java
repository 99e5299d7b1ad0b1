/*
 * Implements the Gimbal callbacks on top of PresentNotification. Enable and disable events go to a
 * CellforceManager, which exists only when the app credentials enable Cellforce, so each use
 * checks it for null. For an incoming communication, while Gimbal should be active, a repeat of
 * the last accepted one has its notification passed to delayCancelNotification, while a new one
 * becomes the reference and, if the app is in the foreground with an activity, is shown as an
 * in-app alert. A tapped notification opens SmartModuleActivity when no activity is in the
 * foreground.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;
import com.lormeno.mobileapp.managers.PresentNotification;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GimbalCallbackManager extends PresentNotification implements GimbalInterface {

    private static final String GIMBAL_PLACE_BEACON = "GIMBAL_PLACE_BEACON";
    private static final String GIMBAL_PLACE_FENCE = "GIMBAL_PLACE_FENCE";

    /**
     * The last communication that was accepted, and how many consecutive duplicates of it have
     * been blocked since.
     */
    private GimbalCommData mDebugLastPushData;
    private int mDebugDupPushCount;
    // Cellforce integration
    private CellforceManager mCellFroceMgr;


    public GimbalCallbackManager(Context context) {
        super(context);
        if (SmartApplication.sAppCredentials.isCellforceEnabledInApp()) {
            mCellFroceMgr = CellforceManager.getInstance(context);
        }
    }
    
    @Override
    public synchronized void onGimbalEnabled() {
        if (mCellFroceMgr != null) {
            mCellFroceMgr.onGimbalEnabled();
        }
    }

    @Override
    public synchronized void onGimbalDisabled() {
        if (mCellFroceMgr != null) {
            mCellFroceMgr.onGimbalDisabled();
        }
    }

    @Override
    public Notification.Builder onPrepareCommunication(GimbalCommData commData, int notifyId) {
        boolean isActive = GimbalUtils.shouldGimbalActive(mContext);
        DebugLog.d("push="+commData.mGimbalPush, "title="+commData.mName, "notifyId="+notifyId);
        if (!isActive)
            return null;

        if (commData.mGimbalPush) {
            blockDuplicateOrShowGimbalNotifyAlert(commData, notifyId);
        }
        else {
            blockDuplicateOrShowGimbalNotifyAlert(commData, notifyId);
        }
        return null;
    }

    /**
     * Compares only with the last accepted communication: for A, A, A, B the first A is accepted,
     * the next two are cancelled with the count reaching 2, then B is accepted and the count
     * resets to 0.
     */
    private void blockDuplicateOrShowGimbalNotifyAlert(GimbalCommData commData, int notifyId) {
        // block Duplication for Debug Mode
        if (mDebugLastPushData != null && mDebugLastPushData.isDuplicate(commData)) {
            DebugLog.d("mDebugDupPushCount="+mDebugDupPushCount, "interval="+Math.abs(commData.mDeliveryDate - mDebugLastPushData.mDeliveryDate));
            delayCancelNotification(notifyId);
            ++mDebugDupPushCount;
        }
        else {
            mDebugLastPushData = commData;
            mDebugDupPushCount = 0;
            showGimbalNotifyAlert(commData, notifyId);
        }
    }

    @Override
    public void onClickCommunicationNotification(GimbalCommData commData) {
        DebugLog.d("appInForeGround="+isActivityInForeground());
        if (!isActivityInForeground()) {
            Intent intent = new Intent(mContext, SmartModuleActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (!TextUtils.isEmpty(commData.mUrl)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(commData.mUrl));
            }
            mContext.startActivity(intent);
        }
    }

    @Override
    public synchronized void onPlaceSighting(GimbalSightingData sightingData, GimbalVisitData visitData) {

    }

    @Override
    public synchronized void onBeaconSighting(GimbalSightingData beaconData) {

    }

    @Override
    public synchronized void onPlaceVisitStart(GimbalVisitData visitData) {
        if (mCellFroceMgr != null) {
            String plType = null;
            if (!GIMBAL_PLACE_BEACON.equals(plType) && GIMBAL_PLACE_FENCE.equals(plType)) {
                mCellFroceMgr.sendLocationEventFenceAt(String.valueOf(visitData.mId));
            }
        }
    }

    @Override
    public synchronized void onPlaceVisitEnd(GimbalVisitData visitData) {
        if (mCellFroceMgr != null) {
            String plType = null;
            if (!GIMBAL_PLACE_BEACON.equals(plType) && GIMBAL_PLACE_FENCE.equals(plType)) {
                mCellFroceMgr.sendLocationEventFenceLeft(String.valueOf(visitData.mId));
            }
        }
    }

    /**
     * In the foreground with an activity available, the notification is passed to
     * delayCancelNotification and replaced by an in-app alert with the name, description and URL;
     * otherwise this does nothing.
     */
    private void showGimbalNotifyAlert(GimbalCommData commData, int notifyId) {
        boolean appInForegd = AppUtility.isAppInForeground();
        DebugLog.d("appInForegd="+appInForegd);
        if (appInForegd) {
            if (getActivity() != null) {
                delayCancelNotification(notifyId);
                showNotificationAlert(commData.mName, commData.mDescription, commData.mUrl, notifyId);
            }
        }
    }

}
