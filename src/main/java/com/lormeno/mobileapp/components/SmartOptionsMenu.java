package com.lormeno.mobileapp.components;

import android.content.ContentValues;
import android.view.Menu;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/************************************************************************************
 * File: SmartOptionsMenu.java
 * Description: The SmartOptionsMenu class handles the state management for the
 * Options Menu in SmartModule activities.
 */
public class SmartOptionsMenu {
	// Define common options menu items.
	public static final SmartOptionsMenuItem SettingsMenuItem = new SmartOptionsMenuItem(
			R.id.options_menu_item_global_settings, R.string.options_menu_item_Settings,
			R.drawable.ic_settings);
	/**
	 * These items are single shared instances, so a setter such as setShowAsAction, setTitle or
	 * setIcon called on one changes it for every SmartOptionsMenu that holds it.
	 */
	public static final SmartOptionsMenuItem RefreshMenuItem = new SmartOptionsMenuItem(
			R.id.options_menu_item_list_refresh, R.string.options_menu_item_Refresh,
			R.drawable.ic_refresh);
	public static final SmartOptionsMenuItem RefineMenuItem = new SmartOptionsMenuItem(
			R.id.options_menu_item_list_refine, R.string.options_menu_item_Refine,
			R.drawable.ic_filter);
	public static final SmartOptionsMenuItem SearchMenuItem = new SmartOptionsMenuItem(
			R.id.options_menu_item_list_search, R.string.options_menu_item_Search,
			R.drawable.ic_magnifying);
	public static final SmartOptionsMenuItem BookmarkMenuItem = new SmartOptionsMenuItem(
			R.id.options_menu_item_bookmark, R.string.options_menu_item_AddBookmark, R.drawable.ic_bookmark_add);
	public static final SmartOptionsMenuItem BackMenuItem = new SmartOptionsMenuItem(R.id.options_menu_item_ct_back,
			R.string.options_menu_item_Back, R.drawable.ic_arrow_back);
	public static final SmartOptionsMenuItem ForwardMenuItem = new SmartOptionsMenuItem(R.id.options_menu_item_ct_forward,
			R.string.options_menu_item_Forward, R.drawable.ic_arrow_foward);
	public static final SmartOptionsMenuItem LocationMap = new SmartOptionsMenuItem(R.id.options_menu_item_location_settings,
			R.string.options_menu_item_LocationSettings, R.drawable.ic_location);
	public static final SmartOptionsMenuItem PGCamera = new SmartOptionsMenuItem(R.id.options_menu_item_pg_camera,
			R.string.options_menu_item_Camera, R.drawable.ic_camera);
	public static final SmartOptionsMenuItem Navigate = new SmartOptionsMenuItem(R.id.options_menu_item_rv_navigate,
			R.string.options_menu_item_Navigate, R.drawable.ic_navigate);
	public static final SmartOptionsMenuItem Checkmark = new SmartOptionsMenuItem(R.id.options_menu_item_reg_submit,
			R.string.options_menu_item_Submit, R.drawable.ic_check);
	public static final SmartOptionsMenuItem EditItem = new SmartOptionsMenuItem(R.id.options_menu_item_reg_edit,
			R.string.options_menu_item_Edit, R.drawable.ic_edit);
	public static final SmartOptionsMenuItem Remove = new SmartOptionsMenuItem(R.id.options_menu_item_reg_cancel,
			R.string.options_menu_item_Cancel, R.drawable.ic_remove);
	public static final SmartOptionsMenuItem Share = new SmartOptionsMenuItem(R.id.options_menu_item_share,
			R.string.options_menu_item_Share, R.drawable.ic_share);
	public static final SmartOptionsMenuItem AlertPrefs = new SmartOptionsMenuItem(R.id.options_menu_item_alert_prefs,
			R.string.options_menu_item_AlertPrefs, R.drawable.ic_alert_on);
	public static final SmartOptionsMenuItem AlertManualToggle = new SmartOptionsMenuItem(R.id.options_menu_item_alert_item_toggle,
			R.string.options_menu_item_AlertToggle, R.drawable.ic_alert_off);
    /**
     * This uses the same title string as LocationMap but a different id, so handlers must tell the
     * two apart by item id, not by title.
     */
    public static final SmartOptionsMenuItem FlexLocationSettings = new SmartOptionsMenuItem(R.id.options_menu_item_flex_loc_settings,
            R.string.options_menu_item_LocationSettings, R.drawable.ic_define_location_32);

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException. The Back, Refresh, Forward order becomes the display order
     * once the list is passed to appendItemListToOptionsMenu, which copies the entries into
     * mMenuItems.
     */
    public static final List<SmartOptionsMenuItem> WebViewItems = Arrays.asList(BackMenuItem, RefreshMenuItem, ForwardMenuItem);

	// Reference of the SmartActivity calling the SmartOptionsMenu.
	private SmartModuleActivity mSmartActivity;
	// Variable to hold the list of current option menu items.
	private ArrayList<SmartOptionsMenuItem> mMenuItems;
	// Boolean to indicate if the current menu item is bookmarked.
	private boolean mAllowBookmarkItem = true;
	// Boolean to indicate if the module item is shareable.
	private boolean mAllowSharableItem;
	
	/************************************************************************************
	 * Function:    SmartOptionsMenu(SmartModuleActivity)
	 * 
	 * Description: The constructor for the SmartOptionsMenu.
	 * 
	 * Inputs:      SmartModuleActivity activity - The calling activity.
	 * Returns:     void
	 ***********************************************************************************/	
	public SmartOptionsMenu(SmartModuleActivity activity) {
        // Initialize the OptionsMenuItems list.
		mMenuItems = new ArrayList<SmartOptionsMenuItem>();

        // Set the calling SmartActivity.
        mSmartActivity = activity;	
	} // End SmartOptionsMenu(SmartModuleActivity)

	/**
	 * Bookmarking starts allowed and sharing starts disallowed until the setters change them. The
	 * show*MenuItem helpers take their own boolean rather than reading these flags.
	 */
	public boolean isAllowBookmarkItem() {
		return mAllowBookmarkItem;
	}

	public void setAllowBookmarkItem(boolean allowBookmarkItem) {
		this.mAllowBookmarkItem = allowBookmarkItem;
	}

	public boolean isAllowSharableItem() {
		return mAllowSharableItem;
	}

	public void setAllowSharableItem(boolean allowSharableItem) {
		this.mAllowSharableItem = allowSharableItem;
	}

    /************************************************************************************
     * Function:    enableSearchItem()
     *
     * Description: Perform query to determine if any of the current items
     * contain keywords.
     *
     * Inputs:      String currentListMboId - module view mbo id
     * Returns:     boolean - true = search item will be added
     ***********************************************************************************/
    public boolean enableSearchItem(String currentListMboId) {
        // The check avoids building the debug log arguments when not in debug mode.
        if (DebugLog.isInDebugMode())
            DebugLog.d("+++", "enableSearchItem()", currentListMboId, "---");

        // The item stays disabled unless the count query returns a positive number.
        boolean enableItem = false;

        // Get the current module list data object
        ListDataTable listDataTable = new ListDataTable(mSmartActivity, currentListMboId);

        // query the list data for keywords.
        String sql = "SELECT COUNT(*) FROM " + listDataTable.getTableName() +
                " WHERE keyword NOT NULL AND TRIM(keyword) <> '' ";

        // Rows whose keyword is NULL, empty or only spaces are not counted; SQLite TRIM with one
        // argument strips spaces only.
        ArrayList<ContentValues> rowCount = listDataTable.rawQueryTable(sql);

        // The result holds a single row whose only column is keyed by the literal text "COUNT(*)".
        // Adding an alias to the SELECT would change that key and make the lookup return null.
        if (rowCount != null) {
            // Get the row count
            Integer numRows = listDataTable.rawQueryTable(sql).get(0).getAsInteger("COUNT(*)");

            // Enable the search menu item?
            if (numRows != null && numRows > 0)
                enableItem = true;
        }
        return enableItem;
    }

    /************************************************************************************
     * Function:    enableRefineItem()
     *
     * Description: Perform query to determine if any of the current items
     * contain classification.
     *
     * Inputs:      String currentListMboId - module view mbo id
     * Returns:     boolean - true = refine item will be added
     ***********************************************************************************/
    public boolean enableRefineItem(String currentListMboId) {
        // The same guard as in enableSearchItem avoids building the log arguments outside debug
        // mode.
        if (DebugLog.isInDebugMode())
            DebugLog.d("+++", "enableRefineItem()", currentListMboId, "---");

        boolean enableItem = false;

        // Get the current module list data object
        ListDataTable listDataTable = new ListDataTable(mSmartActivity, currentListMboId);

        // query the list data for classifications.
        String sql = "SELECT COUNT(*) FROM " + listDataTable.getTableName() +
                " WHERE classification NOT NULL AND TRIM(classification) <> '' ";

        // This mirrors enableSearchItem but counts rows with a classification that is not blank.
        ArrayList<ContentValues> rowCount = listDataTable.rawQueryTable(sql);

        if (rowCount != null) {
            // Get the row count
            Integer numRows = listDataTable.rawQueryTable(sql).get(0).getAsInteger("COUNT(*)");

            // Enable the refine menu item?
            if (numRows != null && numRows > 0)
                enableItem = true;
        }
        return enableItem;
    }

	/************************************************************************************
	 * Function:    clearMenu()
	 * 
	 * Description: Clears all of the current options menu items.
	 * 
	 * Inputs:      void
	 * Returns:     void
	 ***********************************************************************************/
	public void clearMenu() {
		// Only the pending list is emptied. A Menu already built keeps its items, because
		// addItemsToMenu leaves the Menu untouched when the list is empty.
		mMenuItems.clear();
	} // End clearMenu()
	
	/************************************************************************************
	 * Function:    appendItemToOptionsMenu(SmartOptionsMenuItem)
	 * 
	 * Description: To add an item to the currently displayed options menu.
	 * 
	 * Inputs:      SmartOptionsMenuItem item - add to list
	 * Returns:     void
	 ***********************************************************************************/
	public void appendItemToOptionsMenu(SmartOptionsMenuItem item) {
		if (DebugLog.isInDebugMode())
			DebugLog.d("+++", "addItemToOptionsMenu()", item, "---");

		// Duplicates are not rejected, so appending the same item twice adds two Menu entries with
		// the same id.
		mMenuItems.add(item);
	} 

    /************************************************************************************
     * Function:    removeItemFromOptionsMenu(SmartOptionsMenuItem)
     *
     * Description: To remove an item from the currently displayed options menu.
     *
     * Inputs:      SmartOptionsMenuItem item - remove from list
     * Returns:     void
     ***********************************************************************************/
    public void removeItemFromOptionsMenu(SmartOptionsMenuItem item) {
        if (DebugLog.isInDebugMode())
            DebugLog.d("+++", "removeFromOptionsMenu()", item, "---");

        // SmartOptionsMenuItem does not override equals, so this matches by identity and removes
        // only the first occurrence.
        if (mMenuItems.contains(item))
            mMenuItems.remove(item);
    }

    /************************************************************************************
	 * Function:    appendItemListToOptionsMenu(List<SmartOptionsMenuItem>)
	 * 
	 * Description: To set the entire list of the items to be displayed in the
	 * options menu.
	 * 
	 * Inputs:      List<SmartOptionsMenuItem> - itemList to add to list
	 * Returns:     void
	 ***********************************************************************************/
	public void appendItemListToOptionsMenu(List<SmartOptionsMenuItem> itemList) {
		if (DebugLog.isInDebugMode())
			DebugLog.d("+++", "addItemListToOptionsMenu()", itemList, "---");

		// Items keep their order and go after any already present; the order here is the order
		// shown.
		mMenuItems.addAll(itemList);
	} // End appendItemListToOptionsMenu(List<SmartOptionsMenuItem>)
	
	/************************************************************************************
	 * Function:    addItemsToMenu(android.view.Menu, int)
	 * 
	 * Description: Changes the current options menu in the options menu item.
	 * 
	 * Inputs:      android.view.Menu menu   - The current activity menu.
	 *              int showAsAction - always, never, ifroom...
	 * Returns:     void
	 ***********************************************************************************/
	public void addItemsToMenu(android.view.Menu menu, int showAsAction) {
		// The Menu is cleared and rebuilt only when at least one item is pending. With an empty
		// list, whatever the Menu already shows stays as it is.
		if (DebugLog.isInDebugMode())
			DebugLog.d("+++", "addItemTosMenu()", menu, showAsAction, "---");

		// Make sure there are items to display.
		if (mMenuItems != null && mMenuItems.size() > 0) {
            DebugLog.d("addItemsToMenu: mMenuItems=" + mMenuItems.size());

			// Clear the current menu items.
			menu.clear();
			// Add all of the menu items identified by the mMenuItems list.
			for (SmartOptionsMenuItem menuItem : mMenuItems) {
                DebugLog.d("menu item", menuItem);

				MenuItem mi = null;

                // append menu item by title or resource
                if (menuItem.getTitleRes() > 0)
                    mi = menu.add(0, menuItem.getItemId(), 0, menuItem.getTitleRes());
                else
                    mi = menu.add(0, menuItem.getItemId(), 0, menuItem.getTitle());

				// A non-empty String title always replaces the resource title. A non-null Drawable
				// replaces the icon resource. Items flagged for action get the caller's
				// showAsAction value, for example SHOW_AS_ACTION_IF_ROOM. The rest get 0, which is
				// SHOW_AS_ACTION_NEVER and keeps them in the overflow.
				if (mi != null) {
                    // set title
                    if (menuItem.getTitle() != null && menuItem.getTitle().length() > 0)
                        mi.setTitle(menuItem.getTitle());

                    // set icon
                    if (menuItem.getIcon() != null)
                        mi.setIcon(menuItem.getIcon());
                    else
                        mi.setIcon(menuItem.getIconRes());

					// Set if the menu item appears as an action.
					if (menuItem.getShowAsAction())
						mi.setShowAsAction(showAsAction);
					else
						mi.setShowAsAction(0);
				}
			}
		}
	} // End addItemsToMenu(android.view.Menu, int)

	/************************************************************************************
	 * Function:    getMenuListSize()
	 * 
	 * Description: Helper method that returns the size of the mMenuItems list.
	 * 
	 * Inputs:      void
	 * Returns:     int
	 ***********************************************************************************/
	public int getMenuListSize() {
		// This is the size of the pending list, which can differ from what the Menu currently
		// shows.
		return mMenuItems.size();
	} // End getMenuListSize()
	
	/************************************************************************************
	 * Function:    showBookmarkMenuItem(Menu, boolean)
	 * 
	 * Description: Helper method to turn on or off the bookmark menu item. Shows or
	 * hides bookmark menu item.
	 * 
	 * Inputs:      Menu menu 		   - The current activity menu.
	 * 			    boolean showMenu   - Show or hide the bookmark menu item.
	 * Returns:     void
	 ***********************************************************************************/
	public void showBookmarkMenuItem(Menu menu, boolean showMenu) {
		// Locate the bookmark menu item.
		MenuItem mi = menu.findItem(R.id.options_menu_item_bookmark);
		// If the bookmark menu item is defined.
		if (mi != null) {
			// If bookmarks are allowed.
			if (showMenu) 
				// Allow the menu item and show the icon.
				mi.setVisible(true);
			else
				// Hide the bookmark menu item.
				mi.setVisible(false);
		}
	}
	
	/************************************************************************************
	 * Function:    showSharableMenuItem(Menu, boolean)
	 * 
	 * Description: Helper method to turn on or off the sharable menu item. Shows or
	 * hides sharable menu item.
	 * 
	 * Inputs:      Menu menu 		   - The current activity menu.
	 * 			    boolean showMenu   - Show or hide the sharable menu item.
	 * Returns:     void
	 ***********************************************************************************/
	public void showSharableMenuItem(Menu menu, boolean showMenu) {
		// Locate the share menu item.
		MenuItem mi = menu.findItem(R.id.options_menu_item_share);
		// If the share menu item is defined.
		if (mi != null) {
			// If share is allowed.
			if (showMenu) 
				// Allow the menu item and show the icon.
				mi.setVisible(true);
			else
				// Hide the share menu item.
				mi.setVisible(false);
		}
	}
	
	/************************************************************************************
	 * Function:    showAlertsMenuItem(Menu, boolean)
	 * 
	 * Description: Helper method to turn on or off the alerts menu item. Shows or
	 * hides alerts menu item.
	 * 
	 * Inputs:      Menu menu 		   - The current activity menu.
	 * 			    boolean showMenu   - Show or hide the alerts menu item.
	 * Returns:     void
	 ***********************************************************************************/
	public void showAlertsMenuItem(Menu menu, boolean showMenu) {
		// Locate the alerts menu item.
		MenuItem mi = menu.findItem(R.id.options_menu_item_alert_item_toggle);
		// If the alerts menu item is defined.
		if (mi != null) {
			// If alerts are allowed.
			if (showMenu) 
				// Allow the menu item and show the icon.
				mi.setVisible(true);
			else
				// Hide the alerts menu item.
				mi.setVisible(false);
		}
	}

}
