/*
 * Stand-in for Google Maps (com.google.android.gms.maps), served only in an AndroidX build that
 * does not fit the support Fragment the app uses. A plain stand-in with the members the app calls:
 * no tiles are drawn; the map keeps its markers, circles, camera and listeners, and the
 * LatLng / LatLngBounds arithmetic is real.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) { mPosition = position; return this; }
    public MarkerOptions title(String title) { mTitle = title; return this; }
    public MarkerOptions snippet(String snippet) { mSnippet = snippet; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { mIcon = icon; return this; }

    public LatLng getPosition() { return mPosition; }
    public String getTitle() { return mTitle; }
    public String getSnippet() { return mSnippet; }
    public BitmapDescriptor getIcon() { return mIcon; }
}
