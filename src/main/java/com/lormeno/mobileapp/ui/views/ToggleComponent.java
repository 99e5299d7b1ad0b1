/*
 * A text component that keeps an on/off state and shows a selected or unselected background image
 * and display text to match. setToggled applies the state to the views, toggle flips it and
 * isToggled reads it. Given a string row id, updateComponentData starts a background task that
 * asks the bookmark store or the alert manager whether that row is marked, and the task applies
 * the answer on the UI thread. setupToggle tells a hosting SmartModuleActivity to show bookmark or
 * alert options and rebuild its menu.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ToggleComponent extends TextComponent
{
  protected boolean mToggled;

  public ToggleComponent(Context context, String dataType)
  {
    super(context, dataType);
  }

  public ToggleComponent(Context context, String dataType, String mboid, int width, int height)
  {
    super(context, dataType, mboid, width, height);
  }

  public ToggleComponent(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ToggleComponent(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  protected void initializeComponent()
  {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "intializeComponent()", "---");

    super.initializeComponent();
  }

  @Override
  protected void setTextGravity()
  {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "setTextGravity()", "---");

    // Text alignment comes from mTextAlignment through ComponentUtilities rather than from the
    // parent's gravity setup.
    mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));
  }

  @Override
  public void setToggled(boolean isToggled)
  {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "setToggled()", isToggled, mImageBackgroundSelectedUrl, mImageBackgroundUrl, "---");

    DebugLog.d("mDisplayTextSelected=" + ((mDisplayTextSelected != null) ? mDisplayTextSelected : "null"), "mDisplayText=" + ((mDisplayText != null) ? mDisplayText : "null"),
      "showing text=" + mTextView.getText());

    mToggled = isToggled;
    DebugLog.d(mToggled);
    // With no image view yet, setupImage is called with an empty URL and neither state image is
    // loaded in this call.
    if (mImageView == null)
    {
      // setup image view if need be
      setupImage("");
    }
    else
    {
      if (mToggled)
      {
        // show toggled image
        mImageView.loadImage(mImageBackgroundSelectedUrl, mCornerRadius, null);
      }
      else
      {
        // show unselected image
        mImageView.loadImage(mImageBackgroundUrl, mCornerRadius, null);
      }
    }

    if (mTextView != null)
    {
      // There is no fallback between the two texts: when toggled with mDisplayTextSelected null,
      // displayText is null, TextUtils.isEmpty is true and an empty string is shown.
      String displayText = ((mToggled) ? mDisplayTextSelected : mDisplayText);

      mTextView.setText(TextUtils.isEmpty(displayText) ? "" : displayText);
    }
  }

  @Override
  public boolean isToggled()
  {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "isToggled()", mToggled, "---");

    return mToggled;
  }

  @Override
  protected void updateComponentData(Object componentData)
  {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "updateComponentData()", componentData, "---");

    if (componentData instanceof String)
    {
      String dataTableGuid = (String)componentData;

      // The match is a case-insensitive substring test, so a data type such as "BookmarkToggle"
      // starts a bookmark lookup. One containing both words takes only the bookmark branch because
      // of the else-if.
      if (mDataType != null)
      {
        if (mDataType.toLowerCase().contains("bookmark"))
          new LoadDataTask().execute("bookmark", dataTableGuid);
        else if (mDataType.toLowerCase().contains("alert"))
          new LoadDataTask().execute("alert", dataTableGuid);
      }
    }
    else if (componentData instanceof ConfigJsonBaseData)
    {
      ConfigJsonBaseData data = (ConfigJsonBaseData)componentData;

      // The texts are overwritten only when the new display text is non-empty. Otherwise the
      // previous mContentValue is shown again.
      if (!TextUtils.isEmpty(data.mDisplayText))
      {
        mContentValue = data.mDisplayText;
        mDisplayText = data.mDisplayText;
        mDisplayTextSelected = data.mDisplayTextSelected;
      }

      setComponentText(mContentValue);
    }
  }

  protected void toggle()
  {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "toggle()", mToggled, "---");

    // toggle image states
    mToggled = !mToggled;
    // Flipping false to true makes setToggled load mImageBackgroundSelectedUrl and show
    // mDisplayTextSelected.
    setToggled(mToggled);
  }

  public void setupToggle()
  {
    if (mContext instanceof SmartModuleActivity)
    {
      SmartModuleActivity act = (SmartModuleActivity)mContext;

      if (!TextUtils.isEmpty(mDataType))
      {
        // Unlike updateComponentData, both flags are set when the data type contains both words.
        // The menu is invalidated only when at least one matched.
        if (mDataType.toLowerCase().contains("bookmark") || mDataType.toLowerCase().contains("alert"))
        {
          if (mDataType.toLowerCase().contains("bookmark"))
            act.setBookmarksOnDetailView(true);

          if (mDataType.toLowerCase().contains("alert"))
            act.setAlertsOnDetailView(true);

          act.supportInvalidateOptionsMenu();
        }
      }
    }
  }

  @Override
  protected void positionImage()
  {
    // Only mImageCrop decides how the image is resized here.
    mImageView.resizeImage(mImageCrop);
  }

  /**
   * Takes params of the form [kind, dataTableGuid], where kind is "bookmark" or "alert". Yields
   * whether that row of this component's mboid is bookmarked or has an active alert.
   */
  private class LoadDataTask extends AsyncTask<String, Void, Boolean>
  {
    @Override
    protected Boolean doInBackground(String... params)
    {
      // Stays false when fewer than two params arrive or the kind matches neither lookup.
      Boolean isToggled = false;

      if (params.length > 1)
      {
        String dataTableGuid = params[1];

        if ("bookmark".equals(params[0]))
        {
          // The bookmark lookup requires mContext to be a SmartModuleActivity.
          SmartBookmarks smartBookmarks = new SmartBookmarks((SmartModuleActivity)mContext);
          isToggled = smartBookmarks.isBookmarked(mMboid, dataTableGuid);
        }
        else if ("alert".equals(params[0]))
        {
          CustomAlertManager customAlertManager = CustomAlertManager.getInstance(mContext);
          isToggled = customAlertManager.isActiveAlert(mMboid, dataTableGuid);
        }
      }

      return isToggled;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // onPostExecute runs on the main thread, so setToggled can update the views here.
        setToggled(result);
    }
  }
}
