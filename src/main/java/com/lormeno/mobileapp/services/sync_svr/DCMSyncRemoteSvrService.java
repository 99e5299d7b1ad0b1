/*
 * Background service that chooses its work by request string. DCM_SYNC_REMOTE_SERVER reads every
 * module row and runs DCMSyncModuleWrapper.syncRemoteServer on those whose SendToServer is 1,
 * using one wrapper for all of them. DCM_START_ALARM_SERVICE restarts a shared static updater with
 * a five-second interval. DCM_CHECK_OFFLINE_TO_ONLINE records lost connectivity in a static flag
 * and starts a sync request once a later check finds the network connected.
 */
package com.lormeno.mobileapp.services.sync_svr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.services.SmartIntentServiceBase;
import com.lormeno.mobileapp.updaters.DCMSyncServerUpdater;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class DCMSyncRemoteSvrService extends SmartIntentServiceBase {
	public static final String DCM_START_ALARM_SERVICE = "dcm_start_alarm_service";
	public static final String DCM_SYNC_REMOTE_SERVER = "dcm_sync_remote_server";
	// Re-syncs jobs after going from offline to online. 
	public static final String DCM_CHECK_OFFLINE_TO_ONLINE = "dcm_check_offline_to_online";
	// Interval handed to the sync server updater. 
	private static final int SYNC_REMOTE_SERVER_INTERVAL_SEC = 5;
	// Only sync offline to online if we had previously been offline. 
	private static boolean mHasGoneOffline = false;

	/**
	 * Static so stopSyncServerService can reach it; created lazily on the first start request.
	 */
	private static DCMSyncServerUpdater mUpdater = null;
	private static void setHasGoneOffline(boolean state) {
		mHasGoneOffline = state;
	}
	// Debug counter shown in the log; wraps after 1000. 
	private static int mTestCount = 0;
	@Override
	protected synchronized void doIntentServiceJob(Intent intent) {
		// Cycles through 1 to 1000 for the log line.
		if( mTestCount < 1000 )
			mTestCount++;
		else
			mTestCount = 1;
		DebugLog.d("mServiceRequest=" + mServiceRequest + ", mTestCount=" + mTestCount + ", mHasGoneOffline=" + mHasGoneOffline);
		
		if(DCM_SYNC_REMOTE_SERVER.equals(mServiceRequest)) {
			FlexModulesTable flexModulesTable = FlexModulesTable.getInstance(mApplication);
			ArrayList<ContentValues> moduleContents = flexModulesTable.getContentValues(null, null, null, null);
			if(moduleContents != null){
				DCMSyncModuleWrapper syncWrapper = new DCMSyncModuleWrapper(mApplication);
				for(ContentValues moduleValues : moduleContents) {
					if(moduleValues.getAsInteger("SendToServer") == 1) {
						syncWrapper.syncRemoteServer(moduleValues);
					}
				}
			}
		} else if(DCM_START_ALARM_SERVICE.equals(mServiceRequest)) {
			DebugLog.d("interval sec=" + SYNC_REMOTE_SERVER_INTERVAL_SEC);
			// We need to be able to stop the service. 
			if( mUpdater == null )
				mUpdater = new DCMSyncServerUpdater(mApplication);
			// Cancelling first keeps repeated start requests from leaving a second update cycle
			// running.
			mUpdater.cancelUpdater();
			mUpdater.startSyncServerUpdater(SYNC_REMOTE_SERVER_INTERVAL_SEC);
		} else if(DCM_CHECK_OFFLINE_TO_ONLINE.equals(mServiceRequest)) {
			if(AppUtility.isNetworkConnected(mApplication)){
				// Example: a check while offline sets the flag; the next check while online starts
				// one sync and clears it; later online checks start nothing.
				if( mHasGoneOffline ) {
					startSyncServerService(mApplication, DCMSyncRemoteSvrService.DCM_SYNC_REMOTE_SERVER);
				}
				setHasGoneOffline(false);
			} else {
				setHasGoneOffline(true);
			}
		}
	}
	
	/**
	 * A null context does nothing; the request string is sent under the "service_request" extra.
	 */
	public static void startSyncServerService(Context context, String syncJob){
		if(context != null) {
			DebugLog.d("syncJob=" + syncJob);
			
			Intent intent = new Intent(context, DCMSyncRemoteSvrService.class);
			intent.putExtra("service_request", syncJob);
			context.startService(intent);
		}
	}

	// We need to be able to stop the service. 
	public static void stopSyncServerService(){
		if( mUpdater != null )
			mUpdater.cancelUpdater();
	}
}
