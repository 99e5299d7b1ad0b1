/*
 * Entry module for login. On create it marks the activity as the auth module, disables the flyout
 * drawer and resolves the auth URL, type, mbo id and token. It commits the session info and has a
 * factory build an Authentication object. That object becomes the static listener that
 * AuthenticationFragment and OAuthAuthenticationFragment report to. onCreateView then puts one of
 * those two fragments into view_content. Most module loader callbacks do nothing: completion
 * launches the loaded container, and errors show a toast or an error message.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.types.AuthenticationTypeFactory;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class AuthenticationModule extends SmartModuleBase implements OnModuleLoaderStateChange {
    private String mMboId, mAuthType, mAuthUrl;
    private boolean mLaunchFromSplash, mSyncService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSmartActivity.setIsUserAuthModule(true);

        if (mSmartActivity.getFlyoutMenu() != null)
            mSmartActivity.getFlyoutMenu().disableDrawer();

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as false, so a module launched without these arguments counts as
            // not launched from splash and not syncing.
            mLaunchFromSplash = args.getBoolean("key_launch_from_splash_screen");
            mSyncService = args.getBoolean("key_sync_remote_server");
        }

        // Whenever auth options exist, their URL takes precedence over the module's own authUrl.
        String mSession = mModuleConfigData.sessionTimeout;
        if (mConfigJsonData != null && mConfigJsonData.authOptionsData != null)
            mAuthUrl = mConfigJsonData.authOptionsData.authurl;
        else
            mAuthUrl = mModuleConfigData.authUrl;
        mAuthType = mModuleConfigData.authType;
        mMboId = mModuleConfigData.mboId;
        String mModuleId = mModuleConfigData.id;

        DebugLog.d("mSession=" + mSession, "mAuthUrl=" + mAuthUrl, "authType=" + mAuthType);
        // The token stays empty when there are no auth options, and it is passed to the factory
        // either way.
        String token = "";
        if (mConfigJsonData != null && mConfigJsonData.authOptionsData != null)
            token = mConfigJsonData.authOptionsData.fieldKeys.token;

        // Session timeout, auth type and module id are committed before the authenticator is
        // built.
        AuthenticationManager.commitAuthInfo(mSmartActivity, mSession, mAuthType, mModuleId);

        Authentication authentication = AuthenticationTypeFactory.getAuthentication(mSmartActivity,
                this, mLaunchFromSplash, mSyncService, mAuthType, token, mModuleConfigData);
        // This has to happen before inflateModuleFragment, because the fragments call this static
        // listener; onCreate runs before onCreateView, so the order holds.
        AuthenticationFragment.setAuthSuccessListener(authentication);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        inflateModuleFragment();

        return v;
    }

    @Override
    protected void inflateModuleFragment() {
        Fragment fragment;
        // The match on "OAuth" is exact and case-sensitive. Any other or null type gets the
        // credential form with the auth URL, while the OAuth fragment receives only the mbo id.
        if ("OAuth".equals(mAuthType)) {
            fragment = OAuthAuthenticationFragment.newInstance(mMboId);
        } else {
            fragment = AuthenticationFragment.newInstance(mMboId, mAuthUrl);
        }
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, null, false, true);
    }

    @Override
    protected void setToolbarBottomNavViewVisibility(String moduleId) {
        if (mSmartToolbar != null)
            mSmartToolbar.showOrHide(mSmartActivity, moduleId);

        // Hide the bottom navigation bar
        if (mSmartBottomNav != null)
            mSmartBottomNav.hide();

        configureModuleContainerSize();
    }

    @Override
    public void onModuleLoaderStart() {
    }

    @Override
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
    }

    @Override
    public void onModuleContentTableReady() {
    }

    @Override
    public void onModuleContentReady() {
    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        DebugLog.method(7, moduleContainer);
        mSmartActivity.launchModuleContainer(moduleContainer, false);
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));

        // Code 14 gets a permission-not-granted toast, and every other code shows the generic
        // loader error.
        switch (errorCode) {
            case 14:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;
            default:
                AppUtility.showError(mSmartActivity, R.string.module_loader_error);
        }
    }
}
