/*
 * Holds the shared drawing state for a pinch, zoom and rotate image view: the bitmap, the paint it
 * is drawn with, a transformation matrix, a scale factor starting at 1, and the container size,
 * zero until set.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base pinch/zoom/rotate image view
 *
 */
public class ZoomableViewBase extends View {

	// image to display
	protected Bitmap mBitmap;
	/**
	 * Default paint, created once and reused for every bitmap draw.
	 */
	protected Paint mBackgdPaint = new Paint();

	// transformation matrix
	protected Matrix mMatrix = new Matrix();

	// zooming factor
	protected float mCurrentScale = 1;

	// size of the view container
	protected int mContainerWidth = 0;
	protected int mContainerHeight = 0;

	/**
	 * Each constructor only forwards to the matching View constructor.
	 */
	public ZoomableViewBase(Context context) {
		super(context);
	}

	public ZoomableViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomableViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
