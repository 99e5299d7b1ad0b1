/*
 * Builds the action-bar options menu and the navigation sub-menu for one DCM view from its config.
 * populateActionBarWithItems is the entry point: it clears the shared SmartOptionsMenu and may add
 * an alert-preferences item. It then looks up the view's config through
 * FlexViewLauncher.generateViewData and passes the nav button to buildNavigationMenu and the child
 * entries to NavigationViewBuilder. buildNavigationMenu stores its new item in mMenuItem, which
 * buildMenuItemFromConfig and downloadMenuIcon then read. Icons load asynchronously and are set on
 * the matching item of the passed Menu when they arrive.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonNavButtonData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.components.NavigationViewBuilder;
import com.lormeno.mobileapp.ui.views.image.SmartImageTask;
import com.lormeno.mobileapp.ui.views.image.SmartImageView;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class FlexMenuItems
{
	/**
	 * Shared menu: populateActionBarWithItems clears it, and the other methods append to it or
	 * remove from it.
	 */
	protected SmartOptionsMenu mSmartMenu;
	protected SmartModuleActivity mSmartActivity;
	/**
	 * Last item created by buildNavigationMenu. buildMenuItemFromConfig edits this field in place
	 * and downloadMenuIcon reads its id, so both need it set first.
	 */
	protected SmartOptionsMenuItem mMenuItem;
	protected ConfigJsonDCMData mDCMConfigData;
	/**
	 * Only checked for a "customAlert" key; when null, no alert item is added.
	 */
	protected JSONObject mConfigJson;
    protected String mMboId;
    protected String mClassificationId;

	public FlexMenuItems(SmartModuleActivity smartActivity, SmartOptionsMenu smartMenu, ConfigJsonDCMData dcmData, JSONObject configJson,
    			String mboId, String classificationId)
	{		
		DebugLog.d("FlexMenuItems:");
        this.mSmartMenu = smartMenu;
        this.mSmartActivity  = smartActivity;
        this.mDCMConfigData = dcmData;
        this.mConfigJson = configJson;
        this.mMboId = mboId;
        this.mClassificationId = classificationId;
	}
	

	
	/**
	 * shownFragment must be a ViewType constant name, or generateViewData throws
	 * IllegalArgumentException. menu is the platform menu that receives downloaded icons.
	 */
	public void populateActionBarWithItems(Menu menu, String shownFragment, String guid)
	{
		mSmartMenu.clearMenu();
		
		// Build menu for navigationView
		SmartNavigationView navigationView = new SmartNavigationView(mSmartActivity);
		navigationView.removeAllViews();
		
		ConfigJsonGeneralViewData generalViewData = FlexViewLauncher.generateViewData(mDCMConfigData, shownFragment);
		
		// For example, listView with "customAlert" in the config gets the alert item; detailView
		// and inputView never do.
		if(!FlexViewLauncher.DETAIL_VIEW.equals(shownFragment) &&
				!FlexViewLauncher.INPUT_VIEW.equals(shownFragment)
				&& mConfigJson != null)
		{
			if(mConfigJson.has("customAlert"))
			{
				mSmartMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertPrefs);
			}
		}
		
		// generateViewData returns null for mapView and overlayView, so those views get no
		// navigation items.
		if(generalViewData != null && generalViewData.mNavigationView != null)
		{	
			ConfigJsonNavButtonData navButtonData = generalViewData.mNavigationView.mNavButton;
			
			if(navButtonData != null)
			{
				// The nav button built here is always placed in the action bar.
				buildNavigationMenu(navButtonData.base, navButtonData.theme, menu, guid, true);
			}	
			/** Build sub-menu **/
			buildNavigationView(generalViewData, guid);						
		}
	}
	
	public void appendFlexLocationSettings()
	{
		mSmartMenu.appendItemToOptionsMenu(SmartOptionsMenu.FlexLocationSettings);
		
	}
	
	public void removeFlexLocationSettings()
	{
		mSmartMenu.removeItemFromOptionsMenu(SmartOptionsMenu.FlexLocationSettings);
	}
	
	public void buildNavigationView(ConfigJsonGeneralViewData generalViewData, String guid)
	{
		// Build menu for navigation
		ConfigJsonChildData[] childDataArr = generalViewData.mNavigationView.mChildDataArr;
		
		// A missing or empty child array builds nothing.
		if(childDataArr != null && childDataArr.length > 0)
		{
			NavigationViewBuilder navigationHanlder = new NavigationViewBuilder(mSmartActivity, mDCMConfigData, 
					generalViewData.mNavigationView, mMboId, guid, mClassificationId);
			navigationHanlder.buildNavigationMenu();
		}
	}
	
	protected void buildNavigationMenu(ConfigJsonBaseData baseData, ConfigJsonThemeData themeData, final Menu menu, 
			String guid, boolean showInActionbar)
	{
		DebugLog.method(7, baseData, themeData, menu, guid, showInActionbar);
		String dataType = baseData.mDataType;
		
		mMenuItem = ModuleUtilities.getOptionsMenuFromDatatype(dataType, mSmartActivity, mMboId, guid);
		
		// If ModuleUtilities has no item for this data type, nothing is appended.
		if(mMenuItem != null)
		{
			mMenuItem = buildMenuItemFromConfig(baseData, themeData, mMenuItem.getIsSelected(), menu);
			
			DebugLog.d("showInActionbar=" + showInActionbar);
			mMenuItem.setShowAsAction(showInActionbar);
			mSmartMenu.appendItemToOptionsMenu(mMenuItem);
		}
	}

	/**
	 * Edits and returns mMenuItem rather than creating a new item. The title is the display text,
	 * or "" when that text is null or empty. If mUseIcon is false the icon resource is cleared;
	 * otherwise the title resource is cleared. A non-empty imageIcon also clears the icon resource
	 * and downloads either imageIcon (not selected) or imageIconSelected (selected, when that is
	 * non-empty).
	 */
	private SmartOptionsMenuItem buildMenuItemFromConfig(ConfigJsonBaseData baseData, ConfigJsonThemeData themeData, 
			boolean selectedState, Menu menu)
	{
		DebugLog.method(7, baseData, themeData, selectedState, menu);
		String iconImageUri;
		SmartOptionsMenuItem menuItem = mMenuItem;
		
		String displayText = baseData.mDisplayText;
		
		if(displayText != null && displayText.length() > 0)
		{
			menuItem.setTitle(displayText);
		}
		else
		{
			menuItem.setTitle("");
		}
		
		iconImageUri = themeData.imageIcon;
		
		if(!baseData.mUseIcon)
		{
			menuItem.setIconRes(0);
		}
		else
		{
			menuItem.setTitleRes(0);
		}
		
		DebugLog.d("buildMenuItemFromConfig: iconImageUri=" + iconImageUri);
		
		if(iconImageUri != null && iconImageUri.length() > 0)
		{
			menuItem.setIconRes(0);
			
			if(!selectedState)
			{
				downloadMenuIcon(iconImageUri, menu);
			}
			else
			{
				String selectedIconImageUri = themeData.imageIconSelected;
				
				if(selectedIconImageUri != null && selectedIconImageUri.length() > 0)
				{
					downloadMenuIcon(selectedIconImageUri, menu);
				}					
			}				
		}	
		
		return menuItem;
	}
	
	protected void downloadMenuIcon(String iconImageUrl, final Menu menu)
	{
		DebugLog.method(7, iconImageUrl, menu);
		final SmartImageView iconImage = new SmartImageView(mSmartActivity);
		// The id is captured now, so a later reassignment of mMenuItem does not redirect this
		// download.
		final int menuItemId = mMenuItem.getItemId();
		
		iconImage.setImageUrl(iconImageUrl, new SmartImageTask.OnCompleteListener()
		{
			@Override
			public void onComplete()
			{
				// If menu is null, or no longer holds the item when loading ends, the image is
				// dropped.
				if(menu != null)
				{
					MenuItem menuItem = menu.findItem(menuItemId);
					Drawable iconFromUri = iconImage.getDrawable();
					
					if(menuItem != null)
					{									
						menuItem.setIcon(iconFromUri);
					}
				}
			}			
		});
	}
}
