package com.lormeno.mobileapp.components.ui_widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Tool Bar Class for LormeNo apps
 *
 */

public class SmartToolbar  extends SmartWidgetBase {

    /**
     * Longer titles are cut to fit this limit: 197 characters plus the ellipsis, 200 in total.
     */
    public static final int MAX_TITLE_SIZE = 200;
    public static final String ELLIPSIS = "...";
    /**
     * Static, so the flag is shared by every toolbar instance; it is only stored and returned
     * here.
     */
    private static boolean sToolbarActive = true;

    public static boolean isToolbarActive() {
        return sToolbarActive;
    }

    public static void setToolbarActive(boolean active) {
        sToolbarActive = active;
    }

    private Toolbar mToolbar;
    private UpIconWrapper mUpIconWrapper;
    private ConfigJsonModuleData mModuleConfigData;

    public SmartToolbar(SmartModuleActivity activity) {
        super(activity);

        // Make a reference to the Toolbar widget contained in the layout
        mToolbar = (Toolbar) activity.findViewById(R.id.smartmoduleactivity_toolbar);

        // Set the Toolbar as the support action bar used by the app.
        mActivity.setSupportActionBar(mToolbar);

        mUpIconWrapper = new UpIconWrapper(activity);

        // Without config data, mShownInAppConfig stays false and the toolbar keeps its layout
        // background.
        if (mAppConfigData != null) {

            // Show or not show the Action Bar based on the configuration data
            mShownInAppConfig = mAppConfigData.applicationConfigData.configData.showActionBar;

            int backgdColor = Color.parseColor(mAppConfigData.applicationConfigData.appTheme.navBarColorBg);
            mToolbar.setBackgroundColor(backgdColor);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public UpIconWrapper getUpIconWrapper() {
        return mUpIconWrapper;
    }

    public void showOrHide(Context context, String moduleId) {
        if (mShownInAppConfig) {
            show();
        } else {

            // When the action bar is turned off in config, it is hidden only for the default
            // landing module; every other module still shows it.
            String HOME_MODULE_ID = ModuleUtilities.getIdForDefaultLanding(context);
            if (HOME_MODULE_ID.equals(moduleId)) {
                hide();
            } else {
                show();
            }

        }
    }

    @Override
    public void show() {
        if (mToolbar != null) {
            // This is needed so that the isShown() method returns the expected value; mDisplayed
            // tracks the state set here in addition to view.isShown().
            setDisplayed(true);
            mToolbar.setVisibility(View.VISIBLE);

            mActivity.adjustUsableHeightForToolbarBottomNavView();
        }
    }

    @Override
    public void hide() {

        if (mToolbar != null) {
            // This is needed so that the isShown() method returns the expected value; mDisplayed
            // tracks the state set here in addition to view.isShown().
            setDisplayed(false);
            mToolbar.setVisibility(View.GONE);

            mActivity.adjustUsableHeightForToolbarBottomNavView();
        }
    }

    @Override
    public boolean isShown() {
        boolean result = false;

        if (mToolbar != null) {
            if (mDisplayed || mToolbar.isShown()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int getHeight() {

        int height = 0;

        if (mToolbar != null) {
            // Save a 'class global' mToolbar.getHeight() value so as to avoid calling the view's
            // getHeight() method repeatedly.
            if (AppConstants.TOOLBAR_HEIGHT > 0) {
                height = AppConstants.TOOLBAR_HEIGHT;
            } else if (mToolbar.getHeight() > 0) {
                height = mToolbar.getHeight();
                // This can be referenced later.
                AppConstants.TOOLBAR_HEIGHT = mToolbar.getHeight();
            }
        }
        return height;
    }

    /**
     * Config toolbar, without specifying module config data.
     */
    public void configToolbar() {
        configToolbar((ConfigJsonModuleData) null);
    }


    /**
     * Config toolbar with passed in module config data.
     *
     * @param moduleConfigData
     */
    public void configToolbar(ConfigJsonModuleData moduleConfigData) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "configToolbar()", moduleConfigData, "---");
        }

        mModuleConfigData = moduleConfigData;

        // The title is applied only while the toolbar is enabled in config and currently shown.
        // Otherwise only mModuleConfigData is kept for later title calls.
        if (mToolbar !=null && mAppConfigData != null && isShownInAppConfig() && isShown()) {
            // set up Nav Bar title
            setToolbarTitle(MAX_TITLE_SIZE, null);
        }

    }

    /**
     * Sets up the toolbar title.
     *
     * @param maxSize
     * @param alternateTitle
     */
    public void setToolbarTitle(int maxSize, String alternateTitle) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setTitle()", maxSize, alternateTitle, "---");
        }

        if (mAppConfigData == null) {
            return;
        }

        int navTextColor = Color.parseColor(mAppConfigData.applicationConfigData.appTheme.navBarColorText);

        // Set the Toolbar title
        String title = "";
        // alternateTitle takes priority over the module name. With neither, the title becomes ""
        // and the toolbar shows an empty title.
        if (alternateTitle != null) {
            title = alternateTitle;
        } else if (mModuleConfigData != null) {
            title = mModuleConfigData.displayName;
        }

        // A null displayName leaves the current toolbar title untouched.
        if (title != null) {
            if (title.length() > maxSize) {
                // maxSize must be at least 3 or substring throws. For example, maxSize 200 keeps
                // 197 characters plus "...".
                int size = maxSize - ELLIPSIS.length();
                title = title.substring(0, size) + ELLIPSIS;
            }

            int titleLength = title.length();
            SpannableString spannableTitle = new SpannableString(title);
            // The whole title gets the navBarColorText color; the span covers the full length.
            spannableTitle.setSpan(new ForegroundColorSpan(navTextColor), 0, titleLength, 0);

            if (mToolbar != null) {
                mToolbar.setTitle(spannableTitle);
            }
        }
    }

    /**
     * Set the Toolbar title using string resource.
     *
     * @param titleRes
     */
    public void setToolbarTitle(int titleRes) {

        String title = (String) mActivity.getString(titleRes);
        setToolbarTitle(MAX_TITLE_SIZE, title);
    }

    /**
     * Set the Toolbar title using CharSequence.
     * @param title
     */
    public void setToolbarTitle(CharSequence title) {
        // title must be non-null; toString is called on it directly.
        setToolbarTitle(MAX_TITLE_SIZE, title.toString());
    }
}
