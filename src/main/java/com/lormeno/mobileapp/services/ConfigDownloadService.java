/*
 * Downloads a config JSON in a background intent service and reports the result by local
 * broadcast. downloadConfigJson checks the URL, strips "amp;" from it and starts the service with
 * the request name and the id. doIntentServiceJob chooses its branch from mServiceRequest and
 * fetches through ConfigManager.getModuleConfig with the "config_%s.json" name pattern. It then
 * broadcasts the request name, the returned string and the id.
 */
package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ConfigDownloadService extends SmartIntentServiceBase {

    /**
     * Request names that select the branch in doIntentServiceJob; any other name makes the job do
     * nothing.
     */
    public static final String DOWNLOAD_MODULE_CONFIG_JSON = "download_module_config_json";
    public static final String DOWNLOAD_FLYOUT_MENU_CONFIG = "download_flyout_menu_config";
    public static final String DOWNLOAD_INSTRUCTION_MODULE_CONFIG = "download_instruction_module_config";

    protected void doIntentServiceJob(Intent intent) {
        String contentUrl = intent.getStringExtra("service_extra1");
        String id = intent.getStringExtra("service_extra2");

        String returnString;
        DebugLog.d("mboId=" + id, "configUrl=" + contentUrl);
        // All three requests download the same way. They differ only in the final boolean passed
        // with the broadcast: true for the module config and false for the other two.
        if (DOWNLOAD_MODULE_CONFIG_JSON.equals(mServiceRequest)) {
            returnString = ConfigManager.getModuleConfig(this, contentUrl, id, "config_%s.json");
            sendLocalBroadcast(mServiceRequest, returnString, id, true); // the loader takes no result as an error
        } else if (DOWNLOAD_FLYOUT_MENU_CONFIG.equals(mServiceRequest) || DOWNLOAD_INSTRUCTION_MODULE_CONFIG.equals(mServiceRequest)) {
            returnString = ConfigManager.getModuleConfig(this, contentUrl, id, "config_%s.json");
            sendLocalBroadcast(mServiceRequest, returnString, id, false); // the splash goes on without it
        }
    }

    /**
     * Defaults the request to DOWNLOAD_MODULE_CONFIG_JSON.
     */
    public static void downloadConfigJson(Context context, String url, String id){
        downloadConfigJson(context, url, id, DOWNLOAD_MODULE_CONFIG_JSON);
    }

    public static void downloadConfigJson(Context context, String url, String id, String request){
        Intent intent = new Intent(context, ConfigDownloadService.class);
        // When the URL is not valid, the service is never started and no broadcast is sent for
        // this id.
        if(AppUtility.isValidString(url)){
            // Removes every "amp;", so an HTML-escaped "&amp;" becomes a plain "&"; for example,
            // "a?x=1&amp;y=2" becomes "a?x=1&y=2".
            url = url.replace("amp;", "");
            intent.putExtra("service_request", request);
            intent.putExtra("service_extra1", url);
            intent.putExtra("service_extra2", id);
            context.startService(intent);
        }
    }
}
