/*
 * Builds and sends a REST call described by a ConfigRESTHttpRequest and returns the reply as
 * RESTResponseJson. The constructor fills the URL template from readContentValues and takes
 * headers from the config and a body copy from sendContentValues. makeRequest then encodes the
 * URL, sets the JSON content type and the OAuth token, and picks a body by verb.
 * sendRESTHttpRequest sends the request with the stored date and etag and retries without them in
 * some cases. onResponseSuccess stores replies in mCacheCtlPrefs by URL, and a not-modified reply
 * is answered from that cache.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.httpRequest.DownloadContentRequest;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

import org.json.JSONObject;

public class RESTContentRequest extends DownloadContentRequest {

    private static final String HTTP_USER_AGENT = "MobileSmith";
    private static final String CONTENT_TYPE_JSON = "application/json";

    private ConfigRESTHttpRequest mHttpRequestConfig;
    private ContentValues mBodyContentValues;

    public RESTContentRequest(Context ctx, ConfigRESTHttpRequest aHttpRequest, ContentValues readContentValues,
            ContentValues sendContentValues) {

        // aHttpRequest must be non-null because its verb is read here. The URL starts as null and
        // is set below once placeholders are filled.
        super(ctx, aHttpRequest.requestVerb, null);

        mHttpRequestConfig = aHttpRequest;
        if (mHttpRequestConfig != null && AppUtility.isValidString(mHttpRequestConfig.requestUrl)) {
            // generate request url
            mRequestUrl = RESTHttpUtils.generateRequestURL(mHttpRequestConfig.requestUrl, readContentValues);
            DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl);
            if (AppUtility.isValidString(mRequestUrl)) {
                if (mHttpRequestConfig.header != null) {
                    mRequestHeaders = mHttpRequestConfig.header.getHttpHeaderContentValues();
                }

                if (sendContentValues != null) {
                    // The values are copied, so later changes to sendContentValues by the caller
                    // do not alter the body.
                    mBodyContentValues = new ContentValues(sendContentValues);
                }
            }
        }
    }

    @Override
    protected void onResponseSuccess() {
        // Keys the reply by the final mRequestUrl, which makeRequest may have rewritten through
        // encoding and getOAuthURL.
        mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
    }

    @Override
    protected String onResponseNotModified() {
        MSHttpResponse response = forceCacheResponse();
        return (response != null) ? response.bodyText : null;
    }

    public String getRequestUrl() {
        return (mRequestUrl != null) ? mRequestUrl : null;
    }

    @Override
    public RESTResponseJson makeRequest() {
        RESTResponseJson respJson = null;
        if (URLUtil.isValidUrl(mRequestUrl)) {
            mRequestUrl = HttpUtils.encodeHttpRequestURL(mRequestUrl);
            if (mRequestHeaders == null) {
                mRequestHeaders = new ContentValues();
            }
            // Overwrites any Content-type header taken from the config.
            mRequestHeaders.put("Content-type", CONTENT_TYPE_JSON);

            mMethod = mHttpRequestConfig.requestVerb.toUpperCase();
            // The token is attached only to https URLs: as a Bearer Authorization header, or
            // folded into the URL by getOAuthURL when header sending is off. Encoding happens
            // first, so the URL built by getOAuthURL is not re-encoded.
            if (mRequestUrl.toLowerCase().startsWith("https://")) {
                String token = AuthenticationManager.getOAuthTokenValue(mContext);
                if (!TextUtils.isEmpty(token)) {
                    boolean bearer = AuthenticationManager.sendOauthTokenInHeader(mContext);
                    if (bearer) {
                        mRequestHeaders.put("Authorization", "Bearer " + token);
                    } else {
                        mRequestUrl = AuthenticationManager.getOAuthURL(mContext, mRequestUrl, token);
                    }
                }
            }

            // GET and DELETE send no body. POST, PUT and PATCH need a body object built from
            // mBodyContentValues and return null without sending when it is null. Any other verb
            // returns null.
            if ("DELETE".equalsIgnoreCase(mHttpRequestConfig.requestVerb)
                    || "GET".equalsIgnoreCase(mHttpRequestConfig.requestVerb)) {
                respJson = sendRESTHttpRequest(null);
            } else if ("POST".equalsIgnoreCase(mHttpRequestConfig.requestVerb)
                    || "PUT".equalsIgnoreCase(mHttpRequestConfig.requestVerb)
                    || "PATCH".equalsIgnoreCase(mHttpRequestConfig.requestVerb)) {

                JSONObject bodyJO = JSONUtility.generateJsonObjectfromContentValues(mBodyContentValues);
                if (bodyJO != null) {
                    respJson = sendRESTHttpRequest(bodyJO);
                }
            }
        }
        return respJson;
    }

    private RESTResponseJson sendRESTHttpRequest(JSONObject bodyJson) {
        // check cache
        String svrCacheCtl = mCacheCtlPrefs.getCacheCtl(mRequestUrl);
        // The stored Cache-Control, date and etag for this URL are passed to sendHttpRequest.
        boolean cacheResponse = doesServerAllowCaching(svrCacheCtl);
        final String date = mCacheCtlPrefs.getDate(mRequestUrl);
        final String etag = mCacheCtlPrefs.getEtag(mRequestUrl);

        // check oAuth in the App. if the App supports OAuth and it has not yet obtain the token, return null directly
        ConfigJsonModuleData moduleConfigData = AuthenticationManager.getOAuthProperties(mContext);
        String token = AuthenticationManager.getOAuthTokenValue(mContext);
        // Sends only when the app has no OAuth module config or a non-empty token already exists;
        // otherwise it returns null without a request.
        if (moduleConfigData == null || (moduleConfigData != null && !TextUtils.isEmpty(token))) {
            try {
                MSHttpResponse resp = sendHttpRequest(null, mRequestHeaders, false,
                        null, null, false, bodyJson,
                        cacheResponse, date, etag);
                if (resp != null) {
                    DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl,
                            "Response Code=" + resp.respCode + ":" + resp.respMsg);
                    // A 401 is returned as it is. Other bad codes are retried once without date
                    // and etag when either was stored; the retry is returned when it has a body,
                    // and otherwise falls through to the empty-body check.
                    if (HttpUtils.isBadRequest(resp.respCode)) {
                        // if OAuth token is invalid, return 401 and its response body
                        if (resp.respCode == 401) {
                            return new RESTResponseJson(resp);
                        }

                        // on a bad request with cached date or etag, try again without them
                        if (AppUtility.isValidString(date) || AppUtility.isValidString(etag)) {
                            resp = sendHttpRequest(null, mRequestHeaders, false,
                                    null, null, false, bodyJson,
                                    cacheResponse, null, null);
                            if (resp == null) {
                                return null;
                            }
                            if (AppUtility.isValidString(resp.bodyText)) {
                                return new RESTResponseJson(resp);
                            }
                        }
                    }
                    // Example: a GET answered 200 with an empty body is sent once more without
                    // date and etag, and that second reply is returned whatever it holds.
                    if (!AppUtility.isValidString(resp.bodyText) && resp.respCode != 201
                            && "GET".equalsIgnoreCase(mHttpRequestConfig.requestVerb)) {
                        // if a GET has no response body and response code <> 201, try to send request again
                        resp = sendHttpRequest(null, mRequestHeaders, false,
                                null, null, false, bodyJson,
                                cacheResponse, null, null);
                    }
                    return new RESTResponseJson(resp);
                } else {
                    DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl, "Response=" + resp);
                }
            } catch (IOException ioe) {
                // An IOException from any send is logged, and the method returns null.
                DebugLog.ex(ioe);
            }
        }

        return null;
    }

}
