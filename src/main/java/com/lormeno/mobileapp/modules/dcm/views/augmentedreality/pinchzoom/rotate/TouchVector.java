/*
 * A mutable 2D float vector: setVector and add change it in place, while subtract returns a new
 * one; getSignedAngleBetween turns the atan2 headings of two vectors into a turn angle.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate;

/**
 * A 2D vector of screen coordinates, for the touch gestures of the zoomable views.
 */
public class TouchVector {

    private float mX;
    private float mY;

    public TouchVector() {
    }

    public TouchVector(float x, float y) {
        mX = x;
        mY = y;
    }

    public void setVector(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    /**
     * Changes this vector and returns it, so adding to a shared vector alters it for every holder.
     */
    public TouchVector add(TouchVector other) {
        mX += other.mX;
        mY += other.mY;
        return this;
    }

    public float getLength() {
        return (float) Math.sqrt(mX * mX + mY * mY);
    }

    public static TouchVector subtract(TouchVector a, TouchVector b) {
        return new TouchVector(a.mX - b.mX, a.mY - b.mY);
    }

    public static float getDegreesFromRadians(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /** The angle from a to b, in radians, in (-PI, PI]. */
    public static float getSignedAngleBetween(TouchVector a, TouchVector b) {
        double angle = Math.atan2(b.mY, b.mX) - Math.atan2(a.mY, a.mX);
        // The raw difference lies in (-2PI, 2PI); one wrap brings it into (-PI, PI], e.g. a at 170
        // degrees and b at -170 gives -340, wrapped to +20.
        if (angle > Math.PI) {
            angle -= 2 * Math.PI;
        } else if (angle <= -Math.PI) {
            angle += 2 * Math.PI;
        }
        return (float) angle;
    }
}
