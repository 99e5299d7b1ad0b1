/*
 * Turns a picker button into an image picker whose chosen image replaces the button's label. A
 * selected string URI is saved under the "selectedImageUri" metadata key and loaded through
 * setupImage, which forces square corners and blanks the text. Configuration data only sets
 * placeholder text on mTextView. dataReady accepts the component when it is optional or when
 * getImageUri is non-empty.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ImagePickerButtonComponent extends PickerButtonComponent {

	public ImagePickerButtonComponent(Context context, String dataType) {
		super(context, dataType);
	}

	public ImagePickerButtonComponent(Context context, String dataType, String componentName, int width, int height) {
		super(context, dataType, componentName, width, height);
	}

	public ImagePickerButtonComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public ImagePickerButtonComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();
		// This runs after super.init() so that this value replaces whatever the parent set.
		bForceHeightWidth = false;
	}
	
	@Override
	protected void setupImage(String imageUri) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setupImage()", imageUri, "---");
		}
		
		// Zeroed before the parent's setupImage runs, so the parent uses a radius of 0 for this
		// image.
		mCornerRadius = 0;
		
		super.setupImage(imageUri);
		
		// The text is cleared after the image is set, leaving the image as the button's only
		// content.
		if (mTextView != null) {
			mTextView.setText(null);
		}
	}
	
	@Override
	protected void updateComponentData(Object data) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", data, "---");
		}

		if (data instanceof String) {
			mImageBackgroundUrl = (String) data;
			// The URI is stored in metadata before loading, so the selection is recorded even if
			// the image fails to display.
			setMetaData("selectedImageUri", mImageBackgroundUrl);
			setupImage(mImageBackgroundUrl);
		}
		else if (data instanceof ConfigJsonBaseData) {
			setupPlaceHolderText((ConfigJsonBaseData) data, mTextView);
		}
	}
	
	@Override
	public void clear() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clear()", "---");
		}
		
		// Unlike ImageComponent, the drawable is dropped whenever the image view exists, with no
		// needsClear check.
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
		}
		super.clear();
	}

	@Override
	public boolean dataReady() {
		// For example, a required picker with no image URI returns false, and an optional one
		// returns true.
		return !mRequired || !TextUtils.isEmpty(getImageUri());
	}
	
	@Override
	protected void positionImage() {
		// Positioning is replaced by a plain resize with mImageCrop; this expects mImageView to be
		// non-null.
		mImageView.resizeImage(mImageCrop);
	}
}
