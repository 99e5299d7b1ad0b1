package com.lormeno.mobileapp.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.SmartNotification;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.gcm.MSGcmRegistrationIntentService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Class to manage GCM activities
 *
 *
 */
public class GCMManager extends PresentNotification {
	
	//Record which app the message is from
	public static final int MSG_FROM_UNKNOWN = 0;	//Message from unknown source
	public static final int MSG_FROM_MOBILESMITH = 1;	//Message from MobileSmith
	public static final int MSG_FROM_CELLFORCE = 2;	//Message from CellForce
	public static final int MSG_FROM_GIMBAL = 3;	//Message from Gimbal
	
	//keys for retrieving GCM msg from bundle
	//MobileSmith
	public static final String KEY_MOBILE_SMITH_NOTIFY_MSG = "Message";
	public static final String KEY_MOBILE_SMITH_NOTIFY_BADGE = "Badge";
	
	//Cellforce
	public static final String KEY_FROM_CELLFORCE = "sender";
	public static final String VALUE_FROM_CELLFORCE = "cellforce";
	public static final String KEY_CELLFORCE_NOTIF_TITLE = "title";
	public static final String KEY_CELLFORCE_NOTIF_DESC = "description";
	public static final String KEY_CELLFORCE_NOTIF_URL = "url";
	
	//Gimbal
	public static final String KEY_GIMBAL_NOTIF_TL = "TL";
	public static final String KEY_GIMBAL_NOTIF_DESC = "DESC";
	public static final String KEY_GIMBAL_NOTIF_NT = "NT";
	public static final String KEY_GIMBAL_NOTIF_URL = "URL";
	public static final String VALUE_GIMBAL_NOTIF_NT = "IC";
	
	//Other reserved
	public static final String KEY_MOBILE_SMITH_GCM_FROM = "com.mobilesmith.gcm_from";
	
	private static GCMManager self;
	
	/**
	 * Lazily creates one shared instance; the context passed on the first call is kept for every
	 * later call.
	 */
	public static GCMManager getInstance(Context context){
		if(self == null){
			self = new GCMManager(context);
		}
		
		return self;
	}
	
	/**
	 * Constructor
	 */
	private GCMManager(Context context) {
		super(context);
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, show a toast message to the user.
	 */
	private boolean checkPlayServices() {
		boolean state = false;
		GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
		int resultCode = gaa.isGooglePlayServicesAvailable(mContext);
		if (resultCode == ConnectionResult.SUCCESS) {
			state = true;
			DebugLog.d("GooglePlayServices available: resultCode="+resultCode);
		} else {
			int msgRes;
			// A user-resolvable error and an unsupported device get different toast messages.
			if (gaa.isUserResolvableError(resultCode)) {
				msgRes = R.string.Google_Play_Services_error;
			} else {
				msgRes = R.string.GCM_not_supported;
			}
			Toast.makeText(mContext, msgRes, Toast.LENGTH_LONG).show();
			DebugLog.d("GooglePlayServices not available: resultCode="+resultCode, "err="+ (mContext == null ? "" : mContext.getString(msgRes)));
		}
		
		return state;
	}
	
	/**
	 * Try to register with the GCM server if it hasn't been done
	 */
	public boolean registerGcmServerIfNotRegistered(){
		boolean state;
		// Any non-empty stored token counts as registered, so registration is never repeated while
		// a token is saved.
		if (!isGcmRegistered()) {
			state = registerGcmServer();
		} else {
			state = true;
		}
		return state;
	}

	/**
	 * Register the GCM server
	 */
	public boolean registerGcmServer(){
		boolean state = true;
		String gcmSenderId = getAppConfigGcmSenderId();
		// Play services are checked before the sender ID, so the toast appears even when no sender
		// ID is configured.
		boolean playService = checkPlayServices();
		DebugLog.d("gcmSenderId="+gcmSenderId, "playService="+playService);
		// Returns true once the registration service is started, not once a token exists. The
		// token arrives later through onGcmServerRegistered.
		if (!TextUtils.isEmpty(gcmSenderId) && playService) {
			Intent gcmIntent = new Intent(mContext, MSGcmRegistrationIntentService.class);
			gcmIntent.putExtra(MSGcmRegistrationIntentService.KEY_SENDER_ID, gcmSenderId);
			mContext.startService(gcmIntent);
		} else {
			state = false;
		} 
		
		return state;
	}
	
	private void gcmUnregistered() {
	}

	/**
	 * Retrieve the generated GCM token after it has been generated from other process
	 */
	public void onGcmServerRegistered(String gcmToken){
		DebugLog.d("GCM server regisitered, gcmToken="+gcmToken);
		// The token is saved before the device registrations below, so isGcmRegistered is already
		// true while they run.
		saveGcmToken(gcmToken);
		SmartApplication.sAppCredentials.registerDeviceToMCDBackOffice(true);
		// Cellforce registration happens only when it is enabled in the app, and is skipped with a
		// log if the manager is null.
		if (SmartApplication.sAppCredentials.isCellforceEnabledInApp()) {
			CellforceManager cellforceManager = CellforceManager.getInstance();
			if (cellforceManager != null) {
				cellforceManager.registerDevice();
			} else {
				DebugLog.v("cellforceManager IS null");
			}
		}
	}
	
	/**
	 * Return whether a GCM server token is stored
	 */
	public boolean isGcmRegistered() {
		return !TextUtils.isEmpty(getGcmToken());
	}
	
	/**
	 * Obtain the GCM server token from storage
	 */
	public String getGcmToken()
	{
		AppConfigDataPrefs appConfigDataPref = AppConfigDataPrefs.getInstance(mContext);
		return appConfigDataPref.getGcmToken();
	}
	
	/**
	 * Save the GCM server token to storage
	 */
	public void saveGcmToken(String gcmToken) {
		AppConfigDataPrefs appConfigDataPref = AppConfigDataPrefs.getInstance(mContext);
		appConfigDataPref.saveGcmToken(gcmToken);
	}
	
	/**
	 * Return the GCM Sender ID defined in the app config json
	 */
	public String getAppConfigGcmSenderId() {
		String gcmSenderId = null;
		AppConfigDataPrefs appConfigDataPref = AppConfigDataPrefs.getInstance(mContext);
		AndroidAppConfigJsonData appConfigJsonData = appConfigDataPref.getAppConfigDataFromPrefs();
		// Any missing level of the config chain yields a null sender ID, which registerGcmServer
		// treats as "do not register".
		if (appConfigJsonData != null && appConfigJsonData.applicationConfigData != null && appConfigJsonData.applicationConfigData.configData != null) {
			gcmSenderId = appConfigJsonData.applicationConfigData.configData.gcmSenderId;
		}
		
		return gcmSenderId;
	}
	
	/**
	 * Process the content of the notification and show it to the user if necessary
	 * For different apps sending notification to the app 
	 */
	public void processReceivedMessage(String from, Bundle extras){
		// Null extras become an empty bundle, which determineGcmFrom then classifies as
		// MSG_FROM_UNKNOWN.
		Bundle bundle = extras == null ? new Bundle() : extras;
		// The reserved key is written into the caller's bundle before it is queued. A bundle that
		// already carries the key is dropped, so the same bundle is never posted twice.
		if (!bundle.containsKey(KEY_MOBILE_SMITH_GCM_FROM)) {
			bundle.putString(KEY_MOBILE_SMITH_GCM_FROM, from);
			// Parsing and display run on the main thread through mUIHandler, because presenting a
			// message can show toasts and dialogs.
			Message msg = mUIHandler.obtainMessage();
			msg.setData(bundle);
			mUIHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Send the notification to the user with GcmReceivedAlert dialog showing on the
	 * current activity
	 */
	private void presentGcmMessage(String title, String description, String deepLink, String mcdBadge) {
		SmartNotification sn = new SmartNotification(mContext);
		int notifyId;
		// In the foreground, the system notification is posted and then removed after a delay, and
		// the in-app alert is shown instead. A notifyId of 0 skips the delayed cancel, but the
		// alert is still shown.
		if (GCMManager.isActivityInForeground()) { //in foreground: show dialog to user
			notifyId = sn.sendNotification(title, description, deepLink, mcdBadge, false);
			if (notifyId != 0) {
				//delay to remove the notification
				delayCancelNotification(notifyId);
			}
			
			//Show the GCMReceivedAlert dialog box to the user with link to transactional page
			showNotificationAlert(title, description, deepLink, notifyId);
		} else {
			notifyId = sn.sendNotification(title, description, deepLink, mcdBadge, true);
		}
		
		DebugLog.d("notifyId="+notifyId, "title="+title, "description="+description, "mcdBadge="+mcdBadge, "deepLink="+deepLink);
	}
	
	/**
	 * Process the content of a Bundle object to determine whether it is
	 * from MobileSmith, Cellforce or Gimbal
	 * @param bundle	The content of the message
	 * @return	The source of the message
	 */
	public int determineGcmFrom(String from, Bundle bundle) {
		int gcmFrom = MSG_FROM_UNKNOWN;
		if (bundle != null) {
			// The checks run in this order and the first match wins. A bundle with sender
			// "cellforce" is treated as Cellforce even if it also has Gimbal or MobileSmith keys.
			// MobileSmith needs both the Message and Badge keys.
			if (bundle.containsKey(KEY_FROM_CELLFORCE)
					&& VALUE_FROM_CELLFORCE.equals(bundle.getString(KEY_FROM_CELLFORCE))) {
				//Message received from CellForce
				gcmFrom = MSG_FROM_CELLFORCE;
			} else if (isGimbalInstantPush(from, bundle)) {
				//Message from Gimbal
				gcmFrom = MSG_FROM_GIMBAL;
			} else if (bundle.containsKey(KEY_MOBILE_SMITH_NOTIFY_MSG) && 
					bundle.containsKey(KEY_MOBILE_SMITH_NOTIFY_BADGE)) {
				//Message from Mobile Smith
				gcmFrom = MSG_FROM_MOBILESMITH;
			}
		}
		
		return gcmFrom;
	}
	
	/**
	 * Check the content of the notification to determine whether it is Gimbal push
	 * @param from	Sender ID
	 * @param bundle	Content of the notification
	 */
	public boolean isGimbalInstantPush(String from, Bundle bundle) {
		String gcmSenderId = getAppConfigGcmSenderId();
		// A Gimbal push needs the TL, DESC and NT keys, with NT equal to VALUE_GIMBAL_NOTIF_NT.
		// The configured sender ID and "from" are only logged and do not affect the result.
		boolean isGimbalPush = (bundle.containsKey(KEY_GIMBAL_NOTIF_TL) 
				&& bundle.containsKey(KEY_GIMBAL_NOTIF_DESC) 
				&& bundle.containsKey(KEY_GIMBAL_NOTIF_NT) 
				&& VALUE_GIMBAL_NOTIF_NT.equals(bundle.getString(KEY_GIMBAL_NOTIF_NT)));
		DebugLog.d("from="+from, "gcmSenderId="+gcmSenderId, "isGimbalPush="+isGimbalPush);
		return isGimbalPush;
	}
	
	/**
	 * UI handler, for processing the notification on the UI thread
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            //For each type of notification received (for different MCD apps)
            //need to determine if it is for this app and then send to the
            // user
            String title, description, deepLink, badge;
            String from = bundle.getString(GCMManager.KEY_MOBILE_SMITH_GCM_FROM);
            int gcmFrom = determineGcmFrom(from, bundle);
            DebugLog.d("gcmFrom="+gcmFrom);
            
            // Unknown sources are only logged. Gimbal messages are read and logged but never
            // presented.
            if (gcmFrom == GCMManager.MSG_FROM_UNKNOWN) {
            	DebugLog.d("Notification source unknown");
            } else if (gcmFrom == GCMManager.MSG_FROM_GIMBAL) {
            	title = bundle.getString(GCMManager.KEY_GIMBAL_NOTIF_TL);
				description = bundle.getString(GCMManager.KEY_GIMBAL_NOTIF_DESC);
				DebugLog.d("Gimbal gcm received: from="+from+", title="+title+", desc="+description);
            } else {
	            switch (gcmFrom) {
				case GCMManager.MSG_FROM_CELLFORCE:
					title = bundle.getString(GCMManager.KEY_CELLFORCE_NOTIF_TITLE);
					description = bundle.getString(GCMManager.KEY_CELLFORCE_NOTIF_DESC);
					// A Cellforce message with a URL is shown only when the title or description
					// is non-empty and the URL is a valid app-block link. An invalid link shows a
					// toast, and empty texts show nothing.
					if (AppUtility.isValidString(bundle.getString(GCMManager.KEY_CELLFORCE_NOTIF_URL))) {
						DebugLog.d("Message from Cellforce with deeplink");
						String url = bundle.getString(GCMManager.KEY_CELLFORCE_NOTIF_URL);
						if (AppUtility.isValidString(title) || AppUtility.isValidString(description)) {
							if (UriUtils.isValidAppblockUrl(url)) {
								presentGcmMessage(title, description, url, null);
							} else {
								//Invalid deep link
								Toast.makeText(mContext, R.string.Invalid_deeplink, Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						DebugLog.d("gcmFrom=MSG_FROM_CELLFORCE");
						// Without a URL, the message is presented even when the title and
						// description are empty.
						presentGcmMessage(title, description, null, null);
					}
					break;
	
				case GCMManager.MSG_FROM_MOBILESMITH:
					// The title is always the app name. The message body doubles as the deep link
					// when it is a valid deep-link URL.
					title = SmartApplication.getAppName();
					description = bundle.getString(GCMManager.KEY_MOBILE_SMITH_NOTIFY_MSG);
					badge = bundle.getString(GCMManager.KEY_MOBILE_SMITH_NOTIFY_BADGE);
					DebugLog.d("gcmFrom=MSG_FROM_MOBILESMITH", "title="+title, ", desc="+description, "badge="+badge, "foregd="+AppUtility.isAppInForeground());
					deepLink = UriUtils.isValidDeeplinkUrl(description) ? description : null;
					presentGcmMessage(title, description, deepLink, badge);
					break;
				default:
					break;
	            }
            }
        }
	};
}
