/*
 * Static helpers that turn image sources (MediaStore URIs, file paths, URLs, resources, drawables,
 * byte arrays) into bitmaps sized and rotated for display or upload. The usual path goes like
 * this: getFileFromURI resolves a URI to a file, the bitmap is decoded (with a sample size from
 * calculateInSampleSize when bounded), the EXIF angle from getImageRotation is applied, then it is
 * resized and, for upload, compressed to JPEG at IMAGE_QUALITY inside a ByteArrayBody. The class
 * holds only constants, so calls need no setup or order. Several helpers recycle the bitmap they
 * are given once they produce a new one, so callers must keep only the returned bitmap.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Has no instances and no mutable fields; every member is a static helper or a constant.
 */
public final class ImageUtils
{
	/**
	 * Private so the class cannot be instantiated.
	 */
	private ImageUtils()
	{
	}
	
	/**
	 * rotateImage(Bitmap, int, double) treats a positive scalarValue as the new width, so 800
	 * turns a 1600x1200 bitmap into 800x600.
	 */
	public static final double DEFAULT_SCALAR_VALUE = 800;
	/**
	 * Width and height bounds that getBitmapFromSelectPhotoIntent hands to
	 * decodeSampledBitmapFromFile.
	 */
	private static final int MAX_IMAGE_WIDTH = 600; // pixels
	private static final int MAX_IMAGE_HEIGHT = 800; // pixels
	/**
	 * Passed as maxDim to decodeSampledBitmapFromBitmap by both upload helpers.
	 */
	private static final int MAX_DIM_SIZE = 1024;
    /**
     * JPEG quality on the 0 to 100 scale; every compress call in this class uses it.
     */
    private static final int IMAGE_QUALITY = 80;
	
	// orientation constants
	public static final int NINETY = 90 ;
	/**
	 * Together with NINETY, these are the only non-zero angles getImageRotation returns, and they
	 * are fed directly to Matrix rotation.
	 */
	public static final int ONE_EIGHTY = 180;
	public static final int TWO_SEVENTY = 270;
	
	// support file extensions
	private static final String[] IMAGE_EXTENSIONS = new String[]
	{ ".jpg", ".gif", ".png", ".jpeg", ".bmp" };
	
	
	/**
	 * Encodes only spaces, e.g. "a b.jpg" becomes "a%20b.jpg"; other reserved characters pass
	 * through unchanged.
	 */
	public static String validateUrl(String urlStr)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "validateUrl()", urlStr);
		}
		
		// The empty default keeps null and empty input away from replace, so both give "".
		String returnValue = "";
		if (!TextUtils.isEmpty(urlStr))
		{
			returnValue = urlStr.replace(" ", "%20");
		}
		
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("---", returnValue);
		}
		
		return returnValue;
	}
	
	
    /**
     * A plain BitmapDrawable returns its own bitmap. Anything else is painted onto a new ARGB_8888
     * bitmap at its intrinsic size. A null drawable gives null.
     */
    protected static Bitmap getBitmapFromDrawable(Drawable drawable)
    {
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getBitmapFromDrawable()", drawable);
		}
		
    	Bitmap bitmap = null;
    	if (drawable == null)
    	{
    		bitmap = null;
    	}
    	else if ((drawable instanceof BitmapDrawable) && !(drawable instanceof RoundedCornersDrawable))
    	{
    		// simply return the bitmapdrawable bitmap
    		bitmap =  ((BitmapDrawable)drawable).getBitmap();
    	}
    	else
    	{
        	// create a new bitmap and draw inside of it
    		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(bitmap);
    		// Bounds match the new canvas so the drawable fills the whole bitmap.
    		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    		drawable.draw(canvas);
    	}
    	
		// The null check only gates the exit log; the returned value is unaffected.
		if (drawable != null && DebugLog.isInDebugMode())
		{
			DebugLog.v("---", bitmap);
		}
		
        return bitmap;
    }
	
	
	/**
	 * Looks up the MediaStore DATA column for the URI to get a filesystem path. With no context, a
	 * null cursor or any exception, it falls back to treating the URI string itself as a path, so
	 * it returns a File in every case except a null URI.
	 */
	public static File getFileFromURI(Context c, Uri imageContentUri)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getFileFromURI()", c, imageContentUri);
		}
		
		File fileFromURI = null;
        // A null imageContentUri makes toString throw here, before any fallback can apply.
        if (c == null)
        {
        	// If we received incorrect input values,
        	// return a new file from the stringified
        	// URI
        	fileFromURI = new File(imageContentUri.toString());
        }
        else
        {
	        // Translate the modern content: uri to a legacy file: uri
	        String filePath = null;
	        String[] proj = { MediaStore.Images.Media.DATA };
			try
			{
		        Cursor cursor = c.getContentResolver().query(imageContentUri, proj, null, null, null);
		        if (cursor != null)
		        {
		            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            // The result of moveToFirst is ignored. On an empty cursor, getString throws,
		            // and a null DATA value makes new File throw; the catch below turns both into
		            // the string fallback.
		            cursor.moveToFirst();
		            filePath = cursor.getString(columnIndex);
		            fileFromURI = new File(filePath);
		        }
		        else
		        {
		        	// if the returned cursor is null, return a new file created
		        	// from the stringified URI (all else has failed)
		        	fileFromURI = new File(imageContentUri.toString());
		        }
			}
			catch (Exception e)
			{
	        	// if either the query or the cursor throws
	        	// an exception, assign a new file from the
	        	// URI object (all else has failed)
				fileFromURI = new File(imageContentUri.toString());
			}
        }
        
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("---", fileFromURI);
		}
		
        return fileFromURI;
	}
	
	
	/**
	 * Opens the URL and decodes the stream on the calling thread, so it blocks for the whole
	 * download. Malformed URLs, network errors and undecodable data are logged and give null.
	 */
	public static Drawable getDrawableFromUrlAsync(String urlStr)
	{
		Drawable d = null;

		try
		{
			URL url = new URL(urlStr);
			// "src" is only the source name given to the decoded drawable.
			d = Drawable.createFromStream(url.openStream(), "src");
		}
		catch (Exception e)
		{
			DebugLog.ex(e);
		}

		return d;
	}
	
	
    /**
     * getImageRotation - returns the rotation value of the image at this File path.
     * @param File path 
     * @return Integer rotation value, rounded to the nearest 90 degree increment
     */
	public static int getImageRotation(File imageFile)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getImageRotation()", imageFile);
		}
		
		int rotation = 0;
		// A null file returns 0 without touching EXIF data.
		if (imageFile != null)
		{
			rotation = getImageRotation(imageFile.getPath());
		}
		
		return rotation;
	}
	
	
	/**
	 * Reads the EXIF orientation tag and maps only the three pure rotation values to 90, 180 or
	 * 270. Normal, flipped, transposed or unknown orientations, an invalid path and any read error
	 * all give 0.
	 */
	public static int getImageRotation(String fullFilePath) 
	{
		int returnValue = 0;
		if (AppUtility.isValidString(fullFilePath))
		{
	        try 
	        {
	            ExifInterface exif = new ExifInterface(fullFilePath);
	            // A missing tag defaults to ORIENTATION_NORMAL and so yields 0.
	            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

	            if (DebugLog.isInDebugMode())
	            {
	            	DebugLog.d("orientation", orientation);
	            }

	            switch(orientation) 
                 {
                     case ExifInterface.ORIENTATION_ROTATE_90:
	                        returnValue = NINETY;
	                        break;
	                    case ExifInterface.ORIENTATION_ROTATE_180:
	                    	returnValue = ONE_EIGHTY;
	                        break;
	                    case ExifInterface.ORIENTATION_ROTATE_270:
	                    	returnValue = TWO_SEVENTY;
	                        break;
	             }
	         } 
	         catch (Exception ex) 
	         {
	            DebugLog.ex(ex);
	         }
		}
		
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("---", returnValue);
		}
		
	 	return returnValue;
	}
	
	
	/**
	 * Scales first, then rotates. With scalarValue 0 and rotation 0 the same bitmap comes back
	 * untouched. After a rotation, both the pre-rotation bitmap and the caller's bitmap are
	 * recycled.
	 */
	protected static Bitmap rotateImage(Bitmap bitmap, int rotation, double scalarValue)
	{
		Bitmap returnBitmap = bitmap;
		if (bitmap != null)
		{
			// adjust the rotation if necessary (image preview
			// for some devices upside down)
			returnBitmap = bitmap;

			if (scalarValue > 0)
			{
				// Height keeps the aspect ratio: 1600x1200 with scalarValue 800 gives ratio 0.5
				// and a 800x600 result.
				double scaleRatio = scalarValue / bitmap.getWidth();
				int newHeight = (int) ((bitmap.getHeight()) * scaleRatio);
				returnBitmap = Bitmap.createScaledBitmap(bitmap, (int) scalarValue, newHeight, true);
			}
			
			if (rotation != 0)
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				Bitmap rotatedBitmap = Bitmap.createBitmap(returnBitmap, 0, 0, returnBitmap.getWidth(),
						returnBitmap.getHeight(), matrix, true); // rotating bitmap
				// Recycling happens only after createBitmap has copied the pixels into
				// rotatedBitmap.
				returnBitmap.recycle();
				if (rotatedBitmap != bitmap)
				{
					bitmap.recycle();
				}
				returnBitmap = rotatedBitmap;
			}
			
		}

		return returnBitmap;
	}
	
	/**
	 * Converts the drawable and delegates. For a BitmapDrawable this passes the drawable's own
	 * bitmap, which the overload below may recycle. A null drawable gives null.
	 */
	protected static Bitmap roundCorners(Drawable drawable, float roundCornerRadius, int width, int height)
	{
		Bitmap roundedCornersBitmap = null;
		
		// test input data first
		Bitmap bitmap = getBitmapFromDrawable(drawable);
		if (bitmap != null)
		{
			roundedCornersBitmap = roundCorners(bitmap, roundCornerRadius, width, height);
		}
		
		return roundedCornersBitmap;
	}
	
	
	/**
	 * Zero width and height select the radius-only RoundedCornersDrawable constructor below.
	 */
	protected static Bitmap roundCorners(Bitmap bitmap, float roundCornerRadius)
	{
		return roundCorners(bitmap, roundCornerRadius, 0, 0);	// Use default bounds
	}
	
	
	/**
	 * Returns the input unchanged when it is null or the radius is not positive. Width and height
	 * are used only when both are positive. The result is rendered through getBitmapFromDrawable,
	 * which skips its shortcut for RoundedCornersDrawable so the rounding is drawn.
	 */
	protected static Bitmap roundCorners(Bitmap bitmap, float roundCornerRadius, int width, int height)
	{
		RoundedCornersDrawable drawable;
		Bitmap roundBitmap = bitmap;
		
		if ((bitmap != null) && (roundCornerRadius > 0))
		{
			if (width > 0  && height > 0)
			{
				drawable = new RoundedCornersDrawable(bitmap, width, height, roundCornerRadius);
			}
			else
			{
				drawable = new RoundedCornersDrawable(bitmap, roundCornerRadius);
			}
			
			roundBitmap = getBitmapFromDrawable(drawable);
			if (roundBitmap != bitmap)
			{
				// May cause issues if the original bitmap is still required elsewhere
				try
				{
					// The source is recycled only when rendering produced a different bitmap, so
					// callers must not reuse it afterwards.
					bitmap.recycle();
				}
				catch (NoSuchMethodError ex)
				{
					DebugLog.ex(ex);
				}
			}
		}
		
		return roundBitmap;
	}
	
	
	/**
	 * Scales an in-memory bitmap so its longer side is at most maxCaptureSize, keeping the aspect
	 * ratio and never enlarging. The input is not recycled, and an OutOfMemoryError gives null.
	 */
	protected static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight, int maxDim)
    {
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "decodeSampledBitmapFromBitmap()", bitmap, reqWidth, reqHeight, maxDim);
		}
		
		Bitmap returnBitmap = null;
		
		if (bitmap != null)
		{
			double width;
			double height;
			try
			{
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
			catch (NullPointerException ex)
			{
				width = reqWidth;
				height = reqHeight;
				ex.printStackTrace();
			}

			// determine limiting dimension and it's size
			int maxCaptureSize = reqWidth;
			if (maxDim < reqWidth)
			{
				maxCaptureSize = (maxDim < reqHeight) ? reqHeight : maxDim;
			}

			// determine new width and height
			int w;
			int h;
			// Square images take the else branch. Example: 3000x2000 with a cap of 800 gives w=800
			// and h=(int)(800/3000.0*2000)=533.
			if (width > height)
			{
				w = (width > maxCaptureSize ? maxCaptureSize : (int) width);
				h = (int) (w / width * height);
			}
			else
			{
				h = (height > maxCaptureSize ? maxCaptureSize : (int) height);
				w = (int) (h / height * width);
			}
			if (DebugLog.isInDebugMode())
			{
				DebugLog.d("MaxCaptureSize:", maxCaptureSize, "targetMaxDim:", maxDim, "Width:", width, " scaled to w: ", w,  "Height:", height, " scaled to h: ", h);
			}
			
			try
			{	
				returnBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
			catch(OutOfMemoryError er)
			{
				DebugLog.ex(er, "Out of Memory");
				returnBitmap = null;
			}
		}
		
    	return returnBitmap;
    }
	
	
	/**
	 * Two-pass decode: a bounds-only pass reads the dimensions, calculateInSampleSize picks a
	 * reduction, and the full decode runs at that reduced resolution. transformResult then applies
	 * the EXIF rotation and fits the result into reqWidth x reqHeight. A missing file passes null
	 * through, and an OutOfMemoryError gives null.
	 */
	protected static Bitmap decodeSampledBitmapFromFile(Context context, String imageUrl, int reqWidth, int reqHeight)
    {

		Bitmap original = null;
	 	
		try
		{
			File file = getFileFromURI(context, Uri.parse(imageUrl));
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this returns null and only fills options.outWidth and
			// options.outHeight.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options); // get dimensions of file e.g. w and h set on options
			
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			
			// Get the orientation of the bitmap for later
			int rotation = getImageRotation(file);
			
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			original = transformResult(bitmap, rotation, reqWidth, reqHeight);
		}
		catch (OutOfMemoryError err)
		{
			DebugLog.ex(err);
		}

		
	 	return original;
    }
	
	
	
	/**
     * calculate sample size for scaling down huge images for memory
     */
    protected static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
		// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        DebugLog.d("options outheight=", options.outHeight, ", options outwidth=", options.outWidth);
        
        // Sampling starts only when the source exceeds the request. Landscape images use
        // height/reqHeight and others use width/reqWidth. The size then grows by one until pixels
        // divided by size squared are at most twice the requested pixel count.
        if ((height > reqHeight) || (width > reqWidth))
        {
	    	// Example: 4000x3000 against 600x800 gives round(3.75)=4, and 12,000,000/16=750,000
	    	// fits the 960,000 cap, so the result is 4. A rounded 0 is lifted by the loop, because
	    	// dividing by zero gives Infinity.
	    	inSampleSize = (width > height) ? Math.round((float) height / reqHeight) : Math.round((float) width / reqWidth);
	        
	        final float totalPixels = width * height;
	
	        // we'll anticipate cropping from the first baseline target height size
	        // demand for the final image (reqWidth, reqHeight)
	        final float totalReqPixelsCap = (reqWidth * reqHeight) * 2; // x2 to anticipate crop area and request
	
	        while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) 
	        {
	            inSampleSize++;
	        }
        }

        return inSampleSize;
    }
    
    /**
     * Get a Bitmap from the media-store given the passed in Intent.
     * @param context
     * @param data
     * @return
     */
    protected static Bitmap getBitmapFromSelectPhotoIntent(Context context, Intent data)
    {
    	final int TARGET_WIDTH = ImageUtils.MAX_IMAGE_WIDTH;
    	final int TARGET_HEIGHT = ImageUtils.MAX_IMAGE_HEIGHT;
    	
    	String filePath = null;
    	Bitmap bitmap = null;
    	
    	if (context != null && data != null)
    	{
	    	// The URI becomes a path string, which decodeSampledBitmapFromFile parses back into a
	    	// Uri. A null URI gives an empty path and a null bitmap.
	    	filePath = convertMediaUriToPath(context, data.getData());
	    	if (!TextUtils.isEmpty(filePath))
	    	{
	    		bitmap = decodeSampledBitmapFromFile(context, filePath, TARGET_WIDTH, TARGET_HEIGHT);
	    	}
    	}
    	
    	return bitmap;
    }


    //
    // This will return a scaled image based on {View view} size 
    // if a null is returned, the intent's data could not be opened
    public static Bitmap getScaledBitmapFromImagePickIntent(Context context, View view, Intent data)
    {
    	Bitmap bitmap = null;
    	InputStream fd = null;
    	
    	if (context != null && data != null)
    	{
	    	try
	    	{
	    		// Reads through the ContentResolver stream, so no filesystem path is needed. An
	    		// unopenable URI lands in the catch and returns null.
	    		fd = context.getContentResolver().openInputStream(data.getData());
	    		bitmap = BitmapFactory.decodeStream(fd);
	    		
	    		// scaleImage fills the view using the larger of the two ratios, so one side of the
	    		// result can exceed the view.
	    		bitmap = scaleImage(bitmap, view.getWidth(), view.getHeight(), bitmap.getWidth(), bitmap.getHeight());
	    	}
	        catch (FileNotFoundException fnfe){} // Do nothing
    	}
    	
    	return bitmap;
    }
    
    
    /**
     * Returns "" rather than null when the context or URI is missing or no file resolves, which is
     * why callers test with TextUtils.isEmpty.
     */
    public static String convertMediaUriToPath(Context context, Uri uri)
    {
    	File file = null;
    	String filePath = "";
    	if (context != null && uri != null)
    	{
	    	file = getFileFromURI(context, uri);
	    	if (file != null)
	    	{
	    		filePath = file.getPath();
	    	}
    	}
    	
    	return filePath;
    }
	
	
	/**
	 * Upload pipeline: resolve the file, decode it at full resolution, apply the EXIF rotation,
	 * cap the longer side, then JPEG-encode it at IMAGE_QUALITY and name the body after the URL. A
	 * null URL, failed decode, zero-sized image, failed compression or OutOfMemoryError gives
	 * null.
	 */
	protected static ByteArrayBody getImageDataByteArrayByURL(Context context, String imageDataUrl, int scalar)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getImageDataByteArrayByURL: imageDataUrl=", imageDataUrl, scalar, "---");
		}
		
		// don't allow null urls
		ByteArrayBody body = null;
		if (imageDataUrl != null)
		{
			// create the actual file from the passed in url ( must be existing asset file or external directory) 
			Uri localUri = Uri.parse(imageDataUrl);
			File imageFile = getFileFromURI(context, localUri);
			if (imageFile != null)
			{
				String path = imageFile.getAbsolutePath();
				if (AppUtility.isValidString(path))
				{		
					// get the byte array from the image
					try
					{
						Bitmap imagedata = BitmapFactory.decodeFile(path);
						if (imagedata != null)
						{
							// don't allow images with no height or width
							int rawWidth = imagedata.getWidth();
							int rawHeight = imagedata.getHeight();
							if (rawWidth > 0 && rawHeight > 0)
							{
								// determine the rotation of the image
								int rotation = getImageRotation(imageFile);
								
								// rotate (use original bitmap)
								imagedata = rotateImage(imagedata, rotation, 0);
								
								// scale bitmap as needed
								imagedata = decodeSampledBitmapFromBitmap(imagedata, scalar, scalar, MAX_DIM_SIZE);
			
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								boolean success = imagedata.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, baos);
								if (success)
								{
									// return bitmap and byte array
									byte[] imgByte = baos.toByteArray();
									// imageDataUrl becomes the file name of the multipart part.
									body = new ByteArrayBody(imgByte, imageDataUrl);
								}
							}
						}
					}
					catch (OutOfMemoryError err)
					{
						DebugLog.ex(err);
					}
				}
			}
		}
		
		return body;
	}
	
	
	/**
	 * Same encoding as getImageDataByteArrayByURL, but the source is the bitmap
	 * ImageManager.getBitmapFromCache returns for the URL, and no EXIF rotation is applied. The
	 * cached bitmap is not recycled, and a cache miss gives null.
	 */
	protected static ByteArrayBody getImageDataByteArray(String imageDataUrl, int scalar)
	{
		Bitmap imagedata = ImageManager.getBitmapFromCache(imageDataUrl);
		
		ByteArrayBody body = null;
		if (imagedata != null)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				imagedata = decodeSampledBitmapFromBitmap(imagedata, scalar, scalar, MAX_DIM_SIZE);
				if (imagedata != null)
				{
					// The boolean result of compress is not checked, so a failed encode yields
					// whatever bytes were written.
					imagedata.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, baos);
					byte[] imgByte = baos.toByteArray();
					if (imgByte != null)
					{
						body = new ByteArrayBody(imgByte, imageDataUrl);
					}
				}
			}
			catch (OutOfMemoryError err)
			{
				DebugLog.ex(err);
			}
		}
		
		return body;
	}

    /**
     * Retrieves a unique filename built from the back office package id, the mbo id and a GUID
     * @param mboId the mbo id
     * @return unique filename
     */
    public static String getUniqueFileName(String mboId) 
    {
        // Plain concatenation with no separators. It needs SmartApplication.sAppCredentials to be
        // set, and a null mboId is inserted as "null".
        String fileName = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId + mboId
                + AppUtility.getGUIDAsString();
        return fileName;
    }
	
	
	/**
	 * Fits the bitmap inside maxWidth x maxHeight using the smaller ratio, which can enlarge it,
	 * and applies the rotation in the same createBitmap call. Example: 1000x750 into 600x800 gives
	 * ratios 0.6 and 1.067, so the result is 600x450, or 450x600 after a 90-degree rotation. The
	 * fit uses the unrotated sides.
	 */
	protected static Bitmap transformResult(Bitmap bitmap, int rotation, int maxWidth, int maxHeight)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "transformResult()", bitmap, rotation, maxWidth, maxHeight);
		}
		
		Bitmap result = bitmap;

		if (bitmap != null)
		{
			final int inWidth = result.getWidth();
			final int inHeight = result.getHeight();
			final Matrix matrix = new Matrix();

			if (DebugLog.isInDebugMode())
			{
				DebugLog.d("inWidth", inWidth, "inHeight", inHeight);
			}

			// A zero bound disables scaling, as does an exact size match on both sides.
			if (maxWidth != 0 && maxHeight != 0 && (maxWidth != inWidth || maxHeight != inHeight))
			{
				final float widthRatio = (float)maxWidth / inWidth;
				final float heightRatio = (float)maxHeight / inHeight;
				final float scale = (widthRatio < heightRatio) ? widthRatio : heightRatio;

				if (DebugLog.isInDebugMode())
				{
					DebugLog.d("widthRatio", widthRatio, "heightRatio", heightRatio, "scale", scale);
				}

				matrix.preScale(scale, scale);
			}

			if (rotation != 0)
			{
				matrix.preRotate(rotation);
			}

			final Bitmap outBitmap = Bitmap.createBitmap(result, 0, 0, inWidth, inHeight, matrix, false);

			// The identity check covers createBitmap returning the source itself, so the only copy
			// is never recycled. Otherwise the input is recycled.
			if (outBitmap != result)
			{
				result.recycle();
				result = outBitmap;
			}

			if (DebugLog.isInDebugMode())
			{
				if (result != null)
				{
					DebugLog.d(result.getWidth(), result.getHeight());
				}
				DebugLog.v("---", result);
			}
		}
		
		return result;
	}
    
    
	// Helper method to get a scale image
	// No caching of the bitmap
    public static Bitmap scaleImage(Bitmap usedBitmap, int desiredImageWidth, int desiredImageHeight, int usedImagewidth, int usedImageHeight)
    {
		Matrix matrix = new Matrix();
		float scaleX = (float) desiredImageWidth / usedImagewidth;
		float scaleY = (float) desiredImageHeight / usedImageHeight;
		float scale = (scaleX >= scaleY) ? scaleX : scaleY;

		matrix.postScale(scale, scale);

		return Bitmap.createBitmap(usedBitmap, 0, 0, usedImagewidth, usedImageHeight, matrix, true);
    }
    
    // Helper method to shrink the image size of a file
    public static byte[] shrinkImageSize(byte[] image)
    {
    	// The scale is not capped at 1, so a 320x240 image is enlarged to 853x640, just as
    	// 1200x900 shrinks to 853x640.
    	final int MAX_IMAGE_SIZE = 640; // Constant block constrain
		Bitmap alteredBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		alteredBitmap = ImageUtils.scaleImage(alteredBitmap, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE, 
				alteredBitmap.getWidth(), alteredBitmap.getHeight());
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		alteredBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, stream);
		return stream.toByteArray();
    }
    
    // Helper method to rotate an image
    public static Bitmap rotateImage(Bitmap usedBitmap, int degrees, boolean isMirrored)
    {
    	Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		if (isMirrored)
			matrix.preScale(1.0f, -1.0f);
    	return Bitmap.createBitmap(usedBitmap, 0, 0, usedBitmap.getWidth(), usedBitmap.getHeight(), matrix, true);
    }

    public static void scanMediaForGallery(Context context, File file)
    {
        // A null MIME array lets the scanner infer the type from the file extension. The callback
        // only logs the scanned path.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener()
        {
            @Override
            public void onScanCompleted(String path, Uri uri) { DebugLog.d("MediaScannerConnection", "scanned=" + path + ""); }
        });
    }

    /**
     * Adds a MediaStore row for the file labelled image/jpeg regardless of its actual format. The
     * returned URI is discarded.
     */
    public static void updatePhoneGallery(Context context, File file)
    {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA,file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Resize image and also resize width to fit screen first. **/
    public static Drawable resizeImage(Activity ctx, int resId)
    {
        Drawable drawable = null;
        try
        {
			// Any failure, including a resource that is not a BitmapDrawable and so fails the
			// cast, is logged and returns null.
			Display disp = ctx.getWindowManager().getDefaultDisplay();
			double deviceWidth = disp.getWidth();
			BitmapDrawable bd = (BitmapDrawable) ctx.getResources().getDrawable(resId);
			double imageHeight = bd.getBitmap().getHeight();
			double imageWidth = bd.getBitmap().getWidth();

			// The width is matched to the device and the height follows the ratio: a 540x300 image
			// on a 1080-wide display gives ratio 2 and 1080x600.
			double ratio = deviceWidth / imageWidth;
			int scaleHeight = (int) (imageHeight * ratio);

			Bitmap bMap = BitmapFactory.decodeResource(ctx.getResources(), resId);
			// getResizedBitmap takes the height before the width.
			drawable = new BitmapDrawable(ctx.getResources(), getResizedBitmap(bMap, scaleHeight, (int) deviceWidth));
        }
        catch (OutOfMemoryError er) { DebugLog.ex(er); }
        catch (Exception e) { DebugLog.ex(e); }

        return drawable;
    }

	/** Helper method to resize the Bitmap **/
	private static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
	{
		Bitmap resizedBitmap = null;
        try
        {
			int width = bm.getWidth();
			int height = bm.getHeight();
			// Width and height are scaled independently, so the aspect ratio can change. Any
			// failure returns null.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        }
		catch (OutOfMemoryError  er) { DebugLog.ex(er); }
		catch (Exception e) { DebugLog.ex(e); }

		return resizedBitmap;
	}

    /** Returns the drawable from the project resources. **/
    public static int getDrawableFromProject(Context context, String drawableName)
    {
		String tempDrawableName = removeImageFileExtension(drawableName);

		String packageName = context.getPackageName();
		// Resource names carry no extension, hence the stripping above. getIdentifier returns 0
		// when no drawable of that name exists.
		int IDdrawable = context.getResources().getIdentifier(tempDrawableName, "drawable", packageName);

		return IDdrawable;
    }

    /** Removes the image extension from the strImageName string. **/
    public static String removeImageFileExtension(String strImageName)
    {
		String imageName = (strImageName != null) ? strImageName : "";

		// Removes the first listed extension found anywhere in the name, e.g. "icon.png" becomes
		// "icon". The match is case-sensitive, so "ICON.PNG" is unchanged, and null gives "".
		for (String ext : IMAGE_EXTENSIONS)
		{
			if (strImageName != null && strImageName.contains(ext))
			{
				imageName = strImageName.replace(ext,"");
				break;
			}

		}

		return imageName;
    }

}
