package com.lormeno.mobileapp.utilities.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * CacheManager reads JSON and XML configuration files bundled within the APK.
 */
public final class CacheManager {

    public static final String MODULE_CONFIG_JSON_TEMPLATE = "config_%s.json"; //%1$s = moduleId
    public static final String PAGE_CONFIG_JSON_TEMPLATE = "page_%s.json";   // %1$s = pageConfigId

    private static final String CONTENT_XML_PATH_TEMPLATE = "standalone/content_%s.xml";

    private static final String PNG_ASSET_PATH_TEMPLATE = "standalone/%s.png";
    private static final String PAGEID_CONFIG_PREFIX = "page_";

    private ArrayList<String> mAssetsStandaloneFileAL; // List of files in the standalone sub-folder in assets
    private static CacheManager self;   // my singleton instance

    /**
     * Constructor, private, see public getInstance()
     *
     * @param context
     **/
    private CacheManager(Context context) {

        AssetManager am = context.getResources().getAssets();

        try {
            //Initialize the list of assets in assets/standalone
            String[] list = am.list("standalone");
            // Only a non-empty listing is stored. An empty folder leaves the list null, so
            // getAssetCount returns -1 rather than 0.
            if (list != null && list.length > 0)
                setAssetsStandaloneFileAL(list);
        } catch (Exception e) {
            // A failed listing does not stop construction. Lookups then report every file as
            // absent.
            DebugLog.ex(e);
        }
    }

    /**
     * Singleton instance method
     *
     * @param context
     * @return CacheManager singleton
     */
    public static CacheManager getInstance(Context context) {
        // Only the first caller's context is used to list the assets; contexts passed on later
        // calls are ignored.
        if (self == null) {
            self = new CacheManager(context);
        }
        return self;
    }

    private static boolean isStandAloneApp(Context context, String mboId) {
        DebugLog.method(5, context, mboId);

        // All three must hold: a non-null context, a non-empty module id, and stand-alone mode
        // enabled in the app credentials.
        boolean isStandAlone = (context != null && !TextUtils.isEmpty(mboId) && SmartApplication.sAppCredentials.isStandAloneModeEnabled());

        DebugLog.method(6, isStandAlone);
        return isStandAlone;
    }

    /**
     *
     * Sets the list of files in assets/standalone
     *
     * @param fileList
     * @return Number of files in assets/standalone
     */
    public int setAssetsStandaloneFileAL(String[] fileList) {
        // Reuses the existing list, so a second call replaces the names instead of appending to
        // them. Duplicate names in fileList are kept.
        if (mAssetsStandaloneFileAL == null)
            mAssetsStandaloneFileAL = new ArrayList<String>();
        else
            mAssetsStandaloneFileAL.clear();

        Collections.addAll(mAssetsStandaloneFileAL, fileList);

        return getAssetCount();
    }

    /**
     * @return Number of files in assets/standalone
     */
    public int getAssetCount() {
        // -1 means the folder was never listed; 0 means a listing was stored but was empty.
        int assetCount = -1;

        if (mAssetsStandaloneFileAL != null)
            assetCount = mAssetsStandaloneFileAL.size();

        return assetCount;
    }

    /**
     * Returns true if the supplied filenameParam is in assets/standalone
     *
     * @param filenameParam
     * @return
     */
    public boolean isAssetInStandaloneDir(String filenameParam) {
        boolean isAsset = false;

        // Exact, case-sensitive match on bare file names, without the "standalone/" prefix.
        if (mAssetsStandaloneFileAL != null)
            isAsset = mAssetsStandaloneFileAL.contains(filenameParam);

        return isAsset;
    }

    /**
     * Reads the supplied filenameParam from assets/standalone directory, returning the content as a string
     *
     * @param context
     * @param filenameParam
     * @return Content of the file, null if file not found
     */
    public String readConfigFromStandaloneDir(Context context, String filenameParam) {

        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "readConfigFromStandaloneDir()", context, filenameParam);

        String strReturn = null;

        // A null or empty name returns null without touching the assets.
        if (!TextUtils.isEmpty(filenameParam)) {
            String filePath = "standalone/" + filenameParam;

            InputStream in = CacheUtilities.getAssetsFileInputStream(context, filePath);

            // A missing file and a read IOException both end in a null result, so callers cannot
            // tell the two apart.
            if (in != null) {
                try {
                    strReturn = FileIOUtils.readTextFileFromInputStream(in);
                } catch (IOException ex) {
                    DebugLog.ex(ex);
                }
            }
        }

        if (DebugLog.isInDebugMode())
            DebugLog.v("---", strReturn);

        return strReturn;
    }

    /**
     * Get standalone asset filename as InputStream
     *
     * @param context
     * @param filenameParam
     * @return InputStream of the file (png, xml, etc), null if file not found
     */
    public InputStream getStandaloneFileIS(Context context, String filenameParam) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "getImageInputStream()", context, filenameParam);

        InputStream in = null;
        // Unlike readConfigFromStandaloneDir, the name is not checked for emptiness here and is
        // appended as is.
        String filePath = "standalone/" + filenameParam;

        try {
            in = CacheUtilities.getAssetsFileInputStream(context, filePath);
        } catch (Exception ex) {
            DebugLog.ex(ex);
        }

        if (DebugLog.isInDebugMode())
            DebugLog.v("---", in);

        return in;
    }


    /**
     * Converts a url to a .png file located in assets/standalone returns an InputStream to the file
     *
     * @param context
     * @param urlParam - Any string, but by convention a url to a png image
     * @return InputStream of the file, null if file not found
     */
    public static InputStream getStandalonePngFileIS(Context context, String urlParam) {
        // The URL is hashed, so any string maps to a fixed 32-character name, e.g. standalone/<32
        // hex chars>.png, and the same URL always finds the same asset.
        String assetFilename = String.format(PNG_ASSET_PATH_TEMPLATE, CacheUtilities.toInternalKey(urlParam));

        return CacheUtilities.getAssetsFileInputStream(context, assetFilename);
    }

    /**
     * Retrieves a module's content XML file from assets/standalone
     *
     * @param context
     * @param internalModuleId
     * @return InputStream of the file, null if file not found
     * @throws IOException
     */
    public static InputStream getStandaloneModuleContent(Context context, String internalModuleId) throws IOException {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "getStandaloneModuleConfig()", context, internalModuleId);

        InputStream responseIS = null;

        // Outside stand-alone mode this returns null without opening any asset.
        if (isStandAloneApp(context, internalModuleId)) {
            //In a stand alone application, the xml file is bundled in the app
            String standaloneXmlPath = String.format(CONTENT_XML_PATH_TEMPLATE, internalModuleId);
            DebugLog.d(standaloneXmlPath);
            responseIS = CacheUtilities.getAssetsFileInputStream(context, standaloneXmlPath);
        }

        if (DebugLog.isInDebugMode())
            DebugLog.v("---", responseIS);

        return responseIS;
    }

    public void showAssetsInStandaloneDir(Context context) {

        TextView tv = new TextView(context);
        StringBuilder sb = new StringBuilder();

        //Get the list of file formatted as a single alert message
        if ((mAssetsStandaloneFileAL == null) || (mAssetsStandaloneFileAL.size() == 0))
            sb.append("No file found");
        else {
            for (String filename : mAssetsStandaloneFileAL)
                sb.append(filename + "\n");
        }


        tv.setText(sb);

        //Create a relative layout to hold the text view
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.addView(tv);

        //Create a scroll views to contain the relative layout
        ScrollView theScrollView = new ScrollView(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        theScrollView.setLayoutParams(rlp);
        theScrollView.addView(relativeLayout);

        //Create the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true).setTitle("assets/standalone").setView(theScrollView);
        // The button only dismisses the dialog; it has no other effect.
        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Removes 'page_' pageId prefix if exists.
     *
     * @param pageId
     * @return
     */
    public static String removePageIdConfigPrefix(String pageId) {
        String tmp = pageId;
        // The prefix test ignores case, but the rest keeps its case, e.g. "PAGE_Home" gives
        // "Home". Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(pageId) && tmp.toLowerCase().startsWith(CacheManager.PAGEID_CONFIG_PREFIX))
            return pageId.substring(CacheManager.PAGEID_CONFIG_PREFIX.length());
        return tmp;
    }

}
