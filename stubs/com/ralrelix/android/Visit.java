/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

/** A stay at a place: arrival, and departure once it is over (0 before). */
public class Visit {

    private final Place mPlace;
    private final long mArrivalTimeInMillis;
    private final long mDepartureTimeInMillis;

    public Visit(Place place, long arrivalTimeInMillis, long departureTimeInMillis) {
        mPlace = place;
        mArrivalTimeInMillis = arrivalTimeInMillis;
        mDepartureTimeInMillis = departureTimeInMillis;
    }

    public Place getPlace() { return mPlace; }
    public long getArrivalTimeInMillis() { return mArrivalTimeInMillis; }
    public long getDepartureTimeInMillis() { return mDepartureTimeInMillis; }

    /** Time spent at the place: up to the departure, or up to now while the visit goes on. */
    public long getDwellTimeInMillis() {
        long end = (mDepartureTimeInMillis > 0) ? mDepartureTimeInMillis : System.currentTimeMillis();
        return Math.max(0, end - mArrivalTimeInMillis);
    }
}
