package com.lormeno.mobileapp.updaters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Base class for updaters that schedule services through the alarm manager
 */
public class SmartUpdater {
	protected Context mContext = null;
	private AlarmManager mAlarmMgr = null;
	private PendingIntent mPendingIntent = null;

	/**
	 * Construct an updater object with the current parent context
	 * 
	 * @param context
	 *            current parent context
	 */
	protected SmartUpdater(Context context) {
		mContext = context;
		mAlarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Start a one-shot update request (e.g., start an update service at a later time)
	 * 
	 * @param triggerAtTime
	 *            the time of request in milliseconds
	 */
	protected void setOneTimeUpdater(Intent serviceIntent, long triggerAtTime) {
		DebugLog.method(7, triggerAtTime);

		if (serviceIntent != null) {
			// build the pending intent for the service that will process the update
			setOperationPendingIntent(serviceIntent);

			// RTC takes wall-clock milliseconds and does not wake the device. A due alarm is
			// delivered when the device next wakes.
			mAlarmMgr.set(AlarmManager.RTC, triggerAtTime, mPendingIntent);
		}
	}

	/**
	 * Start a periodic schedule based on the specified update interval
	 * 
	 * @param updateInterval
	 *            the interval in milliseconds
	 */
	protected void setPeriodicUpdater(Intent serviceIntent, long updateInterval) {
		DebugLog.method(7, updateInterval);

		// cancel the current updater
		cancelUpdater();

		// start this updater if the intent is valid
		if (serviceIntent != null) {
			// Request code 0 is shared, and extras are not part of PendingIntent identity. So
			// every updater targeting the same service gets this same PendingIntent, and
			// FLAG_UPDATE_CURRENT swaps in the newest extras.
			mPendingIntent = PendingIntent.getService(mContext, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// starting time is now
			long startTime = System.currentTimeMillis();

			// The first trigger is immediate. The system may shift later triggers to batch them
			// with other alarms.
			mAlarmMgr.setInexactRepeating(AlarmManager.RTC, startTime, updateInterval, mPendingIntent);
		}
	}

	// set the PendingIntent that corresponds to the passed in service intent
	private void setOperationPendingIntent(Intent serviceIntent) {
		DebugLog.method(7);

		if (serviceIntent != null) {
			mPendingIntent = PendingIntent.getService(mContext, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * Cancel any scheduled updates by the passed in service request
	 */
	protected void cancelUpdater(Intent serviceIntent) {
		// set the pending intent to be canceled
		setOperationPendingIntent(serviceIntent);

		// With a null intent, this cancels whatever this instance last scheduled.
		cancelUpdater();
	}

	/**
	 * Cancel any scheduled updates
	 */
	public void cancelUpdater() {
		// cancel any previous updater
		DebugLog.method(7, mAlarmMgr, mPendingIntent);
		// Nothing has been scheduled yet, so there is nothing to cancel.
		if (mAlarmMgr != null && mPendingIntent != null) {
			mAlarmMgr.cancel(mPendingIntent);
		}
	}
}
