package com.lormeno.mobileapp.ui.canvas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Generic <b>non-scrolling </b> Canvas.
 */
public class GenericCanvas extends BaseAbstractView
{
	/**
	 * Left and top margins, applied in initializeView.
	 */
	protected int mPositionX;
	protected int mPositionY;

	/**
	 * Generic constructor
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param positionX
	 *            The left margin of the view
	 * @param positionY
	 *            The top margin of the view
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 */
	public GenericCanvas(Context context, int positionX, int positionY, int width, int height)
	{
		super(context, null, width, height, null);
		
		mPositionX = positionX;
		mPositionY = positionY;
		
		// The positions are assigned before this call because initializeView reads them for the
		// margins. With null theme data the view keeps the given width and height.
		initializeView(context, null, null, width, height, null);
	}

	/**
	 * Sets initial view data for the view
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param mboid
	 *            The unique mbo id given by the config json
	 * @param themeData
	 *            The config json theme data for this view
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 */
	@Override
	protected void initializeView(Context context, String mboid, ConfigJsonThemeData themeData, int width,
			int height, Drawable background)
	{
		DebugLog.method(7, context, mboid, themeData, width, height, background);
			
		mContext = context;
		mMboid = mboid;
		
		if (themeData != null)
		{
			// Theme fractions scale the size, e.g. widthInner 0.9 with width 400 gives 360.
			mWidth = (int) (themeData.widthInner * width);
			mHeight = (int) (themeData.heightInner * height);
		}
		else
		{
			mWidth = width;
			mHeight = height;
		}
		
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(mWidth, mHeight);
		// Only the left and top margins are set, so right and bottom stay 0.
		layoutParams.setMargins(mPositionX, mPositionY, 0, 0);
		setLayoutParams(layoutParams);
	}	
}
