/*
 * Fills an add-to-calendar entry's title, start and end dates and times from an API response. The
 * keys to look up come from the page config, and any value that is not found becomes an empty
 * string.
 */
package com.lormeno.mobileapp.config_data.page_config_data;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAddToCalendar;

public class RESTAddToCalendarData extends RESTSharableFieldsBase {

	public String mDateEnd, mDateStart, mTimeEnd, mTimeStart;

	public RESTAddToCalendarData() {
		// default constructor
	}

	public RESTAddToCalendarData(ContentValues readContentValues,
			ConfigRESTAddToCalendar addToCalendarConfig) {
		super(readContentValues);
		// With a null response no lookup runs, so all five fields stay null and
		// addToCalendarConfig is never read.
		if (readContentValues != null) {
			mDateEnd = getStringValueFromReadContentValues(addToCalendarConfig.config.mDateEnd);
			mDateStart = getStringValueFromReadContentValues(addToCalendarConfig.config.mDateStart);
			mTimeEnd = getStringValueFromReadContentValues(addToCalendarConfig.config.mTimeEnd);
			mTimeStart = getStringValueFromReadContentValues(addToCalendarConfig.config.mTimeStart);
			mTitle = getStringValueFromReadContentValues(addToCalendarConfig.config.mTitle);
		}
	}
}
