/*
 * Fetches a module's configuration text with a GET and stores it in preferences keyed by the mbo
 * id. makeRequest sends a conditional request using the ETag and date saved for the URL. The base
 * class then calls onResponseSuccess on 200 or onResponseNotModified on 304, and the body those
 * leave decides the text returned. A value that is not a valid URL is read as an asset file
 * instead.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DownloadConfigRequest extends MSHttpRequestBase
{
    private ModuleConfigJsonPrefs mConfigJsonPrefs;
    private ModuleCacheCtlPrefs mCacheCtlPrefs;
    private String mMboId;

    public DownloadConfigRequest(Context context, String requestUrl, String mboId)
    {
        super(context, "GET", requestUrl);
        mMboId = mboId;
        mConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(mContext);
        mCacheCtlPrefs = ModuleCacheCtlPrefs.getInstance(mContext);
    }

    @Override
    protected void onResponseSuccess()
    {
        // The config is flagged as changed before the new body is stored, and the response headers
        // are saved for use as validators on the next request.
        mConfigJsonPrefs.saveModuleConfigModified(mMboId, true);
        mConfigJsonPrefs.saveModuleConfigJsonString(mMboId, mResponse.bodyText);
        mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
    }

    @Override
    protected String onResponseNotModified()
    {
        // On 304 the stored text is reused. If none was saved, the request is sent again with null
        // validators, so it goes out unconditionally.
        mConfigJsonPrefs.saveModuleConfigModified(mMboId, false);
        String configJsonStr = mConfigJsonPrefs.getModuleConfigJsonString(mMboId);

        if (TextUtils.isEmpty(configJsonStr))
        {
            // This is computed before sendHttpRequest, because that call replaces mRequestHeaders
            // with the null headers passed here.
            boolean addMobilesmithHeaders = (mRequestHeaders != null) && (mRequestHeaders.size() > 0);
            try
            {
                MSHttpResponse httpResponse = sendHttpRequest(null,
                        null, addMobilesmithHeaders, null, null,
                        false, null, false, null, null);
                configJsonStr = httpResponse.bodyText;
            }
            catch (Exception ex)
            {
                DebugLog.ex(ex);
            }
        }

        return configJsonStr;
    }

    public String makeRequest()
    {
        String configJsonStr = null;
        try
        {
            if (HttpUtils.isValidUrl(mRequestUrl))
            {
                boolean addMobileSmithHeaders = (mRequestHeaders != null) && (mRequestHeaders.size() > 0);
                String savedEtag = mCacheCtlPrefs.getEtag(mRequestUrl);
                String savedLastModified = mCacheCtlPrefs.getDate(mRequestUrl);
                MSHttpResponse httpResponse = sendHttpRequest(null,
                        null, addMobileSmithHeaders, null,
                        null, false, null, false, savedLastModified, savedEtag);
                configJsonStr = httpResponse.bodyText;
            }
            else
            {
                // A non-URL path is read as an asset and saved directly, without setting the
                // modified flag or touching cache headers; any exception leaves the result null.
                configJsonStr = CacheUtilities.readStandaloneAssetTextFile(mContext, mRequestUrl);
                mConfigJsonPrefs.saveModuleConfigJsonString(mMboId, configJsonStr);
            }
        }
        catch (Exception ex)
        {
            DebugLog.e(ex);
        }

        return configJsonStr;
    }

}
