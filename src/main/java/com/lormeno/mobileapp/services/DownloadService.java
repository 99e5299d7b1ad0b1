/*
 * Downloads one URL into a file in the app's cache directory and reports the outcome through a
 * local broadcast. downloadFile packs a transaction id, URL and file name into the service intent.
 * doIntentServiceJob reads them back, fills in a default name, downloads, and sends SUCCESS with
 * the absolute path or FAILURE with a reason.
 */
package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;

public class DownloadService extends SmartIntentServiceBase {
	// -------------------- Class Constant Values --------------------
	public static final String DOWNLOAD_FILE = "DOWNLOAD_FILE";
	public static final String DEFAULT_FILE_NAME = "file_";
	public static final String DEFAULT_EXTENSION = ".dat";
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILURE = "FAILURE";

	public static final String SERVICE_RESULT = "service_result";

	@Override
	protected void doIntentServiceJob(Intent intent) {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "onHandleIntent()", intent);
		
		String transId = intent.getStringExtra("service_extra1");
		String urlString = intent.getStringExtra("service_extra2");
		String fileName = intent.getStringExtra("service_data");
		// Receivers must register for "DOWNLOAD_FILE" plus the same transaction id: id "42" gives
		// "DOWNLOAD_FILE42", and a null id gives just "DOWNLOAD_FILE".
		Intent resultIntent = new Intent(DOWNLOAD_FILE + (transId == null ? "" : transId));

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("service_extra1", transId);
			DebugLog.v("service_extra2", urlString);
			DebugLog.v("service_data", fileName);
		}
		
		// An empty or missing name becomes "file_" plus the current milliseconds plus ".dat", so
		// it is unique only per millisecond.
		if (TextUtils.isEmpty(fileName))
			fileName = DEFAULT_FILE_NAME + System.currentTimeMillis() + DEFAULT_EXTENSION;
		
		if (TextUtils.isEmpty(urlString)) {
			resultIntent.putExtra(SERVICE_RESULT, FAILURE);
			resultIntent.putExtra("service_data", "Empty URL");
		} else {
			try {
				Context context = getApplicationContext();
				File strgDir = context.getCacheDir();
				File file = new File(strgDir, fileName);
				HttpUtils.downloadFile(urlString, file);
				String filePath = file.getAbsolutePath();
				if (DebugLog.isInDebugMode())
					DebugLog.v("Downloaded File", filePath);

				resultIntent.putExtra(SERVICE_RESULT, SUCCESS);
				resultIntent.putExtra("service_data", filePath);
			} catch (Exception ex) {
				DebugLog.w(ex);
				resultIntent.putExtra(SERVICE_RESULT, FAILURE);
				// On failure "service_data" holds the Exception itself as a Serializable extra,
				// while the empty-URL case puts a String, so readers must handle both types.
				resultIntent.putExtra("service_data", ex);

			}
		}
		
		// LocalBroadcastManager delivers only to receivers registered with it in this process.
		LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(this);
		broadcastMgr.sendBroadcast(resultIntent);
	}
	
	public static void downloadFile(Context context, String transactId, String downloadUrl, String fileName) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("service_request", DOWNLOAD_FILE);
		intent.putExtra("service_extra1", transactId);
		intent.putExtra("service_extra2", downloadUrl);
		intent.putExtra("service_data", fileName);
		context.startService(intent);
	}

}
