/*
 * Fragment that shows an instructional page either for a module, picked by mboId, or for the app
 * as a whole, picked by page index. setViewConfigData uses the module config's
 * instructionalViewData when it exists, and otherwise the app instruction config's page at
 * mViewIndex. Next and previous buttons move a ViewPager that is looked up in the activity. Done
 * removes this screen, restores the toolbar and bottom navigation unless the Gimbal opt-in is
 * showing, and stores a completion flag. onStart and onStop set and clear the UpIconWrapper
 * instructional flag.
 */
package com.lormeno.mobileapp.views.instructional;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.backstacklistener.SmartBackStackListener;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.SmartCustomViewBase;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import org.json.JSONObject;

/**
 * This class shows an instructional view.
 */
public class InstructionalView extends SmartCustomViewBase implements View.OnClickListener {

    private static final String KEY_VIEW_INDEX = "view_index";

    /**
     * Stays 0 when the index argument is missing.
     */
    private int mViewIndex;  // index of the instruction view when launching one.
    private SmartBackStackListener mBackStackListener;

    public static InstructionalView newInstance(String mboId) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_view_name", "detailView");
        InstructionalView frag = new InstructionalView();
        frag.setArguments(args);
        return frag;
    }

    /**
     * This variant passes no mboId, so the base loads no module config and mMboId stays null,
     * which selects the app-block completion key.
     */
    public static InstructionalView newInstance(int viewIndex){
        Bundle args = new Bundle();
        args.putInt(KEY_VIEW_INDEX, viewIndex);
        args.putString("key_view_name", "detailView");
        InstructionalView frag = new InstructionalView();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void setViewConfigData() {
        if (mConfigData != null) {
            mViewData = mConfigData.views.instructionalViewData;
        } else{
            // When no app instruction JSON is stored, mViewData stays null and buildViewLayout
            // adds nothing.
            JSONObject jo = AppConfigDataPrefs.getInstance(mSmartActivity).getInstructionModuleConfigJO();
            if (jo != null){
                mConfigData = new ConfigJsonDCMData(jo, false);
                Bundle args = getArguments();
                if (args != null && args.containsKey(KEY_VIEW_INDEX)){
                    mViewIndex = args.getInt(KEY_VIEW_INDEX);
                }

                // For example, index 2 selects the data for the third instruction page.
                mViewData = mConfigData.views.appInstructionsViewData[mViewIndex];
            }
        }
    }

    @Override
    public void onStart() {
        UpIconWrapper.setInstructionalModuleStarted(true);
        super.onStart();
        // Hidden again on every start as well as in onCreate.
        mSmartActivity.disableToolbarAndBottomNavView();
        configureModuleContainerSize();
    }

    @Override
    public void onStop() {
        UpIconWrapper.setInstructionalModuleStarted(false);
        super.onStop();
    }

    @Override
    protected void handleOnClick(ViewInterface component) {
        if (component != null) {
            ComponentConstants.ComponentType buttonType = getButtonType(component);
            // Any type other than the three instruction buttons, including unknown, is ignored.
            switch (buttonType) {
                case btn_instr_next:
                    handleViewPaging(1);
                    break;

                case btn_instr_prev:
                    handleViewPaging(-1);
                    break;

                case btn_instr_done:
                    handleInstrDoneBtn();
                    break;

                default:
                    break;
            }
        }
    }

    private void handleInstrDoneBtn() {
        FragmentManager FM = mSmartActivity.getSupportFragmentManager();
        // If a fragment is registered under this tag it is removed; otherwise the top back-stack
        // entry is popped instead.
        Fragment instructionFragment = FM.findFragmentByTag("InstructionalFragment");
        if(instructionFragment != null){
            FM.beginTransaction().remove(instructionFragment).commit();
        }else {
            // The pop runs synchronously, so the lookups below see the stack as it is after this
            // screen has gone.
            FM.popBackStackImmediate();
        }
        mSmartToolbar.getUpIconWrapper().setInstructionalModuleStarted(false);
        // check if getting of the stack puts you at the module view
        if(getActivity() instanceof SmartModuleActivity){
            // check to see if the gimbal opt-in view is showing and if so, leave the bottomNav and Toolbar off
            Fragment optIn = FM.findFragmentByTag(GimbalOptInView.GIMBAL_OPTIN_TAG);
            // While the Gimbal opt-in fragment is still present, the toolbar and bottom navigation
            // stay hidden.
            if (optIn == null) {
                mSmartActivity.enableToolbarAndBottomNavView();
                configureModuleContainerSize();

                Fragment curModuleFrag = mSmartActivity.getCurrentViewFragment();
                DebugLog.d("curMod=" + curModuleFrag.getClass().getSimpleName());
                mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(curModuleFrag);


            }
        }

        // set flag to not ever show the view again!  mMboId will be null if this is an appBlock one-shot view
        String preferenceKey;
        if (mMboId != null) {
            // For example, mboId "abc" gives the key "instructional_view_completed_abc".
            preferenceKey = String.format("instructional_view_completed_%s", mMboId);
        }else {
            preferenceKey = "instructional_appblock_completed";
        }
        AppUtility.saveBoolToAppPrefs(mSmartActivity, preferenceKey, true);
    }

    private void handleViewPaging(int positionChange) {
        // The pager is looked up in the activity, not in this fragment's layout; if it is not
        // found the click does nothing.
        ViewPager ip = (ViewPager) mSmartActivity.findViewById(R.id.instructional_pager);
        if (ip != null) {
            int position = ip.getCurrentItem();
            position += positionChange;
            // ViewPager clamps positions that are out of range, so previous on the first page
            // stays on the first page.
            ip.setCurrentItem(position);
        }
    }
}
