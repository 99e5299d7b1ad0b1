/*
 * Stand-in for Google Maps (com.google.android.gms.maps), served only in an AndroidX build that
 * does not fit the support Fragment the app uses. A plain stand-in with the members the app calls:
 * no tiles are drawn; the map keeps its markers, circles, camera and listeners, and the
 * LatLng / LatLngBounds arithmetic is real.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {

    private LatLng mCenter;
    private double mRadius;
    private int mFillColor;
    private int mStrokeColor;
    private float mStrokeWidth;

    public CircleOptions center(LatLng center) { mCenter = center; return this; }
    public CircleOptions radius(double radius) { mRadius = radius; return this; }
    public CircleOptions fillColor(int color) { mFillColor = color; return this; }
    public CircleOptions strokeColor(int color) { mStrokeColor = color; return this; }
    public CircleOptions strokeWidth(float width) { mStrokeWidth = width; return this; }

    public LatLng getCenter() { return mCenter; }
    public double getRadius() { return mRadius; }
    public int getFillColor() { return mFillColor; }
    public int getStrokeColor() { return mStrokeColor; }
    public float getStrokeWidth() { return mStrokeWidth; }
}
