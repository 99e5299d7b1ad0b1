/*
 * An HTML display component that passes data updates straight to HtmlDisplayComponent, adding only
 * a debug trace. It turns off two parent behaviours, layout listener setup and font sizing, by
 * overriding them with empty bodies.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ToolHtmlDisplayComponent extends HtmlDisplayComponent
{
  public ToolHtmlDisplayComponent(Context context, String dataType)
  {
    super(context, dataType);
  }

  public ToolHtmlDisplayComponent(Context context, String dataType, String mboid, int width, int height)
  {
    super(context, dataType, mboid, width, height);
  }

  public ToolHtmlDisplayComponent(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ToolHtmlDisplayComponent(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public ToolHtmlDisplayComponent(Context context, int positionX, int positionY, int width, int height)
  {
    super(context, positionX, positionY, width, height);
  }

  @Override
  protected void updateComponentData(Object componentData)
  {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "updateComponentData()", componentData, "---");

    // All data handling is the parent's. This override adds nothing beyond logging the incoming
    // object when debug mode is on.
    super.updateComponentData(componentData);
  }

  /**
   * no layout listener is set up for this component
   */
  @Override
  public void setupLayoutListener(WebViewComponent.OnWebViewLayoutListener listener, int viewHeight)
  {
  }

  /**
   * font size is left unchanged
   */
  @Override
  protected void setFontSize()
  {
  }
}
