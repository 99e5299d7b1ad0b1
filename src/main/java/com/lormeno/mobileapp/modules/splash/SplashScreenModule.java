/*
 * Acts as the launch screen: on creation it resets the launched-module record, converts old
 * database tables when an old database exists, asks for phone-state and location permissions and
 * then loads the app configuration. Loading starts the module front loader and, when the config
 * calls for it and the device is online, downloads the flyout menu config and then the instruction
 * module config through ConfigDownloadService. Each result comes back as a local broadcast to
 * mDownloadedConfigReceiver, which saves it and either starts the next download or moves on. The
 * last step shows the app lock or picks the first module (registration, auth or default landing),
 * loads it with ModuleLoader and, in onModuleLoaderComplete, hands the loaded container to the
 * activity with any deep link Uri attached.
 */
package com.lormeno.mobileapp.modules.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.conveters.BkmarkTableConverter;
import com.lormeno.mobileapp.database.conveters.EUGLTableConverter;
import com.lormeno.mobileapp.database.conveters.TableConverterBase;
import com.lormeno.mobileapp.database.conveters.USILTableConverter;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleFrontLoader;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.Subscriber;

public class SplashScreenModule extends FragmentBase implements OnModuleLoaderStateChange {
    /**
     * Module type names passed to ConfigJsonModulesTable.getModuleByType to find the list tables
     * that need converting from the old database.
     */
    private static final String USER_SELECTED_ITEM_LIST_MODULE = "UserSelectedList";
    private static final String END_USER_GENERATED_LIST_MODULE = "EndUserList";
    /**
     * Set to true in the arguments of every module container launched from here, so the receiving
     * module can tell it was opened from the splash screen.
     */
    public static final String KEY_LAUNCH_FROM_SPLASH_SCREEN = "key_launch_from_splash_screen";
    private ConfigJsonModulesTable mConfigJsonModulesTable;
    /**
     * Read from prefs in onCreate; loadConfiguration, the receiver and startAppFirstScreen all
     * dereference it, so they depend on onCreate having run first.
     */
    private AndroidAppConfigJsonData mAppConfigData;
    /**
     * Starts false and becomes true only when the first screen chosen is the default landing
     * module; onModuleLoaderComplete forwards the deep link Uri only in that case.
     */
    private boolean mLaunchHS;

    /**
     * With a null intentData no arguments bundle is set, so getArguments() returns null later and
     * onModuleLoaderComplete passes no deep link on.
     */
    public static SplashScreenModule newInstance(Uri intentData) {

        SplashScreenModule m = new SplashScreenModule();
        if(intentData != null) {
            Bundle b = new Bundle();
            b.putParcelable("key_deeplink_uri", intentData);
            m.setArguments(b);
        }
        return m;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before anything else so the record of launched modules starts empty for this
        // launch.
        LaunchedModules.getInstance().resetLaunchedModules();
        if(mConfigJsonModulesTable == null)
            mConfigJsonModulesTable = ConfigJsonModulesTable.getInstance(mSmartActivity);
        mAppConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getAppConfigDataFromPrefs();
        // The three conversions run one after another on the creation path, before the permission
        // request is made.
        if(TableConverterBase.oldDatabaseExist(mSmartActivity)) {
            convertUSILTables();
            convertEUGLTables();
            convertBkmarkTables();
        }
        // request phone state and location permissions, then load the configuration whatever the outcome
        RxPermissions.getInstance(getContext())
                .request("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION").subscribe(new Subscriber<Boolean>() {
            // onCompleted and onError both call loadConfiguration, and an Rx subscriber gets at
            // most one of these terminal events, so configuration loads once per request whether
            // or not permissions were granted.
            @Override
            public void onCompleted() {
                loadConfiguration();
            }

            @Override
            public void onError(Throwable e) {
                loadConfiguration();
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }
        });


        mSmartActivity.trackAppLaunch();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is looked up on the activity rather than on the view this fragment inflates,
        // and its background changes only when the application supplies a positive resource id.
        View splashScreen = mSmartActivity.findViewById(R.id.module_layout);
        if (SmartApplication.getSplashScreenResId() > 0) {
            splashScreen.setBackgroundResource(SmartApplication.getSplashScreenResId());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mSmartToolbar != null) {
            mSmartToolbar.show();
            // The toolbar is shown just long enough to be laid out; the listener removes itself on
            // the first layout pass so it runs once, stores the height only when it is above zero
            // so an unmeasured view cannot overwrite AppConstants.TOOLBAR_HEIGHT with 0, and then
            // hides the toolbar again.
            mSmartToolbar.getToolbar().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mSmartToolbar.getToolbar().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mSmartToolbar.getHeight() > 0)
                        AppConstants.TOOLBAR_HEIGHT = mSmartToolbar.getHeight();
                    mSmartToolbar.hide();
                }
            });
        }

        if(mSmartBottomNav != null) {
            mSmartBottomNav.show();
            // Same show, measure once and hide sequence for the bottom navigation, saving its
            // height into AppConstants.BOTTOMNAV_HEIGHT.
            mSmartBottomNav.getBottomNavView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mSmartBottomNav.getBottomNavView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mSmartBottomNav.getHeight() > 0)
                        AppConstants.BOTTOMNAV_HEIGHT = mSmartBottomNav.getHeight();
                    mSmartBottomNav.hide();
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 60 and RESULT_OK continues to the first screen; any
        // other result is ignored.
        if( requestCode == 60 && resultCode == Activity.RESULT_OK) {
            startAppFirstScreen();
        }
    }

    /**
     * Chains the config downloads. Example: hasFlyout is true and instructionalModuleID is valid;
     * the flyout broadcast saves its JSON, starts the instruction download and returns early; the
     * instruction broadcast then saves its JSON and falls through to initFlyoutMenu and the lock
     * or first screen.
     */
    private BroadcastReceiver mDownloadedConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String downloadRequest = intent.getStringExtra("service_request");
            String jsonObjStr = intent.getStringExtra("service_result");
            intent.getStringExtra("service_config_id");
            AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(mSmartActivity);

            if("download_flyout_menu_config".equals(downloadRequest)) {
                // An empty or missing result saves nothing, but the chain still goes on, so a
                // failed download does not stop the launch.
                if(AppUtility.isValidString(jsonObjStr))
                    prefs.saveFlyoutMenuConfigJsonString(jsonObjStr);
                if(AppUtility.isValidString(mAppConfigData.applicationConfigData.configData.instructionalModuleID)){
                    ConfigJsonModuleData instructionModule = mAppConfigData.getModuleConfigDataById(mAppConfigData.applicationConfigData.configData.instructionalModuleID);
                    downloadConfigData(instructionModule, "download_instruction_module_config");
                    return;
                }
            } else if("download_instruction_module_config".equals(downloadRequest)) {
                if(AppUtility.isValidString(jsonObjStr))
                    prefs.saveInstructionModuleConfigJsonString(jsonObjStr);
            }
            // Reached after the instruction result, or right after the flyout result when no
            // instructional module id is set.
            mSmartActivity.initFlyoutMenu();
            showAppLockOrStartFirstScreen();
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters so a download result that arrives late is not delivered to a destroyed
        // fragment.
        if (mDownloadedConfigReceiver != null) {
            LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadedConfigReceiver);
        }
        super.onDestroy();
    }

    private void loadConfiguration() {
        SmartApplication.sAppCredentials.getMDG();
        ModuleFrontLoader frontLoader = ModuleFrontLoader.getInstance(mSmartActivity);
        // The front loader starts only when module config data exists; the flyout and instruction
        // branches below run either way.
        if(mAppConfigData.modulesConfigData != null) {
            frontLoader.startModuleFrontLoader(mAppConfigData.modulesConfigData);
        }
        // The flyout takes precedence: when it is enabled the instruction download happens only
        // through the receiver after the flyout result, and when offline both downloads are
        // skipped and the lock or first screen is shown at once.
        if(mAppConfigData.applicationConfigData.configData.hasFlyout){
            if (AppUtility.isNetworkConnected(mSmartActivity)) {
                ConfigJsonModuleData flyoutData = mAppConfigData.getModuleConfigDataById(mAppConfigData.applicationConfigData.configData.flyoutMenuListID);
                downloadConfigData(flyoutData, "download_flyout_menu_config");
            }
            else
                showAppLockOrStartFirstScreen();

        } else if(AppUtility.isValidString(mAppConfigData.applicationConfigData.configData.instructionalModuleID)) {
            if (AppUtility.isNetworkConnected(mSmartActivity)) {
                ConfigJsonModuleData instructionModule = mAppConfigData.getModuleConfigDataById(mAppConfigData.applicationConfigData.configData.instructionalModuleID);
                downloadConfigData(instructionModule, "download_instruction_module_config");
            }
            else
                showAppLockOrStartFirstScreen();

        } else {
            showAppLockOrStartFirstScreen();
        }

    }

    /**
     * Registers the receiver for this request's action and starts the service download. When
     * moduleData is null the receiver is called directly with an intent carrying only
     * service_request, so the chain moves on without saving anything.
     */
    private void downloadConfigData(ConfigJsonModuleData moduleData, String serviceRequest) {
        if(moduleData != null) {
            DebugLog.d("mboId=" + moduleData.mboId, "configUrl=" + moduleData.configUrl);
            if (mDownloadedConfigReceiver != null) {
                // before register check to see if an existing receiver is still active we unregister before registering again
                LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadedConfigReceiver);
            }

            // The filter's action is the request name, so the receiver only gets the broadcast for
            // the download it is waiting on; registering again replaces the earlier flyout filter.
            IntentFilter filter = new IntentFilter(serviceRequest);
            LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadedConfigReceiver, filter);
            ConfigDownloadService.downloadConfigJson(mSmartActivity, moduleData.configUrl, moduleData.mboId, serviceRequest);
        } else {
            mDownloadedConfigReceiver.onReceive(mSmartActivity, new Intent(serviceRequest).putExtra("service_request", serviceRequest));
        }
    }

    private void showAppLockOrStartFirstScreen() {
        // The first screen starts here only when showLockScreen returns false.
        if(!mSmartActivity.showLockScreen()) {
            startAppFirstScreen();
        }
    }

    /**
     * Registration takes precedence over access restriction; with neither flag equal to 1 the
     * default landing module opens. Example: registrationRequired is 1 and the registration table
     * has rows, so the first row's guid becomes the MUG credential, the default landing module
     * opens and mLaunchHS is set to true.
     */
    private void startAppFirstScreen() {
        ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity, this);
        String moduleId;
        int regRequired = mAppConfigData.applicationConfigData.configData.registrationRequired;
        int accessRestricted = mAppConfigData.applicationConfigData.configData.accessRestricted;
        if(regRequired == 1) {
            // The registration table is found by the mbo id of the module named "Registration"; if
            // it is empty or missing, the registration module opens instead.
            ListDataTable registrationTable = new ListDataTable(mSmartActivity, mConfigJsonModulesTable.getModuleMboId("Registration"));
            if(registrationTable.isEmptyOrNotExists())// go to registration
                moduleId = mConfigJsonModulesTable.getRegistrationModuleId();
            else { // need to set user to a good user
                String sql = "SELECT * FROM " + registrationTable.getTableName();
                ArrayList<ContentValues> values = registrationTable.rawQueryTable(sql);
                if(AppUtility.isValidArrayList(values)){
                    // Only the first row's guid is used, and only when the query returned rows.
                    SmartApplication.sAppCredentials.setMUG(values.get(0).getAsString("guid"));
                }
                moduleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
                mLaunchHS = true;
            }
        }
        else if(accessRestricted == 1) {
            String type = mConfigJsonModulesTable.getAuthModuleType();
            boolean needsAuth = AuthenticationManager.needsAuthentication(mSmartActivity,type,true);

            DebugLog.d("needsAuth=" + needsAuth);
            if(needsAuth) {
                // The configured auth module opens when authentication is needed; otherwise the
                // default landing module opens.
                moduleId = mAppConfigData.applicationConfigData.configData.accessRestrictedModuleId;    // go to auth module
            }
            else {
                moduleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);  // go to hs
                mLaunchHS = true;
            }
        }
        else {
            moduleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);  // go to hs
            mLaunchHS = true;
        }

        // If no valid module id was found, nothing loads and the splash screen stays on screen.
        if(AppUtility.isValidString(moduleId))
            moduleLoader.start(moduleId, mLaunchHS, false, 3);
    }

    @Override
    public void onModuleLoaderStart() {
        DebugLog.d("onModuleLoaderStart");
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.d("errorMsg=" + ModuleLoader.getMsgString(errorCode));
        // Only error code 14 gets feedback for the user, a permission-not-granted toast; other
        // codes are only logged.
        switch(errorCode) {
            case 14:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;
        }

    }


    @Override
    public void onModulePermissionsGranted() {
        DebugLog.d("onModulePermissionsGranted");
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
        DebugLog.d("onModuleConfigDataReady");
    }

    @Override
    public void onModuleContentTableReady() {
        DebugLog.d("onModuleContentTableReady");
    }

    @Override
    public void onModuleContentReady() {

    }

    /**
     * The container's existing arguments are reused when present, so values the loader put there
     * are kept while the splash flag and deep link are added.
     */
    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {

        Bundle newArgs = moduleContainer.getArguments();
        DebugLog.d("mLaunchHS=" + mLaunchHS, "newArgs=" + newArgs);

        if(newArgs == null)
            newArgs = new Bundle();

        newArgs.putBoolean(KEY_LAUNCH_FROM_SPLASH_SCREEN, true);

        Bundle args = getArguments();
        // The deep link goes on only when the default landing module is launched, so registration
        // and auth screens do not receive it; it is stored under a different key from the one
        // newInstance used.
        if(mLaunchHS && args != null) {
            Uri uri = args.getParcelable("key_deeplink_uri");
            if(uri != null) {
                newArgs.putParcelable("key_deeplink_uri_launch", uri);
            }
        }
        moduleContainer.setArguments(newArgs);
        mSmartActivity.launchModuleContainer(moduleContainer,false);

    }

    /**
     * A null result from getModuleByType means there are no modules of that type, and conversion
     * is skipped.
     */
    private void convertUSILTables() {
        ArrayList<ContentValues> usilModules = mConfigJsonModulesTable.getModuleByType(USER_SELECTED_ITEM_LIST_MODULE);
        if(usilModules != null) {
            USILTableConverter converter = new USILTableConverter(mSmartActivity);
            converter.convertUSILTables(usilModules);
        }
    }

    private void convertEUGLTables() {
        ArrayList<ContentValues> euglModules = mConfigJsonModulesTable.getModuleByType(END_USER_GENERATED_LIST_MODULE);
        if(euglModules != null) {
            EUGLTableConverter converter = new EUGLTableConverter(mSmartActivity);
            converter.convertEUGLTables(euglModules);
        }
    }

    /**
     * Bookmark conversion takes no module list and runs whenever an old database exists.
     */
    private void convertBkmarkTables() {
        BkmarkTableConverter converter = new BkmarkTableConverter(mSmartActivity);
        converter.convertBkmarkTables();
    }

    /**
     * Records no analytics events for the splash screen.
     */
    @Override
    protected void logAnalytics(){

    }

}
