/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio or server work: a visit or a communication handed to its manager's
 * deliver() reaches the manager's listeners.
 */
package com.ralrelix.android;

import android.app.Notification;

import java.util.List;

public abstract class CommunicationListener {

    /** The notification to post for the communication; null posts the SDK's plain one. */
    public Notification.Builder prepareCommunicationForDisplay(Communication communication, Push push, int notificationId) {
        return null;
    }

    public void onNotificationClicked(List<Communication> communications) {
    }
}
