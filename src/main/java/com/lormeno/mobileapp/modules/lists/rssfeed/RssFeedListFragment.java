/*
 * Shows an RSS feed as a list inside a module's content area, using the mboId and content URL
 * packed into its arguments by newInstance. On attach it takes the fragment at R.id.module_layout,
 * cast to RssFeedModule, as its click listener; a row tap reads the item guid from the row view's
 * tag and forwards it there. While resumed, an RssFeedUpdater refreshes the feed at the interval
 * from settings, and it is cancelled on pause. Fetching list content is handed to
 * ContentDownloadService.
 */
package com.lormeno.mobileapp.modules.lists.rssfeed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.updaters.RssFeedUpdater;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class RssFeedListFragment extends SmartArrayListFragment {

    private OnListContentClickListener mListClickListener;
    private RssFeedUpdater mRssFeedUpdater;

    public interface OnListContentClickListener {
        void onListContentItemClick(int position, String mboId, String itemGuid);
    }

    /**
     * Packs the mboId, the content URL and the fixed view name "listView" into the arguments, so
     * these values survive fragment recreation.
     */
    public static RssFeedListFragment newInstance(String mboId, String url) {
        DebugLog.d("mboId=" + mboId + ", url=" + url);

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", url);
        args.putString("key_view_name", "listView");

        RssFeedListFragment fragment = new RssFeedListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (mSmartActivity != null) {
            mSmartActivity.supportInvalidateOptionsMenu();

            // Listener is the module fragment in the module layout
            try {
                // If that fragment is not an RssFeedModule, the cast throws and the exception is
                // only logged, so the listener stays null and list taps do nothing.
                mListClickListener = (RssFeedModule)mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            } catch (Exception ex) {
                DebugLog.ex(ex);
            }
        }

        DebugLog.d("onAttach: mClickListener=" + mListClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set header/footer for the list view
        mHeaderFooter.set("listView", null);

        addSwipeToRefreshLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        long interval = SettingsPrefs.getAutoRefreshIntervalMillis(mSmartActivity);
        DebugLog.d("interval=" + interval);

        // A positive interval starts updates; zero or a negative value cancels any updater left
        // from an earlier resume.
        if (interval > 0) {
            // The updater is created once and reused on later resumes, keeping the URL and mboId
            // it was built with.
            if (mRssFeedUpdater == null) {
                mRssFeedUpdater = new RssFeedUpdater(mSmartActivity, mModuleContentUrl, mMboId);
            }
            mRssFeedUpdater.startRssFeedUpdater(interval);
        }
        else {
            if (mRssFeedUpdater != null) {
                mRssFeedUpdater.cancelUpdater();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Updates stop while the fragment is not in the foreground; onResume restarts them if the
        // interval is still positive.
        if (mRssFeedUpdater != null) {
            mRssFeedUpdater.cancelUpdater();
        }
    }

    @Override
    protected void downloadListContent() {

        if (DebugLog.isInDebugMode()) // no need to add to string - it's slow!
            DebugLog.v("+++", "downloadListContent()", mModuleContentUrl, "---");

        ContentDownloadService.downloadContentXml(mSmartActivity, mModuleContentUrl, mMboId, true);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        DebugLog.d("position=" + position, ", mClickListener=" + mListClickListener);

        if (mListClickListener != null) {
            // Send the position to the containing module so it can set up the new fragment

            // Get guid from passed view tag and pass to click listener
            String clickedItemGuid = ((Bundle)v.getTag()).getString("key_item_guid");
            DebugLog.d("onListItemClick: clickedItemGuid=" + clickedItemGuid);

            // The row's tag is read as a Bundle; rows whose guid is null are ignored rather than
            // forwarded.
            if (clickedItemGuid != null) { // skip items without a guid
                mListClickListener.onListContentItemClick(position, mMboId, clickedItemGuid);
            }
        }
    }

    /**
     * Flags the activity as needing a content update before loading starts.
     */
    @Override
    public void startLoading() {
        // The flag is set before super.startLoading so it is already in place when loading begins.
        mSmartActivity.setNeedsContentUpdate(true);
        super.startLoading();
    }
}
