/*
 * Base activity for the app's screens. It holds shared toolbar, flyout menu, bottom navigation,
 * spinner and keyword state. It reacts to module loader callbacks by placing the finished module
 * container fragment into the module layout. The static sStartedActivity is set in onStart and
 * cleared in onStop only by the same instance. That clearing decides when GCMManager and
 * GimbalCallbackManager are unbound and location updates are stopped. Screen-size helpers write
 * usable width and height into AppConstants, and the instructional launchers check app preferences
 * before adding an overlay fragment.
 */
package com.lormeno.mobileapp.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.gimbal.GimbalCallbackManager;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityBase extends AppCompatActivity implements OnModuleLoaderStateChange
{
    //common ui for all activities
    protected SmartApplication mSmartApp;
    protected SmartToolbar mSmartToolbar;
    protected SmartFlyoutMenu mFlyoutMenu;
    protected SmartBottomNavView mSmartBottomNav;
    protected ProgressBar mProgressView;
    protected FrameLayout mFrameLayout;
    protected Uri mIntentData;
    /**
     * Search and refine keywords are only stored here through the final setters below; subclasses
     * read them directly.
     */
    protected KeywordProperty[] mCurModuleSearchKeywords;
    protected KeywordProperty[] mCurModuleRefineKeywords;
    protected boolean mCurModuleRefineMatchAll;
    protected Fragment mCurrentModuleContainer; //set in launchModuleContainer()

    /**
     * Starts true and is only stored and returned here, so any meaning comes from callers of the
     * setter and getter.
     */
    private boolean mNeedsContentUpdate = true;

    //activity most recently bound in onStart()
    private static ActivityBase sStartedActivity;

    public final void setNeedsContentUpdate(boolean needsUpdate) {
        mNeedsContentUpdate = needsUpdate;
    }

    public final boolean getNeedsContentUpdate() {
        return mNeedsContentUpdate;
    }

    // Lifecycle methods

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        DebugLog.method(5);
        super.onCreate( savedInstanceState );
        // The cast requires the application class to be SmartApplication, or onCreate throws a
        // ClassCastException.
        mSmartApp = (SmartApplication) getApplication();

        // Runs after super.onCreate, so fragments restored from a saved state are already in the
        // manager and appear in the debug listing.
        debugFragments();

        //initialize global Location Manager
        LocationManager.initialize( this );

        DebugLog.method(6);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When one activity opens another, Android starts the new one before stopping the old one,
        // so this overwrite makes the old activity's onStop check fail and keeps the new bindings.
        sStartedActivity = this;

        //bind this activity to GCMManager
        GCMManager.setActivity( this );

        GimbalCallbackManager.setActivity( this );
    }

    @Override
    protected void onResume()
    {
        if ( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "onResume()", "---");
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        if ( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "onPause()", "---");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        DebugLog.method(5);
        super.onStop();

        // Only the most recently started activity clears the shared bindings; an older activity
        // stopping later leaves them alone.
        if ( sStartedActivity == this ) {
            sStartedActivity = null;

            GCMManager.setActivity( null );
            GimbalCallbackManager.setActivity( null );

            // Location updates stop only when the last started activity stops, not on every screen
            // change.
            LocationManager locMgr = LocationManager.getInstance();
            if ( locMgr != null ) {
                locMgr.stopLocationManager();
            }
        }

        DebugLog.method(6);
    }

    @Override
    protected void onDestroy()
    {
        if ( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "onDestroy()", "---");
        }
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level)
    {
        DebugLog.method(5);

        //call this to clean the image cache
        ImageManager.trimMemoryCache();

        super.onTrimMemory( level );
        DebugLog.m( level );
        DebugLog.method(6);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        DebugLog.method(5, outState );

        super.onSaveInstanceState( outState );

        DebugLog.method(6);
    }

    @Override
	public void onLowMemory() {
        DebugLog.method(7);
		super.onLowMemory();
	}

    // OnModuleLoaderStateChange methods

    @Override
    public void onModuleLoaderStart() {
        DebugLog.method(7);
    }

    @Override
    public void onModulePermissionsGranted() {
        DebugLog.method(7);
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
        DebugLog.method(7, moduleConfigData);
    }

    @Override
    public void onModuleContentTableReady() {
        DebugLog.method(7);
    }

    /**
     * The one loader callback that logs nothing; subclasses override it to react when content
     * arrives.
     */
    @Override
    public void onModuleContentReady() {
    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        DebugLog.method(7, moduleContainer);
        // A completed module always replaces the current one and is pushed on the back stack, so
        // Back returns to the previous module.
        launchModuleContainer( moduleContainer, true );
    }

    @Override
    public void onModuleLoaderError(int msgId) {
        DebugLog.method(7, ModuleLoader.getMsgString(msgId));

        // Only message id 14 shows a permission toast; every other id is only logged above.
        switch ( msgId ) {
            case 14:
                PermissionUtils.toastPermissionNotGranted( this );
                break;

            default:
                break;
        }
    }

    //convenience
    public final SmartApplication getSmartApplication() {
        return mSmartApp;
    }

    public SmartToolbar getSmartToolbar() {
        //convenience
        return mSmartToolbar;
    }

    public SmartBottomNavView getSmartBottomNav() {
        return mSmartBottomNav;
    }

    public void setInitialResolution() {
        DebugLog.method(7);

        //finds the usable width, from this device
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int statusBarHeight = 0;
        // Looks up the platform status bar dimension by name; a result of 0 means not found, and
        // the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        //update usable screen constants based on this information
        AppConstants.USABLE_WIDTH = displaymetrics.widthPixels;
        // For example, heightPixels 1920 with a 63 px status bar gives a USABLE_HEIGHT of 1857.
        AppConstants.USABLE_HEIGHT = displaymetrics.heightPixels - statusBarHeight;
        DebugLog.d( "USABLE_WIDTH=" + AppConstants.USABLE_WIDTH, "USABLE_HEIGHT=" + AppConstants.USABLE_HEIGHT );
    }

    protected List<Fragment> getFragments( boolean ignoreNonVisible ) {
        // A null or empty result from the manager falls through to an immutable empty list, so
        // callers can always iterate.
        List<Fragment> returnList = getSupportFragmentManager().getFragments();

        if ( returnList != null && !returnList.isEmpty() ) {
            if ( ignoreNonVisible ) {

                //filter invisible references
                List<Fragment> visibleFragments = new ArrayList<Fragment>();
                for( Fragment f : returnList ){
                    if ( f.isVisible() ){
                        visibleFragments.add( f );
                    }
                }
                // Only the filtered case returns a fresh ArrayList; otherwise the manager's own
                // list is returned as is.
                returnList = visibleFragments;
            }
        }
        else {
            returnList = Collections.emptyList();
        }
        return returnList;
    }

    protected void debugFragments() {

        if ( DebugLog.isInDebugMode() ) {
            List<Fragment> fms = getFragments( false );

            DebugLog.d( "Current Fragments" );
            for ( Fragment fm : fms ) {
                if ( fm != null ) {
                    DebugLog.d( "Fragment: ",
                    	"Added : " + fm.isAdded(),
                    	"Visible : " + fm.isVisible(), fm );
                }
            }
        }
    	super.onLowMemory();
    }

    public void adjustUsableHeightForToolbarBottomNavView() {
        // Height is recomputed from the display first, so repeated calls never subtract the bars
        // twice. For example, 1857 minus a 168 px toolbar and a 147 px bottom nav gives 1542.
        setInitialResolution();

        //need to adjust USABLE_HEIGHT based on the height of Active Toolbar plus/or BottomNav
        if ( mSmartToolbar != null && mSmartToolbar.isShown() ) {
            // getHeight is 0 before layout, so calling this before the bars are measured leaves
            // the height unreduced.
            AppConstants.USABLE_HEIGHT -= mSmartToolbar.getHeight();
        }

        if ( mSmartBottomNav != null && mSmartBottomNav.isShown() ) {
            AppConstants.USABLE_HEIGHT -= mSmartBottomNav.getHeight();
        }
    }

    public void hideToolbarAndBottomNavView() {
        if ( mSmartToolbar != null && mSmartToolbar.isShown() ) {
            mSmartToolbar.hide();
        }
        if ( mSmartBottomNav != null && mSmartBottomNav.isShown() ) {
            mSmartBottomNav.hide();
        }
    }

    public void disableToolbarAndBottomNavView() {
        // Only one navigation style is toggled: the flyout drawer takes precedence, and the bottom
        // nav is deactivated only when there is no flyout menu.
        if ( mFlyoutMenu != null ) {
            mFlyoutMenu.disableDrawer();
        }
        else if ( mSmartBottomNav != null ) {
            mSmartBottomNav.setActive( false );
        }
        // Makes the options menu be rebuilt so its items reflect the new state.
        invalidateOptionsMenu();

        // The static flag affects the toolbar state globally, not just this activity's toolbar
        // instance.
        SmartToolbar.setToolbarActive( false );
    }

    public void enableToolbarAndBottomNavView() {
        if ( mSmartToolbar != null ){
            // Toolbar visibility is decided from the current module id tracked by LaunchedModules.
            mSmartToolbar.showOrHide(this, LaunchedModules.getInstance().getCurrentModuleId());
        }

        if ( mFlyoutMenu != null ) {
            mFlyoutMenu.enableDrawer();
        }
        else if ( mSmartBottomNav != null ) {
            mSmartBottomNav.showOrHide();
            mSmartBottomNav.setActive( true );
        }
        invalidateOptionsMenu();

        SmartToolbar.setToolbarActive( true );
    }

	/**
	 * Requires a non-null container, since its arguments are read at once. A guid taken from this
	 * activity's intent data wins. Otherwise the guid comes from a "key_deeplink_uri_launch" URI
	 * stored in the container's arguments. A found guid is written as "key_guid" together with
	 * "key_is_deeplink_guid" set to true.
	 */
	public final void launchModuleContainer( Fragment moduleContainer, boolean atStack )
    {
		DebugLog.method(7, moduleContainer, atStack );

		//if we have a deep link guid, pass it to the new container
        Bundle extras = moduleContainer.getArguments();
        if ( extras ==  null ) {
            extras = new Bundle();
        }

        String deepLinkGuid = null;
        if ( mIntentData != null ) {
            deepLinkGuid = UriUtils.getGuidFromIntentData( mIntentData );
            DebugLog.d( "deeplinkMboid=" + UriUtils.getMboIdFromIntentData( mIntentData ));
        }

        if ( TextUtils.isEmpty( deepLinkGuid ) )
        {
            //check for deep link uri in the container arguments
            Uri intentData = (Uri) extras.getParcelable( "key_deeplink_uri_launch" );
            if ( intentData != null )
            {
                deepLinkGuid = UriUtils.getGuidFromIntentData( intentData );
            }
            DebugLog.d( "Intent deepLinkGuid=" + deepLinkGuid );
        }

        if ( !TextUtils.isEmpty( deepLinkGuid ) )
        {
            extras.putString( "key_guid", deepLinkGuid );
            extras.putBoolean( "key_is_deeplink_guid", true );
        }

        // Writes the bundle back so that a newly created one is actually attached to the
        // container.
        moduleContainer.setArguments( extras );

        //keep reference for Drawer Selection
        mCurrentModuleContainer = moduleContainer;

		FragmentManager fm = getSupportFragmentManager();
    	// Whatever currently occupies module_layout is removed in the same transaction, so only
    	// the new container remains there, and a back stack entry reverses both steps.
    	Fragment curModule = fm.findFragmentById( R.id.module_layout );
    	FragmentTransaction ft = fm.beginTransaction();

        LaunchedModules launchedModules = LaunchedModules.getInstance();
        DebugLog.d( "curModule=" + curModule,
        		"mCurrentModuleContainer=" + mCurrentModuleContainer,
        		"currentModuleId=" + launchedModules.getCurrentModuleId(),
        		"fromBottomNav=" + launchedModules.isCurrentModuleFromBottomNav() );

    	if ( curModule != null ){
    		ft.remove( curModule );
    	}

    	// The isAdded check keeps an already added container from being added a second time.
    	if ( mCurrentModuleContainer != null && !mCurrentModuleContainer.isAdded() ) {
    		ft.add( R.id.module_layout, mCurrentModuleContainer );
    	}

    	if ( atStack && mCurrentModuleContainer != null ) {
    		// The back stack entry is named after the container's class simple name.
    		ft.addToBackStack(mCurrentModuleContainer.getClass().getSimpleName() );
    	}

    	// Allowing state loss lets a loader callback that arrives after onSaveInstanceState still
    	// swap modules without an exception, though the change may not survive a restore.
    	ft.commitAllowingStateLoss();

        if ( DebugLog.isInDebugMode() ) {
            DebugLog.f( fm );
        }

        DebugLog.method(6);
    }

    /**
     * Uses SharedPreferences to determine if InstructionalFragment should be launched before launching it.
     */
    public final void launchInstructionalFragment( Fragment fragmentToLaunch, String id, boolean addToBackStack )
    {
        DebugLog.method(5, fragmentToLaunch, id, addToBackStack);

        String sharedPreferencesStr;

        // A null id uses one shared key; otherwise the key is per id, for example id "map" gives
        // "instructional_view_completed_map".
        if (id == null)
            sharedPreferencesStr = "instructional_appblock_completed";
        else
            sharedPreferencesStr = String.format("instructional_view_completed_%s", id);

        // With a default of false, the fragment is shown until some other code stores true under
        // the key; this class never writes it.
        if ( !AppUtility.getBoolFromAppPrefs( this, sharedPreferencesStr, false ) ) {
            launchInstructionalFragment( fragmentToLaunch, addToBackStack );
        }
        DebugLog.method(6);
    }

    /**
     * Launches an InstructionalFragment
     */
    public final void launchInstructionalFragment( Fragment fragmentToLaunch, boolean mAddToBackStack )
    {
        DebugLog.method(5);

        if ( fragmentToLaunch != null ) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // With the back stack, the entry is named "InstructionalFragment"; without it, the
            // fragment itself gets that tag so it can be found by tag. In both cases it is added
            // over module_container rather than replacing anything.
            if(mAddToBackStack) {
                ft.add( R.id.module_container, fragmentToLaunch );
                ft.addToBackStack("InstructionalFragment");
            } else {
                ft.add( R.id.module_container, fragmentToLaunch, "InstructionalFragment" );
            }
            ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            // A plain commit throws IllegalStateException if it is called after the activity state
            // has been saved, unlike launchModuleContainer.
            ft.commit();

            if ( DebugLog.isInDebugMode() ) {
                DebugLog.f( fragmentManager );
            }
        }
        DebugLog.method(6);
    }

    public final void launchInstructionalFragment( Fragment fragmentToLaunch, boolean mAddToBackStack, boolean mForceLaunch ) {
        DebugLog.method(5, fragmentToLaunch, mAddToBackStack, mForceLaunch);

        // Forcing skips the preference check; otherwise the call goes through the null-id path,
        // which uses the shared appblock key.
        if( mForceLaunch ) {
            launchInstructionalFragment( fragmentToLaunch, mAddToBackStack );
        } else {
            launchInstructionalFragment( fragmentToLaunch, null, mAddToBackStack );
        }
        DebugLog.method(6);
    }

    public void showProgressSpinner() {
        DebugLog.method(7);

        if ( mFrameLayout != null && mProgressView != null) {
            // Raises the spinner above the module content in the frame layout before fading it in.
            mFrameLayout.bringChildToFront( mProgressView );
            AnimationUtilities.fadeIn( mProgressView );
        }
    }

    public void hideProgressSpinner() {
        DebugLog.method(7);

        AnimationUtilities.fadeOut( mProgressView );
    }

    public final void setCurModuleSearchKeywords(KeywordProperty[] searchKeys) {
        mCurModuleSearchKeywords = searchKeys;
    }

    /**
     * The match-all flag is stored together with the refine keywords so that both always change
     * together.
     */
    public final void setCurModuleRefineKeywords(KeywordProperty[] refineKeys, boolean matchAll) {
        mCurModuleRefineKeywords = refineKeys;
        mCurModuleRefineMatchAll = matchAll;
    }
}
