package com.lormeno.mobileapp.modules.dcm.views.lists;

import android.content.Context;
import android.os.Bundle;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DCMFoldersViewFragment extends FoldersListFragmentBase {

    /**
     * An invalid parentNodeId is left out of the bundle. onCreate then falls back to the module's
     * root node.
     */
    public static DCMFoldersViewFragment newInstance(String mbo, String parentNodeId) {
        DebugLog.method(7, mbo, parentNodeId);
        DCMFoldersViewFragment frag = new DCMFoldersViewFragment();

        // Parameters are passed along to this fragment object in an arguments bundle
        Bundle args = new Bundle();
        args.putString("key_mboId", mbo);
        if (AppUtility.isValidString(parentNodeId)) {
            args.putString("key_parentId", parentNodeId);
        }
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        DebugLog.method(7, context);
        super.onAttach(context);

        // Use the FlexModule fragment in the module layout as the folders view listener
        if (mSmartActivity != null && (mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule)) {
            FlexModule flexModule = (FlexModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            if (flexModule != null) {
                mFoldersViewListener = flexModule;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.method(7, savedInstanceState);
        super.onCreate(savedInstanceState);

        // Create the data table that will be used for creating the views
        mDataTable = new FlexModuleDataTable(mSmartActivity, mMboId);

        // If no parent node was given, start from the module's root node
        if (!AppUtility.isValidString(mParentId)) {
            FlexModulesTable flexModulesTable = FlexModulesTable.getInstance(mSmartActivity);
            // Looks up the root node by the MBOID column using this module's id.
            mParentId = flexModulesTable.getRootNodeId("MBOID", new String[]{mMboId});
        }
        DebugLog.d(mParentId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.method(7, savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        // Force cache color hint for more consistent behavior on scroll drawing
        getListView().setCacheColorHint(0);
    }

}
