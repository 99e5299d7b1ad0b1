/*
 * Shows a module's items as a scrollable list whose rows are drawn from the module's list view
 * config, and passes row taps, long presses, classes menu picks and refresh requests to the
 * FlexModule hosting it. newInstance puts the options into the arguments, onCreate reads them and
 * opens the data and classification tables, and onActivityCreated sets up the header, the classes
 * menu and the adapter before the first load. refreshListFragment builds a SQL query, stores its
 * rows in the shared mListContentAL, trims location lists by distance, and then shows an empty
 * view, a map view or the refreshed list. The inner SmartArrayAdapter reads mListContentAL
 * directly, so each refresh only has to notify it. The listeners set in onAttach must exist before
 * any click or empty-list path is reached.
 */
package com.lormeno.mobileapp.modules.dcm.views.lists;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.components.SmartClassesMenu;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.components.FlexLocationsFilter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexViewLauncher;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

import org.json.JSONObject;

/**
 * This class is the List View fragment/page in the module's ViewPager.
 * This view presents the visual collection of module items to the user, 
 * with the View's configuration data integrated into each list item's layout.
 */
public class DCMListViewFragment extends SmartListFragmentBase implements View.OnClickListener, FlexButtonHandler.OnMenuItemListener
{
	/**
	 * Argument key for the flag that makes this the marked list. It is written in newInstance and
	 * read back in onCreate.
	 */
	private static final String KEY_MARK 		= "key_mark";
	/**
	 * Argument key for opening the map view instead of the list after the first successful load.
	 */
	private static final String KEY_LAUNCH_MAP 	= "key_launch_map";

	/* 
	 * OnDCMListContentClickListener is implemented in the FlexModule for list item click handling.
	 */
	public interface OnDCMListContentClickListener
	{
		/**
		 * The guid comes from the row overlay's "key_guid" tag, which getView fills from the row's
		 * GUID column.
		 */
		public void onDCMListContentItemClick(int position, String mboId, String guid);
		/**
		 * doMark is false when the call comes from the delete confirmation and true when it comes
		 * from the marked-list confirmation.
		 */
		public void onDCMListContentItemLongClick(String guid, boolean doMark);
		/**
		 * Called only when a refresh returns no rows and no search, refine or bookmark filter is
		 * active.
		 */
		public void onEmptyListViewLaunch();
		/**
		 * Receives mViewName when the refresh button or the refresh menu item is used.
		 */
		public void onDCMMenuItemClick(String action);
		/**
		 * Receives the "classificationId" metadata of the classes menu button just tapped.
		 */
		public void onDCMClassesMenuItemClick(String classificationId);
	}
	
	public interface OnDCMListGestureListener
	{
		/**
		 * Called from startLoading, which the swipe-to-refresh gesture triggers.
		 */
		void onDCMListSwipeRefresh();
	}
	
	/**
	 * Both listeners are set in onAttach only when the fragment in module_layout is a FlexModule.
	 * Otherwise they stay null, and only onListItemClick, handleEmptyListViewLoader and
	 * startLoading check for that.
	 */
	private OnDCMListContentClickListener mListClickListener;
	private OnDCMListGestureListener 	  mListGestureListener;

	/**
	 * Stays null when setSmartArrayAdapter finds no list view config.
	 */
	private SmartArrayAdapter 		mArrayAdapter;
	/**
	 * Replaced with a new instance on every refresh, right before the query runs.
	 */
	private FlexModuleDataTable 	mDCMDataTable;		// module data table (all items)
	
	/**
	 * True for the marked list. This decides whether rows get a check box and which long-press
	 * action applies.
	 */
	private boolean  mHasMark;
	/**
	 * Set once from the arguments and cleared after the map view has been launched once.
	 */
	private boolean  mShowMapView;
	/**
	 * Set by either long-press handler and read when the dialog's OK button runs, so OK acts on
	 * the most recent long-pressed row.
	 */
	private String 	 mLongClickItemGuid;
	/**
	 * The classes menu button currently selected, kept so it can be deselected when another button
	 * is tapped.
	 */
	private ViewInterface mComponent;
	
	/*
	 *  Custom array adapter for the list, to display the bkgd/text colors per the view config.
	 */
    public class SmartArrayAdapter extends ArrayAdapter<ContentValues> 
    {    	
   
    	protected JSONObject 					mListViewJO;
    	protected boolean						mHasMark;
    	protected ConfigJsonGeneralViewData 	mListViewConfig;
    	protected JSONObject					mRowTheme;
    	/**
    	 * Row colors alternate by position parity. They stay 0 when the view config cannot be
    	 * parsed.
    	 */
    	protected int							mEvenRowBackgdColor;
    	protected int							mOddRowBackgdColor;
    	/**
    	 * The config row height, scaled by adjustPxByRatio. It sets the height of both the row
    	 * container and its overlay.
    	 */
    	protected int 							mRowHeight;
    	/**
    	 * One LayoutParams object shared by every row container and overlay this adapter creates.
    	 */
    	protected AbsListView.LayoutParams 		mRowParams;
    	
    	private static final int TWO = 2;
    	/**
    	 * Used to place the check box one and a half box widths in from the right edge.
    	 */
    	private static final double ONE_AND_A_HALF = 1.5;
   
        /**
         * Reads the outer fragment's mModuleConfigJO and mViewName, so those must be set before
         * setSmartArrayAdapter runs.
         */
        public SmartArrayAdapter(SmartModuleActivity activity, JSONObject listViewJO, boolean hasMark) 
        {
            // Resource id 0 is never inflated, because getView builds its rows in code. getCount
            // and getView read the outer mListContentAL field, so they see the new list each time
            // refreshListFragment replaces it.
            super(activity, 0, mListContentAL);

            mListViewJO = listViewJO;
            mHasMark = hasMark;
            
    		// prepare the view config used by the View build method
    		mListViewConfig = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, mViewName);
          
    		// get theme items from listView JSONObject
            if (mListViewJO != null)
            	mRowTheme = mListViewJO.optJSONObject("theme");

            // When the config is missing, mRowParams stays null and the colors and height stay 0.
            if (mListViewConfig != null)
            {
            	// get theme items from the view config
            	mEvenRowBackgdColor	= ColorUtils.parseMCDColor(mListViewConfig.theme.listRowEvenColorBg);
                mOddRowBackgdColor	= ColorUtils.parseMCDColor(mListViewConfig.theme.listRowOddColorBg);
                mRowHeight 			= ViewUtilities.adjustPxByRatio(mListViewConfig.theme.rowHeight);
                mRowParams			= new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight);
            }
        }

        /*
        * (non-Javadoc)
        * @see android.widget.ArrayAdapter#getCount()
        */
        @Override
        public int getCount()
        {
			// A null list counts as zero rows, which gives an empty list when a filtered query
			// finds nothing.
			return (mListContentAL != null ? mListContentAL.size() : 0);
        }
        
        /*
        * Returns the list content, or null if there is none.
        */
        public List<ContentValues> getItems()
        {
			// Returns null for both a null list and an empty list, so callers need only one check.
			return (mListContentAL != null && mListContentAL.size() > 0 ? mListContentAL : null);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
		    if (DebugLog.isInDebugMode())	DebugLog.v("getView()", position, convertView, parent);	

		    ListRowViewHolder rowHolder;
            RelativeLayout resultRow;
		    CanvasViewInterface rowLayout;
		    RelativeLayout rowOverlay;
		    
		    // A new row is a RelativeLayout holding the canvas content and then the overlay. The
		    // overlay is added last so it sits on top and receives every touch and click.
		    if (convertView == null) 
		    {
				rowHolder = new ListRowViewHolder();
				
				resultRow = new RelativeLayout(mSmartActivity);
				resultRow.setLayoutParams(mRowParams);
				
				// The transparent background lets the container's alternating row color show
				// through.
				rowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, mListViewConfig, AppConstants.USABLE_WIDTH, mRowHeight, new ColorDrawable(Color.TRANSPARENT), false);
				resultRow.addView(rowLayout.getView());
				
			    // The overlay is built once per container and kept when the row is recycled.
			    rowOverlay = constructOverlay(parent,position);
			    resultRow.addView(rowOverlay);
		    }
		    else 
		    {
		    	// The holder was stored on the container during an earlier getView call.
		    	rowHolder = (ListRowViewHolder) convertView.getTag();
		    	
		    	resultRow = rowHolder.mResultRow;
		    	rowLayout = rowHolder.mRowLayout;
		    	rowOverlay = rowHolder.mRowOverlay;
		    	
	    		// clear the old row name/value context tags for the contained widgets (recycling ListView rows...)
		    	rowLayout.clearContentValues();
	    		
	    		// remove the OLD view hierarchies
	    		resultRow.removeView(rowLayout.getView());
	    		
	    		// REBUILD the view for the data 
	    		rowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, mListViewConfig, AppConstants.USABLE_WIDTH, mRowHeight, new ColorDrawable(Color.TRANSPARENT), false);
				// Only the container and overlay are reused. The canvas content is cleared,
				// removed and rebuilt from the config for every row bound.
				resultRow.addView(rowLayout.getView());
	    	}

		    // THE DATA 
		    ContentValues rowValues = mListContentAL.get(position);
			// The GUID identifies the row to the click and long-press handlers through the
			// overlay's tag.
			String guid = rowValues.getAsString("GUID");
			
			// show or hide the check box
			fixCheckBox(rowLayout, rowValues);
			
			// set the row background color
	        int rowBgColor = (position % TWO) == 0 ? mEvenRowBackgdColor : mOddRowBackgdColor;
        	// Example: position 3 gives 3 % 2 = 1, so the row uses the odd background color.
        	// Position 4 uses the even one.
        	resultRow.setBackgroundColor(rowBgColor);
        	
        	// use the row data
			rowLayout.setContentValues( rowValues, mConfigJsonData.dcmOptions.mHasCreate == 1 || mConfigJsonData.dcmOptions.mHasUpdate == 1 );
			// The flag passed to setContentValues above is true when the module allows create or
			// update. Here the writable views are then set to default values.
			rowLayout.setDefaultValues(null);	// SET THE WRITABLE VIEWS TO DEFAULT VALUES
			
			// set the view tag on the overlay for future reference (context menu)
			Bundle dataBundle = new Bundle();
		    dataBundle.putString("key_guid", guid);
			// The tag is set on every getView call, so a recycled overlay always carries the GUID
			// of the row it now shows.
			rowOverlay.setTag(dataBundle);
		    
        	rowHolder.mResultRow = resultRow;
			rowHolder.mRowLayout = rowLayout;
			rowHolder.mRowOverlay = rowOverlay;
			
		    // Stores the holder so a later convertView can be reused.
		    resultRow.setTag(rowHolder);  
		    
		    return resultRow;
	    }

		/**
		 * Builds the clickable layer over a row, using the same size as the row and a raised
		 * gradient that the listeners swap for a pressed look.
		 */
		private RelativeLayout constructOverlay(ViewGroup parent, int position) 
		{
			
			RelativeLayout overlay = new RelativeLayout(mSmartActivity);
			overlay.setLayoutParams(mRowParams);
			overlay.setBackgroundResource(R.drawable.list_item_raisedgradient);
			
			// The cast assumes the adapter's parent is a ListView, which it is when the adapter is
			// set through setListAdapter.
			final ListView listView = (ListView)parent;
			
        	// CLICK - SHORT
	        final int rowPosition = position;
        	// Forwards the tap to the fragment's onListItemClick, passing the overlay as the view
        	// so its GUID tag can be read there.
        	overlay.setOnClickListener(new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v) 
				{
					onListItemClick(listView, v, rowPosition, v.getId());
    	            v.setBackgroundResource(R.drawable.subtlepressedgradient);
				}
			});
            
            // CLICK - LONG
        	if (mConfigJsonData.dcmOptions.mHasDelete == 1)
        	{
        		// Delete takes priority. If the module allows delete, a long press asks to delete
        		// (doMark false). Otherwise, when marks are configured and this is the marked
        		// list, the mark path runs (doMark true). With neither, rows have no long-press
        		// action.
        		overlay.setOnLongClickListener(new View.OnLongClickListener()
        		{
					@Override
					public boolean onLongClick(View v) {
						onDCMListItemLongPress(v);
						v.setBackgroundResource(R.drawable.subtlepressedgradient);
						// Returning true consumes the long press so no short click follows it.
						return true;
					}
				});
        	}
        	else if (mConfigJsonData.dcmOptions.mHasMark == 1 && mHasMark)
        	{
        		overlay.setOnLongClickListener(new View.OnLongClickListener()
        		{
					@Override
					public boolean onLongClick(View v)
					{
						onDCMUSILListItemLongPress(v);
						v.setBackgroundResource(R.drawable.subtlepressedgradient);
						return true;
					}
				});
        	}
        	
        	// MOTION
        	overlay.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
			        // DOWN and MOVE show the pressed gradient. UP, CANCEL and every other action
			        // restore the raised one.
			        switch (event.getAction()) 
			        {
			            case MotionEvent.ACTION_DOWN:
			            case MotionEvent.ACTION_MOVE:
			           		v.setBackgroundResource(R.drawable.subtlepressedgradient);
			           		break;
			        		
			            default:	// MotionEvent.ACTION_UP, CANCEL:
			            	v.setBackgroundResource(R.drawable.list_item_raisedgradient);
			            	break;
			        }
			        
			        // Returning false lets the click and long-click listeners still receive the
			        // gesture.
			        return false;
				}
			});
			
        	return overlay;
		}

		/**
		 * Adds or removes a check box on a row, depending on the module's mark option and whether
		 * this is the marked list.
		 */
		private void fixCheckBox(CanvasViewInterface rowLayout, ContentValues rowValues) {
			
			RelativeLayout childContainer = rowLayout.getChildContainer();
			
			// The box is shown under the same condition that gives the header its "itemSelectView"
			// mode in onActivityCreated: marks are configured and this is not the marked list.
			if (mConfigJsonData.dcmOptions.mHasMark == 1 && !mHasMark)
			{
				// show the check box
				View view = childContainer.findViewWithTag("check_box");
				ViewInterface checkBox;
				// An existing check box found by its tag is reused. Otherwise a new one is created
				// and tagged so later lookups find it.
				if (view instanceof ViewInterface)
				{
					checkBox = (ViewInterface) view;
				}
				else
				{
					checkBox = ViewFactory.getView(mSmartActivity, "check_box", false);
					checkBox.setTag("check_box");
				}
				
				int childDim = ViewUtilities.adjustTextPxByRatio(24);			
				RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(childDim, childDim);			
				// Example: with USABLE_WIDTH 720 and childDim 24, the left margin is 720 - 36 =
				// 684, which leaves half a box width of space on the right.
				int childMarginLeft = AppConstants.USABLE_WIDTH - (int)(ONE_AND_A_HALF*childDim);
				childParams.addRule(RelativeLayout.CENTER_VERTICAL);
				childParams.setMargins(childMarginLeft, 0, 0, 0);
				
				// Adding only when the box has no parent keeps a reused box from being added
				// twice.
				if (checkBox.getView().getParent() == null)	
					childContainer.addView(checkBox.getView(), childParams); 

				// set the checkBox value per data from the list item
				if (rowValues != null)
				{
					// A missing MAF_IsVisible value is treated as 0.
					Integer toggled = rowValues.getAsInteger("MAF_IsVisible");
					checkBox.setToggled(toggled != null ? toggled : 0);
				}
			}
			else
			{
				// hide the check box
				View view = childContainer.findViewWithTag("check_box");
				if (view instanceof ViewInterface)
				{
					ViewInterface checkBox = (ViewInterface) view;
					
					// The box is removed only when it belongs to this row's container.
					if (checkBox.getView().getParent() == childContainer)
						childContainer.removeView(checkBox.getView());
				}
			}
		}
    }

	/**
	 * Provide the instance structure for this dynamic class with the 
	 * parameter data needed to support no-arg reconstruction.
	 * 
	 * Returns the new <code>DCMListViewFragment</code>.
	 */
	public static DCMListViewFragment newInstance(String mboId, String classificationId, boolean hasMark, String viewName, boolean launchMapView) 
	{
		// The classification id is the only argument whose key this class does not read back.
		// onCreate reads the mark, map and view-name keys, and the mboId key is read in
		// configureClassesMenu.
		DCMListViewFragment frag = new DCMListViewFragment();
	    Bundle args = new Bundle();
	    args.putString("key_mboId", 			mboId);
	    args.putString("key_classificationId", classificationId);
	    args.putBoolean(KEY_MARK, 			hasMark);
	    args.putString("key_view_name",		viewName);
	    args.putBoolean(KEY_LAUNCH_MAP,		launchMapView);
	   
	    frag.setArguments(args);
	    return frag;
	}
	

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
			
		// Refreshes the options menu so items for this page are rebuilt.
		mSmartActivity.supportInvalidateOptionsMenu();
		
		// Registers this fragment for menu item callbacks, which arrive in onMenuItemClick.
		FlexButtonHandler.setOnMenuItemListener(this);
			
		// The instanceof check already rules out null, so the inner null check always passes when
		// it is reached.
		if (mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule)
		{
			FlexModule flexModule = (FlexModule)mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
			
			if (flexModule != null)
			{
				mListClickListener = flexModule;
				mListGestureListener = flexModule;
			}
		}	
		
		DebugLog.d("onAttach:", "mClickListener=" + mListClickListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Clears any selected item left over from an earlier instance before the new arguments are
		// applied.
		resetSelectedItemGuid();
		
	    // set instance variables from the bundle 
		Bundle b = getArguments();
		if (b != null)
		{
			mHasMark 	= b.getBoolean(KEY_MARK);
			mShowMapView= b.getBoolean(KEY_LAUNCH_MAP);
		}
			
		// The header and footer are built only when both the mboId and the module config are
		// present.
		if (AppUtility.isValidString(mMboId) && mModuleConfigJO != null)
		{
			// fill out the viewsConfigData object based on MCD JSONObject
			mViewsConfigData = ParseConfigDataUtils.parseViewsConfig(mModuleConfigJO);

			mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mMboId, mModuleConfigJO, this);
		}
		
		// create the content database for the module
		mDCMDataTable = new FlexModuleDataTable(mSmartActivity, mMboId);
		
		// create the classifications table for the module
		if (mModuleConfigJO != null)
			mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
		
		// Sets a flag that is shared with SmartListModuleBase.
		SmartListModuleBase.sBookMarksFound = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	// clear any views 
		// Clears leftover views from the container before the base class adds this fragment's
		// view.
		container.removeAllViews();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// Example cases: mark option 1 on the unmarked list gives itemSelectView plus the classes
		// menu. Option 1 on the marked list gives listView with no menu. Option 0 gives listView
		// plus the menu.
		if (mConfigJsonData.dcmOptions.mHasMark == 1 && !mHasMark )	// if the list is configured to allow marks, and this is not the marked list
		{
			mHeaderFooter.set("itemSelectView", null);
			configureClassesMenu();
		}
		else
		{
			mHeaderFooter.set("listView", null);
		
			if (mConfigJsonData.dcmOptions.mHasMark == 0)	// if the list is NOT configured to allow marks at all...
				configureClassesMenu();
		}
		
	 	getListView().setCacheColorHint(Color.TRANSPARENT);
		
		// The adapter must be set before reloadListContent, because refreshListFragment notifies
		// mArrayAdapter.
		addSwipeToRefreshLayout();		
		setSmartArrayAdapter();
	    reloadListContent();
	}
	

	@Override
	public void onClick(View view)
	{
		if (view instanceof ViewInterface)
		{
			ViewInterface component = (ViewInterface) view;
			
			// A classes menu tap switches the classification. Any other component goes to the
			// shared button handler.
			if ("classesMenu".equals(component.getDataType()))
			{
				if (mComponent != null)		// reset the old
					mComponent.setButtonSelected(false);
				
				// The new classification is stored before the module is told and before the list
				// is re-queried with it.
				mClassificationId = component.getMetaData("classificationId");
				mListClickListener.onDCMClassesMenuItemClick(mClassificationId);
				
				component.setButtonSelected(true);
				mComponent = component;
				
				refreshListFragment();
				// Scrolls back to the top so the re-queried list is seen from its first row.
				scrollToTop();
			}
			else
			{
				mButtonClickHandler.processClick(component, null, null, true);
			}
		}
	}
	
	@Override
	public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View button) 
	{
		// Refresh goes to the module, while the bookmark filter only re-runs the local query. Both
		// fall through to return false.
		if (ComponentConstants.ComponentType.btn_refresh.equals(buttonType))
			mListClickListener.onDCMMenuItemClick(mViewName);
		
		if (ComponentConstants.ComponentType.btn_bookmark_filter.equals(buttonType))
			refreshListFragment();
		
		return false;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		DebugLog.d("onListItemClick: position=" 
						+ position + ", mClickListener=" + mListClickListener);
		
		if (mListClickListener != null)
		{
			// The view is the row overlay, whose tag getView set to a Bundle holding "key_guid".
			String clickedItemGuid = ((Bundle) v.getTag()).getString("key_guid");
			DebugLog.d("clickedItemGuid=" + clickedItemGuid);
		
			if (clickedItemGuid != null)
			{	mListClickListener.onDCMListContentItemClick(position, mMboId, clickedItemGuid); 
			}
		}
	}
	
	/**
	 * Asks for confirmation before a delete. Only OK calls the module with doMark false, and
	 * Cancel does nothing.
	 */
	public void onDCMListItemLongPress(View v)
	{
		Bundle viewBundle = (Bundle) v.getTag();
		if (viewBundle != null)
		{
			mLongClickItemGuid = (String) viewBundle.get("key_guid");
			
			if (AppUtility.isValidString(mLongClickItemGuid))
			{
				new AlertDialog.Builder(mSmartActivity)
				.setIcon(R.drawable.ic_question)
				.setTitle(R.string.Confirm)
				.setMessage(R.string.Delete_this_item)
				.setCancelable(true)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								mListClickListener.onDCMListContentItemLongClick(mLongClickItemGuid, false);
							}
						})
				.setNegativeButton(R.string.Cancel, 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{	}
						})
						
					.create()
					.show();	
			}
		}
	}

	/**
	 * Same dialog as the delete confirmation, but used on the marked list. OK sends doMark true.
	 */
	public void onDCMUSILListItemLongPress(View v)
	{
		Bundle viewBundle = (Bundle) v.getTag();
		if (viewBundle != null)
		{
			mLongClickItemGuid = (String) viewBundle.get("key_guid");
			
			if (AppUtility.isValidString(mLongClickItemGuid))
			{
				new AlertDialog.Builder(mSmartActivity)
				.setIcon(R.drawable.ic_question)
				.setTitle(R.string.Confirm)
				.setMessage(R.string.Delete_this_item)
				.setCancelable(true)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								DebugLog.d("onClick: OK");
								mListClickListener.onDCMListContentItemLongClick(mLongClickItemGuid, true);
							}
						})
				.setNegativeButton(R.string.Cancel, 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{	
								DebugLog.d("onClick: Cancel");
							}
						})
						
					.create()
					.show();	
			}
		}
	}
  
	/**
	 * Matches the refresh, search and bookmark-filter menu ids to the same actions used by the
	 * buttons.
	 */
	@Override
	public boolean onMenuItemClick(int menuItemId)
	{
		if (R.id.options_menu_item_list_refresh == menuItemId)
			mListClickListener.onDCMMenuItemClick(mViewName);
		
		if (R.id.options_menu_item_list_search == menuItemId || R.id.options_menu_item_bookmark_filter == menuItemId)
			refreshListFragment();
		
		return false;
	}

	/**
	 * Configure the DCM Classes Menu, if any is defined.
	 */
	private void configureClassesMenu()
	{
		// Does nothing when the module defines no classes menu.
		if (mConfigJsonData.views.mClassesMenuConfigData != null)
		{
			SmartClassesMenu smartClassesMenu = 
					new SmartClassesMenu(mSmartActivity, mConfigJsonData, mMboId, 
										 mConfigJsonData.generalData.mRootNodeId, this);
			smartClassesMenu.buildClassesMenuView();
			
			// With no classification chosen yet, the menu's initial button sets it. With one
			// already chosen, that button is selected again.
			if (!AppUtility.isValidString(mClassificationId))
			{
				mComponent = smartClassesMenu.setInitialSelectedButton();
				if (mComponent != null)
					mClassificationId = mComponent.getMetaData("classificationId");
			}
			else
			{
				mComponent = smartClassesMenu.setInitialSelectedButton(mClassificationId);
			}
		}
	}

   /**
    * To handle the empty list view launch, tell the FlexModule.
    */
	private void handleEmptyListViewLoader()
	{
		if (mListClickListener != null)
			mListClickListener.onEmptyListViewLaunch();
	}

	/**
	 * Reload the list content, if the module data table has any.
	 */
	private void reloadListContent()
	{
		// Refreshes only when the table has data, so an empty or missing table leads to no refresh
		// or empty-view launch from here.
		if (mDCMDataTable.isEmptyOrNotExists() == false)
			refreshListFragment();
	}

	/**
	 * Initialize the SmartArrayAdapter for use as this List View's
	 * adapter.
	 */
	private void setSmartArrayAdapter()
	{
		// Without list view config the adapter stays null and rows cannot be built.
		if (mViewsConfigData != null && mViewsConfigData.mListViewConfigData != null)
		{
			mArrayAdapter = new SmartArrayAdapter(mSmartActivity, mViewsConfigData.mListViewConfigData.getJsonObject(), mHasMark);
			setListAdapter(mArrayAdapter);			
		}
		else
		{
			DebugLog.d("setSmartArrayAdapter: error: listView config json not found");			
		}
	}

	/**
	 * Refresh this fragment's content list (mListContentAL) per the current 
	 * classification, as selected in the UI by the user.
	 * 
	 */
	private void refreshListFragment()
	{
		// Builds the query for the current classification and mark mode, runs it, trims location
		// lists, then picks which view to show.
		ConfigJsonGeneralViewData viewData = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, mViewName);
		
		if (mClassificationsTable == null)
			mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);	
		
		/* 
		 * Check whether any search or refine keywords, or the bookmark filter, are currently active.
		 */
		boolean filterItems = false;
		KeywordProperty[] savedKeywordPropArr = mSmartActivity.getCurModuleSearchKeywords();
		KeywordProperty[] savedRefinePropArr  = mSmartActivity.getCurModuleRefineKeywords();
		
		// filterItems changes only how a null result is handled; the query below gets null for its
		// keyword argument.
		if ((savedKeywordPropArr != null && savedKeywordPropArr.length > 0))
			filterItems = true;
		
		if ((savedRefinePropArr != null && savedRefinePropArr.length > 0))
			filterItems = true;
		
		// bookmark filter
		if (mSmartActivity.getUsesBookmarkFilter())
			filterItems = true;
		
		// locations
		boolean isLocationsList = "LocationsList".equals(mConfigJsonData.dcmOptions.mDCMType);

		// create the query 
		String orderBy = mConfigJsonData.generalData.mOrderBy;
		// The query uses the data and classification tables, the current classification, mark mode
		// and publishing flag.
		String sqlMagicQuery = FlexModuleDataTable.dcmFullQueryListDataTable(mSmartActivity, 
				orderBy, mDCMDataTable.getTableName(),  mClassificationsTable.getTableName(), mClassificationId, mMboId, 
				null,	/* keywordPropArr */
				mHasMark, viewData.mPublishingEnabled,
				-1, isLocationsList);
		DebugLog.d("sqlMagicQuery=" + sqlMagicQuery);
		
		// A fresh table object for this mboId runs the query, and its result replaces the shared
		// list that the adapter reads.
		mDCMDataTable =  new FlexModuleDataTable(mSmartActivity, mMboId);
		mListContentAL = mDCMDataTable.rawQueryTable(sqlMagicQuery);
		
		// locations are special: now we have to query on client

		if (AppUtility.isValidArrayList(mListContentAL) && isLocationsList)
		{
			// Location lists get distances first and then are sorted and cut to maxItemCount, each
			// step only running while the list is still valid.
			int limit = mConfigJsonData.dcmOptions.mRetrieve.maxItemCount;
			int maxDistance = mConfigJsonData.dcmOptions.mRetrieve.maxDistanceMiles;
			
			DebugLog.d("mListContentAL=" + mListContentAL.size(), "limit=" + limit, "maxDistance=" + maxDistance);
			
			// sets the number of miles that each item is from the current location
			mListContentAL = FlexLocationsFilter.updateProximity(mSmartActivity, mListContentAL, maxDistance);
			
			if (AppUtility.isValidArrayList(mListContentAL))
			{	// update to the reordered and limited list
				mListContentAL = FlexLocationsFilter.getSortedList(mListContentAL, limit);			
			}
		}

		FlexViewLauncher viewLauncher = new FlexViewLauncher(mSmartActivity, mConfigJsonData, mMboId, null);
			
		// change the view case
		if (mListContentAL == null)
		{
			// With no rows and no filter, the module is told and the empty view launched. With a
			// filter active, the adapter shows zero rows instead.
			if (!filterItems)	// no filter is active, so the list is truly empty
			{
				handleEmptyListViewLoader();
				viewLauncher.launchView("emptyListView", null, null);
			}
			else
			{	
				mArrayAdapter.notifyDataSetChanged();
			}
		}
		else if (mShowMapView)
		{
			// The map view is launched at most once per instance. Clearing the flag makes later
			// refreshes update the list.
			viewLauncher.launchView("mapView", null, mClassificationId, mListContentAL, R.anim.flip_fragment_in, R.anim.flip_fragment_out, mShowMapView); 
			mShowMapView = false;
		}
		else
		{	// now let's populate the new list rows
			if (mArrayAdapter != null)
			{
				mArrayAdapter.notifyDataSetChanged();
			}
			
			DebugLog.d("refreshListFragment: notified menu update");
		}
		
		// Runs after every branch, so the swipe spinner stops even when the result was empty.
		stopLoading();
		
	}

	@Override
	public void startLoading()
	{
		// A swipe refresh is handed to the module, and nothing happens when no listener was found.
		if (mListGestureListener != null)
			mListGestureListener.onDCMListSwipeRefresh();
	}

	@Override
	public void stopLoading()
	{
		// Uses the swipe layout created in addSwipeToRefreshLayout.
		mSwipeRefreshLayout.setRefreshing(false);
	}
}
