/*
 * Base for fragments that show one item's detail. onCreateView inflates the detail container and
 * builds a DCMHeaderFooter from the base class's selection state, with this fragment passed in as
 * its listener. Subclasses supply mDetailViewLayout and implement the two abstract setup hooks. A
 * click on any ViewInterface component goes to mButtonClickHandler, together with the detail,
 * header and footer views. On teardown the header and footer animate out when the view goes, and
 * their views are removed when the fragment is destroyed.
 */
package com.lormeno.mobileapp.modules.views;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailViewFragmentBase extends ModuleViewBase implements View.OnClickListener,
											FlexButtonHandler.OnMenuItemListener{

	protected RelativeLayout 					mDetailViewContainer;
	protected CanvasViewInterface				mDetailViewLayout;
	protected DCMHeaderFooter					mHeaderFooter;
	protected ConfigJsonGeneralViewData 		mViewConfigData;
	protected ContentValues 					mDetailViewContentValues;
	
	/**
	 * Starts true and is set back to true in onDestroyView, so each newly created view finds it
	 * set.
	 */
	protected boolean mNeedsDataReset = true;
	protected boolean mIsDCM = false;

	
	public void onCreate(Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onCreate()", "savedInstanceState=" + savedInstanceState, "---");
		super.onCreate(savedInstanceState);
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
		
		// The container is inflated with no parent and is not attached; the fragment framework
		// adds the returned view itself.
		mDetailViewContainer = (RelativeLayout)inflater.inflate(R.layout.layout_detail_view, null, false);
		
		// This fragment implements both View.OnClickListener and
		// FlexButtonHandler.OnMenuItemListener, and passes itself as the last argument.
		mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mSelectedMboId, mSelectedItemGuid, mModuleConfigJO, this);
		
		return mDetailViewContainer;
	}
	
	
	public void onDestroyView() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onDestroyView()", "---");

		mNeedsDataReset = true;

		if (mHeaderFooter != null) {
			// The exit animation starts before super.onDestroyView, while the header and footer
			// views still exist.
			mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
		}
		
		super.onDestroyView();
	}


	public void onDestroy() {
		super.onDestroy();
		
		if (mHeaderFooter != null) {
			// Runs after super.onDestroy, as the final cleanup of the header and footer views.
			mHeaderFooter.hideAndRemoveViews();
		}
	}
	
	
	protected abstract void getConfigJsonViewData();
	protected abstract void initializeHeaderFooter();
	
	
	protected void checkForSharableFields() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "checkForSharableFields()", "---");
		
		if ((mSmartActivity != null) &&
			(mDetailViewLayout != null) &&
			(mConfigJsonData != null) ) {
				
			// Sharing is enabled only when the detail layout contains one of the config's sharable
			// fields. Invalidating the options menu makes the activity rebuild it with the new
			// flag. If any of the three references is null, the flag keeps its previous value.
			mSmartActivity.setShareableOnDetailView(mDetailViewLayout.containsShareableFields(mConfigJsonData.sharableFields));
			mSmartActivity.supportInvalidateOptionsMenu();
		}
	}
	


	public void onClick(View view) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onClick()", view, "---");

		// Clicks on views that are not ViewInterface components are ignored.
		if (view instanceof ViewInterface) {
			ViewInterface component = (ViewInterface)view;
			List<View> smartLayoutList = new ArrayList<View>();

			if (mDetailViewLayout != null) {
				smartLayoutList.add(mDetailViewLayout.getView());
			}

			// mHeaderFooter is created in onCreateView, so this path relies on the view already
			// existing. A null header or footer layout is left out of the list.
			CanvasViewInterface headerLayout = mHeaderFooter.getHeaderViewLayout();
			CanvasViewInterface footerLayout = mHeaderFooter.getFooterViewLayout();

			if (headerLayout != null) {
				smartLayoutList.add(headerLayout.getView());
			}

			if (footerLayout != null) {
				smartLayoutList.add(footerLayout.getView());
			}

			// mIsDCM is false unless a subclass sets it, and is passed through unchanged.
			mButtonClickHandler.processClick(component, smartLayoutList, mSelectedItemGuid, mIsDCM);

		}
	}


}
