/*
 * Shows a swipeable pager of photos for one photo gallery module, with a footer that describes the
 * current photo and can be toggled. onCreateView builds a PhotoData snapshot of the module's rows
 * from local tables, and PhotoPagerAdapter reads page count and image URLs from it. Tapping a
 * loaded image shows or hides the footer, and page changes rebuild the footer while it is shown.
 * While the fragment is resumed, a local broadcast receiver replaces PhotoData when new content
 * arrives and resets the pager. PhotoData starts a content download itself when its query returns
 * no result.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class PGDetailFragment extends ModuleViewBase {

	/**
	 * Key under which onSaveInstanceState stores the current page index.
	 */
	public static final String PAGER_POSITION = "pager_position";
	
	private ViewPager mPhotoViewPager = null;
	
	/**
	 * Argument key for the name of the column that holds each photo's URL; getPhotoItemUrl uses
	 * the stored value as a ContentValues key.
	 */
	private static final String KEY_PHOTO_ITEM_URL_COL = "key_photo_item_url_col";
	
	private RelativeLayout mPGDetailViewFooterLayout = null;
	private String mPhotoItemUrlCol = null;
	
	/**
	 * Replaced as a whole by the content receiver; the adapter reads it on every call, so
	 * notifyDataSetChanged picks up the new rows.
	 */
	private PhotoData mPhotoData = null;
	
	
	
	/**
	 * Create a new Photo Gallery detail fragment to display a detail view.
	 * 
	 * @param pgModuleMboId the photo gallery module mbo id.
	 * @param pgContentUrl the photo gallery content URL.
	 * @param selectedGuid the photo gallery view item guid.
	 * @param photoItemUrlCol the column holding the photo URL.
	 * @param classificationId to include the classification id.
	 */
	public static PGDetailFragment newInstance(String pgModuleMboId,
			String pgContentUrl, String selectedGuid, String photoItemUrlCol, String classificationId) {
		PGDetailFragment frag = new PGDetailFragment();
		
		Bundle args = new Bundle();
		args.putString("key_mboId", pgModuleMboId);
		args.putString("key_guid", selectedGuid);
		args.putString("key_contentUrl", pgContentUrl);
		args.putString(KEY_PHOTO_ITEM_URL_COL, photoItemUrlCol);
		args.putString("key_classificationId", classificationId);
		// Every instance built here gets the same view name, "detailView".
		args.putString("key_view_name", "detailView");
		
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Relies on onCreateView having run, since mPhotoViewPager is null until then.
		outState.putInt(PAGER_POSITION, mPhotoViewPager.getCurrentItem());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Init/prepare data fields.
		preparePhotoGalleryData();
		
		View pgDetailView = inflater.inflate(R.layout.layout_pg_detailview, null);
		
		mPGDetailViewFooterLayout = (RelativeLayout) pgDetailView.findViewById(R.id.pgDetailView_footer);
		
		mPhotoViewPager = (ViewPager) pgDetailView.findViewById(R.id.pgDetailView_pager);
		// Must come after preparePhotoGalleryData, because the adapter's getCount reads mPhotoData
		// straight away.
		mPhotoViewPager.setAdapter(new PhotoPagerAdapter(inflater));
		// matchPhotoItemGuid returns -1 for an empty or unknown guid, and Math.max turns that into
		// 0, so the first photo is shown; a match at index 3 opens page 3.
		mPhotoViewPager.setCurrentItem(Math.max(mPhotoData.matchPhotoItemGuid(mSelectedItemGuid), 0));
		
		mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int pos) {
			}
			
			@Override
			public void onPageSelected(int position) {
		    	// A hidden footer is not rebuilt here; it is filled when an image tap makes it
		    	// visible again.
		    	if (mPGDetailViewFooterLayout.isShown()) {
					showFooterView(position);
				}
			}
		});
					
		return pgDetailView;
	}
	
	
	
    /**
     * Prepare/initialize Photo Gallery module data from the fragment arguments.
     */
    private void preparePhotoGalleryData() {

    	Bundle bundle = getArguments();
		if (bundle != null) {
			mPhotoItemUrlCol = bundle.getString(KEY_PHOTO_ITEM_URL_COL);
		}
		
		DebugLog.d("mPGModuleMboId=" + mSelectedMboId, "guid=" + mSelectedItemGuid);
		
		// Building PhotoData queries the tables at once and may start a download if the query
		// yields null.
		mPhotoData = new PhotoData(mSelectedMboId);
    }
	
	
	
	/**
	 * Show the detail view footer and populate with content fields.
	 */
    private void showFooterView(int position) {
    	ConfigJsonDCMData configJsonData;
    	ConfigJsonGeneralViewData detailViewFooterConfigData;
    
    	// The config is read again on every footer display; when it is missing, the footer keeps
    	// whatever it showed before.
    	JSONObject configJson = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mSelectedMboId);
    	if (configJson == null) {
    		DebugLog.d("config json error");
    		return;
    	}
    	
    	configJsonData = new ConfigJsonDCMData(configJson, false);
    	detailViewFooterConfigData = configJsonData.views.mPhotoGalleryDetailViewFooterConfigData; 
		
		// Clears the previous canvas view so that repeated calls leave exactly one footer child.
		mPGDetailViewFooterLayout.removeAllViews();
		
		// The theme height is a fraction of the usable height; for example, 0.2 of 1000 gives 200.
		int footerHeight = (int) (AppConstants.USABLE_HEIGHT * detailViewFooterConfigData.theme.height);
		CanvasViewInterface pGDetailViewFooterSmartLayout = CanvasViewFactory.getView(
				this.mSmartActivity, mSelectedMboId, detailViewFooterConfigData.theme, detailViewFooterConfigData.mChildDataArr, 
				AppConstants.USABLE_WIDTH, footerHeight, 
				new ColorDrawable(ColorUtils.parseMCDColor(detailViewFooterConfigData.theme.colorBg)), false);
		
		if (pGDetailViewFooterSmartLayout != null) {
			mPGDetailViewFooterLayout.addView(pGDetailViewFooterSmartLayout.getView());
			
			// Maps the position to the first row with the same guid, so with duplicate guids the
			// earliest such row's values are shown.
			int idx = mPhotoData.matchPhotoItemGuid(mPhotoData.getPhotoItemGuid(position));
			ContentValues rowValues = mPhotoData.getPhotoValues(idx);
			pGDetailViewFooterSmartLayout.setContentValues(rowValues, false);
			pGDetailViewFooterSmartLayout.setDefaultValues(null);
		}
    }
	
	/**
	 * Used to update contents when new content is downloaded.
	 */
    private BroadcastReceiver mPGContentUpdateReceiver = new BroadcastReceiver() {

		// Last status received; it starts at -1, so a -1 broadcast is logged only when the
		// previous one was not -1.
		int mContentUpdateStatus = -1;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
	    	// The spinner is hidden for every status, including errors.
	    	mSmartActivity.hideProgressSpinner();
	    	
			// A missing extra is treated as -1.
			int status = intent.getIntExtra("key_list_content_status", -1);	
			
		    switch (status) {
		    // Any status other than 0 and -1, for example 1 or 2, reloads the rows from the
		    // tables.
		    default:
		    	// Any other status means new content is available.
		    	mPhotoData = new PhotoData(mSelectedMboId);
				mPhotoViewPager.getAdapter().notifyDataSetChanged();
				if (AppUtility.isValidString(mSelectedItemGuid)) {
				    // Stays on the originally selected photo if it still exists, otherwise falls
				    // back to page 0.
				    mPhotoViewPager.setCurrentItem(Math.max(mPhotoData.matchPhotoItemGuid(mSelectedItemGuid), 0));
				} else {
					mPhotoViewPager.setCurrentItem(0);
				}
		    	break;
		    case 0:
				DebugLog.d("Error downloading content, no content found");
		    	break;
		    case -1:
		    	if (mContentUpdateStatus != -1) {
		    		DebugLog.d("Error downloading content");
		    	}
		    }
		    
		    mContentUpdateStatus = status;
				
		}
    };
    
    @Override
    public void onResume() {
    	// The action is suffixed with the module id, so only this module's content broadcasts
    	// arrive.
    	IntentFilter filter = new IntentFilter ("event_listdata_content_change" + mSelectedMboId);
    	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPGContentUpdateReceiver, filter);
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	// Unregistering here pairs with onResume, so no updates touch the views while the fragment
    	// is paused.
    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPGContentUpdateReceiver);
    	super.onPause();
    }
	
	/**
	 * Download the Photo Gallery content.
	 */
    protected void downloadPGContent() {
		ContentDownloadService.downloadContentXml(mSmartActivity, mContentUrl, mSelectedMboId, false);
    }
	
	
	/**
	 * Snapshot of the gallery rows, loaded once in the constructor; positions index directly into
	 * this list.
	 */
	private class PhotoData {
		
		private ArrayList<ContentValues> mPhotoContentValuesAL = null;
		
		public PhotoData(String moduleMboid) {
			String sortOrder = "_id=? ASC";
			ListDataTable pgListDataTable = new ListDataTable(mSmartActivity, moduleMboid);
			ClassificationsTable pgClassificationsTable = new ClassificationsTable(mSmartActivity, moduleMboid);
			// With a classification id, a joined query limits the rows to items of that
			// classification; otherwise every row of the list table is read.
			if (AppUtility.isValidString(mClassificationId)){
				String fullQuery = ListDataTable.fullQueryListDataTable(mSmartActivity, pgListDataTable.getTableName(), pgClassificationsTable.getTableName(),
						ClassificationToItemsTable.getTableName(mSelectedMboId), mClassificationId);
				mPhotoContentValuesAL = pgListDataTable.rawQueryTable(fullQuery);
			} else {
				mPhotoContentValuesAL = pgListDataTable.getContentValues(null, null, null, sortOrder);
			}
			// Only a null result triggers a download; an empty list leaves the gallery empty
			// without downloading.
			if (mPhotoContentValuesAL == null) {
				downloadPGContent();				
			}
		}
		
		public int getPhotoCount() {
			// A null list counts as zero, so the adapter shows no pages.
			return mPhotoContentValuesAL == null ? 0 : mPhotoContentValuesAL.size();
		}
		
		public ContentValues getPhotoValues(int position) {
			// Only guards the empty case; position must still be within 0 to count minus 1.
			return getPhotoCount() > 0 ? mPhotoContentValuesAL.
					get(position) : null;
		}
		
		public String getPhotoItemGuid(int position) {
			ContentValues values = getPhotoValues(position);
			return values != null ? values.getAsString("guid") : null;		
		}

		public String getPhotoItemUrl(int position) {
			ContentValues values = getPhotoValues(position);
			return values != null ? values.getAsString(mPhotoItemUrlCol) : null;
		}

		/**
		 * Linear scan returning the first index whose guid is equal, or -1 for an empty guid or no
		 * match.
		 */
		public int matchPhotoItemGuid(String guid) {
			if (AppUtility.isValidString(guid)) {
				int count = getPhotoCount();
				for (int i = 0; i < count; i++) {
					if (guid.equals(getPhotoItemGuid(i))) {
						return i;
					}
				}
			}
			return -1;
		}
		
	}
	
	
	/**
	 * One page per PhotoData row, each an image with a loading spinner; no pager state is saved or
	 * restored.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		private LayoutInflater mInflater = null;

		PhotoPagerAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mPhotoData.getPhotoCount();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			if (DebugLog.isInDebugMode()) {
				DebugLog.v("+++", "instantiateItem()", view, position, "---");
			}
			
			// Inflated without attaching, then added at index 0; the same view is returned as the
			// page key that isViewFromObject compares.
			View imageLayout = mInflater.inflate(R.layout.item_pager_image, view, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			view.addView(imageLayout, 0);
			
			String url = mPhotoData.getPhotoItemUrl(position);
			// Without a URL the page stays blank, shows no spinner and gets no tap listener.
			if (url != null) {
				spinner.setVisibility(View.VISIBLE);
				ImageManager.loadImage(imageView, url, new ImageManager.ImageLoadListener() {
					
					@Override
					public void onSuccess() {
						spinner.setVisibility(View.GONE);
						
						// The tap listener is attached only after a successful load, so an image
						// that failed to load cannot toggle the footer.
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								boolean footerShown = mPGDetailViewFooterLayout.isShown();
								if (footerShown) {
									mPGDetailViewFooterLayout.setVisibility(View.GONE);
								} else {
									mPGDetailViewFooterLayout.setVisibility(View.VISIBLE);
									// Uses the pager's current item rather than this page's
									// position, so the footer always matches the visible page.
									showFooterView(mPhotoViewPager.getCurrentItem());
								}
							}
						});
					}
					
					@Override
					public void onError() {
						spinner.setVisibility(View.GONE);
					}
				});
			}
			
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
