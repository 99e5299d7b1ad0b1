/*
 * Inspects URIs and URL strings for deep-link handling. It takes the first path segment and the
 * guid query parameter from intent data, and classifies strings as app links, http(s) URLs, PDF,
 * external or mailto links. A deep link is valid when it is either an app-scheme link whose host
 * is "launch" or an http(s) URL.
 */
package com.lormeno.mobileapp.utilities;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class UriUtils {
  public static final String PATH_HOME = "home";
  public static final String HOST_LAUNCH = "launch";
  public static final String QUERY_KEY_GUID = "guid";

  public static String getMboIdFromIntentData(Uri data){
    String mboId = null;

    List<String> segments = data.getPathSegments();

    if ( segments != null && segments.size() > 0 ){
      for (String s : segments ){
        DebugLog.d("s=" + s );
      }

      mboId = segments.get(0);
    }

    return mboId;
  }

  public static String getGuidFromIntentData(Uri data){

    // Returns null when the guid key is absent.
    return data.getQueryParameter(QUERY_KEY_GUID);
  }

  public static boolean isValidDeeplinkUrl(String deepLinkStr) {
    return isValidAppblockUrl(deepLinkStr) || isValidWebUrl(deepLinkStr);
  }

  public static boolean isValidAppblockUrl(String deeplinkAddressStr){
    boolean result = false;

    if ( !TextUtils.isEmpty( deeplinkAddressStr ) ){
      Uri data = Uri.parse(deeplinkAddressStr);

      if (data != null) {
        String scheme = data.getScheme();
        String auth = data.getAuthority();
        String host = data.getHost();
        String path = data.getPath();
        String query = data.getQuery();

        DebugLog.d(String.format("data uri=%s", data.toString() ));
        DebugLog.d(String.format("schme=%s, auth=%s, host=%s, path=%s\n query:%s", scheme, auth, host, path, query ));

        // The scheme is compared without regard to case against the scheme from the back-office
        // credentials. The host must equal "launch" exactly, with case.
        final String APP_SCHEME = SmartApplication.sAppCredentials.getBackOfficeCredentials().appScheme;

        DebugLog.d( String.format("APP_SCHEME=%s", APP_SCHEME ) );

        if ( AppUtility.isValidString(scheme) && scheme.equalsIgnoreCase( APP_SCHEME ) ){

          // look for the host equal to the launch string
          if ( HOST_LAUNCH.equals(host) ){
            result = true;
          }
        }
      }
    }

    return result;
  }

  public static boolean isValidWebUrl(String urlStr) {
    return URLUtil.isHttpUrl( urlStr ) || URLUtil.isHttpsUrl( urlStr );
  }

  /**
   * Decodes a web url for interpretation by the app
   * @param str
   * @return
   */
  public static String decodeWebUrl(String str) {

    String decodedStr = null;

    try {
      // Returns null if decoding fails. '+' becomes a space and %XX escapes are decoded as UTF-8.
      decodedStr = URLDecoder.decode(str, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      DebugLog.ex(e);
    }

    return decodedStr;
  }

  public static boolean isPdfUrl(String urlStr){
    boolean isPdf = false;

    Uri uri = Uri.parse(urlStr);

    if ( uri != null ){
      String path = uri.getPath();
      if ( !TextUtils.isEmpty(path)){
        // Substring test on the path only, so "/docs/a.pdf" counts but "?file=a.pdf" in the query
        // does not.
        isPdf = path.contains(".pdf");
      }
    }

    return isPdf;
  }

  public static boolean isExternalUrl(String urlStr){
    boolean isExternal = false;

    if (!TextUtils.isEmpty(urlStr)) {
      // Each entry of AppConstants.EXTERNAL_URLS is matched as a substring without regard to case,
      // and the first hit returns true.
      for (String extUrl : AppConstants.EXTERNAL_URLS) {
        if (urlStr.toLowerCase().contains(extUrl.toLowerCase())) {
          return true;
        }
      }
    }

    return isExternal;
  }

  public static boolean isEmailUrl(String urlStr){
    // The prefix check is case-sensitive, so "MAILTO:" does not match.
    return ! TextUtils.isEmpty(urlStr) && urlStr.startsWith( IntentUtils.MAILTO );
  }
}
