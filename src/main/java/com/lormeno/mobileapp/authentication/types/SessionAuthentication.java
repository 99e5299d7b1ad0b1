package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This class contains the implmentation for the websession authentication type
 * when authenticating against a website.
 * <p>
 * Generally this type represents a username and password entered by the user. We
 * don't actually authenticate in this class though, we perform the
 * authentication using the configurable transaction json specified inside the
 * configjson
 * </p>
 * 
 * @see Authentication
 * */
public class SessionAuthentication extends Authentication {

	// constructors

	/**
	 * constructor that passes the values to the base authentication
	 * 
	 * @param sActivity The activity which is associated with this authenticator
	 * @param sModule The module that launched the login request
	 * @param bSplash Whether the authentication is being requested because of
	 *            activity launch
	 * @param bSyncService Whether the module is a service module that is the
	 *            same as a sync server
	 * @param sTokenKey Whether a token key was specified to use when
	 *            interacting with a remote server
	 * @see Authentication
	 */
	public SessionAuthentication(Activity sActivity, OnModuleLoaderStateChange sModule, boolean bSplash, boolean bSyncService, String sTokenKey) {
		super(sActivity, sModule, bSplash, bSyncService, sTokenKey);
	}// end-SessionAuthentication

	// public methods

	/**
	 * 
	 * The finalization required for authentication (whether it was a success or
	 * a failure). The implementation is used by subclasses' implementations.
	 * 
	 * @param sClicked The view the was clicked
	 */
	@Override
	protected void setAuthenticated(View sClicked) {
		// Success depends only on STATUS equal to "SUCCESS", ignoring case; the success flag and
		// token are not read.
		DebugLog.method(7, sClicked);
		
		// if the response is set and the status is success
		if (mResponseData != null && mResponseData.status != null && "SUCCESS".equalsIgnoreCase(mResponseData.status)) {
			
			//success thus this can be used in authentication attach routine
			authenticationSuccessful();

			// pop back or launch
			if (bLaunchedFromSplash) {
				// From splash, the sync service is not started and setIsUserAuthModule is not
				// called.
				launchHomeScreenModule();
			}// end if(else)
			else {
				
				//check if this service can be used as a sync server
				if (bSyncService) {
					// Starts the sync server only when this module was flagged as a sync service
					// and the login came from inside the app.
					DCMSyncRemoteSvrService.startSyncServerService(mActivity, "dcm_sync_remote_server");
				}// end if
				
				// inform this wasn't the authentication module
				setIsUserAuthModule(false);
				
				//pop back to beginning of stack and allow the previous fragment to do any additional work required(if any)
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

	// end public methods

}// end-SessionAuthentication{}
