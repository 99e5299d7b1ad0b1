/*
 * Static helpers used by the module screens. They resolve module type strings to ModuleInfo
 * entries in ModuleConstants.MAP_MODULE_TYPE_TO_CLASS, adding CustomNative entries that are read
 * from asset JSON. They open fragments in the SmartModuleActivity module container, and
 * replaceFragment wraps fragment replacement with direction-aware animations and LaunchedModules
 * bookkeeping. Other helpers collect share and location data from views or data tables, toggle the
 * navigation side view, and build options-menu items from data-type strings. Shared state is the
 * public sBackPressed flag, which replaceFragment reads and then clears, and a cached navigation
 * animation. registerCustomNativeModule must run for an mboid before getModuleInfo can resolve its
 * "CustomNative_" key.
 */
package com.lormeno.mobileapp.modules;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.launchedmodules.CurrentModule;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.activitylauncher.activities.ActionPlayAudioModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.ActionPlayVideoModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule.SharingModule;
import com.lormeno.mobileapp.modules.customtext.CustomTextFragment;
import com.lormeno.mobileapp.modules.customtext.CustomTextModule;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMListViewFragment;
import com.lormeno.mobileapp.modules.hs.HomeScreenFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ComponentUtilities;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Holds only static members. The private constructor below blocks instantiation.
 */
public final class ModuleUtilities
{
  /**
   * Direction flag for the next replaceFragment call. When true, the transition slides from the
   * left and the header/footer direction is set to -1. replaceFragment sets it back to false after
   * each call, so a true value affects one transaction only.
   */
  public static boolean sBackPressed = false;
  /**
   * The most recent non-null animation found on the navigation menu. beginViewAnimation stores it
   * so that later toggles can replay it even when the view no longer carries an animation.
   */
  private static Animation sNavigationAnimation;

  private ModuleUtilities()
  {
  }

  /**
   * Returns null when the type has no registered entry. A registered entry never gives null,
   * because ModuleInfo stores a null class name as "".
   */
  public static String getModuleClassName(String moduleTypeStr)
  {
    ModuleInfo info = getModuleInfo(moduleTypeStr);
    return info != null ? info.getClassName() : null;
  }

  /**
   * Keys are either raw module type strings or the per-instance "CustomNative_<mboid>" keys that
   * registerCustomNativeModule adds.
   */
  public static ModuleInfo getModuleInfo(String moduleTypeStr)
  {
    return ModuleConstants.MAP_MODULE_TYPE_TO_CLASS.get(moduleTypeStr);
  }

  /**
   * Does nothing at all in stand-alone mode. A null component counts as having no web controls. In
   * that case the call goes to the two-argument overload, which opens the page without navigation
   * and passes the UDF flag.
   */
  public static void launchWebview(SmartModuleActivity smartActivity, String url, ViewInterface component)
  {
    if (!SmartApplication.sAppCredentials.isStandAloneModeEnabled())
    {
      boolean hasWebControls = (component != null && component.getWebControls());
      if (hasWebControls)
      {
        boolean navigation = true;

        // Unlike the two-argument overload, this path does not set the "laucnhed_from_udf"
        // argument.
        CustomTextModule frag = CustomTextModule.newInstance(navigation, url);
        smartActivity.launchModuleContainer(frag, true);
      }
      else
      {
        launchWebview(smartActivity, url);
      }
    }
  }

  public static String getIdForDefaultLanding(Context context)
  {
    SmartAppCredentials appCredentials = SmartAppCredentials.getInstance(context);
    return appCredentials.getHomeScreenModuleId();
  }

  /**
   * Only the exact string "CustomNative" is rewritten into a per-module key; any other type passes
   * through unchanged. For example, ("CustomNative", "42") gives "CustomNative_42", while
   * ("mapView", "42") gives "mapView".
   */
  public static String getModuleType(String moduleTypeStr, String mboid)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "getModuleType()", moduleTypeStr, mboid);
    }

    String type;

    if ("CustomNative".equals(moduleTypeStr))
    {
      type = getCustomNativeType(mboid);
    }
    else
    {
      type = moduleTypeStr;
    }

    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("---", type);
    }
    return type;
  }

  /**
   * No null check is made. Java string concatenation turns a null mboid into "CustomNative_null".
   */
  public static String getCustomNativeType(String mboid)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "getCustomNativeType()", mboid);
    }
    String type = "CustomNative_" + mboid;

    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("---", type);
    }
    return type;
  }

  /**
   * Reads cna_config_<mboid>.json from the assets and adds a map entry for the module's
   * "CustomNative_" key. Nothing is registered when the asset is missing or not valid JSON, or
   * when it has no non-empty FragmentClassName.
   */
  public static void registerCustomNativeModule(Context context, String mboid)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "registerCustomNativeModule()", context, mboid);
    }

    JSONObject jsonObject = getCustomNativeJsonObject(context, mboid);

    if (jsonObject != null)
    {
      String moduleType = getCustomNativeType(mboid);

      // The first successful registration wins. Later calls for the same mboid do not refresh the
      // stored bundle, even if the asset content differs.
      boolean alreadyRegistered = ModuleConstants.MAP_MODULE_TYPE_TO_CLASS.containsKey(moduleType);
      if (!alreadyRegistered)
      {
        // found the newly added module, need to register
        String className = jsonObject.optString("FragmentClassName");

        // moduleType always carries the "CustomNative_" prefix and so is never empty here. In
        // practice this check gates on the class name.
        if (!TextUtils.isEmpty(moduleType) && !TextUtils.isEmpty(className))
        {
          // The contains check keeps the class name from being added to CUSTOM_NPI_CLASSES twice
          // when several mboids share one fragment class.
          if (!ModuleConstants.CUSTOM_NPI_CLASSES.contains(className))
          {
            ModuleConstants.CUSTOM_NPI_CLASSES.add(className);
          }

          ModuleInfo moduleInfo = new ModuleInfo(className);

          Bundle bundle = new Bundle();
          // The whole config is stored as JSON text under "json_config", so a launched fragment
          // receives its configuration through the bundle.
          bundle.putString("json_config", jsonObject.toString());
          moduleInfo.setBundle(bundle);

          ModuleConstants.MAP_MODULE_TYPE_TO_CLASS.put(moduleType, moduleInfo);
        }
      }
    }
  }

  /**
   * Returns null for a null context or an empty mboid, and also when loadJsonFromAssets cannot
   * read or parse the file.
   */
  public static JSONObject getCustomNativeJsonObject(Context activity, String mboid)
  {
    JSONObject jsonObject = null;
    if ((activity != null) && (!TextUtils.isEmpty(mboid)))
    {
      // For example, mboid "42" builds the asset name "cna_config_42.json".
      StringBuilder filename = new StringBuilder("cna_config_").append(mboid).append(".json");

      jsonObject = loadJsonFromAssets(activity, filename);
    }

    return jsonObject;
  }

  /**
   * Reads one asset file whole into memory, decodes it as UTF-8 and parses it as a JSON object. IO
   * and JSON errors are logged rather than thrown, so callers see null for a missing file, a read
   * failure or malformed JSON.
   */
  public static JSONObject loadJsonFromAssets(Context activity, StringBuilder filename)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "loadJsonFromAsset()", activity, filename);
    }

    JSONObject jsonObject = null;
    InputStream inputStream = null;

    // A null builder becomes "", which the guard below treats as "no file" and skips.
    String file = (filename != null ? filename.toString() : "");

    if ((activity != null) && (!TextUtils.isEmpty(file)))
    {
      try
      {
        inputStream = activity.getAssets().open(file);

        // The buffer is sized from available() and filled by a single read call. The byte count
        // that read returns is used only for debug logging.
        int size = inputStream.available();

        byte[] buffer = new byte[size];
        int numOfBytes = inputStream.read(buffer);
        String jsonString = new String(buffer, "UTF-8");
        if (DebugLog.isInDebugMode())
        {
          DebugLog.d("numOfBytes", numOfBytes);
          DebugLog.d("jsonString", jsonString);
        }
        jsonObject = new JSONObject(jsonString);
      }
      catch (IOException ex)
      {
        DebugLog.ex(ex);
      }
      catch (JSONException ex)
      {
        DebugLog.ex(ex);
      }
      finally
      {
        // The finally block closes the stream even when parsing fails. A close failure is logged
        // and swallowed, so an already parsed object is still returned.
        if (inputStream != null)
        {
          try
          {
            inputStream.close();
          }
          catch (IOException ex)
          {
            DebugLog.ex(ex);
          }
        }
      }

    }

    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("---", jsonObject);
    }
    return jsonObject;
  }

  /**
   * An invalid URL is ignored. The arguments bundle is taken from the new instance, so keys set by
   * newInstance are kept and the UDF flag is added beside them. The key string is used exactly as
   * written, and a reader must use the same spelling.
   */
  public static void launchWebview(SmartModuleActivity smartActivity, String url)
  {
    if (AppUtility.isValidString(url))
    {
      boolean navigation = false;

      CustomTextModule frag = CustomTextModule.newInstance(navigation, url);
      Bundle args = frag.getArguments();
      args.putBoolean("laucnhed_from_udf", smartActivity.getIsUDF());
      frag.setArguments(args);
      smartActivity.launchModuleContainer(frag, true);
    }
  }

  /**
   * Adds the page over module_container rather than replacing it, so the current module stays
   * underneath. It skips replaceFragment, so no slide animation or LaunchedModules update takes
   * place.
   */
  public static void launchWebviewOverlay(SmartModuleActivity smartActivity, String url, boolean addToBackStack)
  {
    if (smartActivity != null && !TextUtils.isEmpty(url))
    {
      CustomTextFragment frag = CustomTextFragment.newInstance(url, true);

      FragmentTransaction ft = smartActivity.getSupportFragmentManager().beginTransaction();
      ft.add(R.id.module_container, frag);
      // Without a back-stack entry, popping the back stack does not remove the overlay.
      if (addToBackStack)
      {
        ft.addToBackStack(null);
      }
      ft.commit();

    }
  }

  /**
   * The URI is handed over under the "audioURI" key. Invalid strings launch nothing.
   */
  public static void launchAudioPlayer(SmartModuleActivity activity, String uri)
  {
    if (AppUtility.isValidString(uri))
    {
      Bundle args = new Bundle();
      args.putString("audioURI",uri);

      ActionPlayAudioModule frag = new ActionPlayAudioModule();
      frag.setArguments(args);

      activity.launchModuleContainer(frag, true);
    }
  }

  /**
   * Same pattern as the audio launcher, with the URI under the "videoURI" key.
   */
  public static void launchVideoPlayer(SmartModuleActivity activity, String uri)
  {
    if (AppUtility.isValidString(uri))
    {
      Bundle args = new Bundle();
      args.putString("videoURI",uri);

      ActionPlayVideoModule frag = new ActionPlayVideoModule();
      frag.setArguments(args);

      activity.launchModuleContainer(frag, true);
    }
  }

  /**
   * The permission request is asynchronous, and the share screen opens later from onNext.
   * configJsonData must be non-null by then, because its sharableFields are read only inside the
   * callback. viewLayoutList is captured as given, so views are read at callback time and not at
   * call time.
   */
  public static void launchAndroidSharing(final SmartModuleActivity smartActivity, final String mboId, final ConfigJsonDCMData configJsonData, final List<View> viewLayoutList)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "launchAndroidSharing()", smartActivity, configJsonData, "---");
    }

    RxPermissions.getInstance(smartActivity)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(new Subscriber<Boolean>()
            {
              @Override
              public void onCompleted()
              {

              }

              @Override
              public void onError(Throwable e)
              {
                // A failed permission request is only logged. The user gets no toast on this path,
                // unlike the denial path.
                String err = smartActivity.getString(R.string.Permission_error);
                DebugLog.d(err);
              }

              @Override
              public void onNext(Boolean aBoolean)
              {
                if (aBoolean)
                {
                  // The granted value is passed as canSaveImage. On this branch it is always true,
                  // so the picture field is always attempted.
                  Bundle args = ModuleUtilities.retrieveShareableFieldsData(smartActivity, mboId, configJsonData.sharableFields, viewLayoutList, aBoolean);
                  SharingModule module = new SharingModule();
                  module.setArguments(args);
                  smartActivity.launchModuleContainer(module, true);
                }
                else
                {
                  PermissionUtils.toastPermissionNotGranted(smartActivity);
                  String err = smartActivity.getString(R.string.Permission_not_granted);
                  DebugLog.d(err);
                }
              }
            });
  }

  /**
   * Does nothing in stand-alone mode or when view_content holds no list. The adapter is cast to
   * DCMListViewFragment.SmartArrayAdapter, so the list must have been built by that fragment.
   */
  public static void launchMapFragment(SmartModuleActivity smartActivity, String mboId, String classificationId)
  {
    if (!SmartApplication.sAppCredentials.isStandAloneModeEnabled())
    {
      ListView listView = (ListView) getCurrentDCMListView(smartActivity);
      if (listView != null)
      {
        // The items are copied into a new list, so the map gets its own list object, while the
        // ContentValues rows themselves are shared.
        ArrayList<ContentValues> valuesAL = new ArrayList<ContentValues>();
        DCMListViewFragment.SmartArrayAdapter arrayAdapter = (DCMListViewFragment.SmartArrayAdapter) listView.getAdapter();
        if (arrayAdapter.getItems() != null)
        {
          valuesAL.addAll(arrayAdapter.getItems());
        }

        launchMapFragment(smartActivity, valuesAL, mboId, classificationId);
      }
    }
  }

  public static void launchMapFragment(SmartModuleActivity smartActivity, ArrayList<ContentValues> valuesAL, String mboId, String classificationId)
  {
    // Opens the map as a "mapView" FlexModule with flip animations, carrying the rows that were
    // copied from the list.
    smartActivity.launchModuleContainer(FlexModule.newInstance("mapView", mboId, null, classificationId, valuesAL,
            R.anim.flip_fragment_in,
            R.anim.flip_fragment_out, true), true);
  }

  /**
   * Shorthand for an untagged replace with a normal commit.
   */
  public static void replaceFragment(FragmentActivity activity, int viewId, Fragment fragment, boolean addToBackStack)
  {
    replaceFragment(activity, viewId, fragment, null, addToBackStack, false);
  }

  /**
   * Replaces the fragment in viewId and chooses the transition from the LaunchedModules state and
   * sBackPressed. The back-stack count is read before the transaction, so the very first fragment
   * (count 0) gets no forward slide. A null activity skips everything, including the
   * previous-module update.
   */
  public static void replaceFragment(FragmentActivity activity, int viewId, Fragment fragment, String tag, boolean addToBackStack, boolean allowStateLoss)
  {
    DebugLog.method(5, activity, viewId, fragment, addToBackStack);
    if (activity != null)
    {
      FragmentManager fm = activity.getSupportFragmentManager();
      int backStackCount = fm.getBackStackEntryCount();

      FragmentTransaction ft = fm.beginTransaction();


      LaunchedModules launchedModules = LaunchedModules.getInstance();

      if(ft != null)
      {
        boolean sameModule = false;

        // sameModule is true when the previous module's id equals the current one. For example,
        // previous "A" and current "A" give true. The previous module's id must be non-null for
        // equals to be called.
        CurrentModule prevModule = launchedModules.getPreviousModule();
        if(prevModule != null)
        {
          String currentModuleId = launchedModules.getCurrentModuleId();
          sameModule = (prevModule.getModuleId().equals(currentModuleId));
        }

        // set the value to identify the movement
        DCMHeaderFooter.sAnimateHeaderFooter = 0;

        // check if current module was launched from BottomDrawer
        boolean modFromBotNav = launchedModules.isCurrentModuleFromBottomNav();
        // A true value here lets the animation branch run even when the current module came from
        // the bottom navigation.
        boolean suppressAnimation = (sameModule);

        // Animation is applied unless the module came from the bottom navigation and is a
        // different module. In that case sAnimateHeaderFooter stays at the 0 set above.
        if((!modFromBotNav) || suppressAnimation)
        {
          // animation direction: -1 when going back, 1 otherwise
          DCMHeaderFooter.sAnimateHeaderFooter = sBackPressed ? -1 : 1;
          // This must run before sBackPressed is cleared below, because
          // setFragmentTransitionAnimation reads the flag to pick the slide direction.
          setFragmentTransitionAnimation(fragment, ft, backStackCount);
        }

        // reset the back pressed tracker
        sBackPressed = false;


        // A tag lets getFragmentByTag find this fragment later. Without a valid tag the fragment
        // is added untagged.
        if (AppUtility.isValidString(tag))
        {
          ft.replace(viewId, fragment, tag);
        }
        else
        {
          ft.replace(viewId, fragment);
        }

        if (addToBackStack)
        {
          ft.addToBackStack(null);
        }

        // commitAllowingStateLoss lets the replace go ahead after the activity state has been
        // saved, where a plain commit would throw.
        if (allowStateLoss)
        {
          ft.commitAllowingStateLoss();
        }
        else
        {
          ft.commit();
        }
      }

      // Runs on every call with a non-null activity. The next call therefore compares against the
      // module that is current at this point.
      launchedModules.setPreviousModule(launchedModules.getCurrentModule());
    }

    DebugLog.method(6);
  }

  /**
   * Returns null when no fragment carries the tag. The activity must be non-null.
   */
  public static Fragment getFragmentByTag(FragmentActivity activity, String tag)
  {
    FragmentManager fm = activity.getSupportFragmentManager();

    return fm.findFragmentByTag(tag);
  }

  /**
   * Walks the views in list order and fills each share field from the first view that yields a
   * non-null value for its configured column. For example, with [content, header, footer], a link
   * missing in content but present in footer comes from footer. Null entries and views that are
   * not canvases are skipped. Bundle keys are lowercase: caption, description, datestart, dateend,
   * hashtag, link, name, picture, source, timestart and timeend.
   */
  public static Bundle retrieveShareableFieldsData(Context context, String mboId, ConfigJsonSharableFieldData shareableFields, List<View> viewLayoutList, boolean canSaveImage)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "retrieveShareableFieldsData()", shareableFields, viewLayoutList);
    }
    Bundle args = new Bundle();

    String caption = null,
            description = null,
            dateStart = null,
            dateEnd = null,
            hashtag = null,
            link = null,
            name = null,
            picture = null,
            source = null,
            timeStart = null,
            timeEnd = null;

    for (View view : viewLayoutList)
    {
      // A ScrollView counts only when its first child is a canvas view. A deeper nesting leaves
      // layoutView null and the view contributes nothing.
      CanvasViewInterface layoutView = null;
      if (view instanceof CanvasViewInterface)
      {
        layoutView = (CanvasViewInterface) view;
      }
      else if (view instanceof ScrollView)
      {
        View childView = ((ScrollView) view).getChildAt(0);
        layoutView = (childView instanceof CanvasViewInterface) ? (CanvasViewInterface) childView : null;
      }
      DebugLog.d(layoutView);

      if (layoutView != null)
      {
        if (caption == null)
        {
          caption = layoutView.getContentValueByColumn(shareableFields.mCaption);
          if (caption != null)
          {
            if (AppUtility.isValidString(mboId))
            {
              // Caption, description and name go through translateClassifications when an mboId is
              // given. The date, time, hashtag, link and source values are stored unchanged.
              caption = ComponentUtilities.translateClassifications(context, mboId, caption);
            }

            args.putString("caption", caption);
          }
        }

        if (description == null)
        {
          description = layoutView.getContentValueByColumn(shareableFields.mDescription);
          if (description != null)
          {
            if (AppUtility.isValidString(mboId))
            {
              description = ComponentUtilities.translateClassifications(context, mboId, description);
            }

            args.putString("description", description);
          }
        }

        if (dateStart == null)
        {
          dateStart = layoutView.getContentValueByColumn(shareableFields.mDateStart);
          if (dateStart != null)
          {
            args.putString("datestart", dateStart);
          }
        }

        if (dateEnd == null)
        {
          dateEnd = layoutView.getContentValueByColumn(shareableFields.mDateEnd);
          if (dateEnd != null)
          {
            args.putString("dateend", dateEnd);
          }
        }

        if (hashtag == null)
        {
          hashtag = layoutView.getContentValueByColumn(shareableFields.mHashTag);
          if (hashtag != null)
          {
            args.putString("hashtag", hashtag);
          }
        }

        if (link == null)
        {
          link = layoutView.getContentValueByColumn(shareableFields.mLink);
          if (link != null)
          {
            args.putString("link", link);
          }
        }

        if (name == null)
        {
          name = layoutView.getContentValueByColumn(shareableFields.mName);
          if (name != null)
          {
            if (AppUtility.isValidString(mboId))
            {
              name = ComponentUtilities.translateClassifications(context, mboId, name);
            }

            args.putString("name", name);
          }
        }

        if (picture == null && canSaveImage)
        {
          // picture holds the raw column value, not the saved path. If that value is non-null but
          // saving fails, no later view is tried, and no "picture" key is written.
          picture = layoutView.getContentValueByColumn(shareableFields.mPicture);
          String sharePicture = ImageManager.saveFromCacheToFile(picture, "shareImage.jpg");
          if (!TextUtils.isEmpty(sharePicture))
          {
            args.putString("picture", sharePicture);
          }
        }

        if (source == null)
        {
          source = layoutView.getContentValueByColumn(shareableFields.mSource);
          if (source != null)
          {
            args.putString("source", source);
          }
        }

        if (timeStart == null)
        {
          timeStart = layoutView.getContentValueByColumn(shareableFields.mTimeStart);
          if (timeStart != null)
          {
            args.putString("timestart", timeStart);
          }
        }

        if (timeEnd == null)
        {
          timeEnd = layoutView.getContentValueByColumn(shareableFields.mTimeEnd);
          if (timeEnd != null)
          {
            args.putString("timeend", timeEnd);
          }
        }
      }
    }
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("---", args);
    }
    return args;
  }

  /**
   * Reads coordinates from the component's metadata. Each key is added only when its value is
   * non-null, so the bundle may hold zero, one or both keys.
   */
  public static Bundle retrieveLatitudeLongitudeData(ViewInterface component)
  {
    Bundle args = new Bundle();
    String latitude = component.getMetaData("Latitude");
    String longitude = component.getMetaData("Longitude");
    if (latitude != null)
    {
      args.putString("Latitude", latitude);
    }

    if (longitude != null)
    {
      args.putString("Longitude", longitude);
    }

    return args;
  }

  /**
   * Looks up the row by guid in the module's data table and copies the first match's Latitude and
   * Longitude. Unlike the metadata overload, both keys are written when a row exists, even if
   * their values are null. A null guid or no match gives an empty bundle.
   */
  public static Bundle retrieveLatitudeLongitudeData(SmartModuleActivity activity, String mboId, String guid, boolean isDCM)
  {
    Bundle args = new Bundle();

    if (guid != null)
    {
      ListDataTable dataTable;
      String guidColumn;
      // The DCM table and the list table spell the guid column differently ("GUID" versus "guid"),
      // so the column name must follow the table choice.
      if (isDCM)
      {
        dataTable = new FlexModuleDataTable(activity, mboId);
        guidColumn = "GUID";
      }
      else
      {
        dataTable = new ListDataTable(activity, mboId);
        guidColumn = "guid";
      }
      String[] selectionArgs = {guid};
      ArrayList<ContentValues> valuesAL = dataTable.getContentValuesByColumn(guidColumn, selectionArgs, null);

      if (valuesAL != null && valuesAL.size() > 0)
      {
        String latitude = valuesAL.get(0).getAsString("Latitude");
        String longitude = valuesAL.get(0).getAsString("Longitude");
        args.putString("Latitude", latitude);
        args.putString("Longitude", longitude);
      }
    }

    return args;
  }

  /**
   * Hides and empties navigation_view only when it exists and has children. The return value tells
   * whether anything was removed.
   */
  public static boolean removeNavigationViews(SmartModuleActivity activity)
  {
    RelativeLayout navigationRight = (RelativeLayout) activity.findViewById(R.id.navigation_view);

    boolean removed = false;
    if (navigationRight != null && navigationRight.getChildCount() > 0)
    {
      navigationRight.setVisibility(View.GONE);
      navigationRight.removeAllViews();
      removed = true;
    }

    return removed;
  }

  /**
   * Toggles the navigation view and does nothing when it is missing or empty. Hiding sets the
   * gradient to INVISIBLE, while showing restarts the menu animation and sets the gradient
   * VISIBLE.
   */
  public static void setVisibilityNavigationView(SmartModuleActivity activity)
  {
    RelativeLayout navigationRight = (RelativeLayout) activity.findViewById(R.id.navigation_view);
    ListView navigationMenu = (ListView) activity.findViewById(R.id.listView);
    RelativeLayout navigationGradient = (RelativeLayout) activity.findViewById(R.id.smartNavigationGradient);

    if (navigationRight != null && navigationRight.getChildCount() > 0)
    {
      if (navigationRight.getVisibility() == View.VISIBLE)
      {
        navigationRight.setVisibility(View.GONE);
        if (navigationGradient != null)
          navigationGradient.setVisibility(View.INVISIBLE);
      }
      else
      {
        navigationRight.setVisibility(View.VISIBLE);
        beginViewAnimation(navigationMenu);
        if (navigationGradient != null)
          navigationGradient.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * The view's own animation, when present, replaces the cached one. Otherwise the cached
   * animation is replayed. If neither exists, the view is shown without animation.
   */
  private static void beginViewAnimation(View view)
  {
    Animation animation = view.getAnimation();

    if (animation != null)
    {
      sNavigationAnimation = animation;
    }

    if (sNavigationAnimation != null)
    {
      view.startAnimation(sNavigationAnimation);
    }
  }

  /**
   * True only when the navigation view exists, has children and is VISIBLE, the same conditions
   * that setVisibilityNavigationView treats as shown.
   */
  public static boolean navigationViewVisible(SmartModuleActivity activity)
  {
    RelativeLayout navigationRight = (RelativeLayout) activity.findViewById(R.id.navigation_view);
    return navigationRight != null
            && navigationRight.getChildCount() > 0
            && navigationRight.getVisibility() == View.VISIBLE;
  }

  /**
   * Turns a data-type string into a menu item through the ComponentType enum names. An unknown
   * name maps to unknown and returns null, and so does any enum value that has no case below,
   * since the switch has no default. Bookmark, bookmark filter, custom alert and mark items check
   * the current state and switch to their selected form.
   */
  public static SmartOptionsMenuItem getOptionsMenuFromDatatype(String dataType, SmartModuleActivity activity, String mboId, String guid)
  {
    ComponentConstants.ComponentType menuOptions;
    try
    {
      menuOptions = ComponentConstants.ComponentType.valueOf(dataType);
    }
    catch (IllegalArgumentException ex)
    {
      menuOptions = ComponentConstants.ComponentType.unknown;
    }

    SmartOptionsMenuItem menuItem = null;

    switch (menuOptions)
    {
      // The btn_rest_* items pass 0 as the title resource, so they carry only an id and an icon.
      case btn_rest_add:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_add, 0, R.drawable.ic_add);
        break;
      case btn_rest_delete:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_delete, 0, R.drawable.ic_delete);
        break;
      case btn_rest_edit:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_edit, 0, R.drawable.ic_edit);
        break;
      case btn_rest_goto_searchresults:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_rest_list_search, 0, R.drawable.ic_check_circle_white_48dp);
        break;

      case btn_add:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_add, R.string.options_menu_item_Add, R.drawable.ic_add);
        break;
      case btn_add_camera_ar:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_add_camera_ar, R.string.options_menu_item_Add, R.drawable.ic_add);
        break;
      case btn_add_to_calendar:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_add_to_calendar, R.string.options_menu_item_AddToCalendar, R.drawable.ic_calendar_add);
        break;
      case btn_bookmark:
        SmartBookmarks smartBookmarks = new SmartBookmarks(activity);
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_bookmark, R.string.options_menu_item_AddBookmark, R.drawable.ic_bookmark_add);
        // A saved bookmark for this mboId/guid pair flips the item to its selected "delete
        // bookmark" title and icon. The item id stays the same in both states.
        boolean isSaved = smartBookmarks.isBookmarked(mboId, guid);

        if (isSaved)
        {
          menuItem.setIsSelected(true);
          menuItem.setTitleRes(R.string.options_menu_item_DeleteBookmark);
          menuItem.setIconRes(R.drawable.ic_bookmark_delete);
        }

        break;
      case btn_bookmark_filter:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_bookmark_filter, R.string.options_menu_item_BookmarkFilter, R.drawable.ic_bookmark_filter);
        // With the filter active the item id also changes, so a click reaches the remove-filter
        // action instead of the apply-filter one.
        if(checkForBookmarkFilter(activity))
        {
          menuItem.setIsSelected(true);
          menuItem.setItemId(R.id.options_menu_item_remove_bookmark_filter);
          menuItem.setTitleRes(R.string.options_menu_item_RemoveBookmarkFilter);
          menuItem.setIconRes(R.drawable.ic_bookmark_filter_on);
        }
        break;
      case btn_camera:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_camera, R.string.options_menu_item_Camera, R.drawable.ic_camera);
        break;
      case btn_cancel:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_cancel, R.string.options_menu_item_Cancel, R.drawable.ic_remove);
        break;
      case btn_customalert:
        CustomAlertManager mgr = CustomAlertManager.getInstance(activity);
        boolean activeAlert = mgr.isActiveAlert(mboId, guid);

        // Set up the alert (customalerticon)
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_alert_item_toggle_off, R.string.options_menu_item_AlertToggle, R.drawable.ic_alert_off);

        // Only the id and the icon change with the alert state. Both states keep the same toggle
        // title.
        if(activeAlert)
        {
          menuItem.setIsSelected(true);
          menuItem.setItemId(R.id.options_menu_item_alert_item_toggle_on);
          menuItem.setIconRes(R.drawable.ic_alert_on);
        }
        break;
      case btn_delete:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_delete, R.string.options_menu_item_Delete, R.drawable.ic_delete);
        break;
      case btn_directions:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_directions, R.string.options_menu_item_Directions, R.drawable.ic_navigate);
        break;
      case btn_edit:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_edit, R.string.options_menu_item_Edit, R.drawable.ic_edit);
        break;
      case btn_instr_open:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_instr_open, R.string.options_menu_item_instr_open, R.drawable.ic_question);
        break;
      case btn_map:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_map, R.string.options_menu_item_Map, R.drawable.ic_location);
        break;
      case btn_mark:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_mark, R.string.options_menu_item_SelectItem, R.drawable.ic_item_save);
        // getVisibilityOfDatabaseItem returns 1 when no row matches. A missing row therefore shows
        // the item as selected, with the "Unselect" title.
        int isVisible = ModuleUtilities.getVisibilityOfDatabaseItem(activity, mboId, guid);
        if (isVisible == 1)
        {
          menuItem.setIsSelected(true);
          menuItem.setTitleRes(R.string.options_menu_item_UnselectItem);
          menuItem.setIconRes(R.drawable.ic_item_remove);
        }
        break;
      case btn_more:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_more, R.string.options_menu_item_More, R.drawable.ic_action_overflow);
        break;
      case btn_refresh:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_refresh, R.string.options_menu_item_Refresh, R.drawable.ic_refresh);
        break;
      case btn_refine:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_refine, R.string.options_menu_item_Refine, R.drawable.ic_filter);
        break;
      case btn_reset:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_reset, R.string.options_menu_item_Reset, R.drawable.ic_clear);
        break;
      case btn_save:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_save, R.string.options_menu_item_Save, R.drawable.ic_save);
        break;
      case btn_search:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_search, R.string.options_menu_item_Search, R.drawable.ic_magnifying);
        break;
      case btn_select:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_select, R.string.options_menu_item_Select, R.drawable.ic_item_add);
        break;
      case btn_share:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_share, R.string.options_menu_item_Share, R.drawable.ic_share);
        break;
      case btn_fastfill_netverify:
        menuItem = new SmartOptionsMenuItem(R.id.options_menu_item_jumio_fastfill, R.string.options_menu_item_FastFill, R.drawable.icon_action_scan);
      break;
      case unknown:
        DebugLog.d("getOptionsMenuFromDatatype:", dataType + " is not a valid data type");
        break;
    }

    return menuItem;
  }

  /**
   * Always returns three entries in the order content, header, footer, and any of them may be
   * null. retrieveShareableFieldsData relies on this order for its first-value-wins rule.
   */
  public static List<View> getCurrentViewLayout(SmartModuleActivity activity)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "getCurrentViewLayout()", "---");
    }
    List<View> viewLayout = new ArrayList<View>();
    viewLayout.add(getSmartViewLayout(activity, R.id.view_content));
    viewLayout.add(getSmartViewHeaderFooter(activity, R.id.view_header));
    viewLayout.add(getSmartViewHeaderFooter(activity, R.id.view_footer));

    return viewLayout;
  }

  /**
   * Returns the view with android.R.id.list inside view_content, or null when either one is
   * absent. launchMapFragment casts the result to ListView.
   */
  public static View getCurrentDCMListView(SmartModuleActivity activity)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "getSmartViewLayout()", R.id.view_content);
    }
    View listView = null;

    RelativeLayout currentLayout = (RelativeLayout) activity.findViewById(R.id.view_content);
    DebugLog.d(currentLayout);
    if (currentLayout != null)
    {
      listView = currentLayout.findViewById(android.R.id.list);
    }

    return listView;
  }

  /**
   * Descends a fixed nesting: the RelativeLayout with layoutId, then its first child as a
   * ViewGroup, then that child's first child as a RelativeLayout or a FrameLayout, then the first
   * child of that. Returns null if any level is missing. A third-level child that is neither
   * RelativeLayout nor FrameLayout would fail the FrameLayout cast.
   */
  public static View getSmartViewLayout(SmartModuleActivity activity, int layoutId)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "getSmartViewLayout()", layoutId);
    }

    View layoutView = null;

    RelativeLayout currentLayout = (RelativeLayout) activity.findViewById(layoutId);
    DebugLog.d(currentLayout);

    if (currentLayout != null && currentLayout.getChildAt(0) != null)
    {
      ViewGroup innerLayout = (ViewGroup) currentLayout.getChildAt(0);
      DebugLog.d(innerLayout);

      if (innerLayout != null && innerLayout.getChildAt(0) != null)
      {
        if (innerLayout.getChildAt(0) instanceof RelativeLayout)
        {
          RelativeLayout innerRelativeLayout = (RelativeLayout) innerLayout.getChildAt(0); //relative layout
          DebugLog.d(innerRelativeLayout);

          if (innerRelativeLayout != null)
          {
            layoutView = innerRelativeLayout.getChildAt(0);
          }
        }
        else
        {
          FrameLayout innerFrameLayout = (FrameLayout) innerLayout.getChildAt(0); // frame layout
          DebugLog.d(innerFrameLayout);

          if (innerFrameLayout != null)
          {
            layoutView = innerFrameLayout.getChildAt(0);
          }
        }
      }
    }

    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("---", layoutView);
    }

    return layoutView;
  }

  /**
   * Header and footer are one level shallower than the content, so only the container's first
   * child is returned.
   */
  public static View getSmartViewHeaderFooter(SmartModuleActivity activity, int layoutId)
  {
    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("+++", "getSmartViewHeaderFooter()", layoutId);
    }

    View layoutView = null;

    RelativeLayout currentLayout = (RelativeLayout) activity.findViewById(layoutId);

    if (currentLayout != null && currentLayout.getChildAt(0) != null)
    {
      layoutView = currentLayout.getChildAt(0);
    }

    if (DebugLog.isInDebugMode())
    {
      DebugLog.v("---", layoutView);
    }

    return layoutView;
  }

  public static void downloadNavigationViewIcon(SmartModuleActivity activity, String iconImageUrl, ViewInterface navigationButton, int height)
  {
    ImageView iconImage = new ImageView(activity);
    ImageManager.loadImage(iconImage, iconImageUrl, new ImageManager.ImageLoadListener()
    {
      @Override
      public void onSuccess()
      {

      }

      @Override
      public void onError()
      {

      }
    });
  }

  //database
  public static int getVisibilityOfDatabaseItem(SmartModuleActivity activity, String mboId, String guid)
  {
    // visible by default
    int isVisible = 1;

    // Starts from visible (1) and reads MAF_IsVisible from the first row whose GUID matches. A
    // missing row keeps the default 1.
    FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(activity, mboId);
    String[] selectionArgs = {guid};
    ArrayList<ContentValues> valuesAL = flexModuleDataTable.getContentValuesByColumn("GUID", selectionArgs, null);
    if (valuesAL != null && !valuesAL.isEmpty() && valuesAL.get(0) != null)
    {
      isVisible = valuesAL.get(0).getAsInteger("MAF_IsVisible");
    }

    return isVisible;
  }

  // bookmark filter
  public static boolean checkForBookmarkFilter(SmartModuleActivity activity)
  {
    return activity.getUsesBookmarkFilter();
  }

  /**
   * Clears the search keywords, refine keywords and bookmark filter of the current module in a
   * single step.
   */
  public static void resetFilterOptions(SmartModuleActivity activity)
  {
    activity.setCurModuleSearchKeywords(null);
    activity.setCurModuleRefineKeywords(null, false);
    activity.setUsesBookmarkFilter(false);
  }

  /**
   * Opens the named preferences file in private mode and returns "" when the key is absent.
   */
  public static String getStringValueFromSharedPreferences(Context context, String key, String sharedPreference)
  {
    SharedPreferences pref = context.getSharedPreferences(sharedPreference, Context.MODE_PRIVATE);
    return pref.getString(key, "");
  }

  /**
   * Copies every field's class options (id and name) from the DCM config into the module's
   * ClassOptionsTable. A null config, fields section, field array or class-option array is skipped
   * at each level, so partial configs insert only what they contain.
   */
  public static void generateClassOptionsDataTable(SmartModuleActivity activity, ConfigJsonDCMData configJsonData, String mboId)
  {
    if (configJsonData != null && configJsonData.fields != null && configJsonData.fields.mFieldDataArr != null)
    {
      ConfigJsonFieldData[] fieldData = configJsonData.fields.mFieldDataArr;

      ClassOptionsTable classOptionsTable = new ClassOptionsTable(activity, mboId);
      // store the class options of every field
      for (ConfigJsonFieldData configJsonFieldData : fieldData)
      {
        if (configJsonFieldData.mClassOptions != null && configJsonFieldData.mClassOptions.mClassOptionDataArr != null)
        {

          ConfigJsonClassOptionData[] classOptionDataArr = configJsonFieldData.mClassOptions.mClassOptionDataArr;
          for (ConfigJsonClassOptionData configJsonClassOptionData : classOptionDataArr)
          {
            String className = configJsonClassOptionData.mName;
            String classId = configJsonClassOptionData.mId;

            classOptionsTable.insertRowIfNotExists(classId,className);
          }
        }
      }
    }
  }

  public static JSONObject getInstructionsConfigJson(Context context)
  {
    JSONObject instructionModuleJO = null;
    AndroidAppConfigJsonData appData = AppConfigDataPrefs.getInstance(context).getAppConfigDataFromPrefs();

    // Returns null when no instructional module id is configured. Otherwise the module's config is
    // found by id, and its JSON is read from the prefs under that module's mboId.
    if (AppUtility.isValidString(appData.applicationConfigData.configData.instructionalModuleID))
    {
      ConfigJsonModuleData instructionData = appData.getModuleConfigDataById(appData.applicationConfigData.configData.instructionalModuleID);
      instructionModuleJO = ModuleConfigJsonPrefs.getInstance(context).getModuleConfigJsonObject(instructionData.mboId);
    }

    return instructionModuleJO;
  }

  /**
   * An exact, case-sensitive match against ALWAYS_RELOAD_MODULES. A null or empty type returns
   * false.
   */
  public static boolean isForceReloadModule(String moduleDataType)
  {
    boolean forceReload = false;

    if (!TextUtils.isEmpty(moduleDataType))
    {
      for (String module : ModuleConstants.ALWAYS_RELOAD_MODULES)
      {
        if (moduleDataType.equals(module))
        {
          forceReload = true;
          break;
        }
      }
    }

    return forceReload;
  }

  /**
   * This will assist with determining how to animate fragments for positional purposes.
   *
   * @param frag
   * @param ft
   * @param entries
   */
  public static void setFragmentTransitionAnimation(Fragment frag, FragmentTransaction ft, int entries)
  {
    // are we back pressed?
    if(!sBackPressed)
    {
      // check if we're a home screen
      if(!(frag instanceof HomeScreenFragment))
      {
        // Forward moves get a slide only when the back stack already has entries and the target is
        // not the home screen. The first fragment and home screens therefore appear without a
        // custom animation.
        if(entries > 0)
        {
          // New content enters from the right and old content leaves to the left. The pop
          // animations are the reverse, so returning from this entry slides the other way.
          ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        }
      }
    }
    else
    {
      // On back navigation the direction is mirrored for every fragment type and back-stack count,
      // including the home screen.
      ft.setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right, R.anim.slide_from_right, R.anim.slide_to_left);

    }

  }

  /**
   * The map value for a module type: the fragment class name to create, a content-data flag, and
   * an optional Bundle of extra arguments (CustomNative entries store "json_config" there).
   */
  public static class ModuleInfo
  {
    private boolean bHasContentData;
    private String mClassName;
    private Bundle mBundle;

    /**
     * The one-argument form sets the content-data flag to false.
     */
    public ModuleInfo(String cls)
    {
      if (DebugLog.isInDebugMode())
      {
        DebugLog.d("+++", "ModuleInfo()", cls, "---");
      }

      setClassName(cls);
      setHasContentData(false);
    }

    public ModuleInfo(String cls, boolean contentData)
    {
      if (DebugLog.isInDebugMode())
      {
        DebugLog.d("+++", "ModuleInfo()", cls, contentData, "---");
      }

      setClassName(cls);
      setHasContentData(contentData);
    }

    public final String getClassName()
    {
      return mClassName;
    }

    /**
     * A null class name is stored as "", so getClassName never returns null.
     */
    public final void setClassName(String className)
    {
      if (className != null)
      {
        mClassName = className;
      }
      else
      {
        mClassName = "";
      }
    }

    public final boolean hasContentData()
    {
      return bHasContentData;
    }

    public final void setHasContentData(boolean hasContentData)
    {
      bHasContentData = hasContentData;
    }

    public final void setBundle(Bundle bundle)
    {
      mBundle = bundle;
    }

    public final Bundle getBundle()
    {
      return mBundle;
    }

    /**
     * True only after setBundle has been given a non-null bundle. Entries built through the
     * constructors alone have none.
     */
    public final boolean hasBundle()
    {
      return (mBundle != null);
    }

    @Override
    public String toString()
    {
      return "ModuleInfo{" + "bHasContentData=" + bHasContentData + ", mClassName='" + mClassName + '\'' + ", mBundle=" + mBundle + '}';
    }
  }
}
