package com.lormeno.mobileapp.modules.dcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.modules.dcm.views.DCMInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.CropViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.EditViewFragment;
import com.lormeno.mobileapp.services.OverlayDownloadService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * FlexModuleAR is a specific Flexible Data Collection Module that will allow us to use the Augmented
 * Reality workflow for user photo capture.
 * - Overlay View (Camera)
 * - Edit View
 * - Cropping View
 */
public class FlexModuleAR extends FlexModule {
    /**
     * Argument keys for the AR state. Only the nine-argument newInstance sets the image index,
     * scale, angle and position, so other instances read them back as 0.
     */
    private static final String KEY_AR_COMPOSITE_IMAGE = "key_ar_composite_image";
    private static final String KEY_AR_CURRENT_IMAGE = "key_ar_current_image";
    private static final String KEY_AR_SCALE = "key_ar_scale";
    private static final String KEY_AR_ANGLE = "key_ar_angle";
    private static final String KEY_AR_POS_X = "key_ar_pos_x";
    private static final String KEY_AR_POS_Y = "key_ar_pos_y";

    private Bitmap mCompositeImage;
    private int mCurrentImage;
    private float mScale;
    private float mAngle;
    private float mPosX;
    private float mPosY;
    private int mBackStackCount;
    /**
     * Set only by mOverlayImageReceiver. Until then, a module-loader launch asks for the overlay
     * download again instead of processing the content bundle.
     */
    private boolean overylaysDownloaded;

    public interface OnAugmentedRealityNavButton {
        void handleNavButtonClick(MenuItem item);
    }
    /**
     * Static, so one listener is shared by every FlexModuleAR instance. While it is null, the
     * three AR menu actions are consumed and nothing happens.
     */
    public static OnAugmentedRealityNavButton sAugmentedRealityNavListener  = null;

    /**
     * Carries no image. onCreate then leaves mCompositeImage null and the transform values at 0.
     */
    public static FlexModuleAR newInstance(String viewName, String mboId) {
        // Create the fragment arguments
        Bundle arguments = new Bundle();

        // Put items in our bundle
        arguments.putString("key_mboId", mboId);
        arguments.putString("key_shown_fragment_type", viewName);
        // All three factories set this flag, so no AR instance is created without it.
        arguments.putBoolean("key_should_not_sync", true);

        FlexModuleAR amodule = new FlexModuleAR();
        amodule.setArguments(arguments);

        return amodule;
    }

    /**
     * Used for the crop and input steps. The image index and transform are not passed, so they
     * read back as 0.
     */
    public static FlexModuleAR newInstance(String viewName, String mboId, Bitmap bmp, int backStackCount) {
        DebugLog.d("viewName=" + viewName);
        // Create the fragment arguments
        Bundle arguments = new Bundle();

        // Put items in our bundle
        arguments.putString("key_mboId", mboId);
        arguments.putString("key_shown_fragment_type", viewName);
        arguments.putParcelable(KEY_AR_COMPOSITE_IMAGE, bmp);
        arguments.putInt("key_backstack_count", backStackCount);
        arguments.putBoolean("key_should_not_sync", true);

        FlexModuleAR amodule = new FlexModuleAR();
        amodule.setArguments(arguments);

        return amodule;
    }

    /**
     * Used for the edit step, which needs the full overlay transform captured in the overlay view.
     */
    public static FlexModuleAR newInstance(String viewName, String mboId, Bitmap bmp, int currentImage, float scale, float angle, float x, float y, int backStackCount) {
        DebugLog.d("mboId=" + mboId);
        // Create the fragment arguments
        Bundle arguments = new Bundle();

        // Put items in our bundle
        arguments.putString("key_mboId", mboId);
        arguments.putString("key_shown_fragment_type", viewName);
        arguments.putParcelable(KEY_AR_COMPOSITE_IMAGE, bmp);
        arguments.putInt(KEY_AR_CURRENT_IMAGE, currentImage);
        arguments.putFloat(KEY_AR_SCALE, scale);
        arguments.putFloat(KEY_AR_ANGLE, angle);
        arguments.putFloat(KEY_AR_POS_X, x);
        arguments.putFloat(KEY_AR_POS_Y, y);
        arguments.putInt("key_backstack_count", backStackCount);
        arguments.putBoolean("key_should_not_sync", true);

        FlexModuleAR amodule = new FlexModuleAR();
        amodule.setArguments(arguments);

        return amodule;
    }

    private BroadcastReceiver mOverlayImageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 marks a broadcast without the extra. Any other value, including 0, counts as the
            // overlays being handled.
            int count = intent.getIntExtra("download_count", -1);
            DebugLog.d("OverlayImageReceiver count=" + count);
            switch (count) {

                // No count delivered, nothing to do
                case -1:

                    break;

                // For any other value the overlay images have been handled, so let's download the dcm content.
                default:

                    // Set before downloading, so a later module-loader inflate goes straight to
                    // processContentUpdateBundle.
                    overylaysDownloaded = true;
                    // See if this module is in stand alone mode.  If it is, we can download in background only
                    boolean forceDownloadContent = ConfigManager.isModuleConfigInStandalone(mSmartActivity, mSelectedMboId);
                    downloadDCMContent(forceDownloadContent);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments every field keeps its default: a null image and zero transform.
        if (bundle != null) {
            // try to recreate the image

            mCompositeImage = bundle.getParcelable(KEY_AR_COMPOSITE_IMAGE);

            // Keys that were never put read back as 0 or 0f rather than failing.
            mCurrentImage = bundle.getInt(KEY_AR_CURRENT_IMAGE);

            mScale = bundle.getFloat(KEY_AR_SCALE);
            mAngle = bundle.getFloat(KEY_AR_ANGLE);
            mPosX = bundle.getFloat(KEY_AR_POS_X);
            mPosY = bundle.getFloat(KEY_AR_POS_Y);

            mBackStackCount = bundle.getInt("key_backstack_count");
        }
    }

    @Override
    protected void setToolbarBottomNavViewVisibility(String moduleId) {
        super.setToolbarBottomNavViewVisibility(moduleId);

        DebugLog.d("mShownFragmentType=" + mShownFragmentType);
        // Only the three AR views get this treatment. Other types keep whatever the base class set
        // up.
        if ("overlayView".equals(mShownFragmentType) ||
            "editView".equals(mShownFragmentType) ||
            "cropView".equals(mShownFragmentType)) {

            if (mSmartToolbar != null) {
                mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
            }
            if (mSmartBottomNav != null) {
                mSmartBottomNav.hide();
            }
            // The bottom navigation is hidden, so resize the module container as well.
            configureModuleContainerSize();
        }
    }

    @Override
    protected void inflateModuleFragment() {

        Bundle bundle = getArguments();  // NPE Concerns
        boolean fromModuleLoader = bundle.getBoolean("load_from_ModuleLoader", false);
        DebugLog.d("fromModuleLoader=" + fromModuleLoader, "mShownFragmentType=" + mShownFragmentType);
        // Branch order matters. The module loader and an empty type come first. "inputView" has no
        // branch of its own and reaches DCMInputViewFragment only through the mCompositeImage
        // check.
        if (fromModuleLoader) {

            /**
             * If the OverlayDownloadService download of the image files to device has not finished, then we
             * will not permit proceeding to show the overlay screens.
             */
            if (overylaysDownloaded) {
                processContentUpdateBundle(bundle);
            } else {
                // The content bundle is not processed in this pass. Content is downloaded later,
                // when the receiver sees the download broadcast.
                String overlayImageJO = mConfigJsonData.dcmOptions.overlays.toString();
                OverlayDownloadService.downloadImages(mSmartActivity, overlayImageJO, mSelectedMboId);
            }

        } else if (TextUtils.isEmpty(mShownFragmentType)) {

            // content wants to launch into one of the AR views

            /**
             * The overlay images are downloaded first; the content download follows once the
             * OverlayDownloadService reports back.
             */
            String overlayImageJO = mConfigJsonData.dcmOptions.overlays.toString();
            OverlayDownloadService.downloadImages(mSmartActivity, overlayImageJO, mSelectedMboId);

        } else if ("editView".equals(mShownFragmentType)) {

            // time to show the edit view
            FragmentTransaction transaction = mSmartActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.view_content, EditViewFragment.newInstance(mSelectedMboId, mCompositeImage, mCurrentImage, mScale, mAngle, mPosX, mPosY, mBackStackCount));
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            transaction.commit();
        } else if ("cropView".equals(mShownFragmentType)) {

            // time to show the crop view
            FragmentTransaction transaction = mSmartActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.view_content, CropViewFragment.newInstance(mSelectedMboId, mCompositeImage, mBackStackCount));
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            transaction.commit();
        } else if (mCompositeImage != null) {

            // time to show a photo and metadata picker
            FragmentTransaction transaction = mSmartActivity.getSupportFragmentManager().beginTransaction();

            // Reached for any other named type that carries an image, such as "inputView" from
            // onCompositeImageCropped.
            transaction.replace(R.id.view_content, DCMInputViewFragment.newInstance(mSelectedMboId, mShownFragmentType, mCompositeImage, mBackStackCount));
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            transaction.commit();
            // Rebuilds the options menu for the input view.
            mSmartActivity.supportInvalidateOptionsMenu();
        } else {

            // this is just a normal instance of FlexModule
            if (!"overlayView".equals(mShownFragmentType)) {
                // we don't have the data collected to launch into your requested view
                checkForContentToShow();
            }
            // not a type that has its own update view yet, just launch whatever it was
            mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // register for receiving the messages from OverlayDownloadService
        IntentFilter overlayFilter = new IntentFilter("download_images" + mSelectedMboId);
        // The action name includes the MBO id, so only broadcasts for this module's id are
        // delivered. Broadcasts sent while the fragment is paused are missed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOverlayImageReceiver, overlayFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister receiving messages from OverlayDownloadService
        if (mOverlayImageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOverlayImageReceiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The three AR actions always return true, even when no listener is set. All other items
        // go to the base class.
        switch (item.getItemId()) {
            case R.id.action_next:
            case R.id.action_flash:
            case R.id.action_reverse:
                if (sAugmentedRealityNavListener != null) {
                    sAugmentedRealityNavListener.handleNavButtonClick(item);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onEmptyListViewLaunch() {
        /**
         * For an augmented reality module an empty list view request is answered with the toolbar and
         * navigation setup of the "overlayView" type, so mShownFragmentType is swapped temporarily and
         * restored after.
         */
        String saveShownFragmentType = mShownFragmentType;
        // setToolbarBottomNavViewVisibility decides only from mShownFragmentType. Forcing
        // "overlayView" hides the bottom nav, and the caller's type is then restored.
        mShownFragmentType = "overlayView";
        setToolbarBottomNavViewVisibility(mModuleConfigData.id);
        mShownFragmentType = saveShownFragmentType;
    }

    // Support methods for the OverlayViewFragment

    public void onOverlayViewPhotoCapture(Bitmap bitmap, int currentImage, float scale, float angle, float xPos, float yPos, int backStackCount)
    {
        // Each AR step starts a new module container. backStackCount is passed along unchanged so
        // the save can unwind the whole chain.
        FlexModuleAR amodule = FlexModuleAR.newInstance("editView", mSelectedMboId,
                bitmap, currentImage, scale, angle, xPos, yPos, backStackCount);

        mSmartActivity.launchModuleContainer(amodule, true);
    }

    // Support methods for the EditViewFragment

    public void onEditViewCompleted(Bitmap compositeBitmap, int backStackCount)
    {

        FlexModuleAR amodule = FlexModuleAR.newInstance("cropView", mSelectedMboId,
                compositeBitmap, backStackCount);

        mSmartActivity.launchModuleContainer(amodule, true);
    }

    // Support methods for the CropViewFragment

    public void onCompositeImageCropped(Bitmap cropResult, int backStackCount)
    {

        // "inputView" is matched by no name check in inflateModuleFragment. The non-null
        // cropResult is what selects the input view.
        FlexModuleAR amodule = FlexModuleAR.newInstance("inputView", mSelectedMboId,
                cropResult, backStackCount);  // pass cropResult inputView
        mSmartActivity.launchModuleContainer(amodule, true);
    }

    /**
     * Called once the save has finished.  In the AR workflow the input view is wrapped by the
     * overlay, edit and crop fragments, which need to be popped off the stack as well.
     */
    @Override
    protected void onSaveFinished(int exitCode) {
        // A positive exitCode is the number of entries to pop. For example, 3 pops three fragments
        // one at a time. Zero or negative values use the base behaviour.
        if (exitCode > 0) {
            // Pop each fragment of the workflow individually.
            for (int i = 0; i < exitCode; i ++) {
                mSmartActivity.smartPopBackStackImmediate(false);
            }
        } else {
            super.onSaveFinished(exitCode);
        }
    }

}
