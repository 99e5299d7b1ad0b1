/*
 * Shows bookmarks grouped by the module they came from, with a title row before each group, plus
 * an optional header of custom views loaded by reflection. refreshListFragment reads the bookmark
 * rows, groups them by module through BookmarksListTitles, and queries each module's own table
 * again so each group's items come back in that module's configured order. The adapter interleaves
 * title rows and item rows, building each item row from the module's list view config. Clicks and
 * confirmed deletions go to the BookmarksModule fragment in the module layout. Long presses store
 * their target in fields that the shared dialog handler reads once the user answers.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.tables.BookmarksDataTable;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookmarksListFragment extends SmartArrayListFragment implements DialogInterface.OnClickListener
{
	private ConfigJsonModulesTable mConfigJsonModulesTable = null;
	private BookmarksDataTable mBookmarksTable = null;
	private BookmarksAdapter mBookmarksAdapter = null;
	private BookmarksModule mBookmarksClickListener = null;
	private BookmarksListTitles mBookmarksTitles = null;
	/**
	 * Long-press target, written by onListItemLongPress or onGroupLongPress and read by onClick
	 * after the user confirms; a group delete leaves the GUID null and the position at 0.
	 */
	private int mLongClickPosition;
	private String mLongClickItemGuid;
	private String mLongClickItemModuleMboId = null;
	private AlertDialog mDeleteAlert;
	/**
	 * Header classes loaded by name from CUSTOM_NPI_CLASSES; once this map is non-empty, later
	 * loads are skipped.
	 */
	private final Map<String, Class<?>> mNpiBookmarkClasses = new HashMap<>();
	/**
	 * Set to true once any header view has been added; the local of the same name in
	 * npiHasBookmarks shadows it.
	 */
	private boolean npiBookmarks = false;
	private LinearLayout mNpiBookmarksView;

	/**
	 * Packs the module id, content URL and classification id into the fragment arguments under the
	 * key_ names.
	 */
	public static BookmarksListFragment newInstance(String mboId, String url, String classificationId)
	{
		BookmarksListFragment frag = new BookmarksListFragment();
		DebugLog.d("mboId="+mboId, "url="+url, "classId="+classificationId);
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString("key_contentUrl", url);
		args.putString("key_classificationId", classificationId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// If the fragment in module_layout is not a BookmarksModule, the cast throws and is
		// logged, and the listener stays null, so item clicks and deletions do nothing.
		attachListClickListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mConfigJsonModulesTable = ConfigJsonModulesTable.getInstance(mSmartActivity);
		mBookmarksTable = BookmarksDataTable.getInstance(mSmartActivity);
		mBookmarksTitles = new BookmarksListTitles(mSmartActivity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		boolean npiHasBookmarks = npiHasBookmarks();
		// The header count check keeps a second header from being added when this runs again on
		// the same ListView.
		if(npiHasBookmarks && getListView().getHeaderViewsCount() == 0)
		{
			mNpiBookmarksView = new LinearLayout(getActivity());
			mNpiBookmarksView.setOrientation(LinearLayout.VERTICAL);
			mNpiBookmarksView.setBackgroundResource(0);
			getListView().addHeaderView(mNpiBookmarksView);

			DebugLog.d(mNpiBookmarksView);
			populateListHeader();
		}
		
		if(mHeaderFooter != null)
		{
			mHeaderFooter.set("listView", null);
		}
		
		super.onActivityCreated(savedInstanceState);

		// With no header classes, the list either shows the blank image for an empty bookmarks
		// table or loads its rows; with a header, the blank image is decided in
		// LoadBookmarkHeaderView.onPostExecute.
		if(!npiHasBookmarks)
		{
			if(mBookmarksTable.isEmptyOrNotExists())
			{
				getListView().setBackgroundResource(R.drawable.bookmark_blank_long);
			}
			else
			{
				refreshListFragment();
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)// handles click events for both delete dialogs
	{
		// The dialog is dismissed for any button, but only the positive button passes the stored
		// target to the listener.
		mDeleteAlert.dismiss();
		// Delete only after the user confirms.
		if( which ==  DialogInterface.BUTTON_POSITIVE && mBookmarksClickListener!=null)
		{
			mBookmarksClickListener.onBookmarksListLongClick(mLongClickPosition, mLongClickItemModuleMboId, mLongClickItemGuid);
		}
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id)
	{
		// Title rows don't carry a Bundle tag, so clicks on them are ignored here.
		if (mBookmarksClickListener != null && v.getTag() instanceof Bundle)
		{
			Bundle data = (Bundle) v.getTag();

			String clickedItemGuid = data.getString("key_item_guid");
			
			// Rows whose tag has no valid GUID are ignored.
			if(AppUtility.isValidString(clickedItemGuid)){
				
				mBookmarksClickListener.onBookmarksListClick(position, 
			    data.getString("key_mboId"), clickedItemGuid);
				
				
			}
		     
		}
	}

	@Override
	public void onListItemLongPress(ListView parentList, View v, int itemPosition, int id)
	{
		// The cast assumes the view is a row overlay, which getView tags with a Bundle.
		Bundle data = (Bundle) v.getTag();
		mLongClickItemGuid = data.getString("key_item_guid");
		mLongClickPosition = itemPosition;
		mLongClickItemModuleMboId = data.getString("key_mboId");
		showDeleteAlert();
	}

	public void showDeleteGroupAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);
		builder.setIcon(R.drawable.ic_question)
			.setTitle(R.string.Confirm)
			.setMessage(R.string.Delete_this_group)
			.setCancelable(true)
			.setPositiveButton(R.string.OK, this)
			.setNegativeButton(R.string.Cancel, this);
		mDeleteAlert = builder.create();
		mDeleteAlert.show();
	}

	protected void attachListClickListener()
	{
		
			try
			{
				mBookmarksClickListener = (BookmarksModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
			}
			catch (Exception e)
			{
				DebugLog.e(e);
			}
		
	}

	@Override
	protected void setSmartArrayAdapter()
	{
		mBookmarksAdapter = new BookmarksAdapter(mSmartActivity);
		setListAdapter(mBookmarksAdapter);
	}

	@Override
	protected void refreshListFragment()
	{
		// mListContentAL is rebuilt from scratch on each call.
		if (mListContentAL == null)
		{
			mListContentAL = new ArrayList<ContentValues>();
		}
		else
		{
			mListContentAL.clear();
		}

		String selection = null;
		String[] selectionArgs = null;
		// With a classification id, only bookmarks whose item_guid is among the GUIDs tied to it
		// are read; without one, selection and args stay null and every bookmark is read.
		if (AppUtility.isValidString(mClassificationId))
		{
			selectionArgs = queryAssociatedGuids(mClassificationId);
			selection = DatabaseUtilities.formQuerySelection("item_guid", selectionArgs);
		}

		// Ordering by module keeps each module's bookmarks next to each other, matching the
		// grouping into titles.
		ArrayList<ContentValues> bookmarksValuesAL = mBookmarksTable.getContentValues(null, selection, selectionArgs, "module_mboid ASC");
		if(bookmarksValuesAL != null && !bookmarksValuesAL.isEmpty())
		{
			mBookmarksTitles.setTitles(bookmarksValuesAL, true);
			// For each module group, its bookmarked GUIDs are collected and that module's table is
			// queried again. The order then follows the module rather than the bookmarks, and
			// bookmarks whose items are no longer in that table drop out. For example, bookmarks A
			// and B of one module come back as B, A if the module orders B first.
			for (BookmarksListTitles.BookmarkTitle title : mBookmarksTitles.getBookmarksTitles())
			{
				String MboId = title.mSourceListModuleMboId;

				ArrayList<String> guidAL = new ArrayList<String>();
				for (ContentValues values : bookmarksValuesAL)
				{
					if (MboId.equals(values.getAsString("module_mboid")))
					{
						guidAL.add(values.getAsString("item_guid"));
					}
				}
				
				// Pass null if no matching GUIDs.
				ArrayList<ContentValues> sortedBookmarkValuesAL = queryAndSortBookmarksFromModule(MboId,
						guidAL.isEmpty()? null : guidAL.toArray(new String[guidAL.size()]));

				if (sortedBookmarkValuesAL != null)
				{
					mListContentAL.addAll(sortedBookmarkValuesAL);
				}
			}
		}

		// If querying the modules again yields nothing, the raw bookmark rows are used instead,
		// and these can themselves be null.
		if(mListContentAL == null || mListContentAL.isEmpty())
		{
			mListContentAL = bookmarksValuesAL;
		}
		if(mBookmarksAdapter != null)
		{
			mBookmarksAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On the first call, loads each class named in CUSTOM_NPI_CLASSES and returns true once one
	 * has a getCustomBookmarkView(LayoutInflater, ViewGroup) method. Class.forName and getMethod
	 * throw rather than return null, so the first failure ends the loop, and classes cached before
	 * it stay in the map. A class is cached before its method is checked. Later calls return true
	 * whenever the map is non-empty.
	 */
	private boolean npiHasBookmarks()
	{
		DebugLog.v("+++", mNpiBookmarkClasses);
		boolean npiBookmarks = false;
		if(mNpiBookmarkClasses.isEmpty())
		{
			try
			{
				for (String className : ModuleConstants.CUSTOM_NPI_CLASSES)
				{
					Class<?> clazz = Class.forName(className);
					DebugLog.d(clazz);
					if(clazz != null)
					{
						mNpiBookmarkClasses.put(className, clazz);
						Method getViewMethod = clazz.getMethod("getCustomBookmarkView", LayoutInflater.class, ViewGroup.class);

						if(getViewMethod != null)
						{
							npiBookmarks = true;
						}
					}
				}
			}
			catch (Exception ex)
			{
				DebugLog.ex(ex);
			}
		}
		else
		{
			npiBookmarks = true;
		}

		DebugLog.v("---", npiBookmarks);
		return npiBookmarks;
	}

	/**
	 * Clears the header, resets the flag, and starts one background task per cached class. HashMap
	 * gives no set order, so the order of header views is not fixed.
	 */
	private void populateListHeader()
	{
		DebugLog.v("+++", mNpiBookmarkClasses, mNpiBookmarksView.getChildCount());
		if(!mNpiBookmarkClasses.isEmpty())
		{
			mNpiBookmarksView.removeAllViews();
			npiBookmarks = false;

			for (String key : mNpiBookmarkClasses.keySet())
			{
				LoadBookmarkHeaderView loadBookmarkHeaderView = new LoadBookmarkHeaderView();
				loadBookmarkHeaderView.execute(mNpiBookmarkClasses.get(key));
			}
		}
		DebugLog.v("---");
	}

	/**
	 * Looks up the static getCustomBookmarkView and selectedBookmarkView methods; both are invoked
	 * with a null target, so they must be static. Any exception leaves the holder's fields null.
	 */
	private class LoadBookmarkHeaderView extends AsyncTask<Class<?>, Integer, BookmarkViewHolder>
	{

		@Override
		protected BookmarkViewHolder doInBackground(Class<?>... params)
		{
			DebugLog.v("+++", params);

			BookmarkViewHolder viewHolder = new BookmarkViewHolder();

			Class<?> clazz = params[0];
			if (clazz != null)
			{
				try
				{
					Method getViewMethod = clazz.getMethod("getCustomBookmarkView", LayoutInflater.class, ViewGroup.class);
					Method selectedBookmarkViewMethod = clazz.getMethod("selectedBookmarkView", FragmentActivity.class, int.class, View.class);

					DebugLog.d(getViewMethod);
					DebugLog.d(selectedBookmarkViewMethod);

					if(getViewMethod != null && selectedBookmarkViewMethod != null)
					{
						// Builds the header view by passing the fragment's inflater and the
						// ListView as parent.
						View view = (View) getViewMethod.invoke(null, getLayoutInflater(null), getListView());
						DebugLog.d(view);

						viewHolder.view = view;
						viewHolder.selectedBookmarkViewMethod = selectedBookmarkViewMethod;
					}
				}
				catch (Exception ex)
				{
					DebugLog.ex(ex);
				}
			}

			DebugLog.v("---", viewHolder);
			return viewHolder;
		}

		/**
		 * On the main thread, makes the view clickable and routes clicks to selectedBookmarkView
		 * with the activity, the view_content container id and the clicked view. Setting
		 * npiBookmarks stops a later failing task from showing the blank image over a header that
		 * already has a view.
		 */
		@Override
		protected void onPostExecute(final BookmarkViewHolder bookmarkViewHolder)
		{
			DebugLog.v("+++", bookmarkViewHolder);
			super.onPostExecute(bookmarkViewHolder);

			try
			{
				if(bookmarkViewHolder != null && bookmarkViewHolder.view != null && bookmarkViewHolder.selectedBookmarkViewMethod != null)
				{
					bookmarkViewHolder.view.setClickable(true);
					bookmarkViewHolder.view.setClickable(true);
					bookmarkViewHolder.view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								bookmarkViewHolder.selectedBookmarkViewMethod.invoke(null, getActivity(), R.id.view_content, v);
							}
							catch (Exception ex)
							{
								DebugLog.ex(ex);
							}
						}
					});
					npiBookmarks = true;
					mNpiBookmarksView.addView(bookmarkViewHolder.view);
					getListView().setBackgroundResource(0);
				}
				else if(mBookmarksTable.isEmptyOrNotExists() && !npiBookmarks)
				{
					getListView().setBackgroundResource(R.drawable.bookmark_blank_long);
				}
			}
			catch (Exception ex)
			{
				DebugLog.ex(ex);
			}

			DebugLog.v("---");
		}
	}

	/**
	 * Carries the view and click method from the background thread to onPostExecute; both stay
	 * null when the lookup failed.
	 */
	private class BookmarkViewHolder
	{
		public View view;
		public Method selectedBookmarkViewMethod;

		@Override
		public String toString()
		{
			return "BookmarkViewHolder{" +
					"view=" + view +
					", selectedBookmarkViewMethod=" + selectedBookmarkViewMethod +
					'}';
		}
	}

	/**
	 * Chooses the table and GUID column from the module's dataType: FlexModule uses
	 * FlexModuleDataTable with GUID, and anything else uses ListDataTable with guid. It selects
	 * only that column for the given GUIDs, ordered by the module's configured mOrderBy, or by the
	 * table's default when that is blank. Each result row is mapped back to a bookmark row with
	 * module_mboid and item_guid. It returns null when nothing matches.
	 */
	private ArrayList<ContentValues> queryAndSortBookmarksFromModule(String mboId, String[] args)
	{
		ListDataTable table;
		String col;
		if ("FlexModule".equals(AppConfigDataPrefs.getInstance(mSmartActivity).getModuleConfigDataFromPrefs(mboId).dataType))
		{
			table = new FlexModuleDataTable(mSmartActivity, mboId);
			col = "GUID";
		}
		else
		{
			table = new ListDataTable(mSmartActivity, mboId);
			col = "guid";
		}

		if (AppUtility.isValidString(col))
		{
			String[] projection = { col };
			String selection = DatabaseUtilities.formQuerySelection(col, args);

			JSONObject moduleConfigJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mboId);
			ConfigJsonGeneralData moduleGeneralData = new ConfigJsonGeneralData(moduleConfigJO);
			String orderBy = AppUtility.isValidString(moduleGeneralData.mOrderBy)? moduleGeneralData.mOrderBy : null;

			ArrayList<ContentValues> moduleValuesAL = table.getContentValues(
					projection, selection, args, orderBy);

			if (moduleValuesAL != null && !moduleValuesAL.isEmpty())
			{
				ArrayList<ContentValues> list = new ArrayList<ContentValues>();

				for (ContentValues values : moduleValuesAL)
				{
					ContentValues bkValues = new ContentValues();
					bkValues.put("module_mboid", mboId);
					bkValues.put("item_guid", values.getAsString(col));
					list.add(bkValues);
				}

				return list;
			}
		}
		return null;
	}

	/**
	 * A null GUID and position 0 tell the listener, on confirmation, to delete the whole group for
	 * this module.
	 */
	public void onGroupLongPress(View v) // lets a whole group of bookmarks be deleted by module mboId
	{
		BookmarksListRowHolder holder = (BookmarksListRowHolder) v.getTag();
		mLongClickItemGuid = null;
		mLongClickPosition = 0;
		mLongClickItemModuleMboId = holder.mSourceListModuleMboId;
		showDeleteGroupAlert();
	}

	public void showDeleteAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);
		builder.setIcon(R.drawable.ic_question)
		.setTitle(R.string.Confirm)
		.setMessage(R.string.Delete_this_item)
		.setCancelable(true)
		.setPositiveButton(R.string.OK, this)
		.setNegativeButton(R.string.Cancel, this);
		mDeleteAlert = builder.create();
		mDeleteAlert.show();
	}

	/**
	 * True only when the base data table is empty or missing and a click listener is attached.
	 */
	protected boolean isBookmarksEmpty()
	{
		return mDataTable !=null && mDataTable.isEmptyOrNotExists()&&mBookmarksClickListener!=null;
	}

	public class BookmarksAdapter extends SmartArrayAdapter
	{
		private LayoutInflater mInflater = null;
		private String mCurrMboId;

		public BookmarksAdapter(SmartModuleActivity activity)
		{
			super(activity, null);
			mInflater = (LayoutInflater) activity.getSystemService(SmartModuleActivity.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Reports non-empty even with no rows, so the ListView's empty view is never shown.
		 */
		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public int getCount()
		{
			// One position per title row is added to the base count; for example, a base count of
			// 5 with 2 titles gives 7 positions.
			return super.getCount() + mBookmarksTitles.getCount();
		}

		/**
		 * No views are recycled: each call builds a fresh row. Title positions come from getTitle,
		 * and other positions are mapped to an mListContentAL index by getContentValuesRowIdx.
		 */
		@Override
		public View getView(final int position, View rowView, final ViewGroup parent)
		{
			BookmarksListRowHolder holder = new BookmarksListRowHolder();
			BookmarksListTitles.BookmarkTitle title = mBookmarksTitles.getTitle(position);
			if (title != null)// title row for a group of bookmarks from one module
			{
				FrameLayout titleRow = (FrameLayout) mInflater.inflate(R.layout.bookmarks_list_title_row, null);
				TextView titleName = (TextView) titleRow.findViewById(R.id.bookmark_listrow_titleview_id);
				titleName.setText(title.mTitle);
				holder.mSourceListModuleMboId = title.mSourceListModuleMboId;
				titleRow.setTag(holder);
				// Returning false lets the long press carry on to other handlers after the group
				// delete dialog opens.
				titleRow.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						onGroupLongPress(v);
						return false;
					}
				});
				rowView = titleRow;
			}
			else // individual bookmark item row
			{
				ContentValues rowValues = null;
				int contentValuesALIndex = mBookmarksTitles.getContentValuesRowIdx(position);
				if (contentValuesALIndex != -1) 
				{
					rowValues = mListContentAL.get(contentValuesALIndex);
				}
				final String thisItemGuid = rowValues.getAsString("item_guid");

				mMboId = rowValues.getAsString("module_mboid");
				// The module's views config is parsed again only when the module differs from the
				// previous call; since rows are grouped by module, consecutive rows mostly reuse
				// it.
				if(!mMboId.equals(mCurrMboId))
				{
					// Parse and cache config data from prefs.
					JSONObject thisListJO = ModuleConfigJsonPrefs.getInstance(mSmartActivity).getModuleConfigJsonObject(mMboId);
					mViewsConfigData = ParseConfigDataUtils.parseViewsConfig(thisListJO);
					mCurrMboId = mMboId;
				}
				mListViewData = (mViewsConfigData != null)? mViewsConfigData.mListViewConfigData : null;
				CanvasViewInterface rowLayout = null;
				if(mListViewData != null)
				{
					// Without a theme, the colors and height left by an earlier row are reused.
					if(mListViewData.theme != null)
					{
						mEvenRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowEvenColorBg);
						mOddRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowOddColorBg);
						mRowHeight = ViewUtilities.adjustPxByRatio(mListViewData.theme.rowHeight);
					}
					mRowParams = new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight);
					rowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, mListViewData.theme, mListViewData.mChildDataArr, AppConstants.USABLE_WIDTH, mRowHeight, new ColorDrawable(0x00000000), false);
				}
				mRowOverlayId = AppUtility.getValidViewId(mSmartActivity);

				// Parity uses the adapter position, which counts title rows, so with one title at
				// 0, item position 3 gets the odd color.
				int rowBackgroundColor = (position % 2 == 0)? mEvenRowBackgdColor : mOddRowBackgdColor;

				RelativeLayout resultRow = new RelativeLayout(mSmartActivity);
				if(mRowParams != null)
				{
					resultRow.setLayoutParams(mRowParams);
				}
				resultRow.setBackgroundColor(rowBackgroundColor);

				DebugLog.d("mboId="+mMboId, "listViewData="+mListViewData, "rowHeight="+mRowHeight);

				// Add the row layout to the list row if it exists.
				if (rowLayout != null)
				{
					resultRow.addView(rowLayout.getView());
				}

				// Create a row overlay to detect clicks on list row.
				RelativeLayout rowOverlay = new RelativeLayout(mSmartActivity);
				if(mRowParams != null)
				{
					rowOverlay.setLayoutParams(mRowParams);
				}
				rowOverlay.setBackgroundResource(R.drawable.list_item_raisedgradient);
				resultRow.addView(rowOverlay);

				final ListView parentList = (ListView) parent;
				final int itemPosition = position;
				
			
					// Clicks on the overlay go to onListItemClick with the overlay itself, whose
					// Bundle tag carries the GUID and mboId.
					rowOverlay.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							onListItemClick(parentList, v, itemPosition, v.getId());
							v.setBackgroundResource(R.drawable.subtlepressedgradient);
						}
					});

					rowOverlay.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							onListItemLongPress(parentList, v, itemPosition, v.getId());
							v.setBackgroundResource(R.drawable.subtlepressedgradient);
							return true;
						}
					});
					// Returning false lets click and long-click still fire; the pressed gradient
					// shows during down and move events, and the raised one otherwise.
					rowOverlay.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View triggerView, MotionEvent event)
						{
							switch (event.getAction())
							{
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_MOVE:
								triggerView.setBackgroundResource(R.drawable.subtlepressedgradient);
								break;
							default:
								triggerView.setBackgroundResource(R.drawable.list_item_raisedgradient);
							}
							return false;
						}
					});

					ListRowViewHolder referenceHolder = new ListRowViewHolder();
					referenceHolder.mResultRow = resultRow;
					referenceHolder.mRowLayout = rowLayout; 
					referenceHolder.mRowOverlay = rowOverlay;

					resultRow.setTag(referenceHolder);
					resultRow.setBackgroundColor(rowBackgroundColor);

					if(rowLayout != null)
					{
						// Now fill the empty layout.
						rowLayout.setContentValues(getBookmarkItemContentValues(mMboId, thisItemGuid), false);
					}

					// These keys are read back in onListItemClick and onListItemLongPress.
					Bundle dataBundle = new Bundle();
					dataBundle.putString("key_item_guid", thisItemGuid);
					dataBundle.putInt("key_item_position", position);
					dataBundle.putString("key_mboId", mMboId);
					rowOverlay.setTag(dataBundle);

					rowView = resultRow;					
			

			}
			return rowView;
		}

		/**
		 * Reads the module's dataType from the config modules table, then returns the first row of
		 * that module's table with the GUID, or null if either lookup finds nothing.
		 */
		private ContentValues getBookmarkItemContentValues(String bookmarkItemMboId, String bookmarkItemGuid)
		{
			ArrayList<ContentValues> al = mConfigJsonModulesTable.getContentValuesByColumn("mboid", new String[] {bookmarkItemMboId}, null);
			if (al != null && al.size() > 0)
			{
				String bookmarkItemModuleType = al.get(0).getAsString("dataType");

				ArrayList<ContentValues> dataValuesAL;
				if ("FlexModule".equals(bookmarkItemModuleType))
				{
					dataValuesAL = new FlexModuleDataTable(mSmartActivity, bookmarkItemMboId).getContentValuesByColumn("GUID", new String[] {bookmarkItemGuid}, null);
				}
				else
				{
					dataValuesAL = new ListDataTable(mSmartActivity, bookmarkItemMboId).getContentValuesByColumn("guid", new String[] {bookmarkItemGuid}, null);
				}

				if (dataValuesAL != null && dataValuesAL.size() > 0)
				{
					return dataValuesAL.get(0);
				}
			}
			return null;
		}
	}

	/**
	 * The long-click callback fires only after the delete dialog is confirmed; a null GUID means
	 * the whole module group.
	 */
	public interface OnBookmarksListClickListener
	{
		/**
		 * Called when a bookmarks item is clicked.
		 */
		public void onBookmarksListClick(int position, String mboId, String guid);

		/**
		 * Called when the user confirms deleting a bookmarks item or group.
		 */
		public void onBookmarksListLongClick(int position, String mboId, String guid);
	}
}
