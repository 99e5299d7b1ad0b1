/*
 * Picasso transformation that hands each loaded bitmap to ImageUtils.roundCorners with one fixed
 * radius and returns the result to Picasso in its place.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.graphics.Bitmap;

import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.squareup.picasso.Transformation;

public class RoundedCornersTransformation implements Transformation{

    /**
     * Passed unchanged to ImageUtils.roundCorners for every bitmap.
     */
    private float mBorderRadius;

    public RoundedCornersTransformation(float radius){
        mBorderRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap bitmap){
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "transform()", bitmap, "---");
        return ImageUtils.roundCorners(bitmap, mBorderRadius);
    }

    @Override
    public String key(){
        return "smartRound()";
    }
}
