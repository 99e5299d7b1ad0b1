/*
 * Stand-in for Google Maps (com.google.android.gms.maps), served only in an AndroidX build that
 * does not fit the support Fragment the app uses. A plain stand-in with the members the app calls:
 * no tiles are drawn; the map keeps its markers, circles, camera and listeners, and the
 * LatLng / LatLngBounds arithmetic is real.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /** Zoom level at which the whole world (360 degrees) spans 256 px. */
    private static final float WORLD_TILE_DEGREES = 360f;
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }

    /** Centres the bounds, zoomed so that their larger span fits. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span <= 0 ? MAX_ZOOM
                : (float) Math.min(MAX_ZOOM, Math.log(WORLD_TILE_DEGREES / span) / Math.log(2));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom));
    }
}
