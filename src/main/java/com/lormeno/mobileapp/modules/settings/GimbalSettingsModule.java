package com.lormeno.mobileapp.modules.settings;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;

/**
 * The Gimbal settings module (type "GimbalMgr"): the settings module showing the Gimbal
 * preferences (GimbalSettingsFragment).
 */
public class GimbalSettingsModule extends SettingsModule
{
    @Override
    protected void inflateModuleFragment()
    {
        ModuleUtilities.replaceFragment( mSmartActivity, R.id.view_content, new GimbalSettingsFragment(), false );
    }
}
