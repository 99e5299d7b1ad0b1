/*
 * Shows a web page in the module's content area by placing a CustomTextFragment in
 * R.id.view_content. newInstance stores the URL and the navigation flag in the arguments.
 * onCreateView then builds the inner fragment, which takes its URL from the arguments or, when
 * none was passed, from the module configuration's websiteUrl.
 */
package com.lormeno.mobileapp.modules.customtext;

import android.os.Bundle;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 * The custom text module (type "CustomText"): a web page shown in the module's content,
 * with back / refresh / forward navigation when asked for.
 */
public class CustomTextModule extends SmartModuleBase {

    private static final String KEY_NAVIGATION = "key_navigation";

    /**
     * Only instances made here carry the navigation flag; one created another way shows no web
     * controls.
     */
    public static CustomTextModule newInstance(boolean navigation, String url) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_NAVIGATION, navigation);
        args.putString(ModuleConstants.URL_TO_LOAD, url);
        CustomTextModule module = new CustomTextModule();
        module.setArguments(args);
        return module;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        android.view.View v = super.onCreateView(inflater, container, savedInstanceState);
        inflateModuleFragment();
        return v;
    }

    @Override
    protected void inflateModuleFragment() {
        Bundle args = getArguments();
        String url = (args != null) ? args.getString(ModuleConstants.URL_TO_LOAD) : null;
        // The configured website URL applies only when no URL was passed, and the result can still
        // be null.
        if (url == null && mModuleConfigData != null) {
            url = mModuleConfigData.websiteUrl;
        }
        CustomTextFragment fragment = CustomTextFragment.newInstance(url, false);
        // Web controls show only when arguments exist and the flag was stored as true.
        fragment.getArguments().putBoolean(ModuleConstants.KEY_HAS_WEB_CONTROLS, args != null && args.getBoolean(KEY_NAVIGATION));
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, false);
    }
}
