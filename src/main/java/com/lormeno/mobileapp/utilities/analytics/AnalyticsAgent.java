/*
 * Keeps a static registry that maps provider names to class names, plus a static list of running
 * provider instances, and passes session and event calls to every instance in that list. The
 * static block registers three built-in names. startAnalytics looks up a name, builds an instance
 * by reflection through AnalyticsProviderFactory, adds it to the list and starts it. The
 * startSession, logEvent, logDataEvent and endSession calls only loop over that list, so they
 * reach nothing until startAnalytics has succeeded at least once.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is a central hub to handle multiple Analytic Providers. This class
 * will send out all commands to any active Providers to handle them. This class
 * will maintain an internal list of Analytic Providers to iterate through. This
 * class will also control how the list of providers will register themselves.
 * 
 */
public final class AnalyticsAgent {
	/**
	 * Maps a provider name to the canonical class name used for reflective creation; registering
	 * the same name again replaces the earlier class.
	 */
	private static final Map<String, String> ANALYTICS_PROVIDERS = new HashMap<String, String>();
	/**
	 * Holds active instances in the order they were started; nothing here removes an entry, and
	 * every broadcast walks the list in that order.
	 */
	private static ArrayList<AnalyticsProvider> sProviders = new ArrayList<AnalyticsProvider>();

	static {
		// Runs on first use of the class, so the three built-in names are present before any
		// startAnalytics lookup.
		registerProvider(FlurryAnalyticsProvider.PROVIDER_NAME, FlurryAnalyticsProvider.class.getCanonicalName());
		registerProvider(GoogleAnalyticsProvider.PROVIDER_NAME, GoogleAnalyticsProvider.class.getCanonicalName());
		registerProvider(CountlyAnalyticsProvider.PROVIDER_NAME, CountlyAnalyticsProvider.class.getCanonicalName());
	}

	private AnalyticsAgent() {
		// intentionally empty
	}

	public static void registerProvider(String pProvider, String pProviderClass) {
		DebugLog.method(7, pProvider, pProviderClass);
		// TextUtils.isEmpty is true for null or "", so no registry entry ever has an empty key or
		// class name.
		if ((!TextUtils.isEmpty(pProvider)) && (!TextUtils.isEmpty(pProviderClass))) {
			ANALYTICS_PROVIDERS.put(pProvider, pProviderClass);
		}
	}

	public static void startAnalytics(Context pContext, String pActiveProvider, String pApiKey, String pUrl) {
		DebugLog.method(7, pActiveProvider, pApiKey, pUrl);
		if (!TextUtils.isEmpty(pActiveProvider) && !TextUtils.isEmpty(pApiKey)) {
			// An unknown name gives null here; getProvider returns null for an empty or null class
			// name, so nothing is added.
			String className = ANALYTICS_PROVIDERS.get(pActiveProvider);
			DebugLog.d("Analytics", className);
			AnalyticsProvider provider = AnalyticsProviderFactory.getProvider(className);
			if (provider != null) {
				// Each successful call adds a new instance, so starting the same name twice leaves
				// two instances that both receive every later event.
				sProviders.add(provider);
				provider.startAnalytics(pContext, pApiKey, pUrl);
			}
			DebugLog.d("Analytics", provider);
		}
	}

	public static void startSession(Context pContext) {
		DebugLog.method(7, pContext);
		// A null context skips every provider; endSession uses the same guard.
		if (pContext != null) {
			for (AnalyticsProvider provider : sProviders) {
				if (provider != null) {
					provider.startSession(pContext);
				}
			}
		}
	}

	public static void logEvent(Context pContext, String pEventName, String pEventKey, String pEventValue,
			String pValueId) {
		DebugLog.method(7, pContext, pEventName, pEventKey, pEventValue, pValueId,
				"LOG_ANALYTICS");
		for (AnalyticsProvider provider : sProviders) {
			// Only the event name is checked: an empty name reaches no provider, while a null
			// context or null values are passed through unchanged.
			if (!TextUtils.isEmpty(pEventName) && provider != null) {
				provider.logEvent(pContext, pEventName, pEventKey, pEventValue, pValueId);
			}
		}
	}

	public static void logEvent(Context pContext, String pEventName, String pKey, String pValue) {
		DebugLog.method(7, pContext, pEventName, pKey, pValue, "LOG_ANALYTICS");
		for (AnalyticsProvider provider : sProviders) {
			if (!TextUtils.isEmpty(pEventName) && provider != null) {
				provider.logEvent(pContext, pEventName, pKey, pValue);
			}
		}
	}

	public static void logDataEvent(Context pContext, String pEventName, String pKey, String pValue) {
		DebugLog.method(7, pContext, pEventName, pKey, pValue, "LOG_ANALYTICS");
		for (AnalyticsProvider provider : sProviders) {
			if (!TextUtils.isEmpty(pEventName) && provider != null) {
				provider.logDataEvent(pContext, pEventName, pKey, pValue);
			}
		}
	}

	public static void endSession(Context pContext) {
		DebugLog.method(7, pContext);
		if (pContext != null) {
			for (AnalyticsProvider provider : sProviders) {
				if (provider != null) {
					provider.endSession(pContext);
				}
			}
		}
	}

}
