/*
 * Receives the notification-click broadcast and forwards the action it carries to the
 * ActionHandler. The constructor gives the superclass the persistence store, the context and an
 * intent filter for that one broadcast action.
 */
package com.ralrelix.internal.experience.notification;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrelix.internal.LoggerProvider;
import com.ralrelix.internal.experience.ActionHandler;
import com.ralrelix.internal.experience.ActionImpl;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.receiver.GimbalBroadcastReceiver;
import com.ralrelix.logging.Logger;

public class NotificationClickedReceiver extends GimbalBroadcastReceiver {
	
	private static final Logger log = LoggerProvider.getLogger(NotificationClickedReceiver.class.getName());

	private ActionHandler actionHandler;

	public NotificationClickedReceiver(Context applicationContext, ActionHandler actionHandler, PersistenceStore persistenceStore) {
		super(persistenceStore, applicationContext, new IntentFilter(
				"com.ralrelix.internal.experience.notification.NOTIFICATION_CLICKED_INTENT_ACTION"));
		this.actionHandler = actionHandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action string is checked again, so any other intent reaching this receiver is
		// ignored.
		if ("com.ralrelix.internal.experience.notification.NOTIFICATION_CLICKED_INTENT_ACTION".equals(intent.getAction())) {
			// The intent must carry extras, since getExtras is dereferenced directly. The
			// parcelable under NOTIFICATION_ACTION_KEY must be an ActionImpl, or the cast throws.
			ActionImpl action = (ActionImpl) intent.getExtras().getParcelable("NOTIFICATION_ACTION_KEY");
			actionHandler.handleAction(action);
		}
	}
}
