/*
 * Reacts to any broadcast it receives by logging the call and asking MsGimbalEventService to
 * start, which startServiceIfNotRunning skips when the service already runs.
 */
package com.lormeno.mobileapp.components.gimbal.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class MsGimbalBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.d("MsGimbalBootReceiver.onReceive");

        /* Restart the Gimbal service */
        MsGimbalEventService.startServiceIfNotRunning(context);
    }
}
