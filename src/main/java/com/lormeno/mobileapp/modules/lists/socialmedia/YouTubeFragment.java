/*
 * Shows a YouTube uploads feed through the RSS feed list and keeps it refreshed while the screen
 * is visible. newInstance stores the module id and feed URL in the arguments under key_mboId and
 * key_contentUrl. onResume reads the auto-refresh interval from settings and either starts a
 * SocialMediaUpdater, created on first use, or cancels it. onPause cancels it as well, so
 * refreshing runs only between resume and pause.
 */
package com.lormeno.mobileapp.modules.lists.socialmedia;

import android.os.Bundle;
import android.util.Log;

import com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedListFragment;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.updaters.SocialMediaUpdater;

public class YouTubeFragment extends RssFeedListFragment {
	private static final String TAG = YouTubeFragment.class.getSimpleName();

    /**
     * Created on the first resume that has a positive interval and reused on every later resume;
     * null means no refresh has been started yet.
     */
    private SocialMediaUpdater mYouTubeUpdater = null;

	public static YouTubeFragment newInstance(String moduleConfigId, String moduleContentUrl) {
		YouTubeFragment mySelf = new YouTubeFragment();
		
		Log.d(TAG, "newInstance: mboId=" + moduleConfigId + ", url=" + moduleContentUrl);
		
		Bundle args = new Bundle();
		args.putString("key_mboId", moduleConfigId);
		args.putString("key_contentUrl", moduleContentUrl);

		mySelf.setArguments(args);

		return mySelf;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start the auto refresh
        long autoRefreshIntervalMillis = SettingsPrefs.getAutoRefreshIntervalMillis(mSmartActivity);
        Log.d(TAG, "onResume: interval=" + autoRefreshIntervalMillis);
        // Zero or a negative interval means auto refresh is off, so an updater left running from
        // an earlier resume is cancelled instead.
        if (autoRefreshIntervalMillis > 0)
        {
            if (mYouTubeUpdater == null)
                mYouTubeUpdater = new SocialMediaUpdater(mSmartActivity, mModuleContentUrl, mMboId);

            mYouTubeUpdater.startSocialMediaUpdater(autoRefreshIntervalMillis);
        }
        else
        {
            if (mYouTubeUpdater != null)
                mYouTubeUpdater.cancelUpdater();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mYouTubeUpdater != null)
            mYouTubeUpdater.cancelUpdater();
    }
}
