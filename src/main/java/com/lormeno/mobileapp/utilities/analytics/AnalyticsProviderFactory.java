package com.lormeno.mobileapp.utilities.analytics;

import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This class is a Utility class to create Analytic Providers by their class
 * name.
 * 
 */
public class AnalyticsProviderFactory {

	/**
	 * Returns null for an empty name, or when the class cannot be loaded, instantiated or cast to
	 * AnalyticsProvider. In that case the exception is only logged.
	 */
	public static AnalyticsProvider getProvider(String pProviderClassName) {
		DebugLog.method(7, pProviderClassName);
		AnalyticsProvider result = null;
		if (!TextUtils.isEmpty(pProviderClassName)) {
			try {
				@SuppressWarnings("rawtypes")
				Class clazz = Class.forName(pProviderClassName);
				DebugLog.d(clazz);
				result = (AnalyticsProvider) clazz.newInstance();
			} catch (Exception e) {
				DebugLog.ex(e, "Analytics");
			}
		}
		return result;
	}
}
