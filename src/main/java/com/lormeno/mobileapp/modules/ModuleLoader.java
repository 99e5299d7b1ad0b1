/*
 * Drives the launch of one module or page for the ActivityBase as a chain of messages on a single
 * Handler, where each step posts the code that starts the next. start() looks up the entity id,
 * first as a page and then as a module, records which kind in mLoadingWhat and posts
 * MSG_LOADER_START. A module then goes through permissions, a config download whose result arrives
 * by local broadcast, fragment creation, content tables and, for a FlexModule, a content download,
 * while a page skips straight to building its fragment. Every path ends in onModuleLoaderComplete
 * with the fragment or onModuleLoaderError with the failing message code. Each step reads the
 * fields set by start() and by earlier steps, so a new start() replaces the state of any load
 * still in flight.
 */
package com.lormeno.mobileapp.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.modules.instructions.InstructionalModule;
import com.lormeno.mobileapp.pages.Page;
import com.lormeno.mobileapp.pages.PageFactory;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.services.sync_svr.DCMContentDownloadService;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * ModuleLoader orchestrates the needed steps to launch and handle the user in the
 * ActivityBase to launch the given module.
 */
public class ModuleLoader {
    /**
     * Kind of entity the current load is for; mLoadingWhat holds one of these three, and the
     * handler branches on it at each shared step.
     */
    private static final int LOADING_MODULE = 1;
    private static final int LOADING_PAGE = 2;
    private static final int LOADING_NOTHING = 0;
    /**
     * Handled message to start loading a module or page, beginning with the permission check.
     */
    public static final int MSG_LOADER_START = 0x01;
    /**
     * Handled message to perform any tasks once module config data is retrieved successfully.
     */
    public static final int MSG_CONFIG_DATA_READY = 0x02;
    /**
     * Handled message to perform any tasks once module config data had an error.
     */
    public static final int MSG_CONFIG_DATA_ERROR = 0x03;
    /**
     * Handled message to perform any tasks once the module is not supported.
     */
    public static final int MSG_MODULE_NOT_SUPPORTED = 0x04;
    /**
     * Handled message to perform any tasks once module container is ready.
     */
    public static final int MSG_MODULE_CONTAINER_READY = 0x05;
    /**
     * Handled message to perform any tasks once module container has an error.
     */
    public static final int MSG_MODULE_CONTAINER_ERROR = 0x06;
    /**
     * MSG_CONTENT_TABLE_READY and MSG_CONTENT_TABLE_ERROR are posted by prepareContentTable after
     * it tries to create the module's data table and keywords table.
     */
    public static final int MSG_CONTENT_TABLE_READY = 0x07;
    public static final int MSG_CONTENT_TABLE_ERROR = 0x08;
    /**
     * MSG_CONTENT_READY is posted by the content receivers once a content-change broadcast for
     * this module arrives; MSG_CONTENT_ERROR is handled by unregistering the content receiver and
     * then sharing the table-error handling.
     */
    public static final int MSG_CONTENT_READY = 0x09;
    public static final int MSG_CONTENT_ERROR = 0x0A;

    /**
     * Handled message to perform any tasks once module permissions are granted.
     */
    public static final int MSG_MODULE_PERMISSIONS_GRANTED = 0x0B;
    /**
     * Kept apart from MSG_MODULE_PERMISSIONS_GRANTED because a FlexModule is asked for permissions
     * after its config is ready, so its grant must go on to build the container rather than fetch
     * config again.
     */
    public static final int MSG_FLEXMODULE_PERMISSIONS_GRANTED = 0x0C;
    /**
     * Handled message to perform any tasks if requesting permissions errors or isn't granted permissions.
     */
    public static final int MSG_PERMISSIONS_ERROR = 0x0D;
    /**
     * Posted when the permission request completes but the user does not grant it.
     */
    public static final int MSG_PERMISSIONS_NOTGRANTED = 0x0E;

    /**
     * Final message of a successful load; its handler unregisters the content receiver and hands
     * mModuleFragment to the listener.
     */
    public static final int MSG_LOADER_COMPLETE = 0x64;
    /**
     * Starts as LOADING_NOTHING, so start, config and permission messages do nothing until start()
     * picks a module or page.
     */
    private int mLoadingWhat = LOADING_NOTHING;

    private OnModuleLoaderStateChange mStateChangeListener;
    /**
     * Parsed module config JSON read from ModuleConfigJsonPrefs under mModuleMboId; null when
     * nothing usable is saved. mModuleConfigData is built from it each time it is non-null, and
     * getDCMType relies on that pairing.
     */
    private JSONObject mModuleConfigJO;
    private ConfigJsonDCMData mModuleConfigData;
    private ConfigJsonModuleData mAppConfigModule;
    private ConfigRESTAppPage mAppConfigPage;
    private String mToLoadEntityId;
    /**
     * Key shared by the saved config JSON, the broadcast action suffixes and the content table
     * names; set only on module loads.
     */
    private String mModuleMboId;
    /**
     * Fragment handed to onModuleLoaderComplete; start() clears it before each new load and the
     * container steps fill it.
     */
    private Fragment mModuleFragment;
    private boolean mRootPage;
    /**
     * Launch source passed to start(); only preparePageContainer reads it.
     */
    private int mLaunchedFrom;
    /**
     * True when the module's dataType is "FlexModule"; it decides whether the FlexModule
     * permission step, data table and content download are used.
     */
    private boolean mLoadingFlexModule = false;
    private ActivityBase mActivity;
    private ModuleConfigJsonPrefs mModuleConfigJsonPrefs;
    private AppConfigDataPrefs mAppConfigDataPrefs;

    // Constructor overload, passes null instead of listener.
    public ModuleLoader(ActivityBase activity) {
        // With this constructor the listener must be set through setStateChangeListener before
        // start(), since the handler steps call it directly.
        this(activity, null);
    }

    /**
     * The preference singletons are fetched once here and used by start() and by every later step.
     */
    public ModuleLoader(ActivityBase activity, OnModuleLoaderStateChange listener) {
        mActivity = activity;
        mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(mActivity);
        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mActivity);
        setStateChangeListener(listener);
    }

    /**
     * Can be replaced at any time; messages already queued report to whichever listener is set
     * when they run.
     */
    public void setStateChangeListener(OnModuleLoaderStateChange listener) {
        mStateChangeListener = listener;
    }

    /**
     * Message handler to perform actions based on OnModuleLoaderStateChange messages.
     */
    private Handler mModuleLoaderHandler = new Handler() {
        // Created without a Looper, the Handler runs on the thread that constructs the
        // ModuleLoader, so every step, broadcast result and permission callback is serialized
        // there. Steps post messages instead of calling each other, so each one runs in a later
        // pass of the message loop.
        @Override
        public void handleMessage(Message msg) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("+++", "handleMessage()", getMsgString(msg.what), "---");
            }
            // Drops further queued copies of the same code, so a burst of identical messages runs
            // that step only once.
            removeMessages(msg.what);

            switch (msg.what) {
                // Reports the start, then decides whether a permission request must come before
                // config loading.
                case MSG_LOADER_START:
                    mStateChangeListener.onModuleLoaderStart();
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            // A module with no dataType has no permission entry to look up, so it
                            // goes straight to the granted step.
                            if (TextUtils.isEmpty(mAppConfigModule.dataType)) {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            } else if (mLoadingFlexModule){
                                // FlexModule permissions are checked once its config data is ready
                                mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            } else {
                                // Requests permissions asynchronously; the subscriber later posts
                                // the granted, not-granted or error message.
                                checkModulePermissions(mAppConfigModule.dataType);
                            }
                            break;
                        case LOADING_PAGE:
                            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            break;
                        default:
                            break;
                    }
                    break;
                case MSG_CONFIG_DATA_READY:
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            mStateChangeListener.onModuleConfigDataReady(mAppConfigModule);
                            // The config result has been used, so the broadcast receiver
                            // registered in the granted step is released here.
                            unregisterConfigReceiver();
                            // Request permissions action for FlexModule
                            if (mLoadingFlexModule){
                                checkFlexModulePermissions(mModuleMboId);
                            } else {
                                prepareModuleContainer();
                            }
                            break;
                        case LOADING_PAGE:
                            // Pages have no module config object, so the listener receives null.
                            mStateChangeListener.onModuleConfigDataReady(null);
                            preparePageContainer();
                             break;
                        default:
                            break;
                    }
                    break;
                case MSG_CONFIG_DATA_ERROR:
                    // Resetting LaunchedModules' current module matters because start() skips ids
                    // equal to the current one, so the same id can be launched again after this
                    // error.
                    unregisterConfigReceiver();
                    LaunchedModules.getInstance().resetCurrentModule();
                    mActivity.hideProgressSpinner();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;

                // Unlike the config and content errors, these two do not reset LaunchedModules'
                // current module.
                case MSG_MODULE_NOT_SUPPORTED:
                case MSG_MODULE_CONTAINER_ERROR:
                    mActivity.hideProgressSpinner();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;
                case MSG_MODULE_CONTAINER_READY:
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            // prepareContentTable returns true only when it has already posted a
                            // table ready or error message; false means no table is needed and the
                            // load can finish now.
                            if (!prepareContentTable())
                                mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                            break;
                        case LOADING_PAGE:
                            mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                            break;
                    }
                    break;
                // Content tables exist; only a FlexModule with a network connection waits for a
                // content download, and every other case completes at once.
                case MSG_CONTENT_TABLE_READY:
                    mStateChangeListener.onModuleContentTableReady();
                    // Registers only for a FlexModule with a valid mboId, matching the guard in
                    // unregisterContentReceiver.
                    registerContentReceiver();
                    // FlexModule content is only downloaded when online
                    if (AppUtility.isNetworkConnected(mActivity)){
                        if (mLoadingFlexModule) {
                            prepareFlexModuleContent();
                        } else {
                            mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                        }
                    } else {
                        mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                    }
                    break;
                case MSG_CONTENT_ERROR:
                    // No break follows, so after unregistering this case runs the table-error
                    // steps below too.
                    unregisterContentReceiver();
                case MSG_CONTENT_TABLE_ERROR:
                    LaunchedModules.getInstance().resetCurrentModule();
                    mActivity.hideProgressSpinner();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;
                case MSG_CONTENT_READY:
                    // The content receiver has already copied the update details into the
                    // fragment's arguments before this runs.
                    mStateChangeListener.onModuleContentReady();
                    mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
                    break;
                case MSG_MODULE_PERMISSIONS_GRANTED:
                    mStateChangeListener.onModulePermissionsGranted();
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            // prepareModuleConfigData either posts a config message right away or
                            // starts a download whose result comes back through mConfigReceiver,
                            // which is registered on the next line in both cases.
                            mActivity.showProgressSpinner();
                            prepareModuleConfigData();
                            registerConfigReceiver();
                            break;
                        case LOADING_PAGE:
                            // Pages need no download; saving the page config and posting
                            // MSG_CONFIG_DATA_READY moves straight on to building the page
                            // fragment.
                            mAppConfigDataPrefs.saveAppPageConfigToSharedPrefs(mAppConfigPage);
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                            break;
                    }
                    break;
                case MSG_FLEXMODULE_PERMISSIONS_GRANTED:
                    // Config data is already in hand for a FlexModule at this point, so it goes
                    // straight to creating the module fragment.
                    mStateChangeListener.onModulePermissionsGranted();
                    prepareModuleContainer();
                    break;
                case MSG_PERMISSIONS_ERROR:
                case MSG_PERMISSIONS_NOTGRANTED:
                    mActivity.hideProgressSpinner();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;
                case MSG_LOADER_COMPLETE:
                    // Paired with registerContentReceiver; for loads that never registered it, the
                    // mLoadingFlexModule guard stops any unregister call.
                    unregisterContentReceiver();
                    mActivity.hideProgressSpinner();
                    mStateChangeListener.onModuleLoaderComplete(mModuleFragment);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * BroadcastReceiver that listens for ConfigDownloadService broadcasts for the downloading of configuration json.
     */
    private BroadcastReceiver mConfigReceiver = new BroadcastReceiver() {
        // The action filter carries mModuleMboId, so only this module's download result arrives
        // here. An empty result means nothing new was downloaded, the text "error" means the
        // download failed, and any other text is the new config JSON; a job other than the module
        // config download lets only Applet modules go on.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("+++", "onReceive()", context, intent, "---");
            }

            // Get extra data included in the Intent
            String job = intent.getStringExtra("service_request");
            String jsonObjStr = intent.getStringExtra("service_result");
            DebugLog.d("job", job);

            if ("download_module_config_json".equals(job)) {

                // Example: offline launch of a module whose config was saved on an earlier run
                // gives no result string, but a saved config exists, so it goes on as ready.
                if (!AppUtility.isValidString(jsonObjStr)) {
                    // No new config download, Applet modules and saved configs continue without it
                    if ("Applet".equals(mAppConfigModule.dataType)
                            || mModuleConfigJsonPrefs.hasModuleConfigJsonString(mModuleMboId)) {
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                    } else {
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                    }
                }
                else {

                    if ("error".equals(jsonObjStr)) {
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                    } else {
                        // Compare content dates with the saved config before overwriting it
                        if (mModuleConfigJsonPrefs.hasModuleConfigJsonString(mModuleMboId))
                            checkLastContentUpdateDate(jsonObjStr);
                        // The comparison above must run before this save, because
                        // checkLastContentUpdateDate reads the old config from mModuleConfigJO,
                        // which is replaced just below.
                        mModuleConfigJsonPrefs.saveModuleConfigJsonString(mModuleMboId, jsonObjStr);

                        // Re-reads the saved string so mModuleConfigJO and mModuleConfigData come
                        // from the same parsed object.
                        mModuleConfigJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mModuleMboId);
                        // A JSON error is only logged and the load still goes on; getDCMType then
                        // yields null and modules that need content tables fail at the table step.
                        if (mModuleConfigJO == null)
                        {
                            DebugLog.d("Module config JSON error. mboId=" + mModuleMboId);
                        } else {
                            mModuleConfigData = new ConfigJsonDCMData(mModuleConfigJO, false);
                        }
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                    }
                }
            } else {
                // Applet modules continue without config
                if ("Applet".equals(mAppConfigModule.dataType)) {
                    mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                } else {
                    mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                }
            }
        }
    };

    /**
     * Receives the content-change broadcast for this FlexModule after prepareFlexModuleContent
     * starts the download.
     */
    private BroadcastReceiver mFlexContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag and the appended update details let the fragment tell, from its arguments,
            // that it was opened by this loader along with the content update that came with it.
            if (mModuleFragment != null) {
                Bundle args = mModuleFragment.getArguments();
                if (args == null)
                    args = new Bundle();
                args.putBoolean("load_from_ModuleLoader", true);
                DCMContentDownloadService.appendContentUpdateIntentToBundle(intent, args);
                mModuleFragment.setArguments(args);
            }
            // Posted even when there is no fragment, so the load still reaches completion.
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_READY);
        }
    };

    /**
     * Same handling as mFlexContentReceiver.
     */
    private BroadcastReceiver mModuleContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mModuleFragment != null) {
                Bundle args = mModuleFragment.getArguments();
                if (args == null)
                    args = new Bundle();
                args.putBoolean("load_from_ModuleLoader", true);
                DCMContentDownloadService.appendContentUpdateIntentToBundle(intent, args);
                mModuleFragment.setArguments(args);
            }
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_READY);
        }
    };

    /**
     * Register the Config data BroadcastReceiver
     */
    public void registerConfigReceiver() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "registerConfigReceiver()", mAppConfigModule, "---");
        }

        // With no valid mboId nothing is registered, and only the messages that
        // prepareModuleConfigData posts itself can move the load on.
        if (AppUtility.isValidString(mModuleMboId)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("download_module_config_json" + mModuleMboId);
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mConfigReceiver, filter);
        }
    }

    /**
     * UnRegister the Config data BroadcastReceiver
     */
    public void unregisterConfigReceiver() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mConfigReceiver);
    }

    /**
     * Registers the content-change receiver, keyed by mboId, only for FlexModule loads.
     */
    public void registerContentReceiver() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "registerConfigReceiver()", mAppConfigModule, "---");
        }

        if (AppUtility.isValidString(mModuleMboId) && mLoadingFlexModule) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("event_dcm_content_change" + mModuleMboId);
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mFlexContentReceiver, filter);
        }
    }
    public void unregisterContentReceiver() {
        // Guarded by the same flag as registration; a new start() can change mLoadingFlexModule
        // before this runs.
        if (mLoadingFlexModule) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mFlexContentReceiver);
        }
    }

    /**
     * Starts the flow of the module loader by getting the module config data based on the moduleId passed in.
     *
     * @param entityId    moduleId or pageId to launch from.
     * @param forceReload boolean indicating if the module should be force reloaded
     */
    public void start(String entityId, boolean forceReload) {
        DebugLog.method(7, entityId, forceReload);
        // Defaults rootPage to false and launchedFrom to 0, a value preparePageContainer does not
        // treat as the fly out or bottom nav.
        start(entityId, forceReload, false, 0);
    }

    /**
     * Starts the flow of the module loader by getting the module config data based on the moduleId passed in.
     *
     * @param entityId    moduleId or pageId to launch from.
     * @param forceReload boolean indicating if the module should be force reloaded
     * @param rootPage    boolean indicating the page is root page of its heirarchy
     */
    public void start(String entityId, boolean forceReload, boolean rootPage) {
        DebugLog.method(7, entityId, forceReload);
        // Defaults launchedFrom to 0.
        start(entityId, forceReload, rootPage, 0);
    }

    /**
     * Starts the flow of the module loader by getting the module config data based on the moduleId passed in.
     *
     * @param entityId     moduleId or pageId to launch from.
     * @param forceReload  boolean indicating if the module should be force reloaded
     * @param rootPage     boolean indicating the page is root page of its heirarchy
     * @param launchedFrom where the module was launched from (from fly out, bottom nav, module item click, etc.)
     */
    public void start(String entityId, boolean forceReload, boolean rootPage, int launchedFrom) {
        DebugLog.method(7, entityId, forceReload, launchedFrom);

        // An invalid id only shows a toast; no state changes and the listener hears nothing.
        if (!AppUtility.isValidString(entityId)) {
            Toast.makeText(mActivity, "Invalid module id: " + entityId, Toast.LENGTH_LONG).show();
        } else {
            mToLoadEntityId = entityId;
            mRootPage = rootPage;
            mLaunchedFrom = launchedFrom;
            // The page lookup comes first, so an id with a page config of type RESTPage or
            // RESTInputPage loads as a page even if a module has the same id.
            mAppConfigPage = mAppConfigDataPrefs.getAppPageConfigDataFromPrefsById(mToLoadEntityId);
            boolean pageType = mAppConfigPage == null ? false : isPageType(mAppConfigPage.dataType);

            DebugLog.d("mToLoadEntityId=" + mToLoadEntityId, "mModuleLoaderHandler=" + mModuleLoaderHandler);
            DebugLog.d("mAppConfigPage=" + mAppConfigPage, "pageType=" + pageType);

            // Pages are always loaded again, with no check against the current module.
            if (mAppConfigPage != null && pageType) {
                mLoadingWhat = LOADING_PAGE;
                mModuleFragment = null;
                mActivity.setCurModuleSearchKeywords(null);
                mActivity.setCurModuleRefineKeywords(null, false);
                // MSG_LOADER_START runs in a later loop pass, so the current module and bottom nav
                // selection below are set before the listener hears onModuleLoaderStart.
                mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_START);
                LaunchedModules.getInstance().setCurrentModule(mToLoadEntityId, mLaunchedFrom);
                SmartBottomNavView bottomNavView = mActivity.getSmartBottomNav();
                if (bottomNavView != null && bottomNavView.isShownInAppConfig()) {
                    bottomNavView.setCheckedItemByModuleId(mToLoadEntityId);
                }
            } else if (!TextUtils.isEmpty(mToLoadEntityId)) {
                // If no module config is found for the id either, nothing happens and the listener
                // is not called.
                mAppConfigModule = mAppConfigDataPrefs.getModuleConfigDataFromPrefsById(mToLoadEntityId);

                if ( mAppConfigModule != null && !pageType) {
                    mLoadingWhat = LOADING_MODULE;
                    // Saves the chosen module config back to the preferences before anything is
                    // loaded.
                    mAppConfigDataPrefs.saveAppModuleConfigToSharedPrefs(mAppConfigModule);
                    mModuleMboId = mAppConfigModule.mboId;
                    mLoadingFlexModule = "FlexModule".equals(mAppConfigModule.dataType);
                    DebugLog.d("mModuleMboId=" + mModuleMboId, "mLoadingFlexModule=" + mLoadingFlexModule, "dataType=" + (mAppConfigModule != null ? mAppConfigModule.dataType : "null") );

                    // Loads any saved config now, so container and table steps have config data
                    // even when no download happens.
                    mModuleConfigJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mModuleMboId);
                    if (mModuleConfigJO == null) {
                        DebugLog.d("Module config JSON error. mboId=" + mModuleMboId);
                    } else {
                        mModuleConfigData = new ConfigJsonDCMData(mModuleConfigJO, false);
                    }

                    // A module handled here is shown directly; no message is posted and
                    // LaunchedModules is not updated.
                    if (!handleCustomModuleTypes(mAppConfigModule)) {
                        if (!forceReload) {
                            // The module type can force a reload even when the caller did not ask
                            // for one.
                            forceReload = ModuleUtilities.isForceReloadModule(mAppConfigModule.dataType);
                        }

                        String CUR_MODULE_ID = LaunchedModules.getInstance().getCurrentModuleId();

                        DebugLog.d("CUR_MODULE_ID=" + CUR_MODULE_ID, "mToLoadEntityId=" + mToLoadEntityId, "forceReload=" + forceReload);

                        // Example: with current id "News" and start("news", false) for a type that
                        // does not force reloads, the ids match ignoring case, so nothing reloads
                        // and no listener call is made.
                        if (!mToLoadEntityId.equalsIgnoreCase(CUR_MODULE_ID) || forceReload) {
                            mModuleFragment = null;
                            mActivity.setCurModuleSearchKeywords(null);
                            mActivity.setCurModuleRefineKeywords(null, false);
                            mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_START);
                            LaunchedModules.getInstance().setCurrentModule(mToLoadEntityId, mLaunchedFrom);
                            SmartBottomNavView bottomNavView = mActivity.getSmartBottomNav();
                            if (bottomNavView != null && bottomNavView.isShownInAppConfig()) {
                                bottomNavView.setCheckedItemByModuleId(mToLoadEntityId);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isPageType(String type) {
        // Only these two data types count as pages; any other page config falls through to the
        // module lookup.
        return "RESTInputPage".equals(type) || "RESTPage".equals(type);
    }

    /**
     * Handles any custom module creation or special type of module from the DataType.
     * @param moduleData DataType from ConfigJsonModuleData to get the subclassed base module.
     * @return boolean indicating that it was successfully handled or not.
     */
    private boolean handleCustomModuleTypes(ConfigJsonModuleData moduleData) {
        // Only "InstructionalModule" is handled; it launches InstructionalModule's fragment
        // through the activity, and every other type returns false and goes on through the normal
        // loader steps.
        boolean handled = true;

        if ("InstructionalModule".equals(moduleData.dataType)) {
            mActivity.launchInstructionalFragment(InstructionalModule.newInstance(mActivity), true, true);
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Retrieve config data and downloads the config json.
     */
    private void prepareModuleConfigData() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "prepareConfigData()", "---");
        }

        // Register the module if it is a custom native one
        checkThirdPartyModule();
        // Outcomes: no configUrl gives ready; online or standalone config starts a download whose
        // result comes through mConfigReceiver; offline, an Applet gives ready, no saved config
        // gives error, and a saved config falls through to ready.
        try {
            // Check if module config exists.
            if (mAppConfigModule != null) {
                DebugLog.d("mboId=" + mModuleMboId, "dataType=" + mAppConfigModule.dataType);
                DebugLog.d("configUrl=" + mAppConfigModule.configUrl);
                DebugLog.d("contentUrl=" + mAppConfigModule.contentUrl);

                if (AppUtility.isValidString(mAppConfigModule.configUrl)) {

                    // The return leaves the next message to mConfigReceiver, which the handler
                    // registers right after this method.
                    if (AppUtility.isNetworkConnected(mActivity) || ConfigManager.isModuleConfigInStandalone(mActivity, mModuleMboId)) {
                        // Internet call for config json.
                        ConfigDownloadService.downloadConfigJson(
                                mActivity,
                                mAppConfigModule.configUrl,
                                mModuleMboId);
                        return;
                    } else {
                        if ("Applet".equals(mAppConfigModule.dataType)) {
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                            return;
                        }

                        if (!mModuleConfigJsonPrefs.hasModuleConfigJsonString(mModuleMboId)) {
                            // No connection and no saved config. 
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                            return;
                        }
                    }
                }
            }

            // Reached when there is no configUrl, or when offline with a saved config for a
            // non-Applet module.
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above becomes a toast and a config error instead of
            // a crash.
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.Module_configuration_error, Toast.LENGTH_SHORT).show();
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
        }
    }

    /**
     * Factory uses the module data type and DCM type to create the module fragment.
     */
    private void prepareModuleContainer() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "prepareModuleContainer()", mAppConfigModule, "---");
        }
        // The DCM type may be null when no config JSON is loaded; ModuleFactory receives it as is.
        String dcmType = getDCMType();
        mModuleFragment = ModuleFactory.getModuleFragmentContainer(mAppConfigModule, dcmType);

        // A null fragment means ModuleFactory has no container for this data type and DCM type, so
        // a debug alert shows the module's fields and the load ends as not supported.
        if (mModuleFragment != null) {
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_CONTAINER_READY);
        } else {
            String msg = String.format(
                    "Type : %s\nID : %s\nDisplayName : %s\npath : null",
                    mAppConfigModule.dataType,
                    mAppConfigModule.id,
                    mAppConfigModule.displayName);
            DebugLog.showDebugAlert(mActivity, "Module Not Supported", msg, R.string.OK, true);
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_NOT_SUPPORTED);
        }
    }

    /**
     * Uses the PageFactory to create the page fragment.
     */
    private void preparePageContainer() {
        DebugLog.method(7);
        // Launch sources 1 and 2 are the fly out and the bottom nav
        boolean fromFlyOutOrBottomNav = mLaunchedFrom == 2 || mLaunchedFrom == 1;
        // fromFlyOutOrBottomNav and mRootPage are passed on to PageFactory unchanged.
        Page page = PageFactory.getPage(mAppConfigPage, fromFlyOutOrBottomNav, mRootPage);


        // A page that is not a Fragment leaves mModuleFragment null, as start() set it, and the
        // load ends as not supported.
        if (page instanceof Fragment) {
            mModuleFragment = (Fragment) page;
        }

        DebugLog.d(mModuleFragment);

        if (mModuleFragment != null) {
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_CONTAINER_READY);
        } else {
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_NOT_SUPPORTED);
        }
    }

    /**
     * Retrieves the DCM Type from module config data.
     *
     * @return String DCMType value
     */
    private String getDCMType() {
        String dcmType = null;

        // Checks mModuleConfigJO but reads mModuleConfigData, relying on both being set together
        // in start() and in the config receiver.
        if (mModuleConfigJO != null && mModuleConfigData.dcmOptions != null) {
            dcmType = mModuleConfigData.dcmOptions.mDCMType;
        }

        return dcmType;
    }

    /**
     * Registers the module as a custom native module when its data type is CustomNative.
     */
    private void checkThirdPartyModule() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "checkThirdPartyModule()", mAppConfigModule);
        }

        // Only "CustomNative" modules are registered, under their mboId, before the config is
        // fetched.
        if (mAppConfigModule != null && "CustomNative".equals(mAppConfigModule.dataType)) {
            ModuleUtilities.registerCustomNativeModule(mActivity, mModuleMboId);
        }
    }

    /**
     * Creates the module's content tables when its type has content data. Returns true when it has
     * posted MSG_CONTENT_TABLE_READY or MSG_CONTENT_TABLE_ERROR, and false when no table is needed
     * or the config has an empty "fields" array, leaving the caller to complete the load.
     */
    private boolean prepareContentTable() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "prepareContentTable()", mAppConfigModule, "---");
        }
        boolean needContentTable = false;
        mActivity.setNeedsContentUpdate(true);
        // The module type comes from the dataType and mboId; a type with no ModuleInfo, or one
        // without content data, needs no table.
        String moduleType = ModuleUtilities.getModuleType(mAppConfigModule.dataType, mModuleMboId);
        ModuleUtilities.ModuleInfo moduleInfo = ModuleUtilities.getModuleInfo(moduleType);

        if (moduleInfo != null && moduleInfo.hasContentData()) {
            needContentTable = true;

            // Content modules cannot build tables without config JSON, so this reports a table
            // error and still returns true.
            if (mModuleConfigJO == null) {
                mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
            } else {
                try {
                    // getJSONArray throws JSONException when "fields" is missing or not an array,
                    // which the catch below turns into a table error.
                    JSONArray fieldsArr = mModuleConfigJO.getJSONArray("fields");
                    // Example: "fields": [] returns false even though a table was needed, so the
                    // load completes with no tables.
                    if (fieldsArr == null || fieldsArr.length() == 0) {
                        return false;
                    }

                    // Get and create the keywords table.
                    KeywordsTable keywordsTable = new KeywordsTable(mActivity, mModuleMboId);

                    // The keywords table is created only after the data table succeeds;
                    // FlexModules use FlexModuleDataTable and other modules use ListDataTable,
                    // both keyed by mboId.
                    if (mLoadingFlexModule) {
                        FlexModuleDataTable dcmDataTable = new FlexModuleDataTable(mActivity, mModuleMboId);

                        if (dcmDataTable.createTableIfNotExists(fieldsArr)){
                            keywordsTable.createTableIfNotExists();
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_READY);
                        }
                        else {
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
                        }
                    }
                    else {
                        ListDataTable listDataTable = new ListDataTable(mActivity, mModuleMboId);

                        if (listDataTable.createTableIfNotExists(fieldsArr)){
                            keywordsTable.createTableIfNotExists();
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_READY);
                        }
                        else {
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
                        }
                    }
                } catch (JSONException e) {
                    DebugLog.ex(e);
                    mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
                }
            }
        }

        return needContentTable;
    }

    /**
     * Starts the FlexModule content download from the retrieve URL in its config; the result
     * arrives through mFlexContentReceiver as MSG_CONTENT_READY.
     */
    private void prepareFlexModuleContent(){
        // Standalone config marks the download as forced.
        boolean forced = ConfigManager.isModuleConfigInStandalone(mActivity, mModuleMboId);

        if(mModuleConfigData != null
                && mModuleConfigData.dcmOptions != null
                && mModuleConfigData.dcmOptions.mRetrieve != null){
            // The download service is told whether the DCM type is "LocationsList".
            boolean isLocationsList = "LocationsList".equals(mModuleConfigData.dcmOptions.mDCMType);
            DebugLog.d("forced=" + forced, "isLocationsList=" + isLocationsList);
            DCMContentDownloadService.downloadDCMContentXml(
                    mActivity,
                    mModuleConfigData.dcmOptions.mRetrieve.url,
                    mModuleMboId,
                    forced, isLocationsList);
        } else {
            // Without retrieve options there is nothing to download, so the load completes at
            // once.
            mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_COMPLETE);
        }
    }

    /**
     * Do the comparison here then send the info back to ActivityBase.
     *
     * @param updatedModuleConfigJsonString String of newly downloaded configuration json.
     */
    private void checkLastContentUpdateDate(String updatedModuleConfigJsonString) {
        // Called before the new config is saved, so mModuleConfigJO still holds the saved one. The
        // activity's needs-content-update flag becomes false only when the saved date is later
        // than the new one.
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "checkLastContentUpdateDate()", updatedModuleConfigJsonString, "---");
        }

        try {
            JSONObject updatedModuleConfigJsonObject = new JSONObject(updatedModuleConfigJsonString);
            ConfigJsonGeneralData updatedGeneralConfigJsonData = new ConfigJsonGeneralData(updatedModuleConfigJsonObject);
            ConfigJsonGeneralData savedGeneralConfigJsonData = new ConfigJsonGeneralData(mModuleConfigJO);
            // A missing date stays 0; example: saved 200 and new 150 gives false, saved 150 and
            // new 150 gives true, and both missing gives 0 <= 0, so true.
            long updatedContentDate = 0L;
            long savedContentDate = 0L;

            if (updatedGeneralConfigJsonData.mLastConfigDate != 0) {
                updatedContentDate = updatedGeneralConfigJsonData.mLastConfigDate;
            }
            if (savedGeneralConfigJsonData.mLastConfigDate != 0) {
                savedContentDate = savedGeneralConfigJsonData.mLastConfigDate;
            }

            if (savedContentDate <= updatedContentDate)
                mActivity.setNeedsContentUpdate(true);
            else
                mActivity.setNeedsContentUpdate(false);
        } catch (Exception e) {
            DebugLog.ex(e);
            // Any exception, such as unparseable new JSON, leans toward updating content.
            mActivity.setNeedsContentUpdate(true);
        }
    }

    /**
     * Debug label for a message code, used in handleMessage's debug log; codes without a case here
     * give null.
     */
    public static String getMsgString(int msgCode) {
        String msg = null;

        switch (msgCode) {
            case MSG_LOADER_START:
                msg = "MSG_LOADER_START";
                break;
            case MSG_CONFIG_DATA_READY:
                msg = "MSG_CONFIG_DATA_READY";
                break;
            case MSG_CONFIG_DATA_ERROR:
                msg = "MSG_CONFIG_DATA_ERROR";
                break;
            case MSG_MODULE_NOT_SUPPORTED:
                msg = "MSG_MODULE_NOT_SUPPORTED";
                break;
            case MSG_MODULE_CONTAINER_READY:
                msg = "MSG_MODULE_CONTAINER_READY";
                break;
            case MSG_MODULE_CONTAINER_ERROR:
                msg = "MSG_MODULE_CONTAINER_ERROR";
                break;
            case MSG_CONTENT_TABLE_READY:
                msg = "MSG_CONTENT_TABLE_READY";
                break;
            case MSG_CONTENT_TABLE_ERROR:
                msg = "MSG_CONTENT_TABLE_ERROR";
                break;
            case MSG_CONTENT_READY:
                msg = "MSG_CONTENT_READY";
                break;
            case MSG_CONTENT_ERROR:
                msg = "MSG_CONTENT_ERROR";
                break;

            case MSG_PERMISSIONS_ERROR:
                msg = "MSG_PERMISSIONS_ERROR";
                break;
            case MSG_PERMISSIONS_NOTGRANTED:
                msg = "MSG_PERMISSIONS_NOTGRANTED";
                break;

            case MSG_LOADER_COMPLETE:
                msg = "MSG_LOADER_COMPLETE";
                break;
        }

        return msg;
    }

    /**
     * Requests the permissions of the module
     * @param moduleDataType String of module data type
     */
    private void checkModulePermissions(String moduleDataType){
        // Permission lists come from ModuleConstants.MAP_MODULE_PERMISSIONS keyed by the module's
        // dataType.
        DebugLog.d("moduleDataType=" + moduleDataType);

        String[] requestPermissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(moduleDataType);
        // A type with no entry or an empty list needs nothing from the user and goes on as
        // granted.
        if (requestPermissions != null && requestPermissions.length > 0){
            // The subscriber callbacks only post messages, so the next step runs on the handler's
            // thread whatever thread RxPermissions calls back on.
            RxPermissions.getInstance(mActivity)
                    .request(requestPermissions)
                    .subscribe(new Subscriber<Boolean>(){
                        @Override
                        public void onCompleted() { }

                        @Override
                        public void onError(Throwable e) {
                            String err = mActivity.getString(R.string.Permission_error);
                            DebugLog.d(err);
                            mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_ERROR);
                        }

                        @Override
                        public void onNext(Boolean granted) {
                            DebugLog.d("granted=" + granted);
                            // The granted flag alone chooses between the grant and not-granted
                            // messages; onCompleted does nothing.
                            if (granted){
                                mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            } else {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_NOTGRANTED);
                            }
                        }
                    });
        } else {
            //Just in case
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
        }
    }

    /**
     * Key permissions of FlexModule have to follow its Dcm Type
     * @param flexModuleMboid String of FlexModule mboid
     */
    private void checkFlexModulePermissions(String flexModuleMboid) {
        // FlexModule permissions use the module type that AppConfigUtility gives for the mboId,
        // looked up in the same map as ordinary data types.
        String dcmType = AppConfigUtility.getFlexModuleType(mActivity, flexModuleMboid);
        String[] requestPermissions;
        DebugLog.d("dcmType=" + dcmType);

        // Both fallbacks, no type and no permission entry, go on as granted, so a FlexModule is
        // never blocked just for lack of a mapping.
        if (!TextUtils.isEmpty(dcmType)) {
            //Get list permissions depend on Dcm Type
            requestPermissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(dcmType);

            if (requestPermissions != null && requestPermissions.length > 0) {
                RxPermissions.getInstance(mActivity)
                        .request(requestPermissions)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                String err = mActivity.getString(R.string.Permission_error);
                                DebugLog.d(err);
                                mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_ERROR);
                            }

                            @Override
                            public void onNext(Boolean granted) {
                                DebugLog.d("granted=" + granted);
                                // A grant goes to MSG_FLEXMODULE_PERMISSIONS_GRANTED, which builds
                                // the container rather than fetching config again.
                                if (granted) {
                                    mModuleLoaderHandler.sendEmptyMessage(MSG_FLEXMODULE_PERMISSIONS_GRANTED);
                                } else {
                                    mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_NOTGRANTED);
                                }
                            }
                        });
            } else {
                //Dcm Type doesn't need any permission. Just in case
                mModuleLoaderHandler.sendEmptyMessage(MSG_FLEXMODULE_PERMISSIONS_GRANTED);
            }
        } else {
            //Didn't get Dcm Type. Something is wrong. Force to continue
            mModuleLoaderHandler.sendEmptyMessage(MSG_FLEXMODULE_PERMISSIONS_GRANTED);
        }
    }
}
