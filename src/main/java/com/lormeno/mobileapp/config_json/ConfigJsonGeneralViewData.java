/*
 * Parses one view node into its children, size, position, scale, type and publishing flag, plus an
 * optional navigation view. Sizes are read as doubles and positions and scale as ints. Missing
 * numbers fall back to 0, except scalefactorY, which defaults to 1.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonGeneralViewData extends ConfigBaseAndTheme
{
	public static final class Names {
		public static final String children = "children";
		public static final String contentHeight = "contentHeight";
		public static final String contentWidth = "contentWidth";
		public static final String height = "height";
		public static final String navigationView = "NavigationView";
		public static final String positionX = "positionX";
		public static final String positionY = "positionY";
		public static final String publishingEnabled = "publishingEnabled";
		public static final String scalefactorY = "scalefactorY";
		public static final String type = "type";
		public static final String width = "width";
	}
	
	public ConfigJsonChildData[] mChildDataArr = null;
	
	public double mContentHeight = 0;
	public double mContentWidth = 0;
	public double mHeight = 0;
	
	public ConfigJsonNavigationViewData mNavigationView = null;
	
	public int mPositionX = 0;
	public int mPositionY = 0;
	
	public boolean mPublishingEnabled = false;
	
	public int mScalefactorY = 1;
	
	public String mType = null;
	
	public double mWidth = 0;
	
	public ConfigJsonGeneralViewData(JSONObject mcdViewJO, boolean saveJO)
	{
		super(mcdViewJO, saveJO);
		
		// A null source leaves mChildDataArr and mNavigationView null and the numbers at their
		// declared defaults.
		if (mcdViewJO == null)
			return;
			
		mChildDataArr = ParseConfigDataUtils.parseListViewChildren(mcdViewJO);
		
		mContentHeight = mcdViewJO.optDouble(Names.contentHeight, 0);
		mContentWidth = mcdViewJO.optDouble(Names.contentWidth, 0);
		mHeight = mcdViewJO.optDouble(Names.height, 0);
		
		// optInt without a default gives 0 when the key is missing; a fractional position such as
		// 12.7 becomes 12.
		mPositionX = mcdViewJO.optInt(Names.positionX);
		mPositionY = mcdViewJO.optInt(Names.positionY);
		
		mPublishingEnabled = mcdViewJO.optBoolean(Names.publishingEnabled);
		
		mScalefactorY = mcdViewJO.optInt(Names.scalefactorY, 1);
		
		mType = mcdViewJO.optString(Names.type);
		
		mWidth = mcdViewJO.optDouble(Names.width, 0);

		// The key is NavigationView with a capital N. The navigation view is built only when that
		// value is an object, and unlike the other parts here it is created with saveJO true.
		if (mcdViewJO.has(Names.navigationView)) {
			JSONObject navViewJO = mcdViewJO.optJSONObject(Names.navigationView);
			if (navViewJO != null)
				mNavigationView = new ConfigJsonNavigationViewData(navViewJO, true);
		}
	}
}
