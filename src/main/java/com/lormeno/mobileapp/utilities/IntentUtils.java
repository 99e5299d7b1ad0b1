/*
 * Builds and fires Android intents for web pages, audio, video, mail, SMS and maps. Most calls go
 * through sendIntent, which can attach a MIME type, sets the launch flags, and turns a missing
 * handler into a toast and a false result. The media helpers first normalise the URL with
 * HttpUtils.validateUrl, and playVideo tries openYouTube before falling back to a generic video
 * intent. emailIntent splits a mailto URL into address and query fields with separateUrlParam and
 * then opens a chooser. showGoogleMaps checks with verifyActivityForIntent that the maps package
 * can handle the intent before starting it.
 */
package com.lormeno.mobileapp.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class IntentUtils {
	
	/**
	 * Log tag for the verbose and warning output of sendIntent.
	 */
	private static String TAG = "IntentUtils";
	
	private static final String SUBJECT = "subject";
	private static final String BODY = "body";
	private static final String CC = "cc";
	private static final String BCC = "bcc";
	private static final String UTF8 = "utf-8";
	private static final String AMP = "&";
	public static final String QUESTION = "?";
	/**
	 * Public because UriUtils.isEmailUrl tests URLs against this prefix.
	 */
	public static final String MAILTO = "mailto:";
	public static final String GOOGLE_MAPS_PKG = "com.google.android.apps.maps";

    /**
     * Both hosts are matched in openYouTube as plain substrings of the lower-cased URL, so a URL
     * containing them anywhere qualifies.
     */
    public static final String VIMEO_HOST = "vimeo.com";
    public static final String YOUTUBE_HOST = "youtube.com";
	
	/**
	 * Sends the intent unchanged, with no MIME type.
	 */
	public static boolean sendIntent(Context context, Intent intent) {
		return sendIntent(context, intent, null);
	}

	/**
	 * Send intent of the specified intent assuming the data is a uri, and MIME
	 * type. The MIME type is the type of data that the URI points to.
	 *
	 * @param mime
	 */
	public static boolean sendIntent(Context context, Intent intent, String mime) {

		boolean result = false;
		try {
			Log.v(TAG, "Sending intent for " + intent.getData());

			// setDataAndType replaces both data and type, so the intent's existing data URI is
			// re-parsed and set again together with the type. The intent must already carry data
			// when a type is given.
			if (mime != null && mime.length() > 0) {
				Log.v(TAG, "MIME type is" + mime);
				intent.setDataAndType(Uri.parse(intent.getData().toString()), mime);
			}

			// setFlags replaces any flags the caller set. The result becomes true only if
			// startActivity returns without throwing.
			context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND));
			result = true;
		} catch (android.content.ActivityNotFoundException e) {
			Log.w(TAG, e.getMessage());
			Toast.makeText(context, "Unable able to find an application that can open datatype " + mime, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Open the default HTML view
	 * @param context
	 * @param url
	 */
	public static void openBrowser(Context context, String url){
		// In stand-alone mode nothing is opened.
		if ( ! SmartApplication.sAppCredentials.isStandAloneModeEnabled()){
			url = HttpUtils.validateUrl(url);
			sendIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		
	}

    public static boolean openYouTube(Context context, String url){
        boolean result = false;
        // Any other URL leaves result false, which lets playVideo fall back to a generic video
        // intent.
        if ((url.toLowerCase().contains(YOUTUBE_HOST)) || (url.toLowerCase().contains(VIMEO_HOST))) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                result = sendIntent(context, intent);
            } catch (ActivityNotFoundException anfe) {
                // TODO Handle errors
            }
        }
        return result;
    }

	public static void playAudio(Context context, String url) throws android.content.ActivityNotFoundException {
		url = HttpUtils.validateUrl(url);
		Intent audioIntent = new Intent(Intent.ACTION_VIEW);
		// Data and type are set here, so sendIntent gets a null MIME type and leaves them as they
		// are.
		audioIntent.setDataAndType(Uri.parse(url), "audio/*");
        sendIntent(context, audioIntent, null);
	}

	public static void playVideo(Context context, String url) throws android.content.ActivityNotFoundException {
		url = HttpUtils.validateUrl(url);

        if(!openYouTube(context, url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            sendIntent(context, intent, null);
        }
	}

	/**
	 * Generates an email intent from a mailto url.
	 * 
	 * @param url
	 */
	public static void emailIntent(Context context, String url) {

		int startOfMailToIndex = url.indexOf(MAILTO);
		int startOfEmailIndex = startOfMailToIndex + MAILTO.length();
		int startOfQueryParamsIndex = url.indexOf(QUESTION);
		if (startOfQueryParamsIndex < 0) {
			startOfQueryParamsIndex = url.length();
		}

		String emailAddress = url.substring(startOfEmailIndex, startOfQueryParamsIndex);
		String cc = "", bcc = "", subject = "", body = "";
		// Each field is looked up only when its key text appears somewhere in the lower-cased URL.
		// separateUrlParam then needs an exact key match and returns an empty string when none is
		// found.
		if(url.toLowerCase().contains(CC)) {
			cc = separateUrlParam(CC, url);
		}
		if(url.toLowerCase().contains(BCC)) {
			bcc = separateUrlParam(BCC, url);
		}
		if(url.toLowerCase().contains(SUBJECT)) {
			subject = separateUrlParam(SUBJECT, url);
		}
		if(url.toLowerCase().contains(BODY)) {
			body = separateUrlParam(BODY, url);
		}

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// CC, recipient and BCC are each a one-element array, so an absent field still sends an
		// array holding an empty string.
		emailIntent.putExtra(Intent.EXTRA_CC, new String[]{cc});
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
		emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{bcc});

		String title = context.getString(R.string.Send_mail);
		// The chooser lets the user pick the mail app, titled from the Send_mail resource.
		context.startActivity(Intent.createChooser(emailIntent, title));
	}

	/**
	 * Splits and returns a parameter element of a url. Returns blank if not
	 * found.
	 * 
	 * @param paramKey
	 * @param url
	 * @return
	 */
	private static String separateUrlParam(String paramKey, String url) {
		String paramValue = "";

		if (paramKey != null && url != null) {
			// Only a URL with exactly one '?' splits into two parts. Any other count returns an
			// empty string without decoding. Example: "a?x=1&y=2" gives the query "x=1&y=2".
			String[] querySplit = url.split("\\" + QUESTION);

			if(querySplit.length == 2){
				String query = querySplit[1];
				if (query != null) {

					String[] params = query.split(AMP);

					for (String param : params) {
						// The name is the text before the first '='. If a key appears more than
						// once, the later value overwrites the earlier one, and "body=" yields an
						// empty value.
						String name = param.split("=")[0];
						if(paramKey.equals(name)){
							String[] pair = param.split("=", -1);
							paramValue = pair.length > 1 ? pair[1] : "";
						}
					}
				}
				
				try {
					// The matched value is URL-decoded as UTF-8, so "Hi%20there" and "Hi+there"
					// both become "Hi there".
					paramValue = URLDecoder.decode(paramValue, UTF8);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return paramValue;
	}

	/**
	 * Opens a chooser to send an email.
	 * 
	 * @param context
	 * @param subject
	 * @param body
	 */
	public static void sendEmail(Context context, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// The chooser title comes from the Send_via resource.
		sendIntent(context, Intent.createChooser(intent, context.getString(R.string.Send_via)));
	}

	/**
	 * Opens a chooser to send an email to the given addresses.
	 *
	 * @param context
	 * @param emailAddress
	 * @param subject
	 * @param body
	 */
	public static void sendEmail(Context context, String[] emailAddress, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// Recipients go in as the given array, and the chooser uses a literal title.
		sendIntent(context, Intent.createChooser(intent, "Send via"));
	}

	/**
	 * divideMessage splits the text into SMS-sized parts, which are sent as one multipart message
	 * through the default SmsManager with no sent or delivery callbacks.
	 */
	public static void sendSMS(String sendToNumber, String msgText){

		SmsManager smsMgr = SmsManager.getDefault();

		ArrayList<String> parts = smsMgr.divideMessage(msgText);

		smsMgr.sendMultipartTextMessage(sendToNumber, null, parts, null, null);
	}

	public static void showGoogleMaps(Context context, String address){

		if ( TextUtils.isEmpty(address) ){
			Toast.makeText(context, context.getText(R.string.Invalid_address), Toast.LENGTH_SHORT).show();
		}
		else {
			// The address goes into the URI without escaping, e.g. "10 Main St" gives
			// "google.navigation:q=10 Main St".
			String uriStr = String.format("google.navigation:q=%s", address);
			Uri uri = Uri.parse(uriStr);
			DebugLog.d("uriStr=" + uriStr);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
			// Because the intent is limited to the maps package, verifyActivityForIntent succeeds
			// only if that app is installed and handles the URI.
			mapIntent.setPackage(GOOGLE_MAPS_PKG);

			if (IntentUtils.verifyActivityForIntent(context, mapIntent)) {
				context.startActivity(mapIntent);
			}
			else {
				Toast.makeText(context, context.getText(R.string.Maps_app_not_found), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static boolean verifyActivityForIntent(Context context, Intent intent) {
		// resolveActivity returns null when no activity can take the intent.
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	public static boolean launchValidWebUri(Activity activity, Uri webUri) {
		boolean result = false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
			// Started for a result with request code 101. Any exception, not just
			// ActivityNotFoundException, is logged and returns false.
			activity.startActivityForResult(intent, 101);
			result = true;
		}
		catch (Exception e) {
			DebugLog.ex(e);
		}
		return result;
	}
}
