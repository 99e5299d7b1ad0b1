/*
 * Shows a live camera preview under an overlay image that can be moved, zoomed and rotated, and
 * passes either a captured photo or a gallery pick, together with the overlay's current transform,
 * on to the module. The camera is opened in onResume once the runtime CAMERA permission is granted
 * and released in onPause. mCamera is shared by the capture listener, its delayed runnable and the
 * camera-switch handler. The menu toggles a flash flag and the camera facing; the flag takes
 * effect only when a picture is taken. Both photo sources end in processRetrievedBitmap, which
 * calls launchEditView.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.camera.CameraPreview;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.camera.CameraUtils;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Subscriber;

/**
 * Implements the logic for capturing a photo, selecting a photo from the gallery to use as an overlay
 */

public class OverlayViewFragment extends AugmentedRealityFragmentBase
{
    public static final String KEY_SMARTCAMERA_FILEPATH = "key_smartcamera_filepath";

    /**
     * Starts on the back camera and is flipped by the action_reverse menu item. It decides which
     * camera is opened, which camera the flash check asks about, and how a captured picture is
     * rotated.
     */
    private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Changed only by the action_flash menu item. It sets that item's icon and is read at capture
     * time to switch the flash on.
     */
    private boolean mFlashEnabled;
    /**
     * Set in onResume and when the camera is switched, and released and nulled in onPause. The
     * capture code checks it for null because it can run after the camera has been released.
     */
    private Camera mCamera;
    private CameraPreview mCameraPreview;

    protected RelativeLayout mCameraViewLayout;
    protected View mCameraFlashView;
    protected ImageView mBtnCapture;
    protected ImageView mBtnGallery;

    /**
     * Stores the id under "mboid" and the back stack count under "key_backstack_count" in the
     * fragment arguments.
     */
    public static OverlayViewFragment newInstance(String mboId, int backStackCount)
    {
        DebugLog.d("newInstance");
        Bundle args = new Bundle();
        args.putString("mboid", mboId);
        args.putInt("key_backstack_count", backStackCount);
        OverlayViewFragment frag = new OverlayViewFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is cleared before inflating, so rebuilding it through invalidateOptionsMenu
        // after a camera switch does not add items twice.
        menu.clear();
        inflater.inflate(R.menu.overlay_menu, menu);

        // Registers this fragment in a static field of FlexModuleAR each time the menu is built.
        FlexModuleAR.sAugmentedRealityNavListener = this;

        // The inflated item shows its default icon, so the "on" icon has to be set again whenever
        // the menu is rebuilt while the flash flag is set.
        if(mFlashEnabled)
        {
            MenuItem mi = menu.findItem(R.id.action_flash);
            if (mi != null)
            {
                mi.setIcon(mRes.getDrawable(R.drawable.ar_button_flash_on));
            }
        }

        // A final copy is needed so the anonymous subscriber can remove items from the menu.
        final Menu MENU = menu;
        RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.CAMERA)
                .subscribe(new Subscriber<Boolean>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        String err = mSmartActivity.getString(R.string.Permission_error);
                        DebugLog.d(err);
                    }

                    @Override
                    public void onNext(Boolean aBoolean)
                    {
                        // The support checks run only after the permission is granted. They use
                        // mCurrentCameraId, so after a switch to the front camera the flash item
                        // is dropped if that camera has no flash. A denial closes the whole
                        // activity.
                        if(aBoolean)
                        {
                            // always hide the flash button if not supported
                            if (!CameraUtils.isFlashSupported(mSmartActivity, mCurrentCameraId))
                            {
                                MENU.removeItem(R.id.action_flash);
                            }
                            // always hide the camera reverse button if not supported
                            if (!CameraUtils.isFrontCameraSupported(mSmartActivity))
                            {
                                MENU.removeItem(R.id.action_reverse);
                            }
                        }
                        else
                        {
                            DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.layout_ar_overlay_view, null);
        if (v != null)
        {
            new DCMHeaderFooter(mSmartActivity, null, null, null);
            setToolbarTitle(mSmartActivity.getString(R.string.Overlay));

            mCameraFlashView = v.findViewById(R.id.camera_shutter);
            mCameraViewLayout = (RelativeLayout) v.findViewById(R.id.ar_camera_preview);

            mBtnCapture = (ImageView) v.findViewById(R.id.ar_overlay_button_capture);
            mBtnCapture.setOnClickListener(mCaptureClick);

            mBtnGallery = (ImageView) v.findViewById(R.id.ar_overlay_button_gallery);
            mBtnGallery.setOnClickListener(mGalleryClick);

            // The overlay bitmap may be null, and then the zoomable view starts empty.
            // setCenterImage is called before any bitmap is set.
            Bitmap bmp = getOverlayBitmap();
            mOverlayRotateZoomableView = (ZoomableRotateView) v.findViewById(R.id.ar_overlay_view);
            mOverlayRotateZoomableView.setCenterImage(true);
            if (bmp != null)
            {
                mOverlayRotateZoomableView.setBitmap(bmp);
            }

            // The overlay takes the full width and a height of getSquareViewHeight(), pinned to
            // the top of its parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                    .LayoutParams
                    .MATCH_PARENT, getSquareViewHeight());

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mOverlayRotateZoomableView.setLayoutParams(params);

            ImageView swipeView = (ImageView) v.findViewById(R.id.ar_overlay_swipe_view);
            // Swiping between overlays is wired only when mOverlayImages has at least one entry.
            // Otherwise the swipe area shows a placeholder drawable and gets no touch listener.
            if (mOverlayImages != null && mOverlayImages.size() > 0)
            {
                setOnSwipeTouchListener(swipeView, mOverlayRotateZoomableView);
            }
            else
            {
                swipeView.setImageDrawable(mSmartActivity.getResources().getDrawable(R.drawable
                        .ar_swipe_none));
            }
        }

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Without camera hardware nothing is opened and the preview layout stays empty, so capture
        // has no camera to use.
        boolean cam = CameraUtils.isCameraSupported(mSmartActivity);
        if (cam)
        {
            RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.CAMERA)
                    .subscribe(new Subscriber<Boolean>()
                    {
                        @Override
                        public void onCompleted()
                        {

                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            String err = mSmartActivity.getString(R.string.Permission_error);
                            DebugLog.d(err);
                        }

                        @Override
                        public void onNext(Boolean granted)
                        {
                            if(granted)
                            {
                                // A new camera instance is taken on every resume because onPause
                                // released the old one. Old preview views are removed before the
                                // new CameraPreview is added, so only one preview is attached.
                                mCamera = CameraUtils.getCameraInstance(mCurrentCameraId);
                                DebugLog.d("camId=" + mCurrentCameraId, "mCamera=" + String.valueOf(mCamera));

                                mCameraPreview = new CameraPreview(mSmartActivity, mCamera);
                                if (mCameraViewLayout != null)
                                {
                                    mCameraViewLayout.removeAllViews();
                                    mCameraViewLayout.addView(mCameraPreview);
                                }
                            }
                            else
                            {
                                DebugLog.d(getActivity().getString(R.string.Permission_not_granted));
                                getActivity().finish();
                            }
                        }
                    });
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Releasing and nulling the camera here makes any pending delayed capture skip takePicture
        // instead of using a released camera.
        if (mCamera != null)
        {
            mCamera.release();
            mCamera = null;
        }

        DebugLog.d();
    }

    /**
     * Both sources end up here: camera captures pass a null Uri and gallery picks pass the picked
     * Uri. This implementation ignores the Uri.
     */
    protected void processRetrievedBitmap(Bitmap bitmap, Uri imageUri)
    {
        launchEditView(bitmap);
    }

    private void launchEditView(Bitmap image)
    {
        // The overlay's scale, angle and position are read at the moment of hand-off, so the
        // module receives the placement the user had when the photo arrived.
        float scale = mOverlayRotateZoomableView.getScale();
        float angle = mOverlayRotateZoomableView.getAngle();
        float posX = mOverlayRotateZoomableView.getPositionX();
        float posY = mOverlayRotateZoomableView.getPositionY();
        mFlexModule.onOverlayViewPhotoCapture(image, mCurrentImage, scale, angle, posX, posY, mBackStackCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.d();
        // The request code is not checked, so any RESULT_OK is handled as an image pick. A cancel
        // only reaches the super call.
        if (resultCode == Activity.RESULT_OK)
        {
            // The picked image is scaled against the preview layout. A null result, for example
            // from an unreadable image, shows a toast instead of continuing.
            Bitmap bmp = ImageUtils.getScaledBitmapFromImagePickIntent(mSmartActivity, mCameraViewLayout, data);
            if(bmp == null)
            {
                Toast.makeText(mSmartActivity, R.string.invalid_image, Toast.LENGTH_SHORT).show();
            }
            else
            {
                processRetrievedBitmap(bmp, data.getData());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleNavButtonClick(MenuItem menuItem)
    {
        DebugLog.d();
        switch (menuItem.getItemId())
        {
            case R.id.action_flash:
            {
                if(mFlashEnabled)
                {
                    menuItem.setIcon(mRes.getDrawable(R.drawable.ar_button_flash_off));
                    mFlashEnabled = false;
                }
                else
                {
                    menuItem.setIcon(mRes.getDrawable(R.drawable.ar_button_flash_on));
                    mFlashEnabled = true;
                }
                break;
            }
            case R.id.action_reverse:
            {
                // Toggles between the two facings. For example, BACK becomes FRONT and FRONT
                // becomes BACK.
                if(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                else
                {
                    mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                }

                // The preview is detached before the permission request. The camera returned by
                // changeCameraId replaces mCamera, and the same preview view is attached again
                // afterwards.
                mCameraViewLayout.removeAllViews();

                RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.CAMERA)
                        .subscribe(new Subscriber<Boolean>()
                        {
                            @Override
                            public void onCompleted()
                            {

                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                String err = mSmartActivity.getString(R.string.Permission_error);
                                DebugLog.d(err);
                            }

                            @Override
                            public void onNext(Boolean aBoolean)
                            {
                                if(aBoolean)
                                {
                                    mCamera = mCameraPreview.changeCameraId(mCurrentCameraId);
                                }
                                else
                                {
                                    DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                                }
                            }
                        });


                mCameraViewLayout.addView(mCameraPreview);

                // Rebuilding the menu makes onCreateOptionsMenu check flash support again for the
                // newly selected camera.
                mSmartActivity.invalidateOptionsMenu();
            }
            default:
                break;
        }
    }

    protected View.OnClickListener mCaptureClick = new View.OnClickListener()
    {
        // Length of the shutter fade in milliseconds.
        public static final int ANIM_MILLIS = 50;

        // Delay in milliseconds between the tap and takePicture. It is ten times the fade length,
        // so the shutter animation finishes well before the capture.
        public static final int PHOTO_CAPTURE_DELAY = 500;

        @Override
        public void onClick(View v)
        {
            DebugLog.d("Capture Clicked: mCamera=" + String.valueOf(mCamera));

            // turn on the flash while keeping the preview running
            if (mFlashEnabled
                    && CameraUtils.isFlashSupported(mSmartActivity, mCurrentCameraId)
                    && mCamera != null)
            {
                // Torch mode is used if the camera lists it, so the light stays on through the 500
                // ms delay. Otherwise FLASH_MODE_ON is set. Nothing here resets the mode when the
                // flag is off.
                Camera.Parameters p = mCamera.getParameters();
                List<String> supportedFlashModes = p.getSupportedFlashModes();
                if(supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                else
                {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }

                mCamera.setParameters(p);
            }

            // do simulated shutter animation.
            mCameraFlashView.setVisibility(View.VISIBLE);
            // Fades the shutter view from opaque to transparent over 50 ms. onAnimationEnd then
            // hides it with GONE so it no longer covers the preview.
            AlphaAnimation shutterFlashAnimation = new AlphaAnimation(1f, 0f);
            shutterFlashAnimation.setDuration(ANIM_MILLIS);
            shutterFlashAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mCameraFlashView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            mCameraFlashView.startAnimation(shutterFlashAnimation);

            /*
             * Providing 500ms delay on the camera capture so that the flashView will have
             * time to play its flash animation.
             */
            Handler handler = new Handler();
            // The Handler is created in onClick and so posts to that thread's looper. run checks
            // mCamera again because onPause may have released it during the 500 ms wait.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mCamera != null)
                    {
                        // Only the JPEG callback receives data. The raw callback is null and the
                        // shutter callback does nothing.
                        mCamera.takePicture(mShutterCallback, null, mPictureCallback);
                    }
                }

            }, PHOTO_CAPTURE_DELAY);
        }
    };

    protected View.OnClickListener mGalleryClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Opens a chooser over the media store's external images. The result comes back to
            // onActivityResult, which does not look at request code 2.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");

            String title = mSmartActivity.getString(R.string.Select_image_dialog_title);
            startActivityForResult(Intent.createChooser(intent, title), 2);
        }
    };

    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            // The JPEG bytes are shrunk before decoding, and the decoded bitmap is built from the
            // smaller array.
            byte[] resizedImage = ImageUtils.shrinkImageSize(data);

            Bitmap image = BitmapFactory.decodeByteArray(resizedImage, 0, resizedImage.length);

            int rotationAngle;
            boolean transpose;
            // Back-camera pictures are rotated by 90 degrees. Front-camera pictures are rotated by
            // 270 degrees and transposed.
            if(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                rotationAngle = 90;
                transpose = false;
            }
            else
            {
                rotationAngle = 270;
                transpose = true;
            }
            Bitmap rotatedBitmap = ImageUtils.rotateImage(image, rotationAngle, transpose);
            // The rotated bitmap is scaled to the preview layout's current width and height. Its
            // own dimensions are passed as the source size.
            Bitmap scaledBitmap = ImageUtils.scaleImage(rotatedBitmap, mCameraViewLayout.getWidth(), mCameraViewLayout.getHeight(), rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
            DebugLog.d("mMboId=" + mMboId);
            processRetrievedBitmap(scaledBitmap, null);
        }
    };

    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback()
    {
        // Passed to takePicture but performs no action on shutter.
        public void onShutter()
        {
        }
    };
}
