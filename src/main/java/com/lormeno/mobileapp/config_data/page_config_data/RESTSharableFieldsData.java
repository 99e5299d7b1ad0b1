/*
 * Resolves a page's share content (title, caption, description, image and link) from an API
 * response, using the keys named in ConfigRESTSharableFields. Values that are not found become
 * empty strings.
 */
package com.lormeno.mobileapp.config_data.page_config_data;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTSharableFields;

public class RESTSharableFieldsData extends RESTSharableFieldsBase {

	public String mCaption, mDescription, mImage, mLink;


	public RESTSharableFieldsData() {
		// default constructor
	}

	public RESTSharableFieldsData(ContentValues readContentValues,
			ConfigRESTSharableFields sharableFieldsConfig) {
		super(readContentValues);
		// With a null response all five fields stay null, and sharableFieldsConfig is never read.
		if (readContentValues != null) {
			mCaption = getStringValueFromReadContentValues(sharableFieldsConfig.config.mCaption);
			mDescription = getStringValueFromReadContentValues(sharableFieldsConfig.config.mDescription);
			mImage = getStringValueFromReadContentValues(sharableFieldsConfig.config.mImage);
			mLink = getStringValueFromReadContentValues(sharableFieldsConfig.config.mLink);
			mTitle = getStringValueFromReadContentValues(sharableFieldsConfig.config.mTitle);
		}
	}

}
