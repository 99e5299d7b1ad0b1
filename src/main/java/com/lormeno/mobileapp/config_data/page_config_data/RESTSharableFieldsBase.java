/*
 * Base for REST share and calendar data. It holds the API response as ContentValues and resolves
 * config keys, which may carry a JSON path prefix, to string values for the subclasses' fields.
 */
package com.lormeno.mobileapp.config_data.page_config_data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.DataMappingUtils;

import java.util.Iterator;
import java.util.Set;

public class RESTSharableFieldsBase {

	public String mTitle = null;

	// Data from API response as a collection of key/value pairs
	protected ContentValues mReadContentValues;
	protected Set<String> mReadContentValuesKeys;

	public RESTSharableFieldsBase() {
		// default constructor
	}

	/**
	 * With null input both fields stay null, and getStringValueFromReadContentValues would then
	 * fail. Both subclasses call it only after their own null check.
	 */
	public RESTSharableFieldsBase(ContentValues readContentValues) {
		if (readContentValues != null) {
			mReadContentValues = readContentValues;
			mReadContentValuesKeys = mReadContentValues.keySet();
		}
	}

	/**
	 * The JSON path prefix is removed first, then an exact key match is tried. If that fails, the
	 * first key in keySet order that ends with the bare key is used. For example, "title" matches
	 * "item.title", but it can also match "subtitle". An empty key or no match gives "".
	 */
	protected String getStringValueFromReadContentValues(String keyWithJsonPath) {
		String expectedKey = DataMappingUtils
				.removeJsonPathPrefix(keyWithJsonPath);
		if (!TextUtils.isEmpty(expectedKey)) {
			if (mReadContentValues.containsKey(expectedKey)) {
				return mReadContentValues.getAsString(expectedKey);
			} else {
				for (Iterator<String> iterator = mReadContentValuesKeys
						.iterator(); iterator.hasNext();) {
					String readContentValuesKey = iterator.next();
					if (readContentValuesKey.endsWith(expectedKey)) {
						return mReadContentValues
								.getAsString(readContentValuesKey);
					}
				}
			}
		}
		return "";
	}
}
