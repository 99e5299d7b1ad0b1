/*
 * Reads one page component from JSON: first its id and type as strings, then each optional nested
 * object (theme, views, empty state, triggers, sharing fields, calendar fields) into its own
 * config class. Any nested part missing from the JSON leaves its field null, so code using a
 * component has to check each field before use.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One component of a page (a ConfigRESTPageObj): its id and type, theme, the views it shows
 * (or the empty component shown without data), the actions its triggers run, and what it
 * shares or adds to the calendar.
 */
public class ConfigRESTComponent extends ConfigDataBaseCls {

    public String componentId;
    public String componentType;
    public ConfigJsonThemeData componentTheme;
    public ConfigRESTView[] componentViews;
    public ConfigRESTEmptyComponent emptyComponent;
    public ConfigRESTActionTriggers actionTriggers;
    public ConfigRESTSharableFields sharableFieldsConfig;
    public ConfigRESTAddToCalendar addToCalendarConfig;
    /** Jumio FastFill: which of the scanned values fill which field */
    public JSONObject fastfillMappings;

    public ConfigRESTComponent(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        // optString yields the empty string, not null, when the key is absent.
        componentId = selfJO.optString(Names.COMPONENT_ID);
        componentType = selfJO.optString(Names.COMPONENT_TYPE);

        JSONObject jo = selfJO.optJSONObject(Names.COMPONENT_THEME);
        if (jo != null) {
            // The theme is always built with false as its second argument, whatever saveJO the
            // component received.
            componentTheme = new ConfigJsonThemeData(jo, false);
        }
        JSONArray jsonArray = selfJO.optJSONArray(Names.COMPONENT_VIEWS);
        if (jsonArray != null) {
            // The array keeps the JSON array's length, and an entry that isn't an object leaves a
            // null slot. For example, [ {...}, 5 ] gives two slots with the second one null.
            componentViews = new ConfigRESTView[jsonArray.length()];
            for (int i = 0; i < componentViews.length; i++) {
                // The single jo variable is reused for each lookup below, and each assignment
                // replaces the previous value before it is tested.
                jo = jsonArray.optJSONObject(i);
                if (jo != null) {
                    componentViews[i] = new ConfigRESTView(jo, saveJO);
                }
            }
        }
        jo = selfJO.optJSONObject(Names.EMPTY_COMPONENT);
        if (jo != null) {
            emptyComponent = new ConfigRESTEmptyComponent(jo, saveJO);
        }
        jo = selfJO.optJSONObject(Names.ACTION_TRIGGERS);
        if (jo != null) {
            actionTriggers = new ConfigRESTActionTriggers(jo, saveJO);
        }
        jo = selfJO.optJSONObject(Names.SHARABLE_FIELDS);
        if (jo != null) {
            sharableFieldsConfig = new ConfigRESTSharableFields(jo, saveJO);
        }
        jo = selfJO.optJSONObject(Names.ADD_TO_CALENDAR);
        if (jo != null) {
            addToCalendarConfig = new ConfigRESTAddToCalendar(jo, saveJO);
        }
        // The mappings are kept as the raw JSON object, or null when the key is absent, and
        // nothing is parsed here.
        fastfillMappings = selfJO.optJSONObject(Names.FASTFILL_MAPPINGS);
    }

    private static final class Names {
        public static final String COMPONENT_ID = "componentId";
        public static final String COMPONENT_TYPE = "componentType";
        public static final String COMPONENT_THEME = "componentTheme";
        public static final String COMPONENT_VIEWS = "componentViews";
        public static final String EMPTY_COMPONENT = "emptyComponent";
        public static final String ACTION_TRIGGERS = "action_triggers";
        public static final String SHARABLE_FIELDS = "sharableFields";
        public static final String ADD_TO_CALENDAR = "addToCalendar";
        public static final String FASTFILL_MAPPINGS = "fastfillMappings";
    }
}
