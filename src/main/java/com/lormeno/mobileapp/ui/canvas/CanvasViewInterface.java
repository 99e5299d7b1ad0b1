package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;

/**
 * Contract shared by CanvasView, CanvasScrollView, GenericCanvas and CanvasHorizontalScrollView.
 * For the scrolling classes getView returns the wrapper and getCanvas the inner view, and only
 * getView should be added to a parent. setTag(Object) has the same signature as View.setTag, so
 * View subclasses meet it without extra code. Implementations may return null from
 * getChildContainer, getContentValues, getJumioContentValues, getContentValueByColumn and
 * getListItemMapper, as CanvasHorizontalScrollView does, so callers must handle null. In that
 * class, setButtonListeners reaches only children present when it is called, and
 * setWebViewListener reaches only children created after it.
 */
public interface CanvasViewInterface
{
	/**
	 * Returns the container for child components.
	 * 
	 * @return The container for the child components.
	 */
	public abstract RelativeLayout getChildContainer();

	/**
	 * Set initial values for view children.
	 * 
	 * @param dataTableGuid
	 *            The guid for a data table.
	 */
	public abstract void setDefaultValues(String dataTableGuid);

	/**
	 * Sets data for this view to load, generally for dynamic classification
	 * views.
	 * 
	 * @param childData
	 *            A {@link ConfigJsonChildData}.
	 */
	public abstract void setData(ConfigJsonChildData childData);

	/**
	 * Sets the content values in a typical setter.
	 * 
	 * @param contentValues
	 *            The content values.
	 * @param translateClassOptions
	 *            indicates if class options need to be translated to the config
	 *            json value (true) or not (false). Used in cases where this is
	 *            a sub page.
	 */
	public abstract void setContentValues(ContentValues contentValues, boolean translateClassOptions);
	
	/**
	 * Sets the content values in a typical setter.
	 * 
	 * @param contentValues
	 *            The content values.
	 * @param translateClassOptions
	 *            indicates if class options need to be translated to the config
	 *            json value (true) or not (false). Used in cases where this is
	 *            a sub page.
	 * @param folderDataMap
	 *            View-folder-data-map used to populate this specific row of the
	 *            list view.
	 */
	public abstract void setContentValues(ContentValues contentValues, boolean translateClassOptions,
			ItemViewFolderDataMap folderDataMap);

	/**
	 * Sets the tag of this view.
	 * 
	 * @param tag
	 *            An object representing the tag of this view.
	 */
	public abstract void setTag(Object tag);

	/**
	 * Sets the values from the mapper.
	 * 
	 * @param listItem
	 *            A {@link RESTHttpResponseFromJsonObject}
	 */
	public abstract void setValues(RESTHttpResponseFromJsonObject listItem);

	/**
	 * Sets Jumio specific values.
	 * 
	 * @param extractedMap
	 *            Text values extracted from Jumio.
	 */
	public abstract void setJumioValues(ContentValues extractedMap);
	
	/**
	 * Returns the jumio specific values set by the calling class.
	 * 
	 * @return A content values object with the jumio specific values.
	 */
	public abstract ContentValues getJumioContentValues();
	
	/**
	 * Returns the configured content values for this view.
	 * 
	 * @return The content values for this view.
	 */
	public abstract ContentValues getContentValues();

	/**
	 * Sets the classificationId for this view.
	 * 
	 * @param classificationId
	 *            The classificationId
	 */
	public abstract void setClassificationId(String classificationId);

	/**
	 * Used to reset the {@link ContentValues} defined in the view to null.
	 */
	public abstract void clearContentValues();

	/**
	 * Used to reset the {@link ContentValues} defined in the view to the
	 * configured default values.
	 */
	public abstract void resetContentValues();

	/**
	 * Returns the value of the specified field name.
	 * 
	 * @param fieldName
	 *            The name of the field to get value.
	 * 
	 * @return The value of the specified field name.
	 */
	public abstract String getContentValueByColumn(String fieldName);

	/**
	 * Attaches the specified {@link View.OnClickListener} to every view that
	 * implements the ViewInterface.
	 * 
	 * @param listener
	 *            An {@link View.OnClickListener}.
	 */
	public abstract void setButtonListeners(View.OnClickListener listener);
	
	/**
	 * Sets the web view listener.
	 * 
	 * @param listener
	 *            The webViewJavascriptInterface listener
	 */
	public abstract void setWebViewListener(WebViewListener listener);

	/**
	 * Returns the list item mapper that maps the row to the list item view.
	 * 
	 * @return The list item mapper that maps the row to the list item view.
	 */
	public abstract RESTHttpResponseFromJsonObject getListItemMapper();

	/**
	 * Retrieves this view.
	 * 
	 * @return The view.
	 */
	public abstract View getView();

	/**
	 * Returns the canvas, which is the complete inner view, excluding anything
	 * that may belong to an extended class.
	 * 
	 * @return The inner view.
	 */
	public abstract View getCanvas();

	/**
	 * Determines if the view contains the specified sharable fields.
	 * 
	 * @param sharableFieldData
	 *            The sharable field data to test for.
	 * @return True if the specified fields are present in the view, false
	 *         otherwise.
	 */
	public boolean containsShareableFields(ConfigJsonSharableFieldData sharableFieldData);

	/**
	 * Determines if all required fields for this view are populated.
	 * 
	 * @return The boolean representing the readiness of the view.
	 */
	public abstract boolean requiredFieldsReady();
}
