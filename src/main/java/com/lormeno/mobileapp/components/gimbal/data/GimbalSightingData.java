/*
 * Extends the beacon data with the signal strength and time of one BeaconSighting, taking the
 * beacon fields from the sighting's Beacon.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.BeaconSighting;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;

public class GimbalSightingData extends GimbalBeaconData
{
    public int mRssi;
    public long mTime;

    public GimbalSightingData(BeaconSighting beaconSighting)
    {
        super(beaconSighting.getBeacon());
        mRssi = beaconSighting.getRSSI();
        mTime = beaconSighting.getTimeInMillis();
    }

    @Override
    public String getLogMsg(String logHeader)
    {
        String dateTime = GimbalUtils.getDateTime(mTime);
        // The beacon's log message is followed by RSSI and the sighting time as formatted by
        // GimbalUtils.getDateTime.
        return String.format("%s, RSSI=%d, Time=%s",
                super.getLogMsg(logHeader), mRssi, dateTime);
    }
}
