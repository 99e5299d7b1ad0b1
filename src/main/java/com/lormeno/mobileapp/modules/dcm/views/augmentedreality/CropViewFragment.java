/*
 * Crop step of the augmented-reality flow. It shows the image passed in its arguments in a
 * zoomable view under a fixed square crop frame. On the toolbar's next action it snapshots the
 * container, cuts the square out from the top-left corner and hands the result, with the back
 * stack count, to FlexModuleAR. It registers itself as FlexModuleAR's static nav listener when the
 * menu is created, which routes that action here.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;

public class CropViewFragment extends AugmentedRealityFragmentBase {
    
    private static final String TAG = CropViewFragment.class.getSimpleName();

    private FrameLayout              mImageContainer;
    private ZoomableView             mImageZoomableView;                 
    private ImageView                mPreview;
    private ImageView                mCropRect;
    private ImageView                mGrayRect;
   
    private Point                    mCropTL;
    private Point                    mCropBR;
    
    /**
     * Packs the id, the source image and the caller's back stack count; the base onCreate
     * increments the count.
     */
    public static CropViewFragment newInstance(String mboId, Bitmap image, int backStackCount) {
        
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboId);
        args.putParcelable(KEY_IMAGE_BITMAP, image);
        args.putInt("key_backstack_count",  backStackCount);
        CropViewFragment frag = new CropViewFragment();
        frag.setArguments(args);

        return frag;
    }

    
    public CropViewFragment() {
        
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        FlexModuleAR.sAugmentedRealityNavListener = this;
        inflater.inflate(R.menu.crop_menu,  menu);        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_ar_crop_view, null);
        setToolbarTitle(mSmartActivity.getString(R.string.Cropping));
        Bundle args = getArguments();
        if(args != null) {
            Bitmap bmp = (Bitmap) args.getParcelable(KEY_IMAGE_BITMAP);

            mImageContainer = (FrameLayout) v.findViewById(R.id.crop_container);
            mImageContainer.setDrawingCacheEnabled(true);

            Display defDisplay = mSmartActivity.getWindowManager().getDefaultDisplay();                        
            
            Rect rect = new Rect();
            Window window = mSmartActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            
            int scrnWidth = defDisplay.getWidth();
            int scrnHeight = defDisplay.getHeight();
            int statusBarHeight = rect.top;
            
            // The square side is the smaller of the screen width and the height left after the
            // status bar (the top of the visible frame) and the toolbar. For example, a 1080x1920
            // screen with a 63-pixel status bar and a 147-pixel toolbar leaves 1710, giving a side
            // of 1080.
            int actionBarHeight = mSmartToolbar.getHeight();
            scrnHeight = scrnHeight - actionBarHeight - statusBarHeight;            
            int cropSize = Math.min(scrnWidth, scrnHeight);
                      
            mCropTL = new Point(0,0);
            // The crop area starts at (0,0) and spans cropSize in both directions, matching the
            // size given to the crop frame view.
            mCropBR = new Point(cropSize,cropSize);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cropSize, cropSize);
            mCropRect = (ImageView) v.findViewById(R.id.crop_rect);
            mCropRect.setLayoutParams(params);
            mCropRect.setEnabled(false);
            
            mImageZoomableView = (ZoomableView) v.findViewById(R.id.crop_image);
            mImageZoomableView.setDefaultScale(2);
            // The image view is sized width by width and starts at scale 2.
            mImageZoomableView.setImageBitmap(bmp, scrnWidth, scrnWidth);
            mImageZoomableView.setEnabled(true);
            
            mGrayRect = (ImageView) v.findViewById(R.id.gray_rect);
            mGrayRect.setEnabled(false);    
        }
        return v;
    }
    
    private BitmapDrawable getCropBitmapDrawable() {
        // The snapshot is the container as drawn, so the crop follows whatever pan and zoom the
        // user applied.
        Bitmap originalBitmap = getDrawingCacheBitmap(mImageContainer);
        return cropImage(originalBitmap, mCropTL, mCropBR);
    }
    
    
    private BitmapDrawable cropImage(Bitmap originalBitmap, Point topLeftCorner, Point bottomRightCorner)
    {
        BitmapDrawable croppedDrawable = null;
        
        int bitmapWidth = originalBitmap.getWidth();
        int bitmapHeight = originalBitmap.getHeight();
        
        // The fresh ARGB_8888 canvas is clipped to the crop rectangle, so everything outside it
        // stays transparent before the region is cut out.
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,Bitmap.Config.ARGB_8888);
        
        RectF bounds=new RectF();
        bounds.top=topLeftCorner.y;
        bounds.left=topLeftCorner.x;
        bounds.right=bottomRightCorner.x;
        bounds.bottom=bottomRightCorner.y;
       
        Path path = new Path();
        path.addRect(bounds, Path.Direction.CW);
        Paint paint = new Paint();       
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(mutableBitmap);     
               
        canvas.clipPath(path);                
                    
        canvas.drawBitmap(originalBitmap, new Rect(0,0,originalBitmap.getWidth(), originalBitmap.getHeight()), new Rect(0,0,bitmapWidth, bitmapHeight), paint);

        Matrix m = new Matrix();       
        // A scale of 1 keeps the matrix at identity, so the cut-out keeps the snapshot's pixel
        // size.
        m.postScale(1.0F, 1.0F);
               
        Bitmap resizedBmp = null;
        try {
            // The last two arguments are width and height. They equal the bottom-right corner's
            // coordinates only because the top-left corner is (0,0). If the region reaches past
            // the snapshot, createBitmap throws, the exception is caught and null is returned.
            resizedBmp = Bitmap.createBitmap(mutableBitmap, topLeftCorner.x, topLeftCorner.y, bottomRightCorner.x, bottomRightCorner.y, m, true);                            
        } catch(Exception e) {
            e.printStackTrace();
        }
         
        if(resizedBmp != null) {
            croppedDrawable = new BitmapDrawable(resizedBmp);
        }
                 
        return croppedDrawable;
    }


    @Override
    public void handleNavButtonClick(MenuItem menuItem) {
        // Only the next item does anything: the cropped bitmap and mBackStackCount go to the flex
        // module.
        if(menuItem.getItemId() == R.id.action_next) {
            BitmapDrawable cropResult = getCropBitmapDrawable();
            mFlexModule.onCompositeImageCropped(cropResult.getBitmap(), mBackStackCount);
        }
    }
}
