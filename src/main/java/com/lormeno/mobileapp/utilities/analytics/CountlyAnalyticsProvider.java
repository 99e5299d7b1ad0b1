/*
 * Passes agent calls to the Countly SDK's shared instance and records each event with a string
 * segment map and a count of 1. startAnalytics must run first: it calls Countly.onCreate,
 * initializes the shared instance with the URL, the key and a device id from the application
 * credentials, then enables crash reporting. Session start and stop map to onStart and onStop.
 * Both startAnalytics and startSession cast the context to Activity. The five-argument logEvent
 * chooses its segment map from the event name and records nothing when a required value is empty.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;

import ly.count.android.sdk.Countly;

/**
 * This class will deliver analytics for the Countly Server. This class will use
 * custom events and send associated data detailing the Analytics. This Provider
 * will support crash reporting.
 * 
 */
class CountlyAnalyticsProvider implements AnalyticsProvider {
	/**
	 * Registry key for this class; startAnalytics must receive this exact string to select
	 * Countly.
	 */
	static final String PROVIDER_NAME = "Countly";

	private static final String PACKAGE_ID = "packageID";
	private static final String BUILD_TYPE = "build type";
	private static final String MODULE_TYPE = "AppBlock Type";
	private static final String MODULE_ID = "AppBlock Id";
	private static final String PAGE_TYPE = "Page Type";
	private static final String PAGE_ID = "Page Id";
	private static final String PAGE = "Page";

	@Override
	public void startAnalytics(Context pContext, String pApiKey, String pUrl) {
		DebugLog.method(7, pContext, pApiKey);
		startCountlyAnalytics(pContext, pApiKey, pUrl);
		// Runs even if init failed, because that failure is only logged.
		Countly.sharedInstance().enableCrashReporting();
	}

	@Override
	public void startSession(Context pContext) {
		DebugLog.method(7, pContext);
		// The cast throws ClassCastException when the context is not an Activity.
		Countly.sharedInstance().onStart((Activity) pContext);
	}

	@Override
	public void logEvent(Context pContext, String pEventName, String pTemplateName, String pEventValue, String pValueId) {
		DebugLog.method(7, pContext, pEventName, pTemplateName, pEventValue, pValueId);
		HashMap<String, String> data = null;

		// A switch on a null string throws NullPointerException; calls through AnalyticsAgent
		// never arrive with a null or empty name.
		switch (pEventName) {
		case AnalyticsEvents.APP_LAUNCH_EVENT:
			data = getAppLaunchEventData(pContext);
			break;
		case AnalyticsEvents.NEW_MODULE_EVENT:
		// Module and page events may omit the id: template "Contact Us" and value "Phone" under
		// AppBlocks give {AppBlock=Contact Us, AppBlock Type=Phone}.
		case AnalyticsEvents.NEW_PAGE_EVENT:
			if (!TextUtils.isEmpty(pTemplateName) && !TextUtils.isEmpty(pEventValue)) {
				data = getNewModuleEventData(pEventName, pTemplateName, pEventValue, pValueId);
			}
			break;
		default:
			// Any other name needs all three values, and it then gets page keys, because
			// getNewModuleEventData uses module keys only for AppBlocks.
			if (!TextUtils.isEmpty(pTemplateName) && !TextUtils.isEmpty(pEventValue)
					&& !TextUtils.isEmpty(pValueId)) {
				data = getNewModuleEventData(pEventName, pTemplateName, pEventValue, pValueId);
			}
		}

		// A null map means a required value was empty, so the event is dropped.
		if (data != null) {
			Countly.sharedInstance().recordEvent(pEventName, data, 1);
		}
	}

	@Override
	public void logEvent(Context pContext, String pEventName, String pKey, String pValue) {
		DebugLog.method(7, pContext, pEventName, pKey, pValue);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(MODULE, pKey);
		data.put(VALUE, pValue);
		Countly.sharedInstance().recordEvent(pEventName, data, 1);
	}

	@Override
	public void logDataEvent(Context pContext, String pEventName, String pKey, String pValue) {
		DebugLog.method(7, pContext, pEventName, pKey, pValue);
		HashMap<String, String> data = new HashMap<String, String>();
		// The caller's key becomes the segment key as given.
		data.put(pKey, pValue);
		Countly.sharedInstance().recordEvent(pEventName, data, 1);
	}

	@Override
	public void endSession(Context pContext) {
		DebugLog.method(7, pContext);
		Countly.sharedInstance().onStop();
	}

	private void startCountlyAnalytics(Context pContext, String pApiKey, String pUrl) {
		Countly.onCreate((Activity) pContext);
		try {
			// An exception from reading the device id or from init is caught and logged, which
			// leaves the shared instance uninitialized.
			String deviceId = SmartApplication.sAppCredentials.getMDG();
			Countly.sharedInstance().init(pContext, pUrl, pApiKey, deviceId);
		} catch (Exception ex) {
			DebugLog.ex(ex);
		}

	}

	private HashMap<String, String> getAppLaunchEventData(Context pContext) {
		String packageId = pContext.getPackageName();
		// Segments are the package name under "packageID" and the credentials' compileMode under
		// "build type".
		String buildType = SmartApplication.sAppCredentials.getBackOfficeCredentials().compileMode;

		HashMap<String, String> result = new HashMap<String, String>();
		result.put(PACKAGE_ID, packageId);
		result.put(BUILD_TYPE, buildType);

		return result;
	}

	private HashMap<String, String> getNewModuleEventData(String pEventName, String pTemplateName, String pEventValue,
			String pValueId) {
		HashMap<String, String> result = new HashMap<String, String>();

		// Only AppBlocks takes module keys. For example, Phone with template X, value Y and id Z
		// gives {Page Id=Z, Page=X, Page Type=Y}.
		if (pEventName.equals(AnalyticsEvents.NEW_MODULE_EVENT)) {
			if (!TextUtils.isEmpty(pValueId)) {
				result.put(MODULE_ID, pValueId);
			}
			result.put(MODULE, pTemplateName);
			result.put(MODULE_TYPE, pEventValue);
		} else {
			if (!TextUtils.isEmpty(pValueId)) {
				result.put(PAGE_ID, pValueId);
			}
			result.put(PAGE, pTemplateName);
			result.put(PAGE_TYPE, pEventValue);
		}

		return result;
	}

}
