package com.lormeno.mobileapp.modules.customnative;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the custom native modules (type "CustomNative"): the Fragment classes that
 * cna_config_&lt;mboid&gt;.json names (ModuleUtilities.registerCustomNativeModule) extend it.
 * It hands them their JSON configuration; SmartModuleActivity hands them the back key and
 * activity results.
 */
public class CustomNativeModule extends SmartModuleBase {

    protected JSONObject mCustomConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String json = (args != null) ? args.getString(ModuleConstants.JSON_CONFIG) : null;
        if (json != null) {
            try {
                mCustomConfig = new JSONObject(json);
            } catch (JSONException e) {
                DebugLog.ex(e);
            }
        }
    }

    /** @return true when the module handled the back key itself */
    public boolean handleBackButton(int keyCode, KeyEvent event) {
        return false;
    }
}
