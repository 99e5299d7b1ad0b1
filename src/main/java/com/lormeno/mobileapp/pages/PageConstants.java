/*
 * Shared constants for page handling: string keys naming values such as page id, configuration URL
 * and title, a maximum title length, message codes for page events, and a loader id.
 */
package com.lormeno.mobileapp.pages;

public class PageConstants {

    public final static String KEY_LOADED_PAGE_ID = "loaded_page_id";

    public final static String KEY_ID = "id";
    public final static String KEY_DATA_TYPE = "configuration_data_type";
    public final static String KEY_CONFIGURATION_URL = "configuration_url";
    public final static String KEY_CONFIGURATION = "configuration_string";
    public static final String KEY_URL_ARGS = "url_args";
    public final static String KEY_TITLE = "page_title";
    public final static String KEY_ROOT_PAGE = "root_page";
    public final static String KEY_FROM_TAB_OR_FLYOUT = "from_tab_or_flyout";
    public final static String KEY_CONTENT_VALUES = "content_values";

    public final static int MAX_TITLE_SIZE = 200;

    /**
     * The three message codes are distinct, running from 0 to 2.
     */
    public final static int MSG_CONFIG_DATA_READY = 0;
    public final static int MSG_CONFIG_DATA_ERROR = 1;
    public final static int MSG_PAGE_DISMISS = 2;

    /**
     * Protected, so only this package and subclasses see the loader id.
     */
    protected final static int CONFIGURATION_LOADER = 0;
}
