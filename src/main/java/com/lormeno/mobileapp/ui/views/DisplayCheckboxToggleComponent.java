/*
 * Checkbox toggle that only displays its image. Each constructor passes its arguments straight to
 * CheckboxToggleComponent, and the one override returns null for the click listener.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * DisplayCheckboxToggleComponent class
 * An object for setup of a checkbox toggle button that only displays an image
 */
public class DisplayCheckboxToggleComponent extends CheckboxToggleComponent
{
    public DisplayCheckboxToggleComponent(final Context context,
                                          final String dataType,
                                          final String mboId,
                                          final int srcMaxWidth,
                                          final int srcMaxHeight)
    {
        super(context, dataType, mboId, srcMaxWidth, srcMaxHeight);
    }

    public DisplayCheckboxToggleComponent(final Context context,
                                          final String dataType)
    {
        super(context, dataType);
    }

    public DisplayCheckboxToggleComponent(final Context context,
                                          final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DisplayCheckboxToggleComponent(final Context context,
                                          final AttributeSet attrs,
                                          final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Null stands in for whatever listener the parent would supply here, so this variant provides
     * no click handler through this method.
     */
    @Override
    protected View.OnClickListener getClickListener()
    {
        return null;
    }
}
