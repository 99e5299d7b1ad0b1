/*
 * Camera screen for the photo gallery module, built on the overlay camera fragment: it takes the
 * module id, config JSON, upload URL and classification id from its arguments, then waits for an
 * image. When processRetrievedBitmap is called, it asks for storage write permission, works out a
 * file path for the image and replaces the module layout with PGCommentFragment, passing the same
 * four values plus that path. The argument keys come from PGCommentFragment, so both fragments
 * read one key set.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartLocalImage;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.OverlayViewFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class PGCameraFragment extends OverlayViewFragment {

  private String mUploadUrl;
  private String mConfigJsonStr;
  private String mClassificationId;

  /**
   * Values go into the arguments Bundle rather than fields so they are restored when the system
   * recreates the fragment; a null value is stored and later read back as null.
   */
  public static PGCameraFragment newInstance(String mboId, String moduleConfigJson, String mUploadURL,
      String classificationId) {
    Bundle b = new Bundle();
    b.putString(PGCommentFragment.KEY_MBOID, mboId);
    b.putString(PGCommentFragment.KEY_MODULE_CONFIGJSON, moduleConfigJson);
    b.putString(PGCommentFragment.KEY_UPLOAD_URL, mUploadURL);
    b.putString(PGCommentFragment.KEY_CLASSIFICATION_ID, classificationId);

    PGCameraFragment f = new PGCameraFragment();
    f.setArguments(b);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle b = getArguments();

    // Without arguments all four fields stay null and are forwarded as null to the comment screen;
    // mMboId is declared in a superclass.
    if (b != null) {
      mMboId = b.getString(PGCommentFragment.KEY_MBOID);
      mUploadUrl = b.getString(PGCommentFragment.KEY_UPLOAD_URL);
      mConfigJsonStr = b.getString(PGCommentFragment.KEY_MODULE_CONFIGJSON);
      mClassificationId = b.getString(PGCommentFragment.KEY_CLASSIFICATION_ID);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig())
      mSmartToolbar.setToolbarTitle(R.string.Photo_Capture);

    // Runs on every resume, not only the first, so coming back to this screen hides the toolbar
    // and bottom navigation again.
    mSmartActivity.disableToolbarAndBottomNavView();
    configureModuleContainerSize();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent; the capture and gallery buttons get click listeners held by the
    // superclass, and the preview and shutter views are stored for its use.
    View v = inflater.inflate(R.layout.layout_camera_overlay_view, null);

    if (v != null) {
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

    // The home (up) item pops this fragment at once; other items go to the shared nav button
    // handler and then to the default handling.
    if (android.R.id.home == item.getItemId()) {
      mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
      return true;
    } else {
      handleNavButtonClick(item);
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void processRetrievedBitmap(final Bitmap bitmap, final Uri imageUri) {
    DebugLog.d();

    // The image is only forwarded once WRITE_EXTERNAL_STORAGE is granted, since the no-URI case
    // writes the bitmap to storage; onNext receives true when granted and false when denied.
    RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(new Subscriber<Boolean>() {

          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            // A permission error is only logged, and the user stays on the camera screen.
            String err = mSmartActivity.getString(R.string.Permission_error);
            DebugLog.d(err);
          }

          @Override
          public void onNext(Boolean aBoolean) {
            if (aBoolean) {

              String filePath;

              // A non-empty URI is passed on as its string and the bitmap is ignored; only without
              // one is the bitmap saved as a JPEG and the returned path used instead.
              if (imageUri != null && AppUtility.isValidString(imageUri.toString())) {
                filePath = imageUri.toString();
              } else {
                SmartLocalImage localImage = new SmartLocalImage(mSmartActivity, null, null);
                filePath = localImage.saveBitmapToImagesJPG(bitmap, true);
              }

              // Load PGCommentFragment (show image / add comments and submit).
              PGCommentFragment pgCommentFrag = PGCommentFragment.newInstance(mMboId, mConfigJsonStr, mUploadUrl,
                  filePath, mClassificationId);
              ModuleUtilities.replaceFragment(mSmartActivity, R.id.module_layout, pgCommentFrag, true);

            } else {
              // On denial nothing is saved or shown; only a log line is written.
              DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
            }
          }
        });
  }

}
