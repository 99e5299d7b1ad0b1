package com.lormeno.mobileapp.utilities.analytics;

/**
 * List of events that are supported by generic AnalyticsProviders. These events
 * correspond with core events of the app.
 * 
 */
public class AnalyticsEvents {

	/* Generic Events */
	public static final String APP_LAUNCH_EVENT = "App Launch";

	/* CRM Events */
	public static final String REGISTRATION_EVENT = "Registration";

	/* Templated Events */
	public static final String PHONE_EVENT = "Phone";
	public static final String EMAIL_EVENT = "Email";
	public static final String ADDRESS_EVENT = "Map";
	public static final String URL_EVENT = "URL";
	/**
	 * Countly switches on APP_LAUNCH_EVENT, NEW_MODULE_EVENT and NEW_PAGE_EVENT, so changing these
	 * strings changes which data it attaches.
	 */
	public static final String NEW_MODULE_EVENT = "AppBlocks";
	public static final String NEW_PAGE_EVENT = "Pages";
}
