/*
 * Shows bookmarked items grouped by source list by putting a BookmarksListFragment in the content
 * view, and handles that fragment's callbacks. Factory arguments can carry an mboId and the guid
 * of an item to highlight; onCreate copies them into fields. A click on a new item finds the
 * source module's id by mboid and starts the module loader, whose completion launches that module
 * with the selected guid. A long click deletes one bookmark or a whole group, then rebuilds the
 * list.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Purpose of this Module implementation is to display the bookmarked items
 * grouped by the list the bookmark was originated from
 */
public class BookmarksModule extends SmartListModuleBase implements BookmarksListFragment.OnBookmarksListClickListener {
    public static final boolean DELETE_GROUP = true;

    /**
     * Null until set from the "key_mboId" argument, or from the module config in
     * layoutBookmarksContainerView.
     */
    private String mMboId = null;

    /**
     * Create new instance of this module with an item to highlight
     * @param itemGuid
     * @return
     */
    public static BookmarksModule newInstance(final String itemGuid) {
        DebugLog.d("itemGuid=" + itemGuid);

        // No "key_mboId" is stored here, so mMboId stays null and the config's mboId is used
        // later.
        Bundle b = new Bundle();
        b.putString("key_guid", itemGuid);

        BookmarksModule self = new BookmarksModule();
        self.setArguments(b);
        self.setAllowFoldersView(false);
        return self;
    }

    /**
     * Create new instance of this module for a given mboId
     * @param initMboId - the mboId of the bookmarks to show
     * @param itemGuid   - the guid from the selected list item that needs to be highlighted, if any
     * @return
     */
    public static BookmarksModule newInstance(final String initMboId, final String itemGuid) {
        DebugLog.d("mboId=" + initMboId,  "itemGuid=" + itemGuid);

        Bundle b = new Bundle();
        b.putString("key_mboId", initMboId);
        b.putString("key_guid", itemGuid);

        BookmarksModule self = new BookmarksModule();
        self.setArguments(b);
        self.setAllowFoldersView(false);
        return self;
    }

    /**
     * Create new instance of this module from its module config data
     * @param configData
     * @param classificationId
     * @return
     */
    public static BookmarksModule newInstance(final ConfigJsonModuleData configData, final String classificationId) {
        DebugLog.d("configData=" + configData, "classificationId=" + classificationId);

        // No arguments are set on this path, so onCreate leaves the fields untouched and onResume
        // clears the selection.
        BookmarksModule self = new BookmarksModule();
        self.init(configData, classificationId);
        self.setAllowFoldersView(false);
        return self;
    }

    /**
     * Initialize this module with its config data and classification id
     * @param configData
     * @param classificationId
     */
    private void init(final ConfigJsonModuleData configData, final String classificationId) {
        mModuleConfigData = configData;
        mSLClassificationId = classificationId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mSelectedItemGuid = args.getString("key_guid");
            mMboId = args.getString("key_mboId");
        }
    }

    @Override
    protected void inflateModuleFragment() {
        layoutBookmarksContainerView(false);
    }

    public void layoutBookmarksContainerView(boolean addBackStack) {
        // A missing or invalid mboId is replaced by the module config's, so mModuleConfigData must
        // be set by this point.
        if (!AppUtility.isValidString(mMboId)) {
            mMboId = mModuleConfigData.mboId;
        }

        String contentUrl = mModuleConfigData.contentUrl;
        final Fragment moduleContainerFragment = BookmarksListFragment.newInstance(mMboId, contentUrl, mSLClassificationId);

        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, moduleContainerFragment, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only instances built from config data lack arguments, and for them the selection is
        // cleared on every resume. A guid passed in arguments is kept.
        if (getArguments() == null) {
            resetSelectedItemGuid();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mSmartOptionsMenu.clearMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBookmarksListClick(int position, String mboId, String dataTableGuid) {
        // Clicking the already selected item does nothing. A new guid is stored first so that
        // onModuleLoaderComplete can pass it on.
        if (!dataTableGuid.equals(mSelectedItemGuid)) {
            setSelectedItemGuid(dataTableGuid);
            //Force redraw of the options menu
            mSmartActivity.invalidateOptionsMenu();
            if (AppUtility.isLandscapeMode(mSmartActivity) && (mSelectedItemGuid != null)) {
            }
            // The target module is looked up by the bookmark's mboid; if there is no row or no
            // valid id, only the selection and the menu change.
            ConfigJsonModulesTable table = ConfigJsonModulesTable.getInstance(mSmartActivity);
            String[] args = {mboId};
            ArrayList<ContentValues> valuesAL = table.getContentValuesByColumn("mboid", args, null);
            if ((valuesAL != null) && (valuesAL.size() > 0)) {
                String targetModuleId = valuesAL.get(0).getAsString("id");
                if (AppUtility.isValidString(targetModuleId)) {
                    mModuleLoader.start(targetModuleId, false);
                }
            }
        }
    }

    @Override
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleContentReady() {
    }


    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        // Passes the selected guid to the loaded module as "key_guid" so it can highlight the
        // item; this replaces any arguments the fragment already had.
        Bundle args = new Bundle();
        args.putString("key_guid", mSelectedItemGuid);
        moduleContainer.setArguments(args);

        mSmartActivity.launchModuleContainer(moduleContainer, true);
    }

    @Override
    public void onBookmarksListLongClick(int position, String mboId, String dataTableGuid) {
        // Stays -1 when neither the guid nor the mboid is valid, so nothing is deleted or redrawn.
        int result = -1;
        if (AppUtility.isValidString(dataTableGuid)) {
            result = mSmartBookmarks.deleteBookmark(mboId, dataTableGuid);
        } else if (AppUtility.isValidString(mboId)) {
            result = mSmartBookmarks.deleteGroup(mboId);
        }

        // Any non-negative result counts as success: the selection is cleared and a fresh list
        // fragment replaces the current one.
        if (result >= 0) {
            resetSelectedItemGuid();
            layoutBookmarksContainerView(false);
        }
    }
}
