/*
 * Shows one record of a module's list data as a canvas-built detail view, or shows an empty-list
 * view when created through the empty-list factory. The factory methods store the module id, item
 * guid, content URL and mode in the argument bundle. onCreate reads them, picks the view
 * configuration, builds the header/footer and may start a content check. onResume builds the
 * canvas, loads the record from the local ListDataTable, binds it, and registers a local broadcast
 * receiver that reloads and rebinds the record when a download for this module finishes. Component
 * clicks are handed, with the detail, header and footer views, to the shared button click handler.
 */
package com.lormeno.mobileapp.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.views.DetailViewFragmentBase;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SmartDetailViewFragment extends DetailViewFragmentBase {

	/**
	 * Boolean argument key; when true the fragment uses the empty-list view configuration and
	 * skips the forced data reset in onCreate.
	 */
	private static final String KEY_USE_EMPTY_LIST = "key_empty_list";

	
	/**
	 * Built from the current record in prepareContentValues and passed to the layout with the
	 * values in onResume; it stays null until a record has been read.
	 */
	protected ItemViewFolderDataMap mFolderDataMap;
	
	/**
	 * Read from the arguments in onCreate; it selects the configuration in getConfigJsonViewData
	 * and the header/footer mode in initializeHeaderFooter.
	 */
	private boolean mUseEmptyList;
	
	public SmartDetailViewFragment() {
		super();
	}

	/**
	 * Factory method to return a new configured instance
	 * @param pMboId
	 * @param guid
	 * @param contentUrl
	 * @return SmartDetailViewFragment
	 */
	public static SmartDetailViewFragment newInstance(String pMboId, String guid, String contentUrl) {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "newInstance(String mboId, String itemGuid, String contentUrl)", pMboId, guid, contentUrl);
		
		Bundle args = new Bundle();
		args.putString(SmartFragmentConstants.KEY_MBOID, pMboId);
		args.putString(SmartFragmentConstants.KEY_GUID, guid);
		args.putString(SmartFragmentConstants.KEY_CONTENT_URL, contentUrl);
		// This factory fixes the view name to detailView; the empty-list factory stores no view
		// name.
		args.putString(SmartFragmentConstants.KEY_VIEW_NAME, "detailView");

		SmartDetailViewFragment frag = new SmartDetailViewFragment();
		frag.setArguments(args);
		
		if (DebugLog.isInDebugMode())
			DebugLog.v("---", frag);
		return frag;
	}
	
	/**
	 * If there is an empty list view supplied in the configuarionJson, this method returns an instance of
	 * SmartDetailVewFragment that will use an empty list viewConfigData as instead of a detail view viewConfigData.
	 * @param pMboId
	 * @return SmartDetailVewFragment
	 */
	public static SmartDetailViewFragment newInstanceEmptyList(String pMboId) {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "newInstance(String mboId)", pMboId);

		Bundle args = new Bundle();
		args.putString(SmartFragmentConstants.KEY_MBOID, pMboId);
		// No guid or content URL is stored, so onCreate reads a null URL and never starts a
		// content check for this instance.
		args.putBoolean(KEY_USE_EMPTY_LIST, true);

		SmartDetailViewFragment frag = new SmartDetailViewFragment();
		frag.setArguments(args);

		if (DebugLog.isInDebugMode())
			DebugLog.v("---", frag);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "onCreate(Bundle savedInstanceState)", savedInstanceState, "---");
		
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			DebugLog.d(b);
			mContentUrl = b.getString(SmartFragmentConstants.KEY_CONTENT_URL);
			// getBoolean returns false when the key is absent, so instances from newInstance use
			// the detail view.
			mUseEmptyList = b.getBoolean(KEY_USE_EMPTY_LIST);
		}
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("mContentUrl", mContentUrl);
			DebugLog.d("mUseEmptyList", mUseEmptyList);
		}

		// Only detail mode forces a rebuild; in empty-list mode the flag keeps whatever value it
		// already holds, and onResume builds the canvas only when it is true.
		if (!mUseEmptyList)
			mNeedsDataReset = true;

		if (mModuleConfigJO == null)
			DebugLog.d("config json error");

		// Must run before onResume, which builds the canvas from mViewConfigData and skips the
		// build when it is null.
		getConfigJsonViewData();

		mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mSelectedMboId, mSelectedItemGuid,mModuleConfigJO, this);

		// Without a content URL there is nothing to download, so the check is skipped and the
		// record is read later in onResume.
		if (mNeedsDataReset && mContentUrl != null) {
			checkContentForUpdate(false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)", savedInstanceState);
		
		// The container is kept so onResume can clear it and add the freshly built canvas.
		mDetailViewContainer = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
		return mDetailViewContainer;
	}
	
	@Override
	protected void getConfigJsonViewData() {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "getConfigJsonViewData()", mConfigJsonData, mUseEmptyList);

	    // Empty-list mode and detail mode read different sections of the same configuration data.
	    if (mUseEmptyList)
	    	mViewConfigData = mConfigJsonData.views.mEmptyListViewConfigData;
	    else
	    	mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
	    
	    if (DebugLog.isInDebugMode())
	    	DebugLog.v("---", mViewConfigData);
	}
	
	@Override
	protected void initializeHeaderFooter() {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "initializeHeaderFooter()", mUseEmptyList, mHeaderFooter, "---");
		
		// Empty-list mode has no record, so the header/footer gets no content values.
		if (mUseEmptyList)
			mHeaderFooter.set("emptyListView", null);
		else
			mHeaderFooter.set("detailView", mDetailViewContentValues);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "onResume()", mDetailViewContainer, mNeedsDataReset, mViewConfigData, "---");

		// All three must hold: the container exists, a rebuild is pending, and a configuration was
		// found; otherwise the current views stay and the header/footer is not reinitialized.
		if (mDetailViewContainer != null && mNeedsDataReset && mViewConfigData != null) {

			// Clears any earlier canvas so repeated rebuilds do not stack views.
			mDetailViewContainer.removeAllViews();

			DebugLog.d("onResume:", "height="+ AppConstants.USABLE_HEIGHT, "width=" + AppConstants.USABLE_WIDTH, "themeHeight = " + mViewConfigData.theme.height);
			
			// The canvas height is the usable height scaled by the theme height; for example 1200
			// times 0.75 gives 900, and the int cast drops any fraction.
			mDetailViewLayout = CanvasViewFactory.getView(
					mSmartActivity, mSelectedMboId, mViewConfigData,
					AppConstants.USABLE_WIDTH, (int) (AppConstants.USABLE_HEIGHT * mViewConfigData.theme.height), 
					new ColorDrawable(ColorUtils.parseMCDColor(mViewConfigData.theme.colorBg)),
					true);

			if (mDetailViewLayout != null) {
				mDetailViewContainer.addView(mDetailViewLayout.getView());
				// Loads the record before binding, because setContentValues reads
				// mDetailViewContentValues and mFolderDataMap, which this call fills.
				prepareContentValues(mSelectedMboId, mSelectedItemGuid);
				mDetailViewLayout.setContentValues(mDetailViewContentValues,true, mFolderDataMap);

				mDetailViewLayout.setButtonListeners(this);
				mDetailViewLayout.setDefaultValues(mSelectedItemGuid);

				// Clearing the flag stops later resumes from rebuilding the canvas.
				mNeedsDataReset = false;

				checkForSharableFields();
				// register receiver for content updates
				IntentFilter filter = new IntentFilter(("event_listdata_content_change" + mSelectedMboId));
				LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDetailViewContentUpdateReceiver, filter);
			}

			initializeHeaderFooter();
		}
	}

	@Override
	public void onPause() {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "onPause()", mDetailViewContentUpdateReceiver, "---");

		super.onPause();

		// A resume after this pause does not rebuild the view unless something sets the flag
		// again.
		mNeedsDataReset = false;

		if (mDetailViewContentUpdateReceiver != null)
			LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDetailViewContentUpdateReceiver);
	}
	
	/**
	 * dataTableGuid may be null; in that case the query is run without a guid and the first
	 * returned row of the listData table is used.
	 * @param mboId
	 * @param dataTableGuid
	 */
	public void prepareContentValues(String mboId, String dataTableGuid) {

		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "prepareContentValues(String mboId, String dataTableGuid)", mboId, dataTableGuid, "---");

		ListDataTable table = new ListDataTable(mSmartActivity, mboId);

		// When the table is empty or missing, mDetailViewContentValues and mFolderDataMap keep
		// their earlier values, which may be null.
		if (!table.isEmptyOrNotExists()) {

			Cursor c;
			// Both queries filter on the guid column; only the argument array differs.
			if (dataTableGuid == null)
				c = table.queryTableByColumn("guid", new String[]{}, null);
			else
				c = table.queryTableByColumn("guid", new String[]{dataTableGuid}, null);


			// Only the first row is copied, and the folder-data map is rebuilt from that row each
			// time a row is found.
			if (c != null && c.moveToFirst()) {
				// convert first record to content values
				mDetailViewContentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, mDetailViewContentValues);
				mFolderDataMap = new ItemViewFolderDataMap(mSmartActivity, mSelectedMboId, mDetailViewContentValues);
				c.close();
			} else {
				DebugLog.d("query failed");
			}
		}

		// The database is closed on every path, including when the table was empty.
		table.closeDatabase();
	}
	
	/**
	 * Decides where the record comes from. With a network and a valid content URL, a pending
	 * update flag on the activity starts a download, and the broadcast receiver loads the record
	 * later; without the flag, the record is read from the local table at once. Offline, the local
	 * table is used if it has data; otherwise a toast asks for a network connection.
	 * showWaitDialog decides whether a spinner shows during the download.
	 */
	public void checkContentForUpdate(boolean showWaitDialog) {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "checkContentForUpdate()", "---");

        boolean needUpdate;
        if (AppUtility.isNetworkConnected(mSmartActivity)) {
            if (AppUtility.isValidString(mContentUrl)) {
                // update content if needed
                needUpdate = mSmartActivity.getNeedsContentUpdate();
                DebugLog.d("needUpdate=" + needUpdate);
                if (needUpdate)
                    refreshContent(showWaitDialog);
                else
                    prepareContentValues(mSelectedMboId, mSelectedItemGuid);
            } else {
                prepareContentValues(mSelectedMboId, mSelectedItemGuid);
            }

        } else {
            ListDataTable dataTable = new ListDataTable(mSmartActivity, mSelectedMboId);

            if (!dataTable.isEmptyOrNotExists()) {
                prepareContentValues(mSelectedMboId, mSelectedItemGuid);
            } else {
                Toast.makeText(mSmartActivity, R.string.MSG_Need_network_connection, Toast.LENGTH_SHORT).show();
            }
        }
	}

	/**
	 * Starts the download and returns at once; the spinner it may show is hidden by
	 * mDetailViewContentUpdateReceiver when the result broadcast arrives.
	 */
	private void refreshContent(boolean showWaitDialog) {
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "refreshContent()", mContentUrl, mSelectedMboId, "---");

		if (showWaitDialog)
			mSmartActivity.showProgressSpinner();

		ContentDownloadService.downloadContentXml(mSmartActivity, mContentUrl, mSelectedMboId, false);
	}

	/**
	 * Registered in onResume and unregistered in onPause; it handles the result of a content
	 * download for this module.
	 */
	private BroadcastReceiver mDetailViewContentUpdateReceiver = new BroadcastReceiver() {

		// Holds the status of the previous broadcast, starting at -1.
		int mContentUpdateStatus = -1;
		@Override
		public void onReceive(Context context, Intent intent) {

			if (DebugLog.isInDebugMode())
				DebugLog.v("+++", "onReceive()", context, intent, "---");

			// The update flag is cleared and the spinner hidden for every status, so a failed
			// download is not retried on the next check.
			mSmartActivity.setNeedsContentUpdate(false);
			mSmartActivity.hideProgressSpinner();

			// A missing extra reads as -1 and is handled like a download error.
			int status = intent.getIntExtra("key_list_content_status", -1);
			DebugLog.d("status=" + status);

			switch(status) {
			case -1:
				// The error is logged only when the previous broadcast had a status other than -1;
				// for example, statuses 3 then -1 log it, but a first -1 does not.
				if (mContentUpdateStatus != -1)
					DebugLog.d("Error downloading content");
				break;

			case 0:
				DebugLog.d("no content found");
				break;

			// Any status other than -1 and 0 reloads the record from the table and rebinds it to
			// an existing canvas; this bind passes no folder-data map.
			default:
				mSmartActivity.setNeedsContentUpdate(false);

                prepareContentValues(mSelectedMboId, mSelectedItemGuid);

                if (mDetailViewLayout != null) {
				    mDetailViewLayout.setContentValues(mDetailViewContentValues, true);
				    mDetailViewLayout.setButtonListeners(SmartDetailViewFragment.this);
				    mDetailViewLayout.setDefaultValues(mSelectedItemGuid);
                }
				break;
			}

			checkForSharableFields();
			mContentUpdateStatus = status;
		}

	};

	/**
	 * Returns false for every menu item; this fragment acts on none.
	 */
	@Override
	public boolean onMenuItemClick(int pMenuItemId) {
		return false;
	}

	/**
	 * Returns false for every button type; this fragment acts on none here.
	 */
	@Override
	public boolean onButtonClick(ComponentConstants.ComponentType pButtonType, View view) {
		return false;
	}

	@Override
	public void onClick(View view) {
		// Only views implementing ViewInterface are passed on; other clicks are ignored.
		if (view instanceof ViewInterface) {
			ViewInterface component = (ViewInterface) view;
			List<View> smartLayoutList;

			smartLayoutList = new ArrayList<View>();

			// The list holds whichever of the detail, header and footer views exist, in that
			// order, so the handler can work with fields across all three.
			if (mDetailViewLayout != null)
				smartLayoutList.add(mDetailViewLayout.getView());

			CanvasViewInterface headerLayout = mHeaderFooter.getHeaderViewLayout();
			CanvasViewInterface footerLayout = mHeaderFooter.getFooterViewLayout();

			if (headerLayout != null)
				smartLayoutList.add(headerLayout.getView());
			if (footerLayout != null)
				smartLayoutList.add(footerLayout.getView());

			this.mButtonClickHandler
			.processClick(component, smartLayoutList, mSelectedItemGuid, false);
		}
	}
}
