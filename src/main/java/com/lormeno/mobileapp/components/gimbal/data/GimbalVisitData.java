/*
 * Records a Visit's place together with its arrival, departure and dwell times in milliseconds.
 * The name, id and attributes come from the visit's Place through the GimbalPlaceData constructor.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.Visit;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;

public class GimbalVisitData extends GimbalPlaceData
{
    public long mArrivalTime;
    public long mDepartureTime;
    public long mDwellTime;

    public GimbalVisitData(Visit visit)
    {
        super(visit.getPlace());
        mArrivalTime = visit.getArrivalTimeInMillis();
        mDepartureTime = visit.getDepartureTimeInMillis();
        mDwellTime = visit.getDwellTimeInMillis();
    }

    @Override
    public String getLogMsg(String logHeader)
    {
        String placeMsg = super.getLogMsg(logHeader);
        String arrivalTime = GimbalUtils.getDateTime(mArrivalTime);
        String departTime = GimbalUtils.getDateTime(mDepartureTime);
        // Dwell time is stored in mDwellTime but left out of the log line, which formats only
        // arrival and departure.
        return String.format("%s, ArrTime=%s, DepTime=%s",
                placeMsg, arrivalTime, departTime);
    }
}
