/*
 * Drives the app's navigation drawer: it listens to the DrawerLayout, sizes and colours the
 * NavigationView, and fills its ListView with one row per configured menu entry. The constructor
 * reads the flyout config and the default module id from AppConfigDataPrefs, and every later step
 * depends on that config having been present. Row taps map a list position back to a target module
 * id, close the drawer and report a changed selection to the OnFlyoutMenuListener.
 * mSelectedModuleId is shared by the click handler, setSelectedFlyoutModuleId and the adapter,
 * which repaints the matching row in the selected colour whenever notifyDataSetChanged runs.
 */
package com.lormeno.mobileapp.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonFlyoutMenuData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class SmartFlyoutMenu extends ActionBarDrawerToggle {
	private DrawerLayout				mDrawerLayout;
	private OnFlyoutMenuListener		mFlyoutMenuListener;
	/**
	 * Set once the drawer first settles with a measured toolbar, so initFlyoutMenu runs a single
	 * time.
	 */
	private	boolean						mCorrectHeight;
	private SmartModuleActivity			mActivity;
	private NavigationView				mNavigationView;
	private ListView					mFlyoutMenuListView;
	private FlyoutMenuListArrayAdapter	mFlyoutMenuAdapter;
	/**
	 * Drawer width in pixels, reused by the adapter as the width of every row.
	 */
	private int							mFlyoutMenuWidth;
	/**
	 * Target module id of the highlighted row, compared ignoring case; may be null when no menu
	 * entry matches the default id.
	 */
	private String						mSelectedModuleId;
	/**
	 * Stays null when no flyout config is stored, and then the view, adapter and width fields are
	 * never assigned either.
	 */
	private ConfigJsonFlyoutMenuData	mFlyoutMenuConfigData;

//============================================================================
	public	SmartFlyoutMenu(SmartModuleActivity activity, DrawerLayout drawerLayout, 
			SmartToolbar toolbar, OnFlyoutMenuListener listener) {
		
		// The toolbar form of ActionBarDrawerToggle makes the toolbar's navigation button open and
		// close this drawer.
		super(activity, drawerLayout, toolbar.getToolbar(), 0, 0);
		
		mActivity					= activity;
		mFlyoutMenuListener			= listener;
		mDrawerLayout				= drawerLayout;
		// Registering the toggle itself is what routes drawer events into the overrides below.
		mDrawerLayout.addDrawerListener(this);
	
		AppConfigDataPrefs	prefs					= AppConfigDataPrefs.getInstance(activity);
		AndroidAppConfigJsonData androidAppConfigJsonData	= prefs.getAppConfigDataFromPrefs();
		JSONObject			configJO				= prefs.getFlyoutMenuConfigJO();
		
		if (configJO != null) {
			mFlyoutMenuConfigData	= new ConfigJsonFlyoutMenuData(configJO, false);
			// Resolves the configured default id against the menu entries, giving null if it
			// matches none.
			mSelectedModuleId		= getFlyoutDefaultModulePosition(androidAppConfigJsonData.applicationConfigData.configData.flyoutDefaultModuleID);
			
			// Theme width acts as a ratio of the usable width: 0.8 against 1000 px gives 800 px,
			// and the cast drops any fractional pixel.
			mFlyoutMenuWidth		= (int)(AppConstants.USABLE_WIDTH * mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.theme.width);
			
			mNavigationView			= (NavigationView)activity.findViewById(R.id.nav_view);
			mFlyoutMenuListView		= (ListView)activity.findViewById(R.id.flyout_menulist_view);
			
			// The computed width is applied through the layout params so the drawer opens at the
			// configured size.
			DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams)mNavigationView.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width	= mFlyoutMenuWidth;
				mNavigationView.setLayoutParams(layoutParams);
			}
	
			ConfigJsonChildData childDataArr[] = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.mChildDataArr;
			// With no entries, no adapter or click listener is installed and mFlyoutMenuAdapter
			// stays null, which the redraw calls check for.
			if ((childDataArr != null) && (childDataArr.length > 0)) {
				mFlyoutMenuAdapter	= new FlyoutMenuListArrayAdapter(activity, childDataArr);
	
				mFlyoutMenuListView.setAdapter(mFlyoutMenuAdapter);
				mFlyoutMenuListView.setOnItemClickListener(new FlyoutMenuListClickListener());
				
			}
	
			// use the color from the AppConfigData json
			int backgdColor = ColorUtils.parseMCDColor(mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.theme.colorBg);
			mNavigationView.setBackgroundColor(backgdColor);
		}
	}

//============================================================================
//============================================================================
	@Override
	public void onDrawerStateChanged(int newState) {
		super.onDrawerStateChanged(newState);
		// Runs only on the first settling event after the toolbar has a non-zero height, then
		// latches mCorrectHeight so later drags skip it.
		if (!mCorrectHeight && (newState==DrawerLayout.STATE_SETTLING) && 
				(mActivity.getSmartToolbar().getHeight()>0)) {
			mActivity.initFlyoutMenu();
			mCorrectHeight = true;
		}
	}

//============================================================================
	@Override
	public void onDrawerOpened(View drawerView) {
		mFlyoutMenuListener.onFlyoutOpen();
		// Re-syncs the highlighted row with whichever module is currently launched, since it may
		// have changed without a menu tap.
		setSelectedFlyoutModuleId(LaunchedModules.getInstance().getCurrentModuleId());
		AnalyticsTrackService.resetAnalyticsCurrentModuleId();
	}

//============================================================================
	@Override
	public void onDrawerClosed(View view) {
		mFlyoutMenuListener.onFlyoutClose();
	}


//============================================================================
	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(mNavigationView);
	}
//============================================================================
	public void openDrawer() {
		mDrawerLayout.openDrawer(mNavigationView);
	}
//============================================================================
	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mNavigationView);
	}
//============================================================================
	public void disableDrawer() {
		// Locks every drawer edge closed; isDrawerActive reads this back through the start edge.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
//============================================================================
	public void enableDrawer() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}
//============================================================================
	public boolean isDrawerActive() {
		// Only LOCK_MODE_LOCKED_CLOSED counts as inactive, so unlocked and locked-open both return
		// true.
		return mDrawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
	}

//============================================================================
	private class	FlyoutMenuListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String selectedModuleId = getTargetModuleIdFromPosition(position);
			// Entries without a valid target id are ignored and the drawer stays open.
			if (AppUtility.isValidString(selectedModuleId)) {
				mFlyoutMenuListView.setItemChecked(position, true);
				closeDrawer();
				if (!selectedModuleId.equalsIgnoreCase(mSelectedModuleId)) {
					mSelectedModuleId		= selectedModuleId;
					if (mFlyoutMenuAdapter != null) {
						// Redraws rows so the highlight moves before the listener switches
						// modules.
						mFlyoutMenuAdapter.notifyDataSetChanged();
					}
					DebugLog.d("pos="+position, "mSelectedModuleId="+mSelectedModuleId);
					mFlyoutMenuListener.onFlyoutMenuItemClick(mSelectedModuleId);
				}
			}
		}
	}

//============================================================================
//============================================================================
	public void setSelectedFlyoutModuleId(String currentModuleId) {
		// Called from onDrawerOpened and by other callers; the redraw lets getView recolour
		// whichever row now matches.
		mSelectedModuleId		= currentModuleId;
		if (mFlyoutMenuAdapter != null) {
			mFlyoutMenuAdapter.notifyDataSetChanged();
		}
	}

//============================================================================
	private String getFlyoutDefaultModulePosition(String flyoutDefaultModuleID) {
		// Scans entries in order and returns the first target id equal to the default id ignoring
		// case, spelled as in the menu config; with no entries or no match it returns null.
		String		selectedPositionId = null;
		ConfigJsonChildData childDataArr[] = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.mChildDataArr;
		if ((childDataArr != null) && (childDataArr.length > 0)) {
			for (ConfigJsonChildData aChildData : childDataArr) {
				if (flyoutDefaultModuleID.equalsIgnoreCase(aChildData.mAppBlockTarget.id)) {
					selectedPositionId = aChildData.mAppBlockTarget.id;
					break;
				}
			}
		}
		return selectedPositionId;
	}

//============================================================================
	private String getTargetModuleIdFromPosition(int position) {
		// The position indexes straight into the config array, the same array the adapter was
		// built from, so rows and entries line up.
		ConfigJsonChildData configJsonChildData = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.mChildDataArr[position];
		return configJsonChildData.mAppBlockTarget.id;
	}
	
//============================================================================
//============================================================================
	public class FlyoutMenuListArrayAdapter extends ArrayAdapter<ConfigJsonChildData> {
		private Context						mContext;
	
		FlyoutMenuListArrayAdapter(Context context, ConfigJsonChildData[] adapterArrayList) {
			super(context, 0, adapterArrayList);
			mContext = context;
		}
		
		//-----------------------------------------------------
		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getView(position, rowView, parent)", position, rowView, parent, "---");
	
	
			ConfigJsonChildData	configJsonChildData = getItem(position);
			
			int rowHeight =ViewUtilities.adjustPxByRatio(configJsonChildData.theme.rowHeight);
			// Create a new layout params object
			AbsListView.LayoutParams	resultRowLayoutParams	= new AbsListView.LayoutParams(mFlyoutMenuWidth, rowHeight);
			

			DebugLog.d("pos="+position, "id="+configJsonChildData.mAppBlockTarget.id);


			RelativeLayout resultRow = new RelativeLayout(mContext);
			resultRow.setLayoutParams(resultRowLayoutParams);
	
			// The canvas factory may return null, and then the row is just an empty RelativeLayout
			// with its background colour.
			CanvasViewInterface rowLayout = CanvasViewFactory.getView(mContext, null, 
					configJsonChildData.theme, configJsonChildData.mChildDataArr, mFlyoutMenuWidth, rowHeight, new ColorDrawable(Color.TRANSPARENT), false);
			if (rowLayout != null) {
				resultRow.addView(rowLayout.getView());
			}
	
			// The holder is set as the row's tag so the row and its canvas view can be reached
			// from the row view.
			ListRowViewHolder referenceHolder = new ListRowViewHolder();
			referenceHolder.mResultRow		= resultRow;
			referenceHolder.mRowLayout		= rowLayout;
			resultRow.setTag(referenceHolder);
	
			if (rowLayout != null) {
				rowLayout.setData(configJsonChildData);
				rowLayout.setDefaultValues(null);
			}
			
			// use the color from the AppConfigData json
			
			String color  = configJsonChildData.theme.colorBg; 
			// Example: with mSelectedModuleId "news" and this entry targeting "NEWS", the
			// list-level selected colour replaces the entry's own background.
			if (configJsonChildData.mAppBlockTarget.id.equalsIgnoreCase(mSelectedModuleId)) {
				color = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.theme.listRowSelectedColorBg;
			}
			int backgdColor = ColorUtils.parseMCDColor(color);
			resultRow.setBackgroundColor(backgdColor);
	
			return(resultRow);
		};
	}

	/**
	 * Implemented by the host to react to the drawer opening or closing and to a tap that selects
	 * a different module.
	 */
	public interface OnFlyoutMenuListener {
		void	onFlyoutOpen();
		void	onFlyoutClose();
		void	onFlyoutMenuItemClick(String selectedModuleId);

	}

}
