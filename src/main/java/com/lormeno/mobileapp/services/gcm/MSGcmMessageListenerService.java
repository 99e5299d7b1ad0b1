package com.lormeno.mobileapp.services.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Listener service for GCM.
 * Extend this Service to listen for incoming GCM messages.
 * <p/>
 * Declare this listener service in the Android Manifest XML.
 */
public class MSGcmMessageListenerService extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Only the "message" key is logged. The whole bundle goes to GCMManager, which decides
        // what to do with it.
        DebugLog.d("from=" + from, "msg=" + data.getString("message"));

        GCMManager gcmManager = GCMManager.getInstance(this);
        gcmManager.processReceivedMessage(from, data);
    }
}
