/*
 * Builds a module's in-screen navigation menu from its navigation view config. An inflated layout
 * holding a ListView is added to the activity's navigation container and filled by an adapter with
 * one row per config child entry. The list is then sized and animated either as a dropdown
 * anchored to the bottom or as a slide-out panel on the right, depending on the configured nav
 * type. Tapping a row passes the row view and the GUID to a FlexButtonHandler, and tapping the
 * gradient area toggles the navigation view. The argument constructor must run before
 * buildNavigationMenu, and the container starts hidden.
 */
package com.lormeno.mobileapp.modules.dcm.components;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonNavigationViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class NavigationViewBuilder implements AdapterView.OnItemClickListener
{
    //##########################
    //##       MEMBERS        ##
    //##########################
    private ConfigJsonNavigationViewData mNavViewData;

    /**
     * Supplies the navigation container, the layout inflater and the context for every row view.
     */
    protected SmartModuleActivity mSmartActivity;
    protected RelativeLayout mNavigationView;
    protected ListView mNavigationListView;
    /**
     * Built once in the constructor and receives every row click.
     */
    protected FlexButtonHandler mButtonHandler;
    protected String mMboId = null;
    protected String mGuid = null;

    //########################
    //##        META        ##
    //########################
    /** Used for storing the menu IDs within the views (so we know what to click on later) */
    public static final String META_MENU_ITEM_ID = "menu_item_id";
    /** Used for storing the menu titles within the views */
    public static final String META_MENU_ITEM_TITLE = "menu_item_title";

    //###########################
    //##        MENU TYPE      ##
    //###########################
    protected static final String SLIDEOUT_MENU = "slideOut";
    /**
     * Matched case-sensitively against the configured nav type. A value equal to neither constant
     * keeps the inflated list's own layout params, background and animation.
     */
    protected static final String DROPDOWN_MENU = "dropdown";

    //######################
    //##        TYPE      ##
    //######################
    protected static final String TYPE_BUTTON_MAP = "btn_map"; 

    //##########################
    //##       METHODS        ##
    //##########################
    /** Default empty constructor */
    public NavigationViewBuilder()
    {
    }

    /**
     * Looks up R.id.navigation_view right away, so the activity's content view must already be
     * set. classification and dcmData are used only to build the button handler.
     */
    public NavigationViewBuilder(SmartModuleActivity activity, ConfigJsonDCMData dcmData,
                              ConfigJsonNavigationViewData viewData, String mboId, String guid, String classification)
    {
        mSmartActivity = activity;
        mNavViewData = viewData;
        mNavigationView = (RelativeLayout) mSmartActivity.findViewById(R.id.navigation_view);
        mMboId = mboId;
        mGuid = guid;
        mButtonHandler = new FlexButtonHandler(mSmartActivity, mboId, classification, dcmData);
    }

    /**
     * The list must exist before setupMenuType runs, because both menu builders change its layout
     * params, background and animation.
     */
    public void buildNavigationMenu()
    {
	    DebugLog.method(7);
	    
	    // Create new layout
        RelativeLayout navigationLayout = (RelativeLayout) mSmartActivity.getLayoutInflater()
                .inflate(R.layout.layout_navigation_view, null);
        mNavigationListView = (ListView) navigationLayout.findViewById(R.id.listView);
        // The builder itself handles row clicks through onItemClick.
        mNavigationListView.setOnItemClickListener(this);

        // Set adapter
        mNavigationListView.setAdapter(getAdapter());

        // Set layout fields
        mNavigationView.addView(navigationLayout);
        // Each tap builds a new SmartNavigationView around the activity and calls toggleVisibility
        // on it. No instance is kept between taps.
        RelativeLayout navigationGradient = (RelativeLayout) navigationLayout.findViewById(R.id.smartNavigationGradient);
        navigationGradient.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SmartNavigationView navView = new SmartNavigationView(mSmartActivity);
                navView.toggleVisibility();
            }
        });
        navigationGradient.setAnimation(AnimationUtils.loadAnimation(mSmartActivity, R.anim.fadein));

		// Type of menu to present
	    setupMenuType();

	    // Start hidden
	    mNavigationView.setVisibility(View.GONE);
    }

    /**
     * Requires mNavButton and its navStyle to be non-null. getView reads the same nav type again
     * to decide between icon and text rows.
     */
    protected void setupMenuType()
    {
        if (DROPDOWN_MENU.equals(mNavViewData.mNavButton.navStyle.mNavType))
        {
            buildDropdownMenu();
        }
        else if (SLIDEOUT_MENU.equals(mNavViewData.mNavButton.navStyle.mNavType))
        {
            buildSlideOutMenu();
        }
    }

    /**
     * Requires a non-null, non-empty child array, because the first entry is read.
     */
    protected void buildSlideOutMenu()
    {
    	// Get height size.
	    int totalMenuItemsSize = mNavViewData.mChildDataArr.length;
	    double oneItemSize = mNavViewData.mChildDataArr[0].theme.height;
	    int viewHeight = (int) (totalMenuItemsSize * oneItemSize);
	    // Width is a fraction of the usable width, e.g. a theme width of 0.8 on 720 gives 576. The
	    // list spans the full usable height and is aligned to the right edge.
	    int viewWidth = (int) (AppConstants.USABLE_WIDTH * mNavViewData.mTheme.width);

	    if (viewHeight > AppConstants.USABLE_HEIGHT)
	    {
		    viewHeight = AppConstants.USABLE_HEIGHT;
	    }

	    // Menu background color
	    int navViewBgColor = ColorUtils.parseMCDColor(mNavViewData.mTheme.colorBg);

        // Set layout params
        RelativeLayout.LayoutParams rLayout = new RelativeLayout.LayoutParams(viewWidth,
                AppConstants.USABLE_HEIGHT);
        rLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mNavigationListView.setLayoutParams(rLayout);

        mNavigationListView.setBackgroundColor(navViewBgColor);
        mNavigationListView.setAnimation(AnimationUtils.loadAnimation(mSmartActivity,
                R.anim.slideinfromright));
    }

    /**
     * The list is two thirds of the usable width, e.g. 720 / 1.5 gives 480, and reading the first
     * child entry requires a non-empty child array.
     */
    protected void buildDropdownMenu()
    {
    	// Menu background color
    	int navViewBgColor = ColorUtils.parseMCDColor(mNavViewData.mTheme.colorBg);

	    // Helper equation to set width and height params
	    int viewWidth = (int) (AppConstants.USABLE_WIDTH / 1.5);
	    int viewHeightSlop =
			    (int) (1.5 * mNavViewData.mChildDataArr[0].theme.height
				    * AppConstants.USABLE_HEIGHT * mNavViewData.mChildDataArr.length);

	    for(int i = 0; i < mNavViewData.mChildDataArr.length; i++)
	    {
	    	if (TYPE_BUTTON_MAP.equals(mNavViewData.mChildDataArr[i].base.mDataType))
	    	{
	    		int oneViewHeight =
					    (int)(1.5 * mNavViewData.mChildDataArr[0].theme.height * AppConstants.USABLE_HEIGHT);

			    // Take out the Map button from height
	    		viewHeightSlop -= oneViewHeight;
	    	}
	    }

	    // Get the optimal view height size
    	int viewHeight = viewHeightSlop;
	    if (viewHeight > AppConstants.USABLE_HEIGHT)
        {
	        viewHeight = AppConstants.USABLE_HEIGHT;
        }

	    // Set layout params
        RelativeLayout.LayoutParams rLayout = new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom and centered horizontally, with the height set to WRAP_CONTENT.
        rLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mNavigationListView.setLayoutParams(rLayout);

        mNavigationListView.setBackgroundColor(navViewBgColor);
        mNavigationListView.setAnimation(AnimationUtils.loadAnimation(mSmartActivity,
                R.anim.slideinfrombottom));
    }

    // Click listener for item in list
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only rows built as ViewInterface are forwarded. The plain hidden placeholder that
        // getView returns for unresolved rows is ignored.
        if (view instanceof ViewInterface)
        {
            // Check type of button
            ViewInterface componentFactory = (ViewInterface)view;
	        // The handler receives the row view, which carries the META_MENU_ITEM_ID metadata set
	        // in getView, together with this builder's GUID.
	        mButtonHandler.processMenuButtonClick(componentFactory, mGuid);
        }
    }

    /**
     * Protected so a subclass can supply its own adapter. It is called once per
     * buildNavigationMenu.
     */
    protected BaseAdapter getAdapter()
    {
        return new NavigationItemAdapter();
    }

    /**
     * Adapter for navigation list/items
     */
    public class NavigationItemAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Returns 0 when there is no view data or no child array, so an unconfigured menu
            // shows no rows.
            return ((mNavViewData == null) || (mNavViewData.mChildDataArr == null)) ? 0
                    : mNavViewData.mChildDataArr.length;
        }

        @Override
        public Object getItem(int position)
        {
            Object retObj = null;
            int listCount = getCount();
            // Positions outside 0..count-1 return null, and getItemId then gives 0.
            if ((position >= 0) && (listCount > position))
            {
                retObj = mNavViewData.mChildDataArr[position];
            }
            return retObj;
        }

        @Override
        public long getItemId(int position)
        {
            Object retObj = getItem(position);
            return (retObj != null) ? retObj.hashCode() : 0;
        }

        /**
         * Maps each row's data type to an options menu item. When there is no match, a hidden
         * plain View takes the row's place, so the list still has as many rows as getCount
         * reports.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewInterface retView = null;
            // Indexes the array directly and relies on the ListView asking only for positions
            // below getCount.
            ConfigJsonThemeData themeData = mNavViewData.mChildDataArr[position].theme;
            ConfigJsonBaseData baseData = mNavViewData.mChildDataArr[position].base;

            boolean isDropdownMenu = DROPDOWN_MENU.equals(mNavViewData.mNavButton.navStyle.mNavType);

            // Get menu item ID from type
            SmartOptionsMenuItem smartMenuItem = ModuleUtilities.getOptionsMenuFromDatatype(
                    baseData.mDataType,
                    mSmartActivity,
                    mMboId,
                    mGuid
            );

            int menuItemId = -1;
            if(smartMenuItem != null)
            {
                menuItemId = smartMenuItem.getItemId();

                // A recycled row is reused when it is a ViewInterface. Otherwise a new view is
                // built for the row's data type.
                if (convertView instanceof ViewInterface) {
                    retView = (ViewInterface) convertView;
                } else {
                    // Build view {based on Type}
                    retView = ViewFactory.getView(mSmartActivity, baseData.mDataType, true);
                }

                // Set common theme and data values
                retView.setTheme(themeData);
                // Theme and data are applied again on every call, because a recycled view still
                // holds the previous row's values.
                retView.setData(baseData);

                // Set metadata (for clicks)
                retView.setMetaData(META_MENU_ITEM_ID, Integer.toString(menuItemId));

                // Set the text to be displayed
                if(isDropdownMenu && !AppUtility.isValidString(baseData.mDisplayText)
                        && !AppUtility.isValidString(baseData.mDisplayTextSelected))
                {
                    // A dropdown row with neither display text nor selected display text shows
                    // only the menu item's icon. Slide-out rows always take the text path, even
                    // when it is empty.
                    retView.setIconResource(smartMenuItem.getIconRes());
                }
                else
                {
                    retView.setComponentText(baseData.mDisplayText);
                }

                // Set the selected value
                retView.setToggled(smartMenuItem.getIsSelected());
            }

            // Don't break if failed to retrieve item properly
            View returnedView = null;
            if(retView != null) {
                returnedView = retView.getView();
            }else{
                // For whatever reason could not inflate view
                returnedView = new View(mSmartActivity);
                // GONE keeps the placeholder from taking space in the list.
                returnedView.setVisibility(View.GONE);
            }

            return returnedView;
        }

    } // End class
}
