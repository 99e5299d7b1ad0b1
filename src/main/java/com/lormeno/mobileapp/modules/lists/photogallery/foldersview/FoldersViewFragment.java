package com.lormeno.mobileapp.modules.lists.photogallery.foldersview;

import android.content.Context;
import android.os.Bundle;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * View fragment to support folders view data types.
 * Used in conjunction with {@link com.lormeno.mobileapp.modules.lists.photogallery.foldersview.FoldersViewModule}
 *
 * see {@link com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase}
 */
public class FoldersViewFragment extends FoldersListFragmentBase {

    /**
     * Creates new instance of fragment
     */
    public static FoldersViewFragment newInstance(String mboId, String parentId) {
        // Arguments go in a Bundle rather than fields so the FragmentManager can restore them when
        // it recreates the fragment.
        FoldersViewFragment frag = new FoldersViewFragment();

        DebugLog.d("newInstance: mboId=" + mboId + ", parentId=" + parentId);

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_parentId", parentId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Connect to the module fragment that listens for folder clicks
        if (mSmartActivity != null) {
            try {
                // The listener is whatever fragment sits in R.id.module_layout. If it does not
                // implement the click interface, the exception is only logged and
                // mFoldersViewListener keeps its previous value.
                mFoldersViewListener = (FoldersListFragmentBase.OnFoldersViewClickListener)mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            } catch (Exception ex) {
                DebugLog.d(ex);
            }
        }
    }
}
