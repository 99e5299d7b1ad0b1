/*
 * Shows one DCM item on a canvas built from the module's view configuration. onAttach sets the
 * hosting FlexModule as click listener and onCreate marks a data reset as pending. When a reset is
 * pending, onResume loads the item's row, sets up the header and footer, builds the canvas, binds
 * values and listeners, then clears the flag. Subclasses change which view config is used, how the
 * header and footer are set up and how values are prepared. Delete and mark, from buttons or the
 * overflow menu, go to the listener, and delete first asks for confirmation.
 */
package com.lormeno.mobileapp.modules.dcm.views;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.components.FlexLocationsFilter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.modules.views.DetailViewFragmentBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail view fragment for DCM modules.
 */
public class DCMDetailViewFragment extends DetailViewFragmentBase
{
  /**
   * Canvas size in pixels, set by setViewDimensions on every resume before the canvas is built.
   */
  protected int mUsableHeight;
  protected int mUsableWidth;

  //flag to determine if the detail view layout needs to be updated
  protected static boolean sNeedsContentRefresh;


  /**
   * Set in onAttach only when the fragment in module_layout is a FlexModule; the delete, mark,
   * save and list-launch calls assume it is set.
   */
  protected OnDCMDetailViewClickListener mDetailClickListener;


  /**
   * Implemented by the hosting module, which does the saving, deleting and navigation; the
   * fragments only pass the item guid and values. The int of onDCMSaveClick gets the back stack
   * count carried by DCMInputViewFragment.
   */
  public interface OnDCMDetailViewClickListener
  {
    void onDCMSaveClick(String itemGuid, ContentValues contentValues, int n);
    void onDCMDeleteClick(String itemGuid);
    void onDCMMarkClick(String itemGuid);
    void onListViewLaunch();
  }


  /**
   * Ids go into the arguments Bundle so they survive recreation of the fragment; the subclass
   * factories use the same key strings.
   */
  public static DCMDetailViewFragment newInstance(String mboId, String guid, String classificationId)
  {
    DCMDetailViewFragment newDetailViewFragment = new DCMDetailViewFragment();

    Bundle detailViewArgs = new Bundle();
    detailViewArgs.putString("key_mboId", mboId);
    detailViewArgs.putString("key_guid", guid);
    detailViewArgs.putString("key_classificationId", classificationId);
    newDetailViewFragment.setArguments(detailViewArgs);

    return newDetailViewFragment;
  }


  @Override
  public void onAttach(Context activity)
  {
    super.onAttach(activity);
    // The flag is static, so resetting it here affects every instance of this class and its
    // subclasses.
    sNeedsContentRefresh = false;
    // Routes overflow menu selections to this fragment's onMenuItemClick.
    FlexButtonHandler.setOnMenuItemListener(this);

    if(mSmartActivity != null)
    {
      // The instanceof check guards the cast below; with no FlexModule in module_layout the
      // listener stays as it was.
      if (mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule)
      {
        FlexModule flexModule = (FlexModule)mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);

        if(flexModule != null)
        {
          mDetailClickListener = (OnDCMDetailViewClickListener)flexModule;
        }
      }
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Makes the first onResume build the canvas; onResume clears it only once a canvas was built.
    mNeedsDataReset = true;
    mIsDCM = true;
  }


  @SuppressWarnings("WeakerAccess")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    // Without module configuration no view is returned and no view config is chosen.
    if(mModuleConfigJO == null){
      return null;
    }

    // Chooses the view config that drives the canvas; subclasses override it to use the empty-list
    // or input config.
    getConfigJsonViewData();

    return mDetailViewContainer;
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    //set the view dimensions for this device
    if(mViewConfigData != null){
      setViewDimensions();
    }

    // Rebuilds only when a reset is pending and a view config exists, so a plain return to the
    // fragment keeps the current canvas and its entered values.
    if(mNeedsDataReset && mViewConfigData != null){

      //custom setup to get the detailview contentvalues!
      prepareContentValues(mSelectedMboId, mSelectedItemGuid, false);

      //Create the detail view with content data
      mDetailViewContainer.removeAllViews();
      // Called after the content values are loaded, because the detail view hands those values to
      // the header and footer.
      initializeHeaderFooter();

      DebugLog.d("height=" + (AppConstants.USABLE_HEIGHT), "width=" + AppConstants.USABLE_WIDTH);

      // The canvas takes its size from setViewDimensions and its background from the theme color.
      mDetailViewLayout = CanvasViewFactory.getView(mSmartActivity, mSelectedMboId, mViewConfigData, mUsableWidth, mUsableHeight,
          new ColorDrawable(ColorUtils.parseMCDColor(mViewConfigData.theme.colorBg)), true);

      if (mDetailViewLayout != null)
      {
        mDetailViewContainer.addView(mDetailViewLayout.getView());

        //set the view data
        mDetailViewLayout.setContentValues(mDetailViewContentValues, true);

        // Button clicks come back to onButtonClick, which subclasses override with their own
        // actions.
        mDetailViewLayout.setButtonListeners(this);
        mDetailViewLayout.setDefaultValues(mSelectedItemGuid);

        //no data reset necessary until an item is picked and the canvas is recreated
        mNeedsDataReset = false;

        //check for sharable fields
        checkForSharableFields();
      }
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }


  @Override
  protected void getConfigJsonViewData()
  {
    mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
  }

  @Override
  protected void initializeHeaderFooter()
  {
    mHeaderFooter.set("detailView", mDetailViewContentValues);
  }

  protected void setViewDimensions()
  {
    // Height is the usable height scaled by the theme height, e.g. 1000 × 0.8 gives 800 pixels;
    // width always takes the full usable width.
    mUsableHeight = (int)(AppConstants.USABLE_HEIGHT * mViewConfigData.theme.height);
    mUsableWidth = (AppConstants.USABLE_WIDTH);
  }


  /**
   * Builds one query from both table names, the configured order, the classification, the item
   * guid and the mark flag, then keeps a single row as mDetailViewContentValues.
   */
  public void prepareContentValues(String mboId, String dataTableGuid, boolean hasMark)
  {
    DebugLog.d("mboId=" + mboId, "dataTableGuid=" + dataTableGuid);

    FlexModuleDataTable table = new FlexModuleDataTable(mSmartActivity, mboId);
    ClassificationsTable classificationsTable = new ClassificationsTable(mSmartActivity, mboId);

    String sqlMagicQuery = FlexModuleDataTable.dcmFullQueryListDataTable(mSmartActivity,
        mGeneralConfigJsonData.mOrderBy,
        table.getTableName(),
        classificationsTable.getTableName(),
        mClassificationId,
        mboId,
        dataTableGuid,
        hasMark);

    ArrayList<ContentValues> values = table.rawQueryTable(sqlMagicQuery);

    // On an empty or failed result mDetailViewContentValues keeps whatever value it had before.
    if (AppUtility.isValidArrayList(values))
    {
      mDetailViewContentValues = new ContentValues();
      boolean isLocationsList = "LocationsList".equals(mConfigJsonData.dcmOptions.mDCMType);

      // For location lists the rows are filtered by maxDistanceMiles and sorted to at most
      // maxItemCount, and only the first is kept; if none pass the filter the values stay an empty
      // ContentValues.
      if(isLocationsList)
      {
        int limit = mConfigJsonData.dcmOptions.mRetrieve.maxItemCount;
        int maxDistance = mConfigJsonData.dcmOptions.mRetrieve.maxDistanceMiles;
        List<ContentValues> filteredValues = FlexLocationsFilter.updateProximity(mSmartActivity, values, maxDistance);

        if(AppUtility.isValidArrayList(filteredValues))
        {
          //just take first item when in the detail view, the other items aren't needed
          mDetailViewContentValues = (ContentValues)FlexLocationsFilter.getSortedList(filteredValues, limit).get(0);
        }
      }
      else
      {
        mDetailViewContentValues = values.get(0);
      }
    }
    else
    {
      DebugLog.d("query failed");
    }

    // Closed after reading, whether or not the query returned rows.
    table.closeDatabase();
  }



  /**
   * The delete reaches the listener only after the user presses OK; Cancel just dismisses the
   * dialog.
   */
  private void launchDeleteDialog()
  {
    new AlertDialog.Builder(mSmartActivity).setIcon(R.drawable.ic_question)
        .setTitle(R.string.Confirm).setMessage(R.string.Delete_this_item).setCancelable(true)
        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            DebugLog.d("onClick: OK");
            mDetailClickListener.onDCMDeleteClick(mSelectedItemGuid);
          }
        })
        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            DebugLog.d("onClick: Cancel");
          }
        }).create().show();
  }

  /**
   * The two checks are separate ifs; other button types do nothing but are still reported as
   * handled.
   */
  @Override
  public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View button)
  {
    if (ComponentConstants.ComponentType.btn_delete.equals(buttonType))
    {
      launchDeleteDialog();
    }
    if (ComponentConstants.ComponentType.btn_mark.equals(buttonType))
    {
      mDetailClickListener.onDCMMarkClick(mSelectedItemGuid);
    }

    return true;
  }




  //****************************************
  //  OPTIONS MENU SELECTION ITEMS
  //This method handles option menu items selected through the overflow
  //****************************************
  @Override
  public boolean onMenuItemClick(int menuItemId)
  {
    // Same actions as onButtonClick, for overflow menu ids; true is returned for every id.
    if(menuItemId == R.id.options_menu_item_delete){
      launchDeleteDialog();
    }

    if(menuItemId == R.id.options_menu_item_mark){
      mDetailClickListener.onDCMMarkClick(mSelectedItemGuid);
    }

    return true;
  }




}
