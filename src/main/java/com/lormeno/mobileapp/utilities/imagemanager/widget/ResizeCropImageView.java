/*
 * Image view whose named resize modes map to ImageView scale types. Stretch, fit-center and
 * crop-center use built-in types; crop-start and crop-end switch to MATRIX, and the matrix is
 * rebuilt on every layout so the scaled image covers the view, anchored at the top-left or the
 * bottom-right. Until resizeImage is called, the view keeps its default scale type.
 */
package com.lormeno.mobileapp.utilities.imagemanager.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ResizeCropImageView extends AppCompatImageView{

    /**
     * Mode names are compared by exact string match, so the stretch value must match its differing
     * case exactly.
     */
    public static final String RESIZE_CROP_CENTER = "resize_crop_center";
    public static final String RESIZE_CROP_START = "resize_crop_start";
    public static final String RESIZE_CROP_END = "resize_crop_end";
    public static final String RESIZE_FIT_CENTER = "resize_fit_center";
    public static final String RESIZE_STRETCH = "RESIZE_STRETCH";

    /**
     * Null until resizeImage receives a non-empty value; unknown values are stored but have no
     * effect.
     */
    private String mResizeType;

    public ResizeCropImageView(Context context){
        super(context);
    }

    public ResizeCropImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ResizeCropImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * A value that matches no case is still stored, but the scale type is left unchanged.
     */
    public void resizeImage(String resizeType){
        if(!TextUtils.isEmpty(resizeType)){
            mResizeType = resizeType;
            switch (mResizeType){
                case RESIZE_STRETCH:
                    setScaleType(ScaleType.FIT_XY);
                    break;
                case RESIZE_FIT_CENTER:
                    setScaleType(ScaleType.FIT_CENTER);
                    break;
                case RESIZE_CROP_CENTER:
                    setScaleType(ScaleType.CENTER_CROP);
                    break;
                case RESIZE_CROP_START:
                case RESIZE_CROP_END:
                    setScaleType(ScaleType.MATRIX);
                    break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        // The matrix depends on the view size, so it is rebuilt after each layout.
        if(!TextUtils.isEmpty(mResizeType) && (mResizeType.equals(RESIZE_CROP_START) || mResizeType.equals(RESIZE_CROP_END))){
            setImageResizeMatrix();
        }
    }

    private void setImageResizeMatrix(){
        Drawable drawable = getDrawable();
        if(drawable != null){
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            float scale;
            // Compares aspect ratios by cross-multiplying to pick the scale that makes the
            // drawable cover the view. Example: 200x100 in a 100x100 view gives 20000 > 10000, so
            // scale = 100/100 = 1 and 100 px of width overflow.
            if(drawableWidth * viewHeight > drawableHeight * viewWidth){
                scale = ((float)viewHeight) / ((float)drawableHeight);
            }
            else{
                scale = ((float)viewWidth) / ((float)drawableWidth);
            }
            switch (mResizeType){
                case RESIZE_CROP_START:
                    setImageResizeCropStartMatrix(scale);
                    break;
                case RESIZE_CROP_END:
                    setImageResizeCropEndMatrix(viewWidth, viewHeight, drawableWidth, drawableHeight, scale);
                    break;
            }

        }
    }

    /**
     * Scales without moving, so the drawable's top-left stays at the view's top-left and the
     * overflow is cut off on the right or bottom.
     */
    private void setImageResizeCropStartMatrix(float scale){
        Matrix matrix = getImageMatrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    private void setImageResizeCropEndMatrix(int viewWidth, int viewHeight, int drawableWidth, int drawableHeight, float scale){
        // Width and height, in drawable pixels, that do not fit. Example: a 200x100 drawable in a
        // 100x100 view at scale 1 gives dx = 100 and dy = 0. The source rectangle (100,0,200,100)
        // maps onto the view, showing the right half.
        float dx = Math.abs(drawableWidth - viewWidth / scale);
        float dy = Math.abs(drawableHeight - viewHeight / scale);
        RectF drawableRect = new RectF(dx, dy, drawableWidth, drawableHeight);
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        Matrix m = getImageMatrix();
        m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL);
        setImageMatrix(m);
    }
}
