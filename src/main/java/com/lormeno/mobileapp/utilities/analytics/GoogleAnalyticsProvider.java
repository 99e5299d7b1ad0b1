/*
 * Sends Google Analytics hits through a Tracker built in startAnalytics, using the given key as
 * the tracking id. startAnalytics must run first, because every other sending path checks that the
 * tracker exists and sends nothing otherwise. Screen views go out for the app name at start and at
 * each session start (the second marked as a new session), and for the template name on
 * five-argument events. Four-argument events become event hits with the key as category, the event
 * name as action and the value as label. The host name is not used.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This class will deliver analytics for the app to the Google Analytics
 * server. This class will use screen views and events for analytics
 * tracking.
 * 
 */
class GoogleAnalyticsProvider implements AnalyticsProvider {
	/**
	 * Session timeout passed to the tracker, in seconds: 300 is five minutes.
	 */
	private static final int SESSION_TIMEOUT = 300;

	/**
	 * Stays null when setupTracker gets a null context or an empty key.
	 */
	private Tracker mGoogleTracker;

	static final String PROVIDER_NAME = "Google";

	@Override
	public void startAnalytics(Context pContext, String pApiKey, String pHostName) {
		DebugLog.method(7, pContext, pApiKey);
		setupTracker(pContext, pApiKey);
		// Sent right after setup, so the first hit is a view named after the app.
		sendView(SmartApplication.getAppName());
	}

	@Override
	public void startSession(Context pContext) {
		DebugLog.method(7, pContext);
		if (mGoogleTracker != null) {
			// A screen name set on the tracker stays on it for later hits until sendView changes
			// it.
			mGoogleTracker.setScreenName(SmartApplication.getAppName());
			mGoogleTracker.setSessionTimeout(SESSION_TIMEOUT);
			mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
		}
	}

	@Override
	public void logEvent(Context pContext, String pEventName, String pTemplateName, String pEventValue, String pValueId) {
		DebugLog.method(7, pContext, pEventName, pTemplateName, pEventValue, pValueId);
		// Only the template name is used; the event name, value and id are dropped.
		sendView(pTemplateName);
	}

	@Override
	public void logEvent(Context pContext, String pEventName, String pKey, String pValue) {
		DebugLog.method(7, pContext, pEventName, pKey, pValue);
		if (mGoogleTracker != null) {
			// Category, action and label are filled from key, name and value; for example key
			// Contact, name Phone and value 555 give category Contact, action Phone, label 555.
			mGoogleTracker.send(new HitBuilders.EventBuilder().setCategory(pKey).setAction(pEventName).setLabel(pValue).build());
		}
	}

	@Override
	public void logDataEvent(Context pContext, String pEventName, String pKey, String pValue) {
		DebugLog.method(7, pContext, pEventName, pKey, pValue);
		if (mGoogleTracker != null) {
			mGoogleTracker.send(new HitBuilders.EventBuilder().setCategory(pKey).setAction(pEventName).setLabel(pValue).build());
		}
	}

	@Override
	public void endSession(Context pContext) {
		DebugLog.method(7, pContext);
		// The end of a session is not reported to this provider.
	}

	private void sendView(String screenName) {
		if (mGoogleTracker != null) {
			mGoogleTracker.setScreenName(screenName);
			mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	private void setupTracker(Context pContext, String pApiKey) {
		DebugLog.method(7, pContext, pApiKey);
		if (pContext != null && !TextUtils.isEmpty(pApiKey)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(pContext);
			// The key string is passed as the tracking id for a new tracker on the shared
			// GoogleAnalytics instance.
			mGoogleTracker = analytics.newTracker(pApiKey);
			DebugLog.d(mGoogleTracker);
		}
	}
}
