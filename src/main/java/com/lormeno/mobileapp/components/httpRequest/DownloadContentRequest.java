/*
 * Downloads module content, optionally shaped by a data configuration that can change the HTTP
 * method and add form parameters such as token, app guid and coordinates. Cache control and
 * validators are read and saved only when the configuration marks the data as remote hosted or of
 * the LocationsList type. makeRequest sends a conditional request and retries once without
 * validators on a bad-request code. It returns the response, whose body is the marker string below
 * when a remote-hosted request got 304.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonPostParamData;
import com.lormeno.mobileapp.config_json.ConfigJsonUploadData;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

public class DownloadContentRequest extends MSHttpRequestBase
{
    /**
     * Body value set on a 304 for remote-hosted data; other data gets null instead.
     */
    public static final String MODULE_CONTENT_NOT_MODIFIED = "MODULE_CONTENT_NOT_MODIFIED";

    private ConfigJsonDCMData mDCMConfigData;
    protected ModuleCacheCtlPrefs mCacheCtlPrefs;

    public DownloadContentRequest(Context context, String requestUrl)
    {
        super(context, "GET", requestUrl);
        mCacheCtlPrefs = ModuleCacheCtlPrefs.getInstance(mContext);
    }

    public DownloadContentRequest(Context context, String requestUrl, ConfigJsonDCMData dcmConfigData)
    {
        this(context, requestUrl);
        mDCMConfigData = dcmConfigData;
    }

    @Override
    protected void onResponseSuccess()
    {
        if (isDataRemoteHosted())
        {
            // Headers are saved only for remote-hosted data, which matches makeRequest reading
            // validators only in that case.
            mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
        }
    }

    @Override
    protected String onResponseNotModified()
    {
        return (isDataRemoteHosted()) ? MODULE_CONTENT_NOT_MODIFIED : null;
    }

    public MSHttpResponse makeRequest()
    {
        DebugLog.startPerformance();

        MSHttpResponse mHttpResponse = null;
        // An invalid URL skips all work, and the method returns null.
        if (HttpUtils.isValidUrl(mRequestUrl))

        {
            ContentValues postCvData = null;
            if ((mDCMConfigData != null) && (mDCMConfigData.dcmOptions != null))
            {
                ConfigJsonUploadData retrieveData = mDCMConfigData.dcmOptions.mRetrieve;
                if (retrieveData != null)
                {
                    if (AppUtility.isValidString(retrieveData.type))
                    {
                        // The configured type, upper-cased, replaces the GET set by the
                        // constructor; for example "post" becomes POST.
                        mMethod = retrieveData.type.toUpperCase();
                    }
                    postCvData = generateRequestParameters(mContext, retrieveData);
                }
            }

            boolean cacheResponse = false;
            String savedCacheCtl = null;
            String savedLastModified = null;
            String savedEtag = null;

            // Data that is not remote hosted is requested with caching off and no validators.
            if (isDataRemoteHosted())
            {
                savedCacheCtl = mCacheCtlPrefs.getCacheCtl(mRequestUrl);
                cacheResponse = doesServerAllowCaching(savedCacheCtl);
                savedLastModified = mCacheCtlPrefs.getDate(mRequestUrl);
                savedEtag = mCacheCtlPrefs.getEtag(mRequestUrl);
            }

            try
            {
                mHttpResponse = sendHttpRequest(postCvData, mRequestHeaders, true,
                        null, null, false, null, cacheResponse, savedLastModified, savedEtag);

                if ((mHttpResponse != null) && HttpUtils.isBadRequest(mHttpResponse.respCode))
                {
                    // The retry differs from the first request only by dropping validators, so it
                    // is sent only when one was present; otherwise the bad-request response is
                    // returned as is.
                    if (AppUtility.isValidString(savedLastModified) ||
                            AppUtility.isValidString(savedEtag))
                    {
                        //retry sending the request with no last modified or etag values
                        mHttpResponse = sendHttpRequest(postCvData, mRequestHeaders,
                                true, null, null, false, null,
                                cacheResponse, null, null);
                    }
                }
            }
            catch (IOException ioEx)
            {
                // An I/O failure is logged. The method then returns null, or the first response if
                // the retry itself threw.
                DebugLog.ex(ioEx);
            }
        }

        DebugLog.endPerformance();
        return mHttpResponse;
    }

    protected boolean doesServerAllowCaching(String svrCacheCtl)
    {
        DebugLog.d("serverCacheCtl=" + svrCacheCtl);
        // Caching is allowed when no header was saved, or when the saved header lacks no-store,
        // no-cache and max-age=0. For example, "public, max-age=60" allows it and "private,
        // no-cache" does not.
        return ((svrCacheCtl == null) ||
                (!svrCacheCtl.toLowerCase().contains("no-store") &&
                        !svrCacheCtl.toLowerCase().contains("no-cache") &&
                        !svrCacheCtl.toLowerCase().contains("max-age=0")));
    }

    private boolean isDataRemoteHosted()
    {
        // True when the configuration itself reports remote hosting or its options name the
        // LocationsList type; a missing configuration gives false.
        return ((mDCMConfigData != null) &&
                (mDCMConfigData.isDataRemoteHosted() ||
                        ((mDCMConfigData.dcmOptions != null) &&
                                "LocationsList".equals(mDCMConfigData.dcmOptions.mDCMType))));
    }

    private ContentValues generateRequestParameters(Context context, ConfigJsonUploadData retrieveData)
    {
        ContentValues requestParam = new ContentValues();

        if ((retrieveData.params != null) && (retrieveData.params.param != null))
        {
            for (ConfigJsonPostParamData param : retrieveData.params.param)
            {
                // Configured params are put first, so a token, guid or coordinate key with the
                // same name overwrites them.
                requestParam.put(param.mKey, param.mValue);
            }
        }

        // Authorization token
        if (retrieveData.tokenKey != null)
        {
            // When a token key is configured but no valid token exists, nothing is added for it.
            String tokenString = AuthenticationManager.getTokenValue(context);
            if (AppUtility.isValidString(tokenString))
            {
                requestParam.put(retrieveData.tokenKey, tokenString);
            }
        }

        String appGuidValue = AuthenticationManager.getAppGuidValue(context);
        String appGuidKey = AuthenticationManager.getAppGuidKey(context);
        if (AppUtility.isValidString(appGuidValue) && AppUtility.isValidString(appGuidKey))
        {
            requestParam.put(appGuidKey, appGuidValue);
        }

        // Get location attributes from the location manager
        getLocationData(retrieveData, requestParam);

        return requestParam;
    }

    private void getLocationData(ConfigJsonUploadData retrieveData, ContentValues requestParam)
    {
        LocationManager locationManager = LocationManager.getInstance();
        // Coordinates stay 0 when location is off or no manager exists. They are still sent, as
        // "0.0", whenever their keys are configured.
        double latitude = 0;
        double longitude = 0;

        if ((locationManager != null) && locationManager.isLocationEnabled())
        {
            latitude = locationManager.getCurrentLatitude();
            longitude = locationManager.getCurrentLongitude();
        }

        if (retrieveData.latitudeKey != null)
        {
            requestParam.put(retrieveData.latitudeKey, String.valueOf(latitude));
        }

        if (retrieveData.longitudeKey != null)
        {
            requestParam.put(retrieveData.longitudeKey, String.valueOf(longitude));
        }
    }
}
