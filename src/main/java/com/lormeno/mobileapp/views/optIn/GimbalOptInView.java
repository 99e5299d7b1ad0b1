/*
 * Gimbal opt-in screen built on OptInView. A static flag marks it as showing from onCreate to
 * onDestroy, and back navigation is blocked for that time except while a web overlay is open.
 * onStart puts the module's display name in the toolbar, and onStop restores the old title and
 * reapplies toolbar and bottom navigation visibility. Submit records that the one-shot opt-in was
 * taken, activates Gimbal, enables it through the running service or starts the service, and then
 * pops this screen. Cancel records the same flag, sets the settings checkbox to the value passed
 * in, and pops this screen.
 */
package com.lormeno.mobileapp.views.optIn;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalPrefs;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.components.gimbal.background.MsGimbalEventService;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GimbalOptInView extends OptInView {
    /**
     * Captured in onStart and written back in onStop.
     */
    private String oldToolbarTitle;  // used to restore the old string if we have changed it

    private static final String KEY_GIMBAL_ENABLED = "gimbal_enabled";
    private static final String KEY_TOOLBAR = "toolbar_key";
    public static final String GIMBAL_OPTIN_TAG = "gimbal_opt_in";

    /**
     * Static, so one value is shared by every instance.
     */
    private static boolean sShowingGimbalOptIn = false;
    public static boolean isShowingGimbalOptIn(){
        return sShowingGimbalOptIn;
    }
    public static void setShowingGimbalOptIn(boolean isShowing){
        sShowingGimbalOptIn = isShowing;
    }
    public static GimbalOptInView newInstance(Context context, String configUrl, String mboId, boolean gimbalEnabled) {
        // The toolbar title is read from the module's stored config when the fragment is created.
        String toolbarTitle = String.valueOf(AppConfigDataPrefs.getInstance(context).getModuleConfigDataFromPrefs(mboId).displayName);
        Bundle args = new Bundle();
        args.putString(KEY_TOOLBAR, toolbarTitle);
        args.putString("key_configUrl", configUrl);
        args.putString("key_mboId", mboId);
        // Kept so that cancel can put the settings checkbox back to this value.
        args.putBoolean(KEY_GIMBAL_ENABLED, gimbalEnabled);

        GimbalOptInView frag = new GimbalOptInView();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base classes load or
        // download config.
        setShowingGimbalOptIn(true);
        super.onCreate(savedInstanceState);
        setBlockBack(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        UpIconWrapper.setsOptInViewStarted(true);
        super.onStart();
        Bundle args = getArguments();  // this gives you the toolbar title for the opt in view
        // The title is swapped only when the toolbar exists and a title argument was supplied.
        if (mSmartToolbar != null && args.containsKey(KEY_TOOLBAR)) {
            oldToolbarTitle = mSmartToolbar.getToolbar().getTitle().toString();
            mSmartToolbar.setToolbarTitle(200, args.getString(KEY_TOOLBAR));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        UpIconWrapper.setsOptInViewStarted(false);
        // restore the old toolbar string, and make sure the toolbar, if shouldShow is false in the app config, is hidden again
        if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
            mSmartToolbar.setToolbarTitle(oldToolbarTitle);
            //noinspection ConstantConditions
            mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
        }

        if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig()) {
            mSmartBottomNav.showOrHide();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        setShowingGimbalOptIn(false);
        setBlockBack(false);
        super.onDestroy();
    }

    @Override
    void handleOptInSubmit() {
        // Submit and cancel both record that the one-shot opt-in was taken.
        GimbalPrefs.setOneShotOptInTaken(mSmartActivity);
        GimbalUtils.setGimbalActive(mSmartActivity, true);
        boolean serviceRunning = MsGimbalEventService.isRunning(mSmartActivity);
        DebugLog.d("serviceRunning=" + serviceRunning);
        // A running service is enabled through GimbalManager; otherwise the service is started.
        if (serviceRunning){
            GimbalManager mgr = GimbalManager.getInstance(mSmartActivity, mSmartApplication);
            mgr.enableGimbal();
        } else {
            MsGimbalEventService.startServiceIfNotRunning(mSmartActivity);
        }
        // This screen is popped synchronously first, so the current fragment read below is the one
        // underneath and the up icon matches it.
        mSmartActivity.smartPopBackStackImmediate(false);
        mSmartActivity.enableToolbarAndBottomNavView();

        Fragment curFrag = mSmartActivity.getCurrentViewFragment();
        mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(curFrag);
    }

    @Override
    void handleCancel() {
        GimbalPrefs.setOneShotOptInTaken(mSmartActivity);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the checkbox is left unchanged; without the key it is set to
            // false.
            GimbalSettingsFragment.setGimbalServicesChkbox(args.getBoolean(KEY_GIMBAL_ENABLED, false));
        }
        mSmartActivity.smartPopBackStackImmediate(false);
        mSmartActivity.enableToolbarAndBottomNavView();
        Fragment curFrag = mSmartActivity.getCurrentViewFragment();
        mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(curFrag);
    }

    @Override
    void handleOverridingUrl(String url) {
        // keep the opt-in flagged as showing and allow back while the web overlay is open
        setShowingGimbalOptIn(true);
        setBlockBack(false);
        ModuleUtilities.launchWebviewOverlay(mSmartActivity, url, true);
    }
}
