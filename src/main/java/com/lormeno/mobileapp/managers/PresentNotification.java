/*
 * Shows push messages as an in-app alert and removes shown notifications after a delay, using an
 * activity shared by all instances and a per-instance context. delayCancelNotification puts the
 * notification id in a message and posts it to a main-looper handler, which cancels that id one
 * second later. showNotificationAlert builds its alert on the activity last passed to setActivity.
 */
package com.lormeno.mobileapp.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lormeno.mobileapp.dialogs.GcmReceivedAlert;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.NotificationUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PresentNotification {
	
	/**
	 * 1000 * 1 gives a one-second delay in milliseconds.
	 */
	private static final long GIMBAL_CANCEL_PUSH_NOTIFY_MILLIS = 1000 * 1;

	private static final String KEY_GIMBAL_NOTIFY_ID = "key_gimbal_notifiy_id";
	
	private static final int HANDLE_WHAT_CANCEL_NOTIFY = 0;

	/**
	 * Static, so every instance shares it; it stays null until setActivity, which keeps
	 * isActivityInForeground false.
	 */
	protected static Activity sActivity = null;
	
	protected Context mContext = null;
	
	/**
	 * Return whether the current MobileSmithActivity is active
	 */
	protected static boolean isActivityInForeground() {
		return sActivity != null && AppUtility.isAppInForeground();
	}
	
	public static Activity getActivity() {
		return sActivity;
	}

	public static void setActivity(Activity activity) {
		sActivity = activity;
	}

	/**
	 * Handler to remove the notification
	 */
	Handler mNotifyHandler = new Handler(Looper.getMainLooper()) {
		 @Override
	     public void handleMessage(Message msg) {
			 if (msg.what == HANDLE_WHAT_CANCEL_NOTIFY) {
				 int notifiyId = msg.getData().getInt(KEY_GIMBAL_NOTIFY_ID);
				 NotificationUtility.cancelNotification(mContext, notifiyId);
			 }
		 }
	};
	
	public PresentNotification(Context context) {
		mContext = context;
	}

	protected void showNotificationAlert(String title, String url, String deepLink, int notifyId) {
		DebugLog.d("title="+title, "notifyId="+notifyId);
		GcmReceivedAlert alert = new GcmReceivedAlert(sActivity, title, url, deepLink, notifyId);
		alert.showAlert(false);
	}
	
	protected void delayCancelNotification(int notifyId) {
    	//set up to remove the notification;
    	Bundle bundle = new Bundle();
    	bundle.putInt(KEY_GIMBAL_NOTIFY_ID, notifyId);
    	Message msg = new Message();
    	msg.setData(bundle);
    	msg.what = HANDLE_WHAT_CANCEL_NOTIFY;
    	// For example, id 7 posted now is cancelled on the main thread about 1000 ms later.
    	mNotifyHandler.sendMessageDelayed(msg, GIMBAL_CANCEL_PUSH_NOTIFY_MILLIS);
	}
}
