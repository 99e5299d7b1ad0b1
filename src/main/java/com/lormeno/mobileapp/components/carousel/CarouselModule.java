/*
 * Acts as a placeholder fragment that fetches a module's config JSON, decides whether carousel
 * content must be downloaded, and then swaps itself for the carousel view or an empty view.
 * onCreate reads the arguments and keeps the previously saved config for comparison. It starts the
 * config download when there is a URL and a network, then registers two local broadcast receivers.
 * The config receiver saves the new JSON and either starts a content download or, when stored
 * content is current and present, loads the carousel. The content receiver reacts to the download
 * result. Both receivers are dropped in onPause and registered again in onResume.
 */
package com.lormeno.mobileapp.components.carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.socialmedia.YouTubeModule;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.services.sync_svr.DCMContentDownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a module class containing the Carousel module fragment instance. This class serves two purposes,
 * to check data and the handling of the carousel fragment instance.
 */
public class CarouselModule extends FragmentBase {

    public static final String KEY_MODULE_ID = "key_module_id";
    public static final String KEY_MBOID = "key_mboid";
    public static final String KEY_CONFIG_URL = "key_config_url";
    public static final String KEY_WIDTH = "key_width";
    public static final String KEY_HEIGHT = "key_height";

    private String mModuleId;
    private String mMboId;
    private String mConfigUrl;
    private double mWidth;
    private double mHeight;
    private String mModuleType;

    /**
     * Selects the flex table, the flex download service and the flex broadcast action over the
     * list data ones; set in onCreate from the saved module config.
     */
    private boolean mIsFlexModule = false;
    /**
     * Stops onResume from registering the receivers a second time right after onCreate has already
     * done so.
     */
    private boolean mReceiversRegistered = false;

    private ConfigJsonDCMData mConfigJsonData;
    /**
     * Config as it was saved before this download started, kept so its last content update date
     * can be compared with the new one.
     */
    private ConfigJsonDCMData mSavedConfigData;

    /**
     * Returns a new instance of this fragment for the given module.
     */
    public static CarouselModule newInstance(String moduleId, String mboId, String configUrl, double width, double height) {
        DebugLog.method(5, moduleId, mboId, configUrl, width, height);

        Bundle args = new Bundle();
        args.putString(KEY_MODULE_ID, moduleId);
        args.putString(KEY_MBOID, mboId);
        args.putString(KEY_CONFIG_URL, configUrl);
        args.putDouble(KEY_WIDTH, width);
        args.putDouble(KEY_HEIGHT, height);

        CarouselModule fragment = new CarouselModule();
        // onCreate reads the fields back from these arguments, which the framework also keeps when
        // it recreates the fragment.
        fragment.setArguments(args);

        DebugLog.method(6, fragment);
        return fragment;
    }

    public CarouselModule() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.method(5);
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mModuleId = getArguments().getString(KEY_MODULE_ID);
            mMboId = getArguments().getString(KEY_MBOID);
            mConfigUrl = getArguments().getString(KEY_CONFIG_URL);
            mWidth = getArguments().getDouble(KEY_WIDTH);
            mHeight = getArguments().getDouble(KEY_HEIGHT);
        }

        // Without a config URL or a network connection no config download is started here, and no
        // saved config is kept for comparison.
        if (AppUtility.isValidString(mConfigUrl) && AppUtility.isNetworkConnected(mSmartActivity)) {
            // check existing config json in prefs
            if (!TextUtils.isEmpty(mMboId)) {
                // Read before the download begins because the config receiver overwrites this
                // saved JSON with the new one; this snapshot is what checkLastContentUpdateDate
                // compares against.
                JSONObject jo = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mMboId);
                mSavedConfigData = new ConfigJsonDCMData(jo,false);
            }

            ConfigDownloadService.downloadConfigJson(mSmartActivity, mConfigUrl, mMboId);
        }

        DebugLog.d("mModuleId="+mModuleId+", mMboId="+mMboId+", mConfigUrl="+mConfigUrl);



        // check module type
        ConfigJsonModuleData moduleConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleConfigDataFromPrefs(mMboId);
        // The type is checked before the receivers are registered because the content broadcast
        // action depends on mIsFlexModule. Any data type other than FlexModule, or no saved module
        // config, keeps the list data path.
        if (moduleConfigData != null) {
            if ("FlexModule".equals(moduleConfigData.dataType)) {
                mIsFlexModule = true;
            }
            mModuleType = moduleConfigData.dataType;
        }

        // register config and content download receivers
        registerConfigContentReceivers();

        DebugLog.method(6);
    }

    @Override
    public void onResume() {
        DebugLog.method(5);
        super.onResume();
        // register receivers if not already registered
        if (!mReceiversRegistered) {
            registerConfigContentReceivers();
        }
        DebugLog.method(6);
    }

    @Override
    public void onPause() {
        DebugLog.method(5);
        super.onPause();
        // While paused, broadcasts are not received; clearing the flag makes onResume register the
        // receivers again.
        LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadConfigJsonReceiver);
        LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mContentUpdateReceiver);
        mReceiversRegistered = false;
        DebugLog.method(6);
    }

    @Override
    protected void logAnalytics() {
    }

    private BroadcastReceiver mDownloadConfigJsonReceiver = new BroadcastReceiver() { // download config json
        @Override public void onReceive(Context context, Intent intent) {
            DebugLog.method(5);

            // The download service reports which job finished and its result; a result of "error"
            // ends handling with nothing changed.
            String job = intent.getStringExtra("service_request");
            String jsonObjStr = intent.getStringExtra("service_result");
            DebugLog.d("jsonObjStr="+jsonObjStr);

            if ("download_module_config_json".equals(job)) {

                if (AppUtility.isValidString(jsonObjStr)) {
                    if ("error".equals(jsonObjStr)) {
                        DebugLog.d("config data error");

                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonObjStr);

                            // always save json to pref
                            ModuleConfigJsonPrefs moduleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
                            // Saved before any content decision, so CarouselViewFragment later
                            // reads this same config from preferences under the module id.
                            moduleConfigJsonPrefs.saveModuleConfigJsonString(mMboId, jsonObjStr);

                            if (jsonObj != null) {
                                // store in class
                                mConfigJsonData = new ConfigJsonDCMData(jsonObj,true);


                                // check if we need to download or update assets
                                boolean downloadContent = false;
                                // force download if the content is being hosted remotely
                                if (mIsFlexModule && mConfigJsonData.dcmOptions.mDataRemotelyHosted == 1) {
                                    downloadContent = true;

                                } else {
                                    // Otherwise content is downloaded only when the new config's
                                    // last content update date is later than the saved one. Even
                                    // when it is not, a missing or empty table still forces a
                                    // download below.
                                    downloadContent = checkLastContentUpdateDate();
                                }

                                DebugLog.d("downloadContent="+downloadContent);
                                if (downloadContent) {
                                    // download xml data for module
                                    downloadXmlContent();

                                } else {
                                    // check database for content also
                                    if (checkTablesForContent()) {
                                        loadCarouselViewFragment();

                                    } else {
                                        // download xml data for module
                                        downloadXmlContent();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            mConfigJsonData = null;
                        }
                    }
                }

            } else {
                DebugLog.d("job not matching");
            }

            DebugLog.method(6);
        }
    };

    private BroadcastReceiver mContentUpdateReceiver = new BroadcastReceiver(){
        // Previous status. It starts at -1, so an error reported by the very first broadcast is
        // not logged; only an error that follows some other status is.
        int mContentUpdateStatus = -1;
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.method(5);
            // Any content result ends the loading state, whatever the status.
            mSmartActivity.hideProgressSpinner();
            mSmartActivity.setNeedsContentUpdate(false);
            int status = intent.getIntExtra("key_list_content_status", -1);

            // Status 1, and any value other than 0 and -1, loads the carousel; 0 shows the empty
            // view; -1 leaves the current view as it is.
            switch(status){
                case 1:
                    DebugLog.d("downloaded single record");
                    // falls through to show view
                default:
                    DebugLog.d("downloaded multiple records");
                    // show view
                    loadCarouselViewFragment();
                    break;

                case 0:
                    DebugLog.d("No content found");
                    loadEmptyCarouselView(mSmartActivity, mModuleId, mMboId, mWidth, mHeight, getId());
                    break;

                case -1:
                    if(mContentUpdateStatus != -1) {
                        DebugLog.d("Error downloading content");
                    }
                    break;
            }
            mContentUpdateStatus = status;

            DebugLog.method(6);
        }
    };

    private void registerConfigContentReceivers() {
        // The module id is appended to each action, so a module only hears broadcasts for its own
        // downloads; flex and list modules listen on different content actions.
        DebugLog.method(5);
        // register receiver when download json for section screen
        IntentFilter downloadConfigJsonFilter = new IntentFilter("download_module_config_json" + mMboId);
        LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadConfigJsonReceiver, downloadConfigJsonFilter);

        // register receiver when download content has finished for screen
        IntentFilter contentDownloadFilter = null;
        DebugLog.d("mMboId="+mMboId, "mIsFlexModule="+mIsFlexModule);
        if (mIsFlexModule) {
            contentDownloadFilter = new IntentFilter("event_dcm_content_change" + mMboId);
        } else {
            contentDownloadFilter = new IntentFilter("event_listdata_content_change" + mMboId);
        }

        LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mContentUpdateReceiver, contentDownloadFilter);
        mReceiversRegistered = true;
        DebugLog.method(6);
    }

    private boolean checkLastContentUpdateDate() {
        DebugLog.method(7);

        // Example: a saved date of 100 and a new date of 150 return true (download), while equal
        // dates or a saved date of 200 return false. With no saved config the saved date stays 0,
        // so any positive new date triggers a download.
        boolean retVal = true;
        long savedContentDate = 0;
        if (mSavedConfigData != null && mSavedConfigData.generalData != null) {
            savedContentDate = mSavedConfigData.generalData.mLastContentUpdate;
        }
        long updatedContentDate = mConfigJsonData.generalData.mLastContentUpdate;
        DebugLog.d("savedContentDate="+savedContentDate, "updatedContentDate="+updatedContentDate);

        if (savedContentDate >= updatedContentDate) {
            retVal = false;
        }
        return retVal;
    }

    private boolean checkTablesForContent() {
        DebugLog.method(7);

        boolean retVal = false;

        // check database for content also
        SmartDbTableBase module1Table = null;
        if (mIsFlexModule) {
            module1Table = new FlexModuleDataTable(mSmartActivity, mMboId);
        } else {
            module1Table = new ListDataTable(mSmartActivity, mMboId);
        }
        // Content counts as present only when the table exists and holds at least one row.
        if (module1Table.exists() && !module1Table.isEmpty()) {
            retVal = true;
        }

        return retVal;
    }

    private void downloadXmlContent() {
        DebugLog.method(5);

        // download xml data for module
        String downloadUrl = mConfigJsonData.generalData.mSourceURL;
        // A YouTube source value is placed between the YouTube module's upload URL prefix and its
        // uploads suffix.
        if ("YouTube".equals(mModuleType)) {
            // youTube upload url
            downloadUrl = YouTubeModule.UPLOAD_URL + downloadUrl + YouTubeModule.API_UPLOADS;
        }

        // For flex modules the retrieve URL replaces the source URL, including any YouTube form
        // built above.
        if (mIsFlexModule) {
            downloadUrl = mConfigJsonData.dcmOptions.mRetrieve.url;
            FlexModuleDataTable module1Table = new FlexModuleDataTable(mSmartActivity, mMboId);
            // The table is created from the config's field list before the download is started.
            module1Table.createTableIfNotExists(mConfigJsonData.fields);
            boolean isLocationsList = "LocationsList".equals(mConfigJsonData.dcmOptions.mDCMType);
            // A module whose config is in standalone mode forces the content download.
            boolean forceDownloadContent = ConfigManager.isModuleConfigInStandalone(mSmartActivity, mMboId);
            DCMContentDownloadService.downloadDCMContentXml(mSmartActivity, downloadUrl, mMboId, forceDownloadContent, isLocationsList);

        } else {
            ListDataTable module1Table = new ListDataTable(mSmartActivity, mMboId);
            module1Table.createTableIfNotExists(mConfigJsonData.fields);
            ContentDownloadService.downloadContentXml(mSmartActivity, downloadUrl, mMboId, true);
        }
        DebugLog.method(6);
    }

    private void loadCarouselViewFragment() {
        DebugLog.method(5);

        // getId is the container this fragment was placed in; if that view is no longer in the
        // activity, the swap is skipped.
        if(mSmartActivity.findViewById(getId()) != null){
            CarouselViewFragment mainViewFragment = CarouselViewFragment.newInstance(mMboId, mModuleId, mModuleType, mIsFlexModule, mWidth, mHeight);
            ModuleUtilities.replaceFragment(mSmartActivity, getId(), mainViewFragment, null, false, true);
        }

        DebugLog.method(6);
    }

    /**
     * Static so that CarouselViewFragment can show the same empty view when its query returns no
     * rows.
     */
    public static void loadEmptyCarouselView(SmartModuleActivity activity, String mModuleId,
                                             String mMboId, double width, double height, int viewId) {
        DebugLog.method(5);

        if(activity.findViewById(viewId) != null){
            EmptyCarouselViewFragment carouselEmptyViewFragment = EmptyCarouselViewFragment.newInstance(mModuleId, mMboId, width, height);
            ModuleUtilities.replaceFragment(activity, viewId, carouselEmptyViewFragment, false);
        }

        DebugLog.method(6);
    }
}
