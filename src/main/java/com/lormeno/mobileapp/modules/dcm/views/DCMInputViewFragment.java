/*
 * Form for entering or editing a DCM item, which can also take a composite image passed as a
 * Bitmap in its arguments. onCreate reads the image and the back stack count, and onResume, after
 * the base class builds the canvas, puts the image into the component tagged compositeImage. Save,
 * from a button or the menu, asks for storage write permission, then checks required fields. It
 * stores the image as a local JPG if allowed and hands the values and back stack count to the
 * host. Reset clears the form.
 */
package com.lormeno.mobileapp.modules.dcm.views;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartLocalImage;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class DCMInputViewFragment extends DCMDetailViewFragment
{
  /**
   * When present, it is shown in the form and, if storage permission is granted, saved to a file
   * whose path goes into the saved values.
   */
  private Bitmap mCompositeImage;
  /**
   * Passed unchanged as the last argument of onDCMSaveClick.
   */
  private int mBackStackCount;

  /**
   * Used as the argument key, as the view tag of the image component and as the content key for
   * the saved file path.
   */
  private static final String KEY_COMPOSITE_IMAGE = "compositeImage";

  /**
   * Prefix given to the names of saved composite image files.
   */
  private final String JPG_FILE_PREFIX = "ar_";


  /**
   * The guid is optional: a null guid means a new item, and prepareContentValues then leaves the
   * form empty.
   */
  public static DCMInputViewFragment newInstance(String mboId, String viewName, String guid, String classificationId)
  {
    DCMInputViewFragment frag = new DCMInputViewFragment();
    Bundle args = new Bundle();
    args.putString("key_mboId", mboId);
    args.putString("key_view_name", viewName);
    if(guid != null)
    {
      args.putString("key_guid", guid);
    }
    args.putString("key_classificationId", classificationId);
    frag.setArguments(args);
    return frag;
  }


  /**
   * Used when arriving with an image; no guid or classification is stored, so the form starts
   * empty.
   */
  public static DCMInputViewFragment newInstance(String mboId, String viewName, Bitmap compositeImage, int backStackCount)
  {
    DCMInputViewFragment frag = new DCMInputViewFragment();
    Bundle args = new Bundle();
    args.putString("key_mboId", mboId);
    args.putString("key_view_name", viewName);
    args.putParcelable(KEY_COMPOSITE_IMAGE, compositeImage);
    args.putInt("key_backstack_count", backStackCount);
    frag.setArguments(args);
    return frag;
  }


  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);

    // Keeps menu selections routed to this class's onMenuItemClick override.
    FlexButtonHandler.setOnMenuItemListener(this);
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();

    if(args != null)
    {
      mCompositeImage = args.getParcelable(KEY_COMPOSITE_IMAGE);
      // getInt gives 0 when the key is absent, as with the guid-based factory.
      mBackStackCount = args.getInt("key_backstack_count");
    }
  }


  @Override
  public void onResume()
  {
    super.onResume();

    // Runs after super.onResume has built the canvas, and sets the image again on each resume.
    if(mCompositeImage != null)
    {
      View v = mDetailViewLayout.getView().findViewWithTag(KEY_COMPOSITE_IMAGE);
      if(v != null && v instanceof ViewInterface)
      {
        ViewInterface component = (ViewInterface)v;
        component.setImageBitmap(mCompositeImage);
      }
    }
  }


  @Override
  protected void getConfigJsonViewData()
  {
    mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
  }

  @Override
  protected void initializeHeaderFooter()
  {
    // The input view animates the header and footer away instead of filling them.
    if(mHeaderFooter != null){
      mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
    }
  }


  @Override
  public void prepareContentValues(String mboId, String dataTableGuid, boolean hasMark)
  {
    // A null guid means a new entry, so no query runs and the form starts without values.
    if(dataTableGuid == null)
    {
      mDetailViewContentValues = null;
    }
    else
    {
      // Existing items are loaded without the mark filter.
      super.prepareContentValues(mboId, dataTableGuid, false);
    }

    if(mCompositeImage != null)
    {
    }
  }



  //close the soft keyboard
  private void closeKeyboard()
  {
    // Any exception, for example when the fragment has no view, is only logged, so the button
    // action still goes ahead.
    try
    {
      InputMethodManager imm = (InputMethodManager)mSmartActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
    catch(Exception ex)
    {
      DebugLog.ex(ex);
    }
  }



  @Override
  public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View button)
  {
    closeKeyboard();
    boolean result = true;

    // Types other than save and reset return false, telling the caller the click was not handled.
    switch (buttonType)
    {
      case btn_save:
      {
        //Request permission
        RxPermissions.getInstance(mSmartActivity)
            .request("android.permission.WRITE_EXTERNAL_STORAGE")
            .subscribe(new Subscriber<Boolean>()
            {
              @Override
              public void onCompleted()
              {
              }
              @Override
              public void onError(Throwable e)
              {
                DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
              }
              @Override
              public void onNext(Boolean aBoolean)
              {
                // A denied permission still saves the form values; only the image file is skipped.
                if(!aBoolean)
                {
                  DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                }
                processContentSave(aBoolean);
              }
            });
        break;
      }
      case btn_reset:
      {
        DebugLog.d("onButtonClick: clear values");
        mDetailViewLayout.resetContentValues();
        break;
      }
      default:
      {
        result = false;
      }
    }

    // Clear the list of values
    if (ComponentConstants.ComponentType.btn_reset.equals(buttonType))
    {
      DebugLog.d("onButtonClick: clear values");
      mDetailViewLayout.resetContentValues();
    }

    return result;
  }




  @Override
  public boolean onMenuItemClick(int menuItemId)
  {
    closeKeyboard();
    boolean result = true;

    // Same save and reset actions as onButtonClick, keyed by overflow menu id; other ids return
    // false.
    switch(menuItemId)
    {
      // Clear the list of values
      case R.id.options_menu_item_list_reset:
        DebugLog.d("onMenuItemClick: clear values");
        mDetailViewLayout.resetContentValues();
        break;

      case R.id.options_menu_item_save:
      {
        //Request permission
        RxPermissions.getInstance(mSmartActivity)
            .request("android.permission.WRITE_EXTERNAL_STORAGE")
            .subscribe(new Subscriber<Boolean>()
            {
              @Override
              public void onCompleted()
              {
              }
              @Override
              public void onError(Throwable e)
              {
                DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
              }
              @Override
              public void onNext(Boolean aBoolean)
              {
                if(!aBoolean)
                {
                  DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                }
                processContentSave(aBoolean);
              }
            });
        break;
      }
      default:
      {
        result = false;
      }
    }

    return result;
  }

  /**
   * Returns false and shows a toast when required fields are missing, otherwise passes the values
   * on; the permission subscribers ignore the result.
   */
  private boolean processContentSave(boolean canSaveImage)
  {
    boolean saved = true;
    //Validate the fields
    if (mDetailViewLayout.requiredFieldsReady())
    {
      //Get input fields and values
      ContentValues inputValues = mDetailViewLayout.getContentValues();
      DebugLog.d("onMenuItemClick:", "inputValues=" + inputValues.toString(), "guid=" + mSelectedItemGuid);

      //Check for a composite image that needs to be saved
      if(mCompositeImage != null && canSaveImage)
      {
        //Save the composite image locally and store its file in the input values
        SmartLocalImage localImage = new SmartLocalImage(mSmartActivity, mModuleConfigData.displayName, JPG_FILE_PREFIX);
        String localFile = localImage.saveBitmapToImagesJPG(mCompositeImage, true);
        // If saving the file gives no path, the values are still sent, only without the image
        // entry.
        if (localFile != null)
        {
          inputValues.put(KEY_COMPOSITE_IMAGE, localFile);
        }
      }

      //hand the values to the listener to save
      mDetailClickListener.onDCMSaveClick(mSelectedItemGuid, inputValues, mBackStackCount);
    }
    else
    {
      // Let the user know some data is missing
      Toast.makeText(mSmartActivity, R.string.missing_required_fields, Toast.LENGTH_SHORT).show();
      saved = false;
    }

    return saved;
  }
}
