/*
 * Edit step of the augmented-reality flow. It stacks the captured image and the current overlay in
 * a square container and lets the user switch between moving the image and moving or rotating the
 * overlay; swipes change which overlay is shown. The overlay's scale, angle, position and index
 * arrive through the newInstance arguments. On the toolbar's next action, the container's drawing
 * cache, holding image and overlay together, is passed with the back stack count to FlexModuleAR.
 * A help dialog is raised from onCreate while the "vg_has_run" preference reads false.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality.VirtualGalleryPrefs;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;

public class EditViewFragment extends AugmentedRealityFragmentBase {

    private RelativeLayout mContainerView = null;    
    private ZoomableView      mImageZoomableView  = null;    
    private Button mBtnOverlay = null;
    private Button mBtnImage = null;  
    
    private VirtualGalleryPrefs mVGPrefs;

    /**
     * These values are restored in onCreateView, and currentImage becomes mCurrentImage so the
     * same overlay is shown again.
     */
    public static EditViewFragment newInstance(String mboId, Bitmap image, int currentImage, float scale, float angle, float posX, float posY, int backStackCount) {
        
        Bundle args = new Bundle();
        
        args.putString(KEY_MBOID, mboId);
        args.putParcelable(KEY_IMAGE_BITMAP, image);
        args.putFloat(KEY_OVERLAY_SCALE, scale);
        args.putFloat(KEY_OVERLAY_ANGLE, angle);
        args.putFloat(KEY_OVERLAY_POS_X, posX);
        args.putFloat(KEY_OVERLAY_POS_Y, posY);
        args.putInt(KEY_OVERLAY_IMAGE, currentImage);
        args.putInt("key_backstack_count", backStackCount);
        
        EditViewFragment frag = new EditViewFragment();
        frag.setArguments(args);
        
        return frag;
    }
    
    public EditViewFragment() {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        mVGPrefs = VirtualGalleryPrefs.getInstance(mSmartActivity);
		// The dialog cannot be cancelled, so it closes only through OK, whose handler calls
		// commitVGInfo(true).
		boolean hasRun = mVGPrefs.getBooleanValue("vg_has_run",
				false);
		
        if(!hasRun) {
        	AlertDialog.Builder settingsDialog = new AlertDialog.Builder(
        		mSmartActivity);
        	settingsDialog
	        	.setTitle(R.string.pinch_zoom)
        	    .setMessage(R.string.edit_view_help_text)
        	    .setCancelable(false)
        	    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	        	    @Override
	        	    public void onClick(DialogInterface dialog, int which) {
			        	mVGPrefs.commitVGInfo(true);	                
	        	    }});
        	
        	AlertDialog helpDialog  = settingsDialog.create();
        	helpDialog.show();
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      
        // This makes FlexModuleAR route menu clicks to this fragment's handleNavButtonClick; the
        // static field holds whichever fragment built its menu last.
        FlexModuleAR.sAugmentedRealityNavListener = this;
        inflater.inflate(R.menu.edit_menu,  menu);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.layout_ar_edit_view, null);
        setToolbarTitle(mSmartActivity.getString(R.string.Edit));
        Bundle args = getArguments();
        if(args != null) {
            Bitmap imageBmp = (Bitmap) args.getParcelable(KEY_IMAGE_BITMAP);
            
            float overlayScale = args.getFloat(KEY_OVERLAY_SCALE);
            float overlayAngle = args.getFloat(KEY_OVERLAY_ANGLE);
            float positionX = args.getFloat(KEY_OVERLAY_POS_X);
            float positionY = args.getFloat(KEY_OVERLAY_POS_Y);
            
            // Must be set before getOverlayBitmap below, which reads it to pick the overlay.
            mCurrentImage = args.getInt(KEY_OVERLAY_IMAGE);
            
            // The composite area is pinned to the top of its parent and is as tall as the display
            // is wide.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, getSquareViewHeight() );       
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            
            mContainerView = (RelativeLayout) v.findViewById(R.id.editViewCompositeLayout);
            mContainerView.setDrawingCacheEnabled(true);
            mContainerView.setLayoutParams(params);

            mImageZoomableView = (ZoomableView) v.findViewById(R.id.editViewImageFrame);
            mImageZoomableView.setDefaultScale(2);
            mImageZoomableView.setImageBitmap(imageBmp);

            mOverlayRotateZoomableView = (ZoomableRotateView) v.findViewById(R.id.editViewOverlayFrame);
            Bitmap overlayBmp = getOverlayBitmap();
            // Without a loadable overlay the view is left as it is, and the restored scale, angle
            // and position are not applied.
            if(overlayBmp != null) {
                mOverlayRotateZoomableView.setBitmap(overlayBmp, overlayScale, overlayAngle, positionX, positionY);
            }
            
            mBtnImage = (Button) v.findViewById(R.id.editViewBtnImage);
            mBtnImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    setEditImageMode();                    
                }
                
            });
            
            mBtnOverlay = (Button) v.findViewById(R.id.editViewBtnOverlay);
            mBtnOverlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    setEditOverlayMode();                                        
                }
                
            });
                    
            // Starts in overlay mode, so only the overlay view is enabled until the Image button
            // is pressed.
            setEditOverlayMode();
            
            ImageView swipeView = (ImageView) v.findViewById(R.id.ar_edit_swipe_view);
            // Swipes on this view step mCurrentImage and swap the overlay bitmap through the base
            // class listener.
            setOnSwipeTouchListener(swipeView, mOverlayRotateZoomableView);
        }        
        return v;
    }
    
    /**
     * The two modes exclude each other: exactly one of the two views is enabled, and the button
     * for the active mode is disabled and shown in the down colour so it cannot be pressed again.
     */
    private void setEditImageMode() {
        mOverlayRotateZoomableView.setEnabled(false);
        mImageZoomableView.setEnabled(true);
        setButtonDown(mBtnImage);
        setButtonUp(mBtnOverlay);
    }
    
    private void setEditOverlayMode() {
        mOverlayRotateZoomableView.setEnabled(true);
        mImageZoomableView.setEnabled(false);
        setButtonUp(mBtnImage);
        setButtonDown(mBtnOverlay);
    }
    
    private void setButtonDown(Button button) {
        button.setBackgroundColor(mRes.getColor(R.color.edit_view_button_down_color));
        button.setEnabled(false);
    }
    
    private void setButtonUp(Button button) {
        button.setBackgroundColor(mRes.getColor(R.color.edit_view_button_up_color));
        button.setEnabled(true);
    }
    
    @Override
    public void handleNavButtonClick(MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.action_next) {
            // Snapshots the composite container, so the bitmap holds the image and overlay as
            // currently placed; nothing happens for other menu items or when the snapshot is null.
            Bitmap compositeBmp = getDrawingCacheBitmap(mContainerView);
            if(compositeBmp != null) {
                mFlexModule.onEditViewCompleted(compositeBmp, mBackStackCount);
            }
        }
    }
}
