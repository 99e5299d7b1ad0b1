/*
 * Posts system notifications that can open SmartModuleActivity, optionally with a deep-link Uri.
 * Each posted notification gets a random id this instance has not used before; that id is also the
 * PendingIntent request code and is what sendNotification returns. The list of used ids lives only
 * in this object, so separate instances do not see each other's ids.
 */
package com.lormeno.mobileapp.components;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

public class SmartNotification {
	private Context mContext;
	/**
	 * Every id this instance has handed out; entries are never removed.
	 */
	private ArrayList <Integer>	mNotificationIdAL;
	
	private static final	String ZERO_STRING	= "0";

//============================================================================
	public SmartNotification(Context context){
		mContext				= context;
		mNotificationIdAL		= new ArrayList<Integer>();
	}

//============================================================================
	public int sendNotification(String title,String description,String deeplinkUrl, String badge, boolean shouldOpenDeepLink){
		String description2;
		// Formatting with %s turns a null description into the text "null", which then passes the
		// emptiness check in the overload below.
		if (ZERO_STRING.equals(badge)){
			description2 = String.format("%s", description);
		}else{
			description2 = String.format("%s", description);
		}
		return sendNotification(title, description2, deeplinkUrl, shouldOpenDeepLink);
	}

//============================================================================
	public int sendNotification(String title,String description,String deeplinkUrl, boolean shouldOpenDeepLink) {
		int iconResId		= SmartApplication.getAppIconResId();
		// Falls back to the bundled icon when the app icon id is not positive.
		if (iconResId<=0){
			iconResId		= R.drawable.icon;
		}
		
		// Stays 0 when the title or description is empty, telling the caller nothing was posted.
		int notificationId = 0;
		// notify only with an icon and a non-empty title and description
		if (iconResId>0 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)){
			notificationId	= getUniqueNotificationId();
			
			NotificationCompat.Builder	builder	= new NotificationCompat.Builder(mContext);
			builder.setSmallIcon(iconResId)
				.setContentTitle(title)
				.setContentText(description)
				.setAutoCancel(true);
			
			// Without this the notification has no content intent, so tapping it opens nothing.
			if (shouldOpenDeepLink){
				Intent targetIntent	= new Intent(mContext,SmartModuleActivity.class);
				targetIntent.addFlags(268468226);
				
				// An invalid URL still opens the activity, just without an ACTION_VIEW Uri.
				if (AppUtility.isValidString(deeplinkUrl)){
					targetIntent.setAction(Intent.ACTION_VIEW);
					targetIntent.setData(Uri.parse(deeplinkUrl));
				}
				
				// Using the notification id as the request code keeps each notification's
				// PendingIntent distinct; FLAG_CANCEL_CURRENT replaces any earlier one with the
				// same code.
				PendingIntent pendingIntent	= PendingIntent.getActivity(mContext, notificationId, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.setContentIntent(pendingIntent);
			}

			NotificationManager	notificationManager	= (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, builder.build());
		}
		
		return notificationId;
	}

//============================================================================
	private int getUniqueNotificationId() {
		int notificationId	= AppUtility.generateRandomPositiveInt();
		
		// Draws again until the value is absent from the list, so ids never repeat within this
		// instance.
		while (mNotificationIdAL.contains(notificationId)) {
			notificationId	= AppUtility.generateRandomPositiveInt();
		}
		
		mNotificationIdAL.add(notificationId);
		return notificationId;
	}
}
