package com.lormeno.mobileapp.utilities.imagemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.cache.CacheUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * An image manager used for loading and caching images.
 *
 */
public final class ImageManager {

    /**
     * Pixel sizes that setupImageSizes() copies into AppConstants in pairs: small 200/100, medium
     * 600/220, large 1200/440 (main size, then thumbnail).
     */
    public static final int IMG_LARGE_SIZE = 1200;
    public static final int IMG_LARGE_THUMBNAIL_SIZE = 440;
    public static final int IMG_MEDIUM_SIZE = 600;
    public static final int IMG_MEDIUM_THUMBNAIL_SIZE = 220;
    public static final int IMG_SMALL_SIZE = 200;
    public static final int IMG_SMALL_THUMBNAIL_SIZE = 100;
    public static final int MAX_IMAGE_UPLOAD_SIZE = 800;

    /** The PUBLIC uri location for captured images.  */
    public static Uri sOutputFileUri;

    /** The reference to the picasso caching library. */
    private static Picasso sPicasso;

	private ImageManager() {
		// Nothing to do here...this is a static class
	}

    /**
     * Initialization method for the image manager.  This Highly recommended to be invoked
     * in the parent activity (even if the parent activity is a partial fragment.
     * @param context  The pertinent application context.
     * @param debugEnabled  Flag to turn on debug messages within picasso.
     * @return True if the initialize succeeded, otherwise false.
     */
    public static boolean init(Context context, boolean debugEnabled) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "init()",
                       context,
                       "---");
        }

        // Returns false only for a null context. The cache is set up again on every call, but the
        // Picasso instance is built only once, so debugEnabled only takes effect on the first
        // successful call.
        boolean isInited = false;
        if (null != context) {
            CacheUtils.initCache(context);
            isInited = true;
            if (null == sPicasso) {
                // Picasso shares CacheUtils.sImageCache as its memory cache, so trimMemoryCache()
                // and getBitmapFromCache() see the same bitmaps Picasso stores.
                sPicasso = new Picasso.Builder(context).memoryCache(CacheUtils.sImageCache)
                        .downloader(new ImageDownloader(context))
                        .build();
                sPicasso.setDebugging(debugEnabled);
            }
        }
        return isInited;
    }

    /**
     * Trim the memory cache, releasing all the memory being used in the package and clear
     * the entire image cache.
     */
    public static void trimMemoryCache() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "trimMemoryCache()",
                       "---");
        }

        // Only the memory cache is cleared here; clearCache() also covers the disk cache.
        if ( null != CacheUtils.sImageCache) {
            CacheUtils.sImageCache.clear();
        }

        // Also cleanup garbage
        System.gc();
    }

    /**
     * Clear the entire disk and memory cache.
     */
    public static void clearCache() {
        CacheUtils.clearCache();
    }

    /**
     * Verify the parameters so we don't crash on a null reference.
     * @param imageView The imageView to verify
     * @param urlPath   The filename/urlPath to verify.
     * @return True if everything verifies, otherwise false.
     */
    private static boolean verify(ImageView imageView, Object urlPath) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "verify()",
                       imageView,
                       urlPath,
                       "---");
        }

        boolean verified = false;
        // Rejects a null view, a null source or an empty String. Any other non-null object passes,
        // whatever its type, so callers must dispatch on the type themselves.
        if ( !(urlPath instanceof String && TextUtils.isEmpty((String) urlPath))
                && null != imageView
                && null != urlPath) {

            // Must have a valid picasso object
            if (null == sPicasso) {
                // Lazy init from the view's application context with debugging off, so loading
                // works even if init() was never called. The application context keeps the shared
                // Picasso from holding on to the view's activity.
                Context context = imageView.getContext();
                if (null != context) {
                    init(context.getApplicationContext(), false);
                }
            }
            // True only once a Picasso instance exists. Every sPicasso use below relies on this
            // check.
            verified = (null != sPicasso);
        }
        return verified;
    }

    /**
     * Load an image asynchronously.
     * @param imageView The image view to load the image into (must be not null).
     * @param url       The url (i.e. http://myimage.png)  (must be not null).
     */
    public static void loadImage(final ImageView imageView, String url) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "loadImage(imageView, url)",
                       imageView,
                       url,
                       "---");
        }

        final String imageUrl = ImageUtils.validateUrl(url);
        if (verify(imageView, imageUrl)) {
            // Unlike the other overloads this one does not call noFade(), so Picasso's default
            // fade-in applies.
            sPicasso.load(imageUrl).into(imageView);
        }
    }

    /**
     * Load an image asynchronously, optionally notify the caller of sucess or fail.
     * @param imageView The image view to load the image into (must be not null).
     * @param url       The url (i.e. http://myimage.png)  (must be not null).
     * @param listener  The  optional listener for success or fail notification.
     */
    public static void loadImage(final ImageView imageView,
                                 String url,
                                 final ImageLoadListener listener) {
        // A radius of 0.0f means no rounding transformation.
        loadImage(imageView, url, 0.0f, listener);
    }

    /**
     * Load an image asynchronously with optionally rounded corners
     * @param imageView            The image view to load the image into (must be not null).
     * @param url                  The url (i.e. http://myimage.png)  (must be not null).
     * @param roundedCornerRadius  The corner radius to round or 0.0f for no rounding.
     */
    public static void loadImage(final ImageView imageView,
                                 String url,
                                 final float roundedCornerRadius) {
        loadImage(imageView, url, roundedCornerRadius, null);
    }

    /**
     * Load an image asynchronously with optionally rounded corners and allow optionally notify
     * for the caller of sucess or fail.
     * @param imageView            The image view to load the image into (must be not null).
     * @param url                  The url (i.e. http://myimage.png)  (must be not null).
     * @param roundedCornerRadius  The corner radius to round or 0.0f for no rounding.
     * @param listener             The  optional listener for success or fail notification.
     */
    public static void loadImage(final ImageView imageView,
                                 String url,
                                 final float roundedCornerRadius,
                                 final ImageLoadListener listener) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "loadImage(imageView, url, roundedCornerRadius, listener)",
                       imageView,
                       url,
                       roundedCornerRadius,
                       listener,
                       "---");
        }

        final String imageUrl = ImageUtils.validateUrl(url);
        if (verify(imageView, imageUrl)) {
            Callback callback = getCallBack(listener);
            // The radius is truncated to an int here, e.g. 4.7f becomes 4. A value such as 0.5f
            // passes this check but rounds with a radius of 0. The other overloads pass the float
            // unchanged.
            if (roundedCornerRadius > 0) {
                sPicasso.load(imageUrl)
                        .transform(new RoundedCornersTransformation((int) roundedCornerRadius))
                        .noFade()
                        .into(imageView, callback);
            } else {
                sPicasso.load(imageUrl).noFade().into(imageView, callback);
            }
        }
    }

    /**
     * Load an image asynchronously with optionally rounded corners and allow optionally notify
     * for the caller of success or fail. If both width and height are greater than
     * zero (0) then the image will be resized to that dimension, otherwise the original image
     * will be used.
     * @param imageView            The image view to load the image into (must be not null).
     * @param url                  The url (i.e. http://myimage.png)  (must be not null).
     * @param listener             The  optional listener for success or fail notification.
     */
    public static void loadImage(final ImageView imageView,
                                 String url,
                                 final int width,
                                 final int height,
                                 final float roundedCornerRadius,
                                 final ImageLoadListener listener) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "loadImage(imageView, url, width, height," +
                               "roundedCornerRadius, listener)",
                       imageView,
                       url,
                       width,
                       height,
                       roundedCornerRadius,
                       listener,
                       "---");
        }

        // Both dimensions must be positive to resize. For example, 300 x 0 falls back to the
        // unsized overload and loads the original size.
        if (0 < width && 0 < height) {
            final String imageUrl = ImageUtils.validateUrl(url);
            if (verify(imageView, imageUrl)) {
                Callback callback = getCallBack(listener);
                if (roundedCornerRadius > 0) {
                    sPicasso.load(imageUrl)
                            .resize(width, height)
                            .transform(new RoundedCornersTransformation(roundedCornerRadius))
                            .noFade()
                            .into(imageView, callback);
                } else {
                    sPicasso.load(imageUrl)
                            .resize(width, height)
                            .noFade()
                            .into(imageView, callback);
                }
            }
        } else {
            loadImage(imageView, url, roundedCornerRadius, listener);
        }
    }

    /**
     * A general load image manager that can handle either a local
     * or remote string, uri, or local file path or fully qualified uri.
     * @param imageView The imageview to apply the image to.
     * @param object    The source of the image which may b e local or remote.
     * @param cornerRadius  The optional corner radius to customize the image
     *                      (in lieu of zero pixel corners)
     */
    public static void loadImage(ImageView imageView,
                                 Object object,
                                 float cornerRadius) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "loadImage(object, target)",
                       imageView,
                       object,
                       cornerRadius,
                       "---");
        }

        // String and File sources go straight to Picasso. Uri sources go through loadLocalImage(),
        // which resolves the Uri to a file and applies its rotation. Any other type passes
        // verify() but loads nothing.
        if (verify(imageView, object)) {
            DebugLog.d(object.getClass().getSimpleName());
            if (cornerRadius > 0) {
                if (object instanceof String) {
                    sPicasso.load((String)object)
                            .noFade()
                            .transform(new RoundedCornersTransformation(cornerRadius))
                            .into(imageView);
                } else if (object instanceof Uri) {
                    loadLocalImage(imageView, (Uri) object, cornerRadius);
                } else if (object instanceof File) {
                    sPicasso.load((File)object)
                            .noFade()
                            .transform(new RoundedCornersTransformation(cornerRadius))
                            .into(imageView);
                }
            } else {
                if (object instanceof String) {
                    sPicasso.load((String)object)
                            .noFade()
                            .into(imageView);
                } else if (object instanceof Uri) {
                    // cornerRadius is not positive here, so loadLocalImage() adds no rounding.
                    loadLocalImage(imageView, (Uri) object, cornerRadius);
                } else if (object instanceof File) {
                    sPicasso.load((File)object)
                            .noFade()
                            .into(imageView);
                }
            }
        }
    }

    /**
     * Load an image from the device by looking up the bitmap via local content uri.  This is
     * NOT thread safe so recommened throw this into a task to get some load off of the UI thread.
     * @param imageView The imageview to apply the image to.
     * @param uri       The local content provider Uri
     * @param cornerRadius  The optional corner radius to customize the image
     *                       (in lieu of zero pixel corners)
     */
    public static void loadLocalImage(ImageView imageView, final Uri uri, float cornerRadius) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "loadLocalImage()",
                       imageView,
                       uri,
                       cornerRadius,
                       "---");
        }

        if (verify(imageView, uri)) {

            // Only OutOfMemoryError is caught; exceptions thrown while resolving the Uri to a file
            // reach the caller.
            try {
                File imageFile = ImageUtils.getFileFromURI(imageView.getContext(), uri);
                DebugLog.d(imageFile);

                // The rotation comes from the resolved file, so the displayed image matches the
                // file's stored orientation instead of the raw pixel layout.
                float imageRotation =  ImageUtils.getImageRotation(imageFile);
                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("Image Rotation", imageRotation);
                }
                if (cornerRadius > 0) {
                    sPicasso.load(imageFile)
                            .noFade()
                            .rotate(imageRotation)
                            .transform(new RoundedCornersTransformation(cornerRadius))
                            .into(imageView);
                } else {
                    sPicasso.load(imageFile)
                            .noFade()
                            .rotate(imageRotation)
                            .into(imageView);
                }

            } catch (OutOfMemoryError ex) {
                DebugLog.ex(ex, "Uh oh, OOM");
            }
        }
    }

    /**
     * Load the image with a file handle (file system image).
     * @param imageView The image view to load the image into (must be not null).
     * @param file      The file handle of the image.
     */
    public static void loadImage(final ImageView imageView, File file) {
        // A null listener still produces a callback; it just notifies nobody.
        loadImage(imageView, file, null);
    }

    /**
     * Load the image with a file handle (file system image) and optionally notify of success or fail
     * for the caller via listener) .
     * @param imageView The image view to load the image into (must be not null).
     * @param file      The file handle of the image.
     * @param listener  The optional listener for success or fail notification.
     */
    public static void loadImage(final ImageView imageView,
                                 File file,
                                 final ImageLoadListener listener) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "loadImage()",
                       imageView,
                       file,
                       listener,
                       "---");
         }
        if (verify(imageView, file)) {
            Callback callback = getCallBack(listener);
            sPicasso.load(file).noFade().into(imageView, callback);
        }
    }

    /**
     * Load the image with a context and content location.
     * @param context   The active context
     * @param url       The content's location.
     */
    public static void loadImage(Context context, final String url) {
        // This overload skips verify(), so init() must already have run. Loading into a throwaway
        // ImageView only serves to get the image into Picasso's caches. The url is passed without
        // validateUrl().
        if (null != context)  {
            // First cache this...load the image to a dummy;
            ImageView iv = new ImageView(context);
            sPicasso.load(url).noFade().into(iv);
        }
    }
    /**
     * Returns null when the string cannot be parsed or the load fails; the exception is only
     * logged.
     */
    public static Bitmap loadImageByLocalUri(Context context, String localURI){
		Bitmap bitmap = null;
	    
		try{			 
			Uri uri = Uri.parse(localURI);
			bitmap = loadImageByLocalUri(context, uri);
		}catch(Exception ex){
			DebugLog.ex(ex);
		}
		return bitmap;
    }
    public static Bitmap loadImageByLocalUri(Context context, Uri uri){

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "loadImageByLocalUri()", context,
                                                       uri,
                                                       "---");
        }

        Bitmap bitmap = null;
        try {

            // The whole file is decoded at full size before rotation, which is why
            // OutOfMemoryError is caught as well. Any Exception or OOM yields null.
            File targetFile = ImageUtils.getFileFromURI(context, uri);

            // Load it
            Bitmap decodedBitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath());

            // Perform image manipulations
            Bitmap rotatedBitmap = rotateImage(decodedBitmap,
                    ImageUtils.getImageRotation(targetFile),
                    800.0);
            bitmap = rotatedBitmap;
        } catch (Exception ex) {
            DebugLog.ex(ex);
        } catch (OutOfMemoryError ex) {
            DebugLog.ex(ex, "Uh oh, OOM");
        }
        return bitmap;
    }

    /**
     * Grab a bitmap from the current cactches.
     * @param imageUrl  The filename looked up by (could be a url)
     * @return  The bitmap  if available, otherwise null.
     */
    public static Bitmap getBitmapFromCache(String imageUrl) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getBitmapFromCache()",
                               imageUrl,
                               "---");
        }

        // Lookup order: memory cache, then disk cache (both keyed by the validated url), then a
        // decode of the raw imageUrl as a file path.
        final String url = ImageUtils.validateUrl(imageUrl);
        Bitmap bitmap = null;
        if (null != CacheUtils.sImageCache && !TextUtils.isEmpty(url)) {
            bitmap = CacheUtils.sImageCache.get(url);
        }

        // The disk lookup runs even when the url is empty. If getBitmap() returns null, the
        // chained call throws, the exception is caught, and the lookup falls through to the file
        // decode.
        if (null == bitmap && null != CacheUtils.sDiskCache) {
            try {
                bitmap = CacheUtils.sDiskCache.getBitmap(url).getBitmap();
            } catch (Exception ex) {
                DebugLog.ex(ex);
            }
        }

        if (null == bitmap) {
            // BitmapFactory returns null when the path is not a decodable image, so the result can
            // still be null.
            bitmap = BitmapFactory.decodeFile(imageUrl);
        }
        return bitmap;
    }

    /**
     * Get the image from the caches and save it to a file.
     * @param imageUrl  The url of the bitmap, expected to be in the cache.
     * @param filename The filename excluding path of the saved file.
     * @return path to saved file if successful, otherwise null.
     */
    public static String saveFromCacheToFile(String imageUrl, String filename) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "saveFromCacheToFile()",
                               imageUrl,
                               filename,
                               "---");
        }

        String filepath = null;
        Bitmap bitmap = getBitmapFromCache(imageUrl);
        // A cache miss or an empty filename returns null without touching storage.
        if (null != bitmap && !TextUtils.isEmpty(filename)) {
            FileOutputStream fos = null;

            try {
                File file = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        filename);
                // An existing file with the same name is overwritten. The output is always JPEG at
                // quality 80, whatever extension the filename has.
                if (file.exists() || file.createNewFile()) {
                    // The image is encoded into memory before the output stream is opened, so an
                    // existing file is not truncated if compression throws.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    fos = new FileOutputStream(file);
                    fos.write(bitmapdata);
                    // The path is set only after the write succeeds. A failure in close() alone
                    // still returns the path.
                    filepath = file.getAbsolutePath();
                }
            } catch (Exception ex) {
                DebugLog.ex(ex);
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        DebugLog.ex(ex);
                    }
                }
            }
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", filepath);
        }
        return filepath;
    }

    public static Bitmap rotateImage(Bitmap picture, int imageRotation, double imageCaptureSize ) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "rotateImage()",
                       picture,
                       imageRotation,
                       imageCaptureSize,
                       "---");
        }
        return ImageUtils.rotateImage(picture, imageRotation, imageCaptureSize);
    }

    public static Bitmap roundImageCorners(Bitmap bitmap, int roundPX) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "roundImageCorners(bitmap)",
                       bitmap,
                       roundPX,
                       "---");
        }

        return ImageUtils.roundCorners(bitmap, roundPX);
    }

    public static Bitmap roundImageCorners(Drawable drawable, float roundPX) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "roundImageCorners(drawable)",
                    drawable,
                    roundPX,
                    "---");
        }

        // Use defaults for w and h
        return ImageUtils.roundCorners(drawable, roundPX, 0, 0);
    }

    public static Bitmap roundImageCorners(Drawable drawable,
                                           float roundPX,
                                           int w, int h) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "roundImageCorners(drawable)",
                    drawable,
                    roundPX,
                    "---");
        }

        return ImageUtils.roundCorners(drawable, roundPX, w, h);
    }

    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap originalBitmap,
                                                       int width,
                                                       int height,
                                                       int maxDimension) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "decodeSampledBitmapFromBitmap()",
                       originalBitmap,
                       width,
                       height,
                       maxDimension,
                       "---");
        }
        return ImageUtils.decodeSampledBitmapFromBitmap(originalBitmap, width, height, maxDimension);
    }

    public static Bitmap decodeSampledBitmapFromFile(Context context,
                                                     String imgFilePath,
                                                     int reqWidth,
                                                     int reqHeight) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "decodeSampledBitmapFromFile()",
                               context,
                               imgFilePath,
                               reqWidth,
                               reqHeight,
                               "---");
        }
        int width = reqWidth;
        int height = reqHeight;

        // Non-positive sizes fall back to AppConstants.imageMediumSize (200, 600 or 1200 once
        // setupImageSizes() has run). For example, a request of (0, 400) decodes at
        // (imageMediumSize, 400).
        if ( width < 1) width = AppConstants.imageMediumSize;
        if (height < 1) height = AppConstants.imageMediumSize;

        return ImageUtils.decodeSampledBitmapFromFile(context, imgFilePath, width, height);
    }

    public static Bitmap getBitmapFromSelectPhotoIntent(Context context, Intent data) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getBitmapFromSelectPhotoInent()",
                               context,
                               data,
                               "---");
        }
        return ImageUtils.getBitmapFromSelectPhotoIntent(context, data);
    }

    public static ByteArrayBody getImageDataByteArrayByURL(Context context,
                                                           String imageFileURL,
                                                           int maxSize) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getImageDataByteArrayByUrl()",
                               context,
                               imageFileURL,
                               maxSize,
                               "---");
        }
        return ImageUtils.getImageDataByteArrayByURL(context, imageFileURL,  maxSize);
    }

    public static ByteArrayBody getImageDataByteArray(String imageURL, int maxSize) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getImageDataByteArray()",
               imageURL,
               maxSize,
               "---");
        }

        // This variant validates the name first; getImageDataByteArrayByURL() passes its string
        // through unchanged.
        String imageFileName = ImageUtils.validateUrl(imageURL);
        return ImageUtils.getImageDataByteArray(imageFileName,  maxSize);
    }

    /**
     * Cancel an image load request that has been started.
     * @param imageView The image receiving the image.
     */
    public static void cancelRequest(ImageView imageView) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "cancelRequest()",
                       imageView,
                       "---");
        }

        // Does nothing if Picasso was never initialised or the view is null.
        if (null != sPicasso && null !=  imageView) {
            sPicasso.cancelRequest(imageView);
        }
    }

    /**
     * An interface for success of fail.
     */
    public interface ImageLoadListener {
        void onSuccess();
        void onError();
    }

    /**
     * Get the callback and notification method for sucess or fail load.
     * @param listener  The listener to be notified.
     * @return  The picasso callback to be use for notifications.
     */
    private static Callback getCallBack(final ImageLoadListener listener) {
        // Always returns a non-null callback, even for a null listener, so callers can pass it to
        // into() without a check. Picasso invokes these on the main thread.
        return new Callback() {
            @Override
            public void onSuccess() {
                if (DebugLog.isInDebugMode()) {
                     DebugLog.v("+++", "onSuccess()",
                                "---");
                }

                if ( null != listener) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError() {
                if (DebugLog.isInDebugMode()) {
                    DebugLog.v("+++", "onError()",
                               "---");
                }

                if ( null != listener) {
                    listener.onError();
                }
            }
        };
    }

    /**
     * A helper method to process the result of a select or camera operation, the optimally the
     * activities onActivityResult client overriding imp simply pass along the results of this
     * method with their parameters.
     * @param requestCode   The request code
     * @param resultCode    The result of the operation (if negative or cancelled then expect
     *                      an invalid image.
     * @param data          The data return from the operation if succesfull.
     * @return The photo or image data if successful.
     */
    public static Intent processActivityResult(Activity activity,
                                               ImageRetriever smartImageRetriever,
                                               int requestCode,
                                               int resultCode,
                                               Intent data) {
        // The intent is returned unchanged, and no callback is made, when the activity is null,
        // the result is not RESULT_OK, or the request code is not one of the three handled below.
        Intent imageData = data;
        if (null != activity) {
            if (resultCode == Activity.RESULT_OK) {
                boolean invokeCallback = false;
                // For camera results the image was written to sOutputFileUri, which was set before
                // the camera was launched. The result intent is passed on unchanged.
                if (requestCode == ImageRetriever.IMAGE_REQUEST_OPEN_CAMERA
                        || requestCode == ImageRetriever.IMAGE_REQUEST_OPEN_PG_CAMERA) {

                    DebugLog.d("Captured image");
                    invokeCallback = true;

                } else if (requestCode == ImageRetriever.IMAGE_REQUEST_OPEN_SMART_CAMERA) {

                    String filePath = data.getStringExtra("key_smartcamera_filepath");
                    DebugLog.d("Internal cam image: filePath=" + filePath);

                    // The smart camera reports a plain file path. It replaces sOutputFileUri, and
                    // null is returned, so the receiver must read the image from sOutputFileUri
                    // rather than the intent.
                    sOutputFileUri = Uri.parse(new File(filePath).toString());

                    imageData = null;
                    invokeCallback = true;

                } else if (requestCode == ImageRetriever.IMAGE_REQUEST_OPEN_GALLERY ) {

                    DebugLog.d("Selected image");
                    Bitmap bitmap = ImageManager.getBitmapFromSelectPhotoIntent(activity, data);
                    if (null == bitmap) {
                        imageData = null;
                    } else {
                        // The decoded bitmap is added to the caller's own intent under
                        // KEY_IMAGE_DATA.
                        data.putExtra(ImageRetriever.KEY_IMAGE_DATA, bitmap);
                    }
                    invokeCallback = true;

                }

                // Handled request codes always invoke the retriever, even with null data, e.g. a
                // gallery pick that failed to decode.
                if (invokeCallback && null != smartImageRetriever) {
                    smartImageRetriever.imageRetrieved(imageData);
                }
            }
        }

        return imageData;
    }

    /**
     * Setup the image sizes based on current available memory.  The target goals of course are:
     *      1. Don't run out of memory the device memory provided
     *      2. Give the iceberg as big of cake as possible (defined here as the largest possible
     *         image capture size given the provided constraints of objective 1 and available
     *         memory.
     *
     * @param context   Pertinent application context.
     */
    public static void setupImageSizes(Context context) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setupImageSizes()",
                       context,
                       "---");
        }

        if (null != context) {
            long availableMemory = AppUtility.getAvailableMemory(context);

            DebugLog.d("availableMemory", availableMemory);

            // Large is the default setting.
            if (availableMemory <= 300000000L) {
                // Bands by available memory: up to 300000000 gives small sizes, up to 520000000
                // gives medium, and anything above gives large. For example, 400000000 yields 600
                // and 220. A null context leaves AppConstants untouched.
                AppConstants.imageMediumSize = IMG_SMALL_SIZE;
                AppConstants.imageThumbnailSize = IMG_SMALL_THUMBNAIL_SIZE;
            } else if (availableMemory <= 520000000L) {
                AppConstants.imageMediumSize = IMG_MEDIUM_SIZE;
                AppConstants.imageThumbnailSize = IMG_MEDIUM_THUMBNAIL_SIZE;
            } else {
                AppConstants.imageMediumSize = IMG_LARGE_SIZE;
                AppConstants.imageThumbnailSize = IMG_LARGE_THUMBNAIL_SIZE;
            }

            DebugLog.d("imageCaptureSize=", AppConstants.imageMediumSize,
                       "imageThumbnail=", AppConstants.imageThumbnailSize);
        }
    }
}
