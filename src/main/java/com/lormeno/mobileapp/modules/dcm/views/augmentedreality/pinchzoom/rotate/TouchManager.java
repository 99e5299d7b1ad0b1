package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate;

import android.view.MotionEvent;

/**
 * Follows up to two fingers across touch events: where each is now and was at the previous event.
 */
public class TouchManager {

    private static final int MAX_POINTERS = 2;

    private final TouchVector[] mPoints = new TouchVector[MAX_POINTERS];
    private final TouchVector[] mPreviousPoints = new TouchVector[MAX_POINTERS];

    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < MAX_POINTERS; i++) {
                mPoints[i] = null;
                mPreviousPoints[i] = null;
            }
            return;
        }
        int liftedIndex = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
        for (int i = 0; i < MAX_POINTERS; i++) {
            boolean down = i < event.getPointerCount() && i != liftedIndex;
            if (down) {
                TouchVector now = new TouchVector(event.getX(i), event.getY(i));
                boolean fresh = mPoints[i] == null || action == MotionEvent.ACTION_DOWN
                        || action == MotionEvent.ACTION_POINTER_DOWN;
                mPreviousPoints[i] = fresh ? now : mPoints[i];
                mPoints[i] = now;
            } else {
                mPoints[i] = null;
                mPreviousPoints[i] = null;
            }
        }
    }

    public int getPressCount() {
        int count = 0;
        for (TouchVector point : mPoints) {
            if (point != null) {
                count++;
            }
        }
        return count;
    }

    /** How far the finger moved since the previous event. */
    public TouchVector moveDelta(int index) {
        return (mPoints[index] == null) ? new TouchVector()
                : TouchVector.subtract(mPoints[index], mPreviousPoints[index]);
    }

    /** The vector from finger a to finger b now. */
    public TouchVector getVector(int a, int b) {
        return TouchVector.subtract(mPoints[b], mPoints[a]);
    }

    /** The vector from finger a to finger b at the previous event. */
    public TouchVector getPreviousVector(int a, int b) {
        return TouchVector.subtract(mPreviousPoints[b], mPreviousPoints[a]);
    }
}
