/*
 * Builds a YouTube module container on top of the RSS feed module. It turns the configured content
 * value into an uploads feed URL. It then shows either the feed list or, when an item was
 * selected, that item's detail view in the content area.
 */
package com.lormeno.mobileapp.modules.lists.socialmedia;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedModule;

public class YouTubeModule extends RssFeedModule {
	
	/**
	 * Prefix and suffix wrapped around the configured content value to form the uploads feed URL.
	 */
	public static String UPLOAD_URL = "https://gdata.youtube.com/feeds/api/users/";
	public static String API_UPLOADS = "/uploads";
		
	public YouTubeModule(){
	}
	
	public static YouTubeModule newInstance() {
		return new YouTubeModule();
	}

	public static YouTubeModule newInstance(String moduleConfigId, String selectedItemGuid) {

		Bundle args = new Bundle();
		args.putString("key_mboId", moduleConfigId);
		args.putString("key_guid", selectedItemGuid);
		
		YouTubeModule mySelf = new YouTubeModule();
		mySelf.setArguments(args);
		// Containers built with a selected item never show the folders view.
		mySelf.setAllowFoldersView(false);
		
		return mySelf;		
	}

	@Override
	protected void inflateModuleFragment() {
		// The configured value sits between the two parts: a value of abc becomes UPLOAD_URL +
		// "abc" + "/uploads", which ends in users/abc/uploads.
		mContentUrl = UPLOAD_URL + mContentUrl + API_UPLOADS;
		
		Fragment fragment;
		// A selected item guid means one video entry was chosen, so its detail view takes the
		// place of the feed list.
		if (mSelectedItemGuid != null) {
			fragment =  SmartDetailViewFragment.newInstance(mSelectedMboId, mSelectedItemGuid, null);
		} else {
			fragment = YouTubeFragment.newInstance(mSelectedMboId, mContentUrl);
		}

	   ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment , false);		
	}

	@Override
	protected FragmentBase constructModuleContainer(String moduleConfigId, String selectedItemGuid) {
		// Rebuilds a container of this same type through the two-argument factory, so folder view
		// is off here as well.
		return YouTubeModule.newInstance(moduleConfigId, selectedItemGuid);
	}

}
