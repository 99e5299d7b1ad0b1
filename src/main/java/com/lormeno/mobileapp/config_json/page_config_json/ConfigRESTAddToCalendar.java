/*
 * Copies the names of the data fields that supply a calendar event's title, start and end dates
 * and start and end times into a new RESTAddToCalendarData.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.page_config_data.RESTAddToCalendarData;

import org.json.JSONObject;

/**
 * Which of a component's data fields give a calendar event's title, start and end dates and times.
 */
public class ConfigRESTAddToCalendar extends ConfigDataBaseCls {

    public RESTAddToCalendarData config;

    public ConfigRESTAddToCalendar(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);
        config = new RESTAddToCalendarData();
        // Each missing key gives the empty string rather than null. For example, {"title":"name"}
        // sets mTitle to "name" and leaves the four date and time fields as "".
        config.mTitle = selfJO.optString(Names.title, "");
        config.mDateStart = selfJO.optString(Names.dateStart, "");
        config.mDateEnd = selfJO.optString(Names.dateEnd, "");
        config.mTimeStart = selfJO.optString(Names.timeStart, "");
        config.mTimeEnd = selfJO.optString(Names.timeEnd, "");
    }

    private static final class Names {
        public static final String title = "title";
        public static final String dateStart = "dateStart";
        public static final String dateEnd = "dateEnd";
        public static final String timeStart = "timeStart";
        public static final String timeEnd = "timeEnd";
    }
}
