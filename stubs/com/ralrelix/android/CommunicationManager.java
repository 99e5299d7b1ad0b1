/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio or server work: a visit or a communication handed to its manager's
 * deliver() reaches the manager's listeners.
 */
package com.ralrelix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Posts the communications it is given as notifications, as its listeners prepare them. */
public class CommunicationManager {

    private static final CommunicationManager sInstance = new CommunicationManager();

    private final List<CommunicationListener> mListeners = new CopyOnWriteArrayList<CommunicationListener>();
    private boolean mReceiving;

    public static CommunicationManager getInstance() {
        return sInstance;
    }

    public void addListener(CommunicationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(CommunicationListener listener) {
        mListeners.remove(listener);
    }

    public void startReceivingCommunications() {
        mReceiving = true;
    }

    public void stopReceivingCommunications() {
        mReceiving = false;
    }

    /** The server's side: a communication (with its push, or null for a place's) arrives. */
    public void deliver(Context context, Communication communication, Push push, int notificationId) {
        if (!mReceiving) {
            return;
        }
        Notification.Builder builder = null;
        for (CommunicationListener listener : mListeners) {
            Notification.Builder prepared = listener.prepareCommunicationForDisplay(communication, push, notificationId);
            if (prepared != null) {
                builder = prepared;
            }
        }
        if (builder == null) {
            builder = new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(communication.getTitle()).setContentText(communication.getDescription());
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, builder.build());
    }

    /** The user's side: the communication's notification is tapped. */
    public void notificationClicked(Communication communication) {
        for (CommunicationListener listener : mListeners) {
            listener.onNotificationClicked(Collections.singletonList(communication));
        }
    }
}
