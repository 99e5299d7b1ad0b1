package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This class contains the implmentation for the TOKEN authentication type. It
 * sets the token and timeout in the overridden {@link #setAuthenticated(View)}
 * method.
 * 
 * @see Authentication
 * */
public class TokenAuthentication extends Authentication {
	// constructors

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
	 * */
	public TokenAuthentication(Activity sActivity, OnModuleLoaderStateChange sModule, boolean bSplash, boolean bSyncService, String sTokenKey) {
		super(sActivity, sModule, bSplash, bSyncService, sTokenKey);
	}// end-TokenAuthentication()

	// public methods

	/**
	 * The finalization required for authentication (whether it was a success or
	 * a failure). The implementation is used by subclasses' implementations.
	 * 
	 * @param sClicked The view the was clicked
	 */
	@Override
	protected void setAuthenticated(View sClicked) {
		// Needs both success == 1 and a token that AppUtility.isValidString accepts. The token is
		// committed and the session timer started before navigating away.
		DebugLog.method(7, sClicked);

		// if the response is set and the success was set properly
		if (mResponseData != null && mResponseData.success == 1) {
			// if the transaction succeded, so should the token
			if (AppUtility.isValidString(mResponseData.token)) {
				// success overridden
				authenticationSuccessful();

				// commit as the auth token
				AuthenticationManager.commitAuthToken(mActivity, mResponseData.token);

				// start the session timer
				AuthenticationManager.startSessionTimer(mActivity);

				// not user auth module
				setIsUserAuthModule(false);

				// pop back or launch
				if (bLaunchedFromSplash) {
					// Launched from splash, it goes to the home module. Otherwise it returns to
					// the module that asked for authentication.
					launchHomeScreenModule();
				}// end if(else)
				else {
					popBackStack(true);
				}// end if(else)

			}// end if
			else {
				// failure overridden
				authenticationFailure();
			}// end else
		}// end if
		else {
			// failure overridden
			authenticationFailure();
		}// end else

		// allow further processing (of session)
		super.setAuthenticated(sClicked);
	}// end-setAuthenticated()

	// public methods

}// end-TokenAuthentication{}
