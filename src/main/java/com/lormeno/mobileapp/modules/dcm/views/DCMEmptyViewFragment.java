/*
 * Handles the empty-list state through the detail fragment's lifecycle, with the empty-list view
 * config and a header and footer given no values. Preparing content acts as a check for data: when
 * the module has an item, it launches the list view and tells the host through onListViewLaunch,
 * so the list replaces this empty view.
 */
package com.lormeno.mobileapp.modules.dcm.views;

import android.os.Bundle;

import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexViewLauncher;

public class DCMEmptyViewFragment extends DCMDetailViewFragment
{

  public static DCMEmptyViewFragment newInstance(String mboId, String classificationId)
  {
    DCMEmptyViewFragment dcmEmptyViewFrag = new DCMEmptyViewFragment();

    Bundle args = new Bundle();
    args.putString("key_mboId", mboId);
    args.putString("key_classificationId", classificationId);
    dcmEmptyViewFrag.setArguments(args);

    return dcmEmptyViewFrag;
  }



  @Override
  public void prepareContentValues(String mboId, String dataTableGuid, boolean hasMark)
  {
    //first check, does this module have any data
    //by finding any datatableItem with mark : true
    if(mConfigJsonData.dcmOptions.mHasMark == 1)
    {
      // When the module uses marks (mHasMark 1) only marked items count as data; with any other
      // value any row counts.
      super.prepareContentValues(mboId, dataTableGuid, true);
    }
    else
    {
      super.prepareContentValues(mboId, dataTableGuid, false);
    }

    // Go to the Flex -> LIST screen (not form).
    if(mDetailViewContentValues != null && mDetailViewContentValues.size() > 0)
    {
      // A non-empty row means the module has data, so the list view is opened instead of staying
      // on the empty view.
      FlexViewLauncher viewLauncher = new FlexViewLauncher(mSmartActivity, mConfigJsonData, mboId, null);
      viewLauncher.launchView("listView", mSelectedItemGuid, mClassificationId);
      mDetailClickListener.onListViewLaunch();
    }

  }

  @Override
  protected void getConfigJsonViewData()
  {
    mViewConfigData = mConfigJsonData.views.mEmptyListViewConfigData;
  }

  @Override
  protected void initializeHeaderFooter()
  {
    // No item is shown, so the header and footer get null values.
    mHeaderFooter.set("emptyListView", null);
  }

}
