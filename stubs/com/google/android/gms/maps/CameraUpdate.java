/*
 * Stand-in for Google Maps (com.google.android.gms.maps), served only in an AndroidX build that
 * does not fit the support Fragment the app uses. A plain stand-in with the members the app calls:
 * no tiles are drawn; the map keeps its markers, circles, camera and listeners, and the
 * LatLng / LatLngBounds arithmetic is real.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Where a camera move goes: a position, worked out from the map's view when needed. */
public final class CameraUpdate {

    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
