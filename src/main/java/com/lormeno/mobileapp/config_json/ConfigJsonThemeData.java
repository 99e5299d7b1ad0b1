/*
 * Flattens a theme JSON object into public fields for colors, images, sizes, margins, padding,
 * position, list row colors, text alignment and font flags. Strings are read with optString, whole
 * numbers with optInt, sizes and positions with optDouble falling back to 0.0, and the font and
 * HTML flags with optBoolean. When the JSON object is null, nothing is copied and every field
 * keeps its declared default of null, 0, 0.0 or false. The JSON key strings live in the private
 * Names class, so only this class can see them.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonThemeData extends ConfigDataBaseCls {
    /**
     * The base constructor runs first with the same object and flag. The field initializers below
     * then run before this body, so the values copied here are the ones that remain.
     */
    public ConfigJsonThemeData(JSONObject themeJO, boolean saveJO) {
        super(themeJO, saveJO);

        // Without this check a null theme would fail on the first read. With it, strings come out
        // in two shapes: a null object leaves them null, while a present object with a missing key
        // yields "". Callers testing for "no value" should therefore check both null and empty.
        if (themeJO != null) {
            // The button type and color values stay as raw strings; nothing here parses, converts
            // or validates them.
            this.buttonType              = themeJO.optString(Names.buttonType);
            this.colorBg                 = themeJO.optString(Names.colorBg);
            this.colorBgSelected         = themeJO.optString(Names.colorBgSelected);
            this.colorText               = themeJO.optString(Names.colorText);
            this.colorPlaceholderText    = themeJO.optString(Names.colorPlaceholderText);
            this.colorTextSelected       = themeJO.optString(Names.colorTextSelected);
            // cornerRadius is read with optInt into a double field. A value of 6.8 becomes 6, a
            // numeric string "6" becomes 6, and a missing key gives 0, stored as 6.0 or 0.0.
            this.cornerRadius            = themeJO.optInt(Names.cornerRadius);

            // hasWebControls is kept as an int, not a boolean, so any number the JSON gives is
            // passed on unchanged. A missing or non-numeric value gives 0.
            this.hasWebControls          = themeJO.optInt(Names.hasWebControls);

            // The explicit 0.0 fallbacks make a missing or non-numeric height read as zero, the
            // same as the field default, so a zero here cannot be told apart from an absent key.
            this.height                  = themeJO.optDouble(Names.height,0.0);
            this.heightInner             = themeJO.optDouble(Names.heightInner,0.0);
            // The image fields hold whatever string the JSON gives, or "" when absent; no resource
            // lookup or loading happens here.
            this.imageBg                 = themeJO.optString(Names.imageBg);
            this.imageBgButton           = themeJO.optString(Names.imageBgButton);
            this.imageBgSegment          = themeJO.optString(Names.imageBgSegment);
            this.imageBgSelected         = themeJO.optString(Names.imageBgSelected);
            this.imageCrop               = themeJO.optString(Names.imageCrop);
            this.imageIcon               = themeJO.optString(Names.imageIcon);
            this.imageIconSelected       = themeJO.optString(Names.imageIconSelected);
            // The even, odd and selected list row background colors are three separate keys, each
            // read on its own with no fallback to another.
            this.listRowEvenColorBg      = themeJO.optString(Names.listRowEvenColorBg);
            this.listRowOddColorBg       = themeJO.optString(Names.listRowOddColorBg);
            this.listRowSelectedColorBg  = themeJO.optString(Names.listRowSelectedColorBg);
            // Margins, padding, row height and text size use optInt. A fractional value such as
            // 2.5 is truncated to 2, a numeric string such as "12" becomes 12, and a missing key
            // gives 0.
            this.marginX                 = themeJO.optInt(Names.marginX);
            this.marginY                 = themeJO.optInt(Names.marginY);
            this.paddingX                = themeJO.optInt(Names.paddingX);
            this.paddingY                = themeJO.optInt(Names.paddingY);
            // Positions, widths and the width-over-height ratio are doubles with a 0.0 fallback,
            // so fractional values such as 0.25 pass through unchanged.
            this.positionX               = themeJO.optDouble(Names.positionX, 0.0);
            this.positionY               = themeJO.optDouble(Names.positionY, 0.0);
            this.rowHeight               = themeJO.optInt(Names.rowHeight);
            this.textAlignH              = themeJO.optString(Names.textAlignH);
            this.textAlignW              = themeJO.optString(Names.textAlignW);
            this.textSize                = themeJO.optInt(Names.textSize);
            this.width                   = themeJO.optDouble(Names.width, 0.0);

            this.widthInner                 = themeJO.optDouble(Names.widthInner,0.0);
            // widthOverHeight is 0.0 when absent, so code that divides or scales by it must treat
            // zero as unset.
            this.widthOverHeight         = themeJO.optDouble(Names.widthOverHeight,0.0);
            // The keys textBold and textItalic fill boldFont and italicFont. optBoolean accepts a
            // JSON boolean or the strings "true" and "false" in any case; anything else, including
            // the number 1, gives false.
            this.boldFont                = themeJO.optBoolean(Names.textBold);
            this.italicFont              = themeJO.optBoolean(Names.textItalic);
            this.htmlFixedSize           = themeJO.optBoolean(Names.htmlFixedSize);
        }
    }

    /**
     * These declared defaults remain only when the constructor receives a null object; a present
     * object replaces every one of them.
     */
    public String                       buttonType                          = null;
    public String                       colorBg                             = null;
    public String                       colorBgSelected                     = null;
    public String                       colorText                           = null;
    public String                       colorPlaceholderText                = null;
    public String                       colorTextSelected                   = null;

    /**
     * Held as a double, although the constructor fills it from an int read.
     */
    public double                       cornerRadius                        = 0.0;
    public int                          hasWebControls                      = 0;

    public double                       height                              = 0.0;
    public double                       heightInner                         = 0.0;
    public String                       imageBg                             = null;

    public String                       imageBgButton                       = null;

    public String                       imageBgSegment                      = null;
    public String                       imageBgSelected                     = null;

    public String                       imageCrop                           = null;
    public String                       imageIcon                           = null;
    public String                       imageIconSelected                   = null;

    public String                       listRowEvenColorBg                  = null;
    public String                       listRowOddColorBg                   = null;
    public String                       listRowSelectedColorBg              = null;

    public int                          marginX                             = 0;
    public int                          marginY                             = 0;
    public int                          paddingX                            = 0;
    public int                          paddingY                            = 0;

    public double                       positionX                           = 0.0;
    public double                       positionY                           = 0.0;
    public int                          rowHeight                           = 0;

    public String                       textAlignH                          = null;
    public String                       textAlignW                          = null;

    public int                          textSize                            = 0;
    public double                       width                               = 0.0;
    public double                       widthInner                          = 0.0;
    public double                       widthOverHeight                     = 0.0;

    public boolean                      boldFont                            = false;
    public boolean                      italicFont                          = false;
    public boolean                      htmlFixedSize                       = false;

    /**
     * These are the private key names. textBold and textItalic differ from the field names they
     * fill, so renaming a field does not change the JSON key.
     */
    private static final class Names {
        public static final String      buttonType                          = "buttonType";
        public static final String      colorBg                             = "colorBg";
        public static final String      colorBgSelected                     = "colorBgSelected";
        public static final String      colorText                           = "colorText";
        public static final String      colorPlaceholderText                = "colorPlaceholderText";
        public static final String      colorTextSelected                   = "colorTextSelected";
        public static final String      cornerRadius                        = "cornerRadius";

        public static final String      hasWebControls                      = "hasWebControls";

        public static final String      height                              = "height";
        public static final String      heightInner                         = "heightInner";
        public static final String      imageBg                             = "imageBg";

        public static final String      imageBgButton                       = "imageBgButton";

        public static final String      imageBgSegment                      = "imageBgSegment";
        public static final String      imageBgSelected                     = "imageBgSelected";

        public static final String      imageCrop                           = "imageCrop";
        public static final String      imageIcon                           = "imageIcon";
        public static final String      imageIconSelected                   = "imageIconSelected";

        public static final String      listRowEvenColorBg                  = "listRowEvenColorBg";
        public static final String      listRowOddColorBg                   = "listRowOddColorBg";
        public static final String      listRowSelectedColorBg              = "listRowSelectedColorBg";

        public static final String      marginX                             = "marginX";
        public static final String      marginY                             = "marginY";
        public static final String      paddingX                            = "paddingX";
        public static final String      paddingY                            = "paddingY";

        public static final String      positionX                           = "positionX";
        public static final String      positionY                           = "positionY";
        public static final String      rowHeight                           = "rowHeight";

        public static final String      textAlignH                          = "textAlignH";
        public static final String      textAlignW                          = "textAlignW";

        public static final String      textSize                            = "textSize";
        public static final String      width                               = "width";
        public static final String      widthInner                          = "widthInner";

        public static final String      widthOverHeight                     = "widthOverHeight";
        public static final String      textBold                            = "textBold";
        public static final String      textItalic                          = "textItalic";
        public static final String      htmlFixedSize                       = "htmlFixedSize";

    }
}
