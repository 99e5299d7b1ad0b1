/*
 * Hosts a photo gallery module and decides which inner fragment fills its content area: a detail
 * view when an item guid is selected, a folders view, a classes menu, or the item list. Item taps
 * from PGListFragment relaunch the module with the tapped guid. Folder taps open either a nested
 * folders module or a new gallery module for a leaf classification. Attaching also asks for
 * location permission, one request at a time, guarded by a static flag in LocationManager. The
 * options menu offers a camera entry that opens PGCameraFragment when uploads are enabled.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.modules.lists.photogallery.foldersview.FoldersViewFragment;
import com.lormeno.mobileapp.modules.lists.photogallery.foldersview.FoldersViewModule;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.Subscriber;

public class PhotoGalleryModule extends SmartListModuleBase implements FoldersListFragmentBase.OnFoldersViewClickListener, PGListFragment.OnPhotoGalleryContentClickListener {
    public static final String PGListFragmentTag = "PGListFragment";
    public static final String PGDetailFragmentTag = "PGDetailFragment";

    /**
     * Parsed "photoGalleryDetailView" config. Its first child supplies the image column name
     * handed to the list and detail fragments.
     */
    private ConfigJsonGeneralViewData mGeneralViewConfigData;

    /**
     * Classification whose photos are shown. It is set by init or by onCreate from arguments, and
     * passed to every child fragment and relaunched module.
     */
    private String mClassificationId;

    /**
     * Cleared when a folders view is shown, which hides the camera item in onPrepareOptionsMenu
     * while that view is active.
     */
    private boolean mShowCameraIcon = true;

    public static PhotoGalleryModule newInstance() {
        PhotoGalleryModule fragment = new PhotoGalleryModule();
        return fragment;
    }

    /**
     * Used when relaunching for a tapped item: the guid makes inflateModuleFragment show the
     * detail view instead of the list.
     */
    public static PhotoGalleryModule newInstance(String mboId, String selectedItemGuid, String classificationId) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", selectedItemGuid);
        args.putString("key_classification_id", classificationId);

        PhotoGalleryModule fragment = new PhotoGalleryModule();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fields are set directly rather than through arguments, so onCreate finds no arguments and
     * keeps these values. Folders view is switched off, so inflateModuleFragment skips its folders
     * branch for this instance.
     */
    public static PhotoGalleryModule newInstance(ConfigJsonModuleData moduleConfigJson, String classificationId) {
        PhotoGalleryModule fragment = new PhotoGalleryModule();
        fragment.init(moduleConfigJson, classificationId);
        return fragment;
    }

    /* ********************************************************************************************
     * Lifecycle
     ******************************************************************************************** */

    private void init(ConfigJsonModuleData moduleConfigJson, String classificationId) {
        mModuleConfigData = moduleConfigJson;
        mClassificationId = classificationId;
        setAllowFoldersView(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Clears any earlier selection; onCreate sets it again from the key_guid argument when one
        // is present.
        resetSelectedItemGuid();
        DebugLog.d("PhotoGallery: Ask location permission. isAsking=" + LocationManager.isCheckingPermissions());

        // The static flag blocks a second permission request while one is pending, for example
        // when several module instances attach in turn. Every callback clears it, so a later
        // attach can ask again.
        if (!LocationManager.isCheckingPermissions()) {
            LocationManager.setCheckingPermissions(true);

            RxPermissions.getInstance(mSmartActivity)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            LocationManager.setCheckingPermissions(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LocationManager.setCheckingPermissions(false);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            LocationManager.setCheckingPermissions(false);

                            // Location is refreshed only when the request reports the permissions
                            // as granted.
                            if (aBoolean) {
                                mLocationManager.updateLocation(true);
                            }
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("key_guid")) {
                String selectedGuid = args.getString("key_guid");
                setSelectedItemGuid(selectedGuid);
            }
            if (args.containsKey("key_classification_id")) {
                mClassificationId = args.getString("key_classification_id");
            }
        }
        // Parsed on every create, including after a relaunch, because inflateModuleFragment reads
        // its first child.
        mGeneralViewConfigData = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, "photoGalleryDetailView");
    }

    /* ********************************************************************************************
     * Module Container
     ******************************************************************************************** */

    @Override
    protected void inflateModuleFragment() {
        String contentUrl = mGeneralConfigJsonData.mSourceURL;
        String configUrl = mModuleConfigData.configUrl;
        // Requires at least one child in the detail view config; with none, this index throws.
        String photoImageUrlCol = mGeneralViewConfigData.mChildDataArr[0].base.mColName;

        // Checks run in order, so a selected guid wins over folders view and classes menu, and the
        // plain list is the fallback. Example: a module relaunched with guid "g1" opens
        // PGDetailFragment even when folders view is enabled.
        if (AppUtility.isValidString(mSelectedItemGuid)) {
            PGDetailFragment f = PGDetailFragment.newInstance(mSelectedMboId, contentUrl, mSelectedItemGuid, photoImageUrlCol, mClassificationId);
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, f, PGDetailFragmentTag, false, false);
        } else if (isFoldersView()) {
            DebugLog.d("Folder: mSelListItemGuid=" + mSelectedItemGuid);
            // The folders view shows no camera, so the flag read in onPrepareOptionsMenu is
            // cleared.
            mShowCameraIcon = false;
            launchFoldersView(false);
        } else if (hasClassesMenu()) {
            DebugLog.d("ClassMenu: mSelListItemGuid=" + mSelectedItemGuid);
            launchClassesMenuList();
        } else {
            DebugLog.d("mSelListItemGuid=" + mSelectedItemGuid, "mClassificationId=" + mClassificationId);
            PGListFragment f = PGListFragment.newInstance(mSelectedMboId, contentUrl, configUrl, mClassificationId, photoImageUrlCol);
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, f, PGListFragmentTag, false, false);
        }
    }

    /* ********************************************************************************************
     * OptionsMenu
     ******************************************************************************************** */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DebugLog.d();
        mSmartOptionsMenu.clearMenu();
        // The camera item is added only when general config is present and its upload-disabled
        // flag is 0.
        if ((mGeneralConfigJsonData != null) && (mGeneralConfigJsonData.mUploadDisabled == 0)) {
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.PGCamera);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        DebugLog.d();
        super.onPrepareOptionsMenu(menu);

        // The camera is hidden in folders view once the flag is cleared, and whenever the module
        // was opened for a single item through the key_guid argument.
        if (isFoldersView() && !mShowCameraIcon) {
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_pg_camera, false);
        }

        Bundle args = getArguments();
        if (args != null && args.containsKey("key_guid")) {
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_pg_camera, false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = true;
        if (item.getItemId() == R.id.options_menu_item_pg_camera) {
            AnalyticsTrackService.trackModule(mSmartActivity, "AppBlocks", mSelectedMboId);
            String configStr = mModuleConfigJO.toString();

            // The module JSON goes over as a string, so the camera fragment receives the full
            // module config together with the upload URL and the current classification.
            PGCameraFragment camFrag = PGCameraFragment.newInstance(mModuleConfigData.mboId, configStr, mGeneralConfigJsonData.mUploadURL, mClassificationId);
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.module_layout, camFrag, true);
        }

        else {
            // Other items are left to the base class and its result is returned; camera taps
            // return true.
            r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    /* ********************************************************************************************
     * Click Listeners
     ******************************************************************************************** */

    @Override
    public void onPhotoGalleryItemClick(int position, String mboId, String clickedItemGuid, String colName) {
        DebugLog.d("position=" + position, "mboId=" + mboId, "guid=" + clickedItemGuid);
        // Tapping the item that is already shown does nothing.
        if (!clickedItemGuid.equals(mSelectedItemGuid)) {
            boolean isLandscapeMode = AppUtility.isLandscapeMode(mSmartActivity);
            boolean addToBackStack = true; // add to backstack if !landscape or it's landscape but we haven't launched detail view yet
            // Example in landscape: the first tap, with nothing selected, adds a back stack entry.
            // A later tap while item "a" is shown replaces it without a new entry, so Back does
            // not step through every viewed item.
            if (isLandscapeMode) {
                if (mSelectedItemGuid == null) {
                    addToBackStack = true;
                }
                else {
                    addToBackStack = false;
                }
            }
            relaunchModuleContainer(mboId, clickedItemGuid, addToBackStack);
        }
    }

    @Override
    protected FragmentBase constructModuleContainer(String targetMboId, String targetItemGuid) {
        // Carries the current classification into the new instance, so its onCreate restores both
        // the guid and the classification.
        return PhotoGalleryModule.newInstance(targetMboId, targetItemGuid, mClassificationId);
    }

    /* ********************************************************************************************
     * Folders
     ******************************************************************************************** */

    @Override
    public void onFoldersViewItemClick(int position, String classificationId, String parentId) {
        DebugLog.d("pos=" + position, "id=" + classificationId, "parentId=" + parentId);

        // if children exist, launch folders view, else launch list view
        ClassificationsTable ct = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
        // A non-empty result means the tapped classification has children. For example, 3 rows
        // open a nested FoldersViewModule, while null or no rows open a gallery module for that
        // leaf.
        ArrayList<ContentValues> al = ct.rawQueryClassification(classificationId, true);
        if (al != null && al.size() > 0) {
            DebugLog.d("folders: " + al.size());
            mShowCameraIcon = false;
            FoldersViewModule foldersModule = FoldersViewModule.newInstance(mModuleConfigData, classificationId, null);
            mSmartActivity.launchModuleContainer(foldersModule, true);
        }
        else {
            DebugLog.d("PG Leaf: ");
            // Restores the camera on this instance, which a folders view may have cleared.
            mShowCameraIcon = true;
            PhotoGalleryModule galleryListModule = PhotoGalleryModule.newInstance(mModuleConfigData, classificationId);
            mSmartActivity.launchModuleContainer(galleryListModule, true);
        }

    }

    private void launchFoldersView(boolean addToBackStack) {
        String mboId = mModuleConfigData.mboId;
        // The folders view starts at the root node from general config, not at mClassificationId.
        String parentId = mGeneralConfigJsonData.mRootNodeId;

        DebugLog.d(String.format("launchFoldersView: Port: mboId=%s, parentId1=%s", mboId, parentId));

        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, FoldersViewFragment.newInstance(mboId, parentId), addToBackStack);
    }

    @Override
    public void onModulePermissionsGranted() {

    }

    @Override
    public void onModuleContentReady() {

    }
}
