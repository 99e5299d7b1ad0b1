/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

import android.location.Location;

/** A round area: its centre and radius in metres. */
public class Circle {

    private final Location mCenter;
    private final double mRadius;

    public Circle(Location center, double radius) {
        mCenter = center;
        mRadius = radius;
    }

    public Location getCenter() { return mCenter; }
    public double getRadius() { return mRadius; }
}
