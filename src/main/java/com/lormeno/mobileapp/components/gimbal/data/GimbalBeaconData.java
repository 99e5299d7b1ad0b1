/*
 * Copies the name, identifier, battery level, icon URL, UUID and temperature out of a Beacon when
 * constructed, so later reads use only these fields.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.Beacon;

public class GimbalBeaconData extends GimbalBaseData
{
    public Beacon.BatteryLevel mBatteryLevel;
    public String mIconUrl;
    public String mUuid;
    public int mTemperature;

    public GimbalBeaconData(Beacon beacon)
    {
        super(beacon.getName(), beacon.getIdentifier());
        mBatteryLevel = beacon.getBatteryLevel();
        mIconUrl = beacon.getIconURL();
        mUuid = beacon.getUuid();
        mTemperature = beacon.getTemperature();
    }

    @Override
    public String getLogMsg(String logHeader)
    {
        // Only temperature is added to the name and id message; battery, icon URL and UUID stay
        // out of the log.
        return String.format("%s, Temp=%d", super.getLogMsg(logHeader), mTemperature);
    }
}
