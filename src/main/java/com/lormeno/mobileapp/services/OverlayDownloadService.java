package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.mobileapp.managers.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a list of image file Ids to display as image overlays on the appropriate screens.  Stores overlay images to the cache directory
 * and stores the image file names to the db with their sort order and other data.
 * Intent Extras (optional)
 * <pre>
 * {@link #SERVICE_REQUEST} (required)
 * 			Description:	Requested action for this service
 * 			Values:			{@link #DOWNLOAD_IMAGES}
 * {@link #OVERLAY_CONFIG_JSON} (required) Config.JSON overlay info.
 * 			Description:	A JSON object with the required field of overlays. One ContentValues objects is saved to DB for each overlay element.
 * 			Values:			See example below
 *
 * DOWNLOAD_IMAGES (required)
 * 			 <div></div>
 * 			 1) The service makes no decisions about when or if the images should be downloaded. That is the responsibility of the component
 * 			 that called the service in the first place. The service simply downloads the image and stores the name to the database.
 * 			 <div></div>
 * 			 2) Image download success is informed via a local broadcast using the same identifier {@link #DOWNLOAD_IMAGES}
 * 			 <div></div>
 * 			 3) If an error occurs, the number of images downloaded is set to -1. This solution is not ideal. An error and number
 * 			 of images is not at all the same or even related.
 * 			 <div></div>
 * 			 4) A JSON overlay configuration looks like this:
 * 			 <pre>
 * 	{
 * 		"fileID01": {"sortOrder":01, "url":"img URL", "pubDate":"20140131","expDate":"20150131"},
 * 		"fileID02": {"sortOrder":01, "url":"img URL", "pubDate":"20140131","expDate":"20150131"},
 * 		"31310572": {"sortOrder":02,"url":"img URL","pubDate":"20141231","expDate":"20150131"},
 * 		"31310573": {"sortOrder":03,"url":"img URL","pubDate":"20141231","expDate":"20150131"}
 * 	}
 * 			 </pre>
 * 			 Where...
 * 			 <li>fileID01 is a unique identifier for the image.</li>
 * 			 <li>sortOrder is the ascending sort order that the overlays should be displayed in on the screen.</li>
 * 			 <li>url is the full URL path up to the image.</li>
 * 			 <li>pubDate is the publishing date when any downloaded overlays should take effect.</li>
 * 			 <li>expDate is the expiration date after which any downloaded overlays should no longer be usable downloaded overlays.</li>
 * </pre>
 */
public class OverlayDownloadService extends SmartIntentServiceBase {

	/**
	 * Set from SERVICE_EXTRA1 on each intent and appended to the broadcast action, so listeners
	 * must register for DOWNLOAD_IMAGES plus this same id.
	 */
	private String mMboId;

	// Member variables
	private int mCount = OVERLAY_DOWNLOAD_ERROR;// -1 for error and over zero is expected download count.  Zero is also valid.

	/*** Service request values **/
	/**
	 * {@link com.lormeno.mobileapp.services.OverlayDownloadService} (intent service) -> Downloads all overlay images in the background and saves to DB.
	 */
	public static final String DOWNLOAD_IMAGES = "download_images";


	/*** Database column values **/
	public static final String OVERLAY_SORT_ORDER = "sortOrder";			// ContentValues key for the sort order of the overlay relative to overlays
	public static final String OVERLAY_PUB_DATE = "pubDate";				// ContentValues key for this overlay's publishing date
	public static final String OVERLAY_EXP_DATE = "expDate";				// ContentValues key for this overlay's expiration date
	public static final String OVERLAY_URL = "url";							// ContentValues key for this overlay's url
	public static final String OVERLAY_IS_ACTIVE = "isActive";				// ContentValues key for whether or not this overlay should be displayed
	public static final String OVERLAY_ID = "fileID";						// ContentValues key for this overlay's file id

	public static final String IMAGE_DOWNLOAD_COUNT = "download_count";

	/** Extra for the JSONObject in OverlayDownloadService **/
	private static final String OVERLAY_CONFIG_JSON = "overlay_config_json";    // Extra key for passing the overlay config json to the service

	/** Return value for an empty overlay **/
	public static final int OVERLAY_EMPTY = 0;
	/** Return value for a download error **/
	public static final int OVERLAY_DOWNLOAD_ERROR = -1;

	@Override
	protected void doIntentServiceJob(Intent intent) {
		// Images go into an "images" subfolder of the app cache dir. The same path is passed to
		// loadOverlayImage for every overlay.
		String cacheDirString = getApplicationContext().getCacheDir().getAbsolutePath() + "/images";

		// Create the cache directory (if it doesn't already exist) where the images will go
		File dir = new File(cacheDirString);
		// The mkdirs result is ignored. The isDirectory check inside the loop catches a failed
		// create: downloads are skipped there, but the rows are still stored.
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		ArrayList<ContentValues> valuesAL = null;
		try {
			// Get the overlays JSONObject
			JSONObject overlaysJO = new JSONObject(intent.getStringExtra(OVERLAY_CONFIG_JSON));
			mMboId = intent.getStringExtra(SERVICE_EXTRA1);

			// Key order says nothing about display order. The sortOrder field stored with each row
			// carries that.
			Iterator<String> i = overlaysJO.keys();
			// Call download image for each object of the overlay json
			mCount = 0;
			while (i.hasNext()) { // For each overlay in the JSONoverlay object
				// This counts overlay entries seen, not files downloaded, because the
				// loadOverlayImage result is never checked. If a later entry throws, the count
				// becomes OVERLAY_DOWNLOAD_ERROR instead.
				mCount++;
				String fieldID = i.next();
				ContentValues contentValues = buildOverlayObject(fieldID, overlaysJO); // Build the content value to be saved to DB later
				// When the config has no keys the list stays null, so storeToDB gets null and the
				// broadcast count is 0 (OVERLAY_EMPTY).
				if (valuesAL == null) { // Only init it if the array is null
					valuesAL = new ArrayList<ContentValues>();
				}
				valuesAL.add(contentValues); // Add overlay values to the array

				// When the directory is missing, the rows are still added to the list and stored,
				// but no images are downloaded.
				if (dir.isDirectory()) { // If a directory doesn't exist, no need to continue with downloading and saving out the file
					// Get the URL from the JSON object so the image can be saved locally
					String url = contentValues.getAsString(OVERLAY_URL);
					ConfigManager.loadOverlayImage(mApplication, url, cacheDirString);
				}
			}

			// The DB write happens only after every entry has been built. A JSONException in any
			// entry skips the write, so no partial set of overlays is stored. The boolean result
			// is not used.
			storeToDB(valuesAL);
		} catch (JSONException e) {
			e.printStackTrace();
			mCount = OVERLAY_DOWNLOAD_ERROR;
		}
		// This is reached on both the success and the JSONException paths, so a listener always
		// gets a count: -1 on error, 0 for an empty config, otherwise the number of entries.
		sendLocalBroadcast(mCount);
	}

	/**
	 * Parses the overlay config.json and assigns values to a new overlay ContentValues object.
	 *
	 * @param fieldID     the overlay unique identifier
	 * @param overlaysJO  the overlays json to extract values from
	 * @return ContentValues  the new overlay ContentValues object
	 * @throws JSONException
	 */
	private ContentValues buildOverlayObject(String fieldID, JSONObject overlaysJO) throws JSONException {
		ContentValues value = new ContentValues();
		// getJSONObject and getString throw JSONException when an entry or any of sortOrder,
		// pubDate, expDate or url is missing, and that aborts the whole job.
		JSONObject overlayJO = overlaysJO.getJSONObject(fieldID);
		value.put(OVERLAY_ID, fieldID);
		// getString turns numeric values into their text, so a sortOrder of 2 is stored as "2".
		value.put(OVERLAY_SORT_ORDER, overlayJO.getString(OVERLAY_SORT_ORDER));
		value.put(OVERLAY_PUB_DATE, overlayJO.getString(OVERLAY_PUB_DATE));
		value.put(OVERLAY_EXP_DATE, overlayJO.getString(OVERLAY_EXP_DATE));
		value.put(OVERLAY_IS_ACTIVE, 1);    // Always equal 1 when downloading
		String url = overlayJO.getString(OVERLAY_URL);
		value.put(OVERLAY_URL, url);
		return value;
	}

	/**
	 * Stores the URL into the database
	 *
	 * @param valuesAL array list containing values to be inserted to the database
	 * @return boolean	true if successful, and false if not successful
	 */
	private boolean storeToDB(ArrayList<ContentValues> valuesAL) {
		// Save url and file name to DB
		FlexOverlayDataTable overlayTable = new FlexOverlayDataTable(getApplicationContext(), mMboId);

		return overlayTable.replaceOverlays(valuesAL);
	}

	/**
	 * Sends a local broadcast to whoever is listening
	 * @param count number of overlay images downloaded
	 */
	private void sendLocalBroadcast(int count) {
		// Example: DOWNLOAD_IMAGES "download_images" plus mboId "42" gives the action
		// "download_images42". This int-count overload does not use the base class broadcast and
		// sends no SERVICE_CONFIG_ID.
		Intent intent = new Intent(DOWNLOAD_IMAGES + mMboId);
		intent.putExtra(SERVICE_REQUEST, DOWNLOAD_IMAGES);
		intent.putExtra(IMAGE_DOWNLOAD_COUNT, count);
		LocalBroadcastManager.getInstance(this)
			.sendBroadcast(intent);

	}

	/**
	 * Public method for starting the OverlayDownloadService class
	 * @param context the app context
	 * @param overlaysJO the overlay json as a string
	 * @param mboId the mbo id that holds the overlay json
	 */
	public static void downloadImages(Context context, String overlaysJO, String mboId) {
		Intent downloadIntent = new Intent(context, OverlayDownloadService.class);
		downloadIntent.putExtra(SERVICE_REQUEST, DOWNLOAD_IMAGES);
		downloadIntent.putExtra(OVERLAY_CONFIG_JSON, overlaysJO);
		downloadIntent.putExtra(SERVICE_EXTRA1, mboId);
		// The mboId travels in SERVICE_EXTRA1, which doIntentServiceJob reads back as mMboId.
		context.startService(downloadIntent);
	}
}
