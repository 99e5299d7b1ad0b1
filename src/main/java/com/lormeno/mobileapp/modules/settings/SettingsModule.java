/*
 * Hosts the settings module. After the base view is created, it places a new SettingsFragment into
 * the view_content container. It also configures the toolbar and bottom navigation for this module
 * and refreshes the options menu on resume.
 */
package com.lormeno.mobileapp.modules.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 <p>
 Class Purpose:  The Settings Module
 </p>
 */
public class SettingsModule extends SmartModuleBase
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = super.onCreateView( inflater, container, savedInstanceState );
        // Runs on every view creation, so each rebuild of the module view puts a fresh
        // SettingsFragment into view_content.
        inflateModuleFragment();

        return v;
    }

    @Override
    protected void setToolbarBottomNavViewVisibility( String moduleId )
    {
        // Initialize the toolbar View
        if( mSmartToolbar != null )
        {
            // The toolbar takes this module's config first, then decides its visibility for the
            // given module id.
            mSmartToolbar.configToolbar( mModuleConfigData );
            mSmartToolbar.showOrHide( mSmartActivity, moduleId );
        }

        // Initialize the bottom nav bar
        if( mSmartBottomNav != null )
        {
            mSmartBottomNav.configBottomNavView();
            mSmartBottomNav.showOrHide();
        }

        // Set up the container to accommodate all the views
        configureModuleContainerSize();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilds the options menu each time the module resumes so it matches this module.
        mSmartActivity.invalidateOptionsMenu();
    }

    @Override
    protected void inflateModuleFragment()
    {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if( null != ft )
        {
            ModuleUtilities.replaceFragment( mSmartActivity, R.id.view_content, new SettingsFragment(), false );
        }
    }
}
