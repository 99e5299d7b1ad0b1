/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

/** A beacon as the SDK reports it. */
public class Beacon {

    public enum BatteryLevel { LOW, MEDIUM_LOW, MEDIUM_HIGH, HIGH }

    private final String mName;
    private final String mIdentifier;
    private final String mUuid;
    private final String mIconURL;
    private final BatteryLevel mBatteryLevel;
    private final int mTemperature;

    public Beacon(String name, String identifier, String uuid, String iconURL, BatteryLevel batteryLevel, int temperature) {
        mName = name;
        mIdentifier = identifier;
        mUuid = uuid;
        mIconURL = iconURL;
        mBatteryLevel = batteryLevel;
        mTemperature = temperature;
    }

    public String getName() { return mName; }
    public String getIdentifier() { return mIdentifier; }
    public String getUuid() { return mUuid; }
    public String getIconURL() { return mIconURL; }
    public BatteryLevel getBatteryLevel() { return mBatteryLevel; }
    public int getTemperature() { return mTemperature; }
}
