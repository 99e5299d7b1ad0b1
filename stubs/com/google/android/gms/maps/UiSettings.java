/*
 * Stand-in for Google Maps (com.google.android.gms.maps), served only in an AndroidX build that
 * does not fit the support Fragment the app uses. A plain stand-in with the members the app calls:
 * no tiles are drawn; the map keeps its markers, circles, camera and listeners, and the
 * LatLng / LatLngBounds arithmetic is real.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mTiltGesturesEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    public void setTiltGesturesEnabled(boolean enabled) { mTiltGesturesEnabled = enabled; }
    public boolean isTiltGesturesEnabled() { return mTiltGesturesEnabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButtonEnabled = enabled; }
    public boolean isMyLocationButtonEnabled() { return mMyLocationButtonEnabled; }
}
