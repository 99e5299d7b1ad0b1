/*
 * Copies the "configuration" block of the application section into flat public fields, plus
 * optional analytics and app lock sub-objects. Scalar values are read with opt getters, so a
 * missing key gives "" for strings, 0 for ints and false for booleans instead of an exception.
 * Field initializers run after the base constructor and before this body, even though they appear
 * below it. This order lets the body overwrite the default appLock.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * Temporary local object storage class for Application configuration that is used in current configuration. 
 */
public class ConfigJsonApplicationConfigData extends ConfigDataBaseCls {

	
	public ConfigJsonApplicationConfigData(JSONObject selfJO, boolean requiresStorage) {

		super(selfJO, requiresStorage);
		
		// With a null selfJO every String field stays null rather than "", the ints stay 0, and
		// appLock keeps its disabled default.
		if(selfJO != null) {
			accessRestricted = selfJO.optInt(Names.accessRestricted);
			
			accessRestrictedModuleId = selfJO.optString(Names.accessRestrictedModuleId);
			
			appInitWS = selfJO.optString(Names.appInitWS);
			
			appDisplayName = selfJO.optString(Names.appDisplayName);
			
			appName = selfJO.optString(Names.appName);
			
			backgroundImage = selfJO.optString(Names.backgroundImage);
			
			backgroundImageSmall  = selfJO.optString(Names.backgroundImageSmall);
			
			backOfficeGCMRegistrationURL = selfJO.optString(Names.backOfficeGCMRegistrationURL);
			
			backOfficePackageId = selfJO.optString(Names.backOfficePackageId);
			
			backOfficeURL = selfJO.optString(Names.backOfficeURL);
			
			compileMode = selfJO.optString(Names.compileMode);
			
			flyoutDefaultModuleID = selfJO.optString(Names.flyoutDefaultModuleID);
			
			flyoutMenuListID = selfJO.optString(Names.flyoutMenuListID);
			
			gcmSenderId = selfJO.optString(Names.gcmSenderId);
			
			hasFlyout = selfJO.optBoolean(Names.hasFlyout, false);
			
			instructionalModuleID = selfJO.optString(Names.instructionalModuleID);
			
			registrationRequired = selfJO.optInt(Names.registrationRequired);
			
			showActionBar = selfJO.optBoolean(Names.showActionBar);
			
			showTabBar = selfJO.optBoolean(Names.showTabBar);
			
			splashScreenImage = selfJO.optString(Names.splashScreenImage);
			
			splashScreenImageSmall = selfJO.optString(Names.splashScreenImageSmall);
			
			// has() only checks that the key is present. If the value is not a JSON object,
			// optJSONObject returns null and ConfigJsonAnalyticsData is built with null, leaving
			// analyticsEnabled false and analyticsAgents null.
			if(selfJO.has(Names.analytics)) {
				analytics = new ConfigJsonAnalyticsData(selfJO.optJSONObject(Names.analytics));
			}
			
			// The app lock follows the same pattern. A non-object value yields a lock that is
			// disabled, not first-time-only and has a timeout of 0, the same as the default.
			if(selfJO.has(Names.appLock)) {
				appLock = new ConfigJsonAppLockData(selfJO.optJSONObject(Names.appLock));
			}
		}
	}

	public int	accessRestricted;
	public String	accessRestrictedModuleId;
	public String	appInitWS;
	public String	appDisplayName;
	public String	appName;
	public String	backgroundImage;
	public String	backgroundImageSmall;
	public String	backOfficeGCMRegistrationURL;
	public String	backOfficePackageId;
	public String	backOfficeURL;
	public String	compileMode;
	public String	flyoutDefaultModuleID;
	public String	flyoutMenuListID;
	public String	gcmSenderId;
	public boolean	hasFlyout;
	public String	instructionalModuleID;
	public int		registrationRequired;
	public boolean	showActionBar;
	public boolean	showTabBar;
	public String	splashScreenImage;
	public String	splashScreenImageSmall;
	
	public ConfigJsonAnalyticsData analytics;
	
	/**
	 * This default instance gives callers a non-null appLock when the JSON has no "appLock" key or
	 * selfJO is null.
	 */
	public ConfigJsonAppLockData appLock = new ConfigJsonAppLockData(null);
	
	/**
	 * JSON key casing differs from field to field: "AccessRestricted" and "RegistrationRequired"
	 * start upper-case, while "backOfficeUrl" and "gcmSenderID" differ from their field names.
	 * Lookups are case-sensitive, so these strings must match the server JSON exactly.
	 */
	private static final class Names {
		public static final String accessRestricted = "AccessRestricted";
		public static final String accessRestrictedModuleId = "AccessRestrictedModuleId";
		public static final String appInitWS = "appInitWS";
		public static final String appDisplayName = "appDisplayName";
		public static final String appName = "appName";
		public static final String backgroundImage = "backgroundImage";
		public static final String backgroundImageSmall = "backgroundImageSmall";
		public static final String backOfficeGCMRegistrationURL = "backOfficeGCMRegistrationURL";
		public static final String backOfficePackageId = "backOfficePackageId";
		public static final String backOfficeURL = "backOfficeUrl";
		public static final String compileMode = "compileMode";
		public static final String flyoutDefaultModuleID = "flyoutDefaultModuleID";
		public static final String flyoutMenuListID = "flyoutMenuListID";
		public static final String gcmSenderId = "gcmSenderID";
		public static final String hasFlyout = "hasFlyout";
		public static final String instructionalModuleID = "instructionalModuleID";
		public static final String registrationRequired = "RegistrationRequired";
		public static final String showActionBar = "showActionBar";
		public static final String showTabBar = "showTabBar";
		public static final String splashScreenImage = "splashScreenImage";
		public static final String splashScreenImageSmall = "splashScreenImageSmall";
		public static final String analytics = "analytics";
		
		public static final String appLock = "appLock";
		
	}
}
