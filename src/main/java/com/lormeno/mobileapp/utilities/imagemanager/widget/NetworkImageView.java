/*
 * Image view that loads from http(s) URLs through ImageManager, from drawables bundled with the
 * app, or from local URIs and paths decoded on a background task, with optional rounded corners.
 * Rounding needs a size: the minimum width and height set through this view, or else its measured
 * size. If neither is known yet, onLayout rounds later. bResourceImage marks images this view
 * should round itself, and bRounded stops an image from being wrapped twice. Results of local
 * loads are reported to the stored ImageLoadListener.
 */
package com.lormeno.mobileapp.utilities.imagemanager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;
import com.lormeno.mobileapp.utilities.imagemanager.RoundedCornersDrawable;

import java.io.File;

public class NetworkImageView extends ResizeCropImageView{
    /** Prefix of URLs that are loaded from the network */
    public static final  String HTTP = "http";
    /**
     * Listener for the latest request, read again when the background decode finishes.
     */
    private ImageManager.ImageLoadListener mImageLoadCallback;
    /**
     * Passed to the Context constructors of RoundedCornersDrawable, so locally rounded images
     * treat it as a percentage of the smaller side.
     */
    private float mRoundedCornerRadius;
    /**
     * Set only through the setMinimumWidth/Height overrides; 0 means unset, and rounding falls
     * back to the measured size.
     */
    private int mMinimumWidth;
    private int mMinimumHeight;
    /**
     * At most one local decode runs at a time; starting another cancels the previous one.
     */
    private LoadLocalImageTask mLoadLocalImageTask;
    /**
     * When true, onLayout rounds the current image if that has not been done yet.
     */
    private boolean bResourceImage;
    private Context mContext;
    /**
     * Reset whenever a new resource or bitmap is set, and set once rounding is applied or the load
     * is handed to ImageManager.
     */
    private boolean bRounded;

    public NetworkImageView(Context context){
        super(context);
        mContext = context;
    }

    public NetworkImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        if(mRoundedCornerRadius > 0 && bResourceImage && !bRounded){
            if(DebugLog.isInDebugMode())
                DebugLog.d("onLayout() - rounding corners.");
            roundResourceImage();
        }
    }

    /**
     * The flags are set before the drawable changes, so a layout that follows can round it if no
     * size is known yet.
     */
    public void setImageResource(int resId, float roundedCornerRadius){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "setBackgroundResource()", resId, roundedCornerRadius, "---");
        mRoundedCornerRadius = roundedCornerRadius;
        bResourceImage = true;
        bRounded = false;
        setImageResource(resId);
        if((mMinimumWidth > 0 && mMinimumHeight > 0) || (getMeasuredWidth() > 0 && getMeasuredHeight() > 0)){
            roundResourceImage();
        }
    }

    /**
     * Any failure is only logged, and the image stays unrounded.
     */
    private void roundResourceImage(){
        try{
            roundImageCorners(getDrawable(), mRoundedCornerRadius);
        }
        catch (Exception ex) {
            DebugLog.ex(ex);
        }
        catch (OutOfMemoryError er){
            DebugLog.ex(er);
        }
    }

    public void loadImage(String url){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "loadImage(url)", url, "---");
        loadImage(url, 0, null);
    }

    public void loadImage(String url, ImageManager.ImageLoadListener callback){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "loadImage(url, callback)", url, callback, "---");
        loadImage(url, 0, callback);
    }

    public void loadImage(String url, int roundedCornerRadius, ImageManager.ImageLoadListener callback){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "loadImage(url, roundedCornerRadius)", url, roundedCornerRadius, "---");
        mRoundedCornerRadius = roundedCornerRadius;
        mImageLoadCallback = callback;
        if(TextUtils.isEmpty(url) || url.toLowerCase().startsWith(HTTP)){
            loadImageFromManager(url, mRoundedCornerRadius, mImageLoadCallback);
        }
        else{
            // A name without a path refers to a drawable bundled with the project
            if(!url.contains("/")){
                setImageResource(ImageUtils.getDrawableFromProject(mContext, url), mRoundedCornerRadius);
                if(mImageLoadCallback != null){
                    // Success is reported right away because setting a resource happens
                    // synchronously.
                    mImageLoadCallback.onSuccess();
                }
            }
            else{
                // The Uri path passes radius 0 to the manager, but mRoundedCornerRadius keeps this
                // value, and the background task reads it to round the decoded bitmap.
                loadImage(Uri.parse(url), mImageLoadCallback);
            }
        }
    }

    /**
     * Also used by the background task. bResourceImage lets onLayout round later when no size is
     * known yet.
     */
    public void loadImage(Bitmap bitmap, float roundedCornerRadius){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "loadImage(bitmap, roundedCornerRadius)", bitmap, roundedCornerRadius, "---");
        bRounded = false;
        mRoundedCornerRadius = roundedCornerRadius;
        bResourceImage = true;
        setImageBitmap(bitmap);
        if((mMinimumWidth > 0 && mMinimumHeight > 0) || (getMeasuredWidth() > 0 && getMeasuredHeight() > 0)){
            // Percentage rounding of a bitmap uses the bitmap's own size, not the view's.
            roundImageCorners(bitmap, roundedCornerRadius);
        }
    }

    public void loadImage(Uri imageUri){
        if(DebugLog.isInDebugMode())
            DebugLog.v(7, "loadImage(uri)", imageUri);
        loadImage(imageUri, null);
    }

    /**
     * The image is cleared before loading, so nothing old shows while the decode runs.
     */
    public void loadImage(Uri imageUri, ImageManager.ImageLoadListener callback){
        if(DebugLog.isInDebugMode())
            DebugLog.v(7, "loadImage(uri)", imageUri);
        mImageLoadCallback = callback;
        setImageDrawable(null);
        loadImageFromManager(imageUri, 0.0f, callback);
    }

    /**
     * Non-empty strings go to ImageManager with the radius, and bRounded is set so that this view
     * never rounds that image again. Uri and File objects are decoded locally. On out-of-memory
     * the manager's memory cache is trimmed and the view stays empty.
     */
    private void loadImageFromManager(Object object, float roundedCornerRadius, ImageManager.ImageLoadListener callback){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "loadImageFromManager()", object, callback, "---");
        setImageDrawable(null);
        if(object != null){
            // Asks the manager to cancel any earlier request tied to this view before starting a
            // new one.
            cancelImage();
            try{
                if(object instanceof String && !TextUtils.isEmpty((String)object)){
                    ImageManager.loadImage(this, (String)object, mMinimumWidth, mMinimumHeight, roundedCornerRadius, callback);
                    bRounded = true;
                }
                else{
                    loadLocalImage(object);
                }
            }
            catch (OutOfMemoryError oof){
                DebugLog.ex(oof, "Uh-oh, Out of Memory");
                ImageManager.trimMemoryCache();
            }
        }
    }

    public void cancelImage(){
        ImageManager.cancelRequest(this);
    }

    private void roundImageCorners(Object object, float roundedCornerRadius){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "roundImageCorners()", object, roundedCornerRadius, "---");
        // A radius of 0 still wraps the image, with square corners. Each dimension falls back to
        // the measured size on its own; e.g. minimum 120x0 with measured 300x80 gives 120x80.
        if(object != null && mContext != null && roundedCornerRadius >= 0){
            RoundedCornersDrawable drawable = null;
            int width = mMinimumWidth;
            int height = mMinimumHeight;
            DebugLog.d("Minimum", width, height);
            if(width == 0) width = getMeasuredWidth();
            if(height == 0) height = getMeasuredHeight();
            DebugLog.d("Rounded corners", width, height);
            // Does nothing if the image was already rounded or handed to ImageManager.
            if(width > 0 && height > 0 && !bRounded){
                try{
                    if(object instanceof Drawable){
                        // The Drawable branch scales the bitmap to the view size; the Bitmap
                        // branch keeps the bitmap's own size.
                        drawable = new RoundedCornersDrawable(mContext, (Drawable)object, width, height, roundedCornerRadius);
                    }
                    else if(object instanceof Bitmap){
                        Bitmap bitmap = (Bitmap)object;
                        drawable = new RoundedCornersDrawable(mContext, bitmap, bitmap.getWidth(), bitmap.getHeight(), roundedCornerRadius);
                    }
                }
                catch (OutOfMemoryError er){
                    DebugLog.ex(er);
                }
            }
            DebugLog.d(drawable);
            if(drawable != null){
                bRounded = true;
                setImageDrawable(drawable);
            }
        }
    }

    /**
     * Only a Uri or a File yields a path; any other object, such as a String, starts no task.
     */
    private void loadLocalImage(Object object){
        if(mLoadLocalImageTask != null){
            mLoadLocalImageTask.cancel(true);
        }
        if(object != null){
            String uri = null;
            if(object instanceof Uri){
                uri = object.toString();
            }
            else if(object instanceof File){
                uri = ((File)object).getPath();
            }

            if(!TextUtils.isEmpty(uri)){
                mLoadLocalImageTask = new LoadLocalImageTask();
                mLoadLocalImageTask.execute(uri);
            }
        }
    }

    @Override
    public void setMinimumWidth(int minWidth){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "setMinimumWidth()", minWidth, "---");
        mMinimumWidth = minWidth;
        super.setMinimumWidth(minWidth);
    }

    @Override
    public void setMinimumHeight(int minHeight){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "setMinimumHeight()", minHeight, "---");
        mMinimumHeight = minHeight;
        super.setMinimumHeight(minHeight);
    }

    private class LoadLocalImageTask extends AsyncTask<String, Void, Bitmap>{

        @Override
        protected Bitmap doInBackground(String... params){
            if(DebugLog.isInDebugMode())
                DebugLog.v("+++", "doInBackground()", params, "---");
            Bitmap bitmap = null;
            try{
                // Decoded with the view's current width and height as the target size.
                bitmap = ImageManager.decodeSampledBitmapFromFile(mContext, params[0], getWidth(), getHeight());
            }
            catch (OutOfMemoryError er){
                DebugLog.ex(er);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result){
            // A positive radius goes through loadImage(Bitmap, float), which resets bRounded and
            // rounds now or at the next layout. A null result just leaves the view empty.
            if(mRoundedCornerRadius > 0){
                loadImage(result, mRoundedCornerRadius);
            }
            else{
                setImageBitmap(result);
            }

            // Success or failure depends only on whether the decode returned a bitmap.
            if(mImageLoadCallback != null){
                if(result != null){
                    mImageLoadCallback.onSuccess();
                }
                else{
                    mImageLoadCallback.onError();
                }
            }
        }
    }
}
