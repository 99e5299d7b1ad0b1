/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

/** Whether the SDK logs the beacon sightings. */
public final class GimbalDebugger {

    private static boolean sBeaconSightingsLogging;

    private GimbalDebugger() {
    }

    public static void enableBeaconSightingsLogging() { sBeaconSightingsLogging = true; }
    public static void disableBeaconSightingsLogging() { sBeaconSightingsLogging = false; }
    public static boolean isBeaconSightingsLoggingEnabled() { return sBeaconSightingsLogging; }
}
