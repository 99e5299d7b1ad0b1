/*
 * Base fragment for app modules: it wires the shared activity's toolbar, bottom navigation, flyout
 * drawer, options menu, bookmarks and location manager around a module chosen by its mbo id and
 * config data. Setup is spread across the fragment lifecycle: onAttach builds the helpers,
 * onCreate saves the module config and configures toolbar then bottom nav, onStart sets
 * orientation and title, and onResume handles deeplinked items, instructional screens, Gimbal
 * start-up and the record of which module is current in LaunchedModules. The options-menu
 * callbacks toggle bookmark, share and alert items from the selected item guid and the activity's
 * detail-view flags. Subclasses supply the container to relaunch and may use the analytics
 * helpers.
 */
package com.lormeno.mobileapp.modules;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.DeeplinkHandler;
import com.lormeno.mobileapp.components.ModuleConfigJsonData;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.SmartClassesMenu;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.components.launchedmodules.CurrentModule;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.hs.HomeScreenModule;
import com.lormeno.mobileapp.modules.instructions.InstructionalModule;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.modules.registration.RegistrationModule;
import com.lormeno.mobileapp.modules.settings.SettingsModule;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.instructional.InstructionalView;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import java.util.ArrayList;

public class SmartModuleBase extends SmartFragmentBase
{
	/**
	 * Built in onAttach, so it is null before attach; the menu callbacks rely on it being set.
	 */
	protected SmartOptionsMenu mSmartOptionsMenu = null;

	protected SmartBookmarks mSmartBookmarks = null;

	protected String mShownFragmentType = null;

	protected LocationManager         mLocationManager          = null;
	/**
	 * When true, onResume skips relaunching a deeplinked item, and the flag is passed on to the
	 * alert preferences dialog.
	 */
	protected boolean             mFlexModule               = false;

	/**
	 * First assigned in onResume, either shared from LaunchedModules or created here and
	 * registered there.
	 */
	protected CurrentModule mCurrentModule          = null;
	/**
	 * When true, onResume does not start Gimbal for the default landing module.
	 */
	protected boolean mLaunchingActivity = false;

	/**
	 * Read from the fragment arguments in onCreate; when true, the bottom navigation is hidden
	 * each time visibility is applied.
	 */
	private boolean mFromUDF = false;

	public SmartModuleBase()
	{
	}

	public void setShownFragmentType(String fragmentType)
	{
		mShownFragmentType = fragmentType;
	}

	public CurrentModule getCurrentModule()
	{
		return mCurrentModule;
	}

	protected void inflateModuleFragment() {
	}

	/**
	 * Builds the container through constructModuleContainer and hands it to the activity; with
	 * this class's own constructModuleContainer the result is null, so only the failure is logged.
	 */
	protected void relaunchModuleContainer(String selectMboId, String selectedGuid, boolean fromPush)
	{
		FragmentBase moduleFragment = constructModuleContainer(selectMboId, selectedGuid);

		if (moduleFragment != null)
		{
			mSmartActivity.launchModuleContainer(moduleFragment, fromPush);
		}
		else
		{
			DebugLog.d("Construct module failed.");
		}
	}

	/**
	 * Returns null here, so relaunching does nothing unless a subclass builds the container for
	 * the given mbo id and item guid.
	 */
	protected FragmentBase constructModuleContainer(String selectedMboId, String selectedGuid)
	{
		return null;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The menu and bookmark helpers are built from mSmartActivity, so this must follow
		// super.onAttach.
		mSmartOptionsMenu = new SmartOptionsMenu(mSmartActivity);

		mSmartBookmarks = new SmartBookmarks(mSmartActivity);

		// The location manager is initialized before its shared instance is fetched and cached for
		// subclasses.
		LocationManager.initialize(mSmartActivity);

		mLocationManager = LocationManager.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		Bundle args = getArguments();
		if (args != null)
		{
			// The argument key is used exactly as it is spelled; a missing key or missing
			// arguments leaves the flag false.
			mFromUDF = args.getBoolean("laucnhed_from_udf", false);
		}

		if (mSelectedMboId != null)
		{
			// With an mbo id, that module's config row is looked up and persisted; a missing table
			// or row is skipped without error.
			ConfigJsonModulesTable moduleDb = ConfigJsonModulesTable.getInstance(mSmartActivity);
			if(moduleDb != null)
			{
				ModuleConfigJsonData moduleConfigData = moduleDb.queryConfigXmlModuleDataByMboId(mSelectedMboId);
				if(moduleConfigData != null)
				{
					// keep the module config in shared prefs for later use
					moduleConfigData.saveConfigDataToSharedPrefs(mSmartActivity);
				}
			}
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.d("mGeneralConfigJsonData", mGeneralConfigJsonData);
			DebugLog.d("mModuleConfigXmlData", mModuleConfigData);
			DebugLog.d("mModuleConfigJO", mModuleConfigJO);
			DebugLog.d("id=" + mModuleConfigData.id);
		}

		if (mSmartToolbar != null) {
			mSmartToolbar.configToolbar(mModuleConfigData);
		}

		if (mSmartBottomNav != null) {
			//should always make this call after configToolbar call
			mSmartBottomNav.configBottomNavView();
		}

		// The activity's shared chrome is reset for this module: the classes menu layout is
		// cleared, the user-auth and UDF flags are turned off and the flyout drawer is re-enabled.
		SmartClassesMenu.clearLayout(mSmartActivity);

		mSmartActivity.setIsUserAuthModule(false);
		mSmartActivity.setIsUDF(false);

		if (mSmartActivity.getFlyoutMenu() != null)
			mSmartActivity.getFlyoutMenu().enableDrawer();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Orientation is applied on every start, so a changed rotation preference takes effect
		// when the module becomes visible again.
		setRotateScreenSupport();

		setToolbarBottomNavViewVisibility(mModuleConfigData.id);

		if (mSmartToolbar != null && mSmartToolbar.isShown()) {
			mSmartToolbar.setToolbarTitle(200, mModuleConfigData.displayName);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (mCurrentModule != null)
		{
			// The launch source is stored as a boolean from isFromBottomNavView under the same key
			// that onResume reads from the arguments.
			outState.putString("key_current_module_id", mCurrentModule.getModuleId());
			outState.putBoolean("key_current_module_from", mCurrentModule.isFromBottomNavView());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);

		// mCurrentModule is first set in onResume, which runs after this callback, so the restore
		// only applies when this fragment instance already had one.
		if (mCurrentModule != null && savedInstanceState != null) {
			mCurrentModule.setModuleId(savedInstanceState.getString("key_current_module_id"));
			mCurrentModule.setLaunchedFrom(savedInstanceState.getInt("key_current_module_from"));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setBackground();

		boolean launchingDeeplinkGuid = isLaunchingDeeplinkGuid();

        DebugLog.d("mSelectedMboId=" + mSelectedMboId, "mSelectedItemGuid=" + mSelectedItemGuid, "launchingDeeplinkGuid=" + launchingDeeplinkGuid, "mFlexModule=" + mFlexModule);

        // A deeplinked item opens its detail view only for non-flex modules that have a guid and
        // whose arguments flag the guid as a deeplink.
        if (!mFlexModule && !TextUtils.isEmpty(mSelectedItemGuid) && launchingDeeplinkGuid) // show detail view
		{
			relaunchModuleContainer(mSelectedMboId, mSelectedItemGuid, true);

			// The guid is cleared after relaunching, so later resumes do not open the item again.
			mSelectedItemGuid = null; // so that subsequent launches do not pick up the item again
		}

		if (mConfigJsonData != null && mConfigJsonData.views != null && mConfigJsonData.views.instructionalViewData != null) {

			Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag("InstructionalFragment");
			String mboID = mSelectedMboId;
			// The tag lookup keeps a second instructional view from being launched while one is
			// already attached.
			if (frag == null) {
				mSmartActivity.launchInstructionalFragment(InstructionalView.newInstance(mSelectedMboId), mboID, false);
			}
		}



		String defaultModuleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);

		DebugLog.d("defaultModuleId=" + defaultModuleId);

		// Only the default landing module may start Gimbal and show the instructional module, and
		// Gimbal also needs mLaunchingActivity to be false and Gimbal to be enabled in the app.
		if (defaultModuleId != null && defaultModuleId.equals(mModuleConfigData.id))
		{
			if (!mLaunchingActivity) {
				if(GimbalUtils.isGimbalEnabledInApp()) {
					mSmartActivity.startGimbal();
				}
			}

			InstructionalModule instructionalFragment = InstructionalModule.newInstance(mSmartActivity);
			if (instructionalFragment != null)
			{
				mSmartActivity.launchInstructionalFragment(instructionalFragment, null, false);
			}
		}

		LaunchedModules launchedModules = LaunchedModules.getInstance();

		// If LaunchedModules already names this module as current, its shared CurrentModule is
		// reused; otherwise this module's id and launch source are recorded and registered as
		// current.
		if (mModuleConfigData.id.equals(LaunchedModules.getInstance().getCurrentModuleId())) {

			mCurrentModule = launchedModules.getCurrentModule();

		} else {

			if (mCurrentModule == null) {
				mCurrentModule = new CurrentModule();
			}

			if (mModuleConfigData != null) {

				mCurrentModule.setModuleId(mModuleConfigData.id);

				int launchedFrom = launchedModules.getModuleLaunchedFrom(mModuleConfigData.id);

				Bundle args = getArguments();
				if (args != null) {
					// A launch source passed in the arguments overrides the one stored in
					// LaunchedModules for this id.
					launchedFrom = args.getInt("key_current_module_from", launchedFrom);
				}
				mCurrentModule.setLaunchedFrom(launchedFrom);

				launchedModules.setCurrentModule(mCurrentModule.getModuleId(), mCurrentModule.getLaunchedFrom());
			}
		}

		DebugLog.d("curModuleId=" + mCurrentModule.getModuleId(),
                "fromBNV=" + mCurrentModule.isFromBottomNavView());

		SmartBottomNavView bnv = mSmartActivity.getSmartBottomNav();
		// The checked bottom-nav item is only synced when the bar is visible.
		if (bnv != null && bnv.isShown())
		{
			bnv.setCheckedItemByModuleId(mModuleConfigData.id);
		}
	}

	@Override
	public void onDestroyView()
	{
		SmartClassesMenu.clearLayout(mSmartActivity);
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.d("+++", "onCreateOptionsMenu", menu, inflater, "---");
		}

		// The activity keeps this menu, which lets it reach the items later.
		mSmartActivity.setOptionsMenu(menu);

		super.onCreateOptionsMenu(menu, inflater);

		if (mSmartToolbar != null) {
			if (DebugLog.isInDebugMode()) {
				DebugLog.d("Use ActionBar");
			}
			// Module items are only added when a toolbar exists to host them.
			mSmartOptionsMenu.addItemsToMenu(menu, 1);
		}

		String [] args = { "Bookmarks" };
		// The static bookmarks flag is set to true only when at least one module row has dataType
		// "Bookmarks"; a null or empty result sets it to false.
		ArrayList<ContentValues> cvBookmarks = ConfigJsonModulesTable.getInstance(mSmartActivity).getContentValuesByColumn("dataType", args, null);
		SmartListModuleBase.sBookMarksFound = (cvBookmarks != null && (cvBookmarks.size() > 0)) ? true : false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.d("+++", "onPrepareOptionsMenu()", menu, "---");
		}

		super.onPrepareOptionsMenu(menu);

		// The bookmark item is shown only when bookmarks are allowed, an item guid is selected and
		// the activity is not handling bookmarks on the detail view; its title and icon then offer
		// delete if the item is already bookmarked, or add if it is not.
		if (mSmartOptionsMenu.isAllowBookmarkItem() && AppUtility.isValidString(mSelectedItemGuid) && !mSmartActivity.isBookmarksOnDetailView())
		{
			boolean bookMarked = mSmartBookmarks.isBookmarked(mModuleConfigData.mboId, mSelectedItemGuid);

			int bkTitle = bookMarked ? R.string.options_menu_item_DeleteBookmark : R.string.options_menu_item_AddBookmark;
			int bkIcon = bookMarked ? R.drawable.ic_bookmark_delete : R.drawable.ic_bookmark_add;
			MenuItem menuBookmarkItem = menu.findItem(R.id.options_menu_item_bookmark);
			if (menuBookmarkItem != null)
			{
				menuBookmarkItem.setTitle(bkTitle);
				menuBookmarkItem.setIcon(bkIcon);
			}
		}
		else
		{
			mSmartOptionsMenu.showBookmarkMenuItem(menu, false);
		}

		if (mSmartActivity.isShareableOnDetailView())
		{
			mSmartOptionsMenu.showSharableMenuItem(menu, true);
		}
		else
		{
			mSmartOptionsMenu.showSharableMenuItem(menu, false);
		}

		// The alerts item is hidden when the activity shows alerts on the detail view for a
		// selected item; in every other case it is shown.
		if (mSmartActivity.isAlertsOnDetailView() && AppUtility.isValidString(mSelectedItemGuid))
		{
			mSmartOptionsMenu.showAlertsMenuItem(menu, false);
		}
		else
		{
			mSmartOptionsMenu.showAlertsMenuItem(menu, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "onOptionsItemSelected()", item, "---");
		}

		// Every case handled here returns true; any other item falls through to the superclass's
		// result.
		boolean bResult = true;

		//Handle item selection
		switch (item.getItemId()) {

			case R.id.options_menu_item_global_settings: {
				SettingsModule settingsModule = new SettingsModule();
				mSmartActivity.launchModuleContainer(settingsModule, true);
				break;
			}

			case R.id.options_menu_item_alert_prefs: {
				CustomAlertPrefs.openPrefsDialog(mSmartActivity, mModuleConfigData.mboId, mModuleConfigJO, mFlexModule);
				break;
			}

			case R.id.options_menu_item_bookmark: {
				mSmartBookmarks.onBookmarkPressed(mModuleConfigData.mboId, mSelectedItemGuid);
				// needed because menu item text/icon change ...
				mSmartActivity.invalidateOptionsMenu();
				break;
			}

			case R.id.options_menu_item_share:
			{
				ModuleUtilities.launchAndroidSharing(mSmartActivity, mSelectedMboId, mConfigJsonData, ModuleUtilities.getCurrentViewLayout(mSmartActivity));
				break;
			}

			case android.R.id.home:
			{
				SmartFlyoutMenu flyoutMenu = mSmartActivity.getFlyoutMenu();
				// With a flyout menu, Home toggles the drawer, but only while the drawer is
				// active.
				if (flyoutMenu != null) {
					if (flyoutMenu.isDrawerActive()) {
						if (flyoutMenu.isDrawerOpen()) {
							flyoutMenu.closeDrawer();
						} else {
							flyoutMenu.openDrawer();
						}
					}
				} else {
					// Without a flyout, Home sends a back key press and release unless back is
					// blocked, and sends it anyway while the Gimbal opt-in is showing.
					if (!mBlockBack || GimbalOptInView.isShowingGimbalOptIn()) {
						mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
						// Back is then blocked, so repeated Home taps do not send more back
						// presses.
						setBlockBack(true);
					}
				}
				break;
			}

			default:
				bResult = super.onOptionsItemSelected(item);
		}
		return bResult;
	}

	@Override
	public boolean isModuleRootFragment()
	{
		boolean rootFragment = false;
		String HOME_ID = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
		// The default landing module always counts as a root; other modules defer to the
		// superclass.
		if (HOME_ID != null && HOME_ID.equals(mModuleConfigData.id))
		{
			rootFragment = true;
		}
		else
		{
			rootFragment = super.isModuleRootFragment();
		}

		return rootFragment;
	}

	protected boolean setRotateScreenSupport()
	{
		// The preference is written with both flags false before it is read back; true allows any
		// orientation, false locks the screen to portrait.
		SettingsPrefs.setAutoRotateScreen(mSmartActivity, false/*allow*/, false/*firstInit*/);
		boolean rotateScreen = SettingsPrefs.getAutoRotateScreen(mSmartActivity);
		DebugLog.d("setRotateScreenSupport:", "rotateScreen=" + rotateScreen);
		if (rotateScreen)
		{
			mSmartActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else
		{
			mSmartActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		return rotateScreen;
	}

	@Override
	protected void setToolbarBottomNavViewVisibility(String id) {

		super.setToolbarBottomNavViewVisibility(id);

		// The superclass's visibility is applied first, then modules launched from UDF hide the
		// bottom nav and resize the container to fill the freed space.
		if (mFromUDF && mSmartBottomNav != null) {
			mSmartBottomNav.hide();
			configureModuleContainerSize();
		}
	}

	protected String analyticsTracker()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "analyticsTracker()",  this);
		}

		// The module's display name is used as the tracker; if it is empty, HomeScreenModule falls
		// back to "Home" and RegistrationModule to "Registration", and other modules return the
		// empty or null name unchanged.
		String trackerString = mModuleConfigData.displayName;

		if (TextUtils.isEmpty(trackerString) && (this instanceof HomeScreenModule))
		{
			trackerString = "Home";
		}

		if (TextUtils.isEmpty(trackerString) && (this instanceof RegistrationModule))
		{
			trackerString = "Registration";
		}

		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "analyticsTracker()->", trackerString);
		}

		return trackerString;
	}

	/**
	 * Joins the title and the view with a slash, for example "News" and "detail" give
	 * "News/detail"; a null view returns the title alone.
	 */
	protected String analyticsFormatter(String appBlockTitle, String view)
	{
		String trackerString = appBlockTitle;

		if (view != null)
		{
			trackerString = String.format("%s/%s", appBlockTitle, view);
		}

		return trackerString;
	}

	/**
	 * Returns false when there are no arguments or the key is absent.
	 */
	protected boolean isLaunchingDeeplinkGuid()
	{
		boolean launchingDeeplinkGuid = false;
		if (getArguments() != null)
		{
			launchingDeeplinkGuid = getArguments().getBoolean("key_is_deeplink_guid");
		}

		return launchingDeeplinkGuid;
	}

	protected void tryLaunchAttachedDeeplink()
	{
		Bundle args = getArguments();

		if (args != null)
		{
			Uri uri = args.getParcelable("key_deeplink_uri_launch");
			if (uri != null)
			{
				DeeplinkHandler deeplinkHandler = new DeeplinkHandler(mSmartActivity, uri);
				deeplinkHandler.handleDeeplink();
				// The URI is removed after it is handled, so a later call does not open the same
				// deeplink again.
				args.remove("key_deeplink_uri_launch");
			}
		}
	}

	@Override
	protected void logAnalytics()
	{
		// A module view is tracked under "AppBlocks" with the mbo id, and only when tracking is
		// enabled and an id is set.
		if (mTrackAnalytics)
		{
			if (mSelectedMboId != null)
			{
				AnalyticsTrackService.trackModule(mSmartActivity, "AppBlocks", mSelectedMboId);
			}
		}
	}
}
