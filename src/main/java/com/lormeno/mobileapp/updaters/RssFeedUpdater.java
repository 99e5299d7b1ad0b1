/*
 * Schedules a repeating alarm that starts the content download service for one module, with its
 * content URL and mbo id carried as the two service extras.
 */
package com.lormeno.mobileapp.updaters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lormeno.mobileapp.services.ContentDownloadService;

public class RssFeedUpdater extends SmartUpdater {
	private static final String TAG = RssFeedUpdater.class.getSimpleName();

	private String mContentUrl = null;
	private String mModuleMboId = null;

	public RssFeedUpdater(Context context, String contentUrl, String mboId) {
		super(context);

		this.mContentUrl = contentUrl;
		this.mModuleMboId = mboId;
	}

	public void startRssFeedUpdater(long intervalMilliSeconds) {
		Log.d(TAG, "startRssFeedUpdater: intervalMillis=" + intervalMilliSeconds);

		Intent intent = new Intent(mContext, ContentDownloadService.class);
		intent.putExtra("service_extra1", mContentUrl);
		intent.putExtra("service_extra2", mModuleMboId);

		// The base class uses request code 0 with FLAG_UPDATE_CURRENT, and extras do not count
		// toward pending intent identity. So a later updater for the same service replaces these
		// extras.
		setPeriodicUpdater(intent, intervalMilliSeconds);
	}
}
