/*
 * Hosts either the RSS list or one item's detail view in the module content area, choosing between
 * them by whether mSelectedItemGuid is set. A list tap comes back through onListContentItemClick
 * and relaunches the container; constructModuleContainer builds that container with the mboId and
 * guid as arguments, and onCreate restores the guid from them. The options menu is rebuilt for
 * each mode: search and refine for the list, share and optional bookmark for the detail, plus
 * alert items when the module config has "customAlert". The content URL prefers
 * generalData.mSourceURL over the module config's contentUrl.
 */
package com.lormeno.mobileapp.modules.lists.rssfeed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.utilities.AppUtility;

public class RssFeedModule extends SmartListModuleBase implements RssFeedListFragment.OnListContentClickListener {

    protected String mContentUrl = null;

    /**
     * Returns the general source URL, falling back to the module config's contentUrl only when
     * that URL is null.
     */
    protected String getContentUrl() {
        return mConfigJsonData.generalData.mSourceURL != null ? mConfigJsonData.generalData.mSourceURL : mModuleConfigData.contentUrl;
    }

    public static RssFeedModule newInstance() {
        return new RssFeedModule();
    }

    /**
     * Builds a container for one item: the guid is stored under "key_guid", which onCreate copies
     * into mSelectedItemGuid, so inflateModuleFragment shows the detail view. Folders view is
     * turned off for this container.
     */
    public static RssFeedModule newInstance(String mboId, String itemGuid) {
        Bundle b = new Bundle();
        b.putString("key_mboId", mboId);
        b.putString("key_guid", itemGuid);

        RssFeedModule self = new RssFeedModule();
        self.setArguments(b);
        self.setAllowFoldersView(false);
        return self;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Same precedence as getContentUrl. If neither config object is present, mContentUrl keeps
        // its earlier value, which is null on a new instance.
        if (mConfigJsonData != null && mConfigJsonData.generalData != null) {
            mContentUrl = mConfigJsonData.generalData.mSourceURL;
            if (mContentUrl == null && mModuleConfigData != null) {
                mContentUrl = mModuleConfigData.contentUrl;
            }
        }
        else {
            if (mModuleConfigData != null) {
                mContentUrl = mModuleConfigData.contentUrl;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set item guid from arguments if available
        Bundle args = getArguments();
        if (args != null) {
            // Only the guid is restored here; the "key_mboId" argument is not read in this class.
            if (args.containsKey("key_guid")) {
                mSelectedItemGuid = args.getString("key_guid");
            }
        }
    }

    @Override
    public void onModuleLoaderStart() {
        super.onModuleLoaderStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Processing for launching fragments based on guid
        Bundle args = getArguments();
        // Only a module made by the no-argument newInstance has no arguments, so only that case
        // resets the selected guid. A container built for an item keeps its selection.
        if (args == null) {
            resetSelectedItemGuid();
        }
    }

    @Override
    protected void inflateModuleFragment() {
        Fragment fragment;

        // "addToBackStack" false
        if (mSelectedItemGuid != null) {
            // Detail view
            fragment = SmartDetailViewFragment.newInstance(mSelectedMboId, mSelectedItemGuid, mContentUrl);
        } else {
            // RSS list view
            fragment = RssFeedListFragment.newInstance(mSelectedMboId, mContentUrl);
        }

        // The content is replaced without a back-stack entry. Back navigation between list and
        // detail comes from the addBackStack flag that onListContentItemClick passes when
        // relaunching.
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, false);
    }
    @Override
    protected FragmentBase constructModuleContainer(String mboId, String itemGuid) {
        // Builds the next container from the mboId and guid, so the new instance opens in detail
        // mode when the guid is non-null.
        return RssFeedModule.newInstance(mboId, itemGuid);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clear previous module items before adding module menu items
        mSmartOptionsMenu.clearMenu();

        // clearMenu runs first, so items appended by an earlier module or mode do not pile up.
        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.LocationMap);

        if (mModuleConfigJO != null) {
            // In list mode the alert-preferences item is added. In detail mode the per-item toggle
            // is added only when the stored alert type is exactly "manual".
            if (mModuleConfigJO.has("customAlert")) {
                CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId);
                if (mSelectedItemGuid == null) {
                    mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertPrefs);
                }
                else {
                    if (customAlertPrefs.getAlertType().equals("manual"))
                        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertManualToggle);
                }
            }
        }

        if (mSelectedItemGuid == null) {
            // list

            if (mSmartOptionsMenu.enableSearchItem(mModuleConfigData.mboId)) {
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.SearchMenuItem);
            }
            if (mSmartOptionsMenu.enableRefineItem(mModuleConfigData.mboId)) {
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefineMenuItem);
            }
        }

        // detail?
        if (mSelectedItemGuid != null) {
            // The bookmark item is added only when the static sBookMarksFound flag is set, while
            // Share is always added for a detail view.
            if (sBookMarksFound)
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.BookmarkMenuItem);
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Share);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hide the location settings item
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_location_settings, false);

        // findItem is null when onCreateOptionsMenu did not add the item for the current mode, so
        // each icon update is skipped then. The preferences icon shows "on" when at least one
        // alert time is stored.
        if(menu.findItem(R.id.options_menu_item_alert_prefs) != null) {
            CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId);
            // Change the alert pref icon based on whether alerts are currently set
            if (customAlertPrefs.getAlertTimesInSecs().size() > 0) {
                menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_on);
            } else {
                menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_off);
            }
        }
        if(menu.findItem(R.id.options_menu_item_alert_item_toggle) != null) {
            // The toggle icon shows "on" when the displayed item already has an active alert.
            CustomAlertManager mgr = CustomAlertManager.getInstance(mSmartActivity);
            boolean activeAlert = mgr.isActiveAlert(mModuleConfigData.mboId, mSelectedItemGuid);
            if (activeAlert) {
                menu.findItem(R.id.options_menu_item_alert_item_toggle).setIcon(R.drawable.ic_alert_on);
            } else {
                menu.findItem(R.id.options_menu_item_alert_item_toggle).setIcon(R.drawable.ic_alert_off);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.options_menu_item_alert_item_toggle:
                CustomAlertManager mgr = CustomAlertManager.getInstance(mSmartActivity);
                boolean activeAlert = mgr.isActiveAlert(mModuleConfigData.mboId, mSelectedItemGuid);
                // The toggle flips the current state: an active manual alert is deleted, otherwise
                // one is added. The item then still goes on to super, and super's result is
                // returned.
                if (activeAlert) {
                    CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mModuleConfigData.mboId, mSelectedItemGuid, false);
                } else {
                    CustomAlertNotifyService.addManualAlert(mSmartActivity, mModuleConfigData.mboId, mSelectedItemGuid, false);
                }
                break;
        }
        result = super.onOptionsItemSelected(item);

        return result;
    }

    /**
     * Implement callback method from list fragment to handle: onListContentItemClick
     * Replace fragment in container with a new Fragment to show the details of the
     * item selected.
     */
    @Override
    public void onListContentItemClick(int position, String mboId, String itemGuid) {

        // This is a null-safe inequality, so the container is relaunched only when the guid
        // differs from the current selection. Tapping the item already shown does nothing, and
        // null against null does nothing either.
        if (itemGuid == null ? mSelectedItemGuid != null : !itemGuid.equals(mSelectedItemGuid)) {

            // By default add to back stack; in landscape mode the detail
            // view is not added to the back stack.
            boolean addBackStack = true;
            // In portrait the change always goes on the back stack. In landscape a detail view
            // (non-null guid) is not added, while a return to the list (null guid) is.
            if (AppUtility.isLandscapeMode(mSmartActivity)) {
                if (itemGuid == null) { // back to list
                    addBackStack = true;
                } else { // showing detail
                    addBackStack = false;
                }
            }

            relaunchModuleContainer(mboId, itemGuid, addBackStack);
        }
    }

    @Override
    public void onModuleContentReady() {
    }

    @Override
    public void onModulePermissionsGranted() {
    }
}
