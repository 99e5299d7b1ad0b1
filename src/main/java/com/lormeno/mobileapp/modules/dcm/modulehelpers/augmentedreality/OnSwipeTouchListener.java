/*
 * Records where a touch goes down and, when it lifts, compares the horizontal and vertical
 * distance to call at most one of four abstract swipe callbacks.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a fling across the view by its direction: a move from the finger's down to its up
 * that is long enough along its main axis.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum travel in pixels along the main axis; a shorter move calls no callback.
     */
    private static final float SWIPE_MIN_DISTANCE_PX = 100;

    private float mDownX;
    private float mDownY;

    public abstract void onSwipeTop();

    public abstract void onSwipeRight();

    public abstract void onSwipeLeft();

    public abstract void onSwipeBottom();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning true on the down event is what lets the listener receive the later up
                // event.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // The longer axis decides the direction, and a tie goes to the vertical branch.
                // For example, dx = -150, dy = 40 calls onSwipeLeft, while dx = 80, dy = 30 calls
                // nothing because 80 < 100.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) >= SWIPE_MIN_DISTANCE_PX) {
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(dy) >= SWIPE_MIN_DISTANCE_PX) {
                    if (dy > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
