package com.lormeno.mobileapp.components.ui_widgets;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

/**
 * The PUBLIC class SmartWidgetBase is a base class for all "Smart" widgets.
 *
 */

public abstract class SmartWidgetBase implements SmartWidgetInterface {

    // reference to the parent activity
    protected SmartModuleActivity mActivity;
    // "show or hide" indicator
    protected boolean mShownInAppConfig;
    // reference to the application configuration data
    protected AndroidAppConfigJsonData mAppConfigData;
    // indicator for when hidden/showing
    protected boolean mDisplayed = true;

    /**
     * Sets mDisplayed to indicate the show or hide status.
     *
     * @param displayed
     */
    protected void setDisplayed(boolean displayed) {
        // Subclasses check this flag together with the view's own isShown(); it starts true.
        mDisplayed = displayed;
    }

    /**
     * Base class constructor for "Smart" widgets.
     *
     * @param activity
     */
    public SmartWidgetBase(SmartModuleActivity activity) {
        mActivity = activity;

        AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(activity);
        // When no prefs instance is returned, mAppConfigData stays null, and subclasses must cope
        // with that.
        if(prefs != null) {

            // App config data is used regularly so we'll load it up into a class global.
            mAppConfigData = prefs.getAppConfigDataFromPrefs();
        }
    }

    /**
     * Returns the mShownInAppConfig indicator.
     *
     * @return boolean
     */
    public boolean isShownInAppConfig() {
        // False until a subclass constructor sets it from the config data.
        return mShownInAppConfig;
    }
}
