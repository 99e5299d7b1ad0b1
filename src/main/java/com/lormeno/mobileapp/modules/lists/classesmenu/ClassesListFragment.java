/*
 * Shows a list filtered by a classification chosen from a menu of buttons. The menu is built
 * lazily on the first refreshListFragment call, which also picks the starting classification when
 * none was passed in. Later button clicks swap the selected button, store its classification id,
 * and refresh the list from the top. mComponent tracks the single selected button so that the
 * previous one can be deselected.
 */
package com.lormeno.mobileapp.modules.lists.classesmenu;

import android.os.Bundle;
import android.view.View;

import com.lormeno.mobileapp.components.SmartClassesMenu;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This refinement of ArrayListFragment allows the use of a classes menu.
 *
 * Has custom handling of onClick
 */
public class ClassesListFragment extends SmartArrayListFragment {

    private ViewInterface mComponent; //The View-I button object
    private SmartClassesMenu mSmartClassesMenu; //The Classes Menu

    public static ClassesListFragment newInstance(String mboId, String url, String classificationId) {

        ClassesListFragment mFragment = new ClassesListFragment();
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("newInstance: mboId=", mboId, "url=", url, "classificationId=", classificationId);
        }

        /* Create a new argument bundle associated with the Fragment instance. */
        final Bundle args = new Bundle();
        // The classification id may be null, in which case configureClassesMenu later takes the
        // menu's default.
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", url);
        args.putString("key_classificationId", classificationId);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHeaderFooter.set("listView", null);
    }

    /**
     * Override of ArrayList Fragment: needed to intercept classes menu button click for customized handling
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Views that are not ViewInterface skip this block, but every click, whichever branch
        // handled it, still reaches super.onClick below.
        if (view instanceof ViewInterface) {
            ViewInterface component = (ViewInterface) view;
            if ("classesMenu".equals(component.getDataType())) {
                if (mComponent != null) {
                    mComponent.setButtonSelected(false);
                }
                // Taken from the clicked button's metadata and set before refreshListFragment
                // runs.
                mClassificationId = component.getMetaData("classificationId");
                component.setButtonSelected(true);
                mComponent = component;
                refreshListFragment();
                scrollToTop();
            } else {
                mButtonClickHandler.processClick(component, null, null, true);
            }
        }

        super.onClick(view);
    }

    private void configureClassesMenu() {
        mSmartClassesMenu = new SmartClassesMenu(mSmartActivity, mConfigJsonData, mMboId, mConfigJsonData.generalData.mRootNodeId, this);
        mSmartClassesMenu.buildClassesMenuView();

        // With no preset classification, the menu's default button is selected and its id adopted;
        // if none is returned, mClassificationId stays unset.
        if (!AppUtility.isValidString(mClassificationId)) {
            mComponent = mSmartClassesMenu.setInitialSelectedButton();
            if (mComponent != null) {
                mClassificationId = mComponent.getMetaData("classificationId");
            }

        } else {
            mComponent = mSmartClassesMenu.setInitialSelectedButton(mClassificationId);
        }
    }

    @Override
    protected void refreshListFragment() {
        // Builds the menu only once, before the first base refresh, so mClassificationId is
        // already chosen when super.refreshListFragment runs.
        if (mSmartClassesMenu == null) {
            configureClassesMenu();
        }
        super.refreshListFragment();
    }
}
