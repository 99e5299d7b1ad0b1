package com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule;

import android.net.Uri;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;

import java.util.ArrayList;

/**
 * Strips <img> tags from share text and keeps each usable src for a later download. The URLs
 * accumulate across calls on the same instance.
 */
public class SharingModuleEmbeddedImageHandler {

	private static final String IMG_TAG = "<img";
	private static final String CLOSE_ARROW = ">";
	private static final String SRC = "src=";
	private static final String QUOTE = "\"";
	private static final String HEIGHT = "height=";
	private static final String WIDTH = "width=";
	/**
	 * Each offset is the attribute name plus its opening double quote. For example, height=" is 8
	 * characters. Values must be double-quoted.
	 */
	private static final int HEIGHT_ATTR_OFFSET = 8;
	private static final int WIDTH_ATTR_OFFSET = 7;
	private static final int SRC_TAG_OFFSET = 5;

	private ArrayList<String> mImageUrlsAL;

	/**
	 * Pass a sharing string that may contain html formatted image tags, collect
	 * the image sources and remove the tags, returning the modified string.
	 * 
	 * @param shareText
	 *            sharing string
	 * @return String
	 */
	public String removeImageTags(String shareText) {
		if (AppUtility.isValidString(shareText)) {
			while (shareText.contains(IMG_TAG)) {
				int tagStart = shareText.indexOf(IMG_TAG, 0);
				// The tag runs up to the first ">" after "<img", and the +1 keeps that ">" in the
				// tag.
				int imgTagEnd = shareText.indexOf(CLOSE_ARROW, tagStart) + 1;
				// It is likely we have a valid image link so create an
				// arraylist that can hold the link(s).
				if (mImageUrlsAL == null)
					mImageUrlsAL = new ArrayList<>();
				// Fetch the image source from the tag
				String imgSrc = getImageSource(shareText.substring(tagStart, imgTagEnd));
				if (imgSrc != null) {
					// Add the image source to the arraylist.
					mImageUrlsAL.add(imgSrc);
				}

				// Remove the image tag.
				String strHolder = shareText.substring(0, tagStart);
				// Each pass removes exactly one tag, so the loop ends once no "<img" remains.
				strHolder = strHolder + shareText.substring(imgTagEnd, shareText.length());
				shareText = strHolder;
			}
		}
		return shareText;
	}

	public boolean hasImagesToLoad() {
		return (mImageUrlsAL != null && mImageUrlsAL.size() > 0);
	}

	/**
	 * Each URL is downloaded to a file through HttpUtils. Call this only after hasImagesToLoad()
	 * returns true, because the list is created only when a tag is found.
	 */
	public ArrayList<Uri> getImageUriAL() {
		ArrayList<Uri> uriAL = new ArrayList<>();
		for (String url : mImageUrlsAL) {
			// fetch image and get resource uid.
			Uri uri = Uri.fromFile(HttpUtils.downloadImageToFile(url));
			uriAL.add(uri);
		}
		return uriAL;
	}

	/**
	 * Pass an image tag string and extract the source string from it.
	 * Exp: {<img src="http://images.example/photo.jpg" width="10" height="10">}.
	 * Would return {http://images.example/photo.jpg}.
	 * NOTE: if both the width and height attributes have values and either value is 0 or less,
	 * no source is returned.
	 * @param imageTag
	 *            image tag
	 * @return String
	 */
	private String getImageSource(String imageTag) {
		String imageSrc = null;
		if (imageTag.contains(SRC)) {
			// Trim tag from string start
			int startIdx = imageTag.indexOf(SRC, 0) + SRC_TAG_OFFSET;
			int endIdx = imageTag.indexOf(QUOTE, startIdx);
			imageSrc = imageTag.substring(startIdx, endIdx);

			// Fetch values for Height and Width attributes if they exist.
			String heightAttrStr = null;
			String widthAttrStr = null;

			if (imageTag.contains(WIDTH)) {
				startIdx = imageTag.indexOf(WIDTH, 0) + WIDTH_ATTR_OFFSET;
				endIdx = imageTag.indexOf(QUOTE, startIdx);
				widthAttrStr = imageTag.substring(startIdx, endIdx);
			}

			if (imageTag.contains(HEIGHT)) {
				startIdx = imageTag.indexOf(HEIGHT, 0) + HEIGHT_ATTR_OFFSET;
				endIdx = imageTag.indexOf(QUOTE, startIdx);
				heightAttrStr = imageTag.substring(startIdx, endIdx);
			}

			// If both width and height attributes have value and either value is 0 then 
			// do not fetch the image and return a null result.
			if (AppUtility.isValidString(widthAttrStr) && AppUtility.isValidString(heightAttrStr)) {
				try {
					// For example, width="0" height="20" drops the source. width="0" with no
					// height keeps it, because both values must be present.
					if (Integer.valueOf(widthAttrStr) <= 0 || Integer.valueOf(heightAttrStr) <= 0) {
						imageSrc = null;
					}
				} catch (NumberFormatException e) {
					// Non-numeric values (e.g. percentages) are not checked.
				}
			} 
		}
		return imageSrc;
	}
}
