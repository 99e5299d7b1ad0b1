package com.lormeno.mobileapp.components.launchedmodules;

import android.content.Context;

import com.lormeno.mobileapp.modules.ModuleUtilities;

/**
 * A launched module: its module ID and where it was launched from.
 */

public class CurrentModule {

    // identifies the CurrentModule
    private String mModuleId = "";
    // 0=elsewhere, 1=BottomNavTab, 2=Flyout menu, 3=Splash screen
    private int mLaunchedFrom;

    /**
     * CurrentModule constructor
     */
    public CurrentModule() {

    }

    /**
     * CurrentModule constructor
     * @param moduleId - module ID of new CurrentModule
     * @param launchedFrom - launched-from (0, 1, 2 or 3)
     */
    public CurrentModule(String moduleId, int launchedFrom) {
        // launchedFrom is stored as given with no range check; the expected values are the FROM_*
        // constants in LaunchedModules.
        this.mModuleId = moduleId;
        this.mLaunchedFrom = launchedFrom;
    }

    /**
     * Get CurrentModule
     * @return current module id
     */
    public String getModuleId() {
        return mModuleId;
    }

    /**
     * Set CurrentModule
     * @param moduleId module ID of new CurrentModule
     */
    public void setModuleId(String moduleId) {
        this.mModuleId = moduleId;
    }

    /**
     * Determines whether or not the current module is considered as the "Home Screen".
     * @param context
     * @return boolean
     */
    public boolean isHomeScreen(Context context) {
        // The home screen is the module ID of the default landing module.
        String homeScreenId = ModuleUtilities.getIdForDefaultLanding(context);
        // A missing default landing ID gives false instead of throwing. Calling equals on the
        // landing ID also tolerates a null mModuleId.
        return (homeScreenId != null) ? homeScreenId.equals(mModuleId) : false;
    }

    /**
     * Getter for mLaunchedFrom
     * @return int
     */
    public int getLaunchedFrom() {
        return mLaunchedFrom;
    }

    /**
     * Setter for mLaunchedFrom
     * @param launchedFrom int
     */
    public void setLaunchedFrom(int launchedFrom) {
        this.mLaunchedFrom = launchedFrom;
    }

    /**
     * Whether the module was launched from the bottom nav view.
     *
     * @return boolean
     */
    public boolean isFromBottomNavView() {
        // Only FROM_BOTTOM_NAV counts here; flyout, splash and elsewhere launches all return
        // false.
        return mLaunchedFrom == LaunchedModules.FROM_BOTTOM_NAV;
    }


    /**
     * Sets mLaunchedFrom to the bottom nav view.
     */
    public void setFromBottomNavView() {
        setLaunchedFrom(LaunchedModules.FROM_BOTTOM_NAV);
    }

}
