/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

/** One sighting of a beacon: its signal strength and when it was seen. */
public class BeaconSighting {

    private final Beacon mBeacon;
    private final int mRssi;
    private final long mTimeInMillis;

    public BeaconSighting(Beacon beacon, int rssi, long timeInMillis) {
        mBeacon = beacon;
        mRssi = rssi;
        mTimeInMillis = timeInMillis;
    }

    public Beacon getBeacon() { return mBeacon; }
    public Integer getRSSI() { return mRssi; }
    public long getTimeInMillis() { return mTimeInMillis; }
}
