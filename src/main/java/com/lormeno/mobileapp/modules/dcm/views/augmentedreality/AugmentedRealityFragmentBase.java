/*
 * Shared base for the augmented-reality screens. It attaches to the hosting ActivityBase and reads
 * the app theme config, then in onCreate loads the overlay-image rows for the item id passed in
 * the arguments. Subclasses show a background image with an overlay on top and call
 * getOverlayBitmap to load the overlay at mCurrentImage from the on-disk image cache. A swipe
 * listener installed through setOnSwipeTouchListener moves mCurrentImage forwards or backwards
 * with wrap-around, and swaps the overlay bitmap between a slide-out and a slide-in animation.
 * Toolbar menu clicks reach subclasses through the FlexModuleAR.OnAugmentedRealityNavButton
 * callback.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality.OnSwipeTouchListener;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.util.ArrayList;

public abstract class AugmentedRealityFragmentBase extends FragmentBase implements FlexModuleAR.OnAugmentedRealityNavButton {
    
    /**
     * Argument keys shared by the subclasses' newInstance factories and this class's onCreate, so
     * both sides must use the same constant; the back stack count uses the literal
     * "key_backstack_count" instead.
     */
    protected static final String KEY_IMAGE_BITMAP = "image_bitmap";
    protected static final String KEY_OVERLAY_SCALE = "overlay_scale";
    protected static final String KEY_OVERLAY_ANGLE = "overlay_angle";
    protected static final String KEY_OVERLAY_POS_X = "overlay_pos_x";
    protected static final String KEY_OVERLAY_POS_Y = "overlay_pos_y";
    protected static final String KEY_OVERLAY_IMAGE = "overlay_image";
    protected static final String KEY_MBOID = "mboid";

    
    protected ActivityBase         mSmartActivity;
    protected Resources mRes;
    /**
     * Set in onAttach only when the fragment in R.id.module_layout is a FlexModule; otherwise it
     * stays null.
     */
    protected FlexModuleAR          mFlexModule;
    protected AndroidAppConfigJsonData mAppData = null;

    protected String                mMboId;
    protected int                   mBackStackCount;
    /**
     * Rows from the overlay table for mMboId, each with a "url" value naming an overlay image.
     * mCurrentImage indexes this list and is shared by getOverlayBitmap, the swipe listener and
     * EditViewFragment, which restores it from its arguments.
     */
    protected ArrayList<ContentValues> mOverlayImages;
    protected int mCurrentImage = 0;
    
    protected ZoomableRotateView mOverlayRotateZoomableView = null;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);        
        mSmartActivity = (ActivityBase) activity;
        mRes = mSmartActivity.getResources();
        // setToolbarTitle takes its text colour from this config, so it must be loaded before any
        // title is set.
        mAppData = AppConfigDataPrefs.getInstance(mSmartActivity).getAppConfigDataFromPrefs();
        
            if(mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule) {
                FlexModuleAR flexModule = (FlexModuleAR) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
                if(flexModule != null) {
                    mFlexModule = flexModule;
                }
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
        
        Bundle args = getArguments();
        if(args != null) {
            mMboId = args.getString(KEY_MBOID);
            // The count is read and then incremented, so each fragment holds one more than it was
            // given: a value of 1 becomes 2 before it is passed to the FlexModuleAR callbacks.
            mBackStackCount = args.getInt("key_backstack_count");
            mBackStackCount++;
        }
        
        // Runs even without arguments, in which case mMboId is null for the query.
        FlexOverlayDataTable overlayTable = new FlexOverlayDataTable(mSmartActivity, mMboId);
        String sql = overlayTable.queryOverlayImageTable();
        mOverlayImages = overlayTable.rawQueryTable(sql);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // While this screen is visible the toolbar stays shown and the bottom navigation is
        // hidden; onPause shows both again.
        if(mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
            mSmartToolbar.show();
        }
        
        if(mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig()) {
            mSmartBottomNav.hide();
        }
        
        configureModuleContainerSize();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
            mSmartToolbar.show();
        }
        
        if(mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig()) {
            mSmartBottomNav.show();
        }
        
        configureModuleContainerSize();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the global disable flag is set, transitions use the no-op animation from
        // AnimationUtilities instead of the default one.
        return AnimationUtilities.sDisableFragmentAnimations ? AnimationUtilities.disableTransitionAnimation() : super.onCreateAnimation(transit, enter, nextAnim);
    }
    /**
     * Returns the display width, so square views are as tall as the screen is wide;
     * getOverlayBitmap uses it for both bounds.
     */
    protected int getSquareViewHeight() {        
        Display defDisplay = mSmartActivity.getWindowManager().getDefaultDisplay();
        return defDisplay.getWidth();
    }

    protected Bitmap getDrawingCacheBitmap(View view) {
        // The cache is invalidated and rebuilt so the snapshot shows the current zoom, rotation
        // and overlay; the view needs its drawing cache enabled, as both subclasses do for their
        // containers.
        view.invalidate();
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        return Bitmap.createBitmap(bmp);  
    }
    
    protected void setToolbarTitle(String titleText) {
        // Color.parseColor throws IllegalArgumentException if the theme string is not a recognized
        // colour; the span covers the whole title.
        int navTextColor = Color.parseColor(mAppData.applicationConfigData.appTheme.navBarColorText);
        SpannableString text = new SpannableString(titleText);
        text.setSpan(new ForegroundColorSpan(navTextColor), 0, titleText.length(), 0);
        if(mSmartToolbar != null) {
            mSmartToolbar.setToolbarTitle(text);
        }
    }
    
    @Override
    protected void logAnalytics() {
        
    }

    protected void recycleBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }
    
    /**
     * Returns null when the list is missing, the index is past its end, or the cached file cannot
     * be decoded; every caller shown here then skips setBitmap.
     */
    protected Bitmap getOverlayBitmap() {
        
        Bitmap overlayBitmap;
        if(mOverlayImages != null) {
            if(mOverlayImages.size() > mCurrentImage) {
                String overlayImageURL = mOverlayImages.get(mCurrentImage).getAsString("url");
                // Cached overlay images are stored under the hash of their URL
                String urlHash = String.valueOf(overlayImageURL.hashCode());
                
                overlayBitmap = BitmapFactory.decodeFile(mSmartActivity.getCacheDir() + "/images/" + urlHash);
                
                if(overlayBitmap != null) {
                    int bitmapWidth = overlayBitmap.getWidth();
                    int bitmapHeight = overlayBitmap.getHeight();
                    int displayWidth = getSquareViewHeight();
                    int displayHeight = getSquareViewHeight();
                    
                    // Only overlays larger than the square view in either dimension are scaled. On
                    // a 1080-wide display a 2000x1500 overlay goes through ImageUtils.scaleImage
                    // with 1080x1080 bounds, while an 800x600 one is returned unchanged.
                    if(bitmapWidth > displayWidth || bitmapHeight > displayHeight) {
                        overlayBitmap = ImageUtils.scaleImage(overlayBitmap, displayWidth, displayHeight, bitmapWidth, bitmapHeight);
                    }
                } else {
                    overlayBitmap = null;
                }
            } else {
                overlayBitmap = null;
            }
        } else {
            overlayBitmap = null;
        }
        
       return overlayBitmap;
    }
    
    protected void setOnSwipeTouchListener(ImageView swipeView, ZoomableRotateView overlayZoomRotateView) {
        // Touches are read from swipeView, and the overlay chosen by the swipe is drawn in
        // overlayZoomRotateView.
        VirtualPGOnSwipeTouchListener swipeTouchListener = new VirtualPGOnSwipeTouchListener(overlayZoomRotateView);
        swipeView.setOnTouchListener(swipeTouchListener);
    }
    
    
    /**
     * Changes mCurrentImage in the enclosing fragment; vertical swipes do nothing.
     */
    private class VirtualPGOnSwipeTouchListener extends OnSwipeTouchListener {
      
        private ZoomableRotateView mOverlayView;
        
        public VirtualPGOnSwipeTouchListener(ZoomableRotateView overlayView) {
            mOverlayView = overlayView;
        }

        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            // A right swipe steps back and wraps from the first overlay to the last, so with 3
            // overlays index 0 becomes 2.
            if (mCurrentImage > 0) {
                mCurrentImage--;
            } else if (mOverlayImages.size() > 0) {
                mCurrentImage = mOverlayImages.size() - 1;
            }
            if (mOverlayView != null) {
                Animation rightSwipe = AnimationUtils.loadAnimation(mSmartActivity, R.anim.out_to_right);
                if(rightSwipe != null) {
                    rightSwipe.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {                           
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The index was already changed before the slide-out started, so this
                            // loads the new overlay; if it fails to load, the old bitmap slides
                            // back in.
                            Animation slideIn = AnimationUtils.loadAnimation(mSmartActivity, R.anim.in_from_left);
                           
                           Bitmap bmp  = getOverlayBitmap();
                           if(bmp != null) {
                               mOverlayView.setBitmap(bmp );
                           }
                           mOverlayView.startAnimation(slideIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                           
                        }
                        
                    });
                
                    mOverlayView.startAnimation(rightSwipe);
                }
            }
        }

        @Override
        public void onSwipeLeft() {

            if (mOverlayImages != null) {
                // A left swipe steps forward and wraps to 0 after the last overlay, so with 3
                // overlays index 2 becomes 0; an empty list also resets it to 0.
                if (mOverlayImages.size() > 0 && mCurrentImage < mOverlayImages.size() - 1) {
                    mCurrentImage++;
                } else {
                    mCurrentImage = 0;
                }

                if (mOverlayView != null) {
                    Animation leftSwipe = AnimationUtils.loadAnimation(mSmartActivity, R.anim.out_to_left);
                    if(leftSwipe != null) {
                        leftSwipe.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Animation slideIn = AnimationUtils.loadAnimation(mSmartActivity, R.anim.in_from_right);
                               
                               Bitmap bmp  = getOverlayBitmap();
                               if(bmp != null) {
                                   mOverlayView.setBitmap(bmp);
                               }
                               mOverlayView.startAnimation(slideIn);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            
                        });
                        mOverlayView.startAnimation(leftSwipe);
                    }
                }
            }
        }

        @Override
        public void onSwipeBottom() {
        }
        
        
   }
}
