/*
 * Lays out and fills the page navigation list described by a ConfigRESTPageObj's navigationView.
 * The constructor captures the activity, the config, the navigation_view layout and a
 * PageButtonHandler that gets the page's ContentValues. setupMenuType sizes the list as a dropdown
 * or slide-out panel according to the nav button's navType. PageNavigationItemAdapter turns each
 * child entry into a view, and onItemClick sends taps on those views to the button handler with
 * mGuid. The adapter and both layout methods read the same childrenArr.
 */
package com.lormeno.mobileapp.pages.menu;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTChild;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTNavigationView;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.components.NavigationViewBuilder;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PageNavigationViewBuilder extends NavigationViewBuilder{

    protected ConfigRESTNavigationView mConfigDataNavigationView;
    protected ConfigRESTPageObj mPageConfigObj;

    public PageNavigationViewBuilder(SmartModuleActivity activity, ConfigRESTPageObj pageConfigObj, ContentValues pageContentValues){
        mSmartActivity = activity;
        mPageConfigObj = pageConfigObj;
        mConfigDataNavigationView = mPageConfigObj.navigationView;
        mNavigationView = (RelativeLayout)mSmartActivity.findViewById(R.id.navigation_view);
        mButtonHandler = new PageButtonHandler(mSmartActivity, mPageConfigObj, pageContentValues);
        DebugLog.method(7, activity, pageConfigObj);
    }

    @Override
    protected void setupMenuType(){
        DebugLog.method(7, mConfigDataNavigationView);
        // navButton and navStyle must be non-null; a navType other than "dropdown" or "slideOut"
        // matches neither branch, so no layout is applied here.
        if("dropdown".equals(mConfigDataNavigationView.navButton.navStyle.mNavType)){
            buildDropdownMenu();
        }else if("slideOut".equals(mConfigDataNavigationView.navButton.navStyle.mNavType)){
            buildSlideOutMenu();
        }
    }

    @Override
    protected void buildSlideOutMenu(){
        DebugLog.method(7, mConfigDataNavigationView);
        // Needs at least one child, since the row height is taken from childrenArr[0] and assumed
        // for every row.
        int count  = mConfigDataNavigationView.childrenArr.length;
        double childSize = mConfigDataNavigationView.childrenArr[0].theme.height;
        int height = (int)(count * childSize);
        // theme.width is used as a fraction of the usable width: 0.75 of 1000 pixels gives 750.
        int width = (int)(AppConstants.USABLE_WIDTH * mConfigDataNavigationView.theme.width);
        // Raises the height to at least USABLE_HEIGHT, e.g. 4 rows of 100 against 1200 gives 1200;
        // the panel is laid out at USABLE_HEIGHT and docked to the right edge.
        height = height > AppConstants.USABLE_HEIGHT ? height : AppConstants.USABLE_HEIGHT;
        DebugLog.d(height);
        int color = ColorUtils.parseMCDColor(mConfigDataNavigationView.theme.colorBg);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, AppConstants.USABLE_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mNavigationListView.setLayoutParams(params);
        mNavigationListView.setBackgroundColor(color);
        mNavigationListView.setAnimation(AnimationUtils.loadAnimation(mSmartActivity, R.anim.slideinfromright));
    }

    @Override
    protected void buildDropdownMenu(){
        DebugLog.method(7, mConfigDataNavigationView);
        if(mConfigDataNavigationView != null){
            int color = ColorUtils.parseMCDColor(mConfigDataNavigationView.theme.colorBg);
            // The dropdown is two thirds of the usable width, e.g. 1080 / 1.5 = 720.
            int width = (int)(AppConstants.USABLE_WIDTH/1.5);
            // The child theme height is used as a fraction of the usable height, with each row 1.5
            // times it: height 0.1, USABLE_HEIGHT 1000 and 4 children give 600, and one btn_map
            // child below lowers that to 450.
            int height = (int)(1.5 * mConfigDataNavigationView.childrenArr[0].theme.height * AppConstants.USABLE_HEIGHT*mConfigDataNavigationView.childrenArr.length);
            for(ConfigRESTChild childData : mConfigDataNavigationView.childrenArr) {//map entries take no row height in the menu
                if (("btn_map".equals(childData.base.mDataType))) {
                    height -= (int) (1.5 * mConfigDataNavigationView.childrenArr[0].theme.height * AppConstants.USABLE_HEIGHT);
                }
            }

            // Caps the height at USABLE_HEIGHT, the opposite clamp to the slide-out case.
            height = height > AppConstants.USABLE_HEIGHT ? AppConstants.USABLE_HEIGHT : height;
            DebugLog.d(height);

            // The list takes its content's height and is anchored bottom-centre, sliding in from
            // the bottom.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mNavigationListView.setLayoutParams(params);

            mNavigationListView.setBackgroundColor(color);

            mNavigationListView.setAnimation(AnimationUtils.loadAnimation(mSmartActivity, R.anim.slideinfrombottom));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> myAdapter, View view, int position, long id){
        // Hidden placeholder views from getView are not ViewInterface instances, so taps on them
        // do nothing.
        if(view instanceof ViewInterface){
            mButtonHandler.processMenuButtonClick((ViewInterface) view, mGuid);
        }
    }

    @Override
    protected BaseAdapter getAdapter(){
        return new PageNavigationItemAdapter();
    }

    public class PageNavigationItemAdapter extends NavigationItemAdapter {

        @Override
        public int getCount(){
            // A null navigation view or children array gives zero rows rather than an exception.
            return mConfigDataNavigationView != null && mConfigDataNavigationView.childrenArr != null ? mConfigDataNavigationView.childrenArr.length : 0;
        }

        @Override
        public Object getItem(int position){
            int count = getCount();
            // Out-of-range positions yield null, which getItemId and getView treat as no entry.
            return position >= 0 && count > position ? mConfigDataNavigationView.childrenArr[position] : null;
        }

        @Override
        public long getItemId(int position){
            Object object = getItem(position);
            // Ids are the child's hashCode, so they need not be unique; a missing item gives 0.
            return object != null ? object.hashCode() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            DebugLog.method(7, position, convertView, parent);
            View view = convertView;
            ViewInterface uiView = null;

            // A null child returns convertView unchanged, which may itself be null.
            ConfigRESTChild childData = (ConfigRESTChild)getItem(position);
            DebugLog.d(childData);
            if(childData != null){
                ConfigJsonThemeData theme = childData.theme;
                ConfigJsonBaseData base = childData.base;
                ConfigRESTActionTriggers actionTriggers = childData.actionTriggers;
                boolean isDropdown = "dropdown".equals(mConfigDataNavigationView.navButton.navStyle.mNavType);
                // The child's data type picks the menu item; without one no view is built and a
                // hidden placeholder is returned.
                SmartOptionsMenuItem menuItem = ModuleUtilities.getOptionsMenuFromDatatype(base.mDataType, mSmartActivity, mMboId, mGuid);
                DebugLog.d(menuItem);
                if(menuItem != null){
                    int menuItemId = menuItem.getItemId();
                    DebugLog.d(base.mDataType);

                    // A recycled view is reused whatever data type it was made for; only new rows
                    // come from ViewFactory.
                    if (convertView instanceof ViewInterface) {
                        uiView = (ViewInterface) convertView;
                    } else {
                        uiView = ViewFactory.getView(mSmartActivity, base.mDataType, true);
                    }
                    DebugLog.d(uiView);
                    if (uiView != null) {
                        uiView.setTheme(theme);
                        uiView.setData(base);
                        uiView.setActionTriggers(actionTriggers);

                        // Tags the view with the menu item's id as a string, so the id travels
                        // with the view.
                        uiView.setMetaData("menu_item_id", Integer.toString(menuItemId));

                        // dropdown entries without any display text show the menu icon instead
                        if(!isDropdown
                                || (AppUtility.isValidString(base.mDisplayText) || AppUtility.isValidString(base.mDisplayTextSelected))) {
                            uiView.setComponentText(base.mDisplayText);
                        } else {
                            uiView.setIconResource(menuItem.getIconRes());
                        }
                        // The toggled state follows the menu item's selection each time the row is
                        // bound.
                        uiView.setToggled(menuItem.getIsSelected());
                    }
                }
                if(uiView != null){
                    view = uiView.getView();
                }else{
                    view = new View(mSmartActivity);
                    view.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

}
