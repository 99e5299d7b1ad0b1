package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.types.oauth.DefaultProvider;
import com.lormeno.mobileapp.authentication.types.oauth.OAuth20Service;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * OAuth authentication allows the module to be authenticated through a
 * 3rdparty. By default it just uses a webview to show the login page. Logging
 * in uses a callback-url from the configjson so we know when to close the web
 * session.
 * 
 * @see Authentication
 * */
public class OauthAuthentication extends Authentication {

	// static members

	/**
	 * The default callback-url. The redirect to a url starting with this value
	 * ends the webview authentication.
	 * <p>
	 * This app will define its own callback for now as we're not supporting
	 * username password authentication and thus we're not supplying our
	 * username or password with which to use.
	 * </p>
	 * <p>
	 * If anyone changes this, you'll need to look at the configjson and update
	 * the docs as well
	 * </p>
	 * */
	public static final String CALL_BACK_URL = "://oauth-callback";

	/**
	 * progress percentage returned by webview that we can use to determine when
	 * the progress bar should be removed (doesn't always seem to go to 100)
	 * */
	public static final int PROGRESS_PERCENTAGE_TO_REMOVE_BAR = 60;

	// End - static members

	// members

	/**
	 * The service we use for handling the user authentication with a 3rdparty
	 * */
	protected OAuthService mService;

	/**
	 * The callback url which if prefixed with will end the webview auth process
	 * */
	protected String mCallBackUrl = CALL_BACK_URL;

	/**
	 * Whether we've processed the callback, we never reset this
	 * */
	protected boolean bProcessedCallback;

	/**
	 * The access token we set when we have one to determine if success or not
	 * */
	protected Token mAccessToken;

	/** The view to hide when the progress bar exceeds the height */
	private View mProgressBar;

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView sView, String sUrl, Bitmap bm) {
			DebugLog.method(7, sUrl);

			if (processCallBack(sView, sUrl)) {
				// the callback was handled, stop loading it
				sView.stopLoading();
			}// end if(else)
			else {
				super.onPageStarted(sView, sUrl, bm);
			}// end else
		}// end-onPageStarted()
	};// end-mWebViewClient

	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView sView, int nNewProgress) {
			if (nNewProgress > PROGRESS_PERCENTAGE_TO_REMOVE_BAR && mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
				AnimationUtilities.fadeOut(mProgressBar);
			}// end if

			super.onProgressChanged(sView, nNewProgress);
		}// end-onProgressChanged
	};// end-WebChromeClient

	// end -members

	/**
	 * constructor that validates and sets member data from the values passed in
	 * 
	 * @param sActivity The activity that had the login requested from
	 * @param sModule The module that launched the login request
	 * @param bSplash Whether the authentication is being requested because of
	 *            activity launch
	 * @param bSyncService Whether the module is a service module that is the
	 *            same as a sync server
	 * @param sTokenKey Whether a token key was specified to use when
	 *            interacting with a remote server
	 * 
	 * */
	public OauthAuthentication(Activity sActivity, OnModuleLoaderStateChange sModule, boolean bSplash, boolean bSyncService, String sTokenKey, ConfigJsonModuleData sConfigUrlData) {

		super(sActivity, sModule, bSplash, bSyncService, sTokenKey);

		// create the login if we have the configjsonmoduledata
		if (sConfigUrlData != null) {
			DebugLog.d(sConfigUrlData);
			// commit the properties up now
			AuthenticationManager.commitOAuthProperties(sActivity, sConfigUrlData);

			// create the service object
			mService = AuthenticationManager.createOAuthService(sActivity, sConfigUrlData);
			mCallBackUrl = ((OAuth20Service) mService).getCallBackUrl();
		}// end if
	}// end-OauthAuthentication()

	// public methods

	/**
	 * Starts the authentication process which is managed by passing the view to
	 * the authenticator to handle.
	 * <p>
	 * This authentication starts the process of performing the 3rdparty/website
	 * authentication in the webview.
	 * </p>
	 * 
	 * @param sDialog The dialog to dismiss when authentication succeeds or
	 *            fails. Will be dismissed in ut's setAuthenticated() by
	 *            the implementing class.
	 * @param sInputForm The view containing the text fields we may want to
	 *            validate for the guid or username/password authentications
	 */
	@Override
	public void startAuthentication(Dialog sDialog, View sInputForm) {
		super.startAuthentication(sDialog, sInputForm);

		mDialog = sDialog;

		// if the service exists
		if (mService != null) {
			WebView sWebView = null;

			if (sInputForm instanceof WebView) {
				sWebView = (WebView) sInputForm;
			}// end if
			else if (sInputForm != null) {
				// fetch the view
				sWebView = (WebView) sInputForm.findViewById(R.id.generic_webpage);

				sWebView.clearCache(true);
				sWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				// fetch the progress bar and fade in
				mProgressBar = sInputForm.findViewById(R.id.webViewProgressBar);
				// if the progress bar was found, fade in
				if (mProgressBar != null) {
					AnimationUtilities.fadeIn(mProgressBar);
				}// end if

				// set the web settings
				final WebSettings sWebSettings = sWebView.getSettings();
				sWebSettings.setJavaScriptEnabled(true);
				sWebSettings.setBuiltInZoomControls(true);
				sWebSettings.setDisplayZoomControls(false);

				sWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			}// end else if()

			// if we found the webview
			if (sWebView != null) {
				sWebView.setWebViewClient(mWebViewClient);
				sWebView.setWebChromeClient(mWebChromeClient);

				try {
					// load the authorization url
					sWebView.loadUrl(mService.getAuthorizationUrl(null));

				}// end try()
				catch (Exception sArthMetEx) {
					DebugLog.ex(sArthMetEx);

					// report the failure
					onAuthenticationResponse(null, null);
				}// end catch()
			}// end if
		}// end if
	}// end-startAuthentication

	// End - public methods

	// overridden methods

	/**
	 * The method that is invoked when the process request is returned back to
	 * this instance with the
	 * 
	 * @param sResponse The response from the request
	 * @param sClicked The view the was clicked
	 */
	@Override
	public void onAuthenticationResponse(JSONObject sResponse, View sClicked) {
		DebugLog.method(7, sResponse, sClicked);

		// if the access token was set
		if (mAccessToken != null) {
			bAuthenticated = !TextUtils.isEmpty(mAccessToken.getToken());

			// now we can do things with
			if (bAuthenticated) {

				// success overridden
				authenticationSuccessful();

				// save the token
				AuthenticationManager.commitOAuthToken(mActivity, mAccessToken);

				// pop back or launch
				if (bLaunchedFromSplash) {
					launchHomeScreenModule();
				} else {
					popBackStack(true);
				}// end if(else)
				return;
			}// end if
		}// end if

		// we didn't get an access token, commit a null
		AuthenticationManager.commitOAuthToken(mActivity, null);

		// failure overridden
		authenticationFailure();
	}// end-onAuthenticationResponse()

	// End - overridden method

	// Private Methods

	/**
	 * This method will process the callback of a webview that was redirected to
	 * a 3rdparty for the user to input their credentials.
	 * <p>
	 * The callback, if implicit, returns a token and authentication is not
	 * needed as it's already authenticated. If explicit then it's a query
	 * parameter and we need to redo the service we created earlier with the
	 * token retrieved from this process
	 * </p>
	 * 
	 * @param sView The view this method was called from, we'll remove it from
	 *            visibility when the page finishes loading
	 * 
	 * @return Whether the url was the callback and was handled here
	 */
	protected final boolean processCallBack(WebView sView, String sUrl) {
		boolean bProcessed = false;

		// if the url isn't null
		if (!bProcessedCallback && (sUrl != null && mCallBackUrl != null && (sUrl.startsWith(mCallBackUrl) || sUrl.startsWith(mCallBackUrl.toLowerCase()) || sUrl.startsWith(mCallBackUrl.toUpperCase())))) {
			// we only want to call this once, if we keep calling it we may get
			// to the same result over and over again using the
			// same imperfect verifier and continue to loop.
			// One thing that can still cause wierdness is if the email/password
			// are supplied on the page.
			bProcessedCallback = true;
			bProcessed = true;

			// fade in the progress bar
			AnimationUtilities.fadeIn(mProgressBar);

			// clear the contents
			sView.loadData("", null, null);

			DebugLog.d(sUrl);
			
			// create the uri
			Uri sUri = Uri.parse(sUrl);

			// retrieve the access key if explicit
			String sVerifier = sUri.getQueryParameter("oauth_verifier");

			// some providers return it as code instead of verifier
			if (TextUtils.isEmpty(sVerifier)) {
				sVerifier = sUri.getQueryParameter("code");
			}// end if

			// the state comes back in the query, or after the # when implicit; another one is not this sign-in's answer
			String sState = Uri.parse(sUrl.replace('#', sUri.getQuery() == null ? '?' : '&')).getQueryParameter("state");
			if (!DefaultProvider.sState.equals(sState)) {
				onAuthenticationResponse(null, null);
			}// end if
			// if implicit
			else if (sUrl.contains("access_token=")) {
				// it's an implicit, retrieve and process
				processImplicit(sUrl);
			}// end if
			else if (!TextUtils.isEmpty(sVerifier)) {
				// it's an explicit (query parameter), create the final request
				processExplicit(sVerifier);
			}// end if
			else {
				// neither a token nor a code was returned, report the failure
				onAuthenticationResponse(null, null);
			}// end else
		}// end if

		return bProcessed;
	}// end-processCallBack()

	/** Processes the implicit callback and stores the token */
	protected final boolean processImplicit(String sUrl) {
		boolean bProcessed = false;

		// if we have a url
		if (!TextUtils.isEmpty(sUrl)) {
			// retrieve the value from after that param
			sUrl = sUrl.substring(sUrl.indexOf("access_token="));

			// substring up to another &
			sUrl = sUrl.substring(sUrl.indexOf("=") + 1, sUrl.contains("&") ? sUrl.indexOf("&") : sUrl.length());

			// set the access token
			mAccessToken = new Token(sUrl, "null");

			// call success/failure based on token
			onAuthenticationResponse(null, null);

			// successor not, return so on the outside we don't process this
			// again
			bProcessed = true;
		}// end if

		return bProcessed;
	}// end-processImplicit()

	/** processes the explicit callback and performs a final request for token */
	protected final void processExplicit(String sVerifierParam) {

		if (!TextUtils.isEmpty(sVerifierParam)) {
			// we need to save our verifier
			final Verifier sVerifier = new Verifier(sVerifierParam);

			// perform the update token required in a separate thread
			AsyncTask<Void, Void, Token> sToken = new AsyncTask<Void, Void, Token>() {
				@Override
				protected Token doInBackground(Void... sParams) {

					Token sToken = null;

					try {
						sToken = mService.getAccessToken(null, sVerifier);
					}// end try()
					catch (Exception sArthMetEx) {
						DebugLog.e(sArthMetEx);
					}// end catch()

					return sToken;
				}// end-doInBackground()

				@Override
				protected void onPostExecute(Token sResult) {
					// process the result
					mAccessToken = sResult;

					// call success/failure based on token
					onAuthenticationResponse(null, null);
				}// end-onPostExecute()

			};// end-final sToken

			// execute the task
			sToken.execute();
		}// end if
	}// end-processExplicit()

	// End - Private Methods

}// end-OauthAuthentication{}
