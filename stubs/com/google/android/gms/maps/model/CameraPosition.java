/*
 * Stand-in for Google Maps (com.google.android.gms.maps), served only in an AndroidX build that
 * does not fit the support Fragment the app uses. A plain stand-in with the members the app calls:
 * no tiles are drawn; the map keeps its markers, circles, camera and listeners, and the
 * LatLng / LatLngBounds arithmetic is real.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * A null target is accepted here. The real CameraPosition throws on one.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
