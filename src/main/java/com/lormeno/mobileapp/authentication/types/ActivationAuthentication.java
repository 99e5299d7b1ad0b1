package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * the activation authentication allows an authentication without requiring a
 * username/password/token - it's handed out to users a different way, such as
 * cards or letters in the mail - so the only requirement is a proper
 * transaction json for the module with application_id replaced with the
 * activation key
 * 
 * @see Authentication
 * */
public class ActivationAuthentication extends Authentication {

	/*
	 * Constructors
	 */

	/**
	 * constructor which sets the member variables
	 * 
	 * @param sActivity The activity that had the login requested from
	 * @param sModule The module that launched the login request
	 * @param bSplash Whether the authentication is being requested because of
	 *            activity launch
	 * @param bSyncService Whether the module is a service module that is the
	 *            same as a sync server
	 * @param sTokenKey Whether a token key was specified to use when
	 *            interacting with a remote server
	 */
	public ActivationAuthentication(Activity sActivity, OnModuleLoaderStateChange sModule, boolean bSplash,
	        boolean bSyncService, String sTokenKey) {

		super(sActivity, sModule, bSplash, bSyncService, sTokenKey);
	}// end-ActivationAuthentication()

	// Methods Overridden

	/**
	 * Called after we've finished with any subclass processing so we can cache
	 * the view passed in
	 * 
	 * @param sClicked The view the was clicked
	 */
	@Override
	protected void setAuthenticated(View sClicked) {
		// Success needs only success == 1; no token is read. The activated flag is committed
		// before navigating, and the base class is called on both paths.
		DebugLog.method(7, sClicked, mResponseData, mActivity);

		// if the response is set
		if (mResponseData != null && mResponseData.success == 1) {
			// success overridden
			authenticationSuccessful();

			// save as activated data.
			AuthenticationManager.commitActivated(mActivity, true);

			// set that this was used for authentication
			setIsUserAuthModule(true);

			// pop back or launch
			if (bLaunchedFromSplash) {
				// Launched from splash, it goes to the home module. Otherwise it returns to the
				// module that asked for authentication.
				launchHomeScreenModule();
			} else {
				popBackStack(true);
			}// end if(else)
		}// end if
		else {
			// failure overridden
			authenticationFailure();
		}// end else

		// do any additional processing we need to
		super.setAuthenticated(sClicked);

	}// end-setAuthenticated()

	// End - Methods Overridden

}// end-ActivationAuthentication{}
