/*
 * Builds the Page for a configured app page by always creating a PageFragment through newInstance,
 * passing along the tab-or-flyout and root-page flags.
 */
package com.lormeno.mobileapp.pages;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public abstract class PageFactory {

    public static Page getPage(ConfigRESTAppPage page, boolean fromTabOrFlyOut, boolean rootPage) {
        DebugLog.method(7, page, fromTabOrFlyOut);
        Page fragment = com.lormeno.mobileapp.pages.PageFragment.newInstance(page, fromTabOrFlyOut, rootPage);
        return fragment;
    }
}
