/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

/** A place the device often is at: its area and how sure the SDK is of it. */
public class EstablishedLocation {

    private final Circle mBoundary;
    private final double mScore;

    public EstablishedLocation(Circle boundary, double score) {
        mBoundary = boundary;
        mScore = score;
    }

    public Circle getBoundary() { return mBoundary; }
    public double getScore() { return mScore; }
}
