/*
 * Picasso Downloader that looks for an image URL in three sources in turn: a standalone asset
 * directory managed by CacheManager, then the CacheUtils disk cache, then the network. The disk
 * cache is created on the first load, guarded by a lock shared by all instances. A network
 * response is written into the disk cache unless it is marked no-store, and is then read back from
 * it. One redirect is followed; any other status of 300 or more gives a null response.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.net.Uri;

import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.cache.CacheUtils;
import com.squareup.picasso.Downloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader implements Downloader {

	private final Context mContext;
	
	public ImageDownloader(Context context) {
		
		// Only the application context is kept, so an Activity passed in is not retained.
		mContext = context.getApplicationContext();
		
	}
	
	static final int URL_CONNECTION_DEFAULT_READ_TIMEOUT = 20000;// 20 seconds
	static final int URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT = 15000;// 15 seconds

    /* IMAGE DOWNLOADING STUFF
     */
	final static String CACHE_CONTROL_HEADER = "Cache-Control";
	final static String NO_STORE = "no-store";

    private final static String ACCEPT_HEADER_KEY = "Accept";
    private final static String ACCEPT_HEADER_ALL_VALUE = "*/*";

    /**
     * Static, so one lock guards the shared disk-cache setup across every downloader instance.
     */
    private static final Object mLock = new Object();
	
    /**
     * Open the specified {@link java.net.URL} for the specified {@code uri}.
     */
    protected HttpURLConnection openConnection(Uri uri) throws IOException {
    	DebugLog.method(DebugLog.START_END_METHOD, uri);
        // Opening does not connect; the request is sent on the first getResponseCode or
        // getInputStream call.
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();

        // Accept any content type
        conn.setRequestProperty(ACCEPT_HEADER_KEY, ACCEPT_HEADER_ALL_VALUE);
        
        conn.setConnectTimeout(URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT);
		conn.setReadTimeout(URL_CONNECTION_DEFAULT_READ_TIMEOUT);
        
        return conn;
    }
    /*
     * (non-Javadoc)
     * @see com.squareup.picasso.Downloader#load(android.net.Uri, int)
     */
    @Override
     public Response load(Uri uri, int networkPolicy) throws IOException {
    	DebugLog.method(DebugLog.START_END_METHOD, uri, networkPolicy);
    	
    	installCacheIfNeeded(mContext);
		InputStream inputStream = null;
    	boolean fileExistsInStandaloneDir = false;
    	boolean fromCache = true;
    	String url = uri.toString();
		
		/*
		 * Check if image is in the standalone directory
		 */
		String fileName = CacheUtilities.toInternalKey(url) + CacheUtilities.getExtensionFromUrl(url);
		CacheManager cacheInstance = CacheManager.getInstance(mContext);
		fileExistsInStandaloneDir = cacheInstance.isAssetInStandaloneDir(fileName);
		if(fileExistsInStandaloneDir) {
			inputStream = cacheInstance.getStandaloneFileIS(mContext, fileName);
		}
		
		/*
		 * Check the Cache
		 */
        if (inputStream == null) {
        	// Tried when the standalone file is absent or could not be opened.
        	inputStream = CacheUtils.getInputStream(url);
        }

        if (DebugLog.isInDebugMode()) DebugLog.d("Cached inputStream =", inputStream);
      
        // When the standalone file exists the network is skipped, even if neither lookup gave a
        // stream, so the response may carry a null stream.
        if (inputStream == null && !fileExistsInStandaloneDir) {
        	// If we get here there were no config app images in standalone directory
        	// or in the cache - pull image from the network
        	HttpURLConnection connection = openConnection(uri);
        	
        	int responseCode = connection.getResponseCode();    
            if (DebugLog.isInDebugMode()) DebugLog.d("responseCode =", responseCode);
         
            // Codes below 300 go on to reading. 301, 302 and 303 go through one redirect, and any
            // other status closes the connection and returns null.
            if (responseCode >= 300) {
                switch(responseCode) {
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        connection = handleRedirect(connection);
                        if(connection == null) {
                            // Redirection was unsuccessful
                            return null;
                        }
                        break;
                    default:
                        connection.disconnect();
                        return null;
                }
            }
            
            try {
				inputStream = connection.getInputStream();
				//Don't cache files with Cache-Control "no-store" response header
			    final String cacheControl = connection.getHeaderField(CACHE_CONTROL_HEADER);
			    // The header check ignores case, so "private, No-Store" skips caching.
			    if(cacheControl == null || !cacheControl.toLowerCase().contains(NO_STORE)) {
				    CacheUtils.putInputStream(uri.toString(), inputStream);
			    }
			} catch (Exception e) {
				// A failure here leaves inputStream as it was, possibly null, and the code goes on
				// to the disk lookup.
				DebugLog.ex(e);
			}
            
            fromCache = false;
            
            InputStream diskInputStream = CacheUtils.getInputStream(uri.toString());
            // Only when both streams exist is the network stream closed and replaced by the cached
            // copy.
            if(inputStream != null && diskInputStream != null) {
            	inputStream.close();
            	inputStream = diskInputStream;
            }
        }

        DebugLog.method(DebugLog.END_METHOD, inputStream);
        // A content length of -1 tells Picasso the size is unknown.
        return new Response(inputStream, fromCache, -1);
        
    }
    
    private HttpURLConnection handleRedirect(HttpURLConnection connection) {
        /**
        * Handle redirect countermeasures
        */
        String location = connection.getHeaderField("Location");
        try {
           connection.disconnect();
           connection = openConnection(Uri.parse(location));

            int resp = connection.getResponseCode();
            if (DebugLog.isInDebugMode()) DebugLog.d("responseCode =", resp);
            // A second redirect or an error status ends the chain with null.
            if (resp >= 300) {
                connection = null;
            }
        } catch (Exception e) {
            DebugLog.ex(e);
            connection = null;
        }

        return connection;
    }
    
    private static void installCacheIfNeeded(Context context) {
    	DebugLog.method(DebugLog.START_END_METHOD, context);
    	
		// Double-checked: the unlocked test skips locking once the cache exists, and the locked
		// test stops two threads from setting it up twice.
		if (CacheUtils.sDiskCache == null) {
			synchronized (mLock) {
				if (CacheUtils.sDiskCache == null) {
                    CacheUtils.initDiskCache(context);
				}
			}
		}
        
    }
    
    @Override public void shutdown() {
     	// Nothing is released here; only the call is logged.
     	DebugLog.method(DebugLog.START_END_METHOD);
    }
    
}
