/*
 * Builds carousel pages from a list of ContentValues rows. Each page is a RelativeLayout holding a
 * canvas view filled with one row, covered by a full-size overlay whose tag Bundle carries that
 * row's guid and, for YouTube modules, a video value. The adapter listens for clicks on every
 * overlay. A tap either opens a webview for YouTube, or stores the guid in mGuid and starts a
 * ModuleLoader with the adapter as listener. On completion the stored guid is passed to the loaded
 * container as "key_guid" and the container is launched. Because mGuid is shared across pages, the
 * most recent click decides which guid is sent.
 */
package com.lormeno.mobileapp.components.carousel.adapter;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class PagerViewAdapter extends PagerAdapter implements View.OnClickListener, OnModuleLoaderStateChange {
	/**
	 * This key links instantiateItem, which writes the row guid into the overlay's tag, to
	 * onClick, which reads it back.
	 */
	private static final String KEY_LIST_ITEM_BUNDLE_GUID = "key_item_guid";

	private static final String KEY_YOUTUBE_URI = "key_youtube_uri";
	/**
	 * The column read from each row for the YouTube value; it is copied into the tag only when
	 * mModuleType is "YouTube".
	 */
	private static final String COL_YOUTUBE_VIDEO = "col6";

	//injected
	protected ConfigJsonDCMData mConfigJsonData;
	protected ArrayList<ContentValues> mContentValuesAL;
	protected String mModuleId;
	protected String mModuleType;

	protected String mMboId;
	protected SmartModuleActivity mSmartActivity;
	protected double mWidth;
	protected double mHeight;

	/**
	 * Created lazily on the first instantiateItem call and then shared by every overlay.
	 */
	protected ViewGroup.LayoutParams mLayoutParams;

	/**
	 * Decides which column holds the guid: "GUID" when true, "guid" otherwise.
	 */
	protected boolean mIsDCM = false;

	//populated
	protected String mGuid = null;

	public PagerViewAdapter(ConfigJsonDCMData configJsonData, ArrayList<ContentValues> contentValuesAL, String moduleId, String moduleType, String mboId, SmartModuleActivity smartActivity, double width, double height, boolean isDCM) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "PagerViewAdapter()", configJsonData, contentValuesAL, moduleId, smartActivity, width, height, "---");
		}

		// Only the config and the rows are checked here; the other arguments may be null.
		if (configJsonData == null || contentValuesAL == null) {
			throw new NullPointerException("Please provide configJsonData and contentValues");
		}

		mConfigJsonData = configJsonData;
		mContentValuesAL = contentValuesAL;
		mModuleId = moduleId;
		mModuleType = moduleType;

		mMboId = mboId;
		mSmartActivity = smartActivity;
		mWidth = width;
		mHeight = height;

		mIsDCM = isDCM;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the page and its key object are the
		// same.
		return view.equals(object);
	}

	@Override
	public int getCount() {
		return mContentValuesAL != null ? mContentValuesAL.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the RelativeLayout returned by instantiateItem; the position is not needed
		// to remove it.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "instantiateItem()", container, position, mModuleId, mConfigJsonData.views.mCarouselViewConfigData, mContentValuesAL, "---");
		}

		RelativeLayout relativeLayout = new RelativeLayout(mSmartActivity);
		// The canvas is sized as multiplier times usable size, like the fragment's onCreate, and
		// its background colour is parsed from the theme's colorBg.
		CanvasViewInterface view = CanvasViewFactory.getView(
				mSmartActivity,
				mMboId,
				mConfigJsonData.views.mCarouselViewConfigData.theme,
				mConfigJsonData.views.mCarouselViewConfigData.mChildDataArr,
				(int) (AppConstants.USABLE_WIDTH * mWidth),
				(int) (AppConstants.USABLE_HEIGHT * mHeight),
				new ColorDrawable(ColorUtils.parseMCDColor(mConfigJsonData.views.mCarouselViewConfigData.theme.colorBg)),
				false);

		//guid for mcd, GUID for edmvc
		ContentValues rowValues = mContentValuesAL.get(position);
		// The factory may return null; the page still gets its overlay below, so it stays
		// clickable.
		if (view != null) {
			view.clearContentValues();
			view.setContentValues(rowValues, true);
			view.setDefaultValues(null);

			view.setTag("SmartLayoutView");
			relativeLayout.addView(view.getView());
		}

		RelativeLayout rowOverlay = new RelativeLayout(mSmartActivity);
		if (mLayoutParams == null) {
			mLayoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
			);
		}

		rowOverlay.setLayoutParams(mLayoutParams);
		// All overlays share one listener, and onClick tells them apart only by their tag Bundle.
		rowOverlay.setOnClickListener(this);
		relativeLayout.addView(rowOverlay);

		String guid;
		if (mIsDCM) {
			guid = rowValues.getAsString("GUID");
		} else {
			guid = rowValues.getAsString("guid");
		}

		Bundle dataBundle = new Bundle();
		dataBundle.putString(KEY_LIST_ITEM_BUNDLE_GUID, guid);
		// Only YouTube pages carry the video value, because only that branch of onClick reads it.
		if ("YouTube".equals(mModuleType)) {
			dataBundle.putString(KEY_YOUTUBE_URI, rowValues.getAsString(COL_YOUTUBE_VIDEO));
		}
		// The tag must be a Bundle, because onClick casts it without checking.
		rowOverlay.setTag(dataBundle);

		// The page is attached to the container before it is returned, as PagerAdapter requires.
		container.addView(relativeLayout);
		return relativeLayout;
	}

	@Override
	public void onClick(View view) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "startModule()", view, "---");
		}

		// A view with a null tag is ignored; a tag that is not a Bundle would throw
		// ClassCastException.
		Bundle viewBundle = (Bundle) view.getTag();
		if (viewBundle != null) {
			// This is set before the loader starts, so the completion callback sees the guid of
			// this click.
			mGuid = viewBundle.getString(KEY_LIST_ITEM_BUNDLE_GUID);

			if ("YouTube".equals(mModuleType)) {
				String videoID = viewBundle.getString(KEY_YOUTUBE_URI);
				// YouTube pages bypass the loader completely, so the guid stored above is never
				// passed on.
				ModuleUtilities.launchWebview(mSmartActivity, videoID);
			} else {
				ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
				moduleLoader.setStateChangeListener(this);
				moduleLoader.start(mModuleId, true);
			}

		}
	}

	@Override
	public void onModuleLoaderStart() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "onModuleLoaderStart()", "---");
		}
	}

	@Override
	public void onModulePermissionsGranted() {
	}

	@Override
	public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "onModuleConfigDataReady()", moduleConfigData, "---");
		}
	}

	@Override
	public void onModuleContentTableReady() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "onModuleContentTableReady()", "---");
		}
	}

	@Override
	public void onModuleContentReady() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "onModuleContentReady()", "---");
		}
	}

	/**
	 * Launch the new module.
	 */
	@Override
	public void onModuleLoaderComplete(Fragment moduleContainer) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "onModuleConfigDataReady()", moduleContainer, "---");
		}
		Bundle args = new Bundle();
		// setArguments replaces any arguments the loaded container already had with just this
		// guid.
		args.putString("key_guid", mGuid);
		moduleContainer.setArguments(args);

		// Reset the current module before launching the new one.
		LaunchedModules.getInstance().resetCurrentModule();
		mSmartActivity.launchModuleContainer(moduleContainer, true);
	}

	@Override
	public void onModuleLoaderError(int errorCode) {
		DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
		// Code 14 gets the permission toast; every other code shows the generic module loader
		// error.
		switch (errorCode) {
			case 14:
				PermissionUtils.toastPermissionNotGranted(mSmartActivity);
				break;
			default:
				AppUtility.showError(mSmartActivity, R.string.module_loader_error);
				break;
		}
	}
}
