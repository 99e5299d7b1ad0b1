/*
 * Writes JPEG images into an app-named folder under the context's cache directory, with an
 * optional public copy on external storage. The constructor fixes the folder and a time-based file
 * name, so one instance always targets the same file and each save or copy overwrites it.
 * saveBitmapToImagesJPG compresses a Bitmap there and duplicateImageByUrl copies the bytes behind
 * a content Uri there; each returns the absolute cache path, or null when an exception stops it
 * early.
 */
package com.lormeno.mobileapp.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SmartLocalImage {
	private File				mLocalFile;
	private Context				mContext;
	private String				mSubFolder;
	private String				mImgFolder;
	private String				mFileName;
	
	private static final int	QUALITY_100			= 100;
	/**
	 * Quality 80 is used for the cache copy and 100 for the public copy.
	 */
	private static final int	QUALITY_80			= 80;

//============================================================================
	public SmartLocalImage(Context context, String subFolder, String preFix){
		mContext	= context;
		mSubFolder	= subFolder;
		mImgFolder	= SmartApplication.sAppName;
		
		// Example: subFolder "scans" gives <cache>/scans/<app name>, while an invalid subFolder
		// drops that level.
		String dirPath = context.getCacheDir()+"/";
		if (AppUtility.isValidString(mSubFolder)){
			dirPath +=mSubFolder+"/";
		}
		dirPath	+= mImgFolder;

		// A failed mkdirs is only logged; a later write into the missing folder then throws and is
		// caught by the save methods.
		File dir	= new File(dirPath);
		if (!dir.isDirectory()) {
			if (!dir.mkdirs()) {
				DebugLog.d("Fail mkdir: "+dirPath);
			}
		}

		// create file object with path
		mFileName	= getTimeBasedJpgFileName(preFix);
		// The seconds-based name is chosen once here, not on each save.
		mLocalFile	= new File(dir, mFileName);
	}
    
//============================================================================
	public String saveBitmapToImagesJPG(Bitmap bitmap, boolean savePublicly) {
		String result = null;
		
		FileOutputStream	fo0			= null;
		FileOutputStream	fo1			= null;
		try {
			// Opening the stream truncates any earlier image at this path.
			fo0			= new FileOutputStream(mLocalFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_80, fo0);
			
			//save media to gallery
			result = mLocalFile.getAbsolutePath();
			// The cache path is already in result here, so an exception in the public copy still
			// returns it, while a failure opening the cache file returns null.
			if (savePublicly) {
				String mediaFolder	= null;
				// Public folder is <external storage>/<back-office package id>/ followed by
				// subFolder if valid, otherwise by the app name folder.
				if (AppUtility.isValidString(mSubFolder)){
					mediaFolder	= SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId+ "/" + mSubFolder;
				}else{
					mediaFolder	= SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId+ "/" + mImgFolder;
				}
				
				File savePath		= new File(Environment.getExternalStorageDirectory(), mediaFolder);
				if (!savePath.isDirectory()) {
					if (!savePath.mkdirs()) {
						DebugLog.d("Fail mkdir: "+mediaFolder);
					}
				}
				
				File savePathFile	= new File(savePath, mFileName);
				fo1					= new FileOutputStream(savePathFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_100, fo1);
				// let gallery app knows this file in 3rd party android gallery app.
				ImageUtils.updatePhoneGallery(mContext, savePathFile);
				
				DebugLog.d("ext path="+savePathFile.getAbsolutePath());
			}
		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			// Both streams are flushed and closed here whichever way the try ended; a close error
			// is logged, not thrown.
			try {
				if (fo0 != null) {
					fo0.flush();
					fo0.close();
				}
				if (fo1 != null) {
					fo1.flush();
					fo1.close();
				}
			} catch (Exception e) {
				DebugLog.e(e);
			}
		}
		
		DebugLog.d("result="+result);
		return result;
	}
	
//============================================================================
		public String duplicateImageByUrl(Uri mediaUrl) {
			String result = null;
			try{
				InputStream is = mContext.getContentResolver().openInputStream(mediaUrl);
				if(is!=null){
					FileOutputStream	fo			= new FileOutputStream(mLocalFile);
					FileIOUtils.copyFileStream(is, fo);
				}
				// The path is returned even when openInputStream yields null and nothing was
				// copied.
				result = mLocalFile.getAbsolutePath();
			} catch (Exception e) {
				DebugLog.e(e);
			}
			
			DebugLog.d("result="+result);
			return result;
			
		}
	
//============================================================================
	private String getTimeBasedJpgFileName(String preFix) {
		// Example: prefix "img_" at 1234 seconds since the epoch gives "img_1234.jpg"; without a
		// valid prefix it is "1234.jpg".
		int		epochDate	= (int) (System.currentTimeMillis() / 1000);
		String	result		= epochDate + ".jpg";
		if(AppUtility.isValidString(preFix)){
			result = preFix+result;
		}
		return result;
	}

}
