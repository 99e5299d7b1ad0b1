/*
 * Base for requests that open connections through HttpUtils.getUrlConnection and react to the
 * status code through two hooks. Subclasses set the method and URL in the constructor and then
 * call sendHttpRequest. That call adds or removes the conditional headers, opens the connection,
 * and wraps the reply in mResponse. It then calls onResponseSuccess on 200 or
 * onResponseNotModified on 304. mResponse and mRequestHeaders live on the instance, so each send
 * replaces the previous response and header set.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class MSHttpRequestBase
{
    protected Context mContext;
    protected MSHttpResponse mResponse;
    protected String mMethod;
    protected String mRequestUrl;
    protected ContentValues mRequestHeaders;

    public MSHttpRequestBase(Context context)
    {
        mContext = context;
    }

    public MSHttpRequestBase(Context context, String method, String requestUrl)
    {
        this(context);
        mMethod = method;
        mRequestUrl = requestUrl;
    }

    protected abstract void onResponseSuccess();

    /**
     * Returns the body to store in mResponse for a 304, since no body is read from the connection
     * in that case.
     */
    protected abstract String onResponseNotModified();

    protected MSHttpResponse sendHttpRequest(ContentValues postCvData,
                                             ContentValues httpHeaders,
                                             boolean addMobileSmithHeaders,
                                             String guid,
                                             ArrayList<String> imageIds,
                                             boolean valueAsImageUrl,
                                             JSONObject bodyJson,
                                             boolean cacheResponse,
                                             String lastModified,
                                             String etag) throws IOException
    {
        // The passed headers replace any earlier set, including validators added by a previous
        // call; when null is passed, fixLastModified creates a new set only if a validator is
        // given.
        mRequestHeaders = httpHeaders;
        // Null or empty validators remove any leftover If-Modified-Since or If-None-Match, so a
        // call with nulls sends an unconditional request. Non-empty ones are put into the caller's
        // ContentValues object itself.
        fixLastModified("If-Modified-Since", lastModified);
        fixLastModified("If-None-Match", etag);
        DebugLog.d("cacheResponse=" + cacheResponse, "date=" + lastModified, ", etag=" + etag);
        MSHttpResponse msHttpResponse = null;

        HttpURLConnection httpConnection = HttpUtils.getUrlConnection(
                mContext, mMethod, mRequestUrl,
                postCvData, mRequestHeaders, addMobileSmithHeaders,
                guid, imageIds, valueAsImageUrl, bodyJson,
                cacheResponse);
        // A null connection makes the method return null and leaves mResponse unchanged.
        if (httpConnection != null)
        {

            mResponse = new MSHttpResponse(httpConnection);
            switch (mResponse.respCode)
            {
                case HttpURLConnection.HTTP_OK:
                    // Only 200 reads a body. Other codes, apart from 304, keep the body set when
                    // the response was built, which is empty unless reading the headers failed.
                    mResponse.bodyText = HttpUtils.getResponseBody(httpConnection);
                    onResponseSuccess();
                    break;
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    mResponse.bodyText = onResponseNotModified();
                    break;
                default:
                    break;
            }

            msHttpResponse = mResponse;

        }

        return msHttpResponse;
    }

    /**
     * Opens a connection directly rather than through HttpUtils, with caching on and Cache-Control
     * only-if-cached, so only a cached reply can succeed. Any failure is logged and gives null.
     */
    protected MSHttpResponse forceCacheResponse()
    {
        DebugLog.d();
        MSHttpResponse msHttpResponse = null;
        try
        {
            URL url = new URL(mRequestUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod(mMethod);
            httpURLConnection.setUseCaches(true);
            httpURLConnection.addRequestProperty("Cache-Control", "only-if-cached");
            mResponse = new MSHttpResponse(httpURLConnection);
            mResponse.bodyText = HttpUtils.getResponseBody(httpURLConnection);
            msHttpResponse = mResponse;
        }
        catch (Exception ex)
        {
            DebugLog.ex(ex);
        }

        return msHttpResponse;
    }

    private void fixLastModified(String hdrName, String headerValue)
    {
        if (TextUtils.isEmpty(headerValue))
        {
            if ((mRequestHeaders != null) && (mRequestHeaders.containsKey(hdrName)))
            {
                mRequestHeaders.remove(hdrName);
            }
        }
        else
        {
            if (mRequestHeaders == null)
            {
                mRequestHeaders = new ContentValues();
            }
            mRequestHeaders.put(hdrName, headerValue);
        }
    }


}
