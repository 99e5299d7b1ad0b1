/*
 * Shows an image in a view component and uses a theme default when it gets no image. setData sends
 * null or an empty string to setupThemeImage, which passes mDefaultBackgroundUrl (or an empty
 * string when that is unset) to the inherited setData; any other value goes to the parent
 * unchanged. updateComponentData stores a string as mImageBackgroundUrl and loads it, resizes the
 * image view for configuration data that has a mapping, and loads an empty image for null.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ImageComponent extends ViewComponent {

	public ImageComponent(Context context, String dataType) {
		super(context, dataType);
	}

	@SuppressWarnings("unused")
	public ImageComponent(Context context, String dataType, String componentName, int width, int height) {
		super(context, dataType, componentName, width, height);
	}

	public ImageComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public ImageComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initializeComponent() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initializeComponent()", "---");
		}
	}
	
	@Override
	public void setData(Object data) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setData()", data, "---");
		}

		// Null and an empty string both mean "no image", so both go through setupThemeImage
		// instead of being passed on as given.
		if (data == null) {
			// load the default image if one was supplied
			setupThemeImage();
		}
		else if (data instanceof String && TextUtils.isEmpty((String) data)) {
			// load the default image if one was supplied
			setupThemeImage();
		}
		else {
			super.setData(data);
		}

		// This log runs every time, unlike the verbose logs above, which are guarded by
		// isInDebugMode.
		DebugLog.d("mContainerHeight=" + mContainerHeight, "mHeight=" + mHeight);
	}

	private void setupThemeImage() {
		// With no default URL the parent gets an empty string, never null.
		if(!TextUtils.isEmpty(mDefaultBackgroundUrl)) {
			super.setData(mDefaultBackgroundUrl);
		}
		else {
			super.setData("");	// load nothing
		}
	}

	@Override
	protected void updateComponentData(Object data) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", data, "---");
		}

		if (data instanceof String) {
			mImageBackgroundUrl = (String) data;
			setupImage(mImageBackgroundUrl);
		}
		else if (data instanceof ConfigJsonBaseData) {
			// Configuration data only triggers a resize with mImageCrop, and only when its mapping
			// is non-empty; other configuration data is ignored.
			if (!TextUtils.isEmpty(((ConfigJsonBaseData)data).mMapping)) {
				mImageView.resizeImage(mImageCrop);
			}
		}
		else if (data == null) {
			setupImage("");
		}
	}
	
	@Override
	public void clear() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clear()", "---");
		}
		
		// The drawable is dropped only when needsClear reports true and the image view exists, and
		// this happens before the parent's clear.
		if (needsClear() && mImageView != null) {
			mImageView.setImageDrawable(null);
		}
		super.clear();
	}
}
