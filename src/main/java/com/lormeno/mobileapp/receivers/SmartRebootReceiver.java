/*
 * A broadcast receiver whose constructor and onReceive only call DebugLog.method(7); it takes no
 * other action on any broadcast it receives.
 */
package com.lormeno.mobileapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartRebootReceiver extends BroadcastReceiver{
	
	public SmartRebootReceiver() {
		DebugLog.method(7);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.method(7);
	}
}
