package com.lormeno.mobileapp.modules.lists.photogallery.foldersview;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.modules.lists.photogallery.PhotoGalleryModule;

import java.util.ArrayList;

/**
 * Container/wrapper module for FoldersViewFragment.
 * Used for folder grid view for various folder-based data types.
 *
 * Used to display grid of folders/sub-folders.
 * When display last level folder, acts based on data type:
 * - PhotoGalleryListModule: launches new gallery container
 * - Other data types: only logged
 *
 * @see FoldersViewFragment
 */
public class FoldersViewModule extends SmartModuleBase implements FoldersListFragmentBase.OnFoldersViewClickListener {

    private static final String TAG = FoldersViewModule.class.getSimpleName();

    protected String mParentId1 = null;
    protected String mParentId2 = null;

    /**
     * parentId1 is the folder whose children this level shows. The module is configured through
     * fields set here, not through fragment arguments.
     */
    public static FoldersViewModule newInstance(ConfigJsonModuleData configData, String parentId1, String parentId2) {
        Log.d(TAG, "newInstance: ");

        FoldersViewModule module = new FoldersViewModule();
        module.init(configData, parentId1, parentId2);
        return module;
    }

    protected void init(ConfigJsonModuleData configData, String parentId1, String parentId2) {
        mModuleConfigData = configData;
        mParentId1 = parentId1;
        mParentId2 = parentId2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the folders fragment after the module's own view is created
        inflateModuleFragment();

        return v;
    }

    /**
     * Override parent class to launch Folder fragment.
     */
    @Override
    public void inflateModuleFragment() {
        Log.d(TAG, "inflateModuleFragment: mSmartActivity=" + mSmartActivity);

        String mboId = mModuleConfigData.mboId;
        // Only mParentId1 reaches the fragment, passed as is even when null.
        String parentId = mParentId1;

        Log.d(TAG, String.format("inflateModuleFragment: mboId=%s, parentId1=%s", mboId, mParentId1));

        // The fragment is not added to the back stack. Moving between folder levels is recorded
        // instead by launchModuleContainer in processFolderClick, with addBackStack set to true.
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, FoldersViewFragment.newInstance(mboId, parentId), false);
    }

    /**
     * Callback from Grid fragment on folder click.
     */
    @Override
    public void onFoldersViewItemClick(int pos, String id, String parentId) {
        Log.d(TAG, "onFoldersViewItemClick: pos=" + pos + ", id=" + id + ", parentId=" + parentId);

        processFolderClick(id);
    }

    /**
     * Examine folder id for children and process accordingly.
     * 1) Folder has children folders, launch next level in new container
     * 2) Folder has no children folders, launch next level based on data type
     */
    protected void processFolderClick(String id) {

        // Determine next step (another folder level, or end of line folder)
        ClassificationsTable ct = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
        // A null result and an empty list both mean the clicked folder has no sub-folders, so it
        // is treated as a last-level folder.
        ArrayList<ContentValues> al = ct.rawQueryClassification(id, true /* queryChildren */);

        if (al != null && al.size() > 0) {
            // Launch new folders container due to descendants folders
            Log.d(TAG, "processFolderClick: Folder: id=" + id);
            // Each deeper level is a new container that shares the same config and uses the
            // clicked id as parentId1. Because it goes on the back stack, Back returns to the
            // parent level.
            FoldersViewModule foldersModule = FoldersViewModule.newInstance(mModuleConfigData, id, null);
            mSmartActivity.launchModuleContainer(foldersModule, true /* addBackStack */);
        }
        else {
            // No more folder levels, launch module based on data type
            if (mModuleConfigData.dataType.contains("PhotoGalleryListModule")) {
                // Photo Gallery (with media)
                Log.d(TAG, "processFolderClick: PG: id=" + id);
                // The gallery is opened for the last-level folder id that was clicked.
                PhotoGalleryModule galleryListModule = PhotoGalleryModule.newInstance(mModuleConfigData, id);
                mSmartActivity.launchModuleContainer(galleryListModule, true /* addBackStack */);
            }
            else {
                // No image gallery media, nothing is launched
                Log.d(TAG, "processFolderClick: List: id=" + id);
            }
        }
    }
}
