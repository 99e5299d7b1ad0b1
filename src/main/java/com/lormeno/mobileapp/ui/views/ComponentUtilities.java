package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;

import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * ComponentUtilities class
 * Contains functions used by components
 */
public final class ComponentUtilities
{
    /**
     * Upper bound for one 8-bit colour channel; changeColor clamps every channel to the range
     * 0..255.
     */
    public static final int MAX_COLOR_VALUE = 255;

    /**
     * Holds static helpers only, so the private constructor stops instantiation.
     */
    private ComponentUtilities()
    {
    }

    /**
     * parseTextAlignment function
     * function for supporting old format where alignment was a number instead of text
     * @param textAlignment the old int version of data
     * @return the textAligment enum
     */
    protected static ComponentConstants.TextAlignment parseTextAlignment(int textAlignment)
    {
        DebugLog.method(5, textAlignment);

        // The int is an ordinal into TextAlignment.values(), so its meaning depends on the enum's
        // declaration order. Reordering the constants changes how old data is read.
        ComponentConstants.TextAlignment returnData = ComponentConstants.TextAlignment.center;

        try
        {
            // A negative or too-large index throws ArrayIndexOutOfBoundsException, which is a
            // subclass of the caught exception, so center stays in place.
            returnData = ComponentConstants.TextAlignment.values()[textAlignment];
        }
        catch (IndexOutOfBoundsException ex)
        {
            DebugLog.ex(ex);
        }

        DebugLog.method(6, returnData);

        return returnData;
    }

    /**
     * parseTextAlignment function
     * parse the text alignment string into an enum type
     * @param textAlignment the string value
     * @return the enum value
     */
    protected static ComponentConstants.TextAlignment parseTextAlignment(String textAlignment)
    {
        DebugLog.method(5, textAlignment);

        // Null, empty or unrecognised text all resolve to center.
        ComponentConstants.TextAlignment returnData = ComponentConstants.TextAlignment.center;

        if (!TextUtils.isEmpty(textAlignment))
        {
            // Enum names are matched case-sensitively, so the input is lowercased first; for
            // example "Right" becomes right.
            final String alignment = textAlignment.toLowerCase();
            try
            {
                returnData = ComponentConstants.TextAlignment.valueOf(alignment);
            }
            catch (IllegalArgumentException iae)
            {
                DebugLog.ex(iae);
                returnData = null;
            }

        }

        if (returnData == null)
        {
            returnData = ComponentConstants.TextAlignment.center;
        }

        DebugLog.method(6, returnData);

        return returnData;
    }

    /**
     * convertTextAlignment function
     * convert the text alignment to correct gravity values
     * @param textAlignment the text alignment text data
     * @param centerVertical to center text vertically within the text area
     * @return the gravity value
     */
    protected static int convertTextAlignment(ComponentConstants.TextAlignment textAlignment, boolean centerVertical)
    {
        DebugLog.method(5, textAlignment, centerVertical);

        int returnData;
        // Start from left alignment. A null alignment, or any alignment other than center or
        // right, keeps it.
        if (centerVertical)
        {
            returnData = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
        else
        {
            returnData = Gravity.LEFT;
        }

        if (textAlignment != null)
        {
            // For example, right with centerVertical gives CENTER_VERTICAL | RIGHT, while center
            // with centerVertical gives CENTER, which already covers both axes.
            switch (textAlignment)
            {
                case center:
                    if (centerVertical)
                    {
                        returnData = Gravity.CENTER;
                    }
                    else
                    {
                        returnData = Gravity.CENTER_HORIZONTAL;
                    }
                    break;
                case right:
                    if (centerVertical)
                    {
                        returnData = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    }
                    else
                    {
                        returnData = Gravity.RIGHT;
                    }
                    break;
                default:
                    break;
            }
        }

        DebugLog.method(6, returnData);

        return returnData;
    }

    /**
     * changeColor function
     * change the color and return the new color
     * @param backgroundColor the color to change
     * @param fraction the fraction (percentage) to change color
     * @param lighter the color to lighter or darken
     * @return the new color
     */
    public static int changeColor(int backgroundColor, double fraction, boolean lighter)
    {
        DebugLog.method(5, backgroundColor, fraction, lighter);

        int returnColor;

        double factor;

        // The fraction is added to or subtracted from 1; for example 0.25 gives a factor of 1.25
        // when lighter and 0.75 when darker.
        if (lighter)
        {
            factor = 1 + fraction;
        }
        else
        {
            factor = 1 - fraction;
        }

        // Each channel is scaled and rounded; for example red 200 darkened by 0.25 becomes 150,
        // and lightened by 0.25 becomes 250.
        int r = (int)Math.round((double)Color.red(backgroundColor) * factor);
        int g = (int)Math.round((double)Color.green(backgroundColor) * factor);
        int b = (int)Math.round((double)Color.blue(backgroundColor) * factor);

        // Clamp to 0..255. Lightening can overflow (220 * 1.25 = 275 becomes 255), and darkening
        // with a fraction above 1 makes the factor negative.
        if (r < 0)
        {
            r = 0;
        }
        else if (r > MAX_COLOR_VALUE)
        {
            r = MAX_COLOR_VALUE;
        }

        if (g < 0)
        {
            g = 0;
        }
        else if (g > MAX_COLOR_VALUE)
        {
            g = MAX_COLOR_VALUE;
        }

        if (b < 0)
        {
            b = 0;
        }
        else if (b > MAX_COLOR_VALUE)
        {
            b = MAX_COLOR_VALUE;
        }

        // keep the original transparency value
        int a = Color.alpha(backgroundColor);

        // This check runs after clamping. Pure black input, or darkening by a fraction of 1 or
        // more, both give the fixed overlay colour, whose own alpha replaces the original one.
        if (r == 0 && b == 0 && g == 0)
        {
            // if all channels end up at zero, use the default selected overlay color instead
            returnColor = 0x33949494;
        }
        else
        {
            returnColor = Color.argb(a, r, g, b);
        }

        DebugLog.method(6, returnColor);

        return returnColor;
    }

    /**
     * translateClassifications function
     * @param context the context
     * @param mboid the mboid
     * @param inputString the display text to change
     * @return the displayed text value
     */
    public static String translateClassifications(Context context, String mboid, String inputString)
    {
        DebugLog.method(5, context, mboid, inputString);

        // The input is returned unchanged when no class option matches it.
        String returnData = inputString;

        // A new table object is created on every call.
        ClassOptionsTable classOptionsTable = new ClassOptionsTable(context, mboid);
        ConfigJsonClassOptionData classOptionData = classOptionsTable.queryTableByItemId(inputString);
        if (classOptionData != null)
        {
            returnData = classOptionData.mName;
        }

        DebugLog.method(6, returnData);

        return returnData;
    }

    /**
     * translateImageClassifications function
     * @param context the context
     * @param mboid the mboid for the image
     * @param dataType the dataType to check against
     * @param classificationId the classification id
     * @return the folder image data
     */
    protected static String translateImageClassifications(Context context, String mboid, String dataType, String classificationId)
    {
        DebugLog.method(5, context, mboid, dataType, classificationId);

        ClassificationsTable classificationsTable = new ClassificationsTable(context, mboid);
        String returnData = classificationsTable.getFolderImageData(dataType, classificationId);

        DebugLog.method(6, returnData);

        return returnData;
    }

    /**
     * getComponentType function
     * get the component type enum value
     * @param dataType the type of component
     * @return the enum type
     */
    protected static ComponentConstants.ComponentType getComponentType(String dataType)
    {
        DebugLog.method(5, dataType);

        ComponentConstants.ComponentType componentType;

        try
        {
            // valueOf is case-sensitive and throws on a null or unknown name; both cases map to
            // unknown.
            componentType = ComponentConstants.ComponentType.valueOf(dataType);
        }
        catch (Exception e)
        {
            componentType = ComponentConstants.ComponentType.unknown;

        }

        DebugLog.method(6, componentType);

        return componentType;
    }

    /**
     * getColoredShapeDrawable method
     * Generates a shape based color swatch drawable.
     *
     * @param color the shape's color.
     * @param borderRadius the shape's border radius.
     * @return the new shape drawable.
     */
    public static Drawable getColoredShapeDrawable(final int color, final float borderRadius)
    {
        // Generate the drawable shape.
        final RoundRectShape roundedRectangle = new RoundRectShape(
                new float[] { // Specify the 8 outer corner radii as x/y pairs, one pair per corner.
                        borderRadius, borderRadius, // Top left radius
                        borderRadius, borderRadius, // Top right radius
                        borderRadius, borderRadius, // Bottom right radius
                        borderRadius, borderRadius,  // Bottom left radius
                }, null, null);

        // Generate the shape drawable.
        final ShapeDrawable drawable = new ShapeDrawable(roundedRectangle);

        // Apply the color fill to the shape drawable.
        final Paint reusablePaintToFill = drawable.getPaint();
        // Null inset and inner radii give a solid shape, so this fill covers the whole rounded
        // rectangle.
        reusablePaintToFill.setColor(color);

        return drawable;
    }
}
