/*
 * Lets the user view a captured or chosen image, type a comment and upload both. onCreateView
 * reads the arguments and parses class options from the config JSON, and a DataCollector task
 * turns them into categories in the background, while the submit button stays disabled until
 * onActivityCreated shows the image. On submit, a JSON body with the comment, category, location
 * and address is built and handed to PGImageUpload, which reports back through
 * mUploadProgressHandler. A successful upload leaves this screen, refreshes the gallery list or
 * detail view and deletes the local image.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionsData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGCommentFragment extends FragmentBase implements View.OnClickListener {

  /**
   * These argument keys are also used by PGCameraFragment when it builds its own arguments, so
   * both fragments must stay in step with them.
   */
  protected static final String KEY_MBOID = "key_mboId";
  protected static final String KEY_UPLOAD_URL = "key_uploadUrl";
  protected static final String KEY_IMAGE_PATH = "key_imagePath";
  protected static final String KEY_MODULE_CONFIGJSON = "key_configJson";
  protected static final String KEY_CLASSIFICATION_ID = "key_classification";

  /**
   * Compared with the STATUS field of the upload response to decide whether the post succeeded.
   */
  private static final String KEY_STATUS_SUCCESS = "Success";

  private EditText mComments;
  private ImageView mImage;
  private Button mBtnSubmit;
  private String mboId;
  private String mUploadUrl;
  private String mImagePath;
  private PGImageUpload mImageUpload;
  /**
   * Kept across submits: if location is off at a later submit, the address list from an earlier
   * one is still used.
   */
  private List<Address> mAddressList;
  private Uri mSelectedImageUri;
  private List<Category> categories = new ArrayList<Category>();
  private String configJson;
  private String mClassificationId;
  private ConfigJsonClassOptionsData classOptionsData;

  public static PGCommentFragment newInstance(String mModuleMboId, String moduleConfigJson, String mUploadURL,
      String imagePath, String classificationId) {
    PGCommentFragment frag = new PGCommentFragment();

    Bundle args = new Bundle();
    args.putString(KEY_MBOID, mModuleMboId);
    args.putString(KEY_MODULE_CONFIGJSON, moduleConfigJson);
    args.putString(KEY_UPLOAD_URL, mUploadURL);
    args.putString(KEY_IMAGE_PATH, imagePath);
    args.putString(KEY_CLASSIFICATION_ID, classificationId);
    frag.setArguments(args);

    return frag;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The uploader is created here, before onCreateView, and bound to the progress handler below.
    if (mSmartActivity != null)
      mImageUpload = new PGImageUpload(mSmartActivity, mUploadProgressHandler);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Needed so this fragment receives the home item in onOptionsItemSelected.
    setHasOptionsMenu(true);
    View v = inflater.inflate(R.layout.layout_pg_comment, null);

    // initialize ui
    mImage = (ImageView) v.findViewById(R.id.pg_caption_image);
    mComments = (EditText) v.findViewById(R.id.pg_caption_comments);
    mBtnSubmit = (Button) v.findViewById(R.id.pg_caption_submit);
    mBtnSubmit.setOnClickListener(this);

    Bundle b = getArguments();

    if (b != null) {
      mboId = b.getString(KEY_MBOID);
      mUploadUrl = b.getString(KEY_UPLOAD_URL);
      configJson = b.getString(KEY_MODULE_CONFIGJSON);
      mClassificationId = b.getString(KEY_CLASSIFICATION_ID);
    }
    // A parse failure is only printed; like a config without classOptions, it leaves
    // classOptionsData null, so DataCollector adds no categories.
    try {
      JSONObject moduleConfigJO = new JSONObject(configJson);
      if (moduleConfigJO.has("classOptions")) {
        JSONArray clsOptionsJArr = moduleConfigJO.getJSONArray("classOptions");
        if (clsOptionsJArr != null)
          classOptionsData = new ConfigJsonClassOptionsData(clsOptionsJArr);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Disables submit before any image is known; displayRetrievedImage, run from onActivityCreated
    // after this method returns, enables it again.
    setupPhotoCapture();

    configureModuleContainerSize();

    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig())
      mSmartToolbar.setToolbarTitle(R.string.Comment);

    displayRetrievedImage();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    DebugLog.d();

    if (android.R.id.home == item.getItemId()) {
      mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Created in a field initializer with no Looper argument, so it runs messages on the thread that
   * constructs the fragment. Only message code 3 is handled, and any other code is ignored.
   */
  private Handler mUploadProgressHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // upload finished
        case 3: {
          if (mImageUpload != null) {
            JSONObject httpResponse = mImageUpload.getHttpResponse();
            int responseCode = mImageUpload.getHttpResponseCode();

            // Both a parsed JSON body and HTTP 200 are required; otherwise nothing is shown and
            // only the submit button is re-enabled below.
            if (httpResponse != null && responseCode == 200) {

              try {
                // A response without STATUS throws here and lands in the catch, so no toast
                // appears.
                String statusMsg = httpResponse.getString("STATUS");
                String result = mSmartActivity.getString(R.string.Submit) + ": " + statusMsg;
                Toast.makeText(mSmartActivity, result, Toast.LENGTH_SHORT).show();

                // Update list module gallery (download newly uploaded gallery post).
                if (KEY_STATUS_SUCCESS.equals(statusMsg)) {
                  // Two entries are popped before the gallery fragments are looked up, and the
                  // content-update flag is set whether or not either of them is found.
                  mSmartActivity.smartPopBackStackImmediate(true);
                  mSmartActivity.smartPopBackStackImmediate(true);

                  mSmartActivity.setNeedsContentUpdate(true);

                  // Get the PGListFragment.
                  PGListFragment pgListFrag = (PGListFragment) ModuleUtilities.getFragmentByTag(mSmartActivity,
                      "PGListFragment");

                  // The list fragment takes precedence; the detail fragment is only refreshed when
                  // no list fragment is found.
                  if (pgListFrag != null) {

                    // Force a reload of the list content.
                    pgListFrag.reloadListContent();
                  } else {
                    PGDetailFragment pgDetailFrag = (PGDetailFragment) ModuleUtilities.getFragmentByTag(mSmartActivity,
                        "PGDetailFragment");

                    if (pgDetailFrag != null)
                      pgDetailFrag.downloadPGContent();
                  }

                  // The local image is deleted only after a Success status, so after a failed
                  // upload it remains and the user can submit again.
                  mImageUpload.deleteImage();
                }
              } catch (JSONException e) {
                DebugLog.ex(e);
              }

            }
          }

          // Runs for every upload-finished message, successful or not, undoing the disable done in
          // onClick.
          if (mBtnSubmit != null)
            mBtnSubmit.setEnabled(true);
        }
        break;
      }
    }
  };

  private void setupPhotoCapture() {

    mBtnSubmit.setEnabled(false);

    // collect class option categories
    new DataCollector().execute();

  }

  @Override
  public void onClick(View v) {

    if (v.getId() == R.id.pg_caption_submit) {

      // Upload the image.
      v.setEnabled(false);

      // Generate user comment.
      JSONObject userComment = generateCommentJson();

      // mImagePath is set by displayRetrievedImage, and the upload result arrives later through
      // mUploadProgressHandler.
      mImageUpload.uploadImage(mUploadUrl, mImagePath, userComment);
    }
  }

  private JSONObject generateCommentJson()

  {
    JSONObject object = new JSONObject();
    // Address keys start as empty strings so they exist even when no address is found.
    JSONObject address = new JSONObject();

    try {
      address.put("city", "");
      address.put("country", "");
      address.put("postalCode", "");
      address.put("state", "");
      address.put("street", "");
      address.put("streetNumber", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    LocationManager locationManager = LocationManager.getInstance();
    // Without a LocationManager instance the object is returned empty, with no address, comment or
    // ids.
    if (locationManager != null) {
      populateJsonObjects(locationManager, object, address);
    }
    System.out.println(object);

    return object;
  }

  private void populateJsonObjects(LocationManager locationManager, JSONObject object, JSONObject address) {
    try {
      double latitude = 0;
      double longitude = 0;

      // Coordinates stay 0 when location is off, but they are then not written, so the JSON has no
      // latitude or longitude keys rather than zeros.
      if (locationManager != null && locationManager.isLocationEnabled()) {

        latitude = locationManager.getCurrentLatitude();
        longitude = locationManager.getCurrentLongitude();
        mAddressList = locationManager.getLocationList(mSmartActivity);
      }

      // Only the first address is used. An Address getter that returns null makes put remove that
      // key, so, for example, a missing postal code drops postalCode from the address.
      if (mAddressList != null && mAddressList.size() > 0) {
        address.put("city", mAddressList.get(0).getLocality());
        address.put("country", mAddressList.get(0).getCountryName());
        address.put("postalCode", mAddressList.get(0).getPostalCode());
        address.put("state", mAddressList.get(0).getAdminArea());
        address.put("street", mAddressList.get(0).getThoroughfare());
        address.put("streetNumber", mAddressList.get(0).getFeatureName());
      }
      object.put("address", address);

      // With no valid classification id and the comment text "Nice view", the object gets
      // categoryId "" and Annotation "Nice view".
      if (AppUtility.isValidString(mClassificationId)) {
        object.put("categoryId", mClassificationId);
      } else {
        object.put("categoryId", "");
      }

      if (mComments != null) {
        object.put("Annotation", mComments.getText().toString());
      } else {
        object.put("Annotation", "");
      }

      if (locationManager != null && locationManager.isLocationEnabled()) {
        object.put("latitude", latitude);
        object.put("longitude", longitude);
      }
      object.put("packageId", SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId);
      object.put("mboId", mboId);

      DebugLog.d("object=" + object.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void displayRetrievedImage() {
    Bundle args = getArguments();
    if (args != null) {
      String path = args.getString(KEY_IMAGE_PATH);
      // The argument path is parsed as a URI, so it can be either the image URI string or the
      // saved file path from the camera screen.
      if (AppUtility.isValidString(path)) {
        mSelectedImageUri = Uri.parse(path);
      }
    }

    if (mSelectedImageUri == null && ImageManager.sOutputFileUri == null) {
      Toast.makeText(mSmartActivity, R.string.Select_local_image, Toast.LENGTH_SHORT).show();
    } else {
      // A pending ImageManager.sOutputFileUri overrides the argument and is then cleared, so it is
      // used for one screen only.
      if (ImageManager.sOutputFileUri != null) {
        mSelectedImageUri = ImageManager.sOutputFileUri;
        ImageManager.sOutputFileUri = null;
      }

      try {
        // The URI is turned into a filesystem path, which the upload uses, and the preview is
        // decoded at medium size to limit memory.
        mImagePath = ImageUtils.convertMediaUriToPath(mSmartActivity, mSelectedImageUri);

        mImage.setImageBitmap(ImageManager.decodeSampledBitmapFromFile(mSmartActivity, mImagePath,
            AppConstants.imageMediumSize, AppConstants.imageMediumSize));
      } catch (OutOfMemoryError e) {
        // Running out of memory while decoding leaves this screen instead of showing a blank
        // preview.
        e.printStackTrace();
        Toast.makeText(mSmartActivity, "Phone's memory exceeded. Try Again", Toast.LENGTH_SHORT).show();
        mSmartActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        mSmartActivity.getSupportFragmentManager().popBackStack();
      }
      mBtnSubmit.setEnabled(true);
    }

  }

  private class Category {
    public String id = "";
    public String name = "";

    /**
     * Copies id and name from element i; an index past the end of the array throws, and
     * DataCollector catches it.
     */
    public Category(ConfigJsonClassOptionData[] arr, int i) throws JSONException {
      id = arr[i].mId;
      name = arr[i].mName;
    }
  }

  @Override
  protected void logAnalytics() {
    // Do nothing.
  }

  private class DataCollector extends AsyncTask<Void, Void, Void> {
    private boolean isErrorOccured = false;

    /**
     * Adds one Category per class option, in order; any exception sets isErrorOccured and stops
     * adding, but keeps the categories already added.
     */
    @Override
    protected Void doInBackground(Void... params) {

      try {

        if (classOptionsData != null) {

          for (int i = 0; i < classOptionsData.getClassOptionCount(); i++) {
            Category cat = new Category(classOptionsData.mClassOptionDataArr, i);
            categories.add(cat);
          }
        }

      } catch (Exception e) {
        isErrorOccured = true;
        e.printStackTrace();
      }

      return null;
    }

    /**
     * Runs on the UI thread; the error toast is skipped if the activity is finishing.
     */
    protected void onPostExecute(final Void result) {
      if (!mSmartActivity.isFinishing()) {
        if (isErrorOccured) {
          Toast.makeText(mSmartActivity, "Error occured", Toast.LENGTH_SHORT).show();
        }
      }

    }
  }

}
