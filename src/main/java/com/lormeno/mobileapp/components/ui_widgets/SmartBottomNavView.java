/*
 * Builds and runs the app's bottom navigation bar from the stored app configuration. The
 * constructor colors the bar and installs a selection listener, and configBottomNavView fills the
 * menu with one item per configured tab, each tagged with an Intent that carries its module ID.
 * When a tab is picked, the listener reads that ID back, checks that a module or app page with it
 * exists in the stored config, and, unless it is already the current module in LaunchedModules,
 * starts a ModuleLoader with this object as its listener. The loader's completion callback hands
 * the fragment to the activity, and its error callback shows a permission toast or an error
 * message.
 */
package com.lormeno.mobileapp.components.ui_widgets;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

/**
 * Bottom Nav View Class for LormeNo mobile apps
 */

public class SmartBottomNavView extends SmartWidgetBase implements OnModuleLoaderStateChange {

    /**
     * Intent extra holding each tab's module ID; addMenuItems writes it, and the selection
     * listener and matchesModuleId read it back.
     */
    private static final String KEY_MODULE_ID = "key_module_id";
    private BottomNavigationView mBottomNavView;
    /**
     * Set only after configBottomNavView has rebuilt the menu, so later calls leave it alone; it
     * stays false when no tabs were configured, letting a later call try again.
     */
    private boolean mInitialized;

    public BottomNavigationView getBottomNavView() {
        return mBottomNavView;
    }

    /**
     * Bottom Nav View constructor
     *
     * @param activity SmartModuleActivity
     */
    public SmartBottomNavView(SmartModuleActivity activity) {
        super(activity);

        // Make a reference to the BottomNavigationView widget contained in the layout
        mBottomNavView = (BottomNavigationView) activity.findViewById(R.id.bottom_nav_view);

        // Show or not show the Bottom Nav View based on the configuration data
        mShownInAppConfig = mAppConfigData.applicationConfigData.configData.showTabBar;

        // Color.parseColor throws IllegalArgumentException on a color string it cannot parse, so
        // the theme colors must be valid for construction to finish.
        int backgdColor = Color.parseColor(mAppConfigData.applicationConfigData.appTheme.tabBarColorBg);
        mBottomNavView.setBackgroundColor(backgdColor);

        int checkedColor = Color.parseColor(mAppConfigData.applicationConfigData.appTheme.tabBarColorText);
        int enabledColor = Color.parseColor(mAppConfigData.applicationConfigData.appTheme.tabBarColorText);
        int disabledColor = Color.GRAY;

        // A ColorStateList uses the first row whose states match, so a checked item gets
        // checkedColor before the enabled row is tried, an enabled unchecked item gets
        // enabledColor, and a disabled item gets gray; checked and enabled share the theme text
        // color here.
        ColorStateList bnvColorList = new ColorStateList(
                new int[][]{{android.R.attr.state_checked},
                        {android.R.attr.state_enabled},
                        {-android.R.attr.state_enabled}},
                new int[]{checkedColor, enabledColor, disabledColor}
        );
        mBottomNavView.setItemIconTintList(bnvColorList);
        mBottomNavView.setItemTextColor(bnvColorList);

        // Set up the OnNavigationItemSelectedListener for the Bottom Nav View
        mBottomNavView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        // The item is checked before any of the tests below, so the highlight
                        // moves even when nothing gets loaded.
                        item.setChecked(true);

                        Intent intent = item.getIntent();

                        if (intent != null) {
                            String moduleId = intent.getStringExtra(KEY_MODULE_ID);
                            if (moduleId != null) {
                                if (canLoadModule(moduleId)) {
                                    // Picking the tab of the module that is already current does
                                    // nothing, so it is not loaded a second time.
                                    if (!moduleId.equals(LaunchedModules.getInstance().getCurrentModuleId())) {
                                        // Use the ModuleLoader to load the module
                                        ModuleLoader moduleLoader = new ModuleLoader(mActivity);
                                        moduleLoader.setStateChangeListener(SmartBottomNavView.this);
                                        // The last argument records FROM_BOTTOM_NAV, the
                                        // launched-from value LaunchedModules uses for the bottom
                                        // nav.
                                        moduleLoader.start(moduleId, false, true, LaunchedModules.FROM_BOTTOM_NAV);
                                    }
                                }
                            }
                        }
                        // Returning true lets the view show the item as selected in every case,
                        // including the ones above where no module is loaded.
                        return true;
                    }
                });
    }

    public void showOrHide() {
        if (mShownInAppConfig) {
            show();
        } else {
            hide();
        }
    }

    @Override
    public void show() {

        if (mBottomNavView != null) {
            // This is needed so that the isShown() method returns the expected value.
            setDisplayed(true);
            mBottomNavView.setVisibility(View.VISIBLE);

            // Runs after the visibility change so the activity recomputes usable height with the
            // bar's new state.
            mActivity.adjustUsableHeightForToolbarBottomNavView();
        }
    }

    @Override
    public void hide() {
        if (mBottomNavView != null) {
            // This is needed so that the isShown() method returns the expected value.
            setDisplayed(false);
            mBottomNavView.setVisibility(View.GONE);

            mActivity.adjustUsableHeightForToolbarBottomNavView();
        }
    }

    @Override
    public boolean isShown() {
        boolean result = false;

        if (mBottomNavView != null) {
            // mDisplayed keeps the result true after show() even while the view is not yet
            // attached or laid out and View.isShown() still reports false.
            if (mDisplayed || mBottomNavView.isShown()) {
                result = true;
            }
        }
        return result;
    }


    @Override
    public int getHeight() {
        int height = 0;

        if (mBottomNavView != null) {
            // Save a 'class global' mBottomNavView.getHeight() value so as to avoid calling
            // the view's getHeight() method repeatedly.
            if (AppConstants.BOTTOMNAV_HEIGHT > 0) {
                height = AppConstants.BOTTOMNAV_HEIGHT;
            } else if (mBottomNavView.getHeight() > 0) {
                height = mBottomNavView.getHeight();
                // This can be referenced later.
                AppConstants.BOTTOMNAV_HEIGHT = mBottomNavView.getHeight();
            }
        }
        DebugLog.d("height=" + height);
        return height;
    }

    /**
     * Enables/disables the Bottom Nav View Menu Items
     * @param active boolean
     */
    public void setActive(boolean active) {
        if (mBottomNavView != null) {
            Menu menu = mBottomNavView.getMenu();
            if (menu != null) {
                // Every item, including the checked one, takes the same enabled state, which the
                // color list then shows as theme color or gray.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    menuItem.setEnabled(active);
                }
            }
        }
    }

    public void configBottomNavView() {
        if (!mInitialized && mBottomNavView != null && mAppConfigData != null) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("Number of Tabs", mBottomNavView.getMenu().size());
            }

            if (isShownInAppConfig()) {

                Menu menu = mBottomNavView.getMenu();
                // The menu is cleared only when the config supplies at least one tab, so an empty
                // tab list keeps the items the layout already had.
                if (menu != null && mAppConfigData.tabsConfigData != null && mAppConfigData.tabsConfigData.length > 0) {
                    menu.clear();
                    for (int i = 0; i < mAppConfigData.tabsConfigData.length; i++) {
                        // The loop index serves as both the item ID and its order, so tabs appear
                        // in config order.
                        addMenuItems(mAppConfigData.tabsConfigData[i], i);
                    }
                    mInitialized = true;
                }
            }
        }
    }

    public void setCheckedItemByModuleId(String moduleId) {
        Menu menu = mBottomNavView.getMenu();
        if (menu != null) {
            MenuItem toCheckItem = null, curCheckedItem = null;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                // The loop stops at the first match, so curCheckedItem only records a checked item
                // found before it.
                if (matchesModuleId(menuItem, moduleId)) {
                    toCheckItem = menuItem;
                    break;
                } else if (curCheckedItem == null && menuItem.isChecked()) {
                    curCheckedItem = menuItem;
                }
            }

            // When no tab carries the module ID, the checked item found before the loop ended is
            // checked again, so the highlight stays where it was.
            if (toCheckItem != null) {
                toCheckItem.setChecked(true);
            } else if (curCheckedItem != null) {
                // Keep the currently checked menu item checked
                curCheckedItem.setChecked(true);
            }
        }
    }

    private boolean matchesModuleId(MenuItem menuItem, String moduleId) {
        boolean moduleIdMatches = false;
        Intent intent = menuItem.getIntent();
        // Only items given a non-empty module ID in addMenuItems get an Intent, and each such
        // Intent carries the extra, so items without one never match.
        if (intent != null) {
            String builtinId = intent.getStringExtra(KEY_MODULE_ID);
            if (builtinId.equals(moduleId)) {
                moduleIdMatches = true;
            }
        }
        return moduleIdMatches;
    }

    private void addMenuItems(ConfigJsonTabData tabData, int position) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "addTab()", tabData, position,"---");
        }
        if (tabData != null) {
            String moduleId = tabData.id;
            String displayName = tabData.tabDisplayName;

            // A missing tab name falls back to the matching module's display name; if no module
            // matches, the title passed to the menu is null.
            if (TextUtils.isEmpty(displayName)) {
                displayName = getTabDisplayName(moduleId);
            }

            MenuItem menuItem =
                    mBottomNavView.getMenu().add(0, position, position, displayName );

            int iconResInt = ImageUtils.getDrawableFromProject(mActivity, tabData.tabIcon);

            menuItem.setIcon(iconResInt);

            // A tab without a module ID gets no Intent, so selecting it checks the item but loads
            // nothing.
            if (!TextUtils.isEmpty(moduleId)) {
                Intent intent = new Intent();
                intent.putExtra(KEY_MODULE_ID, moduleId);
                menuItem.setIntent(intent);
            }
            menuItem.setEnabled(true);
        }
    }

    private String getTabDisplayName(String moduleId) {
        String displayName = null;

        // moduleId must be non-null here because equalsIgnoreCase is called on it; the match
        // ignores case and takes the first module found.
        for (ConfigJsonModuleData moduleConfigData : mAppConfigData.modulesConfigData) {
            if (moduleId.equalsIgnoreCase(moduleConfigData.id)) {
                displayName = moduleConfigData.displayName;
                break;
            }
        }

        return displayName;
    }

    private boolean canLoadModule(String moduleId) {
        boolean returnVal = false;

        // The instructional module is never loaded from a tab
        if (!"InstructionalModule".equals(moduleId)) {
            // Modules are looked up first; an ID with no module config still passes if it names a
            // stored app page.
            ConfigJsonModuleData appModuleConfig = AppConfigDataPrefs.getInstance(mActivity).getModuleConfigDataFromPrefsById(moduleId);
            if (appModuleConfig != null) {
                // Module
                returnVal = true;
            } else {
                // check if it's app page
                ConfigRESTAppPage appPageData = AppConfigDataPrefs.getInstance(mActivity).getAppPageConfigDataFromPrefsById(moduleId);
                if (appPageData != null) {
                    returnVal = true;
                }
            }
        }
        return returnVal;
    }

    @Override
    public void onModuleLoaderStart() {
        DebugLog.d();
    }

    @Override
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
        DebugLog.d();
    }

    @Override
    public void onModuleContentTableReady() {
        DebugLog.d();
    }

    @Override
    public void onModuleContentReady() {

    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        // Hands the fragment built by the loader to the activity to display.
        mActivity.launchModuleContainer(moduleContainer, false);
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));

        switch (errorCode) {
            // permission not granted
            case 14:
                PermissionUtils.toastPermissionNotGranted(mActivity);
                break;

            // Any error code other than the permission case shows the generic module loader error.
            default:
                AppUtility.showError(mActivity, R.string.module_loader_error);
                break;
        }
    }
}
