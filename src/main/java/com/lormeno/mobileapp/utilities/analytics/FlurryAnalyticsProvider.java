/*
 * Passes agent calls to the static FlurryAgent and keeps the key from startAnalytics so sessions
 * can be opened with it later. startAnalytics only stores the key and enables event logging, with
 * verbose SDK logs when DebugLog reports debug mode. startSession and endSession skip the SDK call
 * when the context is null or no key is stored. Events are sent with string parameter maps.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 *  This class will deliver analytics to the Flurry server. This class
 * will use standard Flurry Events and send standard Flurry attributes.
 * 
 */
class FlurryAnalyticsProvider implements AnalyticsProvider {
	private static final String PAGE_NAME = "PageName";
	private static final String PAGE_TYPE = "PageType";
	private static final String PAGE_ID = "PageId";
	
	/**
	 * Every five-argument logEvent is sent under this event name, whatever name the caller passes.
	 */
	private static final String PAGE_VIEW = "PageView";
	
	static final String PROVIDER_NAME = "Flurry";
	
	/**
	 * Null until startAnalytics runs; while it is empty, the session calls do nothing.
	 */
	private String mApiKey;

	@Override
	public void startAnalytics(Context pContext, String pApiKey, String pUrl) {
		DebugLog.method(7, pContext, pApiKey);
		mApiKey = pApiKey;
		
		FlurryAgent.setLogEvents(true);
		
		if (DebugLog.isInDebugMode()) {
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogLevel(Log.VERBOSE);
		}
	}

	@Override
	public void startSession(Context pContext) {
		DebugLog.method(7, pContext);
		if (pContext != null && !TextUtils.isEmpty(mApiKey)) {
			FlurryAgent.onStartSession(pContext, mApiKey);
		}
	}

	@Override
	public void logEvent(Context pContext, String pEventName, String pTemplateName, String pEventValue, String pValueId) {
		DebugLog.method(7, pContext, pEventName, pTemplateName, pEventValue, pValueId);
		Map<String, String> data = new HashMap<String, String>();
		// Null values go into the map unchanged. For example, id 7, template Home and value Pages
		// send PageView with {PageId=7, PageName=Home, PageType=Pages}.
		data.put(PAGE_ID, pValueId);
		data.put(PAGE_NAME, pTemplateName);
		data.put(PAGE_TYPE, pEventValue);
		FlurryAgent.logEvent(PAGE_VIEW, data);
	}
	
	@Override
	public void logEvent(Context pContext, String pEventName, String pKey, String pValue) {
		DebugLog.method(7, pContext, pEventName, pKey, pValue);
		Map<String, String> data = new HashMap<String, String>();
		data.put(MODULE, pKey);
		data.put(VALUE, pValue);
		FlurryAgent.logEvent(pEventName, data);
	}
	
	@Override
	public void logDataEvent(Context pContext, String pEventName, String pKey, String pValue) {
		DebugLog.method(7, pContext, pEventName, pKey, pValue);
		Map<String, String> data = new HashMap<String, String>();
		// The caller's key is used directly as the parameter name.
		data.put(pKey, pValue);
		FlurryAgent.logEvent(pEventName, data);
	}
	
	@Override
	public void endSession(Context pContext) {
		DebugLog.method(7, pContext);
		if (pContext != null && !TextUtils.isEmpty(mApiKey)) {
			FlurryAgent.onEndSession(pContext);
		}
	}

}
