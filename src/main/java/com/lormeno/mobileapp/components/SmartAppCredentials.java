/*
 * Exposes the app's stored configuration as typed credential objects and feature flags, fetching
 * it from AppConfigDataPrefs at each call, and keeps device registration ids in the
 * "RegistrationPrefs" shared preferences. A single process-wide instance is created lazily by
 * getInstance. Its constructor starts a background copy of the bundled locations database, and
 * only once that succeeds are the city and zip lists for place auto-completion loaded. Device
 * registration builds a JSON body from the back-office settings, the push token and build fields,
 * and posts it to the configured registration URL, either inline or on an AsyncTask. The home
 * screen module id is resolved once and then cached.
 */
package com.lormeno.mobileapp.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAnalyticsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppFeaturesData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppLockData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonGimbalData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.LocationsDbOpenHelper;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton to access all app credentials/configuration data necessary for use by the lormeNo SDK
 * 
 * @see AndroidAppConfigJsonData
 * 
 **/
public class SmartAppCredentials
{
	/**
	 * Shared instance, created on the first getInstance call; later calls ignore the context they
	 * pass.
	 */
	private static SmartAppCredentials self = null;

	/**
	 * Process-wide flag held outside the instance, so it can be read and set without a context
	 * through the static accessors below.
	 */
	private static boolean showingPhonePermAlert = false;

	private AppConfigDataPrefs mAppConfigDataPrefs;
	private Context mAppContext;
	private PlaceAutoCompleteCredentials mPlaceCredentials;
	/**
	 * Caches the resolved home module id for the life of this instance.
	 */
	private HomeModuleIds mHomeModuleIds = new HomeModuleIds();

	private SmartAppCredentials(Context context)
	{
		// Keeps the application context, so the long-lived singleton does not hold on to an
		// Activity passed in.
		mAppContext = context.getApplicationContext();
		mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mAppContext);
		// Runs on a background task, so mPlaceCredentials may still be null right after
		// construction.
		copyLocationsDbIfNotExist(true);
	}

	public static boolean isShowingPhonePermAlert()
	{
		return showingPhonePermAlert;
	}

	public static void setShowingPhonePermAlert(boolean showingPhonePermAlert)
	{
		SmartAppCredentials.showingPhonePermAlert = showingPhonePermAlert;
	}

	public static SmartAppCredentials getInstance(Context context)
	{
		// Lazy creation with no locking; the first context passed in decides which application
		// context is kept.
		if (self == null)
		{
			self = new SmartAppCredentials(context);
		}
		return self;
	}

	public ConfigJsonAppFeaturesData getAppFeatureData()
	{
		final AndroidAppConfigJsonData _appConfigDataPrefs = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
		// Null when no config data is stored.
		return (_appConfigDataPrefs != null) ? _appConfigDataPrefs.appFeaturesConfigData : null;
	}

	public boolean isStandAloneModeEnabled()
	{
		final ConfigJsonAppFeaturesData configJsonAppFeaturesData =  this.getAppFeatureData();
		return (configJsonAppFeaturesData != null) ? this.getAppFeatureData().standAloneMode : false;
	}

	public boolean hasFlyout()
	{
		final AndroidAppConfigJsonData appData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
		// Each level of the config is checked, so a partial config gives false instead of an
		// exception.
		return (appData != null && appData.applicationConfigData != null 
				&& appData.applicationConfigData.configData != null)
			? appData.applicationConfigData.configData.hasFlyout
			: false;
	}

	public AnalyticsCredentials getAnalyticsCredentials()
	{
		final AndroidAppConfigJsonData appData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
		// Null when no application config is stored; otherwise the inner configData is passed in
		// as it is.
		return (appData != null && appData.applicationConfigData != null) ? new AnalyticsCredentials(appData.applicationConfigData.configData) : null;
	}

	public AppLockCredentials getAppLockCredentials()
	{
		final AndroidAppConfigJsonData appData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
		return (appData != null && appData.applicationConfigData != null) ? new AppLockCredentials(appData.applicationConfigData.configData.appLock) : null;
	}

	public BackOfficeCredentials getBackOfficeCredentials()
	{
		final AndroidAppConfigJsonData appData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
		// Builds a new snapshot from the current config on each call; the registration request and
		// isCellforceEnabledInApp read its fields directly.
		return new BackOfficeCredentials(appData.applicationConfigData.configData);
	}

	public String getMDG()
	{
		// Read from RegistrationPrefs under the key MDG, and generated and stored on first use, so
		// later calls return the saved value.
		String mdg = ModuleUtilities.getStringValueFromSharedPreferences(mAppContext, "MDG",
				"RegistrationPrefs");
		if (TextUtils.isEmpty(mdg))
		{
			mdg = generateAndSaveMDG();
		}
		return mdg;
	}

	public String getMUG()
	{
		// Unlike getMDG, nothing is generated when the value is missing.
		return ModuleUtilities.getStringValueFromSharedPreferences(mAppContext, "MUG",
				"RegistrationPrefs");
	}

	public void setMUG(String mug)
	{
		SharedPreferences prefs = mAppContext.getSharedPreferences("RegistrationPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString("MUG", mug);
		// commit writes synchronously, so the value is stored before setMUG returns.
		prefEditor.commit();
	}

	// Register device to MCD's back-office asynchronously or not
	public void registerDeviceToMCDBackOffice(boolean async)
	{
		// The synchronous path does network I/O on the calling thread, so it must not be called
		// from the main thread; the async path runs the same request on an AsyncTask.
		if (async)
		{
			new RegisterDeviceTask().execute(null, null, null);
		}
		else
		{
			doRegisterDeviceToMCDBackOffice();
		}
	}

	/**
	 * Takes no parameters and returns no result; it only moves the registration request off the
	 * calling thread.
	 */
	private class RegisterDeviceTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... data)
		{
			doRegisterDeviceToMCDBackOffice();
			return null;
		}

	}

	private void doRegisterDeviceToMCDBackOffice()
	{
		// Supplies the package id, compile mode and target URL used below.
		final BackOfficeCredentials backOfficeCredentials = getBackOfficeCredentials();

		// Url Headers
		ContentValues httpHeaders = new ContentValues();
		httpHeaders.put("Accept", "application/json");
		httpHeaders.put("Content-type", "application/json encoding=utf-8");

		try
		{
			// POST body	
			JSONObject appJO = new JSONObject();
			appJO.put("type", "Application");
			appJO.put("packageId", backOfficeCredentials.backOfficePackageId);

			JSONObject platformJO = new JSONObject();
			platformJO.put("name", "Android");

			JSONObject bodyJO = new JSONObject();
			bodyJO.put("allowPush", true);

			// The push token is sent as deviceId only when one is available; otherwise the body
			// leaves that field out.
			String gcmToken = GCMManager.getInstance(mAppContext).getGcmToken();
			DebugLog.d("Register MCD: gcmToken=" + gcmToken);
			if (!TextUtils.isEmpty(gcmToken))
			{
				bodyJO.put("deviceId", gcmToken);
			}
			// The device model is sent as deviceUDID and the OS release as oSVersion.
			bodyJO.put("deviceUDID", Build.MODEL);
			bodyJO.put("oSVersion", Build.VERSION.RELEASE);
			bodyJO.put("platformType", platformJO);
			bodyJO.put("application", appJO);
			bodyJO.put("compileMode", backOfficeCredentials.compileMode);

			// Do execute url HttpUrlConnection
			HttpURLConnection urlConnection = HttpUtils.getUrlConnection(mAppContext, "POST", backOfficeCredentials.backOfficeGCMRegistrationURL,
					null, httpHeaders, false, null, null, false, bodyJO, false);
			// A null connection means HttpUtils could not open it; the failure is only logged.
			if (urlConnection != null)
			{
				// Reading the response code sends the request; the input stream is fetched only
				// for the null check and its body is never read, and for error status codes
				// getInputStream throws IOException, which the catch below logs.
				int respondCode = urlConnection.getResponseCode();
				DebugLog.d("Register device to MCD: respondCode=" + respondCode);
				InputStream is = urlConnection.getInputStream();
				if (is == null)
				{
					DebugLog.d("Can't get input stream from respond. Registration failed maybe");
				}
			}
			else
			{
				DebugLog.d("URL connection error");
			}
		}
		catch (JSONException e)
		{
			// Failures are logged and swallowed, so callers get no sign of whether registration
			// succeeded.
			DebugLog.e(e);
		}
		catch (IOException e)
		{
			DebugLog.e(e);
		}
	}

	public boolean isGimbalEnabledInApp()
	{
		final ConfigJsonGimbalData gimbalConfig = getConfigJsonGimbalData();
		// Disabled when no Gimbal config exists.
		return (gimbalConfig != null) ? gimbalConfig.mEnabled : false;
	}

	public String getGimbalApiKey()
	{
		final ConfigJsonGimbalData gimbalConfig = getConfigJsonGimbalData();
		return (gimbalConfig != null) ? gimbalConfig.mGimbalApiKey : null;
	}

	public boolean isUsingGimbalCustomOptIn()
	{
		final ConfigJsonGimbalData gimbalConfig = getConfigJsonGimbalData();
		// Custom opt-in applies only when an opt-in URL is configured.
		return (gimbalConfig != null && !TextUtils.isEmpty(gimbalConfig.mOptInUrl));
	}

	public ConfigJsonGimbalData getConfigJsonGimbalData()
	{
		// Reads straight through the stored config, so the stored config and its feature data must
		// exist when this is called.
		return mAppConfigDataPrefs.getAppConfigDataFromPrefs().appFeaturesConfigData.mGimbalConfig;
	}

	public boolean isCellforceEnabledInApp()
	{
		final BackOfficeCredentials backOfficeCredentials = getBackOfficeCredentials();
		// Cellforce counts as enabled only when a back-office package id is set and the Cellforce
		// config exists with its flag on.
		if (backOfficeCredentials != null && AppUtility.isValidString(backOfficeCredentials.backOfficePackageId))
		{
			final ConfigJsonCellforceData cellforceData = getCellforceConfigData();
			if (cellforceData != null)
			{
				return cellforceData.mEnabled;
			}
		}
		return false;
	}

	public ConfigJsonCellforceData getCellforceConfigData()
	{
		// Same precondition as getConfigJsonGimbalData: the stored config and its feature data
		// must exist.
		return mAppConfigDataPrefs.getAppConfigDataFromPrefs().appFeaturesConfigData.mCellforceConfig;
	}

	public boolean isJumioFastFillEnabledInApp()
	{
		// Only the fast fill config may be absent here; the stored config and feature data are
		// dereferenced directly.
		return (mAppConfigDataPrefs.getAppConfigDataFromPrefs().appFeaturesConfigData.mFastFillConfig != null)
				? mAppConfigDataPrefs.getAppConfigDataFromPrefs().appFeaturesConfigData.mFastFillConfig.mEnabled
				: false;
	}

	private String generateAndSaveMDG()
	{
		DebugLog.method(7);
		// Hashes a fixed prefix joined with the device id from AppUtility.
		String mdg = AppUtility.generateHash("mobilesmith-android" + AppUtility.generateDeviceId(mAppContext), null);
		SharedPreferences prefs = mAppContext.getSharedPreferences("RegistrationPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		if (DebugLog.isInDebugMode())
		{
			DebugLog.d("MDG", mdg);
		}
		prefEditor.putString("MDG", mdg);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		prefEditor.apply();
		return mdg;
	}

	/**
	 * Inner class, so each instance keeps a reference to the singleton; it wraps only the
	 * analytics part of configData.
	 */
	public class AnalyticsCredentials
	{
		public final ConfigJsonAnalyticsData mAnalytics;

		public AnalyticsCredentials(ConfigJsonApplicationConfigData configData)
		{
			mAnalytics = configData.analytics;
		}
	}

	public class BackOfficeCredentials
	{
		public String backOfficePackageId;
		public String backOfficeURL;
		public String backOfficeGCMRegistrationURL;
		public String compileMode;

		public String appScheme;

		public BackOfficeCredentials(ConfigJsonApplicationConfigData configData)
		{
			this.backOfficePackageId = configData.backOfficePackageId;
			this.backOfficeURL = configData.backOfficeURL;
			this.backOfficeGCMRegistrationURL = configData.backOfficeGCMRegistrationURL;
			this.compileMode = configData.compileMode;

			// The scheme is the package id with every dot removed, e.g. a package id of a.b.c
			// gives abc; an invalid id is kept unchanged.
			this.appScheme = configData.backOfficePackageId;
			if (AppUtility.isValidString(appScheme))
			{
				this.appScheme = this.appScheme.replace(".", "");
			}
		}
	}

	public class AppLockCredentials
	{
		public final ConfigJsonAppLockData appLockData;

		public AppLockCredentials(ConfigJsonAppLockData appLockData)
		{
			this.appLockData = appLockData;
		}
	}

	public class PlaceAutoCompleteCredentials
	{
		public ArrayList<String> mCityList;
		public ArrayList<String> mZipList;

		public PlaceAutoCompleteCredentials()
		{
			// Both queries pass a null filter; this constructor runs inside doCopyLocationsDb,
			// after the database file is in place.
			LocationsDbOpenHelper locationsDbOpenHelper = new LocationsDbOpenHelper(mAppContext);
			mCityList = locationsDbOpenHelper.matchCities(null);
			mZipList = locationsDbOpenHelper.matchZipcodes(null);
		}
	}

	public ArrayList<String> getCityList()
	{
		// Null until the locations database copy succeeds and the lists are loaded.
		return (mPlaceCredentials != null) ? mPlaceCredentials.mCityList : null;
	}

	public ArrayList<String> getZipList()
	{
		return (mPlaceCredentials != null) ? mPlaceCredentials.mZipList : null;
	}

	/*
	 * Copy locations database to data/data directory if not already exist, do it in async mode or not
	 */
	public void copyLocationsDbIfNotExist(boolean async)
	{
		// The constructor takes this async path.
		if (async)
		{
			(new CopyLocationsDbTask()).execute();
		}
		else
		{
			doCopyLocationsDb();
		}
	}

	private class CopyLocationsDbTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params)
		{
			return doCopyLocationsDb();
		}

		@Override
		protected void onPostExecute(String retVal)
		{
			// Only calls the base method; the result string is not used.
			super.onPostExecute(retVal);
		}
	}

	private String doCopyLocationsDb()
	{
		// Stays OK when the database already exists or the copy succeeds; otherwise it holds the
		// exception message.
		String result = "OK";
		if (!DatabaseUtilities.doesDatabaseExist(mAppContext, "locations.sqlite"))
		{
			try
			{
				DatabaseUtilities.copyDatabaseToAppData(mAppContext, "locations.sqlite");
			}
			catch (IOException e)
			{
				result = e.getMessage();
				DebugLog.e(e);
			}
		}

		if (result.equals("OK"))
		{
			// The lists are loaded only once; later successful calls keep the existing ones.
			if (mPlaceCredentials == null)
			{
				mPlaceCredentials = new PlaceAutoCompleteCredentials();
			}
		}

		return result;
	}	

	public String getHomeScreenModuleId()
	{
		return mHomeModuleIds.getHomeModuleId();
	}

	// Get and save SmartApp Home screen module id, it may come from flyout menu, tab bar or modules config data
	private class HomeModuleIds
	{
		private String mHomeModuleId;

		public String getHomeModuleId()
		{
			// The id is cached only once a non-null one is found, so a missing config is tried
			// again on the next call.
			if (mHomeModuleId == null)
			{
				AndroidAppConfigJsonData appData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
				if (appData != null)
				{
					//First, try to get from tabs config data
					if (appData.tabsConfigData != null && appData.tabsConfigData.length > 0)
					{
						// Priority order: the first tab, then the flyout default module when
						// flyout is on, then the first module.
						mHomeModuleId = appData.tabsConfigData[0].id;
					}
					else if (appData.applicationConfigData.configData != null 
							&& appData.applicationConfigData.configData.hasFlyout)
					{
						mHomeModuleId = appData.applicationConfigData.configData.flyoutDefaultModuleID;
					}
					else if (appData.modulesConfigData != null && appData.modulesConfigData.length > 0)
					{
						mHomeModuleId = appData.modulesConfigData[0].id;
					}
				}
			}
			DebugLog.d("mHomeModuleId=" + mHomeModuleId);
			return mHomeModuleId;
		}
	}
}
