/*
 * FrameLayout that measures itself at a reduced width and at the parent's height. Both sizes are
 * forced as EXACTLY.
 */
package com.ralrelix.internal.experience.layout;

import android.content.Context;
import android.widget.FrameLayout;

public final class WidthScaledFrameLayout extends FrameLayout {
    private double ratio;

    public WidthScaledFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // ratio starts at 0, so the width is unchanged until applyDefaultRatio runs. With 0.25, a
        // width of 1080 becomes 1080 - 270 = 810.
        width -= (int) (ratio * width);
        height -= (int) (0.0D * height);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public final void applyDefaultRatio() {
        ratio = 0.25;
        requestLayout();
    }
}
