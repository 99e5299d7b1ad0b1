package com.lormeno.mobileapp.modules;

import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;

/**
 * Listener that {@link ModuleLoader} tells of each step while it loads a module or a page:
 * start, permissions, configuration, content table, content, and the module's Fragment when done.
 */
public interface OnModuleLoaderStateChange {

    void onModuleLoaderStart();

    void onModulePermissionsGranted();

    /** @param moduleConfigData the module's entry in the app configuration, null for a page */
    void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData);

    /**
     * Called once the module's content table is in place, before the content itself.
     */
    void onModuleContentTableReady();

    void onModuleContentReady();

    /**
     * The last call on success, with the Fragment built for the module or page.
     */
    void onModuleLoaderComplete(Fragment moduleFragment);

    /** @param errorCode one of ModuleLoader's MSG_ codes */
    void onModuleLoaderError(int errorCode);
}
