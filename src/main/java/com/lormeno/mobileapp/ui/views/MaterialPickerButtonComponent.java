/*
 * A picker-style button that shows either the label of a chosen option or a placeholder. String
 * data is looked up in the "options" dropdown metadata, which records selectedOptionId, and is
 * then shown through translateDataFormat. Config data sets up the placeholder text and color
 * instead. setTheme supplies the placeholder color, so it must run before config data arrives for
 * the placeholder to be colored. dataReady counts placeholder text as no input.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class MaterialPickerButtonComponent extends ButtonComponent {

	private String mPlaceHolderText;
	private int mPlaceHolderTextColor;

	public MaterialPickerButtonComponent(Context context, String dataType) {
		super(context, dataType);
	}

	public MaterialPickerButtonComponent(Context context, String dataType, String componentName, int width, int height) {
		super(context, dataType, componentName, width, height);
	}

	public MaterialPickerButtonComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public MaterialPickerButtonComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void updateComponentData(Object data) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", data, "---");
		}

		String textToDisplay = "";

		if (data instanceof String) {
			String value = (String) data;

			Object optionsObject = this.getMetaDataObject("options");
			if (optionsObject instanceof ConfigRESTDropdown) {
				ConfigRESTDropdown optionsDropdown = (ConfigRESTDropdown) optionsObject;
				if (optionsDropdown.options != null) {
					for (ConfigRESTDropdownOption option : optionsDropdown.options) {
						// Matching ignores case, and an empty value never matches. For example,
						// "us" matches an option whose value is "US", stores "us" as the id and
						// displays that option's label.
						if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase(option.value)) {
							setMetaData("selectedOptionId", value);
							value = option.label;
							break;
						}
					}
				}
			}
			else {
				// Without dropdown metadata, the raw string itself is stored as the selected id.
				setMetaData("selectedOptionId", value);
			}

			translateDataFormat(value);
		}
		else {
			if (data instanceof ConfigJsonBaseData) {
				textToDisplay = getTextFromConfig((ConfigJsonBaseData) data);
				setupPlaceHolderText((ConfigJsonBaseData) data);
				// A placeholder color other than zero or black means setupPlaceHolderText has
				// already shown the placeholder in its color. Returning here keeps it from being
				// overwritten by the config text in the normal color.
				if (mPlaceHolderTextColor != 0 && mPlaceHolderTextColor != Color.BLACK) {
					// We have a place holder text color set. Don't override it.
					return;
				}
			}

			setTextColor(mTextColor);
			setComponentText(textToDisplay);
		}
	}

	@Override
	public void setTheme(Object object) {
		super.setTheme(object);

        if (object instanceof ConfigJsonThemeData) {
            ConfigJsonThemeData configJsonThemeData = (ConfigJsonThemeData) object;
            // A parsed value of zero makes setupPlaceHolderText skip showing the placeholder.
            mPlaceHolderTextColor = ColorUtils.parseMCDColor(configJsonThemeData.colorPlaceholderText);
        }
	}

	@Override
	public void setComponentText(String text) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setComponentText()", text, "---");
		}
		
		// Every text update resets to the normal color, which is why setupPlaceHolderText sets the
		// placeholder color only after calling this.
		setTextColor(mTextColor);
		super.setComponentText(text);
	}
	
	@Override
	public String getComponentText() {
		return mDisplayText;		
	}
	
	@Override
	public ConfigJsonDateRangeData getDateRange() {
		return mDateRange;		
	}
	
	@Override
	public void clear() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clear()", "---");
		}
		
		// Only the text is cleared; the current text color stays.
		mDisplayText = "";
		setText(mDisplayText);
	}

	@Override
	public boolean dataReady() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(7, "dataReady()");
		}
		
		boolean isPlaceHolderText = false;
		if (mDisplayText.equals(mPlaceHolderText)) {
			isPlaceHolderText = true;
		}
		// Optional pickers are always ready. Required ones need non-empty text that differs from
		// the placeholder.
		return (!mRequired) || (mRequired && !TextUtils.isEmpty(getComponentText()) && !isPlaceHolderText);
	}

	protected void setupPlaceHolderText(ConfigJsonBaseData data) {
		if (data == null) {
			return;
		}

		String placeholderText = data.mPlaceholderText;
		if (!TextUtils.isEmpty(placeholderText)) {
			// The regex matches real newline characters and turns each into CRLF.
			mDisplayText = placeholderText.replaceAll("\\n", "\r\n");
		}
		else {
			mDisplayText = "";
		}
		// When the placeholder is empty, an empty display also counts as placeholder text in
		// dataReady.
		mPlaceHolderText = mDisplayText;

		// Set the placeholder text color and the text to the placeholder text.
		if (mPlaceHolderTextColor != 0) {
			setComponentText(mDisplayText);
			setTextColor(mPlaceHolderTextColor);
		}
	}
}
