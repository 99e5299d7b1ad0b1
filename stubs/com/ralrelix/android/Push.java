/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

public class Push {

    public enum PushType { INSTANT, TIME }

    private final PushType mPushType;

    public Push(PushType pushType) {
        mPushType = pushType;
    }

    public PushType getPushType() { return mPushType; }
}
