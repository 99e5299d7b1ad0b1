package com.lormeno.mobileapp.utilities.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

public final class CacheUtilities {

    private static final String PNG_EXTENSION = ".png";
    private static final String MCD_ICON_FILE = "geticonfile.cfm";
    private static final String HASHING_ALGORITHM = "MD5";
    private static final int BIG_INT_SIGN = 1;
    private static final int BIG_INT_BASE = 16;
    private static final String CLUMP_FOLDER = "ms_clump";

    private CacheUtilities() {

    }

    /**
     * Reads a text file from assets.
     *
     * @param context
     * @param filePath
     * @return File content in string format
     * @throws IOException
     */
    public static String readStandaloneAssetTextFile(Context context, String filePath) throws IOException {
        InputStream in = getAssetsFileInputStream(context, filePath);

        // filePath is relative to the assets root, so callers include "standalone/" themselves.
        return FileIOUtils.readTextFileFromInputStream(in);
    }

    /**
     * Returns an input stream to the supplied filePath, relative to the assets folder.
     *
     * @param context
     * @param filePath
     * @return InputStream or null if file not found.
     */
    public static InputStream getAssetsFileInputStream(Context context, String filePath) {
        DebugLog.method(5, filePath);

        InputStream in = null;
        try {
            in = context.getAssets().open(filePath);
        } catch (IOException ex) {
            // A missing asset is logged and gives null instead of throwing, so every caller must
            // check for null.
            DebugLog.ex(ex);
        }

        DebugLog.method(6, in);
        return in;
    }

    /**
     * Clump folder filesystem directory path
     *
     * @return Clump folder filesystem directory path formatted as a string
     */
    public static String getClumpFolderDir(Context context) {
        // Gives "<cache dir>/ms_clump". The directory is not created here.
        return String.format("%s/%s", context.getCacheDir().getAbsolutePath(), CacheUtilities.CLUMP_FOLDER);
    }

    /**
     * Searches for and returns a file extension for the supplied URL.
     *
     * @param url
     * @return
     */
    public static String getExtensionFromUrl(String url) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "getExtensionFromUrl()", url);

        String extension = "";

        if (!TextUtils.isEmpty(url)) {
            // This matches anywhere in the URL, including the query string.
            if (url.contains(MCD_ICON_FILE)) {
                // geticonfile.cfm is a special case that always serves a .png
                extension = PNG_EXTENSION;
            } else {
                /**
                 * Only a '.' after the last '/' counts as an extension, and the url needs
                 * more than two '/' so the host part is not mistaken for a filename.
                 */

                int cntForwardSlash = url.length() - url.replace("/", "").length();
                int pos1 = url.lastIndexOf('/');
                int pos2 = url.lastIndexOf('.');
                int pos3 = url.lastIndexOf('?');

                if ((pos2 > pos1) && (cntForwardSlash > 2)) {
              /*--------------------------------------------------------------------------------
				Occasionally, we have a query string, mainly for web documents with arguments.
				--------------------------------------------------------------------------------*/
                    if (pos3 > pos2)
                        extension = url.substring(pos2, pos3);
                    else
                        extension = url.substring(pos2);
                }
            }
        }

        if (DebugLog.isInDebugMode())
            DebugLog.v("---", extension);

        return extension;
    }// end getExtensionFromUrl()

    /**
     * Copies a file from /assets/standalone to the supplied filesystem directory
     *
     * @param assetMgr
     * @param salCategory
     * @param newFileDir
     * @return
     */
    public static String copyStandaloneAssetFile(AssetManager assetMgr, String salCategory, String newFileDir) {

		/*--------------------------------------------------------------------------------
		Create the directory if it doesn't already exist!
		--------------------------------------------------------------------------------*/
        File theDir = new File(newFileDir);

        if (!theDir.exists())
            theDir.mkdirs();

        // salCategory is used both as the asset name under standalone/ and as the destination file
        // name.
        String newFileName = newFileDir + "/" + salCategory;

        File theFile = new File(newFileName);
        InputStream is;
        OutputStream os;

        try {
            // An existing file is never overwritten, so a changed asset is not copied again. The
            // path is returned even when the copy fails, so it does not prove that the file
            // exists.
            if (!theFile.exists()) {
                //File doesn't exits, so copy it
                String srcFileName = String.format("standalone/%s", salCategory);
                is = assetMgr.open(srcFileName);
                os = new FileOutputStream(theFile.getAbsoluteFile());

                FileIOUtils.copyFileStream(is, os);
            }
        } catch (IOException e) {
            DebugLog.e(e);
        }

        return newFileName;
    }

    /**
     * Converts the supplied value to a 32-character hex string (using MD5).
     *
     * @param value
     * @return
     */
    public static synchronized String toInternalKey(String value) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "toInternalKey()", value);

        // The result is always 32 lowercase hex characters, or empty if hashing failed.
        String md5Value = md5(value);

        if (DebugLog.isInDebugMode())
            DebugLog.v("---", "toInternalKey()", md5Value);

        return md5Value;
    }

    /**
     * Simple MD5 string hash algorithm with no salt
     *
     * @param in
     * @return
     */
    private static synchronized String md5(String in) {
        DebugLog.method(5, in);

        String digest = "";

        try {
            // Example: "abc" hashes to 900150983cd24fb0d6963f7d28e17f72.
            MessageDigest digester = MessageDigest.getInstance(HASHING_ALGORITHM);
            digester.update(in.getBytes("UTF-8"));
            byte[] digestBytes = digester.digest();

            StringBuilder hexStrBuilder = new StringBuilder();
            for (byte digestByte : digestBytes) {
                // The 0xff mask stops sign extension, so byte -1 gives "ff" and not "ffffffff".
                // The padding turns 0x0a's "a" into "0a", so 16 bytes always give 32 characters.
                String hex = Integer.toHexString(0xff & digestByte);
                while (hex.length() < 2) hex = "0" + hex;
                hexStrBuilder.append(hex);
            }

            digest = hexStrBuilder.toString();
        } catch (Exception ex) {
            DebugLog.ex(ex);
        }

        return digest;
    }

    /**
     * Parse and save keyword data to the database.
     *
     * @param context         Application context that is making the request
     * @param xmlParser       Xml parser instance
     * @param ccXmlFile       Xml document to parse
     * @param moduleIdCurrent Module id of currently selected module
     */
    public static boolean parseXmlKeywords(Context context, ListXmlParser xmlParser, CacheXmlFile ccXmlFile, String moduleIdCurrent) {
        boolean hasKeywords = true;

        ArrayList<String> keywordsAL = xmlParser.parseXmlKeywordData(ccXmlFile, false);

        // Keywords are stored only when the list holds entries. The return value is false when
        // nothing was written.
        if (AppUtility.isValidArrayList(keywordsAL)) {
            KeywordsTable keywords = new KeywordsTable(context, moduleIdCurrent);
            keywords.storeListKeywordsToDataBase(keywordsAL, true);
        } else {
            //There is no keyword data
            hasKeywords = false;
        }

        return hasKeywords;
    }

    /**
     * Parse and save classification-item data to the database.
     *
     * @param context         Application context that is making the request
     * @param cacheXmlFile    Object containing the parsed cache xml file
     * @param moduleIdCurrent Module id of currently selected module
     */
    public static boolean parseXmlCTI(Context context, CacheXmlFile cacheXmlFile, String moduleIdCurrent) {
        boolean result = false;

        CTIsConfigData ctisConfigData = cacheXmlFile.getCTIsFromCacheXML(false);
        // Returns false, and inserts nothing, when the data is null or its list is empty.
        if (ctisConfigData != null && AppUtility.isValidArrayList(ctisConfigData.mCTIConfigDataAL)) {
            ClassificationToItemsTable table = new ClassificationToItemsTable(context, moduleIdCurrent);
            table.insertCTIData(ctisConfigData);
            result = true;
        }

        return result;
    }

    /**
     * Parse and save classification data to the database.
     *
     * @param context         Application context that is making the request
     * @param cacheXmlFile    Object containing the parsed cache xml file
     * @param moduleIdCurrent Module id of currently selected module
     */
    public static boolean parseXmlClassifications(Context context, CacheXmlFile cacheXmlFile, String moduleIdCurrent) {
        boolean result = false;
        ClassificationsConfigData classificationsConfigData = cacheXmlFile.getClassificationsFromCacheXML(false);
        // Returns false, and inserts nothing, when the data is null or its list is empty.
        if (classificationsConfigData != null && AppUtility.isValidArrayList(classificationsConfigData.mClassConfigDataAL)) {
            ClassificationsTable clTable = new ClassificationsTable(context, moduleIdCurrent);
            clTable.insertClassificationsData(classificationsConfigData);
            result = true;
        }

        return result;
    }

}
