package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * DateTimeTextView class
 * An object for displaying dates and times.
 */
public class DateTimeTextView extends TextComponent
{
    public DateTimeTextView(Context context, int positionX, int positionY, int width, int height)
    {
        super(context, positionX, positionY, width, height);
    }

    public DateTimeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DateTimeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public DateTimeTextView(Context context, String dataType, String mboid, int width, int height)
    {
        super(context, dataType, mboid, width, height);
    }

    public DateTimeTextView(Context context, String dataType)
    {
        super(context, dataType);
    }

    /**
     * translateDataFormat function
     * for component can translate the data format into a different display text.
     *
     * @param data the data to translate
     */
    @Override
    protected void translateDataFormat(String data)
    {
        DebugLog.method(7, data);

        // The raw value is reformatted as date/time text before display. DateFormatter also
        // receives this view.
        setComponentText(DateFormatter.getDateTimeText(this, data));
    }
}
