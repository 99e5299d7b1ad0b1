/*
 * An image component that stretches its image to fit when it sits on the home screen and has no
 * crop setting. Only the six-argument constructor sets isOnHomeScreen; the other constructors
 * leave it false.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class FullImageComponent extends ImageComponent {

    boolean isOnHomeScreen;

    public FullImageComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public FullImageComponent(Context context, String dataType, String mboid, int width, int height, boolean isOnHomeScreen) {
        super(context, dataType, mboid, width, height);
        this.isOnHomeScreen  = isOnHomeScreen;
    }

    public FullImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    @Override
    protected void positionImage() {
        // Writing the default into mImageCrop makes the stretch setting persist for later
        // positioning calls.
        if (TextUtils.isEmpty(mImageCrop) && isOnHomeScreen) {
            // if no crop settings get passed down lets resize it to fit the screen
            mImageCrop = "RESIZE_STRETCH";
        }
        mImageView.resizeImage(mImageCrop);
    }

}
