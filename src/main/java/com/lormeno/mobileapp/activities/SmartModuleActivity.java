/*
 * Hosts every app module as a fragment inside one frame layout. On first creation it launches the
 * splash screen; after recreation it relaunches the saved module container. Lifecycle callbacks
 * keep a static activity state, start and end analytics sessions, run the sync service, show the
 * app lock when the app returns to the foreground, and register the alert receiver from onResume
 * to onPause. The back key runs through an ordered chain of cases before popping the back stack.
 * onActivityResult routes results by request code. The LaunchedModules singleton and the saved
 * bundle share the current module id, its launch origin and the restart flag.
 */
package com.lormeno.mobileapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lormeno.mobileapp.AppLifecycleManager;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.applock.AppLockManager;
import com.lormeno.mobileapp.components.gimbal.GimbalPrefs;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.components.gimbal.background.MsGimbalEventService;
import com.lormeno.mobileapp.components.jumio.JumioManager;
import com.lormeno.mobileapp.components.launchedmodules.CurrentModule;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAnalyticsAgentsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonGimbalData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.customnative.CustomNativeModule;
import com.lormeno.mobileapp.modules.hs.HomeScreenModule;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsModule;
import com.lormeno.mobileapp.modules.splash.SplashScreenModule;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.modules.webapplet.WebAppletFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.ImageRetriever;
import com.lormeno.mobileapp.utilities.imagemanager.OnImageRetrieve;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 
 * Smart Module activity used to launch modules
 * 
 *
 */
public class SmartModuleActivity extends ActivityBase implements SmartFlyoutMenu.OnFlyoutMenuListener
{
    public static final int ACTIVITY_REQUEST_CODE_LAUNCH_DEEPLINK_WEB = 101;
	// Used to save in savedInstanceState the current module's runtime
	// variables
	public static final String KEY_CURRENT_MODULE_ID = "key_current_module_id";
	/**
	 * Holds the int that LaunchedModules.getModuleLaunchedFrom returns; on restore it is passed
	 * back together with the module id to setCurrentModule.
	 */
	public static final String KEY_CURRENT_MODULE_FROM = "key_current_module_from";
	
	// WebApplet back button behavior values
	private static final String BACK_CASE_NEGATIVE = "-1";
	/**
	 * handleWebAppletBack compares WebAppletFragment.getBackBehavior() with "-1" and "0"; any
	 * other value is run as JavaScript or treated as a location.
	 */
	private static final String BACK_CASE_ZERO = "0";
	/**
	 * Static, so the value outlives this activity instance. startAnalyticService assigns it only
	 * when the credentials carry analytics data, and onStart, onStop and trackAppLaunch check it.
	 */
	private static boolean sUsingAnalytics = false;

	/**
	 * Restored from the bundle. onSaveInstanceState always writes true while a container exists,
	 * so a recreated activity takes the restart path in onCreate and onResume.
	 */
	private boolean mCurrentModuleRestart;
    /**
     * Set in onCreate and read only by debug logging.
     */
    private boolean mDebugModuleRelaunched;

    /**
     * Height divided by width of the default display, for example 1920 / 1080 = 1.777…; computed
     * before initSmartApplication receives it.
     */
    public double mDeviceAspectRatio;

	/**
	 * When true, the back key finishes the activity instead of navigating.
	 */
	protected boolean mIsUserAuthModule;
	private boolean mUsesBookmarkFilter;
	protected boolean mIsUDF;
	/**
	 * When true, the back key is handled by handleWebAppletBack.
	 */
	protected boolean mIsWebApplet;
	protected boolean mBookmarksOnDetailView;
	protected boolean mAlertsOnDetailView;
	protected boolean mShareableOnDetailView;
	protected android.view.Menu mOptionsMenu;

	/**
	 * A new receiver is created and registered in each onResume and unregistered in onPause, so
	 * registrations stay paired.
	 */
	private AlertBroadcastReceiver mAlertBroadcastReceiver;
    /**
     * Created by retrieveImage before the permission request and later passed to
     * ImageManager.processActivityResult. It is null until retrieveImage has run.
     */
    private ImageRetriever mSmartImageRetvr;

	public static final String KEY_CURRENT_MODULE_FRAGMENT = "key_current_module_fragment";
	public static final String KEY_CURRENT_MODULE_RESTART = "key_current_module_restart";
	
	/**
	 * Set to 1 in onCreate and onStop, 2 in onStart, and 0 in onDestroy and when the back key
	 * reaches a custom native module with an empty back stack.
	 */
	private static int sActivityState; // The current lifecycle state of the activity
	
	public static int getActivityState()
	{
		return sActivityState;
	}
	
	public static void setActivityState(int state)
	{
		sActivityState = state;
	}
	
	// Whether the app was just unlocked
	private boolean wasJustUnlocked = false;
	/**
	 * Its started and resumed activity counts let onResume detect that the app is coming to the
	 * foreground.
	 */
	private AppLifecycleManager appLifecycleManager = AppLifecycleManager.getInstance();
	/**
	 * Created in onCreate; showLockScreen and the request code 60 result path both depend on it,
	 * so they must not run before onCreate.
	 */
	private AppLockManager appLockManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DebugLog.method(5, savedInstanceState);
		
		final String appName = getResources().getString(R.string.app_name);
		final Uri intentData = getIntent().getData();

		// The launch intent's data URI is passed through so the splash screen can receive it.
		onCreateSmartModuleActivity(savedInstanceState, appName, R.raw.android_app_config, SmartApplication.getAppIconResId(), intentData);
		setActivityState(1);
		DebugLog.method(6);
	}
	
	/**
	 * This is setup separately from onCreate() here as it allows us to pass the
	 * data items that differ with each application type rather than assume them.
	 */
	public void onCreateSmartModuleActivity(Bundle savedInstanceState, String appName, int androidConfigResId, int appIconResId, Uri intentData)
	{
		DebugLog.method(5, savedInstanceState, appName, appIconResId, intentData);
		// super.onCreate runs first so the window and fragment manager exist before the layout and
		// fragments below are set up.
		super.onCreate(savedInstanceState);
	
        // Kept for SplashScreenModule.newInstance below and replaced by launchDeepLinkUri for app
        // block links.
        mIntentData = intentData;
        // Must run before initSmartApplication, which takes mDeviceAspectRatio as an argument.
        setInitialAspectRatio();

        // Get target sizes for the image manager
        ImageManager.setupImageSizes(this);

        // The activity is locked to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Installs the HTTP response cache that onStop flushes.
        enableHttpCaching();

		mSmartApp.initSmartApplication(appName, appIconResId, mDeviceAspectRatio, androidConfigResId);

		// If app lock is enabled, block screenshots during app activity
		final SmartAppCredentials appCredentials = SmartAppCredentials.getInstance(this);
		// The lock manager is built from the app lock data in the stored credentials.
		appLockManager = new AppLockManager(appCredentials.getAppLockCredentials().appLockData);
		if (appLockManager.isEnabled())
		{
			// FLAG_SECURE makes the window content excluded from screenshots and from non-secure
			// displays while locking is enabled.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		// The bottom navigation view is only assigned in the non-flyout branch, which is why later
		// code null-checks mSmartBottomNav.
		if (appCredentials.hasFlyout())
		{
            setContentView(R.layout.module_container_layout_flyout_menu);
        }
        else
        {
            setContentView(R.layout.module_container_layout);
            mSmartBottomNav = new SmartBottomNavView(this);
        }
        
        mSmartToolbar = new SmartToolbar(this);
        // module_layout is the container that the back key handling and onActivityResult query
        // with findFragmentById.
        mFrameLayout  = (FrameLayout) findViewById(R.id.module_layout);
        mProgressView = (ProgressBar) findViewById(R.id.progressBar);
        mProgressView.setVisibility(View.GONE);

		// Restore instance info and last module
		if (savedInstanceState != null)
		{
            // Reads back the fragment reference that onSaveInstanceState stored with putFragment
            // under the same key.
            if(savedInstanceState.containsKey(KEY_CURRENT_MODULE_FRAGMENT))
            {
                mCurrentModuleContainer = getSupportFragmentManager().getFragment(savedInstanceState, KEY_CURRENT_MODULE_FRAGMENT);
            }            

            if(savedInstanceState.containsKey(KEY_CURRENT_MODULE_ID))
            {
                String moduleId = savedInstanceState.getString(KEY_CURRENT_MODULE_ID);
                // Restores the singleton's current module id and launch origin, so later back
                // handling and analytics see the same module as before recreation.
                LaunchedModules.getInstance().setCurrentModule(moduleId, savedInstanceState.getInt(KEY_CURRENT_MODULE_FROM));
                if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig())
                {
                    mSmartBottomNav.setCheckedItemByModuleId(moduleId);
                }
            }
            
            if(savedInstanceState.containsKey(KEY_CURRENT_MODULE_RESTART))
            {
                mCurrentModuleRestart = savedInstanceState.getBoolean(KEY_CURRENT_MODULE_RESTART);
            }
		}
		else
		{
			// A fresh start has no module yet, so the analytics module id is cleared.
			AnalyticsTrackService.resetAnalyticsCurrentModuleId();
		}
        
        // Read once here; onResume queries it again for its own log.
        boolean isCheckingPermission = LocationManager.isCheckingPermissions();
        DebugLog.d("mCurrentModuleContainer=" + mCurrentModuleContainer,
        		   "sCurrentModuleId=" + LaunchedModules.getInstance().getCurrentModuleId(),
        		   "mCurrentModuleRestart=" + mCurrentModuleRestart,
        		   "isCheckingPermission=" + isCheckingPermission,
        		   "mDebugModuleRelaunched=" + mDebugModuleRelaunched);

        // Runs before onStart, so sUsingAnalytics is already set when onStart decides whether to
        // open a session.
        startAnalyticService();

        if(mCurrentModuleContainer != null)
        {
			initFlyoutMenu();
        	
            mDebugModuleRelaunched = false;
            // Do not relaunch while a restarted module is still waiting on permissions
            if(!mCurrentModuleRestart || !isCheckingPermission)
            {
                DebugLog.d("launchModuleContainer");
                launchModuleContainer(mCurrentModuleContainer, false);
                mDebugModuleRelaunched = true;
            }
        }
        else
        {
            // Launch splash screen
			DebugLog.d("launch SplashScreen");
			// The back stack is emptied so the splash screen starts with no earlier fragments
			// underneath it.
			clearAllFragmentsOnBackStack();
			SplashScreenModule splashScreenModule = SplashScreenModule.newInstance(mIntentData);
			launchModuleContainer(splashScreenModule, false);
        }

		setActivityState(1);
		DebugLog.method(6);
	}

	@Override
	protected void onStart()
	{
		  DebugLog.method(5);

		  if (DebugLog.isInTraceMode()){
	            // Tracing starts only in trace mode, labelled with the app name.
	            DebugLog.startTracing(getString(R.string.app_name));
	      }
		  if (sUsingAnalytics)
		  {
		      // Paired with AnalyticsAgent.endSession in onStop.
		      AnalyticsAgent.startSession(this);
		  }
		  // Starts the remote sync service on every start; onDestroy stops it.
		  DCMSyncRemoteSvrService.startSyncServerService(this, "dcm_sync_remote_server");

		  super.onStart();

		setActivityState(2);
		DebugLog.method(6);
	}

	@Override
	public void onResume()
	{

		DebugLog.method(5);

		// Both counts are read before super.onResume(). The app counts as coming to the foreground
		// only when exactly one activity is started and none is resumed, for example started=1 and
		// resumed=0.
		int activitiesStarted = appLifecycleManager.getActivitiesStarted();
		int activitiesResumed = appLifecycleManager.getActivitiesResumed();
		boolean isComingToForeground = activitiesStarted == 1 && activitiesResumed == 0;

		super.onResume();

		// The flag is set by a successful request code 60 result and consumed once here, so
		// returning from the lock screen does not lock the app again.
		if (wasJustUnlocked)
		{
			// Just unlocked... can reset this flag
			wasJustUnlocked = false;
		}
		else if (!isCurrentModuleSplashScreen() && isComingToForeground)
		{
			// If current module is SplashScreenModule, allow it to be shown.
			// Otherwise show the lock screen when coming to the foreground.
			showLockScreen();
		}

		// If authentication is required, the authentication module is launched on every resume
		// until it is no longer needed.
		boolean needsAuth = AuthenticationManager.needsAuthentication(this, null, false);
		DebugLog.d("needsAuth=" + needsAuth, "mCurrentModuleRestart=" + mCurrentModuleRestart);
		if (needsAuth)
		{
			AuthenticationManager.launchAuthenticationModule(this, this);
		}

		// Refresh the options menu on alert broadcasts
		IntentFilter ifilter = new IntentFilter(AlertBroadcastReceiver.ALERT_BR0ADCAST);
		// The default category is added to the filter together with the alert action.
		ifilter.addCategory(Intent.CATEGORY_DEFAULT);
		mAlertBroadcastReceiver = new AlertBroadcastReceiver();
		// Must be matched by the unregisterReceiver call in onPause.
		registerReceiver(mAlertBroadcastReceiver, ifilter);

		// Check for network connection at each onResume to alert the user if the network breaks during use
		checkNetworkConnection();
		
        // Restart path: the saved container is relaunched, or its module is reloaded when the
        // module type maps to required permissions.
        if(mCurrentModuleContainer != null && mCurrentModuleRestart)
        {
        	String moduleName = null;
        	if(mCurrentModuleContainer != null) {
				moduleName = mCurrentModuleContainer.getClass().getSimpleName();
        	}
        	DebugLog.d("moduleName=" + moduleName,
        			   "sCurrentModuleId=" + LaunchedModules.getInstance().getCurrentModuleId(),
        			   "mCurrentModuleContainer=" + mCurrentModuleContainer, 
        			   "mCurrentModuleRestart=" + mCurrentModuleRestart,
        			   "isCheckingPermission=" + LocationManager.isCheckingPermissions(), 
        			   "mDebugModuleRelaunched=" + mDebugModuleRelaunched);
        
        	String moduleType = null;
        	String currentModuleId = LaunchedModules.getInstance().getCurrentModuleId();
        	ConfigJsonModuleData moduleData = AppConfigUtility.getModuleConfigByModuleId(this, currentModuleId);
			if (moduleData != null) {
	        	// The flex module type is looked up by mboId; when it is empty, the module's
	        	// dataType is used instead.
	        	moduleType = AppConfigUtility.getFlexModuleType(this, moduleData.mboId);

	        	// Fall back to the module's data type when no flex module type is found
	        	if (TextUtils.isEmpty(moduleType)) {
	        		moduleType = moduleData.dataType;			  
	        	}
				DebugLog.d("moduleType=" + moduleType);
			}
        	
        	// The permissions list is looked up by module type; a missing entry or an empty array
        	// leads to a plain relaunch.
        	String[] permissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(moduleType);

			// ModuleLoader.start(id, true) reloads the module, so its permissions are checked
			// again before it shows.
			if (permissions != null && permissions.length > 0) {
				// Modules that require permissions are reloaded so the permissions get checked again
				new ModuleLoader(this, this).start(currentModuleId, true);
			} else {
				DebugLog.d("launchModuleContainer");
				launchModuleContainer(mCurrentModuleContainer, false);
			}
        }

        DebugLog.method(6);
	}

	@Override
	protected void onPause()
	{
		DebugLog.method(5);

        // Unregisters the receiver that onResume registered; the register and unregister calls
        // must stay paired across these two callbacks.
        unregisterReceiver(mAlertBroadcastReceiver);
		super.onPause();
		// The analytics module id is cleared whenever the activity is paused.
		AnalyticsTrackService.resetAnalyticsCurrentModuleId();

		DebugLog.method(6);
	}

	@Override
	protected void onStop()
	{
		DebugLog.method(5);

        // Drops the static state from 2 back to 1, the same value onCreate sets.
        setActivityState(1);
		// Flush any cached response data out to disk
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null)
		{
			cache.flush();
		}
		if (sUsingAnalytics)
		{
		    AnalyticsAgent.endSession(this);
		}
		super.onStop();
		DebugLog.method(6);
	}

	@Override
	public void onDestroy()
	{
		DebugLog.method(5);

		// State 0 marks the activity as destroyed; the sync service started in onStart is stopped
		// here.
		setActivityState(0);
		DCMSyncRemoteSvrService.stopSyncServerService();
		super.onDestroy();
		DebugLog.method(6);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
        DebugLog.method(5, savedInstanceState);
		// The framework calls this only with a non-null bundle, after onStart. It repeats the
		// restore done in onCreate, so the fields and LaunchedModules match the bundle.
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState.containsKey(KEY_CURRENT_MODULE_FRAGMENT))
		{
			mCurrentModuleContainer = getSupportFragmentManager().getFragment(savedInstanceState, KEY_CURRENT_MODULE_FRAGMENT);
		}
        if(savedInstanceState.containsKey(KEY_CURRENT_MODULE_ID))
        {
        	String moduleId = savedInstanceState.getString(KEY_CURRENT_MODULE_ID);
            LaunchedModules.getInstance().setCurrentModule(moduleId, savedInstanceState.getInt(KEY_CURRENT_MODULE_FROM));
            if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig())
            {
				mSmartBottomNav.setCheckedItemByModuleId(moduleId);
            }
        }
        if(savedInstanceState.containsKey(KEY_CURRENT_MODULE_RESTART))
        {
            mCurrentModuleRestart = savedInstanceState.getBoolean(KEY_CURRENT_MODULE_RESTART);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
        DebugLog.method(5, savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);

		DebugLog.d("mCurrentModuleContainer=" + mCurrentModuleContainer);
        // Nothing is saved when no module container exists, so the next creation launches the
        // splash screen.
        if(mCurrentModuleContainer != null)
        {
        	try
        	{
        		// putFragment throws when the fragment is not attached to the fragment manager.
        		// The catch logs the error, and any keys after the failing call are left
        		// unwritten.
        		getSupportFragmentManager().putFragment(savedInstanceState, KEY_CURRENT_MODULE_FRAGMENT, mCurrentModuleContainer);
                savedInstanceState.putString(KEY_CURRENT_MODULE_ID, LaunchedModules.getInstance().getCurrentModuleId());
                savedInstanceState.putInt(KEY_CURRENT_MODULE_FROM, LaunchedModules.getInstance().getModuleLaunchedFrom(LaunchedModules.getInstance().getCurrentModuleId()));
                // Always true here, which makes the next creation and resume treat the module as
                // restarted.
                savedInstanceState.putBoolean(KEY_CURRENT_MODULE_RESTART, true);
        	}
        	catch(Exception ex)
        	{
        		DebugLog.ex(ex);
        	}
        }
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        DebugLog.method(5, savedInstanceState);
        super.onPostCreate(savedInstanceState);
        // Syncs the flyout menu after the restore step, only when a flyout menu was created.
        if (mFlyoutMenu != null)
        {
            mFlyoutMenu.syncState();
        }
        DebugLog.method(6);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		DebugLog.method(5, keyCode, event);
		FragmentManager fm = getSupportFragmentManager();

		// Back key cases run in this order, and the first one that applies returns: open drawer,
		// Gimbal opt-in view, user auth module, web applet, visible navigation view, custom native
		// module, bottom navigation module, and finally a non-empty back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// ModuleUtilities.sBackPressed flag for onDetach status detection
			ModuleUtilities.sBackPressed = true;

            if (mFlyoutMenu != null && mFlyoutMenu.isDrawerOpen())
            {
            	// Close the Navigation Drawer
                mFlyoutMenu.closeDrawer();
                return true;
            }

			// The "gimbal_opt_in" tag matches the one used in showCustomOptInMessage. While that
			// fragment exists, back is consumed: only the showing flag and the up arrow are
			// cleared, and nothing is popped here.
			Fragment optInView = fm.findFragmentByTag("gimbal_opt_in");
			if (optInView != null)
			{
				if (GimbalOptInView.isShowingGimbalOptIn())
				{
					GimbalOptInView.setShowingGimbalOptIn(false);

		            ActionBar actionBar = getSupportActionBar();
		            if (actionBar != null)
		            {
			            actionBar.setDisplayHomeAsUpEnabled(false);
		            }
				}
				AnalyticsTrackService.resetAnalyticsCurrentModuleId();
				return true;
			}
			
			// The instructional fragment is removed, but handling continues with the cases below.
			Fragment instructionView = fm.findFragmentByTag("InstructionalFragment");
			if(instructionView != null)
			{
			    getSupportFragmentManager().beginTransaction().remove(instructionView).commit();
			}
			
			enableToolbarAndBottomNavView();

			// After finish(), control still falls through to super.onKeyDown at the end of this
			// method.
			if (mIsUserAuthModule)
			{
				AnalyticsTrackService.resetAnalyticsCurrentModuleId();
				finish();
			}
			else
			{
				if (mIsWebApplet)
				{
					return handleWebAppletBack(keyCode, event);
				}

				// A visible navigation view is toggled and consumes back; a hidden one is removed
				// and handling continues.
				if (findViewById(R.id.smartNavigationView) != null)
				{
				    if (ModuleUtilities.navigationViewVisible(this))
					{
					     ModuleUtilities.setVisibilityNavigationView(this);
					     return true;
					}
					ModuleUtilities.removeNavigationViews(this);
				}

				int backStackCount = fm.getBackStackEntryCount();
				if (DebugLog.isInDebugMode())
				{
					DebugLog.d("backStackCount=" + backStackCount);
					DebugLog.f(fm);
				}
				Fragment currentFrag = fm.findFragmentById(R.id.module_layout);
				// A custom native module is asked first; only when it declines does the back key
				// reach the bottom navigation and back stack logic.
				if (currentFrag instanceof CustomNativeModule)
				{
					DebugLog.d("NPI Backstack", backStackCount);

					// With an empty back stack the static state is set to 0 before the module
					// handles back.
					if (backStackCount < 1)
					{
						setActivityState(0);
					}

					boolean handled = ((CustomNativeModule) currentFrag).handleBackButton(keyCode, event);
					DebugLog.d("NPI handled = " + handled);

					if (handled)
					{
						return true;
					}
				}
				else if (currentFrag instanceof HomeScreenModule)
				{
					// No special handling for the home screen
				}

				DebugLog.d("backStackCount=" + backStackCount);
				AnalyticsTrackService.resetAnalyticsCurrentModuleId();

				// Modules launched from the bottom navigation return to the default landing module
				LaunchedModules launchedModules = LaunchedModules.getInstance();
				// A module counts as launched from bottom navigation if either the singleton says
				// so or its own launched-module record does.
				boolean isFromBottomNavView = launchedModules.isCurrentModuleFromBottomNav();
				String curModuleId = launchedModules.getCurrentModuleId();
				DebugLog.d("curModuleId=" + curModuleId, "fromBottomNavView=" + isFromBottomNavView);
				if (!isFromBottomNavView)
				{
					CurrentModule curModuleObj = launchedModules.getLaunchedModule(curModuleId);
					if (curModuleObj != null)
					{
						isFromBottomNavView = curModuleObj.isFromBottomNavView();
					}
				}
				// For bottom navigation modules back is always consumed. The home screen finishes
				// the activity. A root fragment is replaced by the default landing module after
				// the fragment is removed and the back stack is cleared. Otherwise back goes to
				// onBackPressed.
				if (isFromBottomNavView)
				{
					if (launchedModules.getCurrentModule().isHomeScreen(this))
					{
						finish();
					}
					else if (launchedModules.isCurrentModuleShowingRootFragment())
					{
						launchedModules.resetCurrentModule();
						Fragment curModule = fm.findFragmentById(R.id.module_layout);
						DebugLog.d("curModule=" + curModule);
						if (curModule != null)
						{
							FragmentTransaction ft = fm.beginTransaction();
							ft.remove(curModule);
							ft.commit();
						}
						clearAllFragmentsOnBackStack();

						String moduleId = ModuleUtilities.getIdForDefaultLanding(this);
						ModuleLoader moduleLoader = new ModuleLoader(this, this);
		  	        	moduleLoader.start(moduleId, true);
						
						// Marks the now-current module as launched from bottom navigation, so a
						// later back press takes this branch again.
						launchedModules.getCurrentModule().setFromBottomNavView();
					}
					else
					{
						onBackPressed();
					}
					return true;
				}

				// Returns true even when removeCurrentFragment leaves a list or module view in
				// place.
				if (backStackCount > 0)
				{
					// Removed only the current fragment
					removeCurrentFragment();
					return true;
				}
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
            // The menu key toggles the navigation view and then still reaches super.onKeyDown.
            if (findViewById(R.id.smartNavigationView) != null)
            {
                ModuleUtilities.setVisibilityNavigationView(this);
            }
		}

		boolean ret = super.onKeyDown(keyCode, event);
		DebugLog.method(6);
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugLog.method(7, requestCode, resultCode, data);
		DebugLog.d("requestCode=" + requestCode, "resultCode=" + resultCode, "data=" + data);

        // Handle possible Toolbar that is shown in front a WebView or InstructionalFragment
        if (mSmartToolbar != null && mSmartToolbar.isShown())
        {
        	// The toolbar and bottom navigation are re-synced with SmartToolbar's active flag,
        	// because the returning activity may have left them in either state.
        	if (SmartToolbar.isToolbarActive())
        	{
        		enableToolbarAndBottomNavView();
        	}
        	else
        	{
        		disableToolbarAndBottomNavView();
        	}
        }

		Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.module_layout);
		// A custom native module receives every result directly, including app lock codes, and
		// none of the handling below runs.
		if (currentFrag instanceof CustomNativeModule) 
		{
			currentFrag.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			// App lock result
			if (requestCode == 60)
			{
				if (resultCode == RESULT_OK)
				{
					// Used by onResume() to skip showing the lock screen again
					wasJustUnlocked = true;
					appLockManager.onAppUnlocked(this);
					
					// Only the splash screen gets the unlock result forwarded
					if (currentFrag instanceof SplashScreenModule)
					{
					    currentFrag.onActivityResult(requestCode, resultCode, data);
					    return;
					}
				}
				else
				{
				    finish();
				}
			}
			// Request code 61 shows the lock screen again.
			if (requestCode == 61)
			{
				// User must unlock to proceed
				showLockScreen();
			}

			// When Jumio fast fill is enabled, request codes 1000 and 2000 are posted as a sticky
			// bus event instead of reaching super.
			if (SmartApplication.sAppCredentials.isJumioFastFillEnabledInApp() && (requestCode == 1000 || requestCode == 2000))
			{
				JumioManager.postStickyBusEventForJumioResult("SmartModuleActivity", requestCode, resultCode, data);
			}
			else
			{
				// Only RESULT_OK results go through ImageManager, whose returned intent replaces
				// data. For example, a cancelled result passes null data to super.
				Intent intent = null;
				if (resultCode == RESULT_OK)
				{
					intent = ImageManager.processActivityResult(this, mSmartImageRetvr, requestCode, resultCode, data);
				}
				DebugLog.method(6);
				super.onActivityResult(requestCode, resultCode, intent);

			}
		}
	}
	
	/**
	 * Helper to handle WebApplet back button behaviors
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	private boolean handleWebAppletBack(int keyCode, KeyEvent event)
	{
	    // Returns true when the WebView or the injected script consumed back, otherwise it returns
	    // what super.onKeyDown returns.
	    boolean ret = false;
		if (BACK_CASE_NEGATIVE.equals(WebAppletFragment.getBackBehavior()))
		{
			// Back behavior "-1": exit the module
			AnalyticsTrackService.resetAnalyticsCurrentModuleId();
			// Back behavior "-1" leaves the applet through the default key handling.
			ret = super.onKeyDown(keyCode, event);
		}
		else if (BACK_CASE_ZERO.equals(WebAppletFragment.getBackBehavior()))
		{
            // Check the WebView history
            WebView appletWebView = (WebView) findViewById(R.id.generic_webpage);
            // Back behavior "0" walks the WebView history first and falls back to default handling
            // when there is no history or no WebView.
            if (appletWebView != null && appletWebView.canGoBack())
            {
                appletWebView.goBack();
                ret = true;
            }
            else
            {
                AnalyticsTrackService.resetAnalyticsCurrentModuleId();
                ret = super.onKeyDown(keyCode, event);
            }
		}
		else
		{
		    // Otherwise the back behavior is JavaScript or a location to navigate to

			if (WebAppletFragment.getBackBehavior().toLowerCase().startsWith("javascript")) 
			{
				((WebView) findViewById(R.id.generic_webpage)).loadUrl(WebAppletFragment.getBackBehavior());
			} 
			else
			{
				((WebView) findViewById(R.id.generic_webpage)).loadUrl("javascript:document.location='" + WebAppletFragment.getBackBehavior() + "'");
			}
			// The custom behavior is used once; it is reset to "0" so the next back press uses the
			// WebView history.
			WebAppletFragment.setBackBehavior(BACK_CASE_ZERO);
			ret = true;
		}
		return ret;
	}

	/**
	 * Public entry to retrieve an image from camera or from photo library.
	 * 
	 * @param imageSourceCode pass AppConstants.Image_Capture or AppConstants.Photo_Library
	 * @param listener returns the captured / selected image
	 * @param mboId id of the object the image belongs to
	 */
	public void retrieveImage(final int imageSourceCode, OnImageRetrieve listener, String mboId)
	{
		DebugLog.method(5, imageSourceCode, listener, mboId);

		// Stored in the field before the permission prompt, so the later activity result can reach
		// this retriever through onActivityResult.
		mSmartImageRetvr = new ImageRetriever(this, listener, mboId);									
		
		// Need to ensure permission is granted by the user
		RxPermissions.getInstance(this)
					 .request(Manifest.permission.CAMERA)
					 .subscribe(new Subscriber<Boolean>()
					 {
						@Override
						public void onCompleted() { }
						
						@Override
						public void onError(Throwable e)
						{
							String err = getString(R.string.Permission_error);
							DebugLog.d(err);						
						}
						
						@Override
						public void onNext(Boolean aBoolean)
						{
							if (aBoolean)
							{
								mSmartImageRetvr.start(imageSourceCode);
							}
							else
							{
								DebugLog.d(getString(R.string.Permission_not_granted));
							}
						}				
					 });
		
		DebugLog.method(6);
	}

    /**
     * Start the analytics agents if enabled in the configuration credentials
     */
    private void startAnalyticService()
    {
        DebugLog.method(7);
        
        SmartAppCredentials.AnalyticsCredentials analyticsCred = SmartApplication.sAppCredentials.getAnalyticsCredentials();
        // sUsingAnalytics is assigned only when the credentials and their analytics data are
        // non-null; otherwise it keeps its earlier static value.
        if(analyticsCred != null && analyticsCred.mAnalytics != null)
        {
        	sUsingAnalytics = analyticsCred.mAnalytics.analyticsEnabled;	
        }
        
        if (sUsingAnalytics)
        {
	        int numAnalyticsAgents = analyticsCred.mAnalytics.analyticsAgents.length;
	        // Each configured agent is started with its name, API key and host URL, in array
	        // order.
	        for (int i = 0; i < numAnalyticsAgents; i++)
	        {
	        	ConfigJsonAnalyticsAgentsData agent = analyticsCred.mAnalytics.analyticsAgents[i];
	        	AnalyticsAgent.startAnalytics(this, agent.agentName, agent.apiKey, agent.hostUrl);
	        }
        }
    }
    
	/**
	 * Track the app launch event if analytics is enabled
	 */
	public void trackAppLaunch()
	{
        // The launch event is logged only when analytics is enabled, with no extra parameters.
        if (sUsingAnalytics)
        {
            AnalyticsAgent.logEvent(this, "App Launch", null, null, null);
        }
	}

	/**
	 * Show the lock screen through the app lock manager.
	 *
	 * @return true if the lock screen was launched, false if not.
	 */
	public boolean showLockScreen()
	{
		// Delegates to the lock manager created in onCreate and returns whatever lock reports.
		return appLockManager.lock(this);
	}

	/**
	 * Launch the camera activity for a result once camera permission is granted.
	 * 
	 * @param requestCode
	 *            request code passed to startActivityForResult
	 */
	public void launchSmartCameraActivity(int requestCode)
	{
		DebugLog.method(7, requestCode);

		// Once the camera permission is granted, SmartCameraActivity is started for a result,
		// which later comes back through onActivityResult with the same requestCode.
		RxPermissions.getInstance(this)
					 .request(Manifest.permission.CAMERA)
					 .subscribe(new Subscriber<Boolean>()
					 {
						@Override
						public void onCompleted() { }
						
						@Override
						public void onError(Throwable e)
						{
							String err = getString(R.string.Permission_error);
							DebugLog.d(err);						
						}
						
						@Override
						public void onNext(Boolean aBoolean)
						{
							if (aBoolean)
							{
								Intent intent = new Intent(getBaseContext(), SmartCameraActivity.class);
								startActivityForResult(intent, requestCode);
							}
							else
							{
								DebugLog.d(getString(R.string.Permission_not_granted));
							}
						}				
					 });
	}

	@Override
	public void onFlyoutMenuItemClick(String moduleId)
	{
		DebugLog.method(7, moduleId);
		
		ModuleLoader moduleLoader = new ModuleLoader(this, this);
    	// Ids that fail AppUtility.isValidString are ignored silently; valid ids are loaded with
    	// the arguments false, false, 2.
    	if (AppUtility.isValidString(moduleId))
    	{
    	    moduleLoader.start(moduleId, false, false, 2);
    	}
   	}
	
	/**
	 * Call when flyout menu successfully opened.
	 */
	@Override
	public void onFlyoutOpen()
	{
	}

	/**
	 * Call when flyout menu successfully closed.
	 */
	@Override
	public void onFlyoutClose()
	{
	}
	
	/**
	 * Check the config to see if flyout menu is set on config
	 */
	public void initFlyoutMenu()
	{
	    // Initialization also requires a non-empty flyout menu JSON object in the config
	    // preferences.
	    if (AppConfigUtility.hasFlyoutMenu(this))
	    {
			AndroidAppConfigJsonData appConfig = AppConfigUtility.getAppConfigData(this);
			appConfig.getModuleConfigDataById(appConfig.applicationConfigData.configData.flyoutMenuListID);
			AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(this);
	        JSONObject jo = prefs.getFlyoutMenuConfigJO();
			if (jo != null && jo.length() > 0)
	        {
				doInitFlyoutMenu();
			}
		}
	}
	
    /**
     * Initialize the flyout menu
     */
    private void doInitFlyoutMenu()
    {
        DebugLog.method(5);

        // USABLE_HEIGHT must reflect the screen height available below the toolbar
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.module_drawer_layout);
        // Resolution is set first; then the toolbar's current height is subtracted from the shared
        // static USABLE_HEIGHT.
        setInitialResolution();
        if (mSmartToolbar != null)
        {
        	AppConstants.USABLE_HEIGHT -= mSmartToolbar.getHeight();
        }
        mFlyoutMenu = new SmartFlyoutMenu(this, drawerLayout, mSmartToolbar, this)
        {
        };        
        // Synced right after creation; onPostCreate syncs again when the menu exists by then.
        mFlyoutMenu.syncState();        

        DebugLog.method(6);
    }    
	
	/**
	 * Set the inital aspect ratio
	 */
	private void setInitialAspectRatio()
	{
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int widthPixel = dm.widthPixels;
		int heightPixel = dm.heightPixels;
		// Both values are cast to double before dividing, so the result keeps its fraction: 1920 /
		// 1080 gives 1.777… instead of the integer 1.
		mDeviceAspectRatio = (double) heightPixel / (double) widthPixel;
	}

	public View inflateView(int viewId)
	{
		DebugLog.method(7);
		// With a null root, the inflated view is returned unattached and its layout params are not
		// resolved against any parent.
		return getLayoutInflater().inflate(viewId, null);
	}

	public final void launchGimbalSettingsActivity()
	{
		DebugLog.method(7);
		// Gimbal settings are shown as a module container fragment inside this activity, not as a
		// separate activity.
		launchModuleContainer(new GimbalSettingsModule(), true);
	}

	/**
	 * Launch a deep link, either an app block link or a web link.
	 *
	 * @return true if the link was handled
	 */
	public boolean launchDeepLinkUri(Uri uri)
	{
		DebugLog.method(5, uri);
		if (uri == null)
		{
			return false;
		}

		boolean result = false;
		String url = uri.toString();
		// App block links replace mIntentData. mboId "home" counts as handled with no navigation
		// here. Any other valid mboId counts as handled, even when no module config is found and
		// nothing loads.
		if (UriUtils.isValidAppblockUrl(url))
		{
			mIntentData = uri;
			String mboId = UriUtils.getMboIdFromIntentData(mIntentData);
			if ("home".equals(mboId))
			{
				DebugLog.d("launch home: mboId=" + mboId);
				result = true;
			}
			else if (AppUtility.isValidString(mboId))
			{
				AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(this);
				ConfigJsonModuleData moduleData = prefs.getModuleConfigDataFromPrefs(mboId);
				if (moduleData != null)
				{
					ModuleLoader moduleLoader = new ModuleLoader(this, this);
					moduleLoader.start(moduleData.id, false);
				}
				result = true;
			}
		}
		else if (UriUtils.isValidWebUrl(url))
		{
			// Web links are handed to IntentUtils, and its result decides whether the toast
			// appears.
			result = IntentUtils.launchValidWebUri(this, uri);
		}

		// A false result, for example an app block link with no usable mboId or a URL of neither
		// kind, shows the invalid deep link toast.
		if (!result)
		{
			Toast.makeText(this, R.string.Invalid_deeplink, Toast.LENGTH_SHORT).show();
		}
		DebugLog.method(6);
		return result;
	}

	/**
	 * Alert the user when there is no network connection, unless running in stand alone mode
	 */
	protected void checkNetworkConnection()
	{
		DebugLog.method(7);
		// Runs on every onResume, so the dialog can appear again after each resume while offline,
		// unless stand-alone mode is enabled.
		if (!AppUtility.isNetworkConnected(this) && !SmartApplication.sAppCredentials.isStandAloneModeEnabled())
		{
			// The dialog cannot be cancelled; its only button dismisses it and logs the click.
			new AlertDialog.Builder(this)
				.setTitle(R.string.network)
				.setMessage(R.string.no_network_connection)
				.setCancelable(false)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DebugLog.d("onClick: OK");
					}
				})
				.create()
				.show();
		}
	}

	public boolean smartPopBackStackImmediate(boolean resetCurrentModule)
	{
		DebugLog.method(7, resetCurrentModule);
		// Clearing the analytics module id is optional; the pop itself happens only when the back
		// stack has entries.
		if (resetCurrentModule)
		{
			AnalyticsTrackService.resetAnalyticsCurrentModuleId();
		}
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		DebugLog.d("backstack count=" + count);
		if (count > 0)
		{
			// Pops one entry synchronously, so the caller sees the new top fragment right after
			// this returns.
			fm.popBackStackImmediate();
			return true;
		}
		return false;
	}

	public void clearFragmentBackStack(String topId)
	{
		DebugLog.method(7, topId);
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0)
		{
			// Pops back to the entry named topId, including that entry itself.
			fragmentManager.popBackStackImmediate(topId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		DebugLog.d("count=" + fragmentManager.getBackStackEntryCount());
	}

	public boolean clearAllFragmentsOnBackStack()
	{
		DebugLog.method(7);
		boolean result = false;
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		DebugLog.d("backstack count=" + count);
		// The count is taken once, and the stack is popped that many times.
		for (int i = 0; i < count; i++)
		{
			// The static flag is set before each pop, so these pops run with fragment animations
			// disabled.
			AnimationUtilities.sDisableFragmentAnimations = true;
			fm.popBackStackImmediate();
			DebugLog.d(i + ": backstack count=" + fm.getBackStackEntryCount());
			result = true;
		}
		return result;
	}

	public Fragment getCurrentViewFragment()
	{
		// Looks in the view_content container, not module_layout, which the back handling uses.
		return getSupportFragmentManager().findFragmentById(R.id.view_content);
	}

	/**
	 * Pop the current fragment unless it is a list or a module view
	 */
	private void removeCurrentFragment()
	{
		DebugLog.method(7);
		FragmentManager fm = getSupportFragmentManager();
		Fragment currentFrag = fm.findFragmentById(R.id.module_layout);
		if (DebugLog.isInDebugMode())
		{
			DebugLog.d(fm);
			DebugLog.d(currentFrag);
		}
		// List and module view fragments are never popped here; when no fragment is in
		// module_layout, nothing happens.
		if (currentFrag != null && !(currentFrag instanceof ListFragmentBase) && !(currentFrag instanceof ModuleViewBase))
		{
			if (DebugLog.isInDebugMode())
			{
				int backStackCount = fm.getBackStackEntryCount();
				DebugLog.d("Pop backstack, backStackCount=" + backStackCount);
				DebugLog.f(fm);
			}
			fm.popBackStackImmediate();
		}
	}

	public boolean isCurrentModuleSplashScreen()
	{
		// onResume uses this check so the splash screen is shown without the lock screen on top.
		return mCurrentModuleContainer instanceof SplashScreenModule;
	}

	/**
	 * Broadcast receiver that invalidates the options menu on alert broadcasts
	 */
	public class AlertBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Action string for the filter that onResume registers.
		 */
		public static final String ALERT_BR0ADCAST = "alert_broadcast";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			DebugLog.method(7, context, intent);

			// As an inner class, the receiver invalidates the options menu of the enclosing
			// activity.
			invalidateOptionsMenu();
		}
	}

	public final void setIsWebApplet(boolean isWebApplet)
	{
		mIsWebApplet = isWebApplet;
	}

	public final void setOptionsMenu(Menu menu)
	{
		mOptionsMenu = menu;
	}

	public final boolean isBookmarksOnDetailView()
	{
		return mBookmarksOnDetailView;
	}

	public final void setBookmarksOnDetailView(boolean flag)
	{
		mBookmarksOnDetailView = flag;
	}

	public final boolean isAlertsOnDetailView()
	{
		return mAlertsOnDetailView;
	}

	public final void setAlertsOnDetailView(boolean flag)
	{
		mAlertsOnDetailView = flag;
	}

	public final boolean isShareableOnDetailView()
	{
		return mShareableOnDetailView;
	}

	public final void setShareableOnDetailView(boolean flag)
	{
		mShareableOnDetailView = flag;
	}

	public final KeywordProperty[] getCurModuleSearchKeywords()
	{
		return mCurModuleSearchKeywords;

	}

	public final boolean isCurModuleRefineMatchAll()
	{
		return mCurModuleRefineMatchAll;
	}

	public final KeywordProperty[] getCurModuleRefineKeywords()
	{
		return mCurModuleRefineKeywords;
	}

	public final boolean isUsingAnalytics()
	{
		return sUsingAnalytics;
	}

	public final boolean getUsesBookmarkFilter()
	{
		return mUsesBookmarkFilter;
	}

	public final void setUsesBookmarkFilter(boolean usesBookmarkFilter)
	{
		mUsesBookmarkFilter = usesBookmarkFilter;
	}

	public final void setIsUserAuthModule(boolean isUserAuthModule)
	{
        DebugLog.d("setIsUserAuthModule: isUserAuthModule=" + isUserAuthModule);
        mIsUserAuthModule = isUserAuthModule;
	}

	public final void setIsUDF(boolean isUDF)
	{
		mIsUDF = isUDF;
	}
	
	public boolean getIsUDF()
	{
	    return mIsUDF;
	}
	
	public final SmartFlyoutMenu getFlyoutMenu()
	{
		return mFlyoutMenu;
	}
	
	public void showCustomOptInMessage()
	{
		DebugLog.method(7);
		
		String url;
		String mboId;
		
		// Use the GimbalMgr module config; fall back to the app credentials when it has no url
		AppConfigDataPrefs appConfigPrefs = AppConfigDataPrefs.getInstance(this);

		// The GimbalMgr module config supplies the URL and mboId. If its configUrl is empty, both
		// values come from the credentials' Gimbal data instead.
		ConfigJsonModuleData mData = appConfigPrefs.getModuleConfigDataFromPrefsByDataType("GimbalMgr");

		url = mData.configUrl;
		mboId = mData.mboId;

		if(TextUtils.isEmpty(url))
		{
			ConfigJsonGimbalData gimbalData = SmartApplication.sAppCredentials.getConfigJsonGimbalData();

			url = gimbalData.mOptInUrl;
			mboId = gimbalData.mMboId;
		}
		
		DebugLog.d("mboId="+ mData.mboId, "url=" + url);
		
		boolean shouldGimbalActive = GimbalUtils.shouldGimbalActive(this);
		GimbalOptInView optInView = GimbalOptInView.newInstance(this, url, mboId, shouldGimbalActive);

		// Added to module_container with the "gimbal_opt_in" tag that onKeyDown looks for, and
		// pushed onto the back stack.
		getSupportFragmentManager().beginTransaction().add(R.id.module_container, optInView, "gimbal_opt_in").addToBackStack(null).commit();
	}
	
	public void startGimbal()
	{
		// With custom opt-in, the service starts only after the one-shot opt-in is taken;
		// otherwise the opt-in view is shown unless it is already showing. Without custom opt-in,
		// the service starts whenever Gimbal should be active.
		if (GimbalUtils.isUsingCustomOptIn())
		{
			if (GimbalPrefs.isOneShotOptInTaken(this))
			{
				if (GimbalUtils.shouldGimbalActive(this))
				{
					MsGimbalEventService.startServiceIfNotRunning(this);
				}
			}
			else if (!GimbalOptInView.isShowingGimbalOptIn())
			{
				showCustomOptInMessage();
			}
		}
		else if (GimbalUtils.shouldGimbalActive(this))
		{
			MsGimbalEventService.startServiceIfNotRunning(this);
		}
	}
	
	/**
	 * Used to enable http caching on applicable devices, Android 4.0+
	 * Caching is disabled for lower devices
	 */
	private void enableHttpCaching()
	{
	    // Requires API level 14 or higher; below that no cache is installed.
	    if (Build.VERSION.SDK_INT >= 14)
	    {
	    	try
	    	{
	    		File httpCacheDir = new File(getCacheDir(), AppConstants.HttpCacheFile);
	    		HttpResponseCache.install(httpCacheDir, AppConstants.HttpCacheSize);
	    	} 
	    	catch (IOException e)
	    	{
	    		// If installing fails, the error is logged and the app runs without a cache;
	    		// onStop then finds no installed cache to flush.
	    		DebugLog.ex(e);
	    	}
		}
	}
	
}
