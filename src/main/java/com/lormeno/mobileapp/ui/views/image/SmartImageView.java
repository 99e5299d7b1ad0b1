/*
 * Loads a view's image over HTTP. setImageUrl wraps the URL in a WebImage and queues a
 * SmartImageTask on a shared pool. The task's main-thread callback sets the bitmap if one was
 * decoded and then signals the caller's listener.
 */
package com.lormeno.mobileapp.ui.views.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that downloads its image from a URL in the background.
 */
public class SmartImageView extends ImageView {

    /**
     * One pool of two threads is shared by every view, so at most two downloads run at once and
     * the rest wait in its queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    public SmartImageView(Context context) {
        super(context);
    }

    /** Downloads the image, shows it, then tells the listener (also when the download failed). */
    public void setImageUrl(String url, final SmartImageTask.OnCompleteListener listener) {
        sExecutor.execute(new SmartImageTask(getContext(), new WebImage(url), new SmartImageTask.OnBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // A failed download leaves the view's current image in place.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }));
    }

    private static class WebImage implements SmartImage {
        private final String mUrl;

        WebImage(String url) {
            mUrl = url;
        }

        @Override
        public Bitmap getBitmap(Context context) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                InputStream in = connection.getInputStream();
                try {
                    // decodeStream returns null for data it can't decode, and that null reaches
                    // the callback just like a failed download.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or an HTTP error status that makes
                // getInputStream throw, is logged with the URL and turned into null.
                DebugLog.ex(e, mUrl);
                return null;
            }
        }
    }
}
