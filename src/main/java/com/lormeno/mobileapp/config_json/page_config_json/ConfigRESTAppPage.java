package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * One entry of the configuration's "pages": a page's id, its type (RESTPage, RESTInputPage),
 * its title and the URL of its page configuration (a ConfigRESTPage).
 */
public class ConfigRESTAppPage extends ConfigDataBaseCls {

    public String pageId;
    public String dataType;
    public String displayName;
    public String configUrl;

    public ConfigRESTAppPage(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        if (selfJO != null) {
            pageId = selfJO.optString(Names.PAGE_ID);
            dataType = selfJO.optString(Names.DATA_TYPE);
            displayName = selfJO.optString(Names.DISPLAY_NAME);
            configUrl = selfJO.optString(Names.CONFIG_URL);
        }
    }

    private static final class Names {
        public static final String PAGE_ID = "pageId";
        public static final String DATA_TYPE = "dataType";
        public static final String DISPLAY_NAME = "displayName";
        public static final String CONFIG_URL = "configUrl";
    }
}
