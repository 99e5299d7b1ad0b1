/*
 * Shows an unzipped web applet in a WebView. newInstance stores the mbo id and applet folder in
 * the arguments, onCreate reads the folder back, and onCreateView loads its index.html with
 * JavaScript, DOM storage and file-URL access enabled. The page gets a WebAppletInterface under
 * the name MOST. A WebViewClient keeps in-applet navigation inside the WebView and hands web,
 * phone, SMS, mail and appblock links to other apps or the activity. The static back behaviour is
 * shared by all instances and set from the page.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.UriUtils;

public class WebAppletFragment extends SmartFragmentBase {

	private static final String JS_EXPOSE_NAME = "MOST";
	private static final String KEY_FILE_LOCATION = "key_file_location";
	
	/**
	 * Static, so a value set by the page outlives any single fragment instance; starts as "0".
	 */
	private static String sBackBehavior = "0";
	
	private String mFileLocation;
		
	private static final String HTTP = "http";
	private static final String SMS = "sms";
	private static final String SMSTO = SMS + "to:";
	
	/**
	 * @return the backBehavior
	 */
	public static String getBackBehavior() {
		return sBackBehavior;
	}

	/**
	 * @param backBehavior the backBehavior to set
	 */
	public static void setBackBehavior(String backBehavior) {
		WebAppletFragment.sBackBehavior = backBehavior;
	}

	public static WebAppletFragment newInstance(String mboId, String fileLocation) {
		
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString(KEY_FILE_LOCATION, fileLocation);
		
		WebAppletFragment appletFragment = new WebAppletFragment();
		appletFragment.setArguments(args);
		
		return appletFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			mFileLocation = args.getString(KEY_FILE_LOCATION);
		}
	
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.webpage_layout, null);
		
		if (rootView != null) {
			
			WebView webView = (WebView)rootView.findViewById(R.id.generic_webpage);
			
			if (webView != null) {
				// Page scripts reach the interface's @JavascriptInterface methods through a global
				// object named MOST.
				webView.addJavascriptInterface(new WebAppletInterface(mSmartActivity, webView), JS_EXPOSE_NAME);	// Set up interface for web page to launch native applet code.
				// Clearing the cache, disk files included, makes each new view load the page's
				// resources from the unzipped folder rather than from cached copies.
				webView.clearCache(true);
				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);	// Render the web view in software.
				
				WebSettings webSettings = webView.getSettings();

				// These file-URL settings exist only from API 16. They let scripts in the local
				// index.html read other file URLs and make cross-origin requests.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					webSettings.setAllowUniversalAccessFromFileURLs(true);
					webSettings.setAllowFileAccessFromFileURLs(true);
				}
				
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				
				// The database path is the app's private databases folder, built from the package
				// name.
				String dbPath = "/data/data/" + mSmartActivity.getPackageName() + "/databases/";
				webSettings.setDatabasePath(dbPath);
				
				// The WebView's user agent becomes the platform's default HTTP agent string from
				// the system property.
				String userAgent = System.getProperty("http.agent");
				webSettings.setUserAgentString(userAgent);
				
				String indexUrl = "file:///" + mFileLocation + "index.html";
				webView.loadUrl(indexUrl);
				
				webView.setWebViewClient(new WebViewClient() {
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						
						// Returning true in every case stops the WebView from navigating on its
						// own. URLs that match no external prefix are loaded here explicitly, and
						// every URL verifyUrl rejects matches one of the branches below. The
						// "http" prefix also covers https, and "sms" also covers smsto.
						if (verifyUrl(url)) {
							view.loadUrl(url);
						} else {
							if (url.toLowerCase().startsWith(HTTP) || url.toLowerCase().startsWith("tel:")) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
							} else if (url.toLowerCase().startsWith(SMS)) {
								smsIntent(url);
							} else if (url.toLowerCase().startsWith("mailto:")) {
								IntentUtils.emailIntent(mSmartActivity, url);
							} else if (UriUtils.isValidAppblockUrl(url)) {
								mSmartActivity.launchDeepLinkUri(Uri.parse(url));
							}
						}
						return true;
					}});
				
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
				
        // While this fragment is resumed, the window is resized to make room for the soft
        // keyboard. onPause switches back to panning before calling super.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onPause() {
        mSmartActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void smsIntent(String data) {
		
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        
        // The message body, if any, follows the "?".
        int queryIndex = data.indexOf("?");
        String numberPart = (queryIndex >= 0) ? data.substring(0, queryIndex) : data;
        
        // The "sms" prefix becomes a space and every "to" and colon is removed. So
        // "smsto:555?body=hi%20there" gives the number part "smsto:555" and the number 555
        // preceded by a space.
        String smsNumber = numberPart.replace(SMS, " ").replace("to", "").replace(":", "");
        
        // Takes everything after "?", removes "body=" and URI-decodes the rest, so the example
        // yields "hi there". Without a "?" the message is empty.
        String smsMessage = (queryIndex >= 0) ? Uri.decode(data.substring(queryIndex + 1).replace("body=", "")) : "";
        
        // Invoke the standard SMS application
        smsIntent.setData(Uri.parse(SMSTO + smsNumber));
        smsIntent.putExtra("sms_body", smsMessage);
        startActivity(smsIntent);
		
	}
	
	
	private boolean verifyUrl(String url) {
		return !url.toLowerCase().startsWith(HTTP) && 
			   !url.toLowerCase().startsWith("mailto:") &&
			   !url.toLowerCase().startsWith(SMS) &&
			   !url.toLowerCase().startsWith(SMSTO) &&
			   !url.toLowerCase().startsWith("tel:") &&
			   !UriUtils.isValidAppblockUrl(url);
	}
	
	@Override
	protected void logAnalytics() {
		// Records the module under "AppBlocks" with its mbo id, only when mTrackAnalytics is set.
		if (mTrackAnalytics) {
			AnalyticsTrackService.trackModule(mSmartActivity, "AppBlocks", 
											  mSelectedMboId);
		}	
	}

}
