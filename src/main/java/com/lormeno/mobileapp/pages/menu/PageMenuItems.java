/*
 * Builds a page's options menu and navigation list from its page config.
 * populateActionBarWithItems is the entry point: it clears the menu and keeps the config in
 * mPageConfig. It then adds the nav button as an action-bar item through buildNavigationMenu and
 * calls buildNavigationView. That method hands the config and the page's ContentValues to a
 * PageNavigationViewBuilder, which renders the children.
 */
package com.lormeno.mobileapp.pages.menu;

import android.content.ContentValues;
import android.view.Menu;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonNavButtonData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTChild;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexMenuItems;
import com.lormeno.mobileapp.pages.PageUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PageMenuItems extends FlexMenuItems{

    ConfigRESTPageObj mPageConfig;
    ContentValues mPageContentValues;

    /**
     * The parent receives null for its four other arguments; pageContentValues is kept to hand on
     * to the PageNavigationViewBuilder made in buildNavigationView.
     */
    public PageMenuItems(SmartModuleActivity smartActivity, SmartOptionsMenu smartMenu, ContentValues pageContentValues){
        super(smartActivity, smartMenu, null, null, null, null);
        mPageContentValues = pageContentValues;
    }

    public void populateActionBarWithItems(Menu menu, String guid, ConfigRESTPageObj pageConfigObj){
        DebugLog.method(7, menu, guid, pageConfigObj);
        // Clearing first keeps repeated calls from stacking items; a null config or null
        // navigationView leaves the menu empty.
        mSmartMenu.clearMenu();
        mPageConfig = pageConfigObj;
        SmartNavigationView navigationView = new SmartNavigationView(mSmartActivity);
        navigationView.removeAllViews();

        if(mPageConfig != null && mPageConfig.navigationView != null) {
            ConfigJsonNavButtonData navButtonData = mPageConfig.navigationView.navButton;
            DebugLog.d(navButtonData);
            if(navButtonData != null){
                buildNavigationMenu(navButtonData.base, navButtonData.theme, menu, guid, true);
            }

            buildNavigationView(mPageConfig);
        }
    }

    /**
     * The item is chosen from the data type alone, using the inherited mMboId; baseData must be
     * non-null. If no menu item exists for the data type, nothing is appended.
     */
    @Override
    protected void buildNavigationMenu(ConfigJsonBaseData baseData, ConfigJsonThemeData themeData, Menu menu, String guid, boolean showInActionbar){
        DebugLog.method(7, baseData, themeData, menu, guid, showInActionbar);
        String dataType = baseData.mDataType;
        mMenuItem = ModuleUtilities.getOptionsMenuFromDatatype(dataType, mSmartActivity, mMboId, guid);
        if(mMenuItem != null){

            DebugLog.d("showInActionbar="+showInActionbar);
            mMenuItem.setShowAsAction(showInActionbar);
            mSmartMenu.appendItemToOptionsMenu(mMenuItem);
        }
    }

    /**
     * Requires pageConfigObj.navigationView to be non-null. A null children array falls back to
     * one child made from the nav button's base data and the navigation view's theme, but only
     * when one of the two PageUtilities checks passes; an existing array, even an empty one, is
     * kept as is.
     */
    public void buildNavigationView(ConfigRESTPageObj pageConfigObj){
        DebugLog.method(7, pageConfigObj);
        ConfigRESTChild[] childDataArr = pageConfigObj.navigationView.childrenArr;
        if(childDataArr == null){
            if(PageUtilities.hasNavButtonShareable(pageConfigObj)){
                childDataArr = new ConfigRESTChild[]{new ConfigRESTChild(pageConfigObj.navigationView.navButton.base, pageConfigObj.navigationView.theme, null)};
            }else{
                if(PageUtilities.hasNavButtonFastfillNetverify(pageConfigObj)){
                    childDataArr = new ConfigRESTChild[]{new ConfigRESTChild(pageConfigObj.navigationView.navButton.base, pageConfigObj.navigationView.theme, null)};
                }
            }
        }
        // Writing the array back onto the config lets the builder, which reads childrenArr from
        // it, see the fallback entry; an empty or still-null array builds nothing.
        if(childDataArr != null && childDataArr.length > 0){
            pageConfigObj.navigationView.childrenArr = childDataArr;
            PageNavigationViewBuilder navigationHanlder = new PageNavigationViewBuilder(mSmartActivity, pageConfigObj, mPageContentValues);
            navigationHanlder.buildNavigationMenu();
        }
    }

}
