package com.lormeno.mobileapp.services.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Service to handle when InstanceID token is updated.
 * This requires re-registering the device to the GCM server.
 * <p>
 * The InstanceID token should only be updated whenever:
 * <li> 1. App is deleted or cleared in the cache.
 * <p>
 * 2. Device is restored or the app data is transferred to a new device.
 * <p>
 * 3. Security of the token has been compromised.
 */
public class MSGcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        DebugLog.d("InstanceID token is updated");

        // Re-register to GCM server with updated token.
        boolean registered = GCMManager.getInstance(this).registerGcmServer();

        // Failure is only logged here. No retry is made from this service.
        if (!registered) {
            DebugLog.d("GCM Sender ID could be invalid, registered=" + registered);
        }
    }
}
