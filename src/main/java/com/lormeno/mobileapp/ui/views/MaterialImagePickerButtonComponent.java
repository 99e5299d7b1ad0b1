/*
 * Material-style picker button that shows a chosen image as the button's own background. A string
 * selection is saved under "selectedImageUri" and handed to setupImage. setupImage loads the image
 * through a temporary NetworkImageView and copies the result to the background when loading
 * succeeds. Configuration data only sets placeholder text, and clear removes the background before
 * the parent resets the text. dataReady requires a non-empty image URI only when mRequired is set.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class MaterialImagePickerButtonComponent extends MaterialPickerButtonComponent {

    public MaterialImagePickerButtonComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public MaterialImagePickerButtonComponent(Context context, String dataType, String componentName, int width, int height) {
        super(context, dataType, componentName, width, height);
    }

    public MaterialImagePickerButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public MaterialImagePickerButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUri(String uri) {
        super.setImageUri(uri);
        // This loads whatever mImageBackgroundUrl holds after the parent's setImageUri has run,
        // not the uri argument directly.
        setupImage(mImageBackgroundUrl);
    }

    @SuppressWarnings("unused")
    protected void setupImage(String imageUri) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setupImage()", imageUri, "---");
        }

        if (!TextUtils.isEmpty(imageUri)) {

            // A new view is made on each call purely as a loader; it is not added to any layout
            // here.
            NetworkImageView iv = new NetworkImageView(mContext);

            iv.loadImage(Uri.parse(imageUri), new ImageManager.ImageLoadListener() {
                @Override
                public void onSuccess() {
                    // The qualified this reaches the button from inside the anonymous listener, so
                    // the background is set on the button rather than on the loader view.
                    MaterialImagePickerButtonComponent.this.setBackground(iv.getDrawable());
                }

                @Override
                public void onError() {

                }
            });
        }

        // The text is cleared in every case, even when no image is loaded.
        setText(null);
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", data, "---");
        }

        if (data instanceof String) {
            mImageBackgroundUrl = (String) data;
            setMetaData("selectedImageUri", mImageBackgroundUrl);
            setupImage(mImageBackgroundUrl);
        }
        else if (data instanceof ConfigJsonBaseData) {
            // Configuration data only supplies placeholder text, through the parent's
            // single-argument overload.
            setupPlaceHolderText((ConfigJsonBaseData) data);
        }
    }

    @Override
    public void clear() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "clear()", "---");
        }

        // The background goes first so that no old image remains after the parent's clear resets
        // the text.
        setBackground(null);
        super.clear();
    }

    @Override
    public boolean dataReady() {
        // For example, a required picker with an empty getImageUri is not ready.
        return !mRequired || !TextUtils.isEmpty(getImageUri());
    }
}
