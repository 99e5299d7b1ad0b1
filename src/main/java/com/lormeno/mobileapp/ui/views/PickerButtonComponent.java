/*
 * A button that shows a picked value. String data is looked up case-insensitively among the
 * dropdown options kept in the "options" metadata. The raw value is recorded as "selectedOptionId"
 * and the option's label is passed on to translateDataFormat. Config objects instead fill in the
 * text and the placeholder. The last text given to setComponentText is kept apart from the view,
 * so getComponentText returns that string rather than what the label currently displays.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PickerButtonComponent extends CustomButtonComponent {

	private String mPickerText;

	public PickerButtonComponent(Context context, String dataType) {
		super(context, dataType);
	}

	public PickerButtonComponent(Context context, String dataType, String mboid, int elementID, int xPos) {
		super(context, dataType, mboid, elementID, xPos);
	}

	public PickerButtonComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PickerButtonComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setComponentText(String data) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setText()", data, "---");
		}
		if (mTextView != null) {
			// Restores the normal text colour in case a placeholder colour was applied earlier.
			mTextView.setTextColor(mTextColor);
		}
		// Stored before delegating, so getComponentText returns exactly this value even if the
		// shown text is later formatted or replaced.
		mPickerText = data;
		super.setComponentText(data);
	}

	@Override
	public String getComponentText() {
		return mPickerText;
	}

	@Override
	protected void positionImage() {
		// Only resizes the image with the crop setting; no other placement is done here.
		mImageView.resizeImage(mImageCrop);
	}

	@Override
	protected void updateComponentData(Object object) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", object, "---");
		}
		// Builds the views lazily so the text view exists before any text is written.
		if (mTextView == null) {
			initializeComponent();
		}

		String displayText = "";
		if(object instanceof String) {
			String data = (String) object;
			Object obj = getMetaDataObject("options");
			if(obj instanceof ConfigRESTDropdown) {
				ConfigRESTDropdown dropdown = (ConfigRESTDropdown) obj;
				if(dropdown.options != null) {
					ConfigRESTDropdownOption[] options = dropdown.options;
					for(ConfigRESTDropdownOption option : options) {
						// Empty data never matches. For example, data "ny" and an option with
						// value "NY" and label "New York" record "ny" as selectedOptionId, and
						// "New York" is formatted. With no match, no id is recorded in this branch
						// and the raw data is formatted.
						if(!TextUtils.isEmpty(data) && data.equalsIgnoreCase(option.value)) {
							setMetaData("selectedOptionId", data);
							data = option.label;
							break;
						}
					}
				}
			} else {
				// Without an options object the raw string itself is recorded as the selected id.
				setMetaData("selectedOptionId", data);
			}
			translateDataFormat(data);
		} else {
			if (object instanceof ConfigJsonBaseData) {

				displayText = getTextFromConfig((ConfigJsonBaseData)object);

				setupPlaceHolderText((ConfigJsonBaseData) object, mTextView);
				// With a placeholder colour other than 0 or black, the placeholder stays visible
				// and the method stops. Otherwise it is overwritten with displayText in the normal
				// colour.
				if (mPlaceHolderTextColor != 0 && mPlaceHolderTextColor != Color.BLACK) {
					return;
				}
			}
			mTextView.setTextColor(mTextColor);
			mTextView.setText(displayText);
		}
	}

	@Override
	public void clear() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clear()", "---");
		}
		// Clears unconditionally through clearTextView, with no needsClear check.
		clearTextView();
	}
}
