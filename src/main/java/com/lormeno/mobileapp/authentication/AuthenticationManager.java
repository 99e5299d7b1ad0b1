package com.lormeno.mobileapp.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.types.oauth.DefaultProvider;
import com.lormeno.mobileapp.authentication.types.oauth.OAuth20Service;
import com.lormeno.mobileapp.components.encryption.EncryptionAES;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.UploadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Static helpers only. All persistent state lives in AuthenticationPrefs.
 */
public class AuthenticationManager {





    /**
     * Start the session timer
     * @param context
     * the executing context
     */
    public static void startSessionTimer(final Context context) {

		DebugLog.method(7, context);
        AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);

        //Get timeout in seconds from the preferences
        String sTimeout = preferences.getStringValue("auth_session",
                "0");
        // "auth_session" holds a duration in seconds. The default "0" means no timeout, so the
        // stored expiry is left untouched.
        if (sTimeout != null && sTimeout.length() > 0) {
            long timeout = Long.parseLong(sTimeout);

            if (timeout > 0) {
                // Converts the duration to an absolute expiry in epoch seconds. For example, 900
                // at 1,000,000 s gives 1,000,900. needsAuthentication compares this against the
                // current time in seconds.
                timeout = timeout + (System.currentTimeMillis() / 1000);
                //store the session expiry time in seconds
                preferences.commitSessionTimeout(timeout);
            }

        }
    }

	/**
	 * Commit authentication to SharedPreferences
	 * @param context
	 * 		the executing context
	 * @param sToken
	 * 		the authentication session value
	 * @param sType
	 * 		the authentication type
	 * @param sID
	 * 		the authentication ID number
	 * @return
	 * 		{@code true} if commit is successful, {@code false} if unsuccessful
	 */
	public static boolean commitAuthInfo(final Context context, final String sToken, final String sType,
			final String sID) {

		DebugLog.method(7, context, sType, sID);
		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.commitAuthInfo(sToken, sType, sID);
	}


	/**
	 * Commit authentication to SharedPreferences
	 * @param context
	 * 		the executing context
	 * @param bActivated
	 * 		has module been activated (activation, activationremote)
	 * @return
	 * 		{@code true} if commit is successful, {@code false} if unsuccessful
	 */
	public static boolean commitActivated(final Context context, final boolean bActivated) {

		DebugLog.method(7, context, bActivated);
		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.commitActivated(bActivated);
	}


	/**
	 * Commit @param sToken to SharedPreferences
	 * @param context
	 * 		the executing context
	 * @param sToken
	 * 		the authentication token
	 * @return
	 * 		{@code true} if commit is successful, {@code false} if unsuccessful
	 */
	public static boolean commitAuthToken(final Context context, final String sToken) {

		DebugLog.method(7, context);
		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.commitAuthToken(sToken);
	}


	/**
	 * Commit the value for the remote app guid
	 * @param context
	 *		running context
	 * @param sGUID
	 * 		the GUID value for the app
	 * @return
	 * 		{@code true} if commit was successful, {@code false} if commit was unsuccessful
	 */
	public static boolean commitAppGuid(final Context context, final String sGUID) {

		DebugLog.method(7, context, sGUID);
		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.commitAppGuid(sGUID);
	}


	/**
	 * Commit the value for session timeout
	 * @param context
	 *		running context
	 * @param nTimeoutSecs
	 * 		the second value for session timeout
	 * 		(milliseconds divided by 1000)
	 * @return
	 * 		{@code true} if commit was successful, {@code false} if commit was unsuccessful
	 */
	public static boolean commitSessionTimeout(final Context context, final long nTimeoutSecs) {

		DebugLog.method(7, context, nTimeoutSecs);
		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.commitSessionTimeout(nTimeoutSecs);
	}


	/**
	 * Commit the string value for the remote token key search value
	 * @param context
	 *		running context
	 * @param sTokenKey
	 * 		the remote token key search value
	 * @return
	 * 		{@code true} if commit was successful, {@code false} if commit was unsuccessful
	 */
	public static boolean commitRemoteTokenKey(final Context context, final String sTokenKey) {

		DebugLog.method(7, context, sTokenKey);
		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.commitRemoteTokenKey(sTokenKey);
	}
	
		
	public static boolean commitOAuthToken(final Context context, final Token accessToken) {
		
		DebugLog.method(7, context);
		// The activated flag follows whether a non-empty token arrived, so a null token clears it.
		// The flag is committed before the token itself.
		commitActivated(context, (null != accessToken && !TextUtils.isEmpty(accessToken.getToken())));
  		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
  		return preferences.commitOAuthToken(accessToken);
	}
	
	
	/**
	 * Obtain the authentication type
	 * @param context
	 * 		the executing context
	 * @return
	 * 		the string for authentication type
	 */
	public static String getAuthenticationType(final Context context) {

		DebugLog.method(7, context);
		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		// A null default lets callers tell an unset type from an empty one.
		final String type = preferences.getStringValue("auth_type", null);
		return type;
	}


	/**
	 * Gets the token value from shared preferences
	 * @param context
	 * 		the executing context
	 * @return
	 * 		the token value from shared preferences
	 */
	public static String getTokenValue(final Context context) {

		DebugLog.method(7, context);

		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.getStringValue("token", "");
	}
	
	
	/**
	 * Gets the oauth_token value from shared preferences
	 * @param context
	 * 		the executing context
	 * @return
	 * 		the oauth_token value from shared preferences
	 */
	public static String getOAuthTokenValue(final Context context) {

		DebugLog.method(7, context);

		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.getStringValue("oauth_token", "");
	}
	
	public static boolean commitOAuthProperties(final Context context, final ConfigJsonModuleData config) {
		
		DebugLog.method(7,context, config);
		
		boolean checkValue = false;
		// A null config commits nothing and returns false. A true result does not reflect the
		// outcome of the individual commits.
		if (null != config) {
			checkValue = true;
			final AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);
			prefs.commitOAuthLocation(config.tokenLocation);
			prefs.commitOAuthAlias(config.tokenAlias);
			prefs.commitOAuthProperties(config);
		}
		

		return checkValue;
	}
	
	
	
	public static ConfigJsonModuleData getOAuthProperties(final Context context) {
		
		DebugLog.method(7, context);
		
		ConfigJsonModuleData moduleConfigData = null;

		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		String configStr = preferences.getStringValue("oauth_properties", "");
		// An empty value means none is stored. A parse failure is logged and returns null, just
		// like the unset case.
		if (configStr.length()>0) {
			try {
				JSONObject jsonObj =  new JSONObject(configStr);
				moduleConfigData = new ConfigJsonModuleData(jsonObj, false);
			} catch (Exception e) {
				DebugLog.ex(e);
			}
		}
		return moduleConfigData;
	}
	
	public static boolean sendOauthTokenInHeader(final Context context) {
		
		DebugLog.method(7, context);

		boolean checkValue = false;
		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		// A missing location defaults to header. The match ignores case, and any other value means
		// the token goes in the URL.
		final String location = preferences.getStringValue("oauth_location", "header");
		if ("header".equalsIgnoreCase(location)) {
			checkValue = true;
		}
		return checkValue;
	}

	/**
	 * Append the OAuth token to the given URL, using the stored alias as parameter name
	 * @param context
	 * @param url
	 * @param token
	 * @return
	 */
	public static String getOAuthURL(final Context context, final String url, String token) {
		
		DebugLog.method(7, context, url);

		String urlString = url;
		
		// Returns the input unchanged when the context, URL or token is missing.
		if (null == context || TextUtils.isEmpty(url) ||  TextUtils.isEmpty(token)) {
			return urlString;
		}

		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);

		// Uses the stored alias as the parameter name, falling back to "oauth_token".
		String alias = preferences.getStringValue("oauth_alias", "oauth_token");

		
		urlString = getAuthorizationUrlString(urlString);

		
		// For example, "h/p" becomes "h/p?oauth_token=abc", and "h/p?a=1" becomes
		// "h/p?a=1&oauth_token=abc".
		urlString = urlString + alias + "=" + token;

		return urlString;
	}
	
	
	/**
	 * Makes the URL ready for one more parameter, and returns "" for a null or empty URL. For
	 * example, "a?x=1" becomes "a?x=1&", "a?" is kept, "a" becomes "a?", and "a&" is kept as is.
	 */
	public static String getAuthorizationUrlString(final String url) {
		String string = "";
		if (!TextUtils.isEmpty(url)) {
			if (url.contains(AuthenticationConstants.QM)) {
				if (url.substring(url.length() - 1).equals(AuthenticationConstants.QM) ||
						url.substring(url.length() - 1).equals(AuthenticationConstants.AMP)) {
					string = url;
				} else {
					string = url + AuthenticationConstants.AMP;
				}
			} else {
				if (url.substring(url.length() - 1).equals(AuthenticationConstants.AMP)) {
					string = url;
				} else {
					string = url + AuthenticationConstants.QM;
				}
			}
		}

		return string;
	}


	/**
	 * Gets the guid value from shared preferences
	 * @param context
	 * 		the executing context
	 * @return
	 * 		the guid value from shared preferences
	 */
	public static String getAppGuidValue(final Context context) {

		DebugLog.method(7, context);

		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.getStringValue("app_guid", "");
	}


	/**
	 * Gets the remote token key search value from preferences
	 * @param context
	 * 		the executing context
	 * @return
	 * 		the remote token key search value - {@link String}
	 */
	public static String getAppGuidKey(final Context context) {

		DebugLog.method(7, context);

		final AuthenticationPrefs preferences = AuthenticationPrefs.getInstance(context);
		return preferences.getStringValue("auth_remote_token_key", "");
	}


	/**
	 * Checks whether access is restricted by the app configuration
	 * @param context
	 * 		the executing context
	 * @return
	 * 		{@code true} if the app configuration marks access as restricted, otherwise {@code false}
	 */
	public static boolean isAccessRestricted(Context context) {

		// precondition: {@code false}
		boolean bRestricted = false;

		if (null != context) {

			// get AppConfigJsonData from preferences
			final AppConfigDataPrefs appConfigDataPrefs = AppConfigDataPrefs.getInstance(context);
			final AndroidAppConfigJsonData data = appConfigDataPrefs.getAppConfigDataFromPrefs();


			// A null anywhere in this chain counts as not restricted. Only the value 1 restricts.
			if (null != data && null != data.applicationConfigData &&
					null != data.applicationConfigData.configData) {

				// get access restricted flag from ApplicationConfigData => ConfigJsonAppData
				// if access_restricted flag is '1' then access is restricted
				if (1 == data.applicationConfigData.configData.accessRestricted) {
					bRestricted = true;
				} else {
					bRestricted = false;
				}

			}
		}


		return bRestricted;
	}


	/**
	 * Is authentication required for the current authentication type
	 * @param context
	 * 		The executing context {@link Context}
	 * @param authType
	 * 		the authentication type, or {@code null} to use the stored type
	 * @param isAppStart
	 * 		{@code true} if called from the splash screen
	 * @return
	 * 		{@code true} if authentication is required else {@code false}
	 */
	public static boolean needsAuthentication(final Context context, final String authType,
			final boolean isAppStart) {

		DebugLog.method(7, context, authType, isAppStart);

		// preconditions: return false
		boolean authenticationRequired = false;

		final AuthenticationPrefs authenticationPrefs = AuthenticationPrefs.getInstance(context);
		// A null authType falls back to the stored type. An empty or unknown type matches no
		// branch, so the result is false.
		final String preferencesAuthType = authType == null ?
			authenticationPrefs.getStringValue("auth_type", "") : authType;


		// Static User Registration
		if (AuthenticationConstants.AUTH_TYPE_SESSION.equals(preferencesAuthType)) {

			// websession requires authentication at every app start and never otherwise.
			authenticationRequired = isAppStart;

		// Default User Registration
		} else if (AuthenticationConstants.AUTH_TYPE_ACTIVATION.equals(preferencesAuthType) ||
				AuthenticationConstants.AUTH_TYPE_REMOTE.equals(preferencesAuthType)) {

			// The activation types require authentication only before activation, and only at app
			// start.
			if (!authenticationPrefs.getBooleanValue("auth_activated", false)) {
				authenticationRequired = isAppStart;
			}
		
		} else if (AuthenticationConstants.AUTH_TYPE_OAUTH.equals(preferencesAuthType)) {
			
			ConfigJsonModuleData moduleData = getOAuthProperties(context);
			if (null != moduleData && moduleData.foregroundVerification && !isAppStart) {
				
				// This is true only when no refresh token is stored or no service can be built.
				// Otherwise renewal runs in the background and this gives false. A failed renewal
				// later commits a null token and relaunches the authentication module.
				authenticationRequired = !renewOAuthAccessToken(context, true);
			} else if (!authenticationPrefs.getBooleanValue("auth_activated", false)) {

				// Reached without foreground verification, or at app start.
				authenticationRequired = isAppStart;
			} 			
		} else if (AuthenticationConstants.AUTH_TYPE_TOKEN.equals(preferencesAuthType)) {


			final String tokenValue = authenticationPrefs.getStringValue(
					"token", "");


			//check to see if session expired
			final long currentTimeSecs = System.currentTimeMillis() / 1000;
			// This is the absolute expiry written by startSessionTimer, and 0 means none. Expiry
			// wins over any stored token. Equal times do not count as expired.
			final long timeoutSecs = authenticationPrefs.getLongValue
					("auth_session_timeout", 0);

			// Test for valid input values
			if (timeoutSecs > 0 &&
					currentTimeSecs > timeoutSecs) {

                //Session has expired
                authenticationRequired = true;
            }  else {
				//Session has not expired, now check for valid token
				authenticationRequired = !AppUtility.isValidString(tokenValue);
			}
		}


		// return needsAuthentication
		return authenticationRequired;
	}


	/**
	 * Launch the authentication module
	 * @param context
	 * 		Any type of context {@link Context}
	 * @param handler
	 * 		Typically {@link SmartModuleActivity} but any type of {@link OnModuleLoaderStateChange} can be used
	 */
	public static void launchAuthenticationModule(final Context context, final OnModuleLoaderStateChange handler) {

		DebugLog.method(7, context, handler);

		final AuthenticationPrefs authenticationPrefs = AuthenticationPrefs.getInstance(context);
		// Nothing is launched without a stored auth id and a SmartModuleActivity context.
		final String authenticationId =
			authenticationPrefs.getStringValue("auth_id", "");


		// ensure valid input parameters
		if (AppUtility.isValidString(authenticationId) &&
			context instanceof SmartModuleActivity) {


			final ModuleLoader moduleLoader = new ModuleLoader((SmartModuleActivity) context);
			moduleLoader.setStateChangeListener(handler);
			moduleLoader.start(authenticationId, false);

		}
	}


	/**
	 * Add the potential remote token key and value to the content values
	 * for the records save test.
	 * @param context {@link Context}
	 * 		Any Android Context with which to access Shared Preferences
	 * @param values {@link ContentValues}
	 * 		The Content Values with which to add the potential remote token key and value
	 */
	public static void addRemoteToken(final Context context, final ContentValues values) {

		DebugLog.method(7, context, values);

		if (context != null && values != null) {

			AuthenticationPrefs authenticationPref = AuthenticationPrefs.getInstance(context);
			String authType = authenticationPref.getStringValue("auth_type", null);

			// Applies only to activationremote. The guid is put under the column named by the
			// stored key, replacing any existing entry, and only when both values are stored.
			if (authType != null &&
				AuthenticationConstants.AUTH_TYPE_REMOTE.equals(authType)) {

				String token = authenticationPref.getStringValue("auth_remote_token_key", null);
				String value = authenticationPref.getStringValue("app_guid", null);

				if (token != null && value != null) {
					values.put(token, value);
				}
			}
		}
	}
	
	public static String addTokenToContentUrl(final Context context, final String contentUrl) {
		
		DebugLog.method(7, context, contentUrl);
		String contentUrlWithToken = contentUrl;
		AuthenticationPrefs authenticationPrefs = AuthenticationPrefs.getInstance(context);
		// Appended only for a valid token. For example, "u" becomes "u?token=t", and "u?a=1"
		// becomes "u?a=1&token=t".
		final String tokenValue = authenticationPrefs.getStringValue("token", "");
		if (AppUtility.isValidString(tokenValue)) {
			if (contentUrlWithToken.contains("?")) {
				contentUrlWithToken += AuthenticationConstants.AMP + "token" + AuthenticationConstants.EQUALS;
			} else {
				contentUrlWithToken += AuthenticationConstants.QM + "token" + AuthenticationConstants.EQUALS;	
			}
			
			contentUrlWithToken += tokenValue;
		}
		
		return contentUrlWithToken;
	}
	

	/**
	 * Call UploadService to create file with content values to upload
	 * @param context {@link Context}
	 * 		SmartModuleActivity context to update progress spinner
	 * @param configJsonData {@link ConfigJsonDCMData}
	 * 		Authentication url can be retrieved from ConfigJsonDCMData => ConfigJsonAuthOptionsData => authurl
	 * @param authUrl
	 * 		the authentication url, takes precedence over configJsonData
	 * @param authContentValues {@link ContentValues}
	 * 		key/value pairs to be uploaded for authentication
	 * @param postOfficeMboId
	 * 		the selected module mbo id
	 */
	public static void startAuthenticationService(final Context context,
												  final ConfigJsonDCMData configJsonData,
												  final String authUrl,
												  final ContentValues authContentValues,
												  final String postOfficeMboId) {

		DebugLog.method(7, configJsonData, authUrl, authContentValues);

		if (context instanceof SmartModuleActivity) {
			((SmartModuleActivity) context).showProgressSpinner();
		}

		// final parameters
		String url = null;

		// use the given authurl
		if (AppUtility.isValidString(authUrl)) {
			// An explicit authUrl takes precedence over the config.
			url = authUrl;

		// get authurl from configJsonData
		} else if (configJsonData != null) {

			url = configJsonData.authOptionsData.authurl;
		}

		// start service only with valid url
		if (AppUtility.isValidString(url)) {

			UploadService.uploadUserAuth(context,
										 url,
										 authContentValues,
										 postOfficeMboId);
		}
	}


	/**
	 * Handle errors in failed authentication
	 * @param activity
	 * 		Any instance of Activity restricted to SmartModuleActivity for static users
	 * @param handler
	 * 		Main activity casting on OnModuleLoaderStateChange interface
	 * @param postOfficeMboId
	 * 		The current module mbo id for any reset because of failed activation remote authorization
	 * @param responseCode
	 * 		The response code for 400, 401, etc.. to check for failed activation remote
	 * @return
	 * 		{@code true} if the authentication response has been handled in the authentication manager
	 * 		{@code false} otherwise
	 */
	public static boolean handleAuthenticationError(final Activity activity,
													final OnModuleLoaderStateChange handler,
													final String postOfficeMboId,
													final int responseCode) {

		DebugLog.method(5, activity, handler, postOfficeMboId, responseCode);

		// preconditions
		boolean authenticationResponseHandled = false;

		// Only websession reports handled. activationremote is processed but still returns false,
		// so the caller continues. Other types are left untouched.
		AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(activity);
		String authType = prefs.getStringValue("auth_type", null);


		//------------------//
		// AUTH_TYPE_SESSION
		//------------------//
		if (AuthenticationConstants.AUTH_TYPE_SESSION.equals(authType)) {

			// modify preconditions
			authenticationResponseHandled = true;

			// The dialog is informational only: OK just logs. The authentication module is
			// launched right away, without waiting for it.
			new AlertDialog.Builder(activity)
				.setTitle(R.string.expired)
				.setMessage(R.string.expired_session)
				.setCancelable(false)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DebugLog.d("onClick: OK");
				}
			}).create().show();


			// relaunch auth module
			launchAuthenticationModule(activity, handler);

		//------------------//
		// AUTH_TYPE_REMOTE
		//------------------//
		} else if (AuthenticationConstants.AUTH_TYPE_REMOTE.equals(authType)) {

			// The result stays false for this type.
			handleFailedAppGuidAuthentication(activity, postOfficeMboId, responseCode);
		}

		DebugLog.method(6, authenticationResponseHandled);

		return authenticationResponseHandled;
	}

	/**
	 * Handle failed authentication for App GUID and reset MAF_IsActive to 0
	 * @param activity
	 * 		Any instance of Activity restricted to SmartModuleActivity for static users
	 * @param postOfficeMboId
	 * 		The current module mbo id for a reset because of failed activation remote authorization
	 * @param responseCode
	 * 		The response code for 400, 401, etc.. to check for failed activation remote
	 */
	private static void handleFailedAppGuidAuthentication(final Activity activity,
														  final String postOfficeMboId,
														  final int responseCode) {

		DebugLog.method(7, activity, postOfficeMboId, responseCode);

		// if server call response was unauthorized: reset active flag
		if (responseCode == 401) {

			final FlexModuleDataTable flexModuleDataTable =
				new FlexModuleDataTable(activity, postOfficeMboId);
			flexModuleDataTable.resetIntegerColumn("MAF_IsActive", 0);
		}
	}
	
	
	/**
	 * Returns null when there is no config.
	 */
	public static OAuthService createOAuthService(Context context, ConfigJsonModuleData moduleConfigData) {
		
		OAuthService service = null;
		String callbackUrl = "";
		String secret = AuthenticationConstants.DEFAULT_OAUTH_SECRET;

		
		if (null != moduleConfigData) {
			// These static fields are overwritten on every call. They are set before the builder
			// so the provider uses this config's endpoints.
			DefaultProvider.sAuthorizationUrl = moduleConfigData.authorizeURL;
			DefaultProvider.sAccessTokenEndpoint = moduleConfigData.accessTokenURL;
			DefaultProvider.sReponseType = moduleConfigData.responseType;
			
			if (!TextUtils.isEmpty(moduleConfigData.redirectUri)) {
				callbackUrl = moduleConfigData.redirectUri;				
			} else {
				final AppConfigDataPrefs appDataPrefs = AppConfigDataPrefs.getInstance(context);
				final AndroidAppConfigJsonData appData = appDataPrefs.getAppConfigDataFromPrefs();

				if (null != appData && null != appData.applicationConfigData && null != appData.applicationConfigData.configData
						&& !TextUtils.isEmpty(appData.applicationConfigData.configData.backOfficePackageId)) {
					
					String strTemp = appData.applicationConfigData.configData.backOfficePackageId.replace(".", "");
					callbackUrl = strTemp + "://oauth-callback";	
				}
			}
					
			// The consumer secret is stored encrypted. An empty decrypt result falls back to the
			// default constant.
			if (!TextUtils.isEmpty(moduleConfigData.consumerSecret)) {
				EncryptionAES encrypt = new EncryptionAES(AppConstants.DECRYPT_SEED);
				secret = encrypt.decrypt(moduleConfigData.consumerSecret);
				if (TextUtils.isEmpty(secret)) {
					secret = AuthenticationConstants.DEFAULT_OAUTH_SECRET;
				}
			}
			
			ServiceBuilder builder = new ServiceBuilder().provider(DefaultProvider.class)
                    .apiKey(moduleConfigData.consumerKey)
					.apiSecret(secret)
					.callback(callbackUrl);
			
			// The scope is added only when configured.
			if (!TextUtils.isEmpty(moduleConfigData.scope)) {
				builder = builder.scope(moduleConfigData.scope);
			}
	        
			service = builder.build();
		}

		return service;
	
	}
	
	/**
	 * When fromUIThd is true, this returns true as soon as the task starts, not when a token
	 * arrives. When it is false, it returns true only for a non-empty token. It returns false when
	 * there is no refresh token or no service.
	 */
	public static boolean renewOAuthAccessToken(final Context context, final boolean fromUIThd) {
		 
		boolean result = false;
		final AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);
		final String refreshToken = prefs.getStringValue("refresh_token", "");
		if (!TextUtils.isEmpty(refreshToken)) {
			
			ConfigJsonModuleData moduleConfig = getOAuthProperties(context);
			final OAuthService service  = createOAuthService(context, moduleConfig);
			
			if (null != service) {
				// The network call is moved off the main thread, where Android forbids network
				// access.
				if (fromUIThd) {
					result = true;
					
					 final AsyncTask<Void, Void, Token> task = new AsyncTask<Void, Void, Token>() {
					    @Override protected Token doInBackground(Void... params) {
					    	Token accessToken = null;
					    	try {
					    		Verifier verifier = new Verifier(refreshToken);
					    		
								DebugLog.d("Aysnc: renewing access token");
					    		
					    		// Exceptions are caught, and the null result is treated as a
					    		// failed renewal.
					    		accessToken = ((OAuth20Service) service).renewAccessToken(verifier);
					    		
					    		if (null == accessToken) {
									DebugLog.d("Aysnc: accessToken invalid");
									
								} else {								
									DebugLog.d("Aysnc: accessToken received");
					    		}
					    	} catch (Exception e) {
					    		DebugLog.e(e);
					    	}
					    	
					    	return accessToken;
					      }
					      
					      @Override protected void onPostExecute(Token accessToken) {
					    	  DebugLog.d("From async callback: accessToken received=" + (accessToken != null));
					    	  
					    	  // Runs on the main thread. A null token is committed too, which
					    	  // clears the activated flag.
					    	  AuthenticationManager.commitOAuthToken(context, accessToken);
									
							  if (null == accessToken) {
								// relaunch the authentication module
						
								 if (context instanceof SmartModuleActivity) {
										// Relaunching needs a SmartModuleActivity. Any other
										// context only logs.
										SmartModuleActivity activity = (SmartModuleActivity) context;	
										AuthenticationManager.launchAuthenticationModule(context, activity);
								 } else {
									 DebugLog.d("Error: Wrong context, can't launch AuthenticationModule.");
								 }
						
							  } 
					      }
					 };
					 
					 task.execute();
				} else {
					// Blocking path: the caller must be off the main thread. An exception leaves
					// result false and commits nothing.
					try {
						 
						Verifier verifier = new Verifier(refreshToken);
						
						Token accessToken = ((OAuth20Service) service).renewAccessToken(verifier);
						
						DebugLog.d("token received=" + (accessToken != null));	
						
						// A null token is committed too, which clears the activated flag.
						commitOAuthToken(context, accessToken);
						
						if (null != accessToken && !TextUtils.isEmpty(accessToken.getToken())) {
							result = true;
						} else {
							result = false;
						}
					 } catch (Exception e) {
						 DebugLog.e(e);
					 }
				}
			}
		}
		
		DebugLog.d("result=" + result, "hasRefreshToken=" + !TextUtils.isEmpty(refreshToken));
		return result;
	}
}
