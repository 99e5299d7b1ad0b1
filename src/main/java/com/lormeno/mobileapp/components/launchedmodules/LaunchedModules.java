package com.lormeno.mobileapp.components.launchedmodules;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.modules.settings.SettingsFragment;

import java.util.HashMap;

/**
 * CurrentModule and Map of Launched Modules (limited to one instance of each module; items can only be added,
 * not removed, except for all being removed).
 */
public class LaunchedModules {

    public static final int FROM_ELSEWHERE = 0;
    public static final int FROM_BOTTOM_NAV = 1;
    public static final int FROM_FLYOUT = 2;
    public static final int FROM_SPLASH = 3;
    /**
     * Created lazily by getInstance, which has no locking, so all access is expected from one
     * thread.
     */
    private static LaunchedModules self = null;

    /**
     * Holds at most one entry per module ID. A later launch of the same ID replaces the entry, so
     * only the latest launched-from value is kept.
     */
    private HashMap<String, CurrentModule> mLaunchedModuleMap = new HashMap<>();
    private String mCurrentModuleId;
    private Fragment mCurrentModuleFragment;
    private CurrentModule mPreviousModule;

    /**
     * LaunchedModules constructor
     */
    private LaunchedModules() {

    }

    /**
     * Returns the single LaunchedModules instance, creating it if needed.
     * @return LaunchedModules instance
     */
    public static LaunchedModules getInstance() {
        if(self == null) {
            self = new LaunchedModules();
        }
        return self;
    }

    /**
     * Set current module fragment.
     *
     * @param currentFragment Fragment
     */
    public void setCurrentModuleFragment(Fragment currentFragment) {
        this.mCurrentModuleFragment = currentFragment;
    }

    /**
     * Reset mLaunchedModuleMap and mCurrentModuleId.
     */
    public void resetLaunchedModules() {
        // After this the map is not empty: resetCurrentModule puts back one entry keyed by "" with
        // FROM_ELSEWHERE.
        mLaunchedModuleMap.clear();
        resetCurrentModule();
    }

    /**
     * Getter for LaunchedModules mCurrentModuleId.
     * @return String BuiltinId
     */
    public String getCurrentModuleId() {
        return mCurrentModuleId;
    }

    /**
     * Getter for CurrentModule in LaunchedModules map.
     * @return CurrentModule
     */
    public CurrentModule getCurrentModule() {
        // A null or "" current ID returns null, even though a reset leaves an entry under "" in
        // the map.
        return TextUtils.isEmpty(mCurrentModuleId) ?  null : mLaunchedModuleMap.get(mCurrentModuleId);
    }

    /**
     * Resets mCurrentModuleId to "".
     */
    public void resetCurrentModule() {
        setCurrentModule("", FROM_ELSEWHERE);
    }

    /**
     * Set current module.
     * @param currentModuleId String
     * @param launchedFrom Integer
     */
    public void setCurrentModule(String currentModuleId, int launchedFrom) {
        this.mCurrentModuleId = currentModuleId;
        // put replaces any existing entry, so relaunching a module overwrites how it was launched.
        mLaunchedModuleMap.put(currentModuleId, new CurrentModule(currentModuleId, launchedFrom));
    }

    /**
     * Method to get LaunchedModule by module ID.
     * @param moduleId String
     * @return CurrentModule
     */
    public CurrentModule getLaunchedModule(String moduleId) {
        return mLaunchedModuleMap == null ? null : mLaunchedModuleMap.get(moduleId);
    }

    /**
     * Method to get from where the LaunchedModule was launched.
     * @param moduleId String
     * @return int
     */
    public int getModuleLaunchedFrom(String moduleId) {
        // Unknown IDs report FROM_ELSEWHERE, which cannot be told apart from a module really
        // launched from elsewhere.
        return mLaunchedModuleMap != null && mLaunchedModuleMap.containsKey(moduleId) ?
                mLaunchedModuleMap.get(moduleId).getLaunchedFrom() : FROM_ELSEWHERE;
    }

    /**
     * Method to determine if the current module was launched from the bottom nav view.
     * @return boolean
     */
    public boolean isCurrentModuleFromBottomNav() {
        CurrentModule curModule = getCurrentModule();
        return (curModule != null) ? curModule.getLaunchedFrom() == FROM_BOTTOM_NAV : false;
    }

    /**
     * Method to determine if the current module was launched from the flyout menu.
     * @return boolean
     */
    public boolean isCurrentModuleFromFlyout() {
        CurrentModule curModule = getCurrentModule();
        return curModule != null && curModule.getLaunchedFrom() == FROM_FLYOUT;
    }

    /**
     * Method to determine, for a launched module given by moduleId, whether that module was
     * launched from the bottom nav view or flyout menu.
     * @param moduleId String
     * @return boolean
     */
    public boolean isModuleFromFlyoutOrBottomNav(String moduleId) {
        CurrentModule curModule;
        boolean result = false;
        // Unknown IDs return false; only FROM_BOTTOM_NAV and FROM_FLYOUT entries return true.
        if (mLaunchedModuleMap != null && mLaunchedModuleMap.containsKey(moduleId)) {
            curModule = mLaunchedModuleMap.get(moduleId);
            if (curModule.getLaunchedFrom() == FROM_BOTTOM_NAV || curModule.getLaunchedFrom() == FROM_FLYOUT) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Method to determine if a module was launched from splash screen.
     * @param moduleId String
     * @return boolean
     */
    public boolean isModuleFromSplashScreen(String moduleId) {
        CurrentModule curModule;
        boolean result = false;
        if (mLaunchedModuleMap != null && mLaunchedModuleMap.containsKey(moduleId)) {
            curModule = mLaunchedModuleMap.get(moduleId);
            if (curModule.getLaunchedFrom() == FROM_SPLASH) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Adds module (by module ID) to the LaunchedModules CurrentModule if it exists in the
     * LaunchedModules mLaunchedModuleMap. Used to restore the LaunchedModules CurrentModule when it
     * gets replaced when opening a module from within another module. e.g. from Settings.
     *
     * @param moduleId String
     * @return boolean
     */
    public boolean restoreCurrentModule(String moduleId) {
        CurrentModule currentModule;
        boolean result = false;

        // A null or empty ID returns false and leaves the current module as it was.
        if (!TextUtils.isEmpty(moduleId)) {
            currentModule = LaunchedModules.getInstance().getLaunchedModule(moduleId);
            if (currentModule != null) {
                // Reuses the stored launched-from value, so the entry is recreated unchanged and
                // only mCurrentModuleId moves to this ID.
                setCurrentModule(moduleId, currentModule.getLaunchedFrom());
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks to see if the current module is showing the root fragment. Fragments of other types
     * are treated as showing the root fragment.
     *
     * @return boolean
     */
    public boolean isCurrentModuleShowingRootFragment() {
        // With no fragment set, or a fragment of another type, the answer stays true.
        boolean result = true;
        if (mCurrentModuleFragment instanceof FragmentBase) {
            result = ((FragmentBase) mCurrentModuleFragment).isModuleRootFragment();
        } else if (mCurrentModuleFragment instanceof ListFragmentBase) {
            result =  ((ListFragmentBase) mCurrentModuleFragment).isModuleRootFragment();
        } else if (mCurrentModuleFragment instanceof SettingsFragment) {
            result = ((SettingsFragment) mCurrentModuleFragment).isModuleRootFragment();
        }
        return result;
    }

    /**
     * Getter for mPreviousModule
     * @return CurrentModule
     */
    public CurrentModule getPreviousModule() {
        return mPreviousModule;
    }

    /**
     * Setter for mPreviousModule
     * @param moduleId CurrentModule
     */
    public void setPreviousModule(CurrentModule moduleId) {
        this.mPreviousModule = moduleId;
    }
}
