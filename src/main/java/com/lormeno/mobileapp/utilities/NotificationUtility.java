/*
 * Cancels a posted notification by id through NotificationManager, treating id 0 as nothing to
 * cancel.
 */
package com.lormeno.mobileapp.utilities;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtility {

	public static void cancelNotification(Context context, int notifyId){
		if ( notifyId != 0 ) {
			NotificationManager notificationManager = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notifyId);
		}
	}
}
