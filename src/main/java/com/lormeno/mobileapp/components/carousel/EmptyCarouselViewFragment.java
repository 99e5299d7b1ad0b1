/*
 * A placeholder carousel page whose only behaviour is a full-size clickable overlay, added in
 * onResume on top of the detail container it inherits. A tap starts a new ModuleLoader for the
 * module id taken from the arguments, with this fragment as its state listener. When loading
 * completes, the fragment hands the loaded container to the activity. newInstance packs the
 * arguments and onCreate reads them, so the module id and usable size exist only after onCreate
 * has run. Loader errors with code 14 show a permission toast, and the other progress callbacks do
 * nothing.
 */
package com.lormeno.mobileapp.components.carousel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.dcm.views.DCMEmptyViewFragment;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class EmptyCarouselViewFragment extends DCMEmptyViewFragment implements OnModuleLoaderStateChange {
	private static final String KEY_MODULE_ID = "module_id";

	private static final String KEY_USABLE_WIDTH = "usable_width";
	private static final String KEY_USABLE_HEIGHT = "usable_height";

	//local variables
	private String mModuleId;

	/**
	 * Width and height are multipliers, not pixels: onCreate multiplies them by
	 * AppConstants.USABLE_WIDTH and USABLE_HEIGHT.
	 */
	public static EmptyCarouselViewFragment newInstance(String moduleId, String mboId, double width, double height) {
		EmptyCarouselViewFragment dcmEmptyViewFrag = new EmptyCarouselViewFragment();
		Bundle args = new Bundle();
		args.putString(KEY_MODULE_ID, moduleId);
		args.putString("key_mboId", mboId);
		args.putDouble(KEY_USABLE_WIDTH, width);
		args.putDouble(KEY_USABLE_HEIGHT, height);
		dcmEmptyViewFrag.setArguments(args);
		return dcmEmptyViewFrag;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mModuleId = args.getString(KEY_MODULE_ID);
			// The int cast truncates, so 0.5 times a usable width of 1081 gives 540. When there
			// are no arguments, mModuleId stays null and the usable sizes keep their inherited
			// values.
			mUsableWidth = (int) (AppConstants.USABLE_WIDTH * args.getDouble(KEY_USABLE_WIDTH));
			mUsableHeight = (int) (AppConstants.USABLE_HEIGHT * args.getDouble(KEY_USABLE_HEIGHT));
		}
	}

	@Override
	public void prepareContentValues(String mboId, String dataTableGuid, boolean hasMark) {
		//this should not be necessary in the carousel
	}

	@Override
	public void onResume() {
		super.onResume();
		// When mDetailViewLayout is null no overlay is added, and the page ignores taps.
		if (mDetailViewLayout != null) {
			RelativeLayout rowOverlay = new RelativeLayout(mSmartActivity);
			ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
			);
			rowOverlay.setLayoutParams(rowParams);
			rowOverlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DebugLog.d("onClick: moduleId=" + mModuleId);
					ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
					// The fragment itself receives the loader callbacks, so onModuleLoaderComplete
					// below is what finally launches the module.
					moduleLoader.setStateChangeListener(EmptyCarouselViewFragment.this);
					moduleLoader.start(mModuleId, true);
				}
			});
			mDetailViewContainer.addView(rowOverlay);
		}
	}

	/**
	 * The body is empty because the usable size has already been computed from the arguments in
	 * onCreate.
	 */
	@Override
	protected void setViewDimensions() {
	}

	@Override
	protected void getConfigJsonViewData() {
		// This selects the carousel-specific empty-view config, so mConfigJsonData must already be
		// populated when this hook runs.
		mViewConfigData = mConfigJsonData.views.mEmptyCarouselViewConfigData;
	}

	@Override
	protected void initializeHeaderFooter() {

		// The header and footer are only animated away when one exists; a null one is skipped
		// silently.
		if(mHeaderFooter!=null) {
			mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
		}
	}

	@Override
	public void onModuleLoaderStart() {
		//stubbed because it is not required for this derived class
	}

	@Override
	public void onModulePermissionsGranted() {
		//stubbed because it is not required for this derived class
	}

	@Override
	public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
		//stubbed because it is not required for this derived class
	}

	@Override
	public void onModuleContentTableReady() {
		//stubbed because it is not required for this derived class
	}

	@Override
	public void onModuleContentReady() {
		//stubbed because it is not required for this derived class
	}

	@Override
	public void onModuleLoaderError(int errorCode) {
		DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
		// Only code 14 produces visible feedback; every other error code is only logged.
		switch (errorCode) {
			case 14:
				PermissionUtils.toastPermissionNotGranted(mSmartActivity);
				break;
		}
	}

	/**
	 * Launch the new module.
	 */
	@Override
	public void onModuleLoaderComplete(Fragment moduleContainer) {
		// Unlike PagerViewAdapter, no guid argument is set on the container before it is launched.
		mSmartActivity.launchModuleContainer(moduleContainer, true);
	}

}
