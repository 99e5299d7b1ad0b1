package com.lormeno.mobileapp.utilities;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Colours of the app configuration ("MCD" colours): hex strings "#RRGGBB" or "#RRGGBBAA",
 * the alpha last; the '#' is optional. A missing or malformed colour is transparent.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static int parseMCDColor(String mcdColor) {
        return parseMCDTextColor(mcdColor, Color.TRANSPARENT);
    }

    /** @return the colour, or defaultColor when the string is missing or malformed */
    public static int parseMCDTextColor(String mcdColor, int defaultColor) {
        String hex = hexDigits(mcdColor);
        if (hex == null) {
            return defaultColor;
        }
        long value = Long.parseLong(hex, 16);
        if (hex.length() == 6) {
            return (int) (0xFF000000L | value);
        }
        int alpha = (int) (value & 0xFF);
        return (alpha << 24) | (int) (value >>> 8);
    }

    /** Whether the colour is fully opaque. */
    public static boolean isSolidMCDColor(String mcdColor) {
        return Color.alpha(parseMCDColor(mcdColor)) == 0xFF;
    }

    /** The colour as "#RRGGBB", its alpha dropped (for HTML). */
    public static String parseHexColorNoTransparency(String mcdColor) {
        return String.format(Locale.US, "#%06X", parseMCDTextColor(mcdColor, Color.BLACK) & 0xFFFFFF);
    }

    private static String hexDigits(String mcdColor) {
        if (TextUtils.isEmpty(mcdColor)) {
            return null;
        }
        String hex = mcdColor.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if ((hex.length() != 6 && hex.length() != 8) || !hex.matches("[0-9A-Fa-f]+")) {
            return null;
        }
        return hex;
    }
}
