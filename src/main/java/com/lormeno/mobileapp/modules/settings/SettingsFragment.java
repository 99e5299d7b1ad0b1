/*
 * Builds the general settings screen as a preference fragment hosted by SmartModuleActivity.
 * onAttach keeps the activity, and onCreate reads the application and calls
 * setupPreferencesFromResources. That method adds the RSS, registration and instruction sections
 * only when the application enables each one. The registration entry runs a ModuleLoader with this
 * fragment as listener, and onModuleLoaderComplete launches the loaded container in registration
 * detail mode. The instruction entry stacks an InstructionalModule over this fragment. The host
 * container is painted white while the fragment is resumed and transparent once it pauses.
 */
package com.lormeno.mobileapp.modules.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.instructions.InstructionalModule;
import com.lormeno.mobileapp.modules.settings.preference.PreferenceFragment;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 <p>
 Class Purpose:  The Fragment for the Settings Module interface.
 </p>
 */
public class SettingsFragment extends PreferenceFragment implements OnModuleLoaderStateChange
{
    /**
     * Set only when the fragment is attached to a SmartModuleActivity. onCreate and the click
     * handlers use it without checking, while onStart checks it for null.
     */
    protected SmartModuleActivity mActivity;

    protected ViewGroup mBackground;

    protected SmartApplication mSmartApplication;

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        if( context instanceof SmartModuleActivity )
        {
            mActivity = (SmartModuleActivity) context;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Must come before setupPreferencesFromResources, which reads the enable flags from the
        // application. Subclass overrides of that method also run from here.
        mSmartApplication = mActivity.getSmartApplication();
        setupPreferencesFromResources();
    }

    /**
     * Subclasses override this to supply their own preferences. Sections are added in the order
     * RSS, registration, instructions.
     */
    protected void setupPreferencesFromResources()
    {
        if( mSmartApplication.isEnableRSSModulePref() )
        {
            addPreferencesFromResource( R.xml.rss_settings );
        }

        // make registration module preferences (XML) visible
        if( mSmartApplication.isEnableRegistrationModulePref() )
        {
            addPreferencesFromResource( R.xml.registration_settings );
            // This literal key must match the key declared in registration_settings.
            Preference myPref = findPreference( "Registration Pref Key" );
            myPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick( Preference preference )
                {
                    DebugLog.d( "Registration Preferences Clicked" );

                    // Determine if Registration should be displayed.
                    ConfigJsonModulesTable configJsonModulesTable = ConfigJsonModulesTable.getInstance( mActivity );
                    ModuleLoader moduleLoader = new ModuleLoader( mActivity );
                    // Loader events come back to this fragment's OnModuleLoaderStateChange
                    // methods, of which only completion and error take action.
                    moduleLoader.setStateChangeListener( SettingsFragment.this );
                    ListDataTable registrationTable = new ListDataTable( mActivity,
                            configJsonModulesTable.getModuleMboId( "Registration" ) );
                    // The loader starts only when the registration list table has rows; otherwise
                    // the tap is consumed with no visible effect.
                    if( !registrationTable.isEmptyOrNotExists() )
                    {
                        String moduleId = configJsonModulesTable.getRegistrationModuleId();
                        moduleLoader.start( moduleId, false );
                    }
                    return true;
                }
            } );
        }

        // make instructions module preferences (XML) visible
        if( mSmartApplication.isEnableInstructionModulePref() )
        {
            addPreferencesFromResource( R.xml.instruction_preferences );
            Preference myPref = findPreference( getResources().getString( R.string.instruction_module_preference_key ) );
            myPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
            {

                public boolean onPreferenceClick( Preference preference )
                {
                    FragmentManager fm = mActivity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    InstructionalModule moduleFrag = InstructionalModule.newInstance( mActivity );
                    if( null != moduleFrag )
                    {
                        // Added into this fragment's own container instead of replacing it, so the
                        // settings screen stays underneath. The back stack entry lets Back remove
                        // the instructions again.
                        ft.add( SettingsFragment.this.getId(), moduleFrag );
                        ft.addToBackStack( null );
                        ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
                        ft.commit();
                    }
                    return true;
                }
            } );
        }
    }

    @Override
    public View onCreateView( LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle )
    {
        // Keeps the parent container so onResume and onPause can change its background.
        mBackground = paramViewGroup;
        return super.onCreateView( paramLayoutInflater, paramViewGroup, paramBundle );
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if( mActivity != null )
        {
            mActivity.getSmartToolbar().getUpIconWrapper().showFlyoutOrBackIcon( this );
            // Runs on every start, so returning to this screen registers it again as the current
            // module fragment.
            LaunchedModules.getInstance().setCurrentModuleFragment( this );
        }
    }

    public boolean isModuleRootFragment()
    {
        // Neither this class nor GimbalSettingsFragment overrides this, so both report themselves
        // as module roots.
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Gives the preference list a white backdrop while it is on screen.
        mBackground.setBackgroundColor( Color.WHITE );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Resets the shared container to transparent so the white background does not stay behind
        // for other content.
        mBackground.setBackgroundColor( Color.TRANSPARENT );
    }

    // [s] -------- OnModuleLoaderStateChange ----------------------

    @Override
    public void onModuleLoaderStart()
    {
        // ignored.
    }

    @Override
    public void onModulePermissionsGranted()
    {
        // ignored.
    }

    @Override
    public void onModuleConfigDataReady( ConfigJsonModuleData moduleConfigData )
    {
        // ignored.
    }

    @Override
    public void onModuleContentTableReady()
    {
        // ignored.
    }

    @Override
    public void onModuleContentReady()
    {
        // ignored.
    }

    @Override
    public void onModuleLoaderComplete( Fragment moduleContainer )
    {
        // Only the registration entry starts a loader in this class, so every completed load is
        // shown with the "reg_show_detail_view" type. setArguments replaces the container's whole
        // arguments bundle.
        Bundle args = new Bundle();
        args.putString( "key_shown_fragment_type", "reg_show_detail_view" );
        moduleContainer.setArguments( args );
        mActivity.launchModuleContainer( moduleContainer, true );
    }

    @Override
    public void onModuleLoaderError( int errorCode )
    {
        DebugLog.d( "errorMsg=" + ModuleLoader.getMsgString( errorCode ) );

        // Every error is logged above; only code 14 also gives the user feedback, through a
        // permission toast.
        switch( errorCode )
        {
            // permissions not granted
            case 14:
                PermissionUtils.toastPermissionNotGranted( mActivity );
                break;
        }
    }

    // [e] -------- OnModuleLoaderStateChange ----------------------
}
