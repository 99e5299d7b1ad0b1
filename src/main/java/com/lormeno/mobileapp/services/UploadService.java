package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.components.httpRequest.UploadContentRequest;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Service for background uploading of any data.
 */
public class UploadService extends SmartIntentServiceBase {

	public static final String UPLOAD_URL = "uploadUrl";
	public static final String UPLOAD_CONTENT = "content";
	public static final String GUID = "GUID";
	public static final String IMAGE_ID = "imageId";
	public static final String UPLOAD_MBOID = "uploadMboId";


	/** The response **/
	public static final String RESPONSE_JSON =  "responseJson";
	public static final String SYSID = "sysid";

	/**
	 * Public method for uploading any type of data.
	 * @param context the app context
	 * @param uploadUrl the URL to upload to
	 * @param inputValues the values to be posted (should include like API key, username, password, mboId, field data, etc.)
	 * @param imageValues the image file IDs to be uploaded (can be null)
	 * @param guid the GUID for the image
	 * @param mboId the mbo id
	 */
	public static void uploadUserInput(Context context, String uploadUrl, ContentValues inputValues, ArrayList<String> imageValues,
		String guid, String mboId) {
		Intent uploadIntent = new Intent(context, UploadService.class);
		uploadIntent.putExtra(UPLOAD_URL, uploadUrl);
		uploadIntent.putExtra(UPLOAD_CONTENT, inputValues);
		// imageValues may be null. It is then read back as null and passed on to
		// UploadContentRequest.
		uploadIntent.putExtra(IMAGE_ID, imageValues);
		// Leaving GUID out when null has the same effect as storing null, since getString returns
		// null for a missing key.
		if (guid != null) {
			uploadIntent.putExtra(GUID, guid);
		}
		uploadIntent.putExtra(UPLOAD_MBOID, mboId);
		context.startService(uploadIntent);
	}

	/**
	 * Public method for uploading auth values to validate the test method. The response is returned in the same way the images
	 * 		uploads are returned {@link #RESPONSE_JSON}
	 * @param context the app context
	 * @param uploadUrl the url for the auth test
	 * @param inputValues the auth content values
	 * @param mboId the mbo id
	 */
	public static void uploadUserAuth(Context context, String uploadUrl, ContentValues inputValues, String mboId) {
		// The auth upload sets no IMAGE_ID or GUID, so both reach UploadContentRequest as null.
		Intent uploadIntent = new Intent(context, UploadService.class);
		uploadIntent.putExtra(UPLOAD_URL, uploadUrl);
		uploadIntent.putExtra(UPLOAD_CONTENT, inputValues);
		uploadIntent.putExtra(UPLOAD_MBOID, mboId);
		context.startService(uploadIntent);
	}

	@Override
	protected void doIntentServiceJob(Intent uploadIntent) {
		Bundle extras = uploadIntent.getExtras();
		// With no extras, nothing is broadcast at all, not even the empty response.
		if (extras != null) {
			// Get the content values
			ContentValues contentValues = extras.getParcelable(UPLOAD_CONTENT);
			String uploadUrl = extras.getString(UPLOAD_URL);
			String guid = extras.getString(GUID);
			ArrayList<String> imageIds = extras.getStringArrayList(IMAGE_ID);
			String mboId = extras.getString(UPLOAD_MBOID);

			// Config is looked up by the upload's mboId. method stays null when that config has no
			// auth options.
			ConfigJsonDCMData configData = new ConfigJsonDCMData(ModuleConfigJsonPrefs.getInstance(this).getModuleConfigJsonObject(mboId), false);

			String method = null;
			if (configData.authOptionsData != null) {
				method = configData.authOptionsData.method;
			}

			// If connection to the internet is established and there is content and a URL
			if (AppUtility.isNetworkConnected(getApplicationContext()) && contentValues != null && AppUtility.isValidString(uploadUrl)) {

				UploadContentRequest uploadContentRequest = new UploadContentRequest(this, method, uploadUrl, guid, imageIds);
				MSHttpResponse msHttpResponse = uploadContentRequest.makeRequest(contentValues);

				if (msHttpResponse != null && AppUtility.isValidString(msHttpResponse.bodyText)) {
					// This is a regular broadcast restricted to this app by setPackage, not a
					// LocalBroadcastManager one, so receivers must register through a Context.
					Intent returnIntent = new Intent();
					returnIntent.setAction("com.mobilesmith.intent.action.MESSAGE_PROCESSED");
					returnIntent.setPackage(getPackageName());
					returnIntent.putExtra(RESPONSE_JSON, msHttpResponse.bodyText);
					sendBroadcast(returnIntent);
					// The return keeps the empty-response broadcast from also firing after a real
					// response.
					return;
				}
			}
			// Null response
			HttpUtils.broadcastEmptyResponse(getApplicationContext(), "com.mobilesmith.intent.action.MESSAGE_PROCESSED");
		}

	}

}
