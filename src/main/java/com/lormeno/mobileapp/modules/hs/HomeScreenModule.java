/*
 * Runs the home screen module: it hosts HomeScreenFragment, receives clicks from the canvas
 * components and opens deeplinks. When its arguments carry a launch deeplink that names a known
 * module, it stores the URI's guid, starts a ModuleLoader for that module and shows no view of its
 * own. The loader calls back here, and onModuleLoaderComplete adds the guid to the loaded
 * fragment's arguments before launching it. Component clicks go to a FlexButtonHandler built in
 * onCreate. onStart and onDestroyView set and clear a flag in UpIconWrapper.
 */
package com.lormeno.mobileapp.modules.hs;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * HomeScreenModule - A Module (similar to a fragment) that includes a View
 * type called the HomeScreenCanvasView linked to the Apps Module Config Json.
 *
 */
public class HomeScreenModule extends SmartModuleBase implements View.OnClickListener, OnModuleLoaderStateChange {

    public static final int MAX_SIZE = 200;
    /**
     * Built in onCreate from the module's mbo id, classification id and config; onClick relies on
     * it.
     */
    private FlexButtonHandler mButtonClickHandler;
    /**
     * Guid from a handled deeplink, set by processDeeplinkIntentData, then used once and cleared
     * in onModuleLoaderComplete.
     */
    private String mHSDeepLinkGuid;

    // Static Methods
    public static HomeScreenModule newInstance() {
        final HomeScreenModule fragment = new HomeScreenModule();
        return fragment;
    }

    /***********************************************************
     * HomeScreenModule Constructor
     ***********************************************************/
    public HomeScreenModule() {}

    //*****************************************************************************************//
    //*****************************************************************************************//
    //************************************ OVERRIDES ******************************************//
    //*****************************************************************************************//
    //*****************************************************************************************//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mButtonClickHandler = new FlexButtonHandler(mSmartActivity, mSelectedMboId, mClassificationId, mConfigJsonData);
    }

    /**
     * Override onStart() to be able to update some global boolean variables
     */
    @Override
    public void onStart() {
        // Set before the base onStart runs; onDestroyView clears it before the base teardown.
        UpIconWrapper.setHomeScreenModuleStarted(true);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onCreateOptionsMenu()", menu, inflater, "---");

        // Here the base call comes first; the menu model is cleared after it, and items are then
        // added straight into the menu.
        super.onCreateOptionsMenu(menu, inflater);

        // clear the existing menu items
        mSmartOptionsMenu.clearMenu();

        // Inflate the model "arraylist" into the Menu object
        if(mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
            // The second argument is 1 when the toolbar exists and is shown in the app config,
            // otherwise 0.
            mSmartOptionsMenu.addItemsToMenu(menu, 1);
        }
        else {
            mSmartOptionsMenu.addItemsToMenu(menu, 0);
        }
    }

    @Override
    public void onDestroyView() {
        UpIconWrapper.setHomeScreenModuleStarted(false);
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new instance gets no arguments, so a deeplink held in this module's arguments is not
        // processed again.
        super.onConfigurationChanged(newConfig);

        // relaunch the HomeScreen so its layout is rebuilt for the new configuration
        mSmartActivity.launchModuleContainer(new HomeScreenModule(), false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");

        if(DebugLog.isInDebugMode()) DebugLog.d("mModuleConfigXmlData.mNavDisplayName: " + this.mModuleConfigData.displayName);

        // Process Deeplink IF we have it
        Bundle bundle = getArguments();
        if(bundle != null) {

            final Uri deeplinkUri = bundle.getParcelable("key_deeplink_uri_launch");

            // if the deeplink is not handled, continue down the standard load path
            if(deeplinkUri != null) {
                // A handled deeplink returns null, so this module shows no view while the
                // ModuleLoader opens the target. The key is removed so later checks of these
                // arguments, including the one in inflateModuleFragment, no longer see the link.
                if (processDeeplinkIntentData(deeplinkUri)) {
                    bundle.remove("key_deeplink_uri_launch");
                    return null;
                }
                // An unhandled link (a host other than launch, or an mboId that is home, invalid
                // or unknown) runs the inherited tryLaunchAttachedDeeplink and then the normal
                // view build below.
                tryLaunchAttachedDeeplink();
            }
        }

        // Saved state is not passed to the base view build.
        final View view = super.onCreateView(inflater, container, null);
        inflateModuleFragment();

        return view;
    }

    @Override
    protected void inflateModuleFragment() {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "inflateModuleFragment()", "---");

        // Only Load the Homescreen fragment if there is NO NEW deeplinkUri
        final Bundle bundle = getArguments();
        // While the deeplink key is still in the arguments, the home screen fragment is not
        // placed; with no arguments at all it is.
        if(bundle == null || !bundle.containsKey("key_deeplink_uri_launch")) {
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, HomeScreenFragment.newInstance(), null, false, true);
        }
    }

    @Override
    public void onClick(final View view) {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onClick()", view, "---");

        // Views that are not ViewInterface components are ignored.
        if(!(view instanceof ViewInterface)) {
            return;
        }

        final ViewInterface currentComp = (ViewInterface) view;
        mButtonClickHandler.processClick(currentComp, false);
    }

    @Override
    public void onModuleLoaderStart() {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onModuleLoaderStart()", "---");
    }

    @Override
    public void onModulePermissionsGranted() {
        // Not used for HomeScreen
    }

    @Override
    public void onModuleConfigDataReady(final ConfigJsonModuleData moduleConfigData) {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onModuleConfigDataReady()", moduleConfigData, "---");
    }

    @Override
    public void onModuleContentTableReady() {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onModuleContentTableReady()", "---");
    }

    @Override
    public void onModuleContentReady() {
        // Not used for HomeScreen
    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleHomeFrag) {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onModuleLoaderComplete()", moduleHomeFrag, "---");

        DebugLog.d("mHSDeepLinkGuid="+mHSDeepLinkGuid);
        // A guid stored by a handled deeplink is added to the loaded fragment's arguments as
        // key_guid, with a new Bundle created if the fragment had none. It is then cleared so it
        // applies to one launch only.
        if(AppUtility.isValidString(mHSDeepLinkGuid)) {
            // Start the Deeplink sub-module (within the HomeScreen)
            Bundle bundle = moduleHomeFrag.getArguments();
            if(bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("key_guid", mHSDeepLinkGuid);
            moduleHomeFrag.setArguments(bundle);

            mHSDeepLinkGuid = null; // clear it
        }

        // Launch The fragment
        mSmartActivity.launchModuleContainer(moduleHomeFrag, true);
    }

    @Override
    public void onModuleLoaderError(final int errorCode) {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onModuleLoaderError()", ModuleLoader.getMsgString(errorCode), "---");

        switch(errorCode) {
            // Error code 14 gets the permission-not-granted toast; every other code shows the
            // generic module loader error.
            case 14:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;

            default:
                AppUtility.showError(mSmartActivity, R.string.module_loader_error);
                break;
        }
    }

    private boolean processDeeplinkIntentData(final Uri deeplinkUri) {
        // Never changes; it is returned only from the branch that starts a module, and every other
        // path returns false.
        boolean result = true;
        final String scheme = deeplinkUri.getScheme();
        final String auth  = deeplinkUri.getAuthority();
        final String host  = deeplinkUri.getHost();
        final String path  = deeplinkUri.getPath();
        final String query = deeplinkUri.getQuery();
        // Scheme, authority, path, query and this guid are only logged; routing uses the host and
        // the UriUtils helpers.
        final String quidParm = deeplinkUri.getQueryParameter("guid");

        DebugLog.d(String.format("data uri=%s", deeplinkUri.toString()));
        DebugLog.d(String.format("schme=%s, auth=%s, host=%s, path=%s\n" +
                " query:%s, quid:%s", scheme, auth, host, path, query, quidParm));

        // Ex: app://launch/liveblocks?guid=1234
        if("launch".equals(host)) {

            final String mboId = UriUtils.getMboIdFromIntentData(deeplinkUri);
            DebugLog.d("mboId="+mboId);

            // A home target is only logged and falls through to return false, so onCreateView
            // treats it as unhandled.
            if ("home".equals(mboId)) {
                DebugLog.d("launch home");
            }
            else if(AppUtility.isValidString(mboId)) {
                // Stored before the module lookup, so it stays set even when the lookup fails and
                // the toast is shown.
                mHSDeepLinkGuid = UriUtils.getGuidFromIntentData(deeplinkUri);
                final AppConfigDataPrefs appDataPrefs = AppConfigDataPrefs.getInstance(mSmartActivity);
                final ConfigJsonModuleData moduleData = appDataPrefs.getModuleConfigDataFromPrefs(mboId);
                if(moduleData != null) {
                    // Starts the loader with this module as its listener; the callbacks above
                    // finish the launch.
                    hsStartModule(moduleData.id);
                    return result;
                }

                // An mboId with no saved module config shows an invalid-deeplink toast and is
                // reported unhandled.
                Toast.makeText(mSmartActivity, R.string.Invalid_deeplink, Toast.LENGTH_SHORT).show();
                DebugLog.d("Module not found: mboId="+mboId);
            }
        }

        return false;  // deeplink not handled
    }

    private void hsStartModule(final String moduleId) {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "hsStartModule()", moduleId, "---");
        ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity, this);
        moduleLoader.start(moduleId, false);
    }

    @Override
    protected void logAnalytics() {
        // Logs under the AppBlocks category with the module's display name and data type, plus an
        // empty final value.
        AnalyticsAgent.logEvent(mSmartActivity, "AppBlocks", mModuleConfigData.displayName, mModuleConfigData.dataType, "");
    }

}
