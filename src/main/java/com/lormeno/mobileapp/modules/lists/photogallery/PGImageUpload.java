/*
 * Prepares a photo and posts it as a raw binary HTTP body. uploadImage decodes the image through
 * ImageManager with 512 by 512 bounds, writes it as JPEG to a temporary source file, then copies
 * it to a second temporary file with an EXIF user comment holding the JSON and GPS coordinates. A
 * background thread streams that copy to the URL and reports to the Handler with
 * MSG_UPLOAD_STARTED (total length), MSG_UPLOAD_PROGRESS (bytes sent so far) and
 * MSG_UPLOAD_FINISHED. The response code and JSON body are stored for the caller to read after the
 * finish message. deleteImage removes whichever temporary files are left.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.json.JSONObject;

/**
 * This class uploads an image file as a binary HTTP POST, with the meta data stored in its EXIF data.
 *
 */
public class PGImageUpload {

	/**
	 * Message codes sent through mUploadHandler; for STARTED and PROGRESS, msg.obj holds an
	 * Integer byte count.
	 */
	final static int MSG_UPLOAD_STARTED = 1;
	final static int MSG_UPLOAD_PROGRESS = 2;
	final static int MSG_UPLOAD_FINISHED = 3;

	private Activity mActivity;
	private Handler mUploadHandler;
	private File mUploadFile;
	private File mSourceFile;
	/**
	 * Set by the upload thread before the finish message on success; left unchanged when
	 * preparation fails.
	 */
	private int mHttpResponseCode;
	private JSONObject mHttpResponse;

	public JSONObject getHttpResponse() {
		return mHttpResponse;
	}

	public int getHttpResponseCode() {
		return mHttpResponseCode;
	}

	public PGImageUpload(Activity activity, Handler handler) {
		mActivity = activity;
		mUploadHandler = handler;
	}

	/**
	 * Returns once the upload thread has started; any exception during preparation sends
	 * MSG_UPLOAD_FINISHED at once with no new response.
	 */
	public void uploadImage(final String uploadUrl, final String imagePath, JSONObject comment) {

		try {
			// Prepare the file to upload.
			File cacheDir = mActivity.getCacheDir();
			mUploadFile = File.createTempFile("temp", ".jpg", cacheDir); // the output with updated EXIF data
			mSourceFile = File.createTempFile("original", ".jpg", cacheDir); // the resized source image
			Bitmap bitmap = ImageManager.decodeSampledBitmapFromFile(mActivity, imagePath, 512, 512);
			// Compression at quality 80; this must finish before changeExifMetadata reads
			// mSourceFile.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(mSourceFile));
			changeExifMetadata(comment);

			// Perform HTTP upload on a separate thread.
			doUpload(uploadUrl);

		} catch (Exception e) {
			DebugLog.e(e);
			// Notify caller the upload has finished without a result.
			mUploadHandler.sendEmptyMessage(MSG_UPLOAD_FINISHED);
		}
	}

	public void deleteImage() {
		// Each field is cleared only if its delete succeeds, so a failed delete can be retried by
		// a later call.
		if (mUploadFile != null && mUploadFile.delete()) {
			mUploadFile = null;
			DebugLog.d("mUploadFile deleted.");
		}
		
		if (mSourceFile != null && mSourceFile.delete()) {
			mSourceFile = null;
			DebugLog.d("mSourceFile deleted.");
		}
	}
	
	/**
	 * Copies mSourceFile into mUploadFile, keeping any existing EXIF fields and replacing the user
	 * comment and GPS tags.
	 */
	private void changeExifMetadata(JSONObject comment) throws IOException, ImageReadException, ImageWriteException {
		OutputStream os = null;
		TiffOutputSet outputSet = null;
		try {
			final IImageMetadata metadata = Sanselan.getMetadata(mSourceFile);
			final JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
			if (null != jpegMetadata) {
				final TiffImageMetadata exif = jpegMetadata.getExif();
				if (null != exif) {
					outputSet = exif.getOutputSet();
				}
			}

			// A missing JPEG or EXIF section starts from an empty output set.
			if (null == outputSet) {
				outputSet = new TiffOutputSet();
			}

			// Set the comment which is in the form of JSON object.
			byte[] bytes = comment.toString().getBytes();
			TiffOutputField userDetail = new TiffOutputField(
										  ExifTagConstants.EXIF_TAG_USER_COMMENT
										, TiffFieldTypeConstants.FIELD_TYPE_ASCII
										, bytes.length
										, bytes);

			// Set/replace the comment.
			TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();
			// Removing first ensures the directory holds a single user comment.
			exifDirectory.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
			exifDirectory.add(userDetail);

			// Set/replace the GPS location.
			LocationHolder locationHolder = new LocationHolder();
			// Coordinates stay 0,0 when there is no location manager or location is disabled.
			locationHolder.latitude = 0;
			locationHolder.longitude = 0;
			LocationManager locationManager = LocationManager.getInstance();
			if (null != locationManager) {
				if (locationManager.isLocationEnabled()) {
					locationHolder.latitude = locationManager.getCurrentLatitude();
					locationHolder.longitude = locationManager.getCurrentLongitude();
				}
			}
			// setGPSInDegrees takes longitude first, then latitude.
			outputSet.setGPSInDegrees(locationHolder.longitude, locationHolder.latitude);

			os = new FileOutputStream(mUploadFile);
			os = new BufferedOutputStream(os);

			// Lossless rewrite: the compressed image data is copied unchanged and only the EXIF
			// block is replaced.
			new ExifRewriter().updateExifMetadataLossless(mSourceFile, os, outputSet);

			os.close();
			// Setting os to null after closing keeps the finally block from closing it again; that
			// block closes the stream only when an exception skipped these lines.
			os = null;

		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (final IOException e) {
					DebugLog.e(e);
				}
				os = null;
			}
		}
	}

	/**
	 * Perform HTTP upload on a separate thread.
	 */
	private void doUpload(final String uploadUrl) {

		// Network work runs off the calling thread; the Handler delivers messages on its own
		// thread.
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection httpConnection = null;
				try {
					URL url = new URL(uploadUrl);
					URLConnection urlConnection = url.openConnection();
					httpConnection = (HttpURLConnection)urlConnection;
					httpConnection.setDoInput(true);
					httpConnection.setDoOutput(true);
					httpConnection.setRequestMethod("POST");
					httpConnection.setRequestProperty("Accept_Language", "en-US");
					httpConnection.setRequestProperty("Content-Type", "application/x-binary");
					int contentLength = (int) mUploadFile.length();
					// Fixed-length mode streams without buffering the whole body, so exactly
					// contentLength bytes must be written.
					httpConnection.setFixedLengthStreamingMode(contentLength);

					DataOutputStream dos = new DataOutputStream(httpConnection
							.getOutputStream());
					// Sends in 1024-byte chunks; a 2500-byte file reports progress as 1024, 2048
					// and then 2500.
					int chunk = 1024;
					int totalWrote = 0;
					byte[] data = new byte[chunk];

					// Notify caller HTTP POST just started.
					Message msg = new Message();
					msg.what = MSG_UPLOAD_STARTED;
					msg.obj = contentLength;
					mUploadHandler.sendMessage(msg);

					FileInputStream fis = new FileInputStream(mUploadFile);
					while(true) {
						int bytesRead = fis.read(data);
						if(bytesRead == -1) {
							break;
						}
						totalWrote += bytesRead;
						dos.write(data, 0, bytesRead);
						dos.flush();

						// Notify caller HTTP POST in progress.
						Message msg1 = new Message();
						msg1.what = MSG_UPLOAD_PROGRESS;
						msg1.obj = totalWrote;
						mUploadHandler.sendMessage(msg1);
					}
					fis.close();

					// getInputStream throws for error statuses, which sends control to the catch
					// block, where the error stream is drained.
					mHttpResponseCode = httpConnection.getResponseCode();
					InputStream in = httpConnection.getInputStream();
					StringBuffer sb = new StringBuffer();
					int chr;
					try {
						while ((chr = in.read()) != -1) {
							sb.append((char) chr);
						}
						// A body that is not valid JSON throws here; the finally block still
						// deletes mUploadFile, and the catch block sends the finish message.
						mHttpResponse = new JSONObject(sb.toString());
						DebugLog.d("HTTP httpResponse: " + sb.toString());
					} finally {
						DebugLog.d(httpConnection.getResponseMessage());
						httpConnection.disconnect();
						in.close();

						// Delete mUploadFile;
						if (mUploadFile != null && mUploadFile.delete()) {
							DebugLog.d("mUploadFile deleted.");
						}
					}

					// Notify caller HTTP POST just finished.
					mUploadHandler.sendEmptyMessage(MSG_UPLOAD_FINISHED);

				} catch (Exception e) {
					e.printStackTrace();
					// Notify caller HTTP POST just finished.
					mUploadHandler.sendEmptyMessage(MSG_UPLOAD_FINISHED);

					if (httpConnection != null) {
						try {
							InputStream errStream = httpConnection.getErrorStream();
							consumeResponseStream(errStream);
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Reads the stream to its end, printing it to standard output; a null stream raises a
	 * NullPointerException, which is caught and printed.
	 */
	private void consumeResponseStream(InputStream inputStream) throws IOException {

		try {
			byte[] tmpBuffer = new byte[1024];  // any incremental length is fine
			int bytesRead;
			while ((bytesRead = inputStream.read(tmpBuffer)) > -1) {
				System.out.print(new String(tmpBuffer, 0, bytesRead));
			}
			System.out.println();

			inputStream.close();

		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	private class LocationHolder {
		double latitude;
		double longitude;
	}
}
