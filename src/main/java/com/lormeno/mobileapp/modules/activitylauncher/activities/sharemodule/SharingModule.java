/*
 * Launches the system share chooser from a Bundle of post fields. doActivity builds a send intent
 * on a new thread: subject, title, and an HTML body assembled from link, description and hashtag.
 * SharingModuleEmbeddedImageHandler strips the body's img tags and collects their sources, and
 * SharingModuleTagHandler then renders the body as styled text. A storage permission request
 * decides whether the collected images are downloaded and attached. Its callback then adds any
 * local picture file and opens the chooser. The intent and the image list are fields shared by the
 * thread, the callback and executeActivity.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;

import rx.Subscriber;

public class SharingModule extends SmartModuleActivityLauncherBase {

	public static final String MIME_IMAGE = "image/*";
	public static final String MIME_TEXT_PLAIN = "text/plain";
	public static final String LINE_BREAK = "<br/> ";
	/**
	 * Image URIs to attach. They are set only in the permission callback, when permission is
	 * granted and the body held images, and executeActivity then reads them and may add to them.
	 */
	private ArrayList<Uri> mImageUriAL;
	private Intent intent;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing leaves the host screen with no option items while sharing.
		mSmartOptionsMenu.clearMenu();

	}

	@Override
	protected void doActivity(final Bundle args) {

			SharingModuleEmbeddedImageHandler imageHandler = new SharingModuleEmbeddedImageHandler();
		DebugLog.v("+++", "doActivity()", args.toString());
		// Intent assembly and the share launch run on a new thread, so doActivity returns as soon
		// as that thread starts.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType(MIME_TEXT_PLAIN);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				String value;

				String key = "name"; // name
				value = getStringValue(key, args);
				// Only keys that are present become extras, so a missing name adds no
				// EXTRA_SUBJECT at all rather than a null one.
				if (args.containsKey(key)) {
					intent.putExtra(Intent.EXTRA_SUBJECT, value);
				}

				key = "caption"; // caption
				value = getStringValue(key, args);
				if (args.containsKey(key)) {
					intent.putExtra(Intent.EXTRA_TITLE, value);
				}

				value = getStringValue("link", args);
				value = getStringValue("hashtag", args);

				value = getStringValue("description", args);

				value = getStringValue("picture", args);

				// Build a sting by bringing together the data containers
				// excluding "picture"
				if (args.containsKey("link") || args.containsKey("hashtag") || args.containsKey("description")) {
					// Set string empty to build it.
					String strToFormat = "";
					// Example: link "x", description "d" and hashtag "#h" give <a
					// href="x">x</a><br/> d<br/> #h, and the link text repeats its URL.
					if (args.containsKey("link")) {
						strToFormat += "<a href=\"" + args.getString("link") + "\">" + args.getString("link") + "</a>";
					}
					if (args.containsKey("description")) {
						// A break is added only after earlier text, so with only a hashtag the
						// body starts directly with it.
						if (!TextUtils.isEmpty(strToFormat)) {
							strToFormat += LINE_BREAK;
						}
						strToFormat += args.getString("description");
					}
					if (args.containsKey("hashtag")) {
						if (!TextUtils.isEmpty(strToFormat)) {
							strToFormat += LINE_BREAK;
						}
						strToFormat += args.getString("hashtag");
					}

					// Remove any embedded image tags
					strToFormat = imageHandler.removeImageTags(strToFormat);

					intent.putExtra(Intent.EXTRA_HTML_TEXT, strToFormat);

					// Format string for presentation
					SharingModuleTagHandler tagHandler = new SharingModuleTagHandler();
					// Html.fromHtml passes ul, ol and li tags to the tag handler, which renders
					// them as indented bullets and numbers.
					Spanned fromHtml = Html.fromHtml(strToFormat, null, tagHandler);
					intent.putExtra(Intent.EXTRA_TEXT, fromHtml);
				}

				/*
				 * Handle images: request permission and if granted load any
				 * images and add them to the user sharing intent.
				 */
				if (mImageUriAL != null)
					mImageUriAL.clear();
				// The chooser opens from onNext whether or not permission was granted, but not
				// from onError.
				RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.subscribe(new Subscriber<Boolean>() {
							@Override
							public void onCompleted() {
							}

							@Override
							public void onError(Throwable e) {
								String err = mSmartActivity.getString(R.string.Permission_error);
								DebugLog.d(err);
							}

							@Override
							public void onNext(Boolean aBoolean) {
								if (aBoolean) {
									// If images were found.
									if (imageHandler.hasImagesToLoad()) {
										intent.setType(MIME_IMAGE);
										intent.setAction(Intent.ACTION_SEND_MULTIPLE);
										// Fetch list of image uris.
										mImageUriAL = imageHandler.getImageUriAL();
									}
								} else {
									DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
								}
								executeActivity();

							}
						});
			}

			private void executeActivity() {
				// Add image uri, if any
				if (args.containsKey("picture")) {
					try {
						intent.setType(MIME_IMAGE);
						// The picture value is treated as a local file path. Any failure here is
						// logged and the chooser still opens without it.
						Uri uri = Uri.fromFile(new File(args.getString("picture")));
						DebugLog.d("image uri", uri);
						// When downloaded images exist the picture joins that list; otherwise it
						// is sent alone as a single stream.
						if (AppUtility.isValidArrayList(mImageUriAL))
							mImageUriAL.add(uri);
						else
							intent.putExtra(Intent.EXTRA_STREAM, uri);
					} catch (Exception ex) {
						DebugLog.ex(ex);
					}
				}
				if (AppUtility.isValidArrayList(mImageUriAL))
					intent.putExtra(Intent.EXTRA_STREAM, mImageUriAL);

				// Request code 0 is used, and activityReturnedData ignores whatever the chooser
				// returns.
				startActivityForResult(Intent.createChooser(intent, getString(R.string.Share_To)), 0);
			}
		});
		thread.start();
		DebugLog.v("---", intent);

	}

	/**
	 * Get value from key.<p>
	 * Returns the key value.
	 * 
	 * @param key
	 *            , Bundle
	 * @return String
	 */
	private String getStringValue(String key, final Bundle args ) {
		// Bundle.getString yields null when the key is absent.
		String value = args.getString(key);
		return value;
	}

	@Override
	protected void activityReturnedData(Intent data) {
	}

}
