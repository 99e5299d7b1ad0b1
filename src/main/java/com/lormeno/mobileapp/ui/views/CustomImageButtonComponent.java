/*
 * Image-based button whose press feedback works on the image and the overlay rather than only the
 * background color. While the button is pressed it shows the selected image URL if one is set;
 * otherwise it tints the overlay with a fixed translucent gray or with a faint version of the
 * selected color. Any other action clears the tint and restores the normal background color and
 * image. init replaces the parent's version without calling it, so only this listener is installed
 * and the parent's bForceHeightWidth assignment is not made here.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * CustomImageButtonComponent class
 * An object for holding the image and text.
 */

public class CustomImageButtonComponent extends CustomButtonComponent
{
    /**
     * Cached overlay color built from mBackgroundColorSelected on the first press. Any value of 0
     * or less, including this starting -1, means it has not been built yet.
     */
    private int mSelectedColor = -1;

    public CustomImageButtonComponent(Context context, int positionX, int positionY, int width, int height)
    {
        super(context, positionX, positionY, width, height);
    }

    public CustomImageButtonComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomImageButtonComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomImageButtonComponent(Context context, String dataType)
    {
        super(context, dataType);
    }

    public CustomImageButtonComponent(Context context, String dataType, String mboid, int width, int height)
    {
        super(context, dataType, mboid, width, height);
    }

    @Override
    protected void init()
    {
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                final int action = event.getAction();

                switch (action)
                {
                    case MotionEvent.ACTION_HOVER_EXIT:
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_HOVER_ENTER:
                    case MotionEvent.ACTION_HOVER_MOVE:
                        // A selected image URL takes priority over any selected color.
                        if ((!TextUtils.isEmpty(mImageBackgroundSelectedUrl)))
                        {
                            setupImage(mImageBackgroundSelectedUrl);
                        }
                        else if (mBackgroundColorSelected == 0)
                        {
                            // if selected color not set, then just set to create a darkening color
                            if (mOverlayView != null)
                            {
                                mOverlayView.setBackgroundColor(0x33949494);
                            }
                        }
                        else
                        {
                            // if selected color is set then overlay that color
                            if (mOverlayView != null)
                            {
                                // For a selected color of 0xFF3366CC the masks give r=0x33, g=0x66
                                // and b=0xCC, and with alpha 33 (0x21) the cached overlay becomes
                                // 0x213366CC. That small alpha byte keeps the value positive, so
                                // later presses reuse it.
                                if (mSelectedColor <= 0)
                                {
                                    // change alpha since only want overlay for this component and don't want background to change
                                    final int ALPHA = 33;

                                    final int r = (mBackgroundColorSelected & 0x00FF0000) >> 16;
                                    final int g = (mBackgroundColorSelected & 0x0000FF00) >> 8;
                                    final int b = (mBackgroundColorSelected & 0x000000FF);

                                    mSelectedColor = Color.argb(ALPHA, r, g, b);
                                }

                                mOverlayView.setBackgroundColor(mSelectedColor);
                            }
                        }
                        break;
                    default:
                        // remove selected overlay
                        if (mOverlayView != null)
                        {
                            // 0 is fully transparent, which removes any pressed tint from the
                            // overlay.
                            mOverlayView.setBackgroundColor(0);
                        }

                        setupBackground(mBackgroundColor);

                        // Restores the normal image in case a press swapped in the selected one.
                        setupImage(mImageBackgroundUrl);
                        break;
                }

                // Returning false leaves the event unconsumed, so click handling still receives
                // it.
                return false;
            }
        });

    }

    @Override
    protected void positionImage()
    {
        mImageView.resizeImage(mImageCrop);
    }


}
