package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ScrollView;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Provides scrolling capability to a view.
 */
public class CanvasScrollView extends BaseAbstractView
{
	
	// Reference to the ScrollView object
	protected ScrollView mScrollView;

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param mboid
	 *            The unique mbo id given by the config json
	 * @param viewData
	 *            The config json data this view holds
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 */
	public CanvasScrollView(Context context, String mboid, ConfigJsonGeneralViewData viewData, int width,
			int height, Drawable background)
	{
		// Every constructor forwards to the matching BaseAbstractView constructor. Scrolling comes
		// only from the ScrollView wrapper built in initializeView.
		super(context, mboid, viewData, width, height, background);
	}

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param mboid
	 *            The unique mbo id given by the config json
	 * @param themeData
	 *            The config json theme data for this view
	 * @param childData
	 *            The config json child data this view holds
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 */
	public CanvasScrollView(Context context, String mboid, ConfigJsonThemeData themeData, ConfigJsonChildData[] childData,
			int width, int height, Drawable background)
	{
		super(context, mboid, themeData, childData, width, height, background);
	}
	

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param mboid
	 *            The unique mbo id given by the config json
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 */
	public CanvasScrollView(Context context, String mboid, int width, int height, Drawable background)
	{
		super(context, mboid, width, height, background);
	}
	
	/**
	 * @param context
	 *            The context this component belongs to
	 * @param viewData
	 *            The config json rest data this view holds
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 */
	public CanvasScrollView(Context context, ConfigRESTComponent viewData, int width, int height, Drawable background)
	{
		// REST-configured variant without an mbo id, so null is passed for it.
		super(context, null, viewData, width, height, background);
	}
	
	/**
	 * Default constructor
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param mboid
	 *            The unique mbo id given by the config json
	 * @param viewData
	 *            The config json rest data this view holds
	 * @param contentValues
	 *            The content values for this view
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 */
	public CanvasScrollView(Context context, String mboid, ConfigRESTComponent viewData, ContentValues contentValues, int width, int height, Drawable background)
	{
		// Unlike the REST constructor above, this one keeps the given mbo id and content values.
		super(context, mboid, viewData, contentValues, width, height, background);
	}

	/**
	 * @param context
	 *            The context this component belongs to
	 * @param viewData
	 *            The rest json data this view holds
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 */
	public CanvasScrollView(Context context, ConfigRESTEmptyComponent viewData, int width, int height, Drawable background)
	{
		// Empty REST component, also built with a null mbo id.
		super(context, null, viewData, width, height, background);
	}

	/**
	 * Sets initial view data for the view
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param mboId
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
	protected void initializeView(Context context, String mboId, ConfigJsonThemeData themeData, int width,
			int height, Drawable background)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "initializeView()", context, mboId, themeData, width, height, background, "---");
		}
		
		// The base setup runs first, because the ScrollView below is created from mContext and not
		// from the context parameter.
		super.initializeView(context, mboId, themeData, width, height, background);

		// set the ScrollView reference
		mScrollView = new ScrollView(mContext);
		
		// add the view to the ScrollView
		mScrollView.addView(this);
	}

	@Override
	public View getView()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getView()", "---");
		}
		
		// Callers attach this wrapper and not the canvas. The canvas is the ScrollView's only
		// child, as a ScrollView accepts just one.
		return mScrollView;
	}
}
