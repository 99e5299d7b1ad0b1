package com.lormeno.mobileapp.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.httpRequest.DownloadConfigRequest;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers that resolve module configs and overlay images, preferring assets packaged with
 * the app over the network.
 */
public class ConfigManager {


    /**
     * Checks whether the standalone copy of the config json for the module with the provided module Id exists
     * in the app's standalone asset folder.
     *
     * @param context
     *          Application context.
     * @param moduleId
     *          The module id for the module you want to know the standalone flag value of.
     *
     * @return True/False whether the standalone config is available.
     */
    public static boolean isModuleConfigInStandalone(Context context, String moduleId) {
        boolean inStandalone = false;
        // An empty or null moduleId returns false without touching the cache.
        if (!TextUtils.isEmpty(moduleId)) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            // The name is fixed here, e.g. id "42" gives "config_42.json". getModuleConfig uses
            // the caller's template instead, so the two agree only when that template is
            // "config_%s.json".
            String standaloneConfig = String.format("config_%s.json", moduleId);
            inStandalone = cacheManager.isAssetInStandaloneDir(standaloneConfig);
        }
        return inStandalone;
    }

    /**
     * Gets the config string for the module with the provided module Id.  Attempts to get the json from the
     * standalone assets directory, then attempts to download it from the config url if
     * internet connection is available and the config url is provided.
     *
     * @param context
     *          Application context.
     *
     * @param standaloneFlexModConfigUri
     *          The URL from which the module's config is downloaded.
     *
     * @param moduleId
     *          The module id for the module we want the config string for.  Uniquely identifies the module
     *          in both the asset standalone dir and on disk.
     *
     * @param assetNameTemplate
     *          Format of the standalone asset name, filled in with the module id.
     *
     * @return the config string for the module with the specified module ID.
     */
    public static String getModuleConfig(Context context, String standaloneFlexModConfigUri, String moduleId, String assetNameTemplate) {
        String configJson = null;
        CacheManager cacheManager = CacheManager.getInstance(context);

        // When moduleId is empty, a null asset name is passed on to the lookup.
        String standaloneConfig = TextUtils.isEmpty(moduleId)? null : String.format(assetNameTemplate, moduleId);
        // A packaged asset always wins over a download, even when online.
        if (cacheManager.isAssetInStandaloneDir(standaloneConfig)) {// look for the module's config packaged as an APK asset
            configJson = cacheManager.readConfigFromStandaloneDir(context, standaloneConfig);
        } else {
            // we need URL to make call to server for config
            if (!TextUtils.isEmpty(standaloneFlexModConfigUri)) {
                // An empty URL returns null silently. Being offline returns null after showing a
                // toast.
                if (AppUtility.isNetworkConnected(context)) {
                    // download module's config from the config url.
                    DownloadConfigRequest moduleConfigRequest
                            = new DownloadConfigRequest(context, standaloneFlexModConfigUri, moduleId);
                    configJson = moduleConfigRequest.makeRequest();
                } else {
                    // Toast needs a thread with a Looper.
                    Toast.makeText(context, R.string.failed_to_get_config, Toast.LENGTH_SHORT).show();
                }
            }
        }

        return configJson;
    }


    /**
     * Caches the image under outPath, keyed by the URL's hashCode, and returns nothing. A file
     * that is already there and decodable is reused without any network access.
     */
    public static void loadOverlayImage(Context context, String imgURL, String outPath) {
        // hashCode can be negative, giving names such as "-12345".
        String filename = String.valueOf(imgURL.hashCode());
        File downLoadFile = new File(outPath, filename);
        String downLoadPath = downLoadFile.getPath();

        // decodeFile returns null when the file is missing or cannot be decoded, and either case
        // triggers a reload.
        Bitmap bitmap = BitmapFactory.decodeFile(downLoadPath);
        if (bitmap == null) {

            InputStream is = null;
            String standaloneImgName = String.format("%s.png",
                    CacheUtilities.toInternalKey(imgURL));

            CacheManager cacheManager = CacheManager.getInstance(context);
            if (cacheManager.isAssetInStandaloneDir(standaloneImgName)) {
                is = CacheManager.getStandalonePngFileIS(context, imgURL);
            } else {
                try {
                    // When offline, is stays null and nothing is written.
                    if (AppUtility.isNetworkConnected(context)) {
                        URL url = new URL(imgURL);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        is = connection.getInputStream();
                    }
                } catch (IOException e) {
                    DebugLog.e(e);
                }
            }

            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);

                FileIOUtils.writeBitmapToFileAsPng(bitmap, downLoadFile);

                // The stream is closed only after decoding and writing.
                try {
                    is.close();
                } catch (IOException e) {
                    DebugLog.ex(e);
                }
            }
        }
    }
}
