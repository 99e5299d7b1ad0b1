/*
 * LinearLayout that measures itself at the parent's width and at a reduced height. Both sizes are
 * forced as EXACTLY.
 */
package com.ralrelix.internal.experience.layout;

import android.content.Context;
import android.widget.LinearLayout;

public final class HeightScaledLinearLayout extends LinearLayout {
    private double ratio;

    public HeightScaledLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // ratio starts at 0, so the height is unchanged until applyDefaultRatio runs. With 0.25, a
        // height of 800 becomes 800 - 200 = 600.
        height -= (int) (ratio * height);
        width -= (int) (0.0D * width);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public final void applyDefaultRatio() {
        ratio = 0.25;
        requestLayout();
    }
}
