package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;

/**
 * Non-scrolling canvas view.
 */
public class CanvasView extends BaseAbstractView
{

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
	public CanvasView(Context context, String mboid, ConfigJsonGeneralViewData viewData, int width, int height,
			Drawable background)
	{
		// Non-scrolling counterpart of CanvasScrollView, with the same set of constructors. Each
		// forwards unchanged to BaseAbstractView and no wrapper view is added.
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
	public CanvasView(Context context, String mboid, ConfigJsonThemeData themeData, ConfigJsonChildData[] childData,
			int width, int height, Drawable background)
	{
		// Theme data and the child array are passed separately instead of as one view data object.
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
	public CanvasView(Context context, String mboid, int width, int height, Drawable background)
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
	public CanvasView(Context context, ConfigRESTComponent viewData, int width, int height, Drawable background)
	{
		// REST variant: views built this way get a null mbo id.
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
	public CanvasView(Context context, String mboid, ConfigRESTComponent viewData, ContentValues contentValues, int width, int height, Drawable background)
	{
		// This REST variant keeps the mbo id and content values passed in.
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
	public CanvasView(Context context, ConfigRESTEmptyComponent viewData, int width, int height, Drawable background)
	{
		// Empty REST component, again with a null mbo id.
		super(context, null, viewData, width, height, background);
	}
}
