package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Intent;

/**
 * Implement this interface in your activity or fragment to retrieve the data from
 * {@link ImageUtils#getBitmapFromSelectPhotoIntent(android.content.Context, android.content.Intent) getBitmapFromSelectPhotoIntent}
 * or {@link ImageUtils#getScaledBitmapFromImagePickIntent(android.content.Context, android.view.View, android.content.Intent) getScaledBitmapFromImagePickIntent}
 */
public interface OnImageRetrieve
{
	/**
	 * Receives the Intent carrying the picked image, for passing to the methods linked above.
	 */
	public void onImageRetrieved(Intent intent);
}
