package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;

/**
 * This class will provide for a generic compatibility layer to send analytics
 * to arbitrary analytics libraries. All providers must implement this
 * interface.
 * 
 */
public interface AnalyticsProvider {
	/* Generic Keys */
	public static final String VALUE = "value";
	public static final String EVENT_TYPE = "eventType";
	/**
	 * Map keys that the four-argument logEvent uses in the Countly and Flurry providers. MODULE
	 * holds pKey and VALUE holds pValue. Implementations are created by AnalyticsProviderFactory
	 * through Class.newInstance, so each one needs an accessible no-argument constructor.
	 */
	public static final String MODULE = "AppBlock";

	/**
	 * This method will initialize and prepare the Analytics library for use.
	 * This method will need to be called before any other Analytics event is
	 * executed.
	 * 
	 * @param pContext
	 *            The context to attach to the Analytics service
	 * @param pApiKey
	 *            The key for the specific provider of analytics
	 * @param pHostName
	 *            The host of the analytics server, if the provider uses one
	 */
	public void startAnalytics(Context pContext, String pApiKey, String pHostName);

	/**
	 * This method will start a new session of analytics.
	 * 
	 * @param pContext
	 *            The context to attach to the analytics service
	 */
	public void startSession(Context pContext);

	/**
	 * This method will send an analytics event to the service.
	 * 
	 * @param pContext
	 *            The context to attach to the analytics service
	 * @param pEventName
	 *            The name of the event to send
	 * @param pTemplateName
	 *            The name of the item sending the event. For instance, the
	 *            builder for a contact module would be named "Contact Us".
	 * @param pEventValue
	 *            The type of link click. for instance, "Phone".
	 * @param pValueId
	 *            The Id of the link, for instance the phone number.
	 */
	public void logEvent(Context pContext, String pEventName, String pTemplateName, String pEventValue, String pValueId);

	/**
	 * This method will send an analytics event to the service.
	 * 
	 * @param pContext
	 *            The context to attach to the analytics service
	 * @param pEventName
	 *            The name of the event to send
	 * @param pKey
	 *            The name of the item sending the event. For instance, the
	 *            builder for a contact module would be named "Contact Us".
	 * @param pValue
	 *            The type of link click. for instance, "Phone".
	 */
	public void logEvent(Context pContext, String pEventName, String pKey, String pValue);

	/** 
	 * Log an unstructured event. This is generic version that provides flexibility
	 * for logging events that do not fit a specific structure.
	 * 
	 * @param pContext
	 *            The context to attach to the analytics service
	 * @param pEventName
	 *            The name of the event to log.
	 * @param pKey
	 *            The name of the item sending the event. For instance, the
	 *            builder for a contact module would be named "Contact Us".
	 * @param pValue
	 *            The value to be logged
	 */
	public void logDataEvent(Context pContext, String pEventName, String pKey, String pValue);
	
	/**
	 * This method will end the current Analytics session.
	 * 
	 * @param pContext
	 *            The context to attach to the analytics service
	 */
	public void endSession(Context pContext);
}
