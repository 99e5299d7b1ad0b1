package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Factory class to assist in the creation of an instance of
 * {@link CanvasViewInterface}.
 */
public abstract class CanvasViewFactory
{

	/**
	 * Creates an instance of {@link CanvasViewInterface} of the specified type.
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param mboid
	 *            The unique mbo id given by the config json
	 * @param viewData
	 *            The config json data this component holds
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 * @param allowScrollable
	 *            If set to true the created instance will be a
	 *            {@link CanvasScrollView}
	 * @return A downcast reference to a new instance of the specified class.
	 */
	public static CanvasViewInterface getView(Context context, String mboid, ConfigJsonGeneralViewData viewData,
			int width, int height, Drawable background, boolean allowScrollable)
	{
		// The logging is guarded, so its varargs array is only built in debug mode.
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getView() viewData", context, mboid, viewData, width, height, background,
					allowScrollable, "---");
		}
		// create new instance
		CanvasViewInterface canvasViewInterface;

		// allowScrollable picks the class: CanvasScrollView wraps the canvas in a vertical
		// ScrollView and CanvasView does not. Both branches build a new instance, so this never
		// returns null.
		if (allowScrollable)
		{
			canvasViewInterface = new CanvasScrollView(context, mboid, viewData, width, height, background);
		}
		else
		{
			canvasViewInterface = new CanvasView(context, mboid, viewData, width, height, background);
		}

		return canvasViewInterface;
	}

	/**
	 * Creates an instance of {@link CanvasViewInterface} of the specified type.
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param mboid
	 *            The unique mbo id given by the config json
	 * @param themeData
	 *            The config json theme data for this view
	 * @param childDataArr
	 *            The config json child data this view holds
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 * @param allowScrollable
	 *            If set to true the created instance will be a
	 *            {@link CanvasScrollView}
	 * @return A downcast reference to a new instance of the specified class.
	 */
	public static CanvasViewInterface getView(Context context, String mboid, ConfigJsonThemeData themeData,
			ConfigJsonChildData[] childDataArr, int width, int height, Drawable background, boolean allowScrollable)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++",
					"getView(context, mboid, themeData, childDataArr, width, height, background, allowScrollable)",
					context, mboid, themeData, childDataArr, width, height, background, allowScrollable, "---");
		}

		// create new instance
		CanvasViewInterface canvasViewInterface;

		// Same choice as above, for theme data plus an explicit child array.
		if (allowScrollable)
		{
			canvasViewInterface = new CanvasScrollView(context, mboid, themeData, childDataArr, width, height,
					background);
		}
		else
		{
			canvasViewInterface = new CanvasView(context, mboid, themeData, childDataArr, width, height, background);
		}

		return canvasViewInterface;
	}

	/**
	 * Creates an instance of {@link CanvasViewInterface} of the specified type.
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
	 * @param allowScrollable
	 *            If set to true the created instance will be a
	 *            {@link CanvasScrollView}
	 * @return A downcast reference to a new instance of the specified class.
	 */
	public static CanvasViewInterface getView(Context context, String mboid, int width, int height,
			Drawable background, boolean allowScrollable)
	{
		// A literal null passed as mboid is ambiguous with the ConfigRESTComponent overload, which
		// has the same arity. Cast it to String to pick this one.
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getView()", context, mboid, width, height, background, allowScrollable, "---");
		}

		// create new instance
		CanvasViewInterface canvasViewInterface;

		if (allowScrollable)
		{
			canvasViewInterface = new CanvasScrollView(context, mboid, width, height, background);
		}
		else
		{
			canvasViewInterface = new CanvasView(context, mboid, width, height, background);
		}

		return canvasViewInterface;
	}

	/**
	 * Creates an instance of {@link GenericCanvas}.
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param positionX
	 *               The left margin of the canvas
	 * @param positionY
	 *               The top margin of the canvas
	 * @param width
	 *            The width of the canvas
	 * @param height
	 *            The height of the canvas
	 * @return A reference to a new instance.
	 */
	public static CanvasViewInterface getView(Context context, int positionX, int positionY, int width, int height)
	{
		// GenericCanvas has no scrolling option. It is always non-scrolling and is placed by left
		// and top margins.
		DebugLog.method(5, context, positionX, positionY, width, height);
		
		CanvasViewInterface canvasViewInterface = new GenericCanvas(context, positionX, positionY, width, height);
		
		DebugLog.method(6, canvasViewInterface);
		
		return canvasViewInterface;
	}

	/**
	 * Creates an instance of {@link CanvasViewInterface} of the specified type.
	 * 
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
	 * @param allowScrollable
	 *            If set to true the created instance will be a
	 *            {@link CanvasScrollView}
	 * @return A downcast reference to a new instance of the specified class.
	 */
	public static CanvasViewInterface getView(Context context, ConfigRESTComponent viewData, int width, int height,
			Drawable background, boolean allowScrollable)
	{
		// This overload takes no mbo id, so the created view gets null. A literal null for
		// viewData here is ambiguous with the String overload, so cast it.
		DebugLog.method(5, context, viewData, width, height, background, allowScrollable);

		// create new instance
		CanvasViewInterface canvasViewInterface;

		if (allowScrollable)
		{
			canvasViewInterface = new CanvasScrollView(context, viewData, width, height, background);
		}
		else
		{
			canvasViewInterface = new CanvasView(context, viewData, width, height, background);
		}
		return canvasViewInterface;
	}
	
	/**
	 * Creates an instance of {@link CanvasViewInterface} of the specified type.
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param viewData
	 *            The rest json data this view holds
	 * @return A downcast reference to a new instance of the specified class.
	 */
	public static CanvasViewInterface getView(Context context, String mboid, ConfigRESTComponent viewData, ContentValues contentValues, int width, int height,
			Drawable background, boolean allowScrollable)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getView() viewData", context, viewData, contentValues, width, height, background,
					mboid, allowScrollable, "---");
		}

		// create new instance
		CanvasViewInterface canvasViewInterface;

		// The only REST overload that carries an mbo id and content values through to the view.
		if (allowScrollable)
		{
			canvasViewInterface = new CanvasScrollView(context, mboid, viewData, contentValues, width, height, background);
		}
		else
		{
			canvasViewInterface = new CanvasView(context, mboid, viewData, contentValues, width, height, background);
		}

		return canvasViewInterface;
	}
	
	/**
	 * Creates an instance of {@link CanvasViewInterface} of the specified type.
	 * 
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
	 * @param allowScrollable
	 *            If set to true the created instance will be a
	 *            {@link CanvasScrollView}
	 * @return A downcast reference to a new instance of the specified class.
	 */
	public static CanvasViewInterface getEmptyView(Context context, ConfigRESTEmptyComponent viewData, int width, int height,
			Drawable background, boolean allowScrollable)
	{
		// Same scroll choice as getView, for an empty REST component.
		DebugLog.method(5, context, viewData, width, height, background, allowScrollable);

		// create new instance
		CanvasViewInterface canvasViewInterface;

		if (allowScrollable)
		{
			canvasViewInterface = new CanvasScrollView(context, viewData, width, height, background);
		}
		else
		{
			canvasViewInterface = new CanvasView(context, viewData, width, height, background);
		}
		return canvasViewInterface;
	}
}
