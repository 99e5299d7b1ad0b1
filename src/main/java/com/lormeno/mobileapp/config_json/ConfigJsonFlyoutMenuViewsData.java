/*
 * Holds the three view configurations of a flyout menu, the list and its header and footer, each
 * looked up by its own key in the given views object through
 * ParseConfigDataUtils.parseMcdViewConfig.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonFlyoutMenuViewsData extends ConfigDataBaseCls
{
	public static final class ConfigJsonFlyoutMenuViewsNames {
		public static final String menuListView = "menuListView";
		public static final String menuListViewHeader = "menuListViewHeader";
		public static final String menuListViewFooter = "menuListViewFooter";
	}
	
	/**
	 * Each is a ConfigJsonGeneralViewData, so it carries position, size and children as parsed
	 * there.
	 */
	public ConfigJsonGeneralViewData mMenuListViewConfigData = null;
	public ConfigJsonGeneralViewData mMenuListViewHeaderConfigData = null;
	public ConfigJsonGeneralViewData mMenuListViewFooterConfigData = null;
	
	public ConfigJsonFlyoutMenuViewsData(JSONObject jo, boolean saveJO)
	{
		super(jo, saveJO);
		
		// A null source leaves all three view configurations null.
		if (jo == null)
			return;
			
		mMenuListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(jo, ConfigJsonFlyoutMenuViewsNames.menuListView);
		mMenuListViewHeaderConfigData = ParseConfigDataUtils.parseMcdViewConfig(jo, ConfigJsonFlyoutMenuViewsNames.menuListViewHeader);
		mMenuListViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(jo, ConfigJsonFlyoutMenuViewsNames.menuListViewFooter);
	}
}
