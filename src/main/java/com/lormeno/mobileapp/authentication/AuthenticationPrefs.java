package com.lormeno.mobileapp.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * This class containing the preference file helper.
 * 
 */
public final class AuthenticationPrefs {

	/*
	 * Class Data Members
	 */

	// Static Members

	/**
	 * The file name of the SharedPreferences that we'll save the data to
	 */
	public final static String FILE_USER_AUTH = "UserAuthentication";

	/**
	 * regardless of which auth type was used this is the key for the hash or
	 * guid that was retrieved
	 */
	public static final String KEY_AUTH_TOKEN = "token";
	/** the session request credential key */
	public static final String KEY_AUTH_SESSION = "auth_session";
	/** the auth type, websession or token as defined at {@link AuthenticationType} */
	public static final String KEY_AUTH_TYPE = "auth_type";
	/**
	 * the module identifier that was used the last time as defined by
	 * {@link ConfigJsonModuleData#ID_ATTRIBUTE_KEY}
	 */
	public static final String KEY_MODULE_ID = "auth_id";
	/**
	 * authentication type of oauth, keeping as a preference because we'll
	 * be automatically authenticating the user at app launch without having
	 * opened up the module (because we don't know when their token will expire
	 * as it's determined by the 3rd party system)
	 */
	public static final String KEY_OAUTH_TOKEN = "oauth_token";
	/**
	 * Written only by commitOAuthToken, which stores an empty string when the token response
	 * carries no refresh token.
	 */
	public static final String KEY_OAUTH_REFRESH_TOKEN = "refresh_token";
	/** where in the header the authentication goes 'header', 'body', 'param' */
	public static final String KEY_OAUTH_LOCATION = "oauth_location";
	/** the oauth alias to use for the auth token */
	public static final String KEY_OAUTH_ALIAS = "oauth_alias";
	/** the oauth properties retrieved from the application configuration json */
	public static final String KEY_OAUTH_PROPERTIES = "oauth_properties";
	/** was the transaction json passed and indicate the token worked */
	public static final String KEY_ACTIVATED = "auth_activated";
	/** key for the app guid retrieved from the remote server */
	public static final String KEY_AUTH_REMOTE_TOKEN = "app_guid";
	/** key where the remote token key is saved (used to retrieve from result data) */
	public static final String KEY_AUTH_REMOTE_TOKEN_KEY = "auth_remote_token_key";
	/** the time when the user's session will expire (the base time) */
	public static final String KEY_AUTH_TIMEOUT = "auth_session_timeout";

	/**
	 * This is a global version of this preference object
	 */
	private static AuthenticationPrefs sSelf;

	// End - Static Members

	// Private Members

	/**
	 * The preferences manager to read from
	 */
	private SharedPreferences mPrefs;

	// End - Private Members

	// End - Class Data Members

	/*
	 * Constructors
	 */

	/**
	 * This method is the singleton constructor to initialize the member
	 * variables
	 * 
	 * @param sContext The context for initialization
	 * */
	private AuthenticationPrefs(Context sContext) {
		DebugLog.method(7, sContext);
		// Mode 0 is MODE_PRIVATE. Every instance reads and writes the one file named by
		// FILE_USER_AUTH.
		mPrefs = sContext.getSharedPreferences(FILE_USER_AUTH, 0);
	} // end-AuthenticationPrefs()

	// End - Constructors

	// Methods

	/**
	 * This method is a global access used to fetch the authentication
	 * preferences.
	 * <p>
	 * This will be used throughout the application to fetch and save the
	 * authentication preferences.
	 * </p>
	 * 
	 * @param sContext The context used to open the shared preferences
	 * 
	 * @return The authentication preferences instance
	 * 
	 * @see #sSelf
	 */
	public static AuthenticationPrefs getInstance(Context sContext) {
		DebugLog.method(7, sContext);

		// just create if non-existing, on first open pass the name of the
		// preference file
		if (sSelf == null) {
			// The instance is built from the first caller's context only. Later calls return the
			// same object whatever context they pass.
			sSelf = new AuthenticationPrefs(sContext);
		}

		return sSelf;
	}// end-getInstance()

	/**
	 * Commits the supplied session/type/module id as the latest authentication
	 * used
	 * 
	 * @param sSession The last session (or null if not used)
	 * @param sType The last authentication type used
	 * @param sModuleId The last module id used that caused the authentication
	 *            to occur
	 * 
	 * @return Whether the data were saved sucessfully
	 */
	public boolean commitAuthInfo(String sSession, String sType, String sModuleId) {
		DebugLog.method(7, sSession, sType, sModuleId);

		// save the value
		Editor sEditor = mPrefs.edit();
		// A null session is allowed. SharedPreferences treats putString with null as removing the
		// key, so a later read returns the caller's default.
		sEditor.putString(KEY_AUTH_SESSION, sSession);
		sEditor.putString(KEY_AUTH_TYPE, sType);
		sEditor.putString(KEY_MODULE_ID, sModuleId);

		// commit writes synchronously and returns false if the write fails. All the commit methods
		// in this class report success the same way.
		return sEditor.commit();
	}// end-commitAuthInfo()

	/**
	 * Returns null if no token was ever saved. After a failed or cleared login it returns an empty
	 * string, because commitOAuthToken stores "" rather than removing the key.
	 */
	public String getOAuthToken() {
		return getStringValue(KEY_OAUTH_TOKEN, null);
	}// end-getOAuthToken()

	/**
	 * Commits the supplied hash as the latest authentication token used
	 * 
	 * @param sToken The last token used
	 * 
	 * @return Whether the data were saved sucessfully
	 */
	public boolean commitAuthToken(String sToken) {
		DebugLog.method(7, sToken);

		// save the value
		Editor sEditor = mPrefs.edit();
		sEditor.putString(KEY_AUTH_TOKEN, sToken);

		return sEditor.commit();
	}// end-commitAuthToken()

	/**
	 * Commits the supplied token as the most recent we've used
	 * 
	 * @param sToken The token we want to cache
	 * 
	 * @return Whether the data were saved sucessfully
	 */
	public boolean commitOAuthToken(Token sToken) {
		DebugLog.method(7, sToken);

		// Starts empty so the refresh key is always overwritten. A null token, or a response with
		// no refresh token, clears any older value.
		String sRefreshToken = "";

		// save the value
		Editor sEditor = mPrefs.edit();

		if (sToken != null) {
			sEditor.putString(KEY_OAUTH_TOKEN, sToken.getToken());

			try {
				String sRawResponse = sToken.getRawResponse();

				// A raw response that is not a JSON object throws here. It is logged and the
				// refresh token stays empty, but the access token above is still saved.
				JSONObject sTokenJsonObject = new JSONObject(sRawResponse);
				sRefreshToken = sTokenJsonObject.optString("refresh_token");
			} catch (Exception ex) {
				DebugLog.ex(ex);
			}
		} else {
			// An empty string, not a removal, marks "no token". Readers must treat "" the same as
			// null.
			sEditor.putString(KEY_OAUTH_TOKEN, "");
		}

		sEditor.putString(KEY_OAUTH_REFRESH_TOKEN, sRefreshToken);

		return sEditor.commit();
	}// end-commitOAuthToken

	public boolean commitOAuthLocation(String sOAuthLocation) {
		DebugLog.method(7, sOAuthLocation);

		// save the value
		Editor sEditor = mPrefs.edit();

		if (sOAuthLocation != null) {
			sEditor.putString(KEY_OAUTH_LOCATION, sOAuthLocation);
		} else {
			// A null location falls back to "header".
			sEditor.putString(KEY_OAUTH_LOCATION, "header");
		}

		return sEditor.commit();
	}// end-commitOAuthLocation()

	/**
	 * commits the oauth alias
	 * 
	 * @param sOAuthAlias The oauth alias to save as the most recent we've used
	 * 
	 * @return Whether the data were saved sucessfully
	 */
	public boolean commitOAuthAlias(String sOAuthAlias) {
		DebugLog.method(7, sOAuthAlias);

		// save the value
		Editor sEditor = mPrefs.edit();

		if (sOAuthAlias != null) {
			sEditor.putString(KEY_OAUTH_ALIAS, sOAuthAlias);
		} else {
			// A null alias is stored as an empty string so the key always exists after this call.
			sEditor.putString(KEY_OAUTH_ALIAS, "");
		}

		return sEditor.commit();
	}// end-commitOAuthAlias()

	/**
	 * commits the oauth properties
	 * 
	 * @param sConfigUrlData The module configuration whose json is saved
	 * 
	 * @return Whether the data were saved sucessfully
	 */
	public boolean commitOAuthProperties(ConfigJsonModuleData sConfigUrlData) {
		DebugLog.method(7, sConfigUrlData);

		// save the value
		Editor sEditor = mPrefs.edit();

		if (sConfigUrlData != null && sConfigUrlData.getJsonObject() != null) {
			// The whole module JSON is stored as one string. It is empty when the module or its
			// JSON is missing.
			sEditor.putString(KEY_OAUTH_PROPERTIES, sConfigUrlData.getJsonObject().toString());
		} else {
			sEditor.putString(KEY_OAUTH_PROPERTIES, "");
		}

		return sEditor.commit();
	}// end-commitOAuthProperties()

	/**
	 * This method will commit the activation token as true. This is for apps
	 * that only activate and don't use username/password or tokens.
	 * 
	 * @param bValid whether the authentication worked or not
	 * 
	 * @return Whether the data were saved sucessfully
	 * 
	 * @see #KEY_ACTIVATED
	 * */
	public boolean commitActivated(boolean bValid) {
		DebugLog.method(7, bValid);

		// save the value
		Editor sEditor = mPrefs.edit();
		// False is written too, so this can also revoke an earlier activation.
		sEditor.putBoolean(KEY_ACTIVATED, bValid);

		return sEditor.commit();
	}// end-commitActivated()

	/**
	 * This method is required for the activationremote authentication. The guid
	 * sent back from the server is saved in a commit that needs to contain this
	 * location.
	 * 
	 * @param sGuid The guid sent back from the authentication to save the app
	 * 
	 * @return Whether the data was saved sucessfully
	 * */
	public boolean commitAppGuid(String sGuid) {
		DebugLog.method(7, sGuid);

		// save the value
		Editor sEditor = mPrefs.edit();
		sEditor.putString(KEY_AUTH_REMOTE_TOKEN, sGuid);

		return sEditor.commit();
	}// end-commitAppGuid()

	/**
	 * This method will commit the session timeout time to the preferences
	 * 
	 * @param lSessionTimeoutSeconds The session timeout value to save
	 * 
	 * @return Whether the commit was successful
	 * */
	public boolean commitSessionTimeout(long lSessionTimeoutSeconds) {
		DebugLog.method(7, lSessionTimeoutSeconds);

		// save the value
		Editor sEditor = mPrefs.edit();
		// Stored exactly as passed, with no unit conversion.
		sEditor.putLong(KEY_AUTH_TIMEOUT, lSessionTimeoutSeconds);

		return sEditor.commit();
	}// end-commitSessionTimeout()

	/**
	 * Saves the remote token key that was used
	 * 
	 * @param sRemoteTokenKey The remote token key
	 * 
	 * @return Whether the commit was successful
	 */
	public boolean commitRemoteTokenKey(String sRemoteTokenKey) {
		DebugLog.method(7, sRemoteTokenKey);

		// save the value
		Editor sEditor = mPrefs.edit();
		sEditor.putString(KEY_AUTH_REMOTE_TOKEN_KEY, sRemoteTokenKey);

		return sEditor.commit();
	}// end-commitRemoteTokenKey()

	/**
	 * This will return the value of the key requested from the collection of
	 * preferences for this object
	 * 
	 * @param sKey The key to find
	 * @param sDefault The default value to return if the key can't be found
	 * 
	 * @return The value of the requested help preference
	 * */
	public String getStringValue(String sKey, String sDefault) {
		DebugLog.method(7, sKey, sDefault);

		// return the data
		return mPrefs.getString(sKey, sDefault);
	}// end-getStringValue()

	/**
	 * This will return the boolean value of the key requested from the
	 * collection of preferences for this object
	 * 
	 * @param sKey The key to find
	 * @param bDefault The default value to return if the key can't be found
	 * 
	 * @return The value of the requested help preference
	 * */
	public boolean getBooleanValue(String sKey, boolean bDefault) {
		DebugLog.method(7, sKey, bDefault);
		// SharedPreferences throws ClassCastException if the key holds a value of another type.
		return mPrefs.getBoolean(sKey, bDefault);
	}// end-getBooleanValue()

	/**
	 * This will return the long value of the key requested from the collection
	 * of preferences for this object
	 * 
	 * @param sKey The key to find
	 * @param lDefault The default value to return if the key can't be found
	 * 
	 * @return The value of the requested help preference
	 */
	public long getLongValue(String sKey, long lDefault) {
		DebugLog.method(7, sKey, lDefault);
		// As with getBooleanValue, the key must have been written with putLong.
		return mPrefs.getLong(sKey, lDefault);
	}// end-getLongValue()

	// End - Methods

}// end-AuthenticationPrefs()
