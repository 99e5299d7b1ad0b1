/*
 * Draws a bitmap clipped to a rounded rectangle that fills the drawable's bounds. Each constructor
 * settles on a bitmap and an image size, then calls init, which builds a BitmapShader into the
 * inherited paint, records the image rectangle and works out the corner radius in pixels.
 * onBoundsChange stores the bounds and sets a shader matrix that stretches the image rectangle
 * onto them, and draw paints the rounded rectangle with that shader. Until bounds are set, mBounds
 * is empty and nothing visible is drawn.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class RoundedCornersDrawable extends BitmapDrawable{

    /**
     * Divides a percentage radius into a fraction, so 10 becomes 0.1.
     */
    public static final int MCD_DIVIDER = 100;

    private Paint mPaint;
    private RectF mRect;

    /**
     * Filled only by onBoundsChange; draw paints exactly this rectangle.
     */
    private final RectF mBounds = new RectF();

    private int mBitmapWidth;
    private int mBitmapHeight;

    // The radius of the rounded corners in pixels
    private float mCornerRadius;

    /**
     * The radius here is a percentage of the smaller given side; the bitmap is not rescaled to the
     * given size.
     */
    public RoundedCornersDrawable(Context context, Bitmap bitmap, int imageWidth, int imageHeight, float cornerRadius){
        super(context.getResources(), bitmap);
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "RoundedCornersDrawable(bitmap)", bitmap, cornerRadius, "---");
        init(bitmap, imageWidth, imageHeight, cornerRadius, true);
    }

    public RoundedCornersDrawable(Context context, Drawable drawable, int imageWidth, int imageHeight, float cornerRadius){
        super(context.getResources(),ImageUtils.getBitmapFromDrawable(drawable));
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "RoundedCornersDrawable(drawable)", drawable, cornerRadius, "---");
        Bitmap bitmap = ImageUtils.getBitmapFromDrawable(drawable);
        if(bitmap != null){
            int bitmapWidth = 0;
            int bitmapHeight = 0;
            // If either side differs from the requested size, both sides end up at the requested
            // size: a 100x50 bitmap asked for as 100x80 keeps width 0 here, gets height 80, and
            // then takes width 100, so it becomes 100x80.
            if(bitmap.getWidth() < imageWidth || bitmap.getWidth() > imageWidth) bitmapWidth = imageWidth;
            if(bitmap.getHeight() < imageHeight || bitmap.getHeight() > imageHeight) bitmapHeight = imageHeight;
            if(bitmapHeight > 0 || bitmapWidth > 0){
                bitmapWidth = bitmapWidth > 0 ? bitmapWidth : imageWidth;
                bitmapHeight = bitmapHeight > 0 ? bitmapHeight : imageHeight;
                // If scaling throws or runs out of memory, the unscaled bitmap is kept, while the
                // intrinsic size is still the requested one.
                try{
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);
                }
                catch (Exception ex) {
                    DebugLog.ex(ex);
                }
                catch (OutOfMemoryError er){
                    DebugLog.ex(er);
                }
            }
        }
        init(bitmap, imageWidth, imageHeight, cornerRadius, true);
    }

    /**
     * The radius is in pixels and the size comes from the bitmap; a null bitmap gives a size of
     * 0x0.
     */
    public RoundedCornersDrawable(Bitmap bitmap, float cornerRadius){
        super(bitmap);
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "RoundedCornersDrawable(bitmap, cornerRadius)", bitmap, cornerRadius, "---");
        int imageWidth = 0;
        int imageHeight = 0;
        if(bitmap != null){
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }

        init(bitmap, imageWidth, imageHeight, cornerRadius, false);
    }

    public RoundedCornersDrawable(Bitmap bitmap, int imageWidth, int imageHeight, float cornerRadius){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "RoundedCornersDrawable(bitmap, width, height, cornerRadius)", bitmap, imageWidth, imageHeight, cornerRadius, "---");
        init(bitmap, imageWidth, imageHeight, cornerRadius, true);
    }

    private void init(Bitmap bitmap, int imageWidth, int imageHeight, float cornerRadius, boolean bIsMcdRadius){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "init()", bitmap, imageWidth, imageHeight, cornerRadius, "---");
        // The identity local matrix is replaced once bounds are known.
        BitmapShader shader = bitmap != null ? new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR) : null;
        if(shader != null) shader.setLocalMatrix(new Matrix());

        mPaint = getPaint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(shader);
        // With a null bitmap the sizes stay 0, so the intrinsic size is 0x0 and a percentage
        // radius becomes 0.
        if(bitmap != null){
            mBitmapWidth = imageWidth;
            mBitmapHeight = imageHeight;
        }
        DebugLog.v(mBitmapWidth, mBitmapHeight);
        mRect = new RectF(0, 0, mBitmapWidth, mBitmapHeight);
        // A MCD radius is a percentage of the smaller side of the image
        float mcdRadius = cornerRadius / (MCD_DIVIDER * 1.0f);
        // For example, a radius of 10 on a 200x300 image gives 0.1 * 200 = 20 pixels.
        mCornerRadius = bIsMcdRadius ? mcdRadius * ((float)Math.min(mBitmapWidth, mBitmapHeight)) : cornerRadius;
        DebugLog.v(mcdRadius, mCornerRadius);

    }

    @Override
    public void draw(Canvas canvas){
        canvas.drawRoundRect(mBounds, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public int getIntrinsicWidth(){
        return mBitmapWidth;
    }

    @Override
    public int getIntrinsicHeight(){
        return mBitmapHeight;
    }


    @Override
    protected void onBoundsChange(Rect bounds){
        super.onBoundsChange(bounds);
        mBounds.set(bounds);
        // the image is drawn in the bounds: its shader moves and scales from the image's own rectangle to them
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own: a 100x80 image in 200x80 bounds is stretched twice as
        // wide and not at all in height.
        matrix.setRectToRect(mRect, mBounds, Matrix.ScaleToFit.FILL);
        // The shader is null when init got no bitmap.
        if(mPaint.getShader() != null) mPaint.getShader().setLocalMatrix(matrix);
    }
}
