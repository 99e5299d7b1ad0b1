/*
 * Meant to run on a worker thread, where mImage.getBitmap does the slow loading. The result is
 * then posted to the main looper so that mListener may touch views; a null bitmap is passed on the
 * same way.
 */
package com.lormeno.mobileapp.ui.views.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets a SmartImage's bitmap off the main thread and hands it back on the main thread.
 */
public class SmartImageTask implements Runnable {

    public interface OnCompleteListener {
        void onComplete();
    }

    interface OnBitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final SmartImage mImage;
    private final OnBitmapListener mListener;

    SmartImageTask(Context context, SmartImage image, OnBitmapListener listener) {
        // Keeps the application context, so a queued task holds on to no activity.
        mContext = context.getApplicationContext();
        mImage = image;
        mListener = listener;
    }

    @Override
    public void run() {
        final Bitmap bitmap = mImage.getBitmap(mContext);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onBitmap(bitmap);
            }
        });
    }
}
