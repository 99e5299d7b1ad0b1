/*
 * Shows the Gimbal settings screen: a checkbox that turns Gimbal services on or off, and a
 * read-only version entry. The parent's onCreate calls the overridden
 * setupPreferencesFromResources, which loads only the Gimbal preference XML and seeds the checkbox
 * from GimbalUtils.shouldGimbalActive. It also wires a click handler that either rejects the
 * change, disables Gimbal through GimbalManager, hands off to the activity's custom opt-in, or
 * marks Gimbal active and then enables it or starts its event service. The checkbox is held in a
 * static field so other code can update it through setGimbalServicesChkbox.
 */
package com.lormeno.mobileapp.modules.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.components.gimbal.background.MsGimbalEventService;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

public class GimbalSettingsFragment extends SettingsFragment
{
    /**
     * Static and shared by all instances. It stays null until setupPreferencesFromResources finds
     * the preference, and afterwards it points at the most recently found one.
     */
    private static CheckBoxPreference sGimbalServicesChkbox = null;
    private ConfigJsonModuleData mModuleData;
    private String mMboId = null;
    private GimbalManager mGimbalMgr;

    /**
     * Lets code outside the fragment bring the checkbox in line with Gimbal's state; it does
     * nothing while no screen has been set up.
     */
    public static void setGimbalServicesChkbox( boolean active )
    {
        if( sGimbalServicesChkbox != null )
        {
            sGimbalServicesChkbox.setChecked( active );
        }
    }

    /**
     * The mbo id travels in the arguments bundle under "key_mboId" so onCreate can read it back,
     * including when the fragment is recreated.
     */
    public static GimbalSettingsFragment newInstance( String mboID )
    {
        Bundle args = new Bundle();
        args.putString( "key_mboId", mboID );

        GimbalSettingsFragment frag = new GimbalSettingsFragment();
        frag.setArguments( args );

        return frag;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // Assigned before super.onCreate because the parent's onCreate runs
        // setupPreferencesFromResources, whose click handler calls this manager.
        mGimbalMgr = GimbalManager.getInstance( mActivity, mActivity.getApplication() );
        super.onCreate( savedInstanceState );

        Bundle args = getArguments();

        if( args != null )
        {
            mMboId = args.getString( "key_mboId" );
            // Looked up only when arguments exist, so a fragment built without newInstance keeps
            // mMboId and mModuleData null. This runs after the preferences are built, so
            // setupPreferencesFromResources cannot use it.
            mModuleData = AppConfigDataPrefs.getInstance( mActivity ).getModuleConfigDataFromPrefs( mMboId );
        }
    }

    @Override
    protected void setupPreferencesFromResources()
    {
        // Replaces the parent's setup entirely, so RSS, registration and instruction preferences
        // are not added to this screen.
        addPreferencesFromResource( R.xml.gimbal_preferences );

        sGimbalServicesChkbox = (CheckBoxPreference) findPreference( getString( R.string.gimbal_enable_preference_key ) );

        // set whether the gimbal preference is checked right away
        if( sGimbalServicesChkbox != null )
        {
            final boolean active = GimbalUtils.shouldGimbalActive( mActivity );

            setGimbalServicesChkbox( active );

            sGimbalServicesChkbox.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick( Preference preference )
                {
                    // Each branch sets the checked state itself, so the shown value follows the
                    // decision made here rather than the tap.
                    if( !GimbalUtils.isGimbalEnabledInApp() )
                    {
                        // flip it back and show error msg
                        sGimbalServicesChkbox.setChecked( false );
                        Toast.makeText( mActivity, R.string.gimbal_not_enabled_in_app, Toast.LENGTH_SHORT ).show();
                    }
                    else
                    {
                        // Decided from the stored active flag, not from the checkbox, so a tap
                        // while Gimbal is active always turns it off.
                        if( GimbalUtils.shouldGimbalActive( mActivity ) )
                        {
                            // disable the util in the app and gimbal sdk
                            sGimbalServicesChkbox.setChecked( false );
                            mGimbalMgr.disableGimbal();
                        }
                        else
                        {
                            // use custom opt in if its enabled
                            if( GimbalUtils.isUsingCustomOptIn() )
                            {
                                // The checkbox is not changed on this path.
                                mActivity.showCustomOptInMessage();
                            }
                            else
                            {
                                sGimbalServicesChkbox.setChecked( true );
                                GimbalUtils.setGimbalActive( mActivity, true );
                                // If the event service already runs, the manager enables Gimbal
                                // directly; otherwise the service is started instead.
                                if( MsGimbalEventService.isRunning( mActivity ) )
                                {
                                    mGimbalMgr.enableGimbal();
                                }
                                else
                                {
                                    MsGimbalEventService.startServiceIfNotRunning( mActivity );
                                }
                            }
                        }
                    }

                    return true;
                }

                ;
            } );
        }

        // set the version in the app preferences to know what version they're on
        Preference pref = findPreference( getString( R.string.gimbal_version_key ) );
        if( pref != null )
        {
            final String version = "2.59";
            pref.setDefaultValue( version );
            pref.setSummary( version );
            // Disabled so the entry only displays the version string and cannot be changed.
            pref.setEnabled( false );
        }

        // Shown on every setup of the screen when Gimbal is not in the app, in addition to the
        // toast shown on each click.
        if( !GimbalUtils.isGimbalEnabledInApp() )
        {
            // gimbal services are not in the app at all
            Toast.makeText( getActivity(), R.string.gimbal_not_enabled_in_app, Toast.LENGTH_SHORT ).show();
        }
    }
}
