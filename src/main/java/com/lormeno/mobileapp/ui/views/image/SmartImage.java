package com.lormeno.mobileapp.ui.views.image;

import android.content.Context;
import android.graphics.Bitmap;

// An image that can supply its bitmap
public interface SmartImage {
	
	/**
	 * Supplies the bitmap on demand, given a context with each call.
	 */
	Bitmap getBitmap(Context context);
}
