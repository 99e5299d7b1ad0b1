/*
 * Holds process-wide image caches in static fields: a Picasso memory cache and a disk cache stored
 * in a subfolder of the app's cache directory. initCache must run before putInputStream or
 * getInputStream do anything; until then, or if the disk cache fails to open, writes are skipped
 * and reads return null. The disk cache size is 2% of the volume's total space, held between 5 MB
 * and 50 MB.
 */
package com.lormeno.mobileapp.utilities.imagemanager.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StatFs;

import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.squareup.picasso.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * CacheUtils: Cache Utilities Class
 */
public final class CacheUtils{

    // Sets the desired version of the cache.
    private static final int CACHE_VERSION = 1;

    // Minimum size per application cache
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB

    // Maximum size per application cache
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    // Use a separate cache directory for the image cache
    private static final String SMART_CACHE = "smart-cache";

    /**
     * Created at most once, by initDiskCache, and left null if opening fails.
     */
    public static DiskCache sDiskCache;
    public static LruCache sImageCache;

    /** Prevent instantiation of this class */
    private CacheUtils(){}

    public static void initCache(Context context){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "init()", context, "---");
        if(context != null){
            if(sImageCache == null){
                // Created only on the first call; later calls keep the existing memory cache.
                sImageCache = new LruCache(context);
            }
            initDiskCache(context);
        }
    }

    public static void initDiskCache(Context context){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "initDiskCache()", context, "+++");
        if(context != null){
            if(sDiskCache == null){
                try {
                    // A null directory makes calculateDiskCacheSize throw; the catch below absorbs
                    // it and leaves sDiskCache null.
                    File cacheDir = createDefaultCacheDir(context);
                    long cacheSize = calculateDiskCacheSize(cacheDir);
                    if(DebugLog.isInDebugMode())
                        DebugLog.d("cacheSize =", cacheSize);
                    sDiskCache = DiskCache.open(cacheDir, CACHE_VERSION, cacheSize);
                }
                catch (Exception ex) {
                    DebugLog.e(ex, "Cache Error = " + ex.toString());
                }

            }
            if(DebugLog.isInDebugMode())
                DebugLog.v("---", "initDiskCache()", "---");
        }
    }

    /**
     * IOExceptions from the disk cache reach the caller; with no disk cache the stream is neither
     * read nor closed, so the caller still owns it.
     */
    public static void putInputStream(String key, InputStream inputStream) throws IOException{
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "putInputStream()", key, inputStream, "---");
        if(sDiskCache != null){
            sDiskCache.put(key, inputStream);
        }
    }

    /**
     * Returns null when there is no disk cache or the lookup throws; the failure is only logged as
     * a warning.
     */
    public static InputStream getInputStream(String key){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "getInputStream()", key, "---");
        InputStream stream = null;
        if(sDiskCache != null){
            try{
                stream = sDiskCache.getInputStream(key);
            }
            catch (Exception ex) {
                DebugLog.w(ex);
            }
        }

        return stream;
    }


    /**
     * Either cache may still be null if initCache never ran, so each is checked on its own.
     */
    public static void clearCache(){
        if(sImageCache != null){
            sImageCache.clear();
        }
        if(sDiskCache != null){
            sDiskCache.clear();
        }
    }

    public static File createDefaultCacheDir(Context context){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "createDefaultCacheDir()", context, "+++");
        File cache = null;
        if(context != null){
            Context appContext = context.getApplicationContext();
            if(appContext != null){
                // An existing folder is reused; the mkdirs result is only logged, and the File is
                // returned whether or not creation worked.
                cache = new File(appContext.getCacheDir(), SMART_CACHE);
                boolean bCreatedCache = false;
                if(!cache.exists()){
                    bCreatedCache = cache.mkdirs();
                }
                if(DebugLog.isInDebugMode())
                    DebugLog.v("---", "createDefaultCacheDir()", cache, bCreatedCache, "---");
            }
        }
        return cache;
    }

    public static long calculateDiskCacheSize(File dir){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "calculateDiskCacheSize()", dir, "---");
        // Starts at the minimum, so a path that StatFs rejects yields 5 MB.
        long size = MIN_DISK_CACHE_SIZE;
        try{
            StatFs stats = new StatFs(dir.getAbsolutePath());
            // Uses the total block count, not the free space. Example: a 16 GB volume gives about
            // 327 MB, clamped to 50 MB; a 200 MB volume gives 4 MB, raised to 5 MB.
            long available = ((long)stats.getBlockCount()) * stats.getBlockSize();
            // Target 2% of the total space.
            size = available / 50;
        }
        catch (IllegalArgumentException e) {}

        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    /**
     * Pixel memory of a bitmap. On older releases it is computed as row bytes times height, e.g. a
     * 100x50 ARGB_8888 bitmap has 400 * 50 = 20000 bytes; a null bitmap throws.
     */
    public static int getBitmapSize(Bitmap bitmap){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            return bitmap.getByteCount();
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
