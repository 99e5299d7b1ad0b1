/*
 * Turns a text component into a pressable button. A full-size overlay child sits on top of the
 * content so a disabled tint can cover it. A touch listener swaps the background to the selected
 * color, or to a 25% darker default, while the button is pressed, and restores it on other
 * actions. setComponentEnabled ties together the touch listener, the click listener and the
 * disabled look. Text comes either straight from a String or from config data, falling back to
 * placeholder or label text. mOverlayView is created in initializeComponent, and
 * resetButtonOverlay and the disabled branch of setActive use it directly.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CustomButtonComponent extends TextComponent
{
    /**
     * Semi-transparent gray (alpha 0x5A of 0xFF) painted on the overlay when a button other than
     * btn_optin_submit is made inactive.
     */
    public static final int BUTTON_DISABLED_COLOR = 0x5AABABAB;
    /**
     * Darkening amount for pressed buttons without a selected color: changeColor multiplies each
     * channel by 1 - 0.25, so a red of 200 becomes 150.
     */
    public static final double FRACTION = 0.25;

    /**
     * Full-size child kept above the text and image; built once in initializeComponent and null
     * before that.
     */
    protected View mOverlayView;
    /**
     * Backs isEnabled; as a boolean field it starts false until setComponentEnabled runs.
     */
    protected boolean mEnabled;

    public CustomButtonComponent(Context context, int positionX, int positionY, int width, int height)
    {
        super(context, positionX, positionY, width, height);
    }

    public CustomButtonComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomButtonComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomButtonComponent(Context context, String dataType, String mboid, int width, int height)
    {
        super(context, dataType, mboid, width, height);
    }

    public CustomButtonComponent(Context context, String dataType)
    {
        super(context, dataType);
    }

    @Override
    protected void init()
    {
        bForceHeightWidth = true;

        // Installs the press-feedback listener right away, so the button reacts to touch even if
        // setComponentEnabled is never called.
        setupOnTouchListener(true);
    }

    @Override
    protected void initializeComponent()
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v("+++", "initializeComponent()", "---");
        }

        super.initializeComponent();

        // The null check keeps repeated initializeComponent calls from adding a second overlay;
        // the existing one is reused and only its padding and color are reset.
        if (mOverlayView == null)
        {
            mOverlayView = new View(mContext);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(mOverlayView, layoutParams);
            // Moving the overlay to the front puts it above the other children, so a tint on it
            // covers both text and image.
            this.bringChildToFront(mOverlayView);
        }

        // set the padding to be the same as the text view used for the text
        mOverlayView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

        // Leaves the overlay transparent, clearing any tint it held.
        resetButtonOverlay();
    }

    @Override
    public void clear()
    {
        // do not clear text view for buttons since the text is permanent
    }

    private void resetButtonOverlay()
    {
        mOverlayView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
    }

    private void setupOnTouchListener(boolean enabled)
    {
        if (enabled)
        {
            setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    final int action = event.getAction();

                    // Down, move and hover events show the pressed color; every other action, such
                    // as up or cancel, falls to the default branch and restores mBackgroundColor.
                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_HOVER_MOVE:
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_HOVER_EXIT:
                        case MotionEvent.ACTION_HOVER_ENTER:
                            // change the background to be the selected version if set
                            if (mBackgroundColorSelected != 0)
                            {
                                setupBackground(mBackgroundColorSelected);
                            }
                            else
                            {
                                // if selected color not set, then just modify the default color
                                int changedColor = ComponentUtilities.changeColor(mBackgroundColor, FRACTION, false);
                                // A selected color of 0 counts as unset. For example, 0xFF8040C0
                                // darkens to channels 96, 48 and 144. A pure black background
                                // darkens to all zeros, so changeColor returns its fixed
                                // translucent gray instead.
                                setupBackground(changedColor);
                            }
                            break;
                        default:
                            // if any other actions, reset the background if needed
                            setupBackground(mBackgroundColor);
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still receives it.
                    return false;
                }
            });
        }
        else
        {
            // With no listener, a disabled button shows no press feedback.
            setOnTouchListener(null);
        }
    }

    @Override
    protected void setTextGravity()
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v("+++", "setTextGravity()", "---");
        }

        if (mTextView != null)
        {
            // Passing true also centers the text vertically: center maps to Gravity.CENTER, right
            // to CENTER_VERTICAL|RIGHT, and anything else, including null, to
            // CENTER_VERTICAL|LEFT.
            mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));
        }
    }

    /**
     * updateComponentData method
     * update the components data
     * @param data the component's data
     */
    @Override
    protected void updateComponentData(Object data)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v("+++", "updateComponentData()", data, "---");
        }

        if (mTextView == null)
        {
            // Builds the views when the text view is missing, so the setText below has a target.
            initializeComponent();
        }

        // Data that is neither a String nor config data, including null, leaves this empty and so
        // clears the shown text.
        String displayText = "";

        // if a string, then no additional data, so set the text and return
        if (data instanceof String)
        {
            setComponentText((String)data);
        }
        else
        {
            if (data instanceof ConfigJsonBaseData)
            {
                displayText = getTextFromConfig((ConfigJsonBaseData) data);
            }

            mTextView.setText(displayText);
        }
    }

    /**
     * getTextFromConfig function
     * @param baseData the data to get the text from
     * @return the display text
     */
    protected String getTextFromConfig(ConfigJsonBaseData baseData)
    {
        // Display text wins when present and is also stored as mContentValue. Otherwise the
        // placeholder is shown and mContentValue is left as it was, so placeholder text is never
        // recorded as content.
        String displayText = baseData.mDisplayText;

        if (TextUtils.isEmpty(displayText))
        {
            displayText = baseData.mPlaceholderText;
        }
        else
        {
            mContentValue = baseData.mDisplayText;
        }

        return displayText;
    }

    @Override
    protected void positionImage()
    {
        mImageView.resizeImage(mImageCrop);
    }

    @Override
    protected String getDisplayTextFromData(ConfigJsonBaseData data)
    {
        // Falls back to the label when the parent yields no text, so a button with no display text
        // still shows its label.
        String displayText = super.getDisplayTextFromData(data);

        if (TextUtils.isEmpty(displayText))
        {
            displayText = data.mLabel;
        }

        return displayText;
    }

    @Override
    public void setButtonSelected(boolean state)
    {
        if (state)
        {
            // make this view selected
            setupBackground(mBackgroundColorSelected);
            // mTextView is used without a null check here, so initializeComponent must already
            // have built it.
            mTextView.setTextColor(mTextSelectedColor);
        }
        else
        {
            // deselect this view
            setupBackground(mBackgroundColor);
            mTextView.setTextColor(mTextColor);
        }

        // The view's own selected state is updated after the colors change.
        setSelected(state);
    }

    /**
     * setComponentEnabled method
     * Used to enable or disable a button.
     *
     * @param enabled true to enable the button, false to disable.
     */
    @Override
    public void setComponentEnabled(boolean enabled)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v("+++", "setEnabled()", enabled, "---");
        }

        // isEnabled reads this field rather than View's own enabled flag, so calling setEnabled
        // directly does not change what isEnabled returns.
        mEnabled = enabled;

        // Disabling drops the touch listener and calls removeOnClickListener; enabling reinstalls
        // the touch listener and calls resetOnClickListener.
        setupOnTouchListener(enabled);
        setActive(enabled);

        if (enabled)
        {
            resetOnClickListener();
        }
        else
        {
            removeOnClickListener();
        }
    }

    @Override
    public boolean isEnabled()
    {
        return mEnabled;
    }

    /**
     * btn_optin_submit is faded rather than tinted: the view, the image and the text drop to alpha
     * 0.25 when inactive and return to 1 when active. Every other type keeps its alpha and uses
     * the overlay instead, cleared when active and set to BUTTON_DISABLED_COLOR when inactive.
     */
    private void setActive(boolean active)
    {
        if (active)
        {
            //set to active state

            if (ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(mDataType))
            {
                setAlpha(1);

                if (mImageView != null)
                {
                    mImageView.setAlpha(1f);
                }

                if (mTextView != null)
                {
                    mTextView.setAlpha(1f);
                }
            }
            else
            {
                resetButtonOverlay();
            }
        }
        else
        {
            //set to inactive state

            if (ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(mDataType))
            {
                setAlpha(0.25f);

                if (mImageView != null)
                {
                    mImageView.setAlpha(0.25f);
                }

                if (mTextView != null)
                {
                    mTextView.setAlpha(0.25f);
                }
            }
            else
            {
                // No null check on mOverlayView here, so initializeComponent must have run before
                // a button of another type is made inactive.
                mOverlayView.setBackgroundColor(BUTTON_DISABLED_COLOR);
            }
        }
    }
}
