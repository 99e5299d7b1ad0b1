/*
 * Shows a module's list data as a scrolling list. Rows come from a local database query into
 * mListContentAL, and the inner adapter reads that list to draw rows in alternating colours.
 * onActivityCreated installs the adapter and then calls reloadListContent, which either downloads
 * content or goes straight to refreshListFragment. A local broadcast receiver is registered only
 * between onResume and onPause and refreshes the list when new content is reported.
 * refreshListFragment replaces mListContentAL and the folder image map before notifying the
 * adapter, so the next redraw reads the new query result.
 */
package com.lormeno.mobileapp.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.folderData.ListViewFolderDataMap;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public abstract class SmartArrayListFragment  extends SmartListFragmentBase {

	/**
	 * Created in onCreate only when module config exists, otherwise in refreshListFragment; its
	 * table name feeds the list query.
	 */
	protected ClassificationsTable mClassificationsTable;
	
	/**
	 * Passed to every row's setContentValues; onCreate sets it to false.
	 */
	protected boolean mTranslateClassOptions;
	
	protected ListDataTable mDataTable; // holds the data

	/**
	 * Per-guid folder data rebuilt from mListContentAL on every refresh; getView looks up each
	 * row's entry by guid.
	 */
	protected ListViewFolderDataMap mFolderImageData;
	
	/** the custom adapter that creates list item views */
	protected SmartArrayAdapter mArrayAdapter;

	/**
	 * Bundle keys under which getView stores each row's position and guid on the overlay's tag;
	 * the click handlers read the position back.
	 */
	public static final String KEY_LIST_ITEM_POSITION = "key_item_position";
	public static final String KEY_LIST_ITEM_BUNDLE_GUID = "key_item_guid";
	
	/**
	 * Builds each row as a transparent canvas content view with a clickable overlay on top, tinted
	 * with the theme's even or odd row colour.
	 */
	public class SmartArrayAdapter extends ArrayAdapter<ContentValues> {
		public static final int TWO = 2;
		protected ConfigJsonGeneralViewData mListViewData;
		protected AbsListView.LayoutParams mRowParams;
		protected int mRowHeight;
		/**
		 * Both colours stay 0, which is fully transparent, when the config has no theme;
		 * mRowHeight likewise stays 0.
		 */
		protected int mEvenRowBackgdColor = 0;
		protected int mOddRowBackgdColor = 0;
		protected int mRowOverlayId;
		
		public SmartArrayAdapter(SmartModuleActivity context, ConfigJsonGeneralViewData parsedListConfigData) {
			// The list passed to super is not relied on: getCount and getItem read mListContentAL
			// directly, because refreshListFragment replaces that field with a new list.
			super(context, 0, mListContentAL);

			// parse listview theme colors
			mListViewData = parsedListConfigData;
			if (mListViewData != null) {

				if (mListViewData.theme != null) {
					mEvenRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowEvenColorBg);
					mOddRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowOddColorBg);
					mRowHeight = ViewUtilities.adjustPxByRatio(mListViewData.theme.rowHeight);
				}

				// Shared by every row and overlay: the full usable width by the theme row height.
				mRowParams = new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight);
			}
			mRowOverlayId = AppUtility.getValidViewId(mSmartActivity);
		}

		/**
		 * return the current number of items in the ArrayList
		 */
		@Override
		public int getCount() {
			// Returns 0 until a query has produced a list, so the list shows empty instead of
			// failing.
			int count = 0;
			if (mListContentAL != null)
				count = mListContentAL.size();
			return count;
		}

		/**
		 * return the current dataContentValues at position
		 */
		@Override
		public ContentValues getItem(int position) {
			ContentValues item = null;
			// An out-of-range position gives null instead of an exception.
			if ((mListContentAL != null) && (mListContentAL.size() > position)) {
				item = mListContentAL.get(position);
			}
			return item;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContentValues rowContentValues = mListContentAL.get(position);
			String guid = rowContentValues.getAsString("guid");
			
			if (DebugLog.isInDebugMode()) {
				DebugLog.v("getView()", position, convertView, parent, "guid = "+ guid);
			}
			RelativeLayout resultRow;
			CanvasViewInterface rowLayout;
			RelativeLayout rowOverlay;

			int rowBackgroundColor;
			// Alternating row colours: for example, position 3 gives 3 % 2 = 1 and gets the odd
			// colour, and position 4 gets the even one.
			if ((position % TWO) == 0)
				rowBackgroundColor = mEvenRowBackgdColor;
			else
				rowBackgroundColor = mOddRowBackgdColor;


			// create the row views
			if (convertView == null) {

				// No recycled view is available, so a new row is built from a container, the
				// canvas content and an overlay, and the three are kept in a holder tag for reuse.
				resultRow = new RelativeLayout(mSmartActivity);
				resultRow.setLayoutParams(mRowParams);

				rowLayout = CanvasViewFactory.getView(mSmartActivity,
						mMboId,
						mListViewData,
						AppConstants.USABLE_WIDTH,
						mRowHeight,
						new ColorDrawable(Color.TRANSPARENT),
						false);

				// The factory may return null; the row then holds only the overlay, and setting
				// its content is skipped below.
				if (rowLayout != null)
					resultRow.addView(rowLayout.getView());
				
				// Added after the content, so it is drawn on top and receives every touch on the
				// row.
				rowOverlay = new RelativeLayout(mSmartActivity);
				rowOverlay.setLayoutParams(mRowParams);
				rowOverlay.setBackgroundResource(R.drawable.list_item_raisedgradient);
							
				resultRow.addView(rowOverlay);

				final ListView parentList = (ListView)parent;
				final int itemPosition = position;
				
				// The position is read from the overlay's tag bundle, which is refreshed on every
				// getView. A recycled row keeps this listener, so its captured itemPosition can be
				// stale and serves only as the fallback.
				rowOverlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onListItemClick(parentList, v, ((Bundle) v.getTag()).getInt(KEY_LIST_ITEM_POSITION, itemPosition), v.getId());
						v.setBackgroundResource(R.drawable.subtlepressedgradient);

					}					
				});
				
				rowOverlay.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						onListItemLongPress(parentList, v, ((Bundle) v.getTag()).getInt(KEY_LIST_ITEM_POSITION, itemPosition), v.getId());
						v.setBackgroundResource(R.drawable.subtlepressedgradient);		
						return true;
					}
				});
				
				// Shows the pressed gradient on down or move and restores the raised one on any
				// other action; returning false still lets the click and long-click fire.
				rowOverlay.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
					    switch(event.getAction())
					    {
					        case MotionEvent.ACTION_DOWN:
					        case MotionEvent.ACTION_MOVE:
					            v.setBackgroundResource(R.drawable.subtlepressedgradient);
					            break;
					        default: // ACTION_UP or something else
					            v.setBackgroundResource(R.drawable.list_item_raisedgradient);
					            break;
					    }
					    return false;
					}
				});

				ListRowViewHolder h = new ListRowViewHolder();
				h.mResultRow = resultRow;
				h.mRowLayout = rowLayout;
				h.mRowOverlay = rowOverlay;
				resultRow.setTag(h);

			} else {
				// reuse the existing row views
				ListRowViewHolder h = (ListRowViewHolder) convertView.getTag();
				// For a recycled row, the holder stored when the row was built returns its three
				// views without searching the hierarchy.
				resultRow = h.mResultRow;
				rowLayout = h.mRowLayout;
				rowOverlay = h.mRowOverlay;
			}
			
			// Set on every call, because a recycled row may carry the colour of the other parity.
			resultRow.setBackgroundColor(rowBackgroundColor);

			// set the contents for this row
			if (rowLayout != null) {
				ItemViewFolderDataMap folderDataMap = null;
				if (mFolderImageData!=null) {
					folderDataMap = mFolderImageData.getFolderData(guid);
				}
				// Cleared before the new values are set, since the canvas view may be a recycled
				// one that showed another item.
				rowLayout.clearContentValues();
				rowLayout.setContentValues(rowContentValues, mTranslateClassOptions, folderDataMap);
				rowLayout.setDefaultValues(null);
			}

			// A new bundle on each call ties the overlay to the current guid and position that the
			// click listeners read.
			Bundle dataBundle = new Bundle();
			dataBundle.putString(KEY_LIST_ITEM_BUNDLE_GUID, guid);
			dataBundle.putInt(KEY_LIST_ITEM_POSITION, position);
			rowOverlay.setTag(dataBundle);

			return resultRow;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One list data table per module id.
		mDataTable = new ListDataTable(mSmartActivity, mMboId);
		
		if (mModuleConfigJO!=null) {
			mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
		}
	
		SmartListModuleBase.sBookMarksFound = true;

		mTranslateClassOptions = false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.d("onActivityCreated: savedInstanceState="+savedInstanceState+", mModuleContentUrl="+mModuleContentUrl);
		
		// The adapter must exist before reloadListContent, because refreshListFragment only
		// notifies it when it is non-null.
		setSmartArrayAdapter();
		
		reloadListContent();
	}

	@Override
	public void onResume() {
		DebugLog.d("onResume:");
		super.onResume();
		
		// The action name is suffixed with the module id, so each list hears only its own module's
		// updates.
		IntentFilter filter = new IntentFilter(
				"event_listdata_content_change" + mMboId);
		LocalBroadcastManager bm = LocalBroadcastManager
				.getInstance(mSmartActivity);
		bm.registerReceiver(mListContentUpdateReceiver, filter);

	}

	@Override
	public void onPause() {
		DebugLog.d("onPause:");
		LocalBroadcastManager bm = LocalBroadcastManager
				.getInstance(mSmartActivity);
		// Pairs with the registration in onResume, so no updates arrive while the fragment is
		// paused.
		bm.unregisterReceiver(mListContentUpdateReceiver);
		
		super.onPause();
	}

	/**
	 * Maps the broadcast status: -1 only logs, 0 swaps in an empty-list detail fragment when
	 * module config exists, and any other value refreshes the list.
	 */
	private BroadcastReceiver mListContentUpdateReceiver = new BroadcastReceiver() {
		int mContentUpdateStatus = -1;

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("service_result");
			int status = intent.getIntExtra("key_list_content_status", -1);

			DebugLog.d("onReceive: msg=" + msg + ", status="
					+ status);
			switch (status) {
			case -1: // error
				DebugLog.d("onReceive-ERROR: ");
				break;
			case 0: // empty list
				if (mModuleConfigJO!=null) {
					DebugLog.d("onReceive: ListModuleConst.EMPTY");
					ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
							SmartDetailViewFragment.newInstanceEmptyList(mMboId), false);
					// Returns early, so the status is not recorded once the fragment has been
					// replaced.
					return;
				}
				break;
			default:
				onListContentUpdateReceived(status);
				break;
			}				
			mContentUpdateStatus = status;
		}
	};
	
	/**
	 * Callback method by its associated BroadcastReceiver
	 * @param status the status of list content update
	 */
	public void onListContentUpdateReceived(int status) {
		DebugLog.d("onListContentUpdateReceived: status="+status);
		// 0 and -1 are the empty and error statuses, which the receiver handles itself.
		if ( (status != 0) && (status != -1) ) {
			// prevent auto refresh next time
			mSmartActivity.setNeedsContentUpdate(false); 
			refreshListFragment();
		}

	}
	
	protected void setSmartArrayAdapter() {
		DebugLog.d("setSmartArrayAdapter: ");
		
		// @ set listview adapter
		if (mConfigJsonData.views.mListViewConfigData!=null) {
			// Without list view config no adapter is set, so refreshes load data that the list
			// cannot display.
			mArrayAdapter = new SmartArrayAdapter(mSmartActivity, mConfigJsonData.views.mListViewConfigData);
			setListAdapter(mArrayAdapter);	
		} else {
			DebugLog.d("setSmartArrayAdapter: error: listView config json not found");
		}

	}
	
	/** Download or restore listview content from saved database */
	public void reloadListContent() {

		// Standalone mode counts as being online, so the content URL path is still taken.
		if ( (AppUtility.isNetworkConnected(mSmartActivity)) || (SmartApplication.sAppCredentials.isStandAloneModeEnabled())	) {

			if (AppUtility.isValidString(mModuleContentUrl)) {

				// Content is downloaded only when the activity flags that an update is needed;
				// otherwise the saved table is shown.
				boolean needUpdate = mSmartActivity.getNeedsContentUpdate();
				DebugLog.d("onActivityCreated: needUpdate="+needUpdate);
				if (needUpdate) {
					mSmartActivity.setNeedsContentUpdate(false); // prevent auto refresh next time
					downloadListContent();

				} else {
					refreshListFragment();
				}

			} else {
				// Local list w/o downloading
				refreshListFragment();
			}
			
		} else {
			// Without network connection, can only do local list view, if local data exists already
			if (mDataTable.isEmptyOrNotExists()) {
				// When offline with no saved rows, only a toast appears and the list stays as it
				// was.
				Toast.makeText(mSmartActivity, R.string.MSG_Need_network_connection, Toast.LENGTH_SHORT).show();
			} else {
				refreshListFragment();
			}
			
		}

	}

	
	protected void refreshListFragment() {
		DebugLog.d("mClassificationId="+mClassificationId);
		
		// Created here when onCreate skipped it for lack of module config, because the query needs
		// its table name.
		if (mClassificationsTable==null) {
			mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
		}
		// build and send query
		String fullQuery = ListDataTable.fullQueryListDataTable(mSmartActivity,
				mDataTable.getTableName(), mClassificationsTable.getTableName(),
				ClassificationToItemsTable.getTableName(mMboId),
				mClassificationId, mConfigJsonData.generalData.mOrderBy);
		DebugLog.d("fullQuery="+fullQuery);
		
		// The query is built from the data, classification and classification-to-item table names,
		// mClassificationId and the config order-by; its result replaces the list the adapter
		// reads.
		mListContentAL = mDataTable.rawQueryTable(fullQuery);// get results
		
		// Rebuilt from the new result, so guid lookups in getView match the current rows.
		mFolderImageData = new ListViewFolderDataMap(mSmartActivity, mMboId, mListContentAL);

		// Both branches notify the adapter, so a null or empty result also removes the rows shown
		// before.
		if ((mListContentAL!= null) && (mListContentAL.size() > 0) && (mArrayAdapter!=null)) {
			
			DebugLog.d("refreshListFragment: mListContentAL size="+mListContentAL.size());
			
			// notify adapter of updated data to force rebuild of list
			mArrayAdapter.notifyDataSetChanged();

		} else {
			// empty list
			DebugLog.d("refreshListFragment: mListContentAL="+mListContentAL);
			if (mArrayAdapter!=null) {
				mArrayAdapter.notifyDataSetChanged();
			}
		}
		
		// The menu is rebuilt for the new content and any refresh spinner is stopped, whether or
		// not rows were found.
		mSmartActivity.supportInvalidateOptionsMenu();
		stopLoading();
		
		DebugLog.d("refreshListFragment: END: notified menu update");
	}


	@Override
	public void startLoading() {
		// A load request from the base class goes through the same online and offline choice as
		// the first load.
		reloadListContent();
	}
	
	@Override
	public void stopLoading() {
		if (mSwipeRefreshLayout!=null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}

	}

	/**
	 * Callback method invoked when the user long presses on a result item of this list
	 */
	public void onListItemLongPress(ListView l, View v, int position, int id) {
	}


	/**
	 * Callback method invoked to inflate menu items for the Actionbar
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
		// Clears items left by earlier calls before the base class adds its own, so entries do not
		// pile up when the menu is invalidated after a refresh.
		menu.clear();
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
}
