package com.lormeno.mobileapp.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Base for the authentication types. It holds the state they share, and the listener's start
 * method is a no-op here, so subclasses override only what they use.
 */
public abstract class Authentication implements AuthenticationListener {
	protected ResponseJsonData 		mResponseData;
	protected OnModuleLoaderStateChange mModule;
	protected String 					mTokenKey;
	protected boolean 				bAuthenticated;
	protected boolean					bSyncService;
	protected boolean					bLaunchedFromSplash;
	protected Dialog 					mDialog;
	protected Activity 					mActivity;


	/**
	 * constructor
	 * @param activity
	 * 		The base activity
	 * @param module
	 * 		The on state change listener
	 * @param fromSplash
	 * 		If {@code true}, called from splash screen
	 * @param doSync
	 * 		The sync service flag
	 * @param sTokenKey
	 * 		the token key needed for authentication
	 */
	public Authentication(final Activity activity, final OnModuleLoaderStateChange module, final boolean fromSplash, final boolean doSync, final String sTokenKey) {

		// None of these is checked for null here. The methods below test mActivity and mModule
		// before using them.
		this.mActivity = activity;

		// OnModuleLoaderStateChange module
		this.mModule = module;

		// boolean fromSplash
		this.bLaunchedFromSplash = fromSplash;

		// boolean doSync
		this.bSyncService = doSync;

		// String sTokenKey
		this.mTokenKey = sTokenKey;

	}

	/*
	 * base get methods
	 */


	/**
	 * Gets the Authentication status
	 * @return
	 * 		{@code true}, if authenticated, {@code false} if not authenticated
	 */
	public boolean isAuthenticated() {
		return bAuthenticated;
	}



	/**
	 * Empty default. Subclasses that drive a flow override it.
	 */
	@Override
	public
	void startAuthentication(final Dialog dialog, final View view) {}

	/*
	 * re-enable the view while not yet authenticated
	 */
	protected void setAuthenticated(final View view) {

		DebugLog.method(7, view);

		// The view is re-enabled only while still unauthenticated, so after success it stays in
		// whatever state the subclass left it. A null view is ignored.
		if (view != null && !isAuthenticated()) {
			view.setEnabled(true);
		}

	}


	/*
	 * handler for response from authentication
	 */
	@Override
	public
	void onAuthenticationResponse(final JSONObject json, final View view) {

		DebugLog.method(7, json, view);

		// Each response replaces the previous data. It is stored before the view is re-enabled.
		mResponseData = new ResponseJsonData(json);

		setAuthenticated(view);
	}

	/*
	 * notification of successful authentication
	 */
	protected void authenticationSuccessful() {

		// The flag is set before the toast and the dismiss, so anything triggered by the dismiss
		// already sees the authenticated state.
		bAuthenticated = true;

		// display toast
		if (mActivity != null) {
			Toast.makeText(mActivity, R.string.authentication_successful, Toast.LENGTH_SHORT).show();
		}

		// dismiss dialog
		if (mDialog != null) {
			// Only success dismisses the dialog. Failure leaves it showing.
			mDialog.dismiss();
		}
	}


	/*
	 * notification of authentication failure
	 */
	protected void authenticationFailure() {

		bAuthenticated = false;

		// display toast
		if (mActivity != null) {
			Toast.makeText(mActivity, R.string.authentication_failure, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Launch default startup screen
	 */
	protected void launchHomeScreenModule() {
		
		DebugLog.method(7);

		// Both the SmartModuleActivity and mModule as the loader listener are required. Otherwise
		// nothing is launched.
		if ((mActivity instanceof SmartModuleActivity) && mModule != null) {

			final SmartModuleActivity smartModuleActivity = (SmartModuleActivity) mActivity;

			// get default landing module
			final String moduleId = ModuleUtilities.getIdForDefaultLanding(smartModuleActivity);

			// get module loader
			final ModuleLoader moduleLoader = new ModuleLoader(smartModuleActivity);

			// loader observer
			moduleLoader.setStateChangeListener(mModule);

			// display home screen
			moduleLoader.start(moduleId, false);
		}
	}

	/**
	 * Marks the authentication module for popBackStack calls that could
	 * remove the module from the backstack before the user is ready.
	 * @param isUserAuthModule
	 */
	protected void setIsUserAuthModule(boolean isUserAuthModule) {

		// Activities of any other type ignore the flag.
		if (mActivity instanceof SmartModuleActivity) {
			((SmartModuleActivity) mActivity).setIsUserAuthModule(isUserAuthModule);
		}
	}

    /**
     * Pops the back stack of the activity. If it can't pop the back stack
     * fake a back button press.
     * @param backIfBackStackEmpty if it can't pop the back stack
     * fake a back button press.
     */
    protected void popBackStack(boolean backIfBackStackEmpty) {

		// precondition
		boolean poppedbackstack = false;

        // SmartModuleActivity is tested first so its own pop routine is used whenever it applies.
        if (mActivity instanceof SmartModuleActivity) {

            poppedbackstack = ((SmartModuleActivity) mActivity).smartPopBackStackImmediate(false);

    	} else if (mActivity instanceof FragmentActivity) {

            poppedbackstack =
				((FragmentActivity) mActivity).getSupportFragmentManager().popBackStackImmediate();

    	}

        //generate a backbutton event
        if (false == poppedbackstack && backIfBackStackEmpty) {
            // Runs only when nothing was popped and the caller asked for it. An activity of
            // neither type never pops, so it always reaches this when requested.
            AppUtility.generateBackButtonEvent(mActivity);
        }
    }

}
