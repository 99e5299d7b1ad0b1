/*
 * Draws a horizontally centred row of dots, one for each page, with the dot at the current index
 * filled and the others drawn as outlines. setItemCount stores the number of dots, setCurrentItem
 * stores the selected index and redraws, and onDraw draws nothing while the count is zero.
 */
package com.lormeno.mobileapp.views.instructional;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.R;

public class InstructionPageIndicator extends View {
  /**
   * A single colour is shared by the outline paint and the fill paint.
   */
  private static final int INDICATOR_COLOR = Color.argb(0xFF, 0x64, 0x64, 0x64);
  /**
   * Dot radius in pixels; dot centres are 3 × RADIUS = 24 apart.
   */
  private static final float RADIUS = 8.0f;
  private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
  
  private int mCount;
  private int mIndex;
  
  public InstructionPageIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mPaintStroke.setStyle(Paint.Style.STROKE);
    mPaintStroke.setColor(INDICATOR_COLOR);
    mPaintStroke.setStrokeWidth(1);
    
    mPaintFill.setStyle(Paint.Style.FILL);
    mPaintFill.setColor(INDICATOR_COLOR);
  }
  
  public InstructionPageIndicator(Context context) {
    this(context, null);
  }

  public InstructionPageIndicator(Context context, AttributeSet attrs) {
    // This style attribute is used as the default when the view is inflated from XML.
    this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
  }
  
  public void setItemCount(int count) {
    mCount = count;
  }
  
  public void setCurrentItem(int index) {
    mIndex = index;
    invalidate();
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    if (mCount == 0) {
      return;
    }
    
    final int width = getWidth();
    final int paddingLeft = getPaddingLeft();
    final int paddingRight = getPaddingRight();
    
    final float top = getPaddingTop() + RADIUS;
    final float left = paddingLeft + RADIUS;
    // Example: width 300, no padding and 3 dots give left 8 and startLeft = 8 + 150 − 36 = 122, so
    // the dot centres fall at 122, 146 and 170.
    float startLeft = left + (width - paddingLeft - paddingRight) / 2.0f - 3 * RADIUS * mCount / 2.0f;
    
    float cx = startLeft;
    float cy = top;
    for (int i = 0; i < mCount; i++) {
      // If mIndex is outside 0..mCount−1, every dot is drawn as an outline.
      if (i == mIndex) {
        // The radius is reduced by the 1 px stroke width, so both kinds of dot are drawn with
        // radius 7.
        canvas.drawCircle(cx, cy, RADIUS - mPaintStroke.getStrokeWidth(), mPaintFill);
      } else {
        canvas.drawCircle(cx, cy, RADIUS - mPaintStroke.getStrokeWidth(), mPaintStroke);
      }
      cx += 3 * RADIUS;
    }
  }
}
