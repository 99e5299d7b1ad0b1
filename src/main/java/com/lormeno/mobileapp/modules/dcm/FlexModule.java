/*
 * Shows DCM content for one module id as a list, detail, folders, item-select or empty view, and
 * keeps a local data table in step with a remote sync service. onCreate reads the arguments and
 * config, builds the helper objects (view launcher, button handler, menu items, data table) and
 * may start the sync service. inflateModuleFragment then either launches a known view type or
 * starts a download. The download result comes back as a local broadcast that
 * processContentUpdateBundle turns into a view type. List, detail and folder callbacks open new
 * instances through newInstance, or edit table rows and restart sync. The location settings dialog
 * and the system location screen can both force a re-download.
 */
package com.lormeno.mobileapp.modules.dcm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.dialogs.FlexLocationSettingsAlert;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexMenuItems;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexViewLauncher;
import com.lormeno.mobileapp.modules.dcm.views.DCMDetailViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMListViewFragment;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.services.sync_svr.DCMContentDownloadService;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Acts as the listener for its own list, detail and folder fragments, the module loader and the
 * location alert, so all their callbacks land here; the shared state (selected module id, item
 * guid, shown view type, classification id, host activity) is inherited from SmartModuleBase.
 */
public class FlexModule extends SmartModuleBase
                        implements FlexLocationSettingsAlert.FlexLocationAlertListener,
                                   OnModuleLoaderStateChange,
                                   DCMDetailViewFragment.OnDCMDetailViewClickListener,
                                   DCMListViewFragment.OnDCMListContentClickListener,
                                   DCMListViewFragment.OnDCMListGestureListener,
                                   FoldersListFragmentBase.OnFoldersViewClickListener {

    /**
     * Request code for the system location settings screen; onActivityResult matches on it to
     * refresh the location and re-download.
     */
    private static final int UNIQUE_ACTIVITY_REQUEST_CODE = 3141;
    /**
     * Passed as the selection argument for the MAF_IsActive column, so queries return only rows
     * stored as active.
     */
    private static final String IS_ACTIVE_TRUE = "1";

    /**
     * Argument keys written by the newInstance factories and read back in onCreate.
     */
    public static final String KEY_MAP_VIEW_ARRAY_LIST = "key_map_array_list";
    public static final String KEY_FRAGMENT_ANIM_START = "key_anim_start";
    public static final String KEY_FRAGMENT_ANIM_END = "key_anim_end";
    public static final String KEY_BACKSTACK_COUNT = "key_backstack_count";
    public static final String KEY_SHOW_MAP_VIEW = "key_show_map_view";
    public static final String KEY_SHOULD_NOT_SYNC = "key_should_not_sync";
    /**
     * When this argument is true, inflateModuleFragment treats the arguments themselves as a
     * content-update bundle instead of launching a view or downloading.
     */
    public static final String LOAD_FROM_ModuleLoader = "load_from_ModuleLoader";

    /**
     * Receives the map view's Directions and List presses; onOptionsItemSelected calls it
     * directly, so it must be set before those items can be pressed.
     */
    private OnMapNavButtonPressed mMapNavListener;

    /**
     * Built in the instance initializer, registered in onResume and unregistered in onPause, so
     * updates are only handled while the fragment is resumed.
     */
    private BroadcastReceiver mContentUpdateReceiver;

    private FlexModuleDataTable mFlexModuleDataTable;
    protected FlexViewLauncher mViewLauncher;
    protected FlexMenuItems mFlexMenu;
    private FlexButtonHandler mFlexButtonHandler;
    protected FlexLocationSettingsAlert mFlexLocationSettingsAlert;

    /**
     * Read from config; the values "LocationsList" and "SingleItem" change the menu and how a guid
     * is picked.
     */
    protected String mDCMType;
    /**
     * View type launched when content exists but no item guid is selected; onDCMMenuItemClick
     * replaces it.
     */
    protected String mRootView;
    protected ArrayList<ContentValues> mMapValuesAL;
    /**
     * Both animation values are 0 when the arguments carry none, because getInt defaults to 0.
     */
    protected int mAnimStart;
    protected int mAnimEnd;

    /**
     * True while an opt-in or instructional fragment is showing, or after the button handler asks
     * for it; every options press is ignored until onPrepareOptionsMenu recomputes it.
     */
    private boolean mBlockPress;
    /**
     * Copied from the last update bundle and passed on to the container built by the module
     * loader.
     */
    private boolean mSyncService;
    /**
     * Each newInstance factory sets this to true, so only instances created some other way start
     * the sync service in onCreate.
     */
    private boolean mNoSyncService;
    /**
     * Starts from the config's showMapFirst; the argument overrides it only when present.
     */
    private boolean mShowMapView;

    /**
     * Lets the map view handle its own toolbar buttons, which this fragment only forwards.
     */
    public interface OnMapNavButtonPressed {
        public void handleNavButtonClick(MenuItem item);
    }

    public void setMapNavListener(OnMapNavButtonPressed listener) {
        mMapNavListener = listener;
    }

    public void setShowMapView(boolean showMapView) {
        mShowMapView = showMapView;
    }

    {
        // Copies the download service's intent extras into a bundle; an empty bundle means nothing
        // relevant arrived, and it is ignored.
        mContentUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = new Bundle();
                DCMContentDownloadService.appendContentUpdateIntentToBundle(intent, b);
                if(b.size() > 0) {
                    FlexModule.this.processContentUpdateBundle(b);
                }
            }
        };
    }

    /**
     * Turns a download result into a view type and launches it, unless HttpUtils reports that it
     * handled the response code itself. For example, status 1 picks the first active row's guid
     * and shows the detail view, statuses -1 and 0 decide from the local table, and status 3 shows
     * the detail view only if a guid was already selected.
     */
    protected void processContentUpdateBundle(Bundle args) {
        // The spinner and the update flag are reset before the response check, so they are cleared
        // even when no view is launched.
        mSmartActivity.hideProgressSpinner();

        mSmartActivity.setNeedsContentUpdate(false);
        mSyncService = args.getBoolean("key_sync_remote_server", false);

        // -1 when the bundle has no response code.
        int responseCode = args.getInt("HTTP_Response", -1);

        // A true return means the response code was already dealt with, so nothing below runs.
        if(! HttpUtils.handleServerResponseCode(mSmartActivity, this, mSelectedMboId, responseCode)) {

            // A missing status reads as -1 and is handled the same as 0.
            int status = args.getInt("key_list_content_status", -1);

            switch (status) {
            case 1:
                DebugLog.d("downloaded single record");

                // The guid only changes when an active row exists, so it can stay null and the
                // root view is used.
                retrieveGuidFromTable();
                if(mSelectedItemGuid != null) {
                    mShownFragmentType = "detailView";
                }
                else {
                    mShownFragmentType = mRootView;
                }
                break;

            // No usable download count: decide from what the local table already holds.
            case -1:
            case 0:
                    checkForContentToShow();
                break;

            default:
                DebugLog.d("downloaded multiple records");

                if(mSelectedItemGuid != null) {
                    mShownFragmentType = "detailView";
                }
                else  {
                    mShownFragmentType = mRootView;
                }
                break;
            }

            DebugLog.d("status=" + status,
                        "mShownFragmentType=" + mShownFragmentType,
                        "mShownFragmentType=" + mShownFragmentType);

            // The type can still be null here when the data table does not exist, and then no view
            // is launched.
            if(mShownFragmentType != null) {
                mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
            }

            // The deeplink is tried only after the main view has been chosen and launched.
            tryLaunchAttachedDeeplink();

            // delay setting up location permissions for DCM modules
            Handler handler = new Handler();
            // The Handler posts to the calling thread's looper, so location permissions are set up
            // 250 ms after the view launch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocationManager.getInstance().setupPermissions();
                }
            }, 250);

        }
    }

    /**
     * For detail, folder and list launches; analytics tracking is taken from the caller, and the
     * map view setting falls back to config.
     */
    public static FlexModule newInstance(String viewName, String mboId, String guid, String classificationId, boolean trackAnalytics) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        args.putString("key_shown_fragment_type", viewName);
        args.putString("key_classificationId", classificationId);
        args.putBoolean("key_track_analytics", trackAnalytics);
        args.putBoolean(KEY_SHOULD_NOT_SYNC, true);

        FlexModule frag = new FlexModule();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Carries animations and the map flag but no analytics flag, so onCreate defaults tracking to
     * true.
     */
    public static FlexModule newInstance(String viewName, String mboId, String guid, String classificationId, int animStart, int animEnd, boolean showMapView) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        args.putString("key_shown_fragment_type", viewName);
        args.putString("key_classificationId", classificationId);
        args.putInt(KEY_FRAGMENT_ANIM_START, animStart);
        args.putInt(KEY_FRAGMENT_ANIM_END, animEnd);
        args.putBoolean(KEY_SHOULD_NOT_SYNC, true);
        args.putBoolean(KEY_SHOW_MAP_VIEW, showMapView);

        FlexModule frag = new FlexModule();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Like the animated factory, but also passes the map values list through to the view launcher.
     */
    public static FlexModule newInstance(String viewName, String mboId, String guid, String classificationId, ArrayList<ContentValues> mapValuesAL, int animStart, int animEnd, boolean showMapView) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        args.putString("key_shown_fragment_type", viewName);
        args.putString("key_classificationId", classificationId);
        args.putParcelableArrayList(KEY_MAP_VIEW_ARRAY_LIST, mapValuesAL);
        args.putInt(KEY_FRAGMENT_ANIM_START, animStart);
        args.putInt(KEY_FRAGMENT_ANIM_END, animEnd);
        args.putBoolean(KEY_SHOULD_NOT_SYNC, true);
        args.putBoolean(KEY_SHOW_MAP_VIEW, showMapView);

        FlexModule frag = new FlexModule();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.d("mConfigJsonData=" + mConfigJsonData);

        if(mConfigJsonData != null) {
            // The config default is set first, so the argument below overrides it only when the
            // key exists.
            mShowMapView = mConfigJsonData.generalData.showMapFirst;

            Bundle args = getArguments();
            if(args != null) {
                mShownFragmentType = args.getString("key_shown_fragment_type");
                // Tracking defaults to true, while the no-sync flag defaults to false when absent.
                mTrackAnalytics = args.getBoolean("key_track_analytics", true);
                mNoSyncService = args.getBoolean(KEY_SHOULD_NOT_SYNC);

                if(args.containsKey(KEY_SHOW_MAP_VIEW)) {
                    mShowMapView = args.getBoolean(KEY_SHOW_MAP_VIEW);
                }

                // Null when no map list was passed.
                mMapValuesAL = args.getParcelableArrayList(KEY_MAP_VIEW_ARRAY_LIST);

                mAnimStart = args.getInt(KEY_FRAGMENT_ANIM_START);
                mAnimEnd = args.getInt(KEY_FRAGMENT_ANIM_END);
            }


            mFlexLocationSettingsAlert = new FlexLocationSettingsAlert(mSmartActivity, this);

            // flex specific
            mDCMType = mConfigJsonData.dcmOptions.mDCMType;
            // The helpers get the module id and classification id as they are at this point in
            // creation.
            mViewLauncher = new FlexViewLauncher(mSmartActivity, mConfigJsonData, mSelectedMboId, this);
            mFlexButtonHandler = new FlexButtonHandler(mSmartActivity, mSelectedMboId, mClassificationId, mConfigJsonData);
            mFlexMenu = new FlexMenuItems(mSmartActivity, mSmartOptionsMenu, mConfigJsonData, mModuleConfigJO, mSelectedMboId, mClassificationId);

            mRootView = mGeneralConfigJsonData.mRootView;
            mFlexModule = true;
            mFlexModuleDataTable = new FlexModuleDataTable(mSmartActivity, mSelectedMboId);

            // Sync starts only for instances whose arguments did not set the no-sync flag.
            if(! mNoSyncService) {
                DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items from a previously shown view do not pile up.
        menu.clear();

        // Items are added only once a view type is known.
        if(AppUtility.isValidString(mShownFragmentType)) {
            mFlexMenu.populateActionBarWithItems(menu, mShownFragmentType, mSelectedItemGuid);

            // For LocationsList, the location settings item appears on the list (no guid) and is
            // removed on the detail view.
            if("LocationsList".equals(mDCMType)) {
                if (AppUtility.isValidString(mSelectedItemGuid)) {
                    DebugLog.d("Remove mDCMType=" + mDCMType, "guid=" + mSelectedItemGuid);
                    mFlexMenu.removeFlexLocationSettings();
                } else {
                    DebugLog.d("Append mDCMType=" + mDCMType, "guid=" + mSelectedItemGuid);
                    mFlexMenu.appendFlexLocationSettings();
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Forces the location settings item onto the action bar when it is in the menu.
        MenuItem menuItem = menu.findItem(R.id.options_menu_item_flex_loc_settings);
        DebugLog.d("menuItem=" + menuItem);
        if(menuItem != null) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        FragmentManager fm = mSmartActivity.getSupportFragmentManager();
        Fragment gimbalFrag = fm.findFragmentByTag("gimbal_opt_in");
        Fragment instructionFrag = fm.findFragmentByTag("InstructionalFragment");

        // Presses are blocked while a fragment tagged "gimbal_opt_in" or "InstructionalFragment"
        // is in the manager.
        mBlockPress = (gimbalFrag != null || instructionFrag != null) ? true : false;

        // Change the menu icon to off if all notifications are disabled.
        CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId);
        if(menu.findItem(R.id.options_menu_item_alert_prefs) != null) {
            // The icon shows as on when at least one alert time is stored, and as off when none
            // are.
            if(customAlertPrefs.getAlertTimesInSecs().size() > 0) {
                menuItem = menu.findItem(R.id.options_menu_item_alert_prefs);
                if (menuItem != null) {
                    menuItem.setIcon(R.drawable.ic_alert_on);
                }
            }else{
                menuItem = menu.findItem(R.id.options_menu_item_alert_prefs);
                if (menuItem != null) {
                    menuItem.setIcon(R.drawable.ic_alert_off);
                }
            }
        }

        super.onPrepareOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if(! mBlockPress) {
            switch(item.getItemId()) {
            case android.R.id.home:
            case R.id.options_menu_item_alert_prefs:
                break;

            case R.id.options_menu_item_more:
                new SmartNavigationView(mSmartActivity).toggleVisibility();
                return handled;

            case R.id.options_menu_item_flex_loc_settings:
                mFlexLocationSettingsAlert.showAlert(false);
                return handled;

            // Directions button on the map view
            case R.id.action_directions:
                // Both map buttons are forwarded unchanged and still reach the superclass
                // afterwards.
                mMapNavListener.handleNavButtonClick(item);

                break;

            // List button on the map view
            case R.id.action_list_view:
                mMapNavListener.handleNavButtonClick(item);
                break;

            default:
                if(! mBlockPress) {
                    DebugLog.d("mSelectedItemGuid=" + mSelectedItemGuid);
                    // The handler's return becomes the block flag, so a true result ignores later
                    // presses until the menu is prepared again.
                    mBlockPress = mFlexButtonHandler.processMenuItemClick(item, mSelectedItemGuid);
                    return handled;
                }
                break;
            }

            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is created first, then inflateModuleFragment picks what goes into it.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        inflateModuleFragment();

        return v;
    }

    @Override
    protected void inflateModuleFragment() {
        DebugLog.d("mShownFragmentType=" + mShownFragmentType);

        Bundle args = getArguments();

        // Expects arguments to be set, as every newInstance factory does.
        if(args.getBoolean(LOAD_FROM_ModuleLoader, false)) {
            // give Toolbar time to be setup
            if(mSmartToolbar != null) {
                // A height of 0 means the toolbar is not laid out yet, so processing waits 200 ms;
                // with no toolbar, nothing is processed.
                if (mSmartToolbar.getHeight() == 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FlexModule.this.processContentUpdateBundle(args);
                        }
                    }, 200);
                }
                else {
                    processContentUpdateBundle(args);
                }
            }
        }
        else {
            if (mShownFragmentType == null) {
                // Download is forced only when the module config is standalone.
                boolean isForceDownload = (!ConfigManager.isModuleConfigInStandalone(mSmartActivity, mSelectedMboId)) ? false : true;
                downloadDCMContent(isForceDownload);
            } else {
                // A view type from the arguments is launched straight away, without downloading.
                mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
            }
        }
    }

    @Override
    protected FragmentBase constructModuleContainer(String mboId, String itemGuid) {
        // A valid guid yields a detail instance with tracking off; anything else yields null.
        return AppUtility.isValidString(itemGuid) ? 
                FlexModule.newInstance(FlexViewLauncher.ViewType.detailView.toString(), mboId, itemGuid, null, false) : null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action name ends with the module id, so only this module's content updates are
        // received.
        IntentFilter filter = new IntentFilter("event_dcm_content_change" + mSelectedMboId);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mContentUpdateReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // clear receivers
        if(mContentUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mContentUpdateReceiver);
        }
    }

    /**
     * Does nothing unless the config has a retrieve section; the result arrives later through
     * mContentUpdateReceiver.
     */
    protected void downloadDCMContent(boolean forceDownload) {
        DebugLog.d("forceDownload=" + forceDownload);

        if(mConfigJsonData != null && mConfigJsonData.dcmOptions != null) {
            if(mConfigJsonData.dcmOptions.mRetrieve != null) {
                boolean isLocationsList = "LocationsList".equals(mConfigJsonData.dcmOptions.mDCMType);
                DCMContentDownloadService.downloadDCMContentXml(mSmartActivity, mConfigJsonData.dcmOptions.mRetrieve.url, mSelectedMboId,
                        forceDownload, isLocationsList);
            }
        }
    }

    /**
     * Sets mShownFragmentType from the active rows in the data table; when the table does not
     * exist, nothing changes.
     */
    protected void checkForContentToShow() {
        String[] args = {IS_ACTIVE_TRUE};

        if(mFlexModuleDataTable.exists()) {
            Cursor cursor = mFlexModuleDataTable.queryTableByColumn("MAF_IsActive", args, null);
            if (cursor != null) {
                // Only the first-row flag and the count are needed, so the cursor is closed at
                // once.
                Boolean isFirstRowAvailable = cursor.moveToFirst();
                int rowCount = cursor.getCount();
                cursor.close();

                // retrieve guid from dataTable if dcmType is "SingleItem"
                if (isFirstRowAvailable && rowCount == 1 && "SingleItem".equals(mDCMType)) {
                    if (mSelectedItemGuid == null) {
                        retrieveGuidFromTable();
                    }
                }

                // if guid not null load detail view
                if (isFirstRowAvailable && rowCount > 0) {
                    if (mSelectedItemGuid != null) {
                        mShownFragmentType = "detailView";
                    } else {
                        mShownFragmentType = mRootView;
                    }
                } else {
                    // With no active rows, a list root becomes the empty list view, and any other
                    // root view is shown as it is.
                    if ("listView".equals(mGeneralConfigJsonData.mRootView)) {
                        mShownFragmentType = "emptyListView";
                    } else {
                        mShownFragmentType = mRootView;
                    }
                }
            } else {
                // A null cursor always gives the empty list view, whatever the root view is.
                mShownFragmentType = "emptyListView";
            }
            DebugLog.d("mShownFragmentType=" + mShownFragmentType);
        }
    }

    /**
     * Selects the GUID of the first active row, in whatever order the table query returns rows.
     */
    private void retrieveGuidFromTable() {
        String[] selectionArgs = { IS_ACTIVE_TRUE };
        ArrayList<ContentValues> dataTableValuesAL = mFlexModuleDataTable.getContentValuesByColumn("MAF_IsActive", selectionArgs, null);

        if(dataTableValuesAL != null && dataTableValuesAL.size() > 0) {
            ContentValues cv = dataTableValuesAL.get(0);
            String guid = cv.getAsString("GUID");

            setSelectedItemGuid(guid);
        }
    }

    @Override
    public void onDCMListContentItemClick(int position, String mboId, String dataTableGuid) {
        DebugLog.d("onDCMListContentItemClick:", "mboid="+mboId, "guid="+dataTableGuid);

        // launch new fragment that will override the main view in ModuleContainerFragment
        FlexModule dcmModule = FlexModule.newInstance("detailView", mboId, dataTableGuid, null, false);
        mSmartActivity.launchModuleContainer(dcmModule, true);
    }

    @Override
    public void onDCMListContentItemLongClick(String dataTableGuid, boolean hasMark) {
        DebugLog.d("onDCMListContentItemLongClick:", "dataTableGuid=" + dataTableGuid);

        if(hasMark) {
            deselectItemFromDataTable(dataTableGuid);
        }
        else {
            deleteItemFromDataTable(dataTableGuid, false);
        }
    }


    @Override
    public void onDCMClassesMenuItemClick(String classificationId) {
        mClassificationId = classificationId;
    }

    @Override
    public void onDCMMenuItemClick(String viewName) {
        if(viewName != null) {
            // The type and root view are reset so the coming download decides the view from the
            // new root. Without a valid retrieve URL, nothing reloads.
            mShownFragmentType = null;

            mRootView = viewName;

            DebugLog.d("Process Refresh menu click");

            if (mConfigJsonData.dcmOptions.mRetrieve != null && AppUtility.isValidString(mConfigJsonData.dcmOptions.mRetrieve.url)) {
                DebugLog.d("url=" + mConfigJsonData.dcmOptions.mRetrieve.url);
                downloadDCMContent(true);
            }
        }
    }

    @Override
    public void onEmptyListViewLaunch() {
        mShownFragmentType = "emptyListView";
    }
    
    @Override
    public void onDCMListSwipeRefresh() {
        // Swipe refresh always forces a download when a retrieve URL is configured.
        if (mConfigJsonData.dcmOptions.mRetrieve != null && AppUtility.isValidString(mConfigJsonData.dcmOptions.mRetrieve.url)) {
            DebugLog.d("url=" + mConfigJsonData.dcmOptions.mRetrieve.url);
            downloadDCMContent(true);
        }
    }

    @Override
    public void onListViewLaunch() {
        mShownFragmentType = "listView";
    }

    @Override
    public void onFoldersViewItemClick(int position, String classificationId, String parentId) {
        processFolderClick(classificationId);
    }

    /**
     * A classification with children opens another folders view; one without children is a leaf.
     */
    private void processFolderClick(String classificationId) {
        ClassificationsTable ct = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
        ArrayList<ContentValues> al = ct.rawQueryClassification(classificationId, true);
        FlexModule dcmModule;

        if(al != null && al.size() > 0) {
            DebugLog.d("folders: " + al.size());

            // we have a new folders view
            dcmModule = FlexModule.newInstance("foldersView", mSelectedMboId, null, classificationId, false);
        }
        else {
            DebugLog.d("Leaf: ");
            dcmModule = processLeafFolderClick(classificationId);
        }

        mSmartActivity.launchModuleContainer(dcmModule, true);
    }

    private FlexModule processLeafFolderClick(String classificationId) {
        FlexModule dcmModule;

        // process leaf click -- launches either listView or itemSelectView
        if(mConfigJsonData.dcmOptions.mHasMark == 1) {
            dcmModule = FlexModule.newInstance("itemSelectView", mSelectedMboId, null, classificationId, false);
        }
        else {
            dcmModule = FlexModule.newInstance("listView", mSelectedMboId, null, classificationId, false);
        }

        return dcmModule;
    }

    @Override
    public void onDCMDeleteClick(String dataTableGuid) {
        deleteItemFromDataTable(dataTableGuid, true);
    }

    @Override
    public void onDCMMarkClick(String dataTableGuid) {
        markItemFromDataTable(dataTableGuid);
    }

    @Override
    public void onDCMSaveClick(String dataTableGuid, ContentValues values, int backStackCount) {
        int sendToSvr = mConfigJsonData.dcmOptions.mSendToServer;

        // if GUID is null we have a new item so insert, otherwise update
        if(dataTableGuid == null) {
            saveItemInDataTable(values, sendToSvr, 1);
        }
        else {
            updateItemInDataTable(values, sendToSvr, 1, dataTableGuid);
        }

        onSaveFinished(backStackCount);
    }

    /**
     * Called after an item has been saved; subclasses may override
     * to decide what fragments to pop using the back stack count.
     */
    protected void onSaveFinished(int backStackCount) {
        // The default ignores the count and pops one entry.
        mSmartActivity.smartPopBackStackImmediate(false);
    }

    private void deleteItemFromDataTable(String dataTableGuid, boolean popBackStack) {
        // delete row from table
        if(mFlexModuleDataTable.deleteDCMRow(mConfigJsonData.dcmOptions.mSendToServer, dataTableGuid) >= 0) {
            DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
        }

        if(popBackStack) {
            mSmartActivity.smartPopBackStackImmediate(false);
        }
        else {
            // The current view is relaunched with no guid so it reloads without the deleted item.
            mViewLauncher.launchView(mShownFragmentType, null, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
        }
    }

    public void deselectItemFromDataTable(String dataTableGuid) {
        markItemFromDataTable(dataTableGuid);
        // Relaunching with no guid refreshes the view so the toggled mark shows.
        mViewLauncher.launchView(mShownFragmentType, null, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
    }

    /**
     * Flips the stored visibility: 1 becomes 0, and any other value becomes 1. Unlike insert,
     * update and delete, no sync is started here.
     */
    private void markItemFromDataTable(String dataTableGuid) {
        if(DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "markItemFromDataTable()", dataTableGuid, "---");
        }

        int visible = ModuleUtilities.getVisibilityOfDatabaseItem(mSmartActivity,
                                                                  mSelectedMboId,
                                                                  dataTableGuid);
        visible = visible == 1 ? 0 : 1;
        DebugLog.d("handleItemMark:", "visible="+visible);

        ContentValues values = new ContentValues();
        // values starts empty, so the row update holds only the static columns that
        // addStaticColsForUpdate returns.
        values.putAll(mFlexModuleDataTable.addStaticColsForUpdate(values, true, visible, 0, 1, 0, 0, dataTableGuid));

        DebugLog.d(values);

        mFlexModuleDataTable.updateRow(values, "GUID", dataTableGuid);
    }

    /**
     * Adds the classification name when one is selected, then stamps static columns with a freshly
     * generated GUID. Sync starts only when insertRow returns zero or more.
     */
    private void saveItemInDataTable(ContentValues values, int sendToSvr, int isActive) {
        // we have textfield data to process
        if(AppUtility.isValidString(mClassificationId)) {
            ClassificationsTable t = new ClassificationsTable(mSmartActivity, mSelectedMboId);
            String className = t.rawQueryCategoryName(mClassificationId);
            values.put("classification", className);
        }

        values = mFlexModuleDataTable.addStaticColsForInsert(values, sendToSvr, 1, isActive, AppUtility.getGUIDAsString());

        // insert row into table
        if(mFlexModuleDataTable.insertRow(values) >= 0) {
            DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
        }
    }

    private void updateItemInDataTable(ContentValues values, int sendToSvr, int isActive, String dataTableGuid) {
        // Static columns are added to the caller's values; sync starts only when updateRow returns
        // zero or more.
        values = mFlexModuleDataTable.addStaticColsForUpdate(values, false, 0, 1, isActive, sendToSvr,
                0, dataTableGuid);

        if(mFlexModuleDataTable.updateRow(values, "GUID", dataTableGuid) >= 0) {
            DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
        }
    }

    @Override
    public void onModuleLoaderStart() {}

    @Override
    public void onModulePermissionsGranted() {}

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {}

    @Override
    public void onModuleContentTableReady() {}

    @Override
    public void onModuleContentReady() {}

    @Override
    public void onModuleLoaderComplete(final Fragment moduleContainer) {
        Bundle args = moduleContainer.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        args.putBoolean("key_sync_remote_server", mSyncService);
        moduleContainer.setArguments(args);

        mSmartActivity.launchModuleContainer(moduleContainer, true);
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));

        switch(errorCode) {
        // Code 14 means permissions were denied and shows a toast; other codes are only logged.
        case 14:
            // user denied permissions
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
            break;
        default:
            break;
        }
    }

    @Override
    public void onFlexLocationSettingsCancel() {

        // Cancelling while no location has been set leaves this screen.
        if(! mLocationManager.hasLocationUpdated()) {
            mSmartActivity.smartPopBackStackImmediate(true);
        }
    }

    @Override
    public void onFlexLocationSettingsOK(String cityOrZip) {
        DebugLog.d("cityOrZip=" + cityOrZip);

        if(TextUtils.isEmpty(cityOrZip)) {
            SettingsPrefs.setFlexLocationUseGPS(mSmartActivity);

            if ("listView".equals(mShownFragmentType)) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), UNIQUE_ACTIVITY_REQUEST_CODE);
            } else {
                mSmartActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), UNIQUE_ACTIVITY_REQUEST_CODE);
            }

        }
        else {
            if("com.mobilesmith.LOCATION_SETTINGS_USE_CURRENT_SELECTED".equals(cityOrZip)) {
                SettingsPrefs.setFlexLocationUseGPS(mSmartActivity);

                // The stored location is cleared so the freshly requested update is used.
                mLocationManager.updateLocation(false);
                mLocationManager.setLocation(null);

            } else if(LocationUtilities.isValidZipCode(cityOrZip)) {
                SettingsPrefs.setFlexLocationUseZip(mSmartActivity, cityOrZip);

                // Geocoding can fail; a null address leaves the location unchanged.
                Address addr = LocationUtilities.getAddress(mSmartActivity, cityOrZip);
                if (addr != null) {
                    DebugLog.d(addr, "LL=" + addr.getLatitude() + ", " + addr.getLongitude());
                    mLocationManager.setLocation(addr);
                }

            } else if(LocationUtilities.isValidCityAddress(cityOrZip)) {
                SettingsPrefs.setFlexLocationUseCity(mSmartActivity, cityOrZip);

                Address addr = LocationUtilities.getAddress(mSmartActivity, cityOrZip);
                if(addr != null) {
                    DebugLog.d(addr, "LL="+addr.getLatitude() + ", " + addr.getLongitude());
                    mLocationManager.setLocation(addr);
                }

            }

            // The download is forced only when the location manager reports an updated location.
            if(mLocationManager.hasLocationUpdated()) {
                // now force download for current tab
                downloadDCMContent(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the location settings screen requests a location update, then downloads
        // again if the location changed.
        if (requestCode == UNIQUE_ACTIVITY_REQUEST_CODE) {
            mLocationManager.updateLocation(true);
            if (mLocationManager.hasLocationUpdated()) {
                // now force download for current tab
                downloadDCMContent(true);
            }
        }
    }

}
