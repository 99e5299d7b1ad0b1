/*
 * Fills a PageConfiguration with its parsed page data in the background. When the configuration is
 * missing or not yet loaded, it fetches the page's config text through ConfigManager, keyed by the
 * page id without its cache prefix, and parses it into a ConfigRESTPage. It then hands back the
 * same configuration object.
 */
package com.lormeno.mobileapp.pages;

import android.content.Context;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPage;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PageConfigurationLoader extends BaseLoader {

    protected PageConfiguration mPageConfiguration;
    public PageConfigurationLoader(Context context, PageConfiguration pageConfiguration) {
        super(context);
        DebugLog.method(7, context, pageConfiguration);
        mPageConfiguration = pageConfiguration;
    }

    @Override
    public Object loadInBackground() {
        DebugLog.method(5);
        Object result = null;
        try {
            // An already loaded configuration is returned as it is, with no second fetch.
            if (mPageConfiguration == null || !mPageConfiguration.isLoaded()) {
                String pageId = null;
                String configData = null;
                if(mPageConfiguration != null) {
                    pageId = CacheManager.removePageIdConfigPrefix(mPageConfiguration.pageId);
                    configData = ConfigManager.getModuleConfig(mSmartModuleActivity, mPageConfiguration.configurationUrl, pageId, "page_%s.json");
                }
                // When the fetched string fails the validity check, configDataPage stays null, so
                // isLoaded remains false for the caller.
                if(AppUtility.isValidString(configData)) {
                    mPageConfiguration.configDataPage = new ConfigRESTPage(configData, false);
                }
                DebugLog.d(configData);
            }
            result = mPageConfiguration;
        } catch(Exception e) {
            DebugLog.ex(e);
        }
        DebugLog.method(6, result);
        return result;
    }
}
