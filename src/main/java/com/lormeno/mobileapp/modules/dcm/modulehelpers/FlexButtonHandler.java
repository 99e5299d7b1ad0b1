/*
 * Routes clicks from flex-module components and option-menu items to the matching action on the
 * hosting SmartModuleActivity, such as media players, web views, child FlexModule screens,
 * dialogs, bookmarks, alerts and the module loader. processClick maps a component's data type
 * string to a ComponentType and switches on it, while processMenuItemClick and
 * processMenuButtonClick turn a menu id into a call to processMenuAction. Many actions go to one
 * static OnMenuItemListener shared by every instance, so the listener registered last receives
 * them; when none is set, the handle methods fall back to returning true. Subclasses override the
 * protected launch and handle hooks to add behavior for particular data types.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.dialogs.RefineAlert;
import com.lormeno.mobileapp.dialogs.SearchAlert;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.activitylauncher.activities.ActionMapModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.AddToCalendarModule;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.instructional.InstructionalView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Subscriber;

/**
 * ButtonHandler is used to process actions the user might be taking while in
 * the FlexModule fragments.
 */
public class FlexButtonHandler implements
		SearchAlert.SearchRefineDialogListener,
		OnModuleLoaderStateChange {

    /**
     * Bundle key that onModuleLoaderComplete writes with the activity's getIsUDF() flag into the
     * fragment the loader produced; readers must use this constant, because the key string must
     * match exactly.
     */
    public static final String KEY_LAUNCHED_FROM_UDF = "laucnhed_from_udf";
    /**
     * Static, so one listener is shared across all handler instances and outlives any single one;
     * null means no screen has registered, and the click paths then fall back to the local handle
     * methods.
     */
    private static FlexButtonHandler.OnMenuItemListener sMenuItemListener = null;
    protected SmartModuleActivity mSmartActivity;
    /**
     * Module id; when empty, the module config is read from shared preferences instead of being
     * looked up by id.
     */
    protected String mMboId;
    private String mClassificationId;
	/**
	 * Last non-null component passed to processClick; launchAppBlock, handleBookmarkButton and the
	 * alert toggle read it later, so it stays set between clicks.
	 */
	private ViewInterface mComponent;
    /**
     * Created on the first app-block launch and reused afterwards, with this handler registered
     * again as its state listener on every launch.
     */
    private ModuleLoader mModuleLoader;
    private AppConfigDataPrefs mAppConfigDataPrefs;
    /**
     * Supplies generalData.mUseFoldersAsNav for the select actions and sharableFields for calendar
     * export, so it must be non-null whenever those paths run.
     */
    private ConfigJsonDCMData mDCMConfigData;

	/**
	 * <p/>
	 * Constructor with SmartModuleActivity and mMboId.
	 * </p>
	 * <p/>
	 * This will be used by various fields to process various clicks.
	 * </p>
	 *
	 * @param smartActivity : SmartModuleActivity object
	 * @param moduleMboId   : String object
	 */
	public FlexButtonHandler(SmartModuleActivity smartActivity, String moduleMboId, String classificationId, ConfigJsonDCMData dcmConfigData) {
		mSmartActivity = smartActivity;
		mMboId = moduleMboId;
        mClassificationId = classificationId;
        mDCMConfigData = dcmConfigData;
        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mSmartActivity);
    }

	/**
	 * Replaces the shared listener for every handler at once; passing null detaches it, after
	 * which listener-driven actions are skipped or the handle methods simply return true.
	 */
	public static void setOnMenuItemListener(FlexButtonHandler.OnMenuItemListener menuItemListener) { sMenuItemListener = menuItemListener; }

	/**
	 * <p/>
	 * processClick method without guid or viewLayoutList.  This will do
	 * most of the processing the click itself. If something requires a
	 * guid or viewLayoutList then using the processClick method with guid
	 * and viewLayoutList passed in.
	 * </p>
	 *
	 * @param component Component that was clicked
	 */
	public void processClick(ViewInterface component, boolean isDCM) {
		// Clicks routed here carry no layout list or guid, so share, calendar, directions, alert,
		// bookmark and edit actions receive null for them.
		processClick(component, null, null, isDCM);
	}

	/**
	 * <p/>
	 * processClick method that will be called when in various situation where
	 * the guid is required or a specific viewLayoutList is required.
	 * </p>
	 *
	 * @param component      : ViewInterface object
	 * @param viewLayoutList : List<View> object
	 * @param guid           : String
	 */
	public void processClick(ViewInterface component, List<View> viewLayoutList, String guid, boolean isDCM) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "processClick()", component, guid, isDCM, "---");

		// A null component is ignored and leaves mComponent pointing at the previous click's
		// component.
		if (component != null) {
			mComponent = component;
			String dataType = mComponent.getDataType();
            String viewContent = mComponent.getData();

            ConfigJsonModuleData moduleConfigData;
            // With no module id the config comes from shared preferences, otherwise it is looked
            // up by id; only the search and refine dialogs below use it.
            if (TextUtils.isEmpty(mMboId)) {
                moduleConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleDataFromSharedPrefs();
            } else {
                moduleConfigData = AppConfigUtility.getModuleConfigByMboId(mSmartActivity, mMboId);
            }

            ComponentConstants.ComponentType buttonType;
			// valueOf needs the exact, case-sensitive enum name; any other string, e.g. "Url_Web",
			// becomes unknown and falls to the default case. getDataType must not return null,
			// because Enum.valueOf throws NullPointerException for null, which this catch does not
			// handle.
			try {
				buttonType = ComponentConstants.ComponentType.valueOf(dataType);
			} catch (IllegalArgumentException e) {
				buttonType = ComponentConstants.ComponentType.unknown;
			}
			DebugLog.d("buttonType=" + buttonType.toString());

			switch (buttonType) {
				case url_video:
					ModuleUtilities.launchVideoPlayer(mSmartActivity, viewContent);
					break;

				case url_audio:
					ModuleUtilities.launchAudioPlayer(mSmartActivity, viewContent);
					break;

				case url_web:
					// Links the app can handle itself go through the deep-link path without
					// analytics; every other URL is tracked under the component's own mboid and
					// opened in a web view.
					if (UriUtils.isValidAppblockUrl(viewContent)) {
						mSmartActivity.launchDeepLinkUri(Uri.parse(viewContent));

					} else {
                        String mboid = mComponent.getMboid();
                        AnalyticsTrackService.trackData(mSmartActivity, "URL", mboid, viewContent);
                        ModuleUtilities.launchWebview(mSmartActivity, viewContent, mComponent);
                    }
					break;

                case btn_mark:
                    if (mComponent != null) {
                        // The mark state flips locally before the listener is told, so
                        // onButtonClick already sees the new toggled state.
                        boolean toggle = mComponent.isToggled();
                        mComponent.setToggled(!toggle);
                    }
                    if (sMenuItemListener != null) sMenuItemListener.onButtonClick(buttonType, component.getView());
                    break;

                case btn_select:
                    FlexModule dcmModule;
                    // The folders-as-navigation flag chooses between the foldersView and
                    // itemSelectView screens; both open with no guid and the current
                    // classification.
                    if (mDCMConfigData.generalData.mUseFoldersAsNav) {
                        dcmModule = FlexModule.newInstance("foldersView", mMboId, null, mClassificationId, false);
                    } else {
                        dcmModule = FlexModule.newInstance("itemSelectView", mMboId, null, mClassificationId, false);
                    }
                    mSmartActivity.launchModuleContainer(dcmModule, true);
                    break;

                case btn_refresh:
                    // With a listener, search, refine and bookmark-filter state is cleared before
                    // it is called; without one, handleRefresh(0) runs, which with no listener
                    // just returns true and clears nothing.
                    if (sMenuItemListener != null) {
                        mSmartActivity.setCurModuleRefineKeywords(null, false);
                        mSmartActivity.setCurModuleSearchKeywords(null);
                        mSmartActivity.setUsesBookmarkFilter(false);
                        sMenuItemListener.onButtonClick(buttonType, component.getView());
                    } else {
                        handleRefresh(0);
                    }
                    break;

                case btn_share:
                    launchSharingAction(viewLayoutList);
                    break;

				case btn_add_to_calendar:
                    launchAddToCalendar(viewLayoutList);
					break;

                case btn_directions:
                    launchDirections(guid, isDCM);
						break;

                case btn_customalert:
                    // Reads the current alert state for this module and guid, flips it through the
                    // notify service, then sets the button to the opposite of the old state, e.g.
                    // an active alert is deleted and the component shows untoggled.
                    CustomAlertManager alertMgr = CustomAlertManager.getInstance(mSmartActivity);
                    boolean currAlertState = alertMgr.isActiveAlert(mMboId, guid);
                    DebugLog.d("onOptionsItemSelected: activeAlert=" + currAlertState);
                    if (currAlertState) {
                        DebugLog.d("onOptionsItemSelected: deleteAlert");
                        CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mMboId, guid, isDCM);
                    } else {
                        DebugLog.d("onOptionsItemSelected: enableAlert");
                        CustomAlertNotifyService.addManualAlert(mSmartActivity, mMboId, guid, isDCM);
                    }
                    boolean alertState = !currAlertState;
                    mComponent.setToggled(alertState);
                    break;

                case btn_search:
                    // This handler is passed as the dialog's SearchRefineDialogListener, so
                    // confirming it reaches handleOKClick below.
                    SearchAlert searchAlert = new SearchAlert(mSmartActivity, FlexButtonHandler.this, moduleConfigData);
                    searchAlert.showAlert(true);
                    break;

                case btn_refine:
                    // The refine dialog gets the same listener and module config as the search
                    // dialog.
                    RefineAlert refineAlert = new RefineAlert(mSmartActivity, FlexButtonHandler.this, moduleConfigData);
                    refineAlert.showAlert(true);
                    break;

                case btn_bookmark_filter:
                    // Turning on the bookmark filter clears refine and search keywords first,
                    // leaving only the bookmark filter active, then has the activity rebuild its
                    // options menu.
                    mSmartActivity.setUsesBookmarkFilter(true);
                    mSmartActivity.setCurModuleRefineKeywords(null, false);
                    mSmartActivity.setCurModuleSearchKeywords(null);
                    if (sMenuItemListener != null) sMenuItemListener.onButtonClick(buttonType, component.getView());
                    mSmartActivity.invalidateOptionsMenu();
                    break;

                case btn_bookmark:
                    // Button clicks pass true so the component's toggle follows the new bookmark
                    // state; the menu path passes false and refreshes the options menu instead.
                    handleBookmarkButton(true, guid);
				break;

				case btn_more:
                    // A new SmartNavigationView is built for each click and its visibility
                    // toggled.
                    SmartNavigationView navigationView = new SmartNavigationView(mSmartActivity);
                    navigationView.toggleVisibility();
                    break;

                case ToolFlyout:
                    if (mSmartActivity.getFlyoutMenu() != null) {
                        mSmartActivity.getFlyoutMenu().openDrawer();
					}
                    break;

                // Image and text buttons open the module named by the component's targetId
                // metadata through the module loader.
                case ButtonImage:
                case ButtonText:
                    launchAppBlock(true);
                    break;

                // Add opens the input screen with a null guid, while edit passes the current
                // item's guid.
                case btn_add:
                    launchInputScreen(null, component);
				    break;

                case btn_edit:
                    launchInputScreen(guid, component);
                    break;

                case btn_delete:
                    // Delete, reset and save go to the listener's button callback when one is set;
                    // otherwise the handle method runs with item id 0 and its result is discarded.
                    if (sMenuItemListener != null) {
                        sMenuItemListener.onButtonClick(buttonType, component.getView());
                    } else {
                        handleDelete(0);
                    }
				    break;

                case btn_cancel:
					// The button cancel pops with false while the menu cancel pops with true; the
					// activity decides what the flag changes.
					mSmartActivity.smartPopBackStackImmediate(false);
				    break;

                case btn_reset:
                    if (sMenuItemListener != null) {
                        sMenuItemListener.onButtonClick(buttonType, component.getView());
                    } else {
                        handleReset(0);
                    }
                    break;

                case btn_save:
                    if (sMenuItemListener != null) {
                        sMenuItemListener.onButtonClick(buttonType, component.getView());
                    } else {
                        handleSave(0);
                    }
                    break;

                case btn_instr_open:
                    mSmartActivity.launchInstructionalFragment(InstructionalView.newInstance(mMboId), true, true);
                    break;

                case btn_add_camera_ar:
                    FlexModuleAR arModule = FlexModuleAR.newInstance("overlayView", mMboId);
                    mSmartActivity.launchModuleContainer(arModule, true);
                    break;

                case btn_multidevice:
                    // Opens the component's data string in an external browser.
                    IntentUtils.openBrowser(mSmartActivity, viewContent);
                    break;

                case btn_fastfill_netverify:
                    launchJumioFastFill();
                    break;

                case btn_map:
                    ModuleUtilities.launchMapFragment(mSmartActivity, mMboId, mClassificationId);
                    break;

				case btn_udfsubmit:
                    if (sMenuItemListener != null) sMenuItemListener.onButtonClick(buttonType, component.getView());
					break;

				// Unknown data types and any enum values without a case here are only logged.
				default:
					DebugLog.d(
							"processClick (Default Case): dataType=" + dataType + ", content=" + viewContent
					);
					break;
			}
		}
	}

    /**
     * Processes the specified menu item click and returns TRUE/FALSE to indicate whether the item was processed
     * successfully or not.
     *
     * @param menuItem the menu item that was clicked
     * @param guid the data item guid
     * @return TRUE if the item was processed successfully, FALSE otherwise
     */
    public boolean processMenuItemClick(MenuItem menuItem, String guid) {
        // The title is used only for logging in processMenuAction and may be null.
        String menuItemTitle = (menuItem.getTitle() == null ? null : menuItem.getTitle().toString());
        return processMenuAction(menuItem.getItemId(), menuItemTitle, guid, null);
    }

    /**
     * Processes the click for the specified menu button and guid and returns TRUE/FALSE to indicate whether the item was processed
     * successfully or not.
     *
     * @param buttonView the menu button view that was clicked
     * @return TRUE if the item was processed successfully, FALSE otherwise
     */
    public boolean processMenuButtonClick(ViewInterface buttonView, String guid) {
        boolean processed = false;
        if (buttonView != null) {
            // The button's menu_item_id metadata must hold a decimal integer string, because
            // Integer.valueOf throws NumberFormatException otherwise; a null view leaves processed
            // false.
            int menuItemId = Integer.valueOf(buttonView.getMetaData("menu_item_id"));
            String menuItemTitle = buttonView.getMetaData("menu_item_title");
            processed = processMenuAction(menuItemId, menuItemTitle, guid, buttonView);
        }
        return processed;
    }

    /**
     * Shared core for menu items and menu buttons. It returns the handle result for reset,
     * refresh, delete and save, true for cancel, and false for every other branch, even when that
     * branch did act.
     */
    private boolean processMenuAction(int menuItemId, String menuItemTitle, String guid, ViewInterface viewInterface) {
        boolean processed = false;
        DebugLog.d("menuItemTitle=" + menuItemTitle, "guid=" + guid);

        ConfigJsonModuleData moduleConfigData;
        if (TextUtils.isEmpty(mMboId)) {
            moduleConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleDataFromSharedPrefs();
        } else {
            moduleConfigData = AppConfigUtility.getModuleConfigByMboId(mSmartActivity, mMboId);
        }

        // The navigation view is touched only when it is currently visible, and this happens
        // before any item action runs.
        if (ModuleUtilities.navigationViewVisible(mSmartActivity)) {
            ModuleUtilities.setVisibilityNavigationView(mSmartActivity);
        }

        switch (menuItemId) {
            case R.id.options_menu_item_share:
                // Sharing is skipped when the activity has no current layout, while
                // add-to-calendar below passes the list on even when it is null.
                List<View> viewLayoutList = ModuleUtilities.getCurrentViewLayout(mSmartActivity);
                if (viewLayoutList != null) {
                    launchSharingAction(viewLayoutList);
                }
                break;

            case R.id.options_menu_item_add_to_calendar:
                viewLayoutList = ModuleUtilities.getCurrentViewLayout(mSmartActivity);
                launchAddToCalendar(viewLayoutList);
                break;

            case R.id.options_menu_item_directions:
                // Directions opened from a menu always look up coordinates as DCM data.
                launchDirections(guid, true);
                break;

            case R.id.options_menu_item_bookmark:
                handleBookmarkButton(false, guid);
                mSmartActivity.invalidateOptionsMenu();
                break;

            // toggle_on is the item shown while an alert is on, so choosing it deletes the alert
            // and toggle_off adds one; unlike the button path, no component state is updated.
            case R.id.options_menu_item_alert_item_toggle_on:
                CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mMboId, guid, true);
                break;

            case R.id.options_menu_item_alert_item_toggle_off:
                CustomAlertNotifyService.addManualAlert(mSmartActivity, mMboId, guid, true);
                break;

            case R.id.options_menu_item_list_search:
                SearchAlert searchAlert = new SearchAlert(mSmartActivity, FlexButtonHandler.this, moduleConfigData);
                searchAlert.showAlert(true);
                break;

            case R.id.options_menu_item_rest_list_search:
                handleSearch(viewInterface);
                break;

            case R.id.options_menu_item_list_refine:
                RefineAlert refineAlert = new RefineAlert(mSmartActivity, FlexButtonHandler.this, moduleConfigData);
                refineAlert.showAlert(true);
                break;

            case R.id.options_menu_item_bookmark_filter:
                mSmartActivity.setUsesBookmarkFilter(true);
                mSmartActivity.setCurModuleRefineKeywords(null, false);
                mSmartActivity.setCurModuleSearchKeywords(null);
                if (sMenuItemListener != null) sMenuItemListener.onMenuItemClick(menuItemId);
                mSmartActivity.invalidateOptionsMenu();
                break;

            // Removing the filter notifies the listener with the bookmark-filter id rather than
            // its own, so both adding and removing reach it as options_menu_item_bookmark_filter.
            case R.id.options_menu_item_remove_bookmark_filter:
                mSmartActivity.setUsesBookmarkFilter(false);
                if (sMenuItemListener != null) sMenuItemListener.onMenuItemClick(R.id.options_menu_item_bookmark_filter);
                mSmartActivity.invalidateOptionsMenu();
                break;

            case R.id.options_menu_item_camera:
                break;

            case R.id.options_menu_item_add:
                launchInputScreen(null, viewInterface);
                break;

            case R.id.options_menu_item_edit:
                launchInputScreen(guid, viewInterface);
                break;

            case R.id.options_menu_item_list_reset:
                processed = handleReset(menuItemId);
                break;

            case R.id.options_menu_item_list_refresh:
                processed = handleRefresh(menuItemId);
                break;

            case R.id.options_menu_item_mark:
                if (sMenuItemListener != null) sMenuItemListener.onMenuItemClick(menuItemId);
                mSmartActivity.invalidateOptionsMenu();
                break;

            case R.id.options_menu_item_delete:
                processed = handleDelete(menuItemId);
                break;

            case R.id.options_menu_item_save:
                processed = handleSave(menuItemId);
                break;

            case R.id.options_menu_item_jumio_fastfill:
                launchJumioFastFill();
                break;

            case R.id.options_menu_item_add_camera_ar:
                FlexModuleAR arModule = FlexModuleAR.newInstance("overlayView", mMboId);
                mSmartActivity.launchModuleContainer(arModule, true);
                break;

            case R.id.options_menu_item_instr_open:
                mSmartActivity.launchInstructionalFragment(InstructionalView.newInstance(mMboId), true, true);
                break;

            case R.id.options_menu_item_select:
                FlexModule dcmModule;
                if (mDCMConfigData.generalData.mUseFoldersAsNav) {
                    dcmModule = FlexModule.newInstance("foldersView", mMboId, null, mClassificationId, false);
                } else {
                    dcmModule = FlexModule.newInstance("itemSelectView", mMboId, null, mClassificationId, false);
                }
                mSmartActivity.launchModuleContainer(dcmModule, true);
                break;

            case R.id.options_menu_item_map:
                ModuleUtilities.launchMapFragment(mSmartActivity, mMboId, mClassificationId);
                break;

            // Cancel is the only branch that reports success without going through a handle
            // method.
            case R.id.options_menu_item_cancel:
                mSmartActivity.smartPopBackStackImmediate(true);
                processed = true;
                break;

            default:
                DebugLog.d("processMenuButtonClick: " + menuItemTitle + " is not a valid menu item");
                break;
        }
        return processed;
    }

	/**
	 * Overridable hook that shares the given layout with the DCM config and module id.
	 */
	protected void launchSharingAction(List<View> viewLayoutList) {
        ModuleUtilities.launchAndroidSharing(mSmartActivity, mMboId, mDCMConfigData, viewLayoutList);
    }

    /**
     * Requests storage and calendar write access through RxPermissions and opens the calendar
     * screen only when the emitted result is true; a denial or an error just logs a message. The
     * work runs in the subscriber callback, after this method has returned.
     */
    protected void launchAddToCalendar(List<View> viewLayoutList) {
        // RxPermissions requests the permissions at run time where needed
        RxPermissions.getInstance(mSmartActivity)
                .request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_CALENDAR")
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // The DCM config's shareable fields are read from the given views into
                            // the bundle handed to AddToCalendarModule.
                            Bundle bundle = ModuleUtilities.retrieveShareableFieldsData(mSmartActivity, mMboId, mDCMConfigData.sharableFields, viewLayoutList, aBoolean);
                            AddToCalendarModule addToCalendar = new AddToCalendarModule();
                            addToCalendar.setArguments(bundle);
                            mSmartActivity.launchModuleContainer(addToCalendar, true);
                        } else {
                            DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                        }
                    }
                });
    }


    /**
     * Records the press for this module and guid, then reads the state back from SmartBookmarks
     * rather than assuming it, so the toggle shows what is actually stored.
     */
    private void handleBookmarkButton(boolean updateButtonState, String guid) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "handleBookmarkButton()", updateButtonState, guid, "---");

        SmartBookmarks smartBookmark = new SmartBookmarks(mSmartActivity);
        smartBookmark.onBookmarkPressed(mMboId, guid);
        if (updateButtonState && mComponent != null) {
            boolean bookmarkState = smartBookmark.isBookmarked(mMboId, guid);
            mComponent.setToggled(bookmarkState);
        }
    }

    /**
     * Needs a non-empty targetId in mComponent's metadata, otherwise nothing starts. The listener
     * is set before start so loader callbacks, including completion and error, reach this handler.
     */
    private void launchAppBlock(boolean isGetMobileDisplay) {
        if (DebugLog.isInDebugMode()) DebugLog.d("+++", "launchAppBlock()", mComponent, "---");

        if (mComponent != null) {
            String id = mComponent.getMetaData("targetId");
            DebugLog.d("id=" + id, "mModuleLoader=" + mModuleLoader);
            if (!TextUtils.isEmpty(id)) {
                if (mModuleLoader == null) {
                    mModuleLoader = new ModuleLoader(mSmartActivity);
                }
                mModuleLoader.setStateChangeListener(this);
                mModuleLoader.start(id, isGetMobileDisplay, true);
            }
        }
    }

    private void launchDirections(String guid, boolean isDCM) {
        DebugLog.d("launchDirections: guid=" + guid);
        // The bundle carries this guid's coordinates to ActionMapModule, which is launched with
        // false, unlike most screens here.
        Bundle bundle = ModuleUtilities.retrieveLatitudeLongitudeData(mSmartActivity, mMboId, guid, isDCM);
        ActionMapModule actionMapModule = new ActionMapModule();
        actionMapModule.setArguments(bundle);
        mSmartActivity.launchModuleContainer(actionMapModule, false);
    }

    /**
     * SearchRefineDialogListener method to respond to search button click.
     */
    @Override
    public void handleOKClick() {
        // Confirming the search dialog is reported to the listener as the list-search menu item,
        // whichever path opened the dialog.
        if (sMenuItemListener != null) sMenuItemListener.onMenuItemClick(R.id.options_menu_item_list_search);
    }

    /**
     * Loader progress callbacks before completion need no action in this handler.
     */
    @Override
    public void onModuleLoaderStart() {

    }

    @Override
    public void onModulePermissionsGranted() {

    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData configModuleData) {

    }

    @Override
    public void onModuleContentTableReady() {

    }

    @Override
    public void onModuleContentReady() {

    }

    /**
     * The loaded fragment keeps any arguments it already has and gains KEY_LAUNCHED_FROM_UDF; a
     * new Bundle is made when it had none, so setArguments always receives a non-null bundle
     * before launch.
     */
    @Override
    public void onModuleLoaderComplete(Fragment fragment) {
        DebugLog.method(7, fragment);

        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean(KEY_LAUNCHED_FROM_UDF, mSmartActivity.getIsUDF());
        fragment.setArguments(bundle);

        mSmartActivity.launchModuleContainer(fragment, true);
    }

    @Override
	public void onModuleLoaderError(int msgId) {
		DebugLog.method(7, ModuleLoader.getMsgString(msgId));

		// Only message id 14 gets user feedback, a permission-not-granted toast; every other
		// loader error is logged above and otherwise ignored.
		switch (msgId) {
            case 14:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;

            default:
				break;
		}
	}

    /*
     * Methods overridden by dataTypes which require additional behavior
      */

    /**
     * Launch the Jumio prozess
     */
    protected void launchJumioFastFill() {

    }

    /**
     * The default opens FlexModule's inputView for this module with the given guid and the current
     * classification.
     */
    protected void launchInputScreen(String guid, ViewInterface viewInterface) {
        FlexModule dcmModule = FlexModule.newInstance("inputView", mMboId, guid, mClassificationId, false);
        mSmartActivity.launchModuleContainer(dcmModule, true);
    }

    /**
     * Delete, save and reset share one rule: with a listener its answer is returned, and with none
     * the result is true, so a menu click counts as handled even when nothing acted on it.
     */
    protected boolean handleDelete(int menuItemId) {
        return (sMenuItemListener != null) ? sMenuItemListener.onMenuItemClick(menuItemId) : true;
    }

    protected boolean handleSave(int menuItemId) {
        return (sMenuItemListener != null) ? sMenuItemListener.onMenuItemClick(menuItemId) : true;
    }

    protected boolean handleReset(int menuItemId) {
        return (sMenuItemListener != null) ? sMenuItemListener.onMenuItemClick(menuItemId) : true;
    }

    /**
     * Unlike the other handle methods, refresh clears search, refine and bookmark-filter state
     * before delegating; with no listener it clears nothing and returns true.
     */
    protected boolean handleRefresh(int menuItemId) {
        boolean processed = true;
        if (sMenuItemListener != null) {
            mSmartActivity.setCurModuleRefineKeywords(null, false);
            mSmartActivity.setCurModuleSearchKeywords(null);
            mSmartActivity.setUsesBookmarkFilter(false);
            processed = sMenuItemListener.onMenuItemClick(menuItemId);
        }
        return processed;
    }

    /**
     * Default for the rest-list-search menu item does nothing; subclasses supply the behavior.
     */
    protected void handleSearch(ViewInterface viewInterface) {

    }

    /**
     * onMenuItemClick receives options menu ids, and its boolean becomes processMenuAction's
     * result for delete, save, reset and refresh; onButtonClick receives the clicked component's
     * type and view from processClick.
     */
    public interface OnMenuItemListener {
        boolean onMenuItemClick(int itemId);
        boolean onButtonClick(ComponentConstants.ComponentType componentType, View v);
    }
}
