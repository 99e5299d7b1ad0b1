/*
 * Holds one module's configuration as plain public fields, filled once in the constructor from the
 * module's JSON object, with the key names kept in ConfigJsonModuleName. Text values go through
 * the base class's getStringValue. foregroundVerification and version use the JSON library's
 * defaults of false and 0. A null object leaves every field at Java's default of null, false or 0.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

/**
 * One entry of the configuration's "modules": a module's id, its type ("dataType", see
 * ModuleConstants.MCDModuleTypes), its backend ids and URLs and its type's own settings
 * (phone number, email, authentication, OAuth...).
 */
public class ConfigJsonModuleData extends ConfigJsonDataBaseCls {
	/**
	 * Filled from "id", or from "pageId" when the object has no "id" key.
	 */
	public String id;
	public String mboId;
	public String dataType;
	public String displayName;
	public String configUrl;
	public String contentUrl;
	public String authType;
	public String authUrl;
	public String emailAddress;
	public String failureMessage;
	/**
	 * Kept as text, like sessionTimeout, so callers convert it themselves.
	 */
	public String hasWebControls;
	public String location;
	public String phoneNumber;
	public String recipientEmail;
	public String senderEmail;
	public String sessionTimeout;
	public String subject;
	public String successMessage;
	public String websiteUrl;
	/**
	 * The fields from authorizeURL to tokenLocation hold the module's OAuth settings.
	 */
	public String authorizeURL;
	public String accessTokenURL;
	public String consumerKey;
	public String consumerSecret;
	public String redirectUri;
	public String responseType;
	public String scope;
	public String tokenAlias;
	public String tokenLocation;
	/**
	 * false when the key is missing.
	 */
	public boolean foregroundVerification;
	/**
	 * 0 when the key is missing or not a number; a numeric text such as "2.1" is read as 2.1.
	 */
	public double version;

	/**
	 * requiresStorage is only passed on to the base class.
	 */
	public ConfigJsonModuleData(JSONObject selfJO, boolean requiresStorage) {
		super(selfJO, requiresStorage);

		// A null object is allowed and leaves every field unset; the base constructor receives it
		// first in either case.
		if (selfJO != null) {
			// a page kept as the current module (AppConfigDataPrefs.saveAppPageConfigToSharedPrefs) names its id pageId
			id = getStringValue(selfJO, selfJO.has(ConfigJsonModuleName.id) ? ConfigJsonModuleName.id : ConfigJsonModuleName.pageId);
			mboId = getStringValue(selfJO, ConfigJsonModuleName.mboId);
			dataType = getStringValue(selfJO, ConfigJsonModuleName.dataType);
			displayName = getStringValue(selfJO, ConfigJsonModuleName.displayName);
			// configUrl and contentUrl are kept as given; this class does not check or resolve
			// them.
			configUrl = getStringValue(selfJO, ConfigJsonModuleName.configUrl);
			contentUrl = getStringValue(selfJO, ConfigJsonModuleName.contentUrl);
			authType = getStringValue(selfJO, ConfigJsonModuleName.authType);
			authUrl = getStringValue(selfJO, ConfigJsonModuleName.authUrl);
			emailAddress = getStringValue(selfJO, ConfigJsonModuleName.emailAddress);
			failureMessage = getStringValue(selfJO, ConfigJsonModuleName.failureMessage);
			hasWebControls = getStringValue(selfJO, ConfigJsonModuleName.hasWebControls);
			location = getStringValue(selfJO, ConfigJsonModuleName.location);
			phoneNumber = getStringValue(selfJO, ConfigJsonModuleName.phoneNumber);
			recipientEmail = getStringValue(selfJO, ConfigJsonModuleName.recipientEmail);
			senderEmail = getStringValue(selfJO, ConfigJsonModuleName.senderEmail);
			sessionTimeout = getStringValue(selfJO, ConfigJsonModuleName.sessionTimeout);
			subject = getStringValue(selfJO, ConfigJsonModuleName.subject);
			successMessage = getStringValue(selfJO, ConfigJsonModuleName.successMessage);
			websiteUrl = getStringValue(selfJO, ConfigJsonModuleName.websiteUrl);
			authorizeURL = getStringValue(selfJO, ConfigJsonModuleName.authorizeURL);
			accessTokenURL = getStringValue(selfJO, ConfigJsonModuleName.accessTokenURL);
			consumerKey = getStringValue(selfJO, ConfigJsonModuleName.consumerKey);
			consumerSecret = getStringValue(selfJO, ConfigJsonModuleName.consumerSecret);
			redirectUri = getStringValue(selfJO, ConfigJsonModuleName.redirectUri);
			responseType = getStringValue(selfJO, ConfigJsonModuleName.responseType);
			scope = getStringValue(selfJO, ConfigJsonModuleName.scope);
			tokenAlias = getStringValue(selfJO, ConfigJsonModuleName.tokenAlias);
			tokenLocation = getStringValue(selfJO, ConfigJsonModuleName.tokenLocation);
			// optBoolean also accepts the texts "true" and "false"; any other value gives false.
			foregroundVerification = selfJO.optBoolean(ConfigJsonModuleName.foregroundVerification);
			version = selfJO.optDouble(ConfigJsonModuleName.version, 0);
		}
	}

	/**
	 * Lists only the identifying fields, leaving the contact, authentication and OAuth values out
	 * of the text.
	 */
	@Override
	public String toString() {
		// Null fields print as "null".
		return "ConfigJsonModuleData{id=" + id + ", mboId=" + mboId + ", dataType=" + dataType + ", displayName=" + displayName + "}";
	}

	/**
	 * A class with constants for the names used in a JSON object of a module.
	 */
	public static final class ConfigJsonModuleName {
		/**
		 * Key for the module's id; pageId below is the fallback key checked when this one is
		 * absent.
		 */
		public static final String id = "id";
		public static final String pageId = "pageId";
		public static final String mboId = "mboId";
		public static final String dataType = "dataType";
		public static final String displayName = "displayName";
		public static final String configUrl = "configUrl";
		public static final String contentUrl = "contentUrl";
		public static final String authType = "authType";
		public static final String authUrl = "authUrl";
		public static final String emailAddress = "emailAddress";
		public static final String failureMessage = "failureMessage";
		public static final String hasWebControls = "hasWebControls";
		public static final String location = "location";
		public static final String phoneNumber = "phoneNumber";
		public static final String recipientEmail = "recipientEmail";
		public static final String senderEmail = "senderEmail";
		public static final String sessionTimeout = "sessionTimeout";
		public static final String subject = "subject";
		public static final String successMessage = "successMessage";
		/**
		 * Read as a number, unlike the other keys here except foregroundVerification.
		 */
		public static final String version = "version";
		public static final String websiteUrl = "websiteUrl";
		public static final String authorizeURL = "authorizeURL";
		public static final String accessTokenURL = "accessTokenURL";
		public static final String consumerKey = "consumerKey";
		public static final String consumerSecret = "consumerSecret";
		public static final String redirectUri = "redirectUri";
		public static final String responseType = "responseType";
		public static final String scope = "scope";
		public static final String tokenAlias = "tokenAlias";
		public static final String tokenLocation = "tokenLocation";
		public static final String foregroundVerification = "foregroundVerification";
	}
}
