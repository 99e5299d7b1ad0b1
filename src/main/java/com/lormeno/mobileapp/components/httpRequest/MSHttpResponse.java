/*
 * Captures the method, status, message and the Cache-Control, Date and ETag headers of an
 * HttpURLConnection, plus a body that callers fill in later. The copy constructor duplicates every
 * field, or leaves all at their defaults when given null.
 */
package com.lormeno.mobileapp.components.httpRequest;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;

public class MSHttpResponse
{
    private static final String ResponseHdr_CacheCtl = "Cache-Control";
    private static final String ResponseHdr_Date = "Date";
    private static final String ResponseHdr_ETag = "ETag";

    public String method;
    public int respCode;
    public String respMsg;
    public String hdrCacheCtl;
    public String hdrDate;
    public String hdrEtag;
    public String bodyText;

    /**
     * An IOException is logged. Fields read before the failure are kept, and the rest stay at
     * defaults such as respCode 0 and a null body.
     */
    public MSHttpResponse(HttpURLConnection httpURLConnection)
    {
        try
        {
            setValues(httpURLConnection);
        }
        catch (IOException ex)
        {
            DebugLog.ex(ex);
        }
    }

    public MSHttpResponse(MSHttpResponse httpResponse)
    {
        if (httpResponse != null)
        {
            this.method = httpResponse.method;
            this.respCode = httpResponse.respCode;
            this.respMsg = httpResponse.respMsg;
            this.hdrCacheCtl = httpResponse.hdrCacheCtl;
            this.hdrDate = httpResponse.hdrDate;
            this.hdrEtag = httpResponse.hdrEtag;
            this.bodyText = httpResponse.bodyText;
        }
    }

    public void setValues(HttpURLConnection httpURLConnection) throws IOException
    {
        method = httpURLConnection.getRequestMethod();
        // getResponseCode performs the request if the connection is not yet connected, so network
        // errors surface here.
        respCode = httpURLConnection.getResponseCode();
        respMsg = httpURLConnection.getResponseMessage();
        hdrCacheCtl = httpURLConnection.getHeaderField(ResponseHdr_CacheCtl);
        hdrDate = httpURLConnection.getHeaderField(ResponseHdr_Date);
        hdrEtag = httpURLConnection.getHeaderField(ResponseHdr_ETag);
        // Body starts empty rather than null; MSHttpRequestBase overwrites it on 200, on 304 and
        // in forceCacheResponse.
        bodyText = "";
    }

    @Override
    public String toString()
    {
        return "MSHttpResponse{" +
                "bodyText='" + bodyText + '\'' +
                ", method='" + method + '\'' +
                ", respCode=" + respCode +
                ", respMsg='" + respMsg + '\'' +
                ", hdrCacheCtl='" + hdrCacheCtl + '\'' +
                ", hdrDate='" + hdrDate + '\'' +
                ", hdrEtag='" + hdrEtag + '\'' +
                '}';
    }
}
