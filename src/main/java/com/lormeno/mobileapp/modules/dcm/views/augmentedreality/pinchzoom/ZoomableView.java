/*
 * Draws a bitmap centred in the view, shifted by an accumulated pan offset and scaled by
 * mCurrentScale, and updates both from touch events through a TouchManager. One finger adds its
 * movement since the previous event to the offset. Two fingers multiply the scale by the ratio of
 * their current distance to their previous distance. Setting a new bitmap resets the scale to the
 * default and the offset to zero.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.TouchManager;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.TouchVector;

/**
 * An image the user pans with one finger and pinch-zooms with two (no rotation), while enabled.
 */
public class ZoomableView extends ZoomableViewBase implements View.OnTouchListener {

    private final TouchManager mTouchMgr = new TouchManager();
    private final TouchVector mOffset = new TouchVector();
    /**
     * A scale of 1 draws the bitmap at its own pixel size.
     */
    private float mDefaultScale = 1;

    public ZoomableView(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public ZoomableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public ZoomableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    /** The scale the image starts at (and returns to when a new one is set). */
    public void setDefaultScale(float scale) {
        // Also resets the current scale at once, discarding any pinch zoom already applied.
        mDefaultScale = scale;
        mCurrentScale = scale;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mCurrentScale = mDefaultScale;
        mOffset.setVector(0, 0);
        invalidate();
    }

    /** Sets the image scaled to the given size. */
    public void setImageBitmap(Bitmap bitmap, int width, int height) {
        // The bitmap is resized once up front, and zooming then scales this resized copy.
        setImageBitmap(bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : null);
    }

    public float getScale() {
        return mCurrentScale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size is stored so onDraw can centre the image.
        mContainerWidth = w;
        mContainerHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // The order of the matrix steps matters: move the bitmap's centre to the origin, scale
        // about it, then move it to the view centre plus the offset. For example, a 200x100 bitmap
        // at scale 2 in a 400x400 view with zero offset spans x 0..400 and y 100..300.
        mMatrix.reset();
        mMatrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
        mMatrix.postScale(mCurrentScale, mCurrentScale);
        mMatrix.postTranslate(mContainerWidth / 2f + mOffset.getX(), mContainerHeight / 2f + mOffset.getY());
        canvas.drawBitmap(mBitmap, mMatrix, mBackgdPaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled leaves the touch unconsumed.
            return false;
        }
        mTouchMgr.update(event);
        if (mTouchMgr.getPressCount() == 1) {
            // The delta is zero on the event a finger lands, because TouchManager then sets its
            // previous point equal to the current one.
            mOffset.add(mTouchMgr.moveDelta(0));
        } else if (mTouchMgr.getPressCount() == 2) {
            float previousDistance = mTouchMgr.getPreviousVector(0, 1).getLength();
            // The ratio is 1 on the event the second finger lands. Later, fingers moving from 100
            // px to 150 px apart multiply the scale by 1.5. A zero previous distance skips the
            // update to avoid dividing by zero.
            if (previousDistance != 0) {
                mCurrentScale *= mTouchMgr.getVector(0, 1).getLength() / previousDistance;
            }
        }
        invalidate();
        return true;
    }
}
