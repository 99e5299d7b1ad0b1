package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.text.TextUtils;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This is the factory that will returnt the appropriate {@link Authentication}
 * type based on the type passed in. We didn't want to put all the instantiation
 * methods in the base class as that's like invoking each part of the code.
 * */
public abstract class AuthenticationTypeFactory {
	/*
	 * Methods
	 */

	/**
	 * this is the factory that will return the appropriate login based and the
	 * type passed in.
	 * 
	 * @return The authentication instance that will allow further handling past
	 *         this point such as activity or thirdparty api
	 * 
	 * @see Authentication
	 */
	public static Authentication getAuthentication(Activity sActivity, OnModuleLoaderStateChange sModule, boolean bSplash,
	        boolean bSyncService, String sAuthenticationType, String sTokenKey, ConfigJsonModuleData sConfigUrlData) {
		// Type names match exactly and case-sensitively, so "oauth" is not "OAuth". A null, empty
		// or unknown type returns null, and callers must handle that.
		DebugLog.method(5, sActivity, sModule, bSplash, bSyncService, sAuthenticationType, sTokenKey);

		Authentication sAuthentication = null;

		// the user has specified some sort of user authentication so if they
		// have it, use it
		if (!TextUtils.isEmpty(sAuthenticationType)) {
			if ("token".equals(sAuthenticationType)) {
				sAuthentication = new TokenAuthentication(sActivity, sModule, bSplash, bSyncService, sTokenKey);
			}// end if()
			else if ("websession".equals(sAuthenticationType)) {
				sAuthentication = new SessionAuthentication(sActivity, sModule, bSplash, bSyncService, sTokenKey);
			}// end if(else)
			else if ("activation".equals(sAuthenticationType)) {
				sAuthentication = new ActivationAuthentication(sActivity, sModule, bSplash, bSyncService, sTokenKey);
			}// end if(else)
			else if ("activationremote".equals(sAuthenticationType)) {
				sAuthentication = new RemoteAuthentication(sActivity, sModule, bSplash, bSyncService, sTokenKey);
			}// end if(else)
			else if ("OAuth".equals(sAuthenticationType)) {
				// Only the OAuth type receives the module configuration; it needs it to build its
				// service and callback URL.
				sAuthentication = new OauthAuthentication(sActivity, sModule, bSplash, bSyncService, sTokenKey, sConfigUrlData);
			}// end if(else)
		}// end if

		DebugLog.method(6, sAuthentication);

		return sAuthentication;
	}// end-getAuthentication()

	// End - Methods

}// end-AuthenticationTypeFactory{}
