/*
 * Flattens an EstablishedLocation into center coordinates, radius and score; the empty constructor
 * leaves all four at 0.0.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.Circle;
import com.ralrelix.android.EstablishedLocation;

public class GimbalLocationData
{
    public double mLatitude;
    public double mLongitude;
    public double mRadius;
    public double mScore;

    public GimbalLocationData()
    {
    }

    public GimbalLocationData(EstablishedLocation location)
    {
        Circle boundary = location.getBoundary();
        // Without a boundary, latitude, longitude and radius stay 0.0, and the score is still
        // copied.
        if (boundary != null)
        {
            mLatitude = boundary.getCenter().getLatitude();
            mLongitude = boundary.getCenter().getLongitude();
            mRadius = boundary.getRadius();
        }
        mScore = location.getScore();
    }
}
