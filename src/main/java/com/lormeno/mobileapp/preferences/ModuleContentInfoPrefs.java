/*
 * Stores Cache-Control, Date and ETag header strings per URL, under keys made of a header tag and
 * a hash of the URL, in the file module_content_info_prefs. The scheme matches
 * ModuleCacheCtlPrefs, but entries live in a separate file, so values saved through one class are
 * not visible through the other. Saving takes only plain header strings.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ModuleContentInfoPrefs extends SmartPrefsBase {

    private static final String KeyPrefix_Date="Date_";
    private static final String KeyPrefix_Etag="Etag_";
    private static final String KeyPrefix_CacheCtl="CacheCtl_";
    private static final String PREFS_FILE = "com.lormeno.module_content_info_prefs";

    private static ModuleContentInfoPrefs sSelf;

    public static ModuleContentInfoPrefs getInstance(Context ctx) {
        if (sSelf == null)
            sSelf = new ModuleContentInfoPrefs(ctx);
        return sSelf;
    }

    private ModuleContentInfoPrefs(Context ctx) {
        super(ctx,PREFS_FILE);
    }

    /**
     * Returns null when no Date was saved for this URL, or when the URL is empty.
     */
    public String getDate(String urlString){
        DebugLog.method(5,urlString);
        String contentKey=getContentInfoKey(urlString,KeyPrefix_Date);
        String date=getStringValue(contentKey);
        DebugLog.method(6,date);
        return date;
    }

    public String getEtag(String urlString){
        DebugLog.method(5,urlString);
        String contentKey=getContentInfoKey(urlString,KeyPrefix_Etag);
        String etag=getStringValue(contentKey);
        DebugLog.method(6,etag);
        return etag;
    }

    public String getCacheCtl(String urlString){
        DebugLog.method(5,urlString);
        String contentKey=getContentInfoKey(urlString,KeyPrefix_CacheCtl);
        String cacheCtl=getStringValue(contentKey);
        DebugLog.method(6,cacheCtl);
        return cacheCtl;
    }

    /**
     * Writes each of the three values on its own. An empty or null value is skipped and keeps
     * whatever was stored before, so one call can update only the ETag, for example.
     */
    public void saveHttpResponse(String urlString,String cacheCtl, String date, String etag) {
        saveHttpResponseHdr(urlString,KeyPrefix_CacheCtl, cacheCtl);
        saveHttpResponseHdr(urlString,KeyPrefix_Date, date);
        saveHttpResponseHdr(urlString,KeyPrefix_Etag, etag);
    }


    /**
     * Returns without writing when the URL or the value is null or empty.
     */
    private void saveHttpResponseHdr(String urlString,String hdrPrefix, String hdrValue) {
        if (!TextUtils.isEmpty(urlString) && !TextUtils.isEmpty(hdrValue)) {
            putStringValue(getContentInfoKey(urlString,hdrPrefix), hdrValue);
        }
    }

    /**
     * When the URL is empty the key stays null and no prefix is added, because generateKeyFromUrl
     * returns null for it.
     */
    private String getContentInfoKey(String urlString,String keyPrefix) {
        DebugLog.method(5, urlString);
        String key = generateKeyFromUrl(urlString);
        if (!TextUtils.isEmpty(urlString)) {
            key=keyPrefix + key;
        }
        DebugLog.method(6, key);
        return key;
    }

    private String generateKeyFromUrl(String urlString) {
        DebugLog.method(5, urlString);
        String hashCode = null;
        if (!TextUtils.isEmpty(urlString)) {
            hashCode = AppUtility.generateHash(urlString, null);
        }
        DebugLog.method(6, hashCode);
        return hashCode;
    }

}
