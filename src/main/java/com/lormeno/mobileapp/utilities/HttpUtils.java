/*
 * Static helpers built around HttpURLConnection: they normalize and encode URLs, open connections
 * with query parameters, headers and JSON or multipart bodies, follow 300–303 redirects by hand,
 * download to files and read response bodies as text. A typical request runs through
 * getUrlConnection, which calls validateUrl, then appendValuesToURL for GET, then
 * addStandardHeaders and addHeader, then writes a body, and reads the status; the caller then
 * reads the body with getResponseBody, which also disconnects. The only shared state is
 * sSmartApplication: setSmartApplication must run first, because downloadFile uses it as its
 * context and addStandardHeaders adds nothing while it is null. Smaller helpers broadcast an empty
 * response, route error codes to AuthenticationManager and cancel SSL errors.
 */
package com.lormeno.mobileapp.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final with a private constructor, so it is never instantiated and serves only as a holder of
 * static methods and constants.
 */
public final class HttpUtils {

    /**
     * Null until setSmartApplication is called; read by downloadFile as the connection context and
     * by addStandardHeaders as its on/off gate.
     */
    private static SmartApplication sSmartApplication;

    public static final String HttpRequestMethod_GET = "GET";
    public static final String HttpRequestMethod_POST = "POST";
    public static final String HttpRequestMethod_PUT = "PUT";
    public static final String HttpRequestMethod_PATCH = "PATCH";
    public static final String HttpRequestMethod_DELETE = "DELETE";
    /**
     * Both custom codes are negative, so they cannot clash with real HTTP status codes;
     * handleServerResponseCode treats them like 401.
     */
    public static final int MCD_HTTP_CONNECTION_ERROR = -1;
    private static final int MCD_HTTP_INVALID_REQUEST = -2;
    /**
     * Caps the loop in getUrlConnection: the first request plus at most four redirect hops.
     */
    private static final int NUM_OF_HTTP_TRIES = 5;
    private static final String EQUAL = "=";
    private static final String AMP = "&";
    public static final String QUESTION = "?";
    /**
     * In milliseconds; used once as the connect timeout and once as the read timeout of each
     * connection.
     */
    private static final int TIMEOUT = 15 * 1000; // 15 seconds
    private static final int BUFFER_SIZE = 65536; // 64K
    private static final String UTF8 = "UTF-8";
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    private static final String FEED = "feed://";
    private static final String PNG = ".png";
    private static final String HTTP_LATITUDE_PARAM = "Latitude";
    private static final String HTTP_LONGITUDE_PARAM = "Longitude";
    /**
     * A header value must equal one of these placeholders exactly to be replaced with a
     * coordinate; a placeholder inside a longer value is sent unchanged.
     */
    private static final String HEADER_VALUE_PLACEHOLDER_LATITUDE = "{MOST.LATITUDE}";
    private static final String HEADER_VALUE_PLACEHOLDER_LONGITUDE = "{MOST.LONGITUDE}";
    // Message Strings
    private static final String ERROR_ENCODING = "Error encoding url";
    private static final String CONTENT_SIZE = "Content Size: ";
    private static final String RESPONSE_CODE = "Response Code: ";
    private static final String HTTP_HEADER_LOCATION = "Location";


    private HttpUtils() {
    }

    public static String validateUrl(String url) {
        String validatedUrl = url;
        if (validatedUrl != null && validatedUrl.startsWith(FEED)) {
            validatedUrl = validatedUrl.replace(FEED, HTTP);
        }
        if (validatedUrl != null && !validatedUrl.contains(HTTP) && !validatedUrl.contains(HTTPS)) {
            validatedUrl = HTTP + url;
        }
        try {
            // An URL that is a valid URI is encoded already and stays as it is: decoding it would turn an escaped "&", "=" or "+" of a value into a separator.
            return new URI(validatedUrl).toURL().toString();
        } catch (Exception notEncoded) {
            // it is encoded below
        }
        try {
            // It is important to guarantee that the URL is already decoded, otherwise the encoding will add "%" to the (already existing) "%" of the encoded characters.
            validatedUrl = URLDecoder.decode(validatedUrl, UTF8);
            URL tempUrl = new URL(validatedUrl);
            // The multi-argument URI constructor quotes characters that are illegal in each
            // component, such as a space becoming "%20", so the result parses as a URL.
            URI newUri = new URI(tempUrl.getProtocol(), tempUrl.getUserInfo(), tempUrl.getHost(),
                    tempUrl.getPort(), tempUrl.getPath(), tempUrl.getQuery(), tempUrl.getRef());
            validatedUrl = newUri.toURL().toString();
        } catch (Exception e) {
            DebugLog.ex(e, ERROR_ENCODING);
        }

        return validatedUrl;
    }

    /**
     * Delegates entirely to Android's URLUtil.isValidUrl; no check of its own is added.
     */
    public static boolean isValidUrl(String url) {
        boolean isValid = false;
        isValid = URLUtil.isValidUrl(url);
        return isValid;
    }

    /**
     * Until this runs, downloadFile passes a null context to getUrlConnection and
     * addStandardHeaders sets no headers.
     */
    public static void setSmartApplication(SmartApplication app) {
        sSmartApplication = app;
    }

    /**
     * Sends a plain GET with no parameters, no standard headers and no caching. It returns false
     * without touching the file when getUrlConnection gives null (for example with no network). It
     * returns true once the whole stream is copied. Stream errors are logged and rethrown, and the
     * finally block still runs.
     */
    public static boolean downloadFile(String requestUrl, File file) throws IOException {
        byte[] buffer = new byte[HttpUtils.BUFFER_SIZE];
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;

        boolean result = false;

        // Open connection
        HttpURLConnection urlConnection = getUrlConnection(sSmartApplication, HttpRequestMethod_GET, requestUrl, null, null,
                true, null, null, false, null, false);

        try {
            if (urlConnection != null) {
                try {
                    // Passing false truncates the file, so a partial file from an earlier download
                    // is overwritten and not appended to.
                    fileOutputStream = new FileOutputStream(file, false);
                } catch (IOException e) {
                    DebugLog.e(e);
                    throw e;
                }

                try {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream(), HttpUtils.BUFFER_SIZE);
                    DebugLog.v(CONTENT_SIZE, urlConnection.getContentLength());

                    int readSize = 0;
                    // read returns -1 only at end of stream; a short read writes just readSize
                    // bytes, so the last partial buffer is not padded.
                    while ((readSize = inputStream.read(buffer, 0, buffer.length)) > -1) {
                        fileOutputStream.write(buffer, 0, readSize);
                    }

                    result = true;
                } catch (IOException e) {
                    DebugLog.e(e);
                    throw e;
                }
            }
        } finally {
            // The response code is only logged here, after the copy; a non-2xx status shows up as
            // an IOException from getInputStream above rather than as a false result.
            if (urlConnection != null) {
                DebugLog.v(RESPONSE_CODE, urlConnection.getResponseCode());
            }
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Saves into the root of external storage under the URL's hashCode plus ".png", so the same
     * URL always maps to the same file and a later call overwrites it; a negative hash gives a
     * name such as "-1234.png". It does not use getUrlConnection, so TIMEOUT and the standard
     * headers do not apply here.
     */
    public static File downloadImageToFile(String imgSrcPath) {
        final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File externalFile = null;
        byte[] buffer = new byte[HttpUtils.BUFFER_SIZE];
        try {
            URL url = new URL(imgSrcPath);
            InputStream is = (InputStream) url.getContent();
            externalFile = new File(externalPath, String.valueOf(imgSrcPath.hashCode()) + PNG);
            FileOutputStream fos = new FileOutputStream(externalFile);
            try {
                int read = 0;
                while ((read = is.read(buffer, 0, buffer.length)) >= 0) {
                    fos.write(buffer, 0, read);
                }
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error the partly written file is deleted and null is returned, so
            // callers never get a truncated image.
            if (externalFile != null) {
                externalFile.delete();
            }
            externalFile = null;
        }
        return externalFile;
    }

    /**
     * Returns a connection whose status has already been read, or null when there is no network or
     * a NullPointerException occurs; IOExceptions propagate. requestProperties become query
     * parameters for GET and a multipart body for POST, PUT or PATCH when no JSON body is given.
     * bodyContentInJson wins over requestProperties. The caller owns the returned connection and
     * must disconnect it.
     */
    public static HttpURLConnection getUrlConnection(Context context, String httpRequestMethodType,
                                                     String httpRequestUrl, ContentValues requestProperties,
                                                     ContentValues headerPropValues, boolean addMobileSmithHeaderProperties,
                                                     String sysId, ArrayList<String> imageIds,
                                                     boolean valueToUploadAsPath, JSONObject bodyContentInJson,
                                                     boolean useCache)
            throws IOException {
        DebugLog.d("cacheResponse=" + useCache);
        try {
            if (AppUtility.isNetworkConnected(context)) {

                String url = HttpUtils.validateUrl(httpRequestUrl);
                // Upper-casing lets "post" match the constants; a null method throws
                // NullPointerException here, which the outer catch turns into a null return.
                httpRequestMethodType = httpRequestMethodType.toUpperCase();
                if ((requestProperties != null) && HttpRequestMethod_GET.equals(httpRequestMethodType)) {
                    url = HttpUtils.appendValuesToURL(url, requestProperties);
                }

                HttpURLConnection urlConnection = null;

                DebugLog.d(httpRequestMethodType + " " + url);
                // Seeded with a 3xx value so the loop body always runs at least once.
                int responseCode = HttpURLConnection.HTTP_MOVED_PERM; // 301
                int tries = 1;
                HttpURLConnection.setFollowRedirects(true);
                URL actualUrl = new URL(url);

                // Follow 300-303 redirects manually, up to NUM_OF_HTTP_TRIES attempts
                while ((tries <= NUM_OF_HTTP_TRIES) &&
                        (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) &&
                        (responseCode < HttpURLConnection.HTTP_NOT_MODIFIED)) {

                    // A fresh connection is opened on each pass, and headers and body are written
                    // again, because an HttpURLConnection cannot be sent twice.
                    urlConnection = (HttpURLConnection) actualUrl.openConnection();
                    urlConnection.setConnectTimeout(TIMEOUT);
                    urlConnection.setReadTimeout(TIMEOUT);
                    urlConnection.setRequestMethod(httpRequestMethodType);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setUseCaches(useCache);

                    // Standard headers use setRequestProperty and custom headers below use
                    // addRequestProperty, so a custom header with the same name adds a second
                    // value instead of replacing it.
                    if (addMobileSmithHeaderProperties) {
                        HttpUtils.addStandardHeaders(urlConnection);
                    }

                    // Write content to HTTP request header
                    if ((headerPropValues != null) && (headerPropValues.size() > 0)) {
                        Set<String> keySet = headerPropValues.keySet();
                        for (String key : keySet) {
                            String value = headerPropValues.getAsString(key);
                            addHeader(urlConnection, key, value);
                        }
                    }

                    // Write content to HTTP request body
                    if ((HttpRequestMethod_POST.equals(httpRequestMethodType)
                            || HttpRequestMethod_PUT.equals(httpRequestMethodType)
                            || HttpRequestMethod_PATCH.equals(httpRequestMethodType)
                    )) {
                        // The JSON is written as UTF-8 bytes; no Content-Type is set here, so one
                        // can only come from headerPropValues.
                        if (bodyContentInJson != null) {
                            urlConnection.setDoOutput(true);
                            OutputStream os = urlConnection.getOutputStream();
                            DataOutputStream writer = new DataOutputStream(os);
                            writer.write(bodyContentInJson.toString().getBytes(UTF8));
                            writer.flush();
                            writer.close();
                            os.close();
                        } else if ((requestProperties != null) && (requestProperties.size() > 0)) {
                            // Must happen before getResponseCode, because reading the status sends
                            // the request and the body can no longer be written.
                            uploadContentToServer(context, urlConnection, requestProperties, sysId, imageIds, valueToUploadAsPath);
                        }
                    }

                    // This call sends the request; an IOException from it leaves the method,
                    // because only NullPointerException is caught.
                    responseCode = urlConnection.getResponseCode();
                    DebugLog.d("responseCode=" + responseCode);

                    if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE &&
                            responseCode < HttpURLConnection.HTTP_NOT_MODIFIED) {
                        // The Location value goes straight to new URL, so a relative path with no
                        // scheme is rejected with MalformedURLException, which propagates.
                        String newUrl = urlConnection.getHeaderField(HttpUtils.HTTP_HEADER_LOCATION);
                        actualUrl = new URL(newUrl);
                    }

                    tries++;
                }

                return urlConnection;
            } else {
                DebugLog.w("No network connectivity!");
            }
        } catch (NullPointerException npe) {
            DebugLog.w("Error getting URL connection");
        }

        return null;
    }

    private static boolean isLatitudeHeader(String headerValue) {
        return HEADER_VALUE_PLACEHOLDER_LATITUDE.equals(headerValue);
    }

    private static boolean isLongitudeHeader(String headerValue) {
        return HEADER_VALUE_PLACEHOLDER_LONGITUDE.equals(headerValue);
    }

    /**
     * The header is added only when location is enabled and the latitude is non-zero; exactly 0 is
     * treated as no fix, so the header is left out rather than sent as "0.0".
     */
    private static void addLatitudeHeader(HttpURLConnection urlConnection, String key) {
        LocationManager lm = LocationManager.getInstance();
        if(lm.isLocationEnabled()) {
            double latitude = lm.getCurrentLatitude();
            if (latitude != 0) {
                urlConnection.addRequestProperty(key, String.valueOf(latitude));
            }
        }
    }

    private static void addLongitudeHeader(HttpURLConnection urlConnection, String key) {
        LocationManager lm = LocationManager.getInstance();
        if(lm.isLocationEnabled()) {
            double longitude = lm.getCurrentLongitude();
            if (longitude != 0) {
                urlConnection.addRequestProperty(key, String.valueOf(longitude));
            }
        }
    }

    /**
     * Example: key "X-Lat" with value "{MOST.LATITUDE}" is sent as the current latitude, or not at
     * all; any other value is sent as given.
     */
    private static void addHeader(HttpURLConnection urlConnection, String key, String value) {
        if(isLatitudeHeader(value)) {
            addLatitudeHeader(urlConnection, key);
        }else if(isLongitudeHeader(value)) {
            addLongitudeHeader(urlConnection, key);
        }else{
            urlConnection.addRequestProperty(key, value);
        }
    }

    /**
     * Content-length comes from the entity's own length, and the Content-Type it supplies carries
     * the multipart boundary that the server needs to split the parts.
     */
    private static void uploadContentToServer(Context context, HttpURLConnection urlConnection, ContentValues requestProperties, String sysId, ArrayList<String> imageIds, boolean valueToUploadAsPath) throws IOException {
        MultipartEntity mpEntity = generateUploadEntity(context, sysId, requestProperties, imageIds,
                valueToUploadAsPath);
        urlConnection.setDoOutput(true);
        urlConnection.addRequestProperty("Content-length", "" + mpEntity.getContentLength());
        urlConnection.addRequestProperty(mpEntity.getContentType().getName(), mpEntity.getContentType().getValue());
        OutputStream os = urlConnection.getOutputStream();
        mpEntity.writeTo(os);
        os.close();
    }

    /**
     * Lines are joined without their line breaks, so "a\nb" comes back as "ab", and the text is
     * decoded with the platform default charset. For an error status getInputStream throws, which
     * is logged, so the result is an empty string rather than an exception. The finally block
     * always disconnects, so the connection cannot be used after this call.
     */
    public static String getResponseBody(HttpURLConnection urlConnection) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            InputStream is = urlConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr, HttpUtils.BUFFER_SIZE);
            String tmpLine = null;
            while ((tmpLine = br.readLine()) != null) {
                sb.append(tmpLine);
            }
            if (sb != null) {
                DebugLog.v(CONTENT_SIZE, sb.length());
            }
        } catch (FileNotFoundException e) {
            DebugLog.v("The resource not cached");
            DebugLog.ex(e);
        } catch (IOException e) {
            DebugLog.ex(e);
        } catch (Exception e) {
            DebugLog.ex(e);
        } finally {
            if (br != null) {
                br.close();
            }
            urlConnection.disconnect();
        }

        return sb != null ? sb.toString() : null;
    }

    public static String addLatLongToContentUrl(String url, double latitude, double longitude) {

        String updatedUrl = url;
        if (url.contains(QUESTION)) {
            updatedUrl += AMP + HTTP_LATITUDE_PARAM + EQUAL + latitude;
        } else {
            updatedUrl += QUESTION + HTTP_LATITUDE_PARAM + EQUAL + latitude;
        }

        updatedUrl += AMP + HTTP_LONGITUDE_PARAM + EQUAL + longitude;
        return updatedUrl;
    }

    /**
     * Values come from the static SmartApplication.sAppCredentials, not from the stored instance,
     * which is only checked for null. setRequestProperty replaces any earlier value for these
     * names. MDG is left out when empty.
     */
    public static void addStandardHeaders(HttpURLConnection httpURLConnection) {
        if ((sSmartApplication != null) && (httpURLConnection != null)) {
            httpURLConnection.setRequestProperty("MUG", SmartApplication.sAppCredentials.getMUG());
            final String heirarchy = SmartApplication.sAppCredentials.getMDG();
            if (!TextUtils.isEmpty(heirarchy)) {
                httpURLConnection.setRequestProperty("MDG", heirarchy);
            }

            // Pass the package id as well.
            httpURLConnection.setRequestProperty("PackageId", SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId);

            if (DebugLog.isInDebugMode()) {
                DebugLog.v("+++", "addStandardHeaders()", "---");
                // getRequestProperties is only allowed before the connection is made, which holds
                // when this runs from getUrlConnection before the body or status is touched.
                Map<String, List<String>> headerfields = httpURLConnection.getRequestProperties();
                for (Map.Entry<String, List<String>> map : headerfields.entrySet()) {
                    DebugLog.d("HEADER", map.getKey(), map.getValue());
                }
            }
        }
    }

    public static String appendValuesToURL(String url, ContentValues requestProperties) {
        String requestUrl = url;

        if (requestProperties != null) {
            String key = null;
            String value = null;
            Set<Map.Entry<String, Object>> valueSet = requestProperties.valueSet();
            Iterator<Map.Entry<String, Object>> iter = valueSet.iterator();

            while (iter.hasNext()) {
                if (requestUrl.contains(QUESTION)) {
                    requestUrl += AMP;
                } else {
                    requestUrl += QUESTION;
                }

                String rawKey = iter.next().getKey();
                try {
                    key = URLEncoder.encode(rawKey, UTF8);
                    value = URLEncoder.encode(requestProperties.getAsString(rawKey), UTF8);
                } catch (UnsupportedEncodingException e) {
                    key = rawKey;
                    value = requestProperties.getAsString(rawKey);
                }

                requestUrl += key;
                requestUrl += EQUAL;
                requestUrl += value;
            }
        }

        return requestUrl;
    }

    /**
     * Returns null when requestPoperties is null or empty. Each value is trimmed. A value that
     * AppUtility.isValidString rejects becomes an empty text part. A key listed in imageIds
     * becomes image bytes from ImageManager, and the field is dropped if no bytes come back. Every
     * other key becomes a text part. An UnsupportedEncodingException is logged and whatever entity
     * was built so far is returned.
     */
    public static MultipartEntity generateUploadEntity(Context context, String sysId, ContentValues requestPoperties, ArrayList<String> imageIds,
                                                       boolean valueToUploadAsPath) {
        String key = null;
        String value = null;
        ByteArrayBody downloadURLByteArray = null;
        MultipartEntity mpEntity = null;

        if (requestPoperties != null) {
            try {
                Set<java.util.Map.Entry<String, Object>> valueSet = requestPoperties.valueSet();
                if (valueSet != null && valueSet.size() > 0) {
                    mpEntity = new MultipartEntity();
                    Iterator<java.util.Map.Entry<String, Object>> iter = valueSet.iterator();
                    while (iter.hasNext()) {
                        key = iter.next().getKey();
                        value = (String) requestPoperties.getAsString(key);

                        if (value != null) {
                            value = value.trim();
                        }

                        if (AppUtility.isValidString(value)) {
                            if (isValidImageEntry(key, imageIds)) {
                                // Chooses between the two ImageManager calls: a value not starting
                                // with "http" goes to getImageDataByteArrayByURL when
                                // valueToUploadAsPath is set; anything else goes to
                                // getImageDataByteArray.
                                if (valueToUploadAsPath && value != null && !value.startsWith("http")) {
                                    downloadURLByteArray = ImageManager.getImageDataByteArrayByURL(context, value, 800);
                                } else {
                                    downloadURLByteArray = ImageManager
                                            .getImageDataByteArray(value, 800);
                                }
                                if (downloadURLByteArray != null) {
                                    mpEntity.addPart(key, downloadURLByteArray);
                                }
                            } else {
                                mpEntity.addPart(key, new StringBody(value));
                            }
                        } else {
                            mpEntity.addPart(key, new StringBody(""));
                        }
                    }

                    // sysId is added under two part names, GUID and sysid, and only when
                    // requestPoperties had at least one entry, because this block sits inside that
                    // branch.
                    if (sysId != null) {
                        if (mpEntity == null) {
                            mpEntity = new MultipartEntity();
                        }
                        mpEntity.addPart("GUID", new StringBody(sysId));
                        mpEntity.addPart("sysid", new StringBody(sysId));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.ex(e);
            }
        }

        return mpEntity;
    }

    public static boolean isValidImageEntry(String key, ArrayList<String> imageIds) {
        DebugLog.d("key=" + key,
                "mImageIds size=" + (imageIds == null ? -1 : imageIds.size()));
        // A null or empty list gives false for every key; the debug log above reports a null list
        // as size -1.
        if ((imageIds != null) && (imageIds.size() > 0) && imageIds.contains(key)) {
            return true;
        }

        return false;
    }

    /**
     * This method is to broadcast received Response. This broadcast response can be handled by
     * corresponding activity class that does queue processing.
     *
     * @param context            - Application Context
     * @param broadcastReciever - Name for the broadcastreceiver - response handler class
     */
    public static void broadcastEmptyResponse(Context context, String broadcastReciever) {
        JSONObject resultJson = new JSONObject();

        try {
            resultJson.put("MESSAGE", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The given receiver name is used as the intent action, so only receivers registered for
        // that exact action get the {"MESSAGE":""} payload under "responseJson".
        final Intent intent = new Intent();
        intent.setAction(broadcastReciever);
        intent.putExtra("responseJson", resultJson.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Method to handle back-end key issue.
     *
     * @return {@code true} if the reponse handled for potential back-end key issues; otherwise
     *         {@code false}.
     */
    public static boolean handleServerResponseCode(SmartModuleActivity activity, OnModuleLoaderStateChange listener,
                                                   String request, int responseCode) {
        boolean responseHandled = false;

        DebugLog.d("responseCode=" + responseCode);

        // Only -1, -2 and 401 are passed to AuthenticationManager, whose result is returned; every
        // other code, such as 403 or 500, returns false without any action.
        switch (responseCode) {
            case MCD_HTTP_CONNECTION_ERROR:
            case MCD_HTTP_INVALID_REQUEST:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // Invoke the authentication manager to attempt to get updated keys.
                responseHandled = AuthenticationManager.handleAuthenticationError(activity, listener, request, responseCode);
                break;

            default:
                break;
        }

        return responseHandled;
    }

    public static String encodeHttpRequestURL(String request) {
        // Letters, digits and the listed characters stay as they are, including "%", so existing
        // escapes are kept; anything else is percent-encoded, for example "a b?x=1" becomes
        // "a%20b?x=1".
        String encodedURL = Uri.encode(request, "@#&=*+-_.,:!?()/~'%");
        DebugLog.d("request=" + request);
        DebugLog.d("encoded=" + encodedURL);
        return encodedURL;
    }

    public static boolean isBadRequest(int httpResponseCode) {
        // Covers both client (4xx) and server (5xx) errors; the negative custom codes -1 and -2
        // count as not bad.
        return (httpResponseCode >= 400);
    }

    public static void processSslError(Context context, SslErrorHandler handler, SslError error) {
        // The toast is shown even when handler is null; with a handler present the page load is
        // cancelled and never allowed to proceed past the SSL error.
        Toast.makeText(context, R.string.SSL_error, Toast.LENGTH_LONG).show();
        if (handler != null) {
            handler.cancel();
        }
    }

}
