package com.lormeno.mobileapp.modules.lists;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.dialogs.RefineAlert;
import com.lormeno.mobileapp.dialogs.SearchAlert;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.lists.classesmenu.ClassesListFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Abstract class inherited by all list modules.
 *
 */
public abstract class SmartListModuleBase extends  SmartModuleBase
        implements SearchAlert.SearchRefineDialogListener, OnModuleLoaderStateChange {

    /**
     * This is a different string from the "key_classificationId" key that SmartListFragmentBase
     * reads.
     */
    public static final String KEY_CLASSIFICATION_ID = "key_classification_id";
    /**
     * Static, so its value is shared by every list module instance.
     */
    public static boolean sBookMarksFound = false;
    protected ModuleLoader mModuleLoader;
    protected String mSLClassificationId;
    protected ConfigJsonClassesMenuData mClassesMenuConfigData;
    protected SearchAlert mSearchAlert;
    protected RefineAlert mRefineAlert;
    private boolean mIsRefresh;
    protected JSONObject mViewsConfigJO;
    private boolean mAllowFoldersView = true;

    protected void setAllowFoldersView(boolean state) {
        mAllowFoldersView = state;
    }

    /**
     * Extract any provided parameter data.
     *
     * @param context instance of the associated activity.
     */
    @Override
    public void onAttach(Context context) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onAttach()",
                    context, "---");
        }
        super.onAttach(context);

        if (getArguments() != null) {
            String guid = getArguments().getString("key_guid");
            DebugLog.d("onAttach: guid=" + guid);
            // A null guid in the arguments leaves any previously selected guid in place.
            if (guid != null) setSelectedItemGuid(guid);
        }
    }

    /**
     * Called when the fragment is first created.  Sets up the module loader and parses
     * the classes menu config.
     *
     * @param savedInstanceState Bundle object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreate()",
                    savedInstanceState, "---");
        }
        super.onCreate(savedInstanceState);

        // get the module loader.
        mModuleLoader = new ModuleLoader(mSmartActivity);
        // This module receives every loader callback, including completion and errors.
        mModuleLoader.setStateChangeListener(this);

        // parse the views config block (where this module view is located).
        if (mModuleConfigJO != null) {
            mViewsConfigJO = mModuleConfigJO.optJSONObject("views");
            // The classes menu is parsed only when both the module JSON and its "views" block
            // exist; otherwise hasClassesMenu() returns false.
            if (mViewsConfigJO != null) {
                mClassesMenuConfigData = ParseConfigDataUtils.
                        parseClassesMenu(mViewsConfigJO, "classesMenu", false);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreateView()", inflater, container,
                    savedInstanceState, "---");
        }

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // With a selected guid being deep-linked, the view from super is dropped and the module
        // fragment is not inflated.
        if (!TextUtils.isEmpty(mSelectedItemGuid) && isLaunchingDeeplinkGuid()) {
            v = null; // bail out until we inflate the detail layout.
        } else {
            inflateModuleFragment();
        }
        return v;
    }

    @Override
    public void onResume() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onResume()", "---");
        super.onResume();
        // With arguments present, the selected guid is kept across resumes.
        if (getArguments() == null) { // Wipe out any previously selected guid.
            setSelectedItemGuid(null);
        }
    }

    /**
     * Handle a device configuration change.
     *
     * @param newConfig new hardware state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Option Menu handler.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.options_menu_item_list_refine) {
            // Each dialog is created once and then reused on later selections.
            if (mRefineAlert == null) {
                mRefineAlert = new RefineAlert(mSmartActivity, this, mModuleConfigData);
            }
            mRefineAlert.showAlert(true);
        } else if (menuItemId == R.id.options_menu_item_list_search) {
            if (mSearchAlert == null) {
                mSearchAlert = new SearchAlert(mSmartActivity, this, mModuleConfigData);
            }
            mSearchAlert.showAlert(true);
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void handleOKClick() {
        // Confirming the search or refine dialog rebuilds the module fragment.
        inflateModuleFragment();
    }

    public void showEmptyList() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "showEmptyList()", "---");
        }
        // Cleared first so the empty list does not carry an old selection.
        resetSelectedItemGuid();
        Fragment fragment = SmartDetailViewFragment.newInstanceEmptyList(mSelectedMboId);
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, false);
    }
    /**
     * Helper method used to determine whether folders are shown for navigation.
     *
     * @return true if folders view is allowed and they are used for navigation, false otherwise.
     */
    protected boolean isFoldersView() {
        // Needs all three: folders allowed, general config present, and its folders-as-navigation
        // flag set.
        return mAllowFoldersView && mGeneralConfigJsonData != null &&
                mGeneralConfigJsonData.mUseFoldersAsNav;
    }

    /**
     * Helper method used to determine if a classes menu option has been specified in this modules
     * JSON configuration file.
     *
     * @return true if the config JSON configuration file specifies that a classes menu is required.
     */
    protected boolean hasClassesMenu() {
        return mClassesMenuConfigData != null;
    }

    /**
     * Change the displayed fragment to the classes menu selector.
     *
     */
    protected void launchClassesMenuList() {
        String mboId = mModuleConfigData.mboId;
        // Requires mConfigJsonData and its generalData to be non-null.
        String contentUrl = mConfigJsonData.generalData.mSourceURL;
        // Set on the shared static flag and not reset here, so every list fragment sees it
        // afterwards.
        SmartListFragmentBase.sIsClassesMenu = true;
        DebugLog.d("launchClassesMenuList: mClassificationId=" + mSLClassificationId);
        Fragment fragment;
        // A selected guid takes precedence: its detail view opens instead of the classes list.
        if (AppUtility.isValidString(mSelectedItemGuid)) {
            fragment = SmartDetailViewFragment.newInstance(mboId, mSelectedItemGuid, null);
        } else {
            fragment = ClassesListFragment.newInstance(mboId, contentUrl, mSLClassificationId);
        }
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, false);
    }

    // START OnModuleLoaderStateChange interface implementation.
    @Override
    public void onModuleLoaderStart() {
        DebugLog.d("onModuleLoaderStart: ");
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
        if (moduleConfigData != null) {
            DebugLog.d("onModuleConfigDataReady: type=" + moduleConfigData.dataType);
        }
    }

    @Override
    public void onModuleContentTableReady() {
        DebugLog.d("onModuleContentTableReady: ");
    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        DebugLog.d("onModuleLoaderComplete: moduleContainer=" + moduleContainer);
        if (mIsRefresh) {
            // Cleared before launching, so only the first completion after a refresh goes through
            // the back stack.
            mIsRefresh = false;
            // Replace module with new data using the back stack.
            mSmartActivity.launchModuleContainer(moduleContainer, true);
            // Force the activity to pop fragment added using back stack.
            mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
        } else { // Not using back stack.
            mSmartActivity.launchModuleContainer(moduleContainer, false);
        }
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.d("errorMsg=" + ModuleLoader.getMsgString(errorCode));
        switch (errorCode) {
            case 14: // permission not granted
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;
            // All other error codes are only logged.
            default:
                break;
        }
    }
    // END OnModuleLoaderStateChange interface implementation.

}
