/*
 * Takes a photo or picks a gallery image and hands the saved file path back to the hosting
 * activity. onCreateView binds the overlay layout's views to fields and handlers of the base
 * class. Images arrive either through onActivityResult, where the image at the returned Uri is
 * copied, or through processRetrievedBitmap, where a bitmap is saved as a JPG after storage
 * permission is granted. Both paths end in setResultFinish, which sets the activity result and
 * finishes the activity.
 */
package com.lormeno.mobileapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartLocalImage;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.OverlayViewFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

/**
 * A camera photo handling fragment that returns the saved image file path
 * to its hosting activity.
 */
public class SmartCameraFragment extends OverlayViewFragment {
	
	@SuppressWarnings("unused")
	private static final boolean APP_PRIVATE_PHOTO = true;

	public static SmartCameraFragment newInstance() {
		
		SmartCameraFragment fragment = new SmartCameraFragment();
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent. When a view results, the shutter flash, preview container and
		// buttons are bound, and the capture and gallery buttons get the base class's click
		// handlers.
		View v = inflater.inflate(R.layout.layout_camera_overlay_view, null);
		if (v!=null) {
			mCameraFlashView = v.findViewById(R.id.camera_shutter);
			
			mCameraViewLayout = (RelativeLayout) v.findViewById(R.id.smart_camera_preview);
			
			mBtnCapture = (ImageView) v.findViewById(R.id.smart_camera_button_capture);
			mBtnCapture.setOnClickListener(mCaptureClick);
			
			mBtnGallery = (ImageView) v.findViewById(R.id.smart_camera_button_gallery);
			mBtnGallery.setOnClickListener(mGalleryClick);
		}

		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DebugLog.d();
		
		// Home goes back as the back key does, other items go to the navigation handler, and the
		// base result is returned either way.
		if (android.R.id.home == item.getItemId()) {
			mSmartActivity.onBackPressed();
		} else {
			handleNavButtonClick(item);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is handled, by copying the image at the returned Uri to a local
		// file; any other result leaves the activity open.
		if (Activity.RESULT_OK == resultCode) {
			
			SmartLocalImage localImage = new SmartLocalImage(mSmartActivity, null, null);
			String filePath = localImage.duplicateImageByUrl(data.getData());
			
			setResultFinish(filePath);
		}
	}
	
	@Override
	protected void processRetrievedBitmap(Bitmap bitmap, Uri galleryPicUri) {
		// A non-empty Uri means the bitmap came from the gallery, so it is saved without being
		// added to the gallery again.
		boolean addToGallery = true;
		if ( (galleryPicUri != null) && (AppUtility.isValidString(galleryPicUri.toString())) ) {
			addToGallery = false; // loaded from gallery
		}

		final SmartLocalImage localImage = new SmartLocalImage(mSmartActivity, null, null);
		final Bitmap bitmapToSave = bitmap;
		final boolean saveToGallery = addToGallery;
		// Saving needs write access to external storage, so the save runs in onNext only once the
		// permission is granted.
		RxPermissions.getInstance(mSmartActivity)
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// An error is only logged; the activity stays open with no result set.
						String errMsg = mSmartActivity.getString(R.string.Permission_error);
						DebugLog.d(errMsg);
					}

					@Override
					public void onNext(Boolean aBoolean) {
						if (aBoolean) {
							String filePath = localImage.saveBitmapToImagesJPG(bitmapToSave, saveToGallery);
							// An empty path leaves the activity open with no result set.
							if (!TextUtils.isEmpty(filePath)) {
								setResultFinish(filePath);
							}
						} else {
							DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
							// On denial the caller gets RESULT_CANCELED.
							mSmartActivity.setResult(Activity.RESULT_CANCELED);
							mSmartActivity.finish();
						}
					}
				});
	}
	
	private void setResultFinish(String filePath) {
		DebugLog.d("filePath="+filePath);
		// An invalid path yields RESULT_CANCELED; the activity finishes in both cases.
		if (AppUtility.isValidString(filePath)) {
			// assign filepath string extra and pass it back to caller
			Intent i = new Intent();
			i.putExtra("key_smartcamera_filepath", filePath);
		    mSmartActivity.setResult(Activity.RESULT_OK, i);
		} else {
		    mSmartActivity.setResult(Activity.RESULT_CANCELED);
		}
		mSmartActivity.finish();
	}

}
