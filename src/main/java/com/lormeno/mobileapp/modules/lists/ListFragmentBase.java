/*
 * Abstract ListFragment base that connects a list fragment to its host's toolbar, bottom nav and
 * module config prefs on attach, and reads an optional view name from its arguments. A fragment
 * with no view name counts as the module root. On start it registers itself as the current module
 * fragment, and it offers scroll helpers and a toolbar-visibility step that also resizes the
 * module container. Registration and container sizing only take effect when the host is a
 * SmartModuleActivity, because only then is mSmartActivity set.
 */
package com.lormeno.mobileapp.modules.lists;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public abstract class ListFragmentBase extends ListFragment {
    protected SmartModuleActivity mSmartActivity;
    protected ModuleConfigJsonPrefs mModuleConfigJsonPrefs;
    protected SmartToolbar mSmartToolbar;
    protected SmartBottomNavView mSmartBottomNav;
    /**
     * Read from the "key_view_name" argument.
     */
    protected String mViewName;

    public boolean isModuleRootFragment() {
        // A null or empty view name marks the module root.
        return TextUtils.isEmpty( mViewName );
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );

        // A SmartModuleActivity host fills all three fields. For any other ActivityBase only the
        // toolbar and bottom nav are taken, and mSmartActivity stays null.
        if( context instanceof SmartModuleActivity ){
            mSmartActivity = (SmartModuleActivity)context;
            mSmartToolbar = mSmartActivity.getSmartToolbar();
            mSmartBottomNav = mSmartActivity.getSmartBottomNav();
        }else if (getActivity() instanceof ActivityBase) {
            // Fall back to the parent activity's toolbar and bottom nav.
            ActivityBase activityBase = (ActivityBase)this.getActivity();
            mSmartToolbar = activityBase.getSmartToolbar();
            mSmartBottomNav = activityBase.getSmartBottomNav();
        }

        mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Bundle args = getArguments();
        if( args != null ) {
            mViewName = args.getString( "key_view_name" );
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Inform launched modules of this current type.
        if( mSmartActivity != null ) {
            LaunchedModules.getInstance().setCurrentModuleFragment( this );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation( int transit, boolean enter, int nextAnim ) {
        // While the global flag is set, fragment transitions get the disabled animation instead of
        // the default one.
        return AnimationUtilities.sDisableFragmentAnimations ? AnimationUtilities.disableTransitionAnimation() : super.onCreateAnimation( transit, enter, nextAnim );
    }

    protected void scrollToEnd() {
        DebugLog.d( "scrollToEnd: " );
        ListView listView = getListView();
        if( listView != null ) {
            // Always-scroll transcript mode keeps the list pinned to its last row as data changes,
            // not just for one scroll.
            listView.setTranscriptMode( AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL );
        }
    }

    protected void scrollToTop() {
        ListView listView = getListView();
        if( listView != null ) {
            // Smooth-scrolls back to the first row.
            listView.smoothScrollToPosition( 0 );
        }
    }

    protected void setToolbarBottomNavViewVisibility( String moduleId ) {
        DebugLog.method( 7 );
        // Each bar is updated only if it was found on attach, and the container is resized
        // afterwards.
        if( mSmartToolbar != null ) {
            mSmartToolbar.showOrHide( mSmartActivity, moduleId );
        }
        if( mSmartBottomNav != null ) {
            mSmartBottomNav.showOrHide();
        }

        configureModuleContainerSize();
    }

    /**
     * Sets the module container to the usable screen width and height.
     *
     * @return true=Container layout was set; else false.
     */
    private boolean configureModuleContainerSize() {
        DebugLog.method( 7 );
        boolean configured = false;
        if( mSmartActivity != null ) {
            View moduleContainer = mSmartActivity.findViewById( R.id.module_container );
            if( moduleContainer != null ) {
                // The container is given the usable width and height. The method returns false
                // when there is no SmartModuleActivity or no module_container view.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT );
                moduleContainer.setLayoutParams( params );
                configured = true;
            }
        }
        return configured;
    }
}
