/*
 * Sends a block of upload content to the request URL through the base class's sendHttpRequest,
 * passing along the guid and image id list fixed at construction; the verb defaults to POST when
 * none is given.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

public class UploadContentRequest extends MSHttpRequestBase {
    private ArrayList<String> mImageIds;
    private String mGuid;

    public UploadContentRequest(Context ctx, String verb,
                                String reqUrl, String guid, ArrayList<String> imageIds) {
        super(ctx, verb == null ? "POST" : verb, reqUrl);
        mGuid = guid;
        mImageIds = imageIds;
    }

    /**
     * Nothing is stored after a successful upload, and a not-modified reply yields no cached body.
     */
    @Override
    protected void onResponseSuccess() {
    }

    @Override
    protected String onResponseNotModified() {
        return null;
    }

    /**
     * Returns null without sending when uploadContent is null or the inherited request URL fails
     * either validity check, and also when sendHttpRequest throws IOException, which is only
     * logged.
     */
    public MSHttpResponse makeRequest(ContentValues uploadContent) {
        MSHttpResponse resp = null;
        DebugLog.d("uploadContent=" + (uploadContent == null ? null : uploadContent.toString()));
        if (uploadContent != null &&
                AppUtility.isValidString(mRequestUrl) && HttpUtils.isValidUrl(mRequestUrl)) {
            try {
                resp = sendHttpRequest(uploadContent,
                        null, true, mGuid, mImageIds,
                        true, null, false, null, null);
                DebugLog.d("resp code=" + resp.respCode);
            } catch (IOException ioe) {
                DebugLog.ex(ioe);
            }
        }

        return resp;
    }

}
