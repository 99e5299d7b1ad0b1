package com.lormeno.mobileapp.components.ui_widgets;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.modules.settings.SettingsFragment;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This class provides a centralized location for the application to determine
 * what to show in the ActionBar when determining the correct icon to show...
 * the flyout icon or the back arrow (up nav) icon.
 */
public class UpIconWrapper {

    private SmartModuleActivity mActivity;

    /**
     * These flags are static, so they are shared by every instance and activity. Each stays set
     * until its setter is called again. While any of the instructional, opt-in or registration
     * flags is true, showFlyoutOrBackIcon never enables the toolbar.
     */
    private static boolean sHomeScreenModuleStarted = false;
    private static boolean sInstructionalModuleStarted = false;
    private static boolean sOptInViewStarted = false;
    private static boolean sRegistrationStarted = false;

    /** Marks whether the home screen module has been started. */
    public static void setHomeScreenModuleStarted(boolean enabled) {
        sHomeScreenModuleStarted = enabled;
    }

    /** Instructions module used to offer tips about the application */
    public static void setInstructionalModuleStarted(boolean enabled) {
        sInstructionalModuleStarted = enabled;
    }

    public static void setRegistrationModuleStarted(boolean enabled) {
        sRegistrationStarted = enabled;
    }

    /** Opt In module used for configuration of app alerts */
    public static void setsOptInViewStarted(boolean enabled) {
        sOptInViewStarted = enabled;
    }

    /**
     * The activity supplies the action bar, toolbar and flyout menu that every method here
     * changes.
     */
    public UpIconWrapper(SmartModuleActivity activity) {
        mActivity = activity;
    }

    /**
     * This method will assign the correct icon to show as the left-hand side
     * indicator in the action bar, which will be either the back arrow or the
     * flyout icon.
     */
    public void showFlyoutOrBackIcon(Fragment fragment) {

        // These defaults apply when the fragment type gives no module id. In that case moduleType
        // stays null and only the landing checks and the static flags decide the icon.
        String fragmentModuleId = null;
        boolean fromFlyoutOrBottomnav = false;
        boolean fromSplashScreen = false;
        boolean enableFlyoutIcon = false;
        LaunchedModules launchedModules = LaunchedModules.getInstance();
        // Check that the fragment passed in is instance of FragmentBase, ListFragmentBase or SettingsFragment...
        // Not used if other type of class (ex: ELFragment, FeedbackFragment, etc.)
        if (fragment instanceof FragmentBase) {
            // The root-fragment flag only matters outside the landing module. There it decides,
            // together with fromFlyoutOrBottomnav, between the flyout icon and the back arrow.
            enableFlyoutIcon = ((FragmentBase) fragment).isModuleRootFragment();
            if (fragment instanceof SmartFragmentBase) {
                fragmentModuleId = ((SmartFragmentBase) fragment).getModuleId();
                fromFlyoutOrBottomnav = launchedModules.isModuleFromFlyoutOrBottomNav(fragmentModuleId);
                fromSplashScreen = launchedModules.isModuleFromSplashScreen(fragmentModuleId);
            }
        } else if (fragment instanceof ListFragmentBase) {
            enableFlyoutIcon = ((ListFragmentBase) fragment).isModuleRootFragment();
            if (fragment instanceof SmartListFragmentBase) {
                fragmentModuleId = ((SmartListFragmentBase) fragment).getModuleId();
                fromFlyoutOrBottomnav = launchedModules.isModuleFromFlyoutOrBottomNav(fragmentModuleId);
                fromSplashScreen = launchedModules.isModuleFromSplashScreen(fragmentModuleId);
            }
        } else if (fragment instanceof SettingsFragment) {
            enableFlyoutIcon = ((SettingsFragment) fragment).isModuleRootFragment();
            // SettingsFragment has no module id of its own, so it is judged by the module
            // currently on top of LaunchedModules.
            fragmentModuleId = launchedModules.getCurrentModuleId();
            fromFlyoutOrBottomnav = launchedModules.isModuleFromFlyoutOrBottomNav(fragmentModuleId);
            fromSplashScreen = launchedModules.isModuleFromSplashScreen(fragmentModuleId);
        } else {
            // Any other fragment type leaves the action bar indicator exactly as it was.
            return;
        }

        String moduleType = null;
        // moduleType is only written to the debug log and takes no part in choosing the icon.
        if (!TextUtils.isEmpty(fragmentModuleId)) {
            ConfigJsonModuleData moduleData = AppConfigUtility.getModuleConfigByModuleId(mActivity, fragmentModuleId);
            if (moduleData != null) {
                moduleType = moduleData.dataType;
            }
        }

        // equals is called on this value below, so it must not be null here.
        String defaultLandingModuleId = ModuleUtilities.getIdForDefaultLanding(mActivity);
        String currentModuleId = launchedModules.getCurrentModuleId();

        DebugLog.d("fragmentModuleId=" + fragmentModuleId, "currentModuleId=" + currentModuleId,
                "defaultLandingModuleId=" + defaultLandingModuleId, "moduleType=" + moduleType, "fromFlyoutOrBottomnav="
                        + fromFlyoutOrBottomnav, "rootFragment=" + enableFlyoutIcon);

        // The landing module, matched either by the fragment's id or by the current module, always
        // gets the flyout icon unless an overlay flag is set.
        if ((sHomeScreenModuleStarted == true) || defaultLandingModuleId.equals(fragmentModuleId)
                || defaultLandingModuleId.equals(currentModuleId)) {
            if ( (sInstructionalModuleStarted == false) && (sOptInViewStarted == false) && (sRegistrationStarted == false) ) {
                mActivity.enableToolbarAndBottomNavView();
                showFlyoutIcon(true);
            }
            else {
                // With an overlay active, the toolbar and bottom nav are disabled. The drawer
                // indicator is still shown, but the drawer itself is not enabled.
                mActivity.disableToolbarAndBottomNavView();
                showFlyoutIcon(false);
            }

        } else {

            // Outside the landing module, the flyout icon appears only for the root fragment of a
            // module opened from the flyout or bottom nav. Everything else gets the back arrow.
            if ( (sInstructionalModuleStarted == false) && (sOptInViewStarted == false) && (sRegistrationStarted == false) ) {
                if (fromFlyoutOrBottomnav && enableFlyoutIcon) {
                    mActivity.enableToolbarAndBottomNavView();
                    showFlyoutIcon(true);
                }
                else {
                    mActivity.enableToolbarAndBottomNavView();

                    showUpIcon();
                }
            }
            else {
                // If we came from SplashScreen, also no Flyout icon
                if (fromSplashScreen) {
                    // With an overlay active and a module not started from the splash screen,
                    // nothing is changed here.
                    mActivity.disableToolbarAndBottomNavView();
                    showFlyoutIcon(false);
                }
            }
        }
    }



    /**
     * Show the indicator in the ActionBar for the flyout, if allowed.
     * @param enableFlyoutIcon whether the flyout drawer should also be enabled
     */
    public void showFlyoutIcon(boolean enableFlyoutIcon) {
        // Turn off the up arrow first so the drawer indicator can take its place.
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        SmartAppCredentials appCredentials = SmartAppCredentials.getInstance(mActivity);
        // If there is no flyout or no flyout menu, the only effect is that the up arrow is hidden.
        if (appCredentials.hasFlyout() && mActivity.getFlyoutMenu() != null) {
            mActivity.getFlyoutMenu().setDrawerIndicatorEnabled(true);

            // False still shows the drawer indicator. It just leaves the drawer's enabled state as
            // this method found it.
            if (enableFlyoutIcon)
                mActivity.getFlyoutMenu().enableDrawer();
            mActivity.getFlyoutMenu().syncState();
            DebugLog.d(">>Flyout icon: syncState()");
        }
    }

    /**
     * Show the indicator in the ActionBar for the back arrow (up nav).
     */
    public void showUpIcon() {
        SmartAppCredentials appCredentials = SmartAppCredentials.getInstance(mActivity);

        // The back-arrow click is routed through the flyout menu when one exists, and through the
        // toolbar directly otherwise.
        if (appCredentials.hasFlyout() && mActivity.getFlyoutMenu() != null) {
            // Disable flyout...
            mActivity.getFlyoutMenu().setDrawerIndicatorEnabled(false);
            mActivity.getFlyoutMenu().disableDrawer();

            // Navigation click acts as back press
            mActivity.getFlyoutMenu().setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the toolbar is inactive. sBackPressed is set before
                    // onBackPressed so it is already true during that call.
                    if (SmartToolbar.isToolbarActive()) {
                        ModuleUtilities.sBackPressed = true;
                        mActivity.onBackPressed();
                    }
                }
            });
            mActivity.getFlyoutMenu().syncState();
            DebugLog.d(">>Up icon: syncState()");
        } else {
            // Else, set the toolbar OnClick listener
            mActivity.getSmartToolbar().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SmartToolbar.isToolbarActive()) {
                        ModuleUtilities.sBackPressed = true;
                        mActivity.onBackPressed();
                    }
                }
            });
        }

        // Enable the back arrow icon...
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
