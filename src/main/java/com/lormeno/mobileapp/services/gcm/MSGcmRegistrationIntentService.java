package com.lormeno.mobileapp.services.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Service to handle registration of the device to the GCM server. The GCM sender ID is passed in the
 * intent under {@link #KEY_SENDER_ID}.
 */
public class MSGcmRegistrationIntentService extends IntentService {

    private static final String TAG = MSGcmRegistrationIntentService.class.getSimpleName();

    /**
     * Intent extra key for the GCM sender ID.
     */
    public static String KEY_SENDER_ID = "gcm_sender_id";

    /**
     * Constructor.
     */
    public MSGcmRegistrationIntentService() {
        super(TAG);
    }

    /**
     * Retrieves a GCM token for the sender ID passed in the intent and hands it to the GCM manager.
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays null if anything in the try block throws, so the manager is always notified and
        // gets null on failure.
        String gcmToken = null;

        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            String gcmSenderId = intent.getStringExtra(KEY_SENDER_ID);

            // getToken makes a blocking network call, which is why it runs here on the
            // IntentService worker thread. The scope is "GCM" with no extra options.
            gcmToken = instanceID.getToken(gcmSenderId, "GCM", null);

            DebugLog.d("GCM Registration Token: gcmToken=" + gcmToken, "gcmSenderId=" + gcmSenderId);
        } catch (Exception e) {
            DebugLog.d("Failed to complete token refresh", e);
        }
        // Notify the GCM manager of the token (null if retrieval failed)
        GCMManager.getInstance(this).onGcmServerRegistered(gcmToken);
    }
}
