/*
 * Turns an image request type into one of four flows: the system camera after a runtime
 * camera-permission request, a gallery picker, the app's own smart camera launched through the
 * owning activity, or a dialog that lets the user choose. Each flow ends in the owning activity's
 * activity result, which ImageManager.processActivityResult handles before calling imageRetrieved
 * to pass the Intent to the listener. The camera flow shares state through the static
 * ImageManager.sOutputFileUri, which must be set before the capture activity starts so the result
 * handler can find the image.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class ImageRetriever {
    public static final String KEY_IMAGE_DATA = "data";
    public static final String IMAGE_ROOT_FOLDER = "image/*";

    /**
     * These codes are also the startActivityForResult request codes that processActivityResult
     * compares against. USER_SELECT only shows a dialog, and UNKNOWN marks a dialog choice with no
     * action.
     */
    public static final int IMAGE_REQUEST_OPEN_PG_CAMERA = 0;
    public static final int IMAGE_REQUEST_OPEN_CAMERA = 1;
    public static final int IMAGE_REQUEST_OPEN_GALLERY = 2;
    public static final int IMAGE_REQUEST_OPEN_SMART_CAMERA = 3;
    public static final int IMAGE_REQUEST_USER_SELECT = 4;
    public static final int IMAGE_REQUEST_UNKNOWN = -1;

    // Keep track of the owner Activity
    private SmartModuleActivity mSmartModuleActivity;
    private OnImageRetrieve mImageListener;
    private String mMboId;

    public ImageRetriever(SmartModuleActivity activity,
                          OnImageRetrieve listener,
                          String uniqueId) {
        mSmartModuleActivity = activity;
        mImageListener = listener;
        mMboId =  uniqueId;
    }

    /**
     * Types outside 0 to 4 fall to the default branch and do nothing.
     */
    public void start(int type) {

        switch(type) {
            case IMAGE_REQUEST_OPEN_PG_CAMERA:
            case IMAGE_REQUEST_OPEN_CAMERA:
                // Both camera codes share this path, but the capture is always started with
                // IMAGE_REQUEST_OPEN_CAMERA as its request code.
                openPGCameraApp();
                break;
            case IMAGE_REQUEST_OPEN_GALLERY:
                openGallery();
                break;
            case IMAGE_REQUEST_OPEN_SMART_CAMERA:
                openSmartCamera();
                break;
            case IMAGE_REQUEST_USER_SELECT:
                showSelectAlertDlg();
                break;
            default:
                break;
        }
    }

    private void openPGCameraApp() {

        // The URI of this image must be provided.
        String fileName=ImageUtils.getUniqueFileName(mMboId);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image " + fileName + "was capture by camera");

        // Public location to save image to a public Uri stored in PUBLIC storage.
        ImageManager.sOutputFileUri = mSmartModuleActivity.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The request is asynchronous: this method returns, and System.gc runs, before the user
        // answers.
        RxPermissions.getInstance(mSmartModuleActivity)
                .request(Manifest.permission.CAMERA)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        String err = mSmartModuleActivity.getString(R.string.Permission_error);
                        DebugLog.d(err);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                        // False means the user refused the permission, so nothing is launched and
                        // only a message is logged.
                        if (aBoolean) {

                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImageManager.sOutputFileUri);
                            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            mSmartModuleActivity.startActivityForResult(cameraIntent, IMAGE_REQUEST_OPEN_CAMERA);
                        } else {
                            DebugLog.d(mSmartModuleActivity.getString(R.string.Permission_not_granted));
                        }
                    }
                });



        // Force garbage collection
        System.gc();
    }

    private void openGallery() {

        String title = mSmartModuleActivity.getString(R.string.Select_image_dialog_title);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ImageRetriever.IMAGE_ROOT_FOLDER);
        // Uses the gallery code so processActivityResult decodes the picked image and puts the
        // bitmap into the Intent under KEY_IMAGE_DATA.
        mSmartModuleActivity.startActivityForResult(Intent.createChooser(intent, title),
                                                   IMAGE_REQUEST_OPEN_GALLERY);
    }

    private void showSelectAlertDlg() {

        // Show type to select from
        DialogInterface.OnClickListener dlgListener
                = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.d("which=" + which);
                int requestCode = IMAGE_REQUEST_UNKNOWN;
                // The index follows the order of the R.array.import_photo entries: 0 is the smart
                // camera and 1 is the gallery. Any other index leaves UNKNOWN, so nothing starts,
                // but the dialog is still dismissed.
                switch (which) {
                    case 0:
                        requestCode = IMAGE_REQUEST_OPEN_SMART_CAMERA;
                        break;

                    case 1:
                        requestCode = IMAGE_REQUEST_OPEN_GALLERY;
                        break;
                }

                if (IMAGE_REQUEST_UNKNOWN != requestCode) {
                    // Goes back through the activity, passing the same listener and id, instead of
                    // calling start on this instance.
                    mSmartModuleActivity.retrieveImage(requestCode, mImageListener, mMboId);
                }

                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mSmartModuleActivity);
        builder.setItems(mSmartModuleActivity.getResources().getStringArray(R.array.import_photo), dlgListener);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * For smart-camera results, imageData arrives as null, and the file location is in
     * ImageManager.sOutputFileUri instead.
     */
    public void imageRetrieved(Intent imageData) {
        if ( null != mImageListener) {
            mImageListener.onImageRetrieved(imageData);
        }
    }

    private void openSmartCamera() {
      DebugLog.d();
      // processActivityResult reads the file path from the "key_smartcamera_filepath" extra of the
      // result Intent.
      mSmartModuleActivity.launchSmartCameraActivity(ImageRetriever.IMAGE_REQUEST_OPEN_SMART_CAMERA);
      // Force garbage collection
      System.gc();
    }

}
