package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.ArrayList;

/**
 * Horizontal row of classes-menu segments, one per item passed to setData. The row is wrapped in a
 * HorizontalScrollView, so callers attach getView() rather than this view. Most other
 * CanvasViewInterface methods do nothing here.
 */
public class CanvasHorizontalScrollView extends LinearLayout implements CanvasViewInterface
{

	// Variables
	private ConfigJsonClassesMenuData mClassesMenuData;
	// Context of the UI
	private Context mContext;
	// Object mage GUID
	private String mMboid;
	// Drawable that sets the background color of the view
	private Drawable mBackground;
	// Width and height of the view
	private int mWidth;
	private int mHeight;
	// Reference to the webViewListener interface, handed on to the child components
	private WebViewListener mWebViewListener;
	/**
	 * Its only child is this row. It is created in initializeView and returned by getView.
	 */
	private HorizontalScrollView mScrollView;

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
	public CanvasHorizontalScrollView(Context context, String mboid, ConfigJsonClassesMenuData viewData, int width, int height,
			Drawable background)
	{
		super(context);
		// Stored before initializeView, since addChildViews and addChildView read the theme data
		// from it.
		mClassesMenuData = viewData;
		initializeView(context, mboid, width, height, background);
	}

	/**
	 * Sets initial view data for the view
	 * 
	 * @param context
	 *            The context this component belongs to
	 * @param mboId
	 *            The unique mbo id given by the config json
	 * @param width
	 *            The width of the view
	 * @param height
	 *            The height of the view
	 * @param background
	 *            The background of the view
	 */
	private void initializeView(Context context, String mboId, int width, int height, Drawable background)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "initializeView()", context, mboId, width, height, background, "---");
		}

		mContext = context;
		mMboid = mboId;

		mWidth = width;
		mHeight = height;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
		setLayoutParams(params);
		setBackgroundDrawable(background);

		// This later call replaces the params set above, so RelativeLayout params of mWidth by
		// mHeight stay on the view.
		setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));

		// TODO: possibly a totally different way of doing this?
		mScrollView = new HorizontalScrollView(context);
		// A HorizontalScrollView holds one direct child, so this row is that child and may be
		// wider than the screen.
		mScrollView.addView(this);
	}

	/**
	 * Populates the view with the given classes menu items.
	 * 
	 * @param classesMenuItemsAL
	 *            List of values that are used to populate the view elements.
	 */
	public void setData(ArrayList<ContentValues> classesMenuItemsAL)
	{
		addChildViews(classesMenuItemsAL);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setWebViewListener(WebViewListener listener)
    {
    	// Read when each child is created, so it reaches only children added after this call. Set
    	// it before setData.
    	mWebViewListener = listener;
    }
	/**
	 * Adds view elements to the view.
	 * 
	 * @param classesMenuItemsAL
	 *            List of values that are used to populate the view elements.
	 */
	private void addChildViews(ArrayList<ContentValues> classesMenuItemsAL)
	{

		// Both widths are fractions of AppConstants.USABLE_WIDTH, and each segment gets the larger
		// of its equal share and the themed width. Example: 4 items with theme width 0.3 give 0.25
		// < 0.3, so segments are 0.3 wide and the row scrolls. 2 items give 0.5, so they split the
		// width.
		double maxChildWidth = mClassesMenuData.mSegmentData.mThemeData.width;
		// Double division: an empty list yields Infinity instead of throwing, and the loop below
		// then adds nothing. A null list throws.
		double itemChildWidth = 1d / classesMenuItemsAL.size();

		int childWidth;
		if (itemChildWidth > maxChildWidth)
		{
			childWidth = (int) (AppConstants.USABLE_WIDTH * itemChildWidth);
		}
		else
		{
			childWidth = (int) (AppConstants.USABLE_WIDTH * maxChildWidth);
		}

		// The index doubles as the child position, which addChildView uses to skip items already
		// shown.
		for (int i = 0; i < classesMenuItemsAL.size(); i++)
		{
			ContentValues classesMenuItem = classesMenuItemsAL.get(i);
			addChildView(classesMenuItem, childWidth, mHeight, i);
		}
	}

	/**
	 * Creates the view elements adds them to the view.
	 * 
	 * @param classesMenuItem
	 *            Values that are used to populate the view element.
	 * @param width
	 *            Width of the view element
	 * @param height
	 *            Height of the view element
	 * @param position
	 *            Position of the view element in this view
	 */
	private void addChildView(ContentValues classesMenuItem, int width, int height, int position)
	{
		FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(width, height);
		// TODO: what about the values for the width/height on config?
		int childWidth = (int) (width * mClassesMenuData.mButtonData.mThemeData.width);
		int childHeight = (int) (height * mClassesMenuData.mButtonData.mThemeData.height);
        // only add a segment if there is no child at this position yet
		if(getChildAt(position) == null)
		{
			// TODO: move the responsibility for Segment Background to a classesMenuSegment (set Drawable in getView to a segment 
			// add button on top and then return the segment)
			RelativeLayout classesMenuSegment = new RelativeLayout(mContext);
	    	// The background is added before the button, so the button is drawn on top of it.
	    	String backgroundImageUrl = mClassesMenuData.mSegmentData.mThemeData.imageBgSegment;
	    	if(!TextUtils.isEmpty(backgroundImageUrl))
	    	{
	    		NetworkImageView backgroundSegment = new NetworkImageView(mContext);
	    		backgroundSegment.setScaleType(ImageView.ScaleType.FIT_XY);
	    		backgroundSegment.loadImage(mClassesMenuData.mSegmentData.mThemeData.imageBgSegment);
	            classesMenuSegment.addView(backgroundSegment,childParams);
	    	}
			// When this returns null, neither button nor segment is added for the item.
			ViewInterface component = ViewFactory.getView(mContext, "classesMenu", "image", mMboid, childWidth, childHeight, false);
			if (component != null)
			{
				component.setTheme(mClassesMenuData.mButtonData.mThemeData);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(childWidth, childHeight);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				component.setLayoutParams(params);
				component.setData(classesMenuItem.get("name"));
				String classificationId = classesMenuItem.getAsString("id");
				component.setMetaData("classificationId", classificationId);
				// The tag is the classification id that setInitialSelectedButton looks up with
				// findViewWithTag.
				component.setTag(classificationId);
				
				if (DebugLog.isInDebugMode())
				{
				   DebugLog.d("Adding", component); 
				}
                
				classesMenuSegment.addView(component.getView());
				// The listener is passed as it is now, so a later setWebViewListener does not
				// reach this button.
				component.setWebViewListener(mWebViewListener);
				addView(classesMenuSegment, childParams);
			}

		}
	}

	/**
	 * {@inheritDoc}
	 */
	public View getView()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getView()", "---");
		}
		// Returns the scroll wrapper, while getCanvas returns the inner row.
		return mScrollView;
	}

	public RelativeLayout getChildContainer()
	{
		// This view keeps no separate child container, so callers get null.
		return null;
	}

	public void setDefaultValues(String dataTableGuid)
	{
		
	}

	public void setData(ConfigJsonChildData childData)
	{

	}

	public void setContentValues(ContentValues contentValues, boolean translateClassOptions)
	{

	}

	public void setContentValues(ContentValues contentValues, boolean translateClassOptions, ItemViewFolderDataMap dataMap)
	{

	}

	public void setJumioValues(ContentValues values)
	{
		
	}

	public ContentValues getJumioContentValues()
	{
		return null;
	}

	public ContentValues getContentValues()
	{
		return null;
	}

	public void setClassificationId(String id)
	{
	}

	public void clearContentValues()
	{

	}

	public void resetContentValues()
	{
		
	}
	public String getContentValueByColumn(String column)
	{
		return null;
	}
	
	public void setButtonListeners(View.OnClickListener onClickListener)	
	{
		if(DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "setButtonListeners()", "---");
		}
		
		// Walks two levels, segments and then their direct ViewInterface children. Only buttons
		// added before this call get the listener, so call it after setData.
		int count = getChildCount();
		for(int i = 0; i < count; i++)
		{	
			View view = this.getChildAt(i);
			if(view instanceof RelativeLayout)
			{
				for(int j = 0; j < ((RelativeLayout) view).getChildCount(); j++)
				{
					View childView = ((RelativeLayout) view).getChildAt(j);
					if(childView instanceof ViewInterface)
					{
						ViewInterface currentView = (ViewInterface) childView;
						currentView.setOnClickListener(onClickListener);
					}
				}
			}
		}
	}
	public void setValues(RESTHttpResponseFromJsonObject items)
	{

	}

	@Override
	public RESTHttpResponseFromJsonObject getListItemMapper()
	{
		return null;
	}

	public View getCanvas()
	{
		return this;
	}

	@Override
	public boolean containsShareableFields(ConfigJsonSharableFieldData sharedData)
	{
		return false;
	}
	public boolean requiredFieldsReady()
	{
		// Always false for this view.
		return false;
	}

	public ViewInterface setInitialSelectedButton(String classificationId)
	{
		//TODO: map for better lookup
		View v = findViewWithTag(classificationId);
		// findViewWithTag returns at most one view, matched by equals on the tag, so with
		// duplicate ids only one button is selected. Null is returned when nothing matches or the
		// match is not a ViewInterface.
		ViewInterface vi = null;
		if(v != null && v instanceof ViewInterface)
		{
			vi = ((ViewInterface)v);
			vi.setButtonSelected(true);
		}
		return vi;
	}
}
