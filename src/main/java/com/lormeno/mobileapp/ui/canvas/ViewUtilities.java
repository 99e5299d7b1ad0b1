/*
 * Static helpers that scale pixel sizes against the reference screen sizes or the display density,
 * and classify field-type strings by their names. Every method logs its arguments when DebugLog is
 * in debug mode.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.content.Context;

import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public final class ViewUtilities {

	private ViewUtilities() { }

	/**
	 * Scales against the app-wide AppConstants.USABLE_HEIGHT.
	 */
	public static int adjustPxByRatio(int iPx) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","adjustPxByRatio(pixels)",iPx,"---");
		}
		return adjustPxByRatio(iPx, AppConstants.USABLE_HEIGHT);
	}
	
	public static int adjustPxByRatio(int iPx, int usableHeight) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","adjustPxByRatio(pixels, usableHeight)",iPx,usableHeight,"---");
		}
		// The cast truncates: 7 px at a usable height of 630 gives a ratio of 1.5 and 10.5,
		// returned as 10.
		double heightRatio = usableHeight / (double)(ViewConstants.SCREEN_REFERENCE_HEIGHT);
		return (int)(iPx * heightRatio);
	}
	
	public static int adjustTextPxByRatio(double dPx) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","adjustTextPxByRatio()",dPx,"---");
		}

		// A size of zero or below falls back to 14; at a usable width of 640 that gives 28.
		double px = dPx <= 0 ? 14 : dPx;
		double widthRatio = AppConstants.USABLE_WIDTH / (double)(ViewConstants.TEXT_SCREEN_REFERENCE_WIDTH);
		return (int)(px * widthRatio);
	}

	public static int pixelsToSp(Context context, Float pixels) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","pixelsToSp()",context,pixels,"---");
		}
		
		int sp = 0;
		if (context != null) {
			float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
			// Truncates pixels divided by scaledDensity; a null context returns 0.
			sp = (int)(pixels/scaledDensity);
		}
		return sp;
	}

	public static int dpToPixels(Context context, int iDp) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","dpToPixels()",context,iDp,"---");
		}

		int pixels = 0;
		if (context != null) {
			float px = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds to the nearest pixel for non-negative input: 3 dp at density 1.5
			// is 4.5 and returns 5. A null context returns 0.
			pixels = (int) (iDp * px + 0.5f);
		}
		return pixels;
	}

	
	public static boolean isLocation(String fieldType) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","isLocation()",fieldType,"---");
		}
		// Case-insensitive substring test, so "btn_directions" matches.
		return (fieldType != null && fieldType.toLowerCase().contains("directions")) ? true : false;	
	}

	public static boolean isInput(String fieldType) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","isInput()",fieldType,"---");
		}
		boolean result = false;
		// Exact case-insensitive names only; null returns false.
		if ("CheckBox".equalsIgnoreCase(fieldType) || "DatePicker".equalsIgnoreCase(fieldType) ||
				"DateTimePicker".equalsIgnoreCase(fieldType) || "DropDown".equalsIgnoreCase(fieldType) ||
				"ImagePicker".equalsIgnoreCase(fieldType) || "SliderBar".equalsIgnoreCase(fieldType) ||
				"TextArea".equalsIgnoreCase(fieldType) || "TimePicker".equalsIgnoreCase(fieldType) ||
				"TextBox".equalsIgnoreCase(fieldType)) {
			result = true;	
		}
		return result;
	}

	public static boolean isPicker(String fieldType) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","isPicker()",fieldType,"---");
		}
		// Only "Picker" is case-sensitive, so "DatePicker" matches but "datepicker" does not;
		// "checkbox" is matched in any case.
		return (fieldType != null && (fieldType.toLowerCase().contains("checkbox") ||
				fieldType.contains("Picker") || "DropDown".equalsIgnoreCase(fieldType))) ? true : false;	
	}
	
	public static boolean isImage(String fieldType) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","isImage()",fieldType,"---");
		}
		// Needs the "img_" prefix in any case, so "img" alone is false.
		return (fieldType != null && fieldType.toLowerCase().startsWith("img_")) ? true : false;
	}
	
	public static boolean isGraphic(String fieldType) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++","isGraphic()",fieldType,"---");
		}
		// Matches "image" in any case, as in "ButtonImage" or "ImagePicker", and any name
		// containing "btn_".
		return (fieldType != null && (fieldType.toLowerCase().contains("image") || fieldType.toLowerCase().contains("btn_"))) ? true : false;
	}

}
