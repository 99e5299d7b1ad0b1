/*
 * Maps a view name from the DCM config to the fragment that displays it and swaps that fragment
 * into the activity's content area. The string constants and the ViewType enum share spellings, so
 * a name passes through ViewType.valueOf; an unknown name throws IllegalArgumentException.
 * launchView resets filter options and builds the fragment from the module id, guid and
 * classification. It then tags the fragment with its view name, replaces R.id.view_content and
 * invalidates the options menu so the action bar is rebuilt. generateViewData is the static lookup
 * from a view name to its config section.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.dialogs.FlexLocationSettingsAlert;
import com.lormeno.mobileapp.fragments.mapfragments.SmartButtonMapFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.views.DCMDetailViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.DCMEmptyViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.DCMInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.OverlayViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMFoldersViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMListViewFragment;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

public class FlexViewLauncher 
{		
	/**
	 * Each value must match a ViewType constant name exactly, because names are converted with
	 * valueOf.
	 */
	public static final String LIST_VIEW = "listView";
	public static final String DETAIL_VIEW = "detailView";
	public static final String EMPTY_LIST_VIEW = "emptyListView";
	public static final String INPUT_VIEW = "inputView";
	public static final String ITEM_SELECT_VIEW = "itemSelectView";
	public static final String FOLDER_VIEW = "foldersView";
	public static final String OVERLAY_VIEW = "overlayView";
	public static final String MAP_VIEW = "mapView";
	public static final String EDIT_VIEW = "editView";
	public static final String CROP_VIEW = "cropView";
	public enum ViewType{
		listView, detailView, 	emptyListView, inputView, itemSelectView, 
		foldersView, overlayView, mapView, editView, cropView
	}
	
	private ConfigJsonDCMData mConfigJsonDCMData;
	private SmartModuleActivity mSmartActivity;
	private String mDCMType;
	private String mMboId;
	private FlexLocationSettingsAlert.FlexLocationAlertListener mLocationSettingsAlertListener;
	
	public FlexViewLauncher(SmartModuleActivity activity, ConfigJsonDCMData dcmData, String mboId, 
			FlexLocationSettingsAlert.FlexLocationAlertListener listener)
	{
		this.mSmartActivity = activity;
		this.mConfigJsonDCMData = dcmData;
		this.mMboId = mboId;
		// dcmData and its dcmOptions must be non-null. The DCM type is read once and picks the
		// empty-list fragment.
		this.mDCMType = mConfigJsonDCMData.dcmOptions.mDCMType;
		this.mLocationSettingsAlertListener = listener;
	}

	public void launchView(String viewName, String guid, String classificationId) {
		// Launches with no row values, zero animations and no map view.
		this.launchView(viewName, guid, classificationId, null, 0, 0, false);
	}
	
	/**
	 * valuesAL is only used for mapView; animStart and animEnd are not read here.
	 */
	public void launchView(String viewName, String guid, String classificationId, 
			List<ContentValues> valuesAL, int animStart, int animEnd, boolean showMapView)
	{
		DebugLog.d("viewName=" + viewName, "mboId="+ this.mMboId, "guid=" + guid, 
				"classificationId=" + classificationId,
				"mDCMType=" + mDCMType);		
	
		ModuleUtilities.resetFilterOptions(mSmartActivity);
		
		String rootView = mConfigJsonDCMData.generalData.mRootView;
		Fragment fragment = null;
		
		DebugLog.d("viewName = " + viewName, " rootView = " + rootView);
		ViewType viewType = ViewType.valueOf(viewName);
		
		switch(viewType)
		{
			case listView:
				DebugLog.d("launchView: List View");
				
				// Marking is on only when mHasMark is exactly 1; 0, 2 or any other value turns it
				// off.
				boolean hasMark = (this.mConfigJsonDCMData.dcmOptions.mHasMark == 1) ? true : false;
				
				fragment = DCMListViewFragment.newInstance(mMboId, classificationId, hasMark, viewName, showMapView);
				
				break;
			case detailView:				
				fragment = DCMDetailViewFragment.newInstance(mMboId, guid, classificationId);
				break;
			case emptyListView:
				
				if("AugmentedReality".equals(this.mDCMType))
				{
					// Augmented-reality modules show the overlay fragment instead of an empty
					// list, passing 0 where overlayView passes 1.
					fragment = OverlayViewFragment.newInstance(mMboId, 0);
				}
				else
				{
					fragment = DCMEmptyViewFragment.newInstance(mMboId, classificationId);
				}
				break;
			case inputView:
				fragment = DCMInputViewFragment.newInstance(mMboId, viewName, guid, classificationId);
				break;
			case itemSelectView:
				// Item selection reuses the list fragment with marking always off.
				fragment = DCMListViewFragment.newInstance(mMboId, classificationId, false, viewName, showMapView);
				break;
			case mapView:
				String addressColumnName = null;
				
				// Uses the first field whose data type is text_address; if none matches, null is
				// passed to the map.
				for(ConfigJsonFieldData fieldData:this.mConfigJsonDCMData.fields.mFieldDataArr)
				{
					if(ComponentConstants.ComponentType.text_address.toString().equals(fieldData.mDataType))
					{
						addressColumnName = fieldData.mColName;
						break;
					}
				}
				
				String mapTitleColumnName = null;
				ConfigJsonSharableFieldData sharableFieldData = this.mConfigJsonDCMData.sharableFields;
				
				// Without sharable fields, the pin title column stays null.
				if(sharableFieldData != null)
				{
					mapTitleColumnName = sharableFieldData.mapPinTitle;
				}
				
				fragment = SmartButtonMapFragment.newInstance(valuesAL, addressColumnName,
						mapTitleColumnName, this.mMboId, classificationId, true);
				
				if(this.mLocationSettingsAlertListener != null)
				{
					((SmartButtonMapFragment)fragment).setLocationAlertListener(this.mLocationSettingsAlertListener);
				}
				
				break;
			case overlayView:
				fragment = OverlayViewFragment.newInstance(mMboId, 1);
				break;	
			case foldersView:
				
				fragment = DCMFoldersViewFragment.newInstance(mMboId, classificationId);
				break;
			// Crop and edit build no fragment, so the content stays as it was, but the menu is
			// still invalidated.
			case cropView:				
				break;			
			case editView:				
				break;	
		}
		// The content is replaced only when a fragment was built.
		if(fragment != null)
		{
			addViewNameToFragment(fragment, viewName);
			ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, false);
		}
		
		// Retrigger the onPrepareOptionsMenu so that the Action bar reloads.
		mSmartActivity.supportInvalidateOptionsMenu();	
	}
	
   	

   	/**
   	 * This method retrieves the correct element data as defined in the Config JSON
   	 * @return ConfigJsonGeneralViewData
   	 */
   	
   	public static ConfigJsonGeneralViewData generateViewData(ConfigJsonDCMData dcmData, String shownFragment)
	{   		
		// Stays null for mapView, overlayView, cropView and editView, which have no config section
		// here.
		ConfigJsonGeneralViewData generalViewData = null;
		// A null name throws NullPointerException; an unknown name throws
		// IllegalArgumentException.
		ViewType viewType = ViewType.valueOf(shownFragment);
   		
		switch(viewType)
		{    			
			case listView:
				generalViewData = dcmData.views.mListViewConfigData;
			    break;
			case itemSelectView:
				// itemSelectView reads the source-list section, not a section with its own name.
				generalViewData = dcmData.views.mSourceListConfigData;
			    break;
			case detailView:
				generalViewData = dcmData.views.mDetailViewConfigData;
			    break;
			case emptyListView:
				generalViewData = dcmData.views.mEmptyListViewConfigData;
				break;
			case inputView:
				generalViewData = dcmData.views.mInputViewConfigData;
				break;
			case foldersView:
				generalViewData = dcmData.views.mFoldersViewConfigData;
				break;
			case cropView:
				break;
			case editView:
				break;
		}
		
		return generalViewData;
	}

    private void addViewNameToFragment(Fragment fragment, String viewName)
    {
    	// The view name is added under "key_view_name" to the bundle the fragment's newInstance
    	// set, and the bundle is set back.
    	Bundle args = fragment.getArguments();
    	args.putString("key_view_name", viewName);			
		fragment.setArguments(args);
    }
}
