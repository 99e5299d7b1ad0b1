/*
 * Loads a module's list content as ContentValues rows. It takes the module config from the
 * constructor argument or from stored prefs, decides whether a download is due, and either
 * downloads the content XML into a CacheXmlFile or falls back to the packaged standalone content.
 * It then parses keywords, CTI, classifications and content items from that file. The last
 * response and cache file stay in fields, so getHttpResponseCode and getRootNodeId describe the
 * most recent getContent call and are only meaningful after it.
 */
package com.lormeno.mobileapp.managers;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.DownloadContentRequest;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContentManager {

    private Context mContext;

    private String mMboId;
    private ListXmlParser mListXmlParser;
    private CacheXmlFile mCacheXmlFile;
    /**
     * This is null when no config is passed in and none is stored in prefs. In that case
     * mListXmlParser is never built and getContent can return only stored flex rows or null.
     */
    private ConfigJsonDCMData mModuleConfig;
    /**
     * This field is not cleared at the start of getContent, so when a later call skips the
     * download, the earlier response code is still reported.
     */
    private MSHttpResponse mHttpResponse;
    /**
     * When true, every getContent call downloads, whatever the config dates say.
     */
    private boolean mIsDataRemoteHosted = false;

    public ContentManager(Context context, String moduleId, ConfigJsonDCMData configData) {
        mContext = context;
        mMboId=moduleId;
        // With no config passed in, the module's JSON is read from prefs by module id and parsed
        // into a config object.
        if (configData == null){
            ModuleConfigJsonPrefs moduleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
            JSONObject configJO = moduleConfigJsonPrefs.getModuleConfigJsonObject(mMboId);
            if (configJO!=null) {
                mModuleConfig = new ConfigJsonDCMData(configJO, false);
            }
        } else {
            mModuleConfig = configData;
        }
        if (mModuleConfig!=null) {
            mListXmlParser = new ListXmlParser(mModuleConfig);
            mIsDataRemoteHosted = mModuleConfig.isDataRemoteHosted();
        }
    }

    /**
     * Returns the parsed content rows, stored database rows on a flex-mode 304, or null when
     * nothing is downloaded or parsed. Without a forced, remote-hosted or config-triggered update,
     * nothing is downloaded and the method returns null.
     */
    public ArrayList<ContentValues> getContent (String retrieveURL, boolean forceDownload, boolean isFlexMode) {
        DebugLog.startPerformance();
        // Fall back to the retrieve URL from the config
        String url = null;
        // A valid caller URL takes priority over the retrieve URL in the config.
        if ( AppUtility.isValidString(retrieveURL) ) {
            url = retrieveURL;
        } else if (mModuleConfig!=null&&mModuleConfig.dcmOptions!=null) {
            url = mModuleConfig.dcmOptions.mRetrieve.url;
        }
        // Without any URL, the method returns null before any update check or network access.
        if (TextUtils.isEmpty(url)) {
            DebugLog.endPerformance();
            return null;
        }

        boolean needUpdateByConfig = checkContentUpdateDateInConfig(isFlexMode);

        DebugLog.d("mMboId="+mMboId, "forceDownload="+forceDownload, "mIsDataRemoteHosted="+mIsDataRemoteHosted,
                "needUpdateByConfig="+needUpdateByConfig);
        // For example, a flex module whose config date is not newer than the database date, with
        // no force flag and local hosting, skips this block and returns null.
        if ( needUpdateByConfig || forceDownload || mIsDataRemoteHosted) {
            // When it is server hosted data or force update, reset cacheXmlFile
            mCacheXmlFile = null;

            boolean isConnected = AppUtility.isNetworkConnected(mContext);
            // When offline, mCacheXmlFile stays null, so the standalone fallback below decides the
            // result.
            if ( isConnected ) {
                DownloadContentRequest downloadRequest = new DownloadContentRequest(mContext, url, mModuleConfig);
                mHttpResponse = downloadRequest.makeRequest();
                DebugLog.d("url="+url);

                if ( mHttpResponse != null ) {
                    switch (mHttpResponse.respCode) {
                        // Outside flex mode, a 304 stores nothing, so mCacheXmlFile stays null and
                        // the standalone fallback below applies.
                        case 304: {
                            if (isFlexMode) {
                                // Not modified: return the data already stored in the database
                                FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mContext, mMboId);
                                ArrayList<ContentValues> storedList = flexModuleDataTable.getContentValues(null, null, null, null);
                                DebugLog.endPerformance();
                                return storedList;
                            }
                        }
                        break;

                        // A 200 with an empty body, or any other response code, leaves
                        // mCacheXmlFile null.
                        case 200: {
                            if ( AppUtility.isValidString(mHttpResponse.bodyText) ) {
                                mCacheXmlFile = new CacheXmlFile(mContext, null, null);
                                mCacheXmlFile.storeCacheXml(mHttpResponse.bodyText);
                            }
                        }
                        break;
                    }
                }
            }

            DebugLog.d("After store mCacheXmlFile="+mCacheXmlFile);
            if ( mCacheXmlFile == null ) {
                mCacheXmlFile = new CacheXmlFile(mContext, null, null);
                InputStream inputStream;

                // Only fall back to the standalone content when no data is stored yet
                FlexModuleDataTable dataTable = new FlexModuleDataTable(mContext, mMboId);
                // Returning here when rows already exist stops the packaged content from replacing
                // data stored earlier.
                if (!dataTable.isEmptyOrNotExists()) {
                    DebugLog.endPerformance();
                    return null;
                }

                // On IOException, the new CacheXmlFile stays assigned with nothing stored, and it
                // is still handed to the parsers below.
                try {
                    inputStream = CacheManager.getStandaloneModuleContent(mContext, mMboId);
                    mCacheXmlFile.storeCacheXml(inputStream);
                } catch (IOException e) {
                    DebugLog.e(e);
                }
            }

            ArrayList<ContentValues> resultList = null;
            if ( mCacheXmlFile != null && mModuleConfig != null && AppUtility.isValidString(mMboId) ) {
                // Each of these three parsers stores its own part of the XML under the module id.
                // Their results are only logged, and the flag is overwritten each time.
                boolean isLegacyFileExist = CacheUtilities.parseXmlKeywords(mContext, mListXmlParser, mCacheXmlFile, mMboId);
                DebugLog.d("parseXmlKeywords success="+isLegacyFileExist);

                isLegacyFileExist = CacheUtilities.parseXmlCTI(mContext, mCacheXmlFile, mMboId);
                DebugLog.d("parseXmlCTI success="+isLegacyFileExist);

                isLegacyFileExist = CacheUtilities.parseXmlClassifications(mContext, mCacheXmlFile, mMboId);
                DebugLog.d("parseXmlClassifications success="+isLegacyFileExist);

                try {
                    // Content items are selected with the XPath from the config; an
                    // IllegalArgumentException leaves the result null.
                    resultList = mListXmlParser.parseXmlContentData(mCacheXmlFile,false, mModuleConfig.contentItemMeta.mContentItemXPath);
                } catch (IllegalArgumentException e) {
                    DebugLog.ex(e);
                }
                DebugLog.d("parse xml result="+(resultList == null ? resultList : resultList.size()));
                DebugLog.endPerformance();
                return resultList;
            }
        }

        DebugLog.endPerformance();
        return null;
    }

    /**
     * This reports 200 when no request has been made yet.
     */
    public int getHttpResponseCode() {
        return mHttpResponse != null ? mHttpResponse.respCode : 200;
    }

    public String getRootNodeId() {
        return mCacheXmlFile != null ? mCacheXmlFile.getRootNodeIdFromCacheXML(false) : null;
    }

    public ConfigJsonDCMOptionsData getDCMOptionsData() {
        return mModuleConfig.dcmOptions;
    }

    public ConfigJsonGeneralData getGeneralConfigData() {
        return mModuleConfig.generalData;
    }

    public ConfigJsonCustomAlertData getCustomAlertData() {
        return mModuleConfig != null ? mModuleConfig.customAlerts : null;
    }

    /**
     * Outside flex mode, an update is always due. In flex mode, an update is due when the module
     * has no row in FlexModulesTable, or when the config date is newer than the stored one. For
     * example, a config date of 2000 against a stored 1500 gives true, and a stored null gives
     * false.
     */
    private boolean checkContentUpdateDateInConfig(boolean isFlexMode) {
        // If not flex module, always update when requested
        boolean needUpdateByConfig = true;
        if (!isFlexMode) {
            return needUpdateByConfig;
        }

        // No update needed when the config has no DCM options
        if (mModuleConfig == null || mModuleConfig.dcmOptions == null) {
            return false;
        }

        long lastContentUpdateFromConfig = mModuleConfig.generalData.mLastContentUpdate;
        // No update needed when the config has no last content update date
        if ( lastContentUpdateFromConfig <= 0 ) {
            return false;
        }

        FlexModulesTable flexModulesTable = FlexModulesTable.getInstance(mContext);
        // Only the first row matching this module id is compared.
        ArrayList<ContentValues> dataArray = flexModulesTable.getContentValuesByColumn("MBOID", new String[]{mMboId}, null);
        if ( !AppUtility.isValidArrayList(dataArray) ){
            return needUpdateByConfig;
        }
        ContentValues contentValues = dataArray.get(0);
        Long lastUpdateFromDB = contentValues.getAsLong("ServerLastContentUpdate");
        needUpdateByConfig = lastUpdateFromDB != null && lastContentUpdateFromConfig > lastUpdateFromDB;
        return needUpdateByConfig;
    }

}
