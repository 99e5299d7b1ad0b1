package com.lormeno.mobileapp.pages;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lormeno.mobileapp.components.framework.Component;
import com.lormeno.mobileapp.components.launchedmodules.CurrentModule;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PageUtilities
{
    /************************** Public methods **************************/
    public static int getComponentPositionValue( double configPositionValue, int usableDimension )
    {
        // Scales a fractional config value by the usable dimension and truncates toward zero. For
        // example, 0.25 of 1080 gives 270, and 0.3333 of 1000 gives 333.
        return (int) ( usableDimension * configPositionValue );
    }

    /**
     * Same scaling against AppConstants.USABLE_WIDTH, truncated.
     */
    public static int getComponentWidth( double configWidth )
    {
        return (int) ( AppConstants.USABLE_WIDTH * configWidth );
    }

    /**
     * Same scaling against AppConstants.USABLE_HEIGHT, truncated.
     */
    public static int getComponentHeight( double configHeight )
    {
        return (int) ( AppConstants.USABLE_HEIGHT * configHeight );
    }

    /**
     * Loads the fragment residing in the passed component into the passed component view.
     *
     * @param context The context used to gain access to the fragment manager.
     * @param componentViewId The id of the component view.
     * @param component The component object backed by the fragment.
     * @param configDataComponent The configuration data associated with the component.
     * @return true if there is a valid component and component view id is greater than zero.
     */
    public static boolean loadComponentFragment( Context context, int componentViewId, Component component, ConfigRESTComponent configDataComponent )
    {
        // Passes -1 through unchanged to FragmentTransaction.setTransition.
        return loadComponentFragment( context, componentViewId, component, configDataComponent, -1 );
    }

    /**
     * Loads the fragment residing in the passed component into the passed component view.
     *
     * @param context The context used to gain access to the fragment manager.
     * @param componentViewId The id of the component view.
     * @param component The component object backed by the fragment.
     * @param configDataComponent The configuration data associated with the component.
     * @param transition The transition style.
     * @return true if there is a valid component and component view id is greater than zero.
     */
    public static boolean loadComponentFragment( Context context, int componentViewId, Component component, ConfigRESTComponent configDataComponent, int transition )
    {
        DebugLog.method( 5, context, componentViewId, component, configDataComponent, transition );
        boolean returnValue = false;

        // The support fragment manager requires a FragmentActivity, and the container id must be
        // positive. If either check fails, nothing changes, including the previous module record.
        if( component != null && context instanceof FragmentActivity && componentViewId > 0 )
        {
            FragmentActivity fragmentActivity = (FragmentActivity)context;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragment = component.getFragment();
            LaunchedModules modules = LaunchedModules.getInstance();
            // A component without a fragment returns false, but the previous module is still
            // updated below.
            if( fragment != null )
            {
                boolean currentModuleFromBottomNav = modules.isCurrentModuleFromBottomNav();
                boolean sameModule = false;
                // sameModule is true only when a previous module exists and its id equals the
                // current module id.
                CurrentModule prevModule = LaunchedModules.getInstance().getPreviousModule();
                if(prevModule != null)
                {
                    String currentModuleId = modules.getCurrentModuleId();
                    sameModule = prevModule.getModuleId().equals( currentModuleId );
                }

                // No transition animation when switching to another module from the bottom navigation
                if(!currentModuleFromBottomNav || sameModule)
                    ModuleUtilities.setFragmentTransitionAnimation(fragment, ft, fragmentManager.getBackStackEntryCount());

                // The static flag is cleared on every load that reaches the transaction, before
                // the replace is committed.
                ModuleUtilities.sBackPressed = false;

                // replace removes whatever fragment currently occupies the container view.
                ft.replace( componentViewId, fragment );
                ft.setTransition( transition );

                // commit only schedules the transaction, so the fragment attaches later on the
                // main thread. Committing after the activity has saved its state throws
                // IllegalStateException.
                ft.commit();
                returnValue = true;
            }
            // Recorded after the transaction so the next call compares against the module that is
            // current now.
            LaunchedModules.getInstance().setPreviousModule( modules.getCurrentModule() );
            DebugLog.method( 6, returnValue );
        }
        else
        {
            DebugLog.method( 6, false );
        }

        return returnValue;
    }

    /**
     * Returns the ConfigRESTPageObj associated with the passed page configuration object.
     *
     * @param pageConfiguration The page configuration object holding REST page config objects.
     * @return The ConfigRESTPageObj associated with the page configuration object.
     */
    public static ConfigRESTPageObj getConfigRESTPageObj( PageConfiguration pageConfiguration )
    {
        // Stays null when either the configuration or its configDataPage is null.
        ConfigRESTPageObj pageObj = null;

        if( pageConfiguration != null && pageConfiguration.configDataPage != null )
        {
            pageObj = pageConfiguration.configDataPage.pageObj;
        }

        return pageObj;
    }

    /**
     * Returns true if the nav button of the passed configRESTPageObj has a DATATYPE that matches
     * type "btn_share" indicating the button is of type sharable
     *
     * @param configRESTPageObj The ConfigRESTPageObj
     * @return true if the "btn_share" nav button is found in the configRESTPageObj
     */
    public static boolean hasNavButtonShareable( ConfigRESTPageObj configRESTPageObj )
    {
        // Any null level yields false. The match against "btn_share" is exact and case-sensitive.
        if( configRESTPageObj != null )
        {
            if( configRESTPageObj.navigationView != null )
            {
                if( configRESTPageObj.navigationView.navButton != null )
                {
                    if( configRESTPageObj.navigationView.navButton.base != null )
                    {
                        String dataType = configRESTPageObj.navigationView.navButton.base.mDataType;
                        if( AppUtility.isValidString( dataType ) )
                            if("btn_share".equals( dataType ))
                                return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks the passed configRESTPageObj for a matching navButton with DATATYPE
     * type "jumio_dummy_button" indicating the button is of type Jumio Fastfill
     *
     * @param configRESTPageObj The ConfigRESTPageObj
     * @return true if the "jumio_dummy_button" top nav button is found in the configRESTPageObj
     */
    public static boolean hasNavButtonFastfillNetverify( ConfigRESTPageObj configRESTPageObj )
    {
        // Any null level yields false. The match against "jumio_dummy_button" is exact and
        // case-sensitive.
        if( configRESTPageObj != null )
        {
            if( configRESTPageObj.navigationView != null )
            {
                if( configRESTPageObj.navigationView.navButton != null )
                {
                    if( configRESTPageObj.navigationView.navButton.base != null )
                    {
                        String dataType = configRESTPageObj.navigationView.navButton.base.mDataType;
                        if( AppUtility.isValidString( dataType ) )
                            if("jumio_dummy_button".equals( dataType ))
                                return true;
                    }
                }
            }
        }

        return false;
    }
}
