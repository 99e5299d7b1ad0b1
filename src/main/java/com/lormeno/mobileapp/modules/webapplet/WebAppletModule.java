/*
 * Prepares a web applet's files and shows them. onCreate opens per-applet preferences.
 * onCreateView compares the stored version with the config JSON's version, then either starts a
 * download or unzips an existing zip or the bundled asset into files/applets/<mboId>/.
 * inflateModuleFragment writes any customization JSON into that folder and replaces the content
 * view with a WebAppletFragment pointing at it. A download's result arrives by local broadcast,
 * received only between onResume and onPause, which unzips again and replaces the fragment once
 * more.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.services.DownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.ZipUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppletModule extends SmartModuleBase {

	private static final String KEY_MOST_CUST = "mostCustomizations";
	private static final String MOST_CUST_FILENAME = KEY_MOST_CUST + ".json";
	/**
	 * For mbo id 42 this gives "applet_42.zip", the name used in the cache folder, for the
	 * download and for the bundled asset.
	 */
	private static final String APPLET_FILE_NAME = "applet_%s.zip";
	/**
	 * Filled as folder/"applets"/mboId/, e.g. "<files>/applets/42/"; the trailing slash lets
	 * callers append file names directly.
	 */
	private static final String UNZIP_FILE_LOCATION = "%s/%s/%s/";
	
	private WebAppletPrefs mWebAppletPrefs;
	private String mFileLocation;
	/**
	 * Set in onCreateView from the config JSON, and committed by the download receiver on success.
	 */
	private double mLatestVersion;
	
	/**
	 * Return applet file name for given mboId. 
	 */
	public static String getAppletFileName(String mboId) {
		return String.format(APPLET_FILE_NAME, mboId);
	}
	
	public static String getUnzipFileLocation(String localFolder, String mboId) {
		return String.format(UNZIP_FILE_LOCATION, localFolder, "applets", mboId);
	}
	
	public static WebAppletModule newInstance(String mboId){
		
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		
		WebAppletModule frag = new WebAppletModule();
		frag.setArguments(args);

		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String prefsName = WebAppletPrefs.formatWebAppletPrefsFile(mSelectedMboId);
		mWebAppletPrefs = new WebAppletPrefs(mSmartActivity, prefsName);
		mSmartActivity.setIsWebApplet(true);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 * 
	 * This method will unzip the applet zip file into an unzipped folder and 
	 * call in the mModuleFragment.
	 * The unzipped folder name is: mboId.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
			
		// Obtain last version value.
		double lastAppletVersion = mWebAppletPrefs.getDoubleValue(WebAppletPrefs.KEY_WEB_APPLET_VERSION, -1.0);
		// With no stored version (default -1.0, or any negative value) the module config version
		// is used instead. If reading it throws NumberFormatException the value stays -1.0, so any
		// non-negative config version counts as newer.
		if (lastAppletVersion < 0.0) {
			lastAppletVersion = -1.0;

			try {
				// Default value is config file.
				lastAppletVersion = mModuleConfigData.version;
			} catch (NumberFormatException e) {}
		}
   		
    	if (mSmartActivity.getFilesDir() == null) {
    		// In this branch mFileLocation stays unset, yet inflateModuleFragment below still
    		// runs.
    		Toast.makeText(mSmartActivity, "applet zip file not found", Toast.LENGTH_SHORT).show();  		    		
    	} else {
    		// Define the folder location for the html/css/js files of this applet.
			String storageFolder = mSmartActivity.getFilesDir().getAbsolutePath();
			mFileLocation = getUnzipFileLocation(storageFolder, mSelectedMboId);
			DebugLog.d("storageFolder=" + storageFolder, "mFileLocation=" + mFileLocation);

			if (mConfigJsonData != null) {
				
				// Latest applet version known from the config JSON.
				mLatestVersion = mConfigJsonData.generalData.mSourceZipVersion;
				
				String zipAppletFilename = getAppletFileName(mSelectedMboId);
				String zipAppletDir = mSmartActivity.getCacheDir() + "/" + zipAppletFilename;
				DebugLog.d("zipAppletFilename=" + zipAppletFilename, "zipAppletDir=" + zipAppletDir);
				
				// If we have a valid network connection
				if (AppUtility.isNetworkConnected(mSmartActivity)) {

					// But, if our internet version is newer
					if(mLatestVersion > lastAppletVersion) {							
						DownloadService.downloadFile(mSmartActivity, mSelectedMboId, 
								  					 mConfigJsonData.generalData.mSourceZipURL, zipAppletFilename);
					} else { 
						// Passes false, but unzipAppletFile still takes the bundled asset until a
						// download has succeeded once and set the local flag.
						unzipAppletFile(false, zipAppletDir);
					}

				} else {
					// Otherwise, there's no network connection available, so get what's local.
					unzipAppletFile(false, zipAppletDir);

				}
			} else {
				// No config JSON, so unzip the applet from the assets.
				unzipAppletFile(true, null);
				
			}
		}
		
		// Runs even right after a download starts. The fragment first shows whatever files are
		// already unzipped and is replaced again when the receiver handles the result.
		inflateModuleFragment();
		
		return v;
	}

	/* (non-Javadoc)
	 * @see com.lormeno.mobileapp.modules.SmartModuleBase#inflateModuleFragment()
	 */
	@Override
	protected void inflateModuleFragment() {
		if (mConfigJsonData != null)  {
			// Writes the customization file into the applet folder before the WebAppletFragment
			// that loads that folder is created.
			saveUpdatedMostCustomization();
		}

		WebAppletFragment f = WebAppletFragment.newInstance(mSelectedMboId, mFileLocation);
		ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, f, false);
	}

	public void onResume() {
		super.onResume();

		// Matches broadcasts whose action carries this module's mbo id, e.g. "DOWNLOAD_FILE42".
		IntentFilter filter = new IntentFilter("DOWNLOAD_FILE" + mSelectedMboId);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFileDownloadReceiver, filter);
	}

	public void onPause() {

		super.onPause();

		if (mFileDownloadReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileDownloadReceiver);
		}    	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mSmartActivity.setIsWebApplet(false);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Back blocking is turned off before the menu item reaches the base class handling.
		setBlockBack(false);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected boolean configureModuleContainerSize() {
		
		if (mSmartActivity != null) {
			View moduleContainer = mSmartActivity.findViewById(R.id.module_container);
			
			if (moduleContainer != null) {
				
			    // Have HTML dictate dimensions, so allow container (& WebView) to fill parent.
		        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		        moduleContainer.setLayoutParams(params);
		
		        // Returns true once the size is applied, and false when the activity or container
		        // is missing.
		        return true;
			}
		}
			
		return false;
	}


	/**
	 * Unzips the applet either from the assets or from the given local zip file.
	 * @param fromAssets
	 * @param fileLocation
	 */
	private void unzipAppletFile(boolean fromAssets, String fileLocation) {
		
		// Extracts into mFileLocation, the applet's folder.
		ZipUtils zipUtils = new ZipUtils(mFileLocation);
		boolean locallyUnzipped = mWebAppletPrefs.getBooleanValue(WebAppletPrefs.KEY_WEB_APPLET_LOCAL, false);
		
		try {
			// The zip at fileLocation is read only after a successful download has set the local
			// flag. Otherwise, fromAssets included, the bundled asset applet_<mboId>.zip is
			// unzipped. IO errors, a missing file among them, are printed and not rethrown.
			if (!fromAssets && locallyUnzipped) {
				try {
					InputStream is = new FileInputStream(fileLocation);
					
					if (is != null) {
						zipUtils.unzipFiles(is);
					}
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				String appletFile = WebAppletModule.getAppletFileName(mSelectedMboId);
				zipUtils.unzipFiles(mSmartActivity.getAssets().open(appletFile));					
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private void saveUpdatedMostCustomization() {
		
		try {
			// Applet may have updated config file for browser.
			if (mModuleConfigJO.has(KEY_MOST_CUST)) {					
				JSONObject webAppletConfigJO = mModuleConfigJO.getJSONObject(KEY_MOST_CUST);

				if (webAppletConfigJO != null && webAppletConfigJO.length()>0) {
					JSONUtility.writeJsonToFile(mFileLocation + MOST_CUST_FILENAME, webAppletConfigJO);
				}
			}
		} catch (JSONException e) {
			DebugLog.e(e);
		}
		
	}
	
	private BroadcastReceiver mFileDownloadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String result = intent.getStringExtra("service_result");
			
			if ("SUCCESS".equals(result)) {
				
				// The version and local flag are committed before unzipping, because
				// unzipAppletFile reads the local flag to choose the downloaded zip over the
				// asset.
				mWebAppletPrefs.commitWebAppletVersion(mLatestVersion);
				mWebAppletPrefs.commitWebAppletZipLocal(true);
				
				String fileLocation = intent.getStringExtra("service_data");
				unzipAppletFile(false, fileLocation);
				inflateModuleFragment();
			} else {
				// If the download fails, use existing code
				unzipAppletFile(false, mSmartActivity.getCacheDir() + "/" + WebAppletModule.getAppletFileName(mSelectedMboId));
				inflateModuleFragment();
			}
		}
		
	};

}
