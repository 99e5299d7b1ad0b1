/*
 * Copies five share fields (caption, description, image, link and title) from JSON into a
 * RESTSharableFieldsData held in config.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.page_config_data.RESTSharableFieldsData;

import org.json.JSONObject;

public class ConfigRESTSharableFields extends ConfigDataBaseCls {

    public RESTSharableFieldsData config;

    /**
     * The no-argument form leaves config null.
     */
    public ConfigRESTSharableFields() {
    }

    public ConfigRESTSharableFields(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        if (selfJO != null) {
            // config is created only for a non-null object, and a null object leaves it null. Each
            // missing key becomes an empty string, so the fields inside config are never null.
            config = new RESTSharableFieldsData();

            config.mCaption = selfJO.optString(Names.caption, "");
            config.mDescription = selfJO.optString(Names.description, "");
            config.mImage = selfJO.optString(Names.image, "");
            config.mLink = selfJO.optString(Names.link, "");
            config.mTitle = selfJO.optString(Names.title, "");
        }
    }

    private static final class Names {
        public static final String caption = "caption";
        public static final String description = "description";
        public static final String image = "image";
        public static final String link = "link";
        public static final String title = "title";
    }

}
