/*
 * Shows a photo gallery's items as a list and reports item taps to the module fragment that hosts
 * it. A factory packs the module id, content and config URLs, classification id and image column
 * name into the arguments, and onCreate reads the column name and config URL back. On attach it
 * looks up the PhotoGalleryModule in the module layout to use as its click listener. A tap reads
 * the item guid from the row view's tag and passes it, with the column name, to that listener.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PGListFragment extends SmartArrayListFragment {
    private static final String KEY_CONFIGURL = "configUrl";
    private static final String KEY_COLNAME = "colName";

    /**
     * Column name passed back unchanged with every item click.
     */
    private String mColumnName;
    private String mConfigUrl;

    public interface OnPhotoGalleryContentClickListener {
        public void onPhotoGalleryItemClick(int position, String mboId, String clickedItemGuid, String colName);
    }
    /**
     * Stays null when no activity is available or the fragment in the module layout is not a
     * PhotoGalleryModule, and clicks are then ignored.
     */
    private OnPhotoGalleryContentClickListener mListClickListener;

    public static PGListFragment newInstance(String mboId, String contentUrl, String configUrl, String classificationGuid, String colName) {
        PGListFragment fragment = new PGListFragment();
        DebugLog.d("newInstance: mboId=", mboId, "url=", contentUrl, "classificationId=", classificationGuid);
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString(KEY_COLNAME, colName);
        args.putString("key_contentUrl", contentUrl);
        args.putString(KEY_CONFIGURL, configUrl);
        args.putString("key_classificationId", classificationGuid);
        args.putString("key_view_name", "listView");
        fragment.setArguments(args);
        return fragment;
    }

    public PGListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mSmartActivity != null){
            try {
                // The cast throws if a different fragment type occupies the module layout; the
                // catch logs it and leaves the listener null.
                mListClickListener = (PhotoGalleryModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            }catch (Exception ex){
                DebugLog.d("Exception: " + ex);
            }
        }
        DebugLog.d("onAttach: mListClickListener=" + mListClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is not null-checked here, so this fragment must be created through
        // newInstance.
        mColumnName = args.getString(KEY_COLNAME);
        mConfigUrl = args.getString(KEY_CONFIGURL);
        DebugLog.d("onCreate: mColumnName=" + mColumnName + ", mConfigUrl=" + mConfigUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHeaderFooter.set("photoGalleryListView", null);
        addSwipeToRefreshLayout();
    }

    @Override
    protected void setSmartArrayAdapter() {
        DebugLog.d("setSmartArrayAdapter: ");
        // Without photo-gallery view data in the config, no adapter is set and only the log line
        // records it.
        if (mConfigJsonData.views.mPhotoGalleryViewData != null) {
            mArrayAdapter = new SmartArrayAdapter(mSmartActivity, mConfigJsonData.views.mPhotoGalleryViewData);
            DebugLog.d("setSmartArrayAdapter: mArrayAdapter=" + mArrayAdapter);
            setListAdapter(mArrayAdapter);
        }
        else {
            DebugLog.d("setSmartArrayAdapter: error: listView config json not found");
        }
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        if (mListClickListener != null) {
            // Each row view is expected to carry a Bundle tag holding the item guid. Rows without
            // a guid are ignored, so the listener never receives a null guid.
            Bundle b = (Bundle) view.getTag();
            String clickedItemGuid = b.getString("key_item_guid");
            DebugLog.d("onListItemClick: clickedItemGuid=" + clickedItemGuid);
            if (clickedItemGuid != null) {
                setSelectedItemGuid(clickedItemGuid);
                mListClickListener.onPhotoGalleryItemClick(position, mMboId, clickedItemGuid, mColumnName);
            }
        }
    }

    @Override
    public void startLoading() {
        // Flags the activity for a content update before the base class starts loading.
        mSmartActivity.setNeedsContentUpdate(true);
        super.startLoading();
    }

}
