package com.lormeno.mobileapp.modules.lists.menulist;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * MenuListModule is a Module for displaying DCM config JSON data for the Menu List Module.
 * <ul>
 * <li>1) load JSON config data</li>
 * <li>2) populate listview from array adapter</li>
 * </ul>
 */
public class MenuListModule extends SmartListModuleBase implements MenuListFragment.OnMenuListClickListener {

    /**
     * Default Constructor (No-Op).
     */
    public MenuListModule() {
    }

    /**
     * New Instance of MenuListModule.
     * @return a new instance of the MenuListModule class.
     */
    public static MenuListModule newInstance() {
        // The fragment framework recreates modules through the public no-argument constructor, so
        // construction stays empty.
        return new MenuListModule();
    }

    /**
     * Create Options Menu.
     * Clears the options menu before the default handling.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreateOptionsMenu()", menu, inflater, "---");
        }
        // The menu is emptied before the base class fills it, so only the items it adds remain.
        mSmartOptionsMenu.clearMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * inflate MenuListFragment
     */
    @Override
    protected void inflateModuleFragment() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "inflateModuleFragment()", mModuleConfigData, "---");
        }

        // mModuleConfigData must be non-null here; its mboId selects the fragment's config.
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, MenuListFragment.newInstance(mModuleConfigData.mboId), false);
    }

    /**
     * analyticsTracker - returns the module name used for tracking
     */
    @Override
    protected String analyticsTracker() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "analyticsTracker()", "---");
        }
        // Tracking uses the module's display name, so mModuleConfigData must be set.
        return mModuleConfigData.displayName;
    }

    /**
     * Called when a menu list item is clicked; loads the item's target module.
     * @param position            - position within adapter.
     * @param childData           - ConfigJsonChildData for the selected Item.
     */
    @Override
    public void onMenuListItemClick(final int position, final ConfigJsonChildData childData) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onMenuListItemClick)", position, childData, "---");
        }

        // Items without a target only log. A target with an empty id is ignored.
        if (childData.mAppBlockTarget == null) {
            DebugLog.d("onMenuListItemClick: appBlockConfigData is null");
        } else if (AppUtility.isValidString(childData.mAppBlockTarget.id)) {
            mModuleLoader.start(childData.mAppBlockTarget.id, false);
        }
    }

    @Override
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleContentReady() {
    }

    @Override
    public void onModuleLoaderComplete(final Fragment moduleContainer) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onModuleLoaderComplete()", moduleContainer, "---");
        }

        // A null container from the loader is dropped and nothing is launched.
        if (moduleContainer != null) {
            mSmartActivity.launchModuleContainer(moduleContainer, true);
        }
    }

    /**
     * onModuleLoaderError - override to provide our own modal error messages
     * @param errorCode - Module Loaders error code
     */
    @Override
    public void onModuleLoaderError(int errorCode) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onModuleLoaderError()", ModuleLoader.getMsgString(errorCode), "---");
        }
        // Code 14 shows the permission toast. Every other code shows the generic module loader
        // error.
        switch (errorCode) {
            case 14:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;
            default:
                AppUtility.showError(mSmartActivity, R.string.module_loader_error);
        }
    }
}
