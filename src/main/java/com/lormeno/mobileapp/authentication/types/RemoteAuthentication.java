package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;

/**
 * This class is pretty much the same as
 * {@link ActivationAuthentication#setAuthenticated(View)} but the token has to be
 * saved in a different location so it can be freely retrieved by something
 * else. We still set whether the activation worked or not, but the token is
 * used as the authenticated session value.
 * 
 * @see Authentication
 * */
public class RemoteAuthentication extends Authentication {

	/*
	 * Constructors
	 */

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
	public RemoteAuthentication(Activity sActivity, OnModuleLoaderStateChange sModule, boolean bSplash, boolean bSyncService, String sTokenKey) {
		super(sActivity, sModule, bSplash, bSyncService, sTokenKey);
	}// end-RemoteAuthentication()

	// end constructors

	// overridden methods

	/**
	 * the finalization required for authentication (whether it was a success or
	 * a failure)
	 * 
	 * @param sClicked The view the was clicked
	 */
	@Override
	protected void setAuthenticated(View sClicked) {
		// Success needs a non-empty token key that is present in the response JSON. Only its
		// presence is checked here, not its value.
		DebugLog.method(7, sClicked);

		// if the response is set
		if (mResponseData != null && mResponseData.responseJsonObject != null) {
			// if the token key was specified and response has the key, should
			// be the token value
			if (!AppUtility.isValidString(mTokenKey) || !mResponseData.responseJsonObject.has(mTokenKey)) {
				// failure overridden
				authenticationFailure();
			}// end if
			else {

				// success overridden
				authenticationSuccessful();

				// parse out the id value they specified with token. Couldn't
				// use
				// token as that's used internally
				String sId = null;

				try {
					// If reading the value fails, sId stays null. That null is still committed as
					// the app guid, and activation is still committed as true.
					sId = mResponseData.responseJsonObject.getString(mTokenKey);
				}// end try()
				catch (JSONException sJsonEx) {
					// do nothing
				}// end catch()

				// commit the value
				AuthenticationManager.commitActivated(mActivity, true);
				// Activated flag, guid and token key are three separate commits. Home is always
				// launched afterwards, whatever bLaunchedFromSplash says.
				AuthenticationManager.commitAppGuid(mActivity, sId);
				AuthenticationManager.commitRemoteTokenKey(mActivity, mTokenKey);

				// launch home
				launchHomeScreenModule();
			}// end else
		}// end if
		else {
			// failure overridden
			authenticationFailure();
		}// end else

		// do any additional processing we need to
		super.setAuthenticated(sClicked);
	}// end-setAuthenticated()

	// end-overridden methods

}// end-RemoteAuthentication{}
