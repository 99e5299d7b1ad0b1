package com.lormeno.mobileapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * The abstract class that the app's IntentService classes should extend
 */

public abstract class SmartIntentServiceBase extends IntentService {

	private static final String TAG = SmartIntentServiceBase.class.getSimpleName();

	/*** Intent extras **/
	public static final String SERVICE_REQUEST = "service_request";			// Key to use for retrieving a service's intent extra
	public static final String SERVICE_DATA = "service_data"; 				// Key to use for retrieving a service's intent extra
	public static final String SERVICE_RESULT = "service_result";			// Key to use for retrieving the result of a service
	public static final String SERVICE_INTERVAL = "service_interval";		// Key to use for specifying a service's call interval
	public static final String SERVICE_CONFIG_ID = "service_config_id";		// Key to use for passing an mboID to the service
	public static final String SERVICE_EXTRA1 = "service_extra1";			// Key to use for passing an extra value to a service
	public static final String SERVICE_EXTRA2 = "service_extra2";			// Key to use for passing an another extra value to a service

	/** Instance of the app **/
	protected SmartApplication mApplication = null;

	/** the service request caught from the intent **/
	protected String mServiceRequest = null;

	/**
	 * Creates an IntentService.  Invoked by your subclass's constructor.
	 */
	public SmartIntentServiceBase() {
		// TAG is used as the worker thread name for every subclass.
		super(TAG);
	}

	@Override
	public void onCreate() {
		DebugLog.method(7);
		super.onCreate();
		// mApplication is set here, before any intent is handled, so subclasses can use it in
		// doIntentServiceJob.
		mApplication = (SmartApplication)getApplication();
	}

	@Override
	public void onDestroy() {
		DebugLog.method(7);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Set before the subclass job runs, and overwritten for each intent. IntentService handles
		// queued intents one at a time on a single worker thread.
		mServiceRequest = intent.getStringExtra(SERVICE_REQUEST);
		doIntentServiceJob(intent);
	}

	/**
	 * The main job for the service goes here.
	 * @param intent
	 */
	protected abstract void doIntentServiceJob(Intent intent);

	/**
	 * Method for broadcasting the service result
	 *
	 * @param serviceRequest	the service request
	 * @param resultMsg			the error message (if null, no error)
	 * @param mboId				the mbo id.  Can be null.
	 * @param addMboIdToAction	if the mbo id is to be added to the broadcast action name for unique listening
	 */
	protected void sendLocalBroadcast(String serviceRequest, String resultMsg, String mboId, boolean addMboIdToAction) {
		String action = serviceRequest;
		// Example: request "sync" with mboId "12" and the flag set gives the action "sync12". An
		// invalid mboId or a false flag gives just "sync".
		if (AppUtility.isValidString(mboId) && addMboIdToAction) { // Only add mboId to request if an mboId was supplied and if the caller requested it (helps prevent too many filters in comm modules)
			action += mboId;
		}
		Intent returnIntent = new Intent(action);
		returnIntent.putExtra(SERVICE_REQUEST, serviceRequest);
		if (resultMsg != null) {returnIntent.putExtra(SERVICE_RESULT, resultMsg);}
		// Always added, even when mboId is null, so receivers can tell which id the result belongs
		// to.
		returnIntent.putExtra(SERVICE_CONFIG_ID, mboId);

		LocalBroadcastManager.getInstance(this)
			.sendBroadcast(returnIntent);
	}
}
