/*
 * Schedules a repeating alarm that starts the sync service with the request
 * "dcm_check_offline_to_online". The interval is given in seconds.
 */
package com.lormeno.mobileapp.updaters;

import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DCMSyncServerUpdater extends SmartUpdater {

	public DCMSyncServerUpdater(Context context) {
		super(context);
	}

	public void startSyncServerUpdater(int intervalSeconds) {
		DebugLog.method(7, intervalSeconds);

		Intent intent = new Intent(mContext, DCMSyncRemoteSvrService.class);
		intent.putExtra("service_request", "dcm_check_offline_to_online");

		// start the updater (convert seconds to milliseconds)
		long intervalMilliSeconds = intervalSeconds * 1000L;
		// Multiplying by the long literal 1000L keeps large intervals from overflowing int. For
		// example, 86400 s becomes 86,400,000 ms. The base class cancels any alarm this instance
		// set before scheduling the new one.
		setPeriodicUpdater(intent, intervalMilliSeconds);
	}
}
