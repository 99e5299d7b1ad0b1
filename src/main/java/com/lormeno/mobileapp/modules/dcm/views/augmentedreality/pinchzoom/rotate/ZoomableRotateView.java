package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableViewBase;

public class ZoomableRotateView extends ZoomableViewBase implements View.OnTouchListener{

	@SuppressWarnings("unused")
	private static final String TAG = ZoomableRotateView.class.getSimpleName();
	
	// current rotation angle
	private float mRotateAngle = 0;

	// center of the image
	private TouchVector mViewCenter = new TouchVector();

	// helper class for capturing and processing touch events
	private TouchManager mTouchMgr = new TouchManager();

	/**
	 * While false, the next draw moves the image center to the view center. The five-argument
	 * setBitmap sets it true so its position is kept.
	 */
	private boolean mInitialized = false;

	// flags for enabling/disabling the different functional features
	private boolean mRotateImage = true;
	private boolean mCenterImage = true;


	/**
	 * Constructor
	 *
	 * @param context
	 */
	public ZoomableRotateView(Context context) {
		super(context);
		this.setOnTouchListener(this);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 * @param attrs
	 */
	public ZoomableRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ZoomableRotateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
	}

	public void setRotateImage(boolean state) {
		mRotateImage = state;
	}

	public void setCenterImage(boolean state) {
		mCenterImage = state;
	}

	/**
	 * Leaves scale, angle and position as they are, so a new image keeps the current placement.
	 */
	public void setBitmap(Bitmap b) {
		mBitmap = b;
	}

	/**
	 * Set an image and initialization information
	 *
	 * @param b
	 * @param scale
	 * @param angle
	 * @param posX
	 * @param posY
	 */
	public void setBitmap(Bitmap b, float scale, float angle, float posX, float posY) {
		mBitmap = b;
		// The angle is in radians; draw converts it to degrees.
		mCurrentScale = scale;
		mRotateAngle = angle;
		mViewCenter.setVector(posX, posY);
		mInitialized = true;
	}

	/**
	 * Get the current scale
	 *
	 * @return
	 */
	public float getScale() {
		return mCurrentScale;
	}

	/**
	 * Get the current rotation angle
	 *
	 * @return
	 */
	public float getAngle() {
		return mRotateAngle;
	}

	/**
	 * Get the current X position of the image's center
	 *
	 * @return
	 */
	public float getPositionX() {
		return mViewCenter.getX();
	}

	/**
	 * Get the current Y position of the image's center
	 *
	 * @return
	 */
	public float getPositionY() {
		return mViewCenter.getY();
	}


	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		// get container size
        mContainerWidth = this.getWidth();
        mContainerHeight = this.getHeight();

        // Without a bitmap both stay 0, so the matrix is still built but nothing is drawn.
        int imgWidth = 0;
        int imgHeight = 0;

        // get bitmap size
        if(mBitmap != null) {
            imgWidth = mBitmap.getWidth();
            imgHeight = mBitmap.getHeight();
        }

        // Integer division, then absolute value. For example, a 1080 wide view and a 1200 wide
        // image give |-120/2| = 60. This is only used when centering is off.
        int offsetX = Math.abs((mContainerWidth - imgWidth) / 2);
        int offsetY = Math.abs((mContainerHeight - imgHeight) / 2);

        // This runs once, so panning done later is not undone by redraws.
        if(!mInitialized) {
        	mInitialized = true;
            // adjust bitmap center to screen center
        	mViewCenter.setVector(mContainerWidth / 2, mContainerHeight / 2);
        }

        // reset the matrix
        mMatrix.reset();

        // translate to origin
        if(mCenterImage)
        	mMatrix.postTranslate(-imgWidth / 2, -imgHeight / 2);
        else
        	mMatrix.postTranslate(offsetX - imgWidth / 2, offsetY - imgHeight / 2);

        // rotate according to our angle
        mMatrix.postRotate(TouchVector.getDegreesFromRadians(mRotateAngle));

        // scale to our scale
        mMatrix.postScale(mCurrentScale, mCurrentScale);

        // translate to the center of the canvas
    	mMatrix.postTranslate(mViewCenter.getX(), mViewCenter.getY());

        // Matrix order matters: move the image center to the origin, then rotate and scale around
        // it, then move it to mViewCenter. Scaling before rotating, or translating first, would
        // pivot around a corner.
        if(mBitmap != null)
        	canvas.drawBitmap(mBitmap, mMatrix, mBackgdPaint);

	}

	/**
	 * Receive touch events for the view via touch gestures
	 *
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 // pass event into our touch manager
		mTouchMgr.update(event);

		// update our scale/translation according to what is happening with our touches
		if (mTouchMgr.getPressCount() == 1) {
			// One finger pans: the center moves by that finger's move delta.
			mViewCenter.add(mTouchMgr.moveDelta(0));

		} else if (mTouchMgr.getPressCount() == 2) {

			// get current and previous finger vectors
			TouchVector current = mTouchMgr.getVector(0, 1);
			TouchVector previous = mTouchMgr.getPreviousVector(0, 1);

			float currentDistance = current.getLength();
			float previousDistance = previous.getLength();

			// only scale if we don't have a zero distance
			if(previousDistance != 0) {
				// adjust our scale according to pinch zooming
				mCurrentScale = mCurrentScale * (currentDistance / previousDistance);
			}

			// The angle accumulates in radians.
			if(mRotateImage) {
				// get signed angle between current and previous vectors
				float angle = TouchVector.getSignedAngleBetween(current, previous);
				mRotateAngle -= angle;
			} else {
				// Turning rotation off drops any angle, including one given to setBitmap, on the
				// next two-finger move.
				mRotateAngle = 0;
			}
		}

		// Redraws after every event. Returning true consumes the event so the rest of the gesture
		// keeps arriving.
		invalidate();
		return true;
	}
}
