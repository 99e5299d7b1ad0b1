/*
 * Shows the stored instruction-module config as a swipeable pager of instruction pages, with an
 * optional page indicator. newInstance reads that config from app prefs and passes the module id
 * and display name as arguments. onCreate reads the same config again to get the page list and
 * page-control flag, which onCreateView and the inner pager adapter then use. The adapter's
 * setPrimaryItem keeps mIndex and the indicator in step with the visible page. onStart swaps in
 * the module's toolbar title and onStop restores the saved one, while the toolbar and bottom nav
 * are either hidden or disabled depending on the pages' background colors.
 */
package com.lormeno.mobileapp.modules.instructions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.views.instructional.InstructionPageIndicator;
import com.lormeno.mobileapp.views.instructional.InstructionalView;

import org.json.JSONObject;

public class InstructionalModule extends SmartFragmentBase {
    /**
     * Argument keys shared by newInstance, onStart and logAnalytics.
     */
    private static final String KEY_TOOLBAR = "toolbar_key";
    private static final String KEY_MBOID = "mboid_key";
    private InstructionPageIndicator mPageIndicator;
    /**
     * Index of the page last made primary by the pager; reset to 0 in onCreate and used as the
     * indicator's starting item.
     */
    private int mIndex;
    /**
     * Page configs; their length sets both the pager's page count and the indicator's item count.
     */
    private ConfigJsonGeneralViewData[] mInstructionalViewArr;
    private boolean bHasPageControls;
    /**
     * Toolbar title captured in onStart so onStop can put it back.
     */
    private String oldToolbarTitle;

    /**
     * Creates a new instance of this fragment from the stored instruction module config, or null if there is none.
     */
    static public InstructionalModule newInstance(Context context) {
        // Stays null when no instruction config is stored, so callers must handle a null fragment.
        InstructionalModule instructionalModuleFrag = null;
        
        JSONObject jo = AppConfigDataPrefs.getInstance( context ).getInstructionModuleConfigJO();
        if (jo != null) {
            instructionalModuleFrag = new InstructionalModule();
            //get mbo_id
            ConfigJsonDCMData configJsonData = new ConfigJsonDCMData( jo, false );
            // The config's row id becomes the module id string used both for the module config
            // lookup and as the analytics argument.
            String mboid = String.valueOf(configJsonData.generalData.mRowID);

            ConfigJsonModuleData moduleConfigData = AppConfigDataPrefs.getInstance( context ).getModuleConfigDataFromPrefs( mboid );
            String toolbarTitle = moduleConfigData != null ? String.valueOf(moduleConfigData.displayName) : null;

            // Without an id no arguments bundle is set, and logAnalytics then falls back to
            // mSelectedMboId.
            if( !TextUtils.isEmpty( mboid ) ) {
                Bundle mbo_id = new Bundle();
                mbo_id.putString(KEY_MBOID,mboid);
                // The title key is optional; onStart only changes the toolbar title when it is
                // present.
                if (toolbarTitle != null)
                    mbo_id.putString(KEY_TOOLBAR,toolbarTitle);
                instructionalModuleFrag.setArguments( mbo_id );
            }
        }
        return instructionalModuleFrag;
    }


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        mIndex = 0;
        JSONObject instructionModuleJO = AppConfigDataPrefs.getInstance( mSmartActivity ).getInstructionModuleConfigJO();
        // If the config or its views are missing, the page list stays null and bHasPageControls
        // false, which gives an empty pager with the indicator area hidden.
        if( instructionModuleJO != null ) {
            ConfigJsonDCMData configJsonData = new ConfigJsonDCMData( instructionModuleJO, false );

            if( configJsonData.views != null ) {
                bHasPageControls = configJsonData.generalData.mHasPageControl;
                mInstructionalViewArr = configJsonData.views.appInstructionsViewData;
            }
        }
    }



    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Adjust toolbar visibility.
        setToolbarBottomNavViewVisibility( mModuleConfigData.id );

        View rootView = null;
        // See if a parent layout was provided.
        RelativeLayout existingLayout = (RelativeLayout) container.findViewById( R.id.instructional_layout );

        if( existingLayout == null ) {
            rootView = inflater.inflate( R.layout.layout_instructional_module, container, false );

            View indicatorLayout = rootView.findViewById(R.id.indicator_layout);
            // The indicator area is hidden when page controls are off, even if an indicator is
            // added to it below.
            if (indicatorLayout != null && !bHasPageControls)
                indicatorLayout.setVisibility(View.GONE);

            ViewPager instructionPager = (ViewPager)rootView.findViewById(R.id.instructional_pager);
            // The child fragment manager is used because the pages are fragments nested inside
            // this fragment.
            InstructionalPagerAdapter pagerAdapter = new InstructionalPagerAdapter( getChildFragmentManager() );
            instructionPager.setAdapter( pagerAdapter );

            pagerAdapter.startUpdate(instructionPager);

            // An indicator is built only for two or more pages. With 3 pages it gets an item count
            // of 3 and starts at mIndex, while with 1 page mPageIndicator stays null and
            // setPrimaryItem skips it.
            if( mInstructionalViewArr != null && mInstructionalViewArr.length > 1) {
                RelativeLayout indicatorLayoutNew = (RelativeLayout) rootView.findViewById(R.id.indicator_layout);
                mPageIndicator = new InstructionPageIndicator(getActivity());
                mPageIndicator.setItemCount( mInstructionalViewArr.length );
                mPageIndicator.setCurrentItem( mIndex );
                indicatorLayoutNew.addView( mPageIndicator );
            }
        }
        else {
            // Use the existing layout from the parent.
            rootView = super.onCreateView( inflater, container, savedInstanceState );
        }

        return rootView;
    }

    @Override
    public void onStart() {
        //Redirect the up-icon correctly
        UpIconWrapper.setInstructionalModuleStarted(true);
        super.onStart();
        // The toolbar and bottom nav are hidden or disabled here again on start, not only from
        // onCreateView.
        disableInstructionalModuleToolbar();

        //save title for restoring later
        Bundle args = getArguments();
        if (mSmartToolbar != null && args.containsKey(KEY_TOOLBAR)) {
            // The current title is saved before the module's display name replaces it.
            oldToolbarTitle = mSmartToolbar.getToolbar().getTitle().toString();
            mSmartToolbar.setToolbarTitle(200, args.getString(KEY_TOOLBAR));
        }
    }

    @Override
    public void onStop() {
        UpIconWrapper.setInstructionalModuleStarted(false);
        // Clears the up-icon flag and puts back the title saved in onStart.
        mSmartToolbar.setToolbarTitle( oldToolbarTitle );
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTrackService.resetAnalyticsCurrentModuleId();
    }

    @Override
    protected void setToolbarBottomNavViewVisibility( String moduleId ) {
        super.setToolbarBottomNavViewVisibility( moduleId );

        // After the base class shows or hides the bars for the module id, this replaces that with
        // hiding or disabling them.
        disableInstructionalModuleToolbar();

        // Special case for this module: need to override the container area size.
        configureModuleContainerSize();
    }

    private void disableInstructionalModuleToolbar() {
        // The config is parsed lazily from mModuleConfigJO the first time it is needed.
        if( mConfigJsonData == null && mModuleConfigJO != null ) {
            mConfigJsonData = new ConfigJsonDCMData( mModuleConfigJO, false );
        }

        boolean hideThem = false;

        // Hiding is chosen only when instruction pages exist and none of them has a background
        // color that isSolidMCDColor rejects. For example, one page with a solid color and one
        // without a theme still hide the bars, and an empty page array also hides them because the
        // loop never runs.
        if (mConfigJsonData != null && mConfigJsonData.views != null && mConfigJsonData.views.appInstructionsViewData != null) {
            hideThem = true;
            ConfigJsonGeneralViewData[] viewData = mConfigJsonData.views.appInstructionsViewData;
            for (ConfigJsonGeneralViewData d : viewData) {
                if (d.theme != null && d.theme.colorBg != null && !ColorUtils.isSolidMCDColor(d.theme.colorBg)) {
                    hideThem = false;
                    break;
                }
            }
        }

        // Hiding acts on the two bars directly, while the other branch asks the activity to
        // disable them.
        if (hideThem) {
            mSmartToolbar.hide();
            mSmartBottomNav.hide();
        } else
            mSmartActivity.disableToolbarAndBottomNavView();
    }

    @Override
    protected void logAnalytics() {
        Bundle args = getArguments();
        // The module id from the arguments is preferred, and mSelectedMboId is used when there is
        // none.
        if(args != null && args.containsKey(KEY_MBOID))
            AnalyticsTrackService.trackModule(mSmartActivity, "AppBlocks", args.getString(KEY_MBOID));
        else
            AnalyticsTrackService.trackModule(mSmartActivity, "AppBlocks", mSelectedMboId);
    }


    /**
     * A non-static inner class, so it reads and writes the enclosing fragment's page list, mIndex
     * and indicator.
     */
    public class InstructionalPagerAdapter extends FragmentStatePagerAdapter {

        public InstructionalPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int position ) {
            // Each page fragment receives only its position.
            return InstructionalView.newInstance( position );
        }

        @Override
        public int getCount() {
            // Zero pages when the config gave no page array or an empty one.
            return (mInstructionalViewArr != null && mInstructionalViewArr.length > 0) ? mInstructionalViewArr.length : 0;
        }

        @Override
        public void setPrimaryItem( ViewGroup container, int position, Object object ) {
            super.setPrimaryItem( container, position, object );
            // The pager calls this for the visible page, so mIndex and the indicator follow
            // swipes.
            mIndex = position;
            if( mPageIndicator != null ) {
                mPageIndicator.setCurrentItem( position );
            }
        }
    }

}
